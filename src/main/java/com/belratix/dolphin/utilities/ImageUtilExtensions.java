/*
 * Builds asset references for game images: most methods join a base path from the shared
 * GameContext constants with a file name or a formatted name, then append a "?v=" query holding
 * the context's content CDN version, so each URL changes whenever that version changes. Several
 * methods return an empty string for a null or empty name instead of building a URL. The avatar
 * methods turn an avatar JSON string into a local drawable id through ResourceHelper.
 * setImageButtonToFileName tries such a local drawable first and falls back to a remote category
 * URL. Every value is read from GameContext at call time, and nothing is cached here.
 */
package com.belratix.dolphin.utilities;

import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.RootGameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.ImageUtil;
import com.belratix.base.view.S8ImageButton;
import com.belratix.dolphin.model.AppGameConstants;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUtilExtensions extends ImageUtil
{
    public static String achievementImageUrl(String path)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        // Locale.ENGLISH keeps formatted numbers in ASCII digits whatever the device locale is,
        // and path is inserted exactly as given.
        return String.format(Locale.ENGLISH, "%s%s?v=%s", appConstants.achievementImagePath, path, gameContext.contentCdnVersion);
    }

    public static String animationUrlWithFileName(String filename)
    {
        if ( filename != null && filename.startsWith("http://") )
            return filename;

        if ( filename == null || filename.length() == 0 )
            return "";

        return GameContext.instance().appConstants.animationsImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String areaIntroImageUrlWithAreaId(int level)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        // With level 3 this gives "<areaImagePath>area_intro_3.png?v=<version>"; the small-area
        // builder below differs only in its "area_small_" prefix.
        return String.format(Locale.ENGLISH, "%sarea_intro_%d.png?v=%s", appConstants.areaImagePath, level, gameContext.contentCdnVersion);
    }

    public static String areaSmallImageUrlWithAreaId(int level)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        return String.format(Locale.ENGLISH, "%sarea_small_%d.png?v=%s", appConstants.areaImagePath, level, gameContext.contentCdnVersion);
    }

    public static int avatarProfileImageWithAvatar(String avatar)
    {
        // The JSON form is read only in RPG or animal story builds and only for a non-null avatar;
        // a null avatar in those builds falls through to the final branch and gets the girl image.
        if ( (RootAppBase.RPG_STORY() || RootAppBase.ANIMAL_STORY()) && avatar != null )
        {
            try
            {
                JSONObject avatarJson = new JSONObject(avatar);
                String gender = avatarJson.getString("gender");
                int index = avatarJson.getInt("index");
                // An index of 0 is treated as 1, so {"gender":"female","index":0} resolves to the
                // drawable name "avatar_female_1".
                if ( index == 0 )
                    index = 1;
                String name = String.format(Locale.ENGLISH, "avatar_%s_%d", gender, index);
                return ResourceHelper.getDrawable(name);
            }
            catch (JSONException exc)
            {
                return ResourceHelper.getDrawable("avatar_male_1");
            }
        }
        else if ( avatar != null && avatar.equals("{\"gender\":\"male\"}") )
            return ResourceHelper.getDrawable("avatar_boy");
        else
            return ResourceHelper.getDrawable("avatar_girl");
    }

    public static int avatarThumbnailImageWithAvatar(String avatar)
    {
        if ( (RootAppBase.RPG_STORY() || RootAppBase.ANIMAL_STORY()) && avatar != null )
        {
            try
            {
                JSONObject avatarJson = new JSONObject(avatar);
                String gender = avatarJson.getString("gender");
                int index = avatarJson.getInt("index");
                if ( index == 0 )
                    index = 1;
                // Uses the same naming as the profile image plus a "_thumb" suffix, so gender
                // "male" with index 2 gives "avatar_male_2_thumb"; its fallbacks mirror
                // avatarProfileImageWithAvatar.
                String name = String.format(Locale.ENGLISH, "avatar_%s_%d_thumb", gender, index);
                return ResourceHelper.getDrawable(name);
            }
            catch (JSONException exc)
            {
                return ResourceHelper.getDrawable("avatar_male_1_thumb");
            }

        }
        else if ( avatar != null && avatar.equals("{\"gender\":\"male\"}") )
            return ResourceHelper.getDrawable("avatar_boy_thumb");
        else
            return ResourceHelper.getDrawable("avatar_girl_thumb");
    }

    public static String colorButtonImageUrlWithFileName(String filename)
    {
        if ( filename != null && filename.length() != 0 )
            return GameContext.instance().appConstants.colorButtonImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
        else
            return "";
    }

    public static String guideCtaImageUrl(String gender)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        // The gender string becomes the file stem, so "female" gives "female_cta.png". The four
        // guide builders that follow differ only in their suffix.
        return String.format(Locale.ENGLISH, "%s%s_cta.png?v=%s", appConstants.characterImagePath(), gender, gameContext.contentCdnVersion);
    }

    public static String guideFullScreenImageUrl(String gender)
    {
        RootGameContext gameContext = GameContext.instance();
        return String.format("%s%s_fullscreen.png?v=%s", gameContext.appConstants.characterImagePath(), gender, gameContext.contentCdnVersion);
    }

    public static String guidePopupImageUrl(String gender)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        return String.format(Locale.ENGLISH, "%s%s_popup.png?v=%s", appConstants.characterImagePath(), gender, gameContext.contentCdnVersion);
    }

    public static String guideThumbnailImageUrl(String gender)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        return String.format(Locale.ENGLISH, "%s%s_thumb.png?v=%s", appConstants.characterImagePath(), gender, gameContext.contentCdnVersion);
    }

    public static String guideTutorialImageUrl(String gender)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        return String.format(Locale.ENGLISH, "%s%s_tutorial.png?v=%s", appConstants.characterImagePath(), gender, gameContext.contentCdnVersion);
    }

    public static  String habitatImageUrl(int habitatId, int habitatIndex, String habitatImagePath)
    {
        RootGameContext gameContext = GameContext.instance();
        // The base path comes from the caller rather than from the constants; habitatId 2 with
        // habitatIndex 4 gives "thumb_habitat2-4.png".
        return String.format(Locale.ENGLISH, "%sthumb_habitat%d-%d.png?v=%s", habitatImagePath, habitatId, habitatIndex, gameContext.contentCdnVersion);
    }

    public static String itemCategoryImageUrlWithFileName(String path)
    {
        if ( path != null && path.length() != 0 )
            return GameContext.instance().appConstants.itemCategoryImagePath + path + "?" + "v=" + GameContext.instance().contentCdnVersion;
        else
            return "";
    }

    public static String itemImageUrlWithFileName(String filename)
    {
        if ( filename != null && filename.startsWith("http://") )
            return filename;

        if ( filename == null || filename.length() == 0 )
            return "";

        return GameContext.instance().appConstants.itemImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String itemPreviewImageUrlWithFileName(String filename)
    {
        if ( filename == null || filename.length() == 0 )
            return "";

        return GameContext.instance().appConstants.itemPreviewImagePath + filename + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String itemPreviewImageUrlWithFileNameWithCropping(String filename, int width, int height)
    {
        if( filename == null || filename.length() == 0 )
        {
            return "";
        }

        // replace swaps every ".png" in the name, so "chair.png" at 100 by 80 becomes
        // "chair_100x80.png"; a name without ".png" is used unchanged.
        String newFilename = filename.replace(".png", "_" + width + "x" + height + ".png");

        return GameContext.instance().appConstants.itemPreviewImagePath + newFilename + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String itemThumbnailImageUrlWithFileName(String itemUrlThumb)
    {
        if ( itemUrlThumb == null || itemUrlThumb.length() == 0 )
            return "";

        return GameContext.instance().appConstants.itemThumbnailImagePath + itemUrlThumb + "?v=" + GameContext.instance().contentCdnVersion;
    }

    public static String questThumbnailImageUrlWithFileName(String path)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        // Unlike the other builders, this one appends an extra "&x=1" query parameter after the
        // version.
        return String.format(Locale.ENGLISH, "%s%s?v=%s&x=1", appConstants.questThumbnailImagePath, path, gameContext.contentCdnVersion);
    }

    /**
     * filename must be non-null, because replace is called on it directly.
     */
    public static void setImageButtonToFileName(S8ImageButton button, String filename)
    {
        // "item-cat.png" becomes the resource name "item_cat", since Android drawable names
        // contain no extension and no hyphens.
        String resourceName = filename.replace(".png", "");
        resourceName = resourceName.replace('-', '_');

        int resId = ResourceHelper.getDrawable(resourceName);
        // A resource id of 0 is taken to mean there is no bundled drawable; the button then loads
        // the remote category image using the original, unconverted file name.
        if ( resId != 0 )
            button.setImageResource(resId);
        else
            button.setImageUrl(itemCategoryImageUrlWithFileName(filename));
    }

    public static String uiImagePathWithName(String filename)
    {
        RootGameContext gameContext = GameContext.instance();
        AppGameConstants appConstants = gameContext.appConstants;
        // The file name is a key into the uiImagePaths lookup, and the value found there, not the
        // name itself, is the path appended to serverImagePathRoot.
        String path = appConstants.uiImagePaths.getString(filename);

        return appConstants.serverImagePathRoot + path + "?v=" + gameContext.contentCdnVersion;
    }

    public static String itemPreviewImageUrlWithFileName(String filename, int habitatId)
    {
        if ( filename == null || filename.length() == 0 )
            return "";
        
        // Inserts the habitat id before the extension, so "chair.png" with habitat 3 becomes
        // "chair-3.png"; the plain preview builder then does the empty check and builds the URL.
        filename = filename.replace(".png", "-" + habitatId + ".png");
        
        return itemPreviewImageUrlWithFileName(filename);
    }

    public static String itemPreviewImageUrlWithFileNameWithCropping(String filename, int habitatId, int width, int height)
    {
        if( filename == null || filename.length() == 0 )
        {
            return "";
        }

        // Adds both suffixes in this order, so "chair.png" with habitat 3 at 100 by 80 gives
        // "chair-3_100x80.png".
        String newFilename = filename.replace(".png", "-" + habitatId + "_" + width + "x" + height + ".png" );

        return GameContext.instance().appConstants.itemPreviewImagePath + newFilename + "?v=" + GameContext.instance().contentCdnVersion;
    }
}
