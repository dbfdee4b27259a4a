/*
 * Drives an avatar's sprites on the scene: a main billboard that shows the current animation
 * texture, and a status billboard that shows an emotion icon taken from the "statusIndicator"
 * config. selfRefresh is throttled by AVATAR_REFRESH_INTERVAL. It advances the avatar model and
 * then refreshes. refresh updates the avatar billboard before the status billboard, so the status
 * billboard can copy the avatar's layer. Frames come from timed entries while in a fight, and
 * otherwise cycle the texture list as accumulated travel distance advances avatarStateIndex.
 * billboardList appends both visible billboards after the superclass's ones, and dealloc releases
 * them.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;

import java.util.ArrayList;
import java.util.List;

public class AvatarDriveStarBase extends SelfRefreshDriveStar
{
    protected float animationFrameDuration;
    protected int avatarAdvanceStateCounter;
    public FarmBillboardPrimitive avatarBillboard;
    /**
     * Sums avatar.lastTravelDistance on each billboard update and goes back to zero whenever a
     * frame is chosen.
     */
    protected float avatarDistanceSinceLastAnimation;
    public FarmBillboardPrimitive avatarStatusBillboard;
    private long lastRefreshTime;
    /**
     * Milliseconds, compared against the currentTimeMillis difference in selfRefresh; the
     * constructor raises it from 16 to 140 on AnimalStory devices that are not high-end.
     */
    private int AVATAR_REFRESH_INTERVAL = 16;
    /**
     * Counts frame advances; nextFrameIndex takes it modulo the texture count, and a value of 0
     * makes updateAvatarBillboard pick a texture regardless of distance.
     */
    protected int avatarStateIndex = 0;
    public AvatarBase avatar;
    protected int animationFrameIndex;
    /**
     * Whole seconds (currentTimeMillis/1000 cast to int); 0 means no timed frame has started yet.
     */
    protected int animationFrameStartTime;
    /**
     * Holds the frameId of the active timing entry, not its position in the list.
     */
    protected int currentFrame;
    /**
     * Last action seen by nextFrameIndex; a different avatar.action resets all frame state to the
     * start.
     */
    protected String currentAction;
    
    public AvatarDriveStarBase(AvatarBase avatar)
    {
        super(avatar, GameContext.instance().appConstants.avatarStepFrequency);
        this.avatar = avatar;
        animationFrameIndex = 0;
        animationFrameStartTime = 0;
        currentFrame = 0;
        currentAction = "";
        
        // Lower the refresh rate on AnimalStory when the device is not high-end
        if (RootAppBase.ANIMAL_STORY() && GameContext.instance().isHighEndDevice() == 0){
            AVATAR_REFRESH_INTERVAL = 140;
        }
    }

    /**
     * Created lazily on first call at 1 wide by 2 high, with priority 20 and layer 100.
     */
    public FarmBillboardPrimitive avatarBillboard()
    {
        if (avatarBillboard == null)
        {
            avatarBillboard = new FarmBillboardPrimitive(this);
            avatarBillboard.setModelIsAvatar();
            avatarBillboard.width = (float)1.0;
            avatarBillboard.height = (float)2.0;
            
            // This makes sure avatars are always rendered above other sprites
            avatarBillboard.priority = 20;
            avatarBillboard.setLayer(100); // make sure the avatar is always above everything.
        }
        return avatarBillboard;
    }
    
    public FarmBillboardPrimitive avatarStatusBillboard()
    {
        if (avatarStatusBillboard == null)
        {
            avatarStatusBillboard = new FarmBillboardPrimitive(this);
            avatarStatusBillboard.setModelIsAvatar();
            // Without the config, the size stays at FarmBillboardPrimitive's defaults.
            StormHashMap statusConfig = GameContext.instance().driveStarData.getDictionary("statusIndicator");
            if (statusConfig != null){
                avatarStatusBillboard.width = statusConfig.getFloat("width");
                avatarStatusBillboard.height = statusConfig.getFloat("height");
            }
            avatarStatusBillboard.setLayer(100); // make sure the avatar is always above everything.
        }
        return avatarStatusBillboard;
    }

    @Override
    public int billboardList(BillboardPrimitive[] billboards)
    {
        // The array must have room for the superclass's entries plus up to two more; hidden or
        // uncreated billboards are skipped.
        int count = super.billboardList(billboards);
        if (avatarBillboard != null && !avatarBillboard.isHidden())
        {
            billboards[count] = avatarBillboard;
            count++;
        }
        
        if (avatarStatusBillboard != null && !avatarStatusBillboard.isHidden())
        {
            billboards[count] = avatarStatusBillboard;
            count++;
        }

        return count;
    }
    
    @Override
    public void dealloc()
    {
        if (avatarBillboard != null)
        {
            avatarBillboard.dealloc();
            avatarBillboard = null;
        }
        if (avatarStatusBillboard != null){
            avatarStatusBillboard.dealloc();
            avatarStatusBillboard = null;
        }
        super.dealloc();
    }

    /**
     * Resetting avatarStateIndex to 0 makes the following refresh choose a new texture
     * immediately, even if the avatar has not travelled far enough.
     */
    public void forceAvatarUpdate()
    {
        avatarAdvanceStateCounter = 0;
        avatarStateIndex = 0;
        refresh();
    }

    /**
     * Returns the "particle" dictionary of the active timing entry for the avatar's action, or
     * null when the action is empty, has no timings or is out of range.
     */
    public StormHashMap getParticleFromFrameInfo()
    {
        ArrayList<StormHashMap> frameInfo = null;
        if (avatar.action.length() > 0){
            frameInfo = (ArrayList) avatar.animationTimings().get(avatar.action);
        }
        if (frameInfo != null && currentFrame < frameInfo.size()){
            StormHashMap frameData = frameInfo.get(animationFrameIndex);
            StormHashMap particleData = frameData.getDictionary("particle");
            return particleData;
        }
        return null;
    }
    
    /**
     * Returns an index into avatar.getTextures(); in a fight with timings, it is the frameId of
     * the active entry instead.
     */
    public int nextFrameIndex()
    {
        int length = 0;
        List<String> textureNames = avatar.getTextures();
        String action = avatar.action;
        if (action != null && !currentAction.equals(action)){
            currentAction = avatar.action;
            currentFrame = 0;
            animationFrameIndex = 0;
            animationFrameStartTime = 0;
        }
        
        List<StormHashMap> frameInfo = null;
        
        if (avatar.action != null && avatar.action.length() > 0){
            frameInfo = (List) avatar.animationTimings().get(avatar.action);
        }
        
        if (avatar.inFight()){
            if (frameInfo != null && animationFrameIndex < frameInfo.size()){
                int newFrameIndex = 0;
                if (animationFrameStartTime != 0)
                {
                    newFrameIndex = animationFrameIndex;
                    // Timing works in whole seconds: with start 100 and duration 0.5, nextUpdate
                    // is 100.5, so the frame advances once now reaches 101.
                    long now = System.currentTimeMillis()/1000;
                    float nextUpdate = animationFrameStartTime + animationFrameDuration;
                    if (nextUpdate <= now) {
                        // At the last entry the frame stays put unless holdLastFrame is true, in
                        // which case the modulo wraps it: with 3 entries, index 2 becomes 0.
                        if (newFrameIndex < frameInfo.size() - 1 || holdLastFrame()){
                            newFrameIndex = newFrameIndex + 1;
                            newFrameIndex = newFrameIndex % frameInfo.size();
                        }
                    }
                }
                // When no frame has started, newFrameIndex is still 0, so the first entry is
                // loaded and its start time stamped.
                if (newFrameIndex != animationFrameIndex || animationFrameStartTime == 0){
                    animationFrameStartTime = (int) (System.currentTimeMillis()/1000);
                    StormHashMap frame = frameInfo.get(newFrameIndex);
                    currentFrame = frame.getInt("frameId");
                    animationFrameDuration = frame.getFloat("duration");
                    animationFrameIndex = newFrameIndex;
                }
                return currentFrame;
            }
        }
        
        // Example with 4 textures and avatarStateIndex 6: the modulo gives 2, but holdLastFrame
        // true clamps it to 3.
        if (avatarStateIndex >= textureNames.size() && holdLastFrame()){
            length = textureNames.size() - 1;
        }else{
            length = avatarStateIndex % textureNames.size();
        }
        
        return length;
    }

    @Override
    public Vertex position()
    {
        // The billboard sits on the ground plane at the avatar's x and z.
        return Vertex.make(avatar.x, 0.0f, avatar.z);
    }

    @Override
    public void refresh()
    {
        updateAvatarBillboard();
        updateAvatarStatusBillboard();
        super.refresh();
    }
    
    @Override
    protected void selfRefresh()
    {
        // lastRefreshTime is set at the end even for inactive avatars, so the throttle applies to
        // every call.
        if (System.currentTimeMillis() - lastRefreshTime < AVATAR_REFRESH_INTERVAL){
            return;
        }
        if (avatar.isActive()){
            boolean acted = avatar.act();
            boolean stepped = avatar.step();
            boolean inFight = avatar.processActionAnimation();
            
            boolean needTextureUpdate = false;
            // Acting or a fight animation forces a fresh texture pick; otherwise refresh only
            // advances frames by distance.
            if (acted || inFight){
                needTextureUpdate = true;
            }
            
            if (needTextureUpdate){
                forceAvatarUpdate();
            }else{
                refresh();
            }
            // Movement changes depth order, so the scene is told to re-sort its billboards.
            if (stepped){
                DriveEngine.currentScene.dirtyBillboardSort();
            }
        }
        lastRefreshTime = System.currentTimeMillis();
    }
    
    protected boolean shouldFlipHorizontally()
    {
        int orientation = avatar.avatarOrientation;
        // Orientations 0 and 3 use the mirrored sprite.
        return orientation == 0 || orientation == 3;
    }
    
    /**
     * Called after each texture change in updateAvatarBillboard; empty here so subclasses can
     * react.
     */
    public void textureWasUpdated(String textureName)
    {
    }
    
    /**
     * Returning true clamps the texture cycle at its last frame and lets timed fight frames wrap
     * back to the first.
     */
    protected boolean holdLastFrame()
    {
        return false;
    }

    public void updateAvatarBillboard()
    {
        if (!avatar.hide())
        {
            List<String> textureNames = avatar.getTextures();
            if (textureNames == null){
                return;
            }
            avatarBillboard().setHidden(false);
            boolean shouldFlip = shouldFlipHorizontally();
            avatarBillboard().horizontalFlip = shouldFlip;
            avatarDistanceSinceLastAnimation += avatar.lastTravelDistance;
            // Example: a distance per animation of 2.0 with ratio 1.0 advances a frame after every
            // 2.0 units travelled.
            if (avatarStateIndex == 0 || avatarDistanceSinceLastAnimation >= GameContext.instance().appConstants.avatarDistancePerAnimation() / distancePerAnimationRatio())
            {
                String textureName;
                int textureFrameIndex = nextFrameIndex();
                // A negative index leaves the texture unchanged but still advances the state and
                // clears the distance.
                if (textureFrameIndex >= 0)
                {
                    textureName = textureNames.get(textureFrameIndex);
                    avatarBillboard().setTextureFile(textureName);
                    textureWasUpdated(textureName);
                }

                avatarStateIndex += 1;
                avatarDistanceSinceLastAnimation = (float) 0.0;
            }
        }
        else if (avatarBillboard != null)
        {
            avatarBillboard.setHidden(true);
        }
    }

    protected void updateAvatarStatusBillboard()
    {
    	// On AnimalStory, only promoters show a status icon.
    	if (RootAppBase.ANIMAL_STORY() && !avatar.isPromoter()) {
    		return;
    	}
        StormHashMap config = GameContext.instance().driveStarData.getDictionary("statusIndicator");
        if (config == null){
            return;
        }
        
        // The config flag hides status icons for everyone except promoters.
        boolean disableAvatarStatus = ConfigManager.instance().boolValue("DISABLE_AVATAR_STATUS");
        if (disableAvatarStatus && !avatar.isPromoter()){
            return;
        }
        if (!avatar.hide())
        {
            avatarStatusBillboard().setHidden(false);
            switch (avatar.emotionState)
            {
            case Waiting:
                avatarStatusBillboard().setTextureFile(config.getString("waitingTexture"));
                break;
            case Happy:
                avatarStatusBillboard().setTextureFile(config.getString("happyTexture"));
                break;
            case Unhappy:
                avatarStatusBillboard().setTextureFile(config.getString("unhappyTexture"));
                break;
            case WaitingForDrink:
                avatarStatusBillboard().setTextureFile(config.getString("waitingForDrinkTexture"));
                break;
            case Thinking:
                avatarStatusBillboard().setTextureFile(config.getString("thinkingTexture"));
                break;
            case NoMirror:
                avatarStatusBillboard().setTextureFile(config.getString("noMirrorTexture"));
                break;
            case NoChangingRoom:
                avatarStatusBillboard().setTextureFile(config.getString("noChangingRoomTexture"));
                break;
            // Any other emotion hides the icon and returns before the offset and layer are set.
            default:
                avatarStatusBillboard().setHidden(true);
                return;
            }
            // The Y offset lifts the icon 1.3 above the configured offsetY, placing it over the
            // avatar.
            avatarStatusBillboard().setOffset(
                    Vertex.make(config.getFloat("offsetX"),
                    config.getFloat("offsetY") + (float) 1.3,
                    config.getFloat("offsetZ")));
            avatarStatusBillboard().priority = 1;
            // Follows avatarBillboard's layer when it exists; refresh calls updateAvatarBillboard
            // first, which creates it unless the avatar is hidden or has no textures.
            if (avatarBillboard != null) {
                avatarStatusBillboard().setLayer(avatarBillboard.getLayer());
            }
        }
        else if (avatarStatusBillboard != null)
        {
            avatarStatusBillboard.setHidden(true);
        }
    }

    /**
     * Subclasses raise this to shorten the distance per frame; a ratio of 2 halves it.
     */
    protected float distancePerAnimationRatio()
    {
        return 1.0f;
    }
}
