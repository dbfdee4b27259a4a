/*
 * Wraps an avatar as a JSON object that maps slot names such as hair, top or accessories to item
 * ids stored as strings, plus a gender. Instances are built from a JSON string, falling back to
 * the app's default avatar and then to an empty object. setGender and setItem edit the slots.
 * unpurchasedItems and undoUnpurchasedItems test each slot against storage and item costs.
 * updateUserInfoAvatar compares against the avatar in user info, saves the new JSON and reports
 * each changed item to the quest manager.
 */
package com.belratix.dolphin.model;

import android.util.Log;

import com.belratix.app.model.BoardManager;
import com.belratix.app.model.GameContext;
import com.belratix.app.model.Item;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.S8Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileAvatar {
  public static final String AVATAR_JSON_GENDER     	= "gender";
  public static final String AVATAR_JSON_HAIR       	= "hair";
  public static final String AVATAR_JSON_EYES       	= "eyes";
  public static final String AVATAR_JSON_MOUTH      	= "mouth";
  public static final String AVATAR_JSON_BODY       	= "body";
  public static final String AVATAR_JSON_SHOES     		= "shoes";
  public static final String AVATAR_JSON_BOTTOM   		= "bottom";
  public static final String AVATAR_JSON_LEFT_ACCESSORY			= "leftAccessory";
  public static final String AVATAR_JSON_RIGHT_ACCESSORY		= "rightAccessory";
  public static final String AVATAR_JSON_UPPER_ACCESSORY		= "upperAccessory";
  public static final String AVATAR_JSON_FACE_ACCESSORY		= "faceAccessory";
  public static final String AVATAR_JSON_TOP       	= "top";

  /**
   * Non-null after construction; every method reads and writes this object directly.
   */
  private JSONObject jsonData;

  /**
   * Slot groups compared by equals; keys outside these lists are ignored there.
   */
  private static final String [] nonLocations = {
    AVATAR_JSON_GENDER,
  };

  private static final String [] bodyLocations = {
		AVATAR_JSON_HAIR,
		AVATAR_JSON_EYES,
		AVATAR_JSON_MOUTH,
		AVATAR_JSON_BODY,
  };
  
  private static final String [] clothingLocations = {
		  AVATAR_JSON_SHOES,
		  AVATAR_JSON_BOTTOM,
		  AVATAR_JSON_TOP,
		  AVATAR_JSON_LEFT_ACCESSORY,
		  AVATAR_JSON_RIGHT_ACCESSORY,
		  AVATAR_JSON_UPPER_ACCESSORY,
		  AVATAR_JSON_FACE_ACCESSORY,
  };
  

  static {
    // Sorted once at class load; equals walks them in this order, which does not change its
    // result.
    Arrays.sort(bodyLocations);
    Arrays.sort(clothingLocations);
  }
  
  // Constructor is private. There is a static method 
  // for creating an object
  private ProfileAvatar(String jsonString) {
    // Null or empty input takes the default avatar from the app constants.
    if(jsonString == null || jsonString.length() == 0) {
      jsonString = GameContext.instance().appConstants.defaultAvatar;
    } 
    
    if(jsonString != null) {
      try {
        jsonData = new JSONObject(jsonString);
      } catch(JSONException e) {
        Log.e("Storm8","ProfileAvatar: avatar json string is in invalid format - " + jsonString);
      }
    }
    
    // Invalid or absent JSON leaves an empty avatar, for which gender() reports female.
    if(jsonData == null) {
      jsonData = new JSONObject();
    }
  }
  
  // Creates an object given a JSON string
  public static ProfileAvatar profileAvatarFromJson(String jsonFragment) {
    return new ProfileAvatar(jsonFragment);
  }
  
  // generates a JSON string
  public String JSONFragment() {
    return jsonData.toString();
  }

  // Utility methods
  @Override
  public boolean equals(Object object) {
    if(!(object instanceof ProfileAvatar)) {
      return false;
    }
    ProfileAvatar profileAvatar = (ProfileAvatar)object;
    String [] [] allLocations = {nonLocations, bodyLocations, clothingLocations};

    for(int allCount = 0; allCount < allLocations.length; allCount++) {
      for(String key : allLocations[allCount]) {
        // optString gives an empty string for a missing key, so a slot missing on both sides
        // compares equal.
        String jsonValue = this.jsonData.optString(key);
        String otherJsonValue = profileAvatar.jsonData.optString(key);

        if(!jsonValue.equals(otherJsonValue)) {
          return false;
        }
      }
    }

    return true;
  }
  
  public String gender() {
    // The null fallback marks a missing gender so the female default can apply.
    String gender = jsonData.optString(ProfileAvatar.AVATAR_JSON_GENDER,null);

    if(gender == null) {
      gender = "female";
    }
    
    return gender;
  }
  
  public boolean isWearingItem(Item item) {
    String idString = String.valueOf(item.id);
    
    // Scans every key, gender included, for a value equal to the item id string.
    Iterator iter = jsonData.keys();
    while(iter.hasNext()) {
      String key = iter.next().toString();
      String comp = jsonData.optString(key);
      if(idString.equals(comp))
        return true;
    }
    
    return false;
  }
  
  public Item itemForKey(String key) {
    // A missing or non-numeric slot gives id 0.
    int itemId = jsonData.optInt(key);
    return ItemBase.loadById(itemId);
  }
  
  public void setGender(String gender) {
    try {
      jsonData.put(AVATAR_JSON_GENDER, gender);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  public boolean setItem(String location, Item item) {
	// Clearing a slot listed as mandatory in the app constants is refused with false; for other
	// slots a null item removes the key.
	if(item==null) {
		List<String> mandatoryLocations = GameContext.instance().appConstants.mandatoryAvatarItemLocations;
		if(mandatoryLocations!=null && mandatoryLocations.contains(location)) {
			return false;
		}
		else {
			jsonData.remove(location);
		}
	}
	else
	try {
      jsonData.put(location, String.valueOf(item.id));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Returns true for any non-null item.
    return true;
  }
  
  // When the user cancels changes to his avatar we need to remove the items
  // for which we haven't paid yet. The original values of the avatar before
  // the user made changes are taken from the avatar stored in the user info
  public void undoUnpurchasedItems() {
    ProfileAvatar originalAvatar = profileAvatarFromJson(GameContext.instance().userInfo.avatar);
    
    JSONObject copyJSONObject = null;
    try {
      // Iterates a copy because setItem can remove keys from jsonData during the loop.
      copyJSONObject = new JSONObject(this.jsonData.toString());
    } catch (JSONException e) {
      Log.e("Storm8", "ProfileAvatar: avatar json string is in invalid format - [" + this.jsonData.toString() + "]", e);
      return;
    }
    
    BoardManagerBase bm = BoardManager.instance();
    Iterator iter = copyJSONObject.keys();
    while(iter.hasNext()) {
      String key = iter.next().toString();
      int objectId = copyJSONObject.optInt(key);
      int count = bm.numberOfItemsInStorage(objectId);
      // Only items with no stored copy that cost coins or favor are reverted to the saved avatar's
      // item for that slot; if that lookup yields null, setItem applies the mandatory-slot rule.
      if(count == 0) {
        ItemBase itemBase = ItemBase.loadById(objectId);
        if(itemBase != null && (itemBase.cost > 0 || itemBase.favorCost > 0)) {
          this.setItem(key, originalAvatar.itemForKey(key));
        }
      }
    }
  }
  
  /**
   * Same storage and cost test as undoUnpurchasedItems, without changing the avatar.
   */
  public ArrayList<Item> unpurchasedItems() {
    ArrayList<Item> items = new ArrayList<Item>();
    BoardManagerBase bm = BoardManager.instance();
    Iterator iter = jsonData.keys();
    while(iter.hasNext()) {
      String key = iter.next().toString();
      int objectId = jsonData.optInt(key);
      int count = bm.numberOfItemsInStorage(objectId);
      if(count == 0) {
        Item itemBase = ItemBase.loadById(objectId);
        if(itemBase != null && (itemBase.cost > 0 || itemBase.favorCost > 0)) {
          items.add(itemBase);
        }
      }
    }
    return items;
  }
  
  // After the user has bought all items, we need to save the avatar
  // and also let the QuestManager know of the items that have changed.
  public void updateUserInfoAvatar() {
	  ArrayList<Item> changedItems = new ArrayList<Item>();
    ProfileAvatar originalAvatar = profileAvatarFromJson(GameContext.instance().userInfo.avatar);
    
	// equals checks only the listed slots, so a change only in another key is not saved.
	if(!this.equals(originalAvatar)) {
		Iterator iter = jsonData.keys();
		while(iter.hasNext()) {
			String key = iter.next().toString();
			// Only keys present in this avatar are compared, so a removed slot is not listed;
			// gender reads as 0 on both sides because optInt cannot parse it.
			int i1 = originalAvatar.jsonData.optInt(key);
			int i2 = jsonData.optInt(key);
			if(i1!=i2) {
				changedItems.add(ItemBase.loadById(i2));
			}
		}

      // Call ProfileActivity.setAvatar to store the new avatar
      S8Activity activity = (S8Activity)AppBase.instance().currentActivity();
      String jsonFragment = this.JSONFragment();
      ProfileActivity.setAvatar(activity, jsonFragment);
      
      // Quest notifications follow the save, one per changed slot.
      for(Item item : changedItems) {
        QuestManager questManager = QuestManager.instance();
        questManager.changeAvatarItem(item);
      }
    } 
  }
}
