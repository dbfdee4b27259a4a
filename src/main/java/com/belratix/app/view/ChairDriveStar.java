/*
 * Draws a restaurant chair cell as billboards: a back and an optional front chair sprite taken
 * from the item's "textures" array, plus a customer sprite and a status icon above it. refresh
 * sets the chair textures only once, then on every call updates the customer billboards from the
 * avatar's state and orientation, before the base refresh runs. Each billboard is created on first
 * use by its accessor and released in dealloc.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.AvatarBase;
import com.belratix.dolphin.view.FarmBillboardPrimitive;
import com.belratix.dolphin.view.FarmDriveStar;

import java.util.List;

public class ChairDriveStar extends FarmDriveStar
{  
	protected FarmBillboardPrimitive backBillboard;
	protected FarmBillboardPrimitive frontBillboard;
	protected FarmBillboardPrimitive avatarBillboard;
	protected FarmBillboardPrimitive avatarStatusBillboard;
	
	/**
	 * Index into the avatar's texture list; it cycles 0, 1, 2 while the avatar is eating.
	 */
	protected int showingAvatarStateId;
	
	/**
	 * Set after the first refresh, so the chair textures are assigned only once.
	 */
	protected boolean chairDrawn = false;
	
	public ChairDriveStar(DriveModel model)
    {
        super(model);
    }
	
	/**
	 * Created hidden, with height 2 and zero offset; updateAvatarState later moves the offset
	 * according to the avatar's orientation.
	 */
	public FarmBillboardPrimitive avatarBillboard()
	{
		if(avatarBillboard == null)
		{
			avatarBillboard = new FarmBillboardPrimitive(this);
			avatarBillboard.setHidden(true);
			avatarBillboard.priority = 4;
			avatarBillboard.height = 2.0f;
			avatarBillboard.setOffset(Vertex.make(0.0f, 0.0f, 0.0f));
			avatarBillboard.setLayer(100);
			
		}
		
		return avatarBillboard;
	}
	
	public FarmBillboardPrimitive avatarStatusBillboard()
	{
		// The height is fixed at 1.5. Offset x/z, size and the initial waiting texture come from
		// the "statusIndicator" dictionary; without that dictionary only the hidden flag and layer
		// are set.
		if(avatarStatusBillboard == null)
		{
			avatarStatusBillboard = new FarmBillboardPrimitive(this);
			avatarStatusBillboard.setHidden(true);
			avatarStatusBillboard.setLayer(100);

			StormHashMap statusIndicatorData = GameContext.instance().driveStarData.getDictionary("statusIndicator");
            if(statusIndicatorData != null)
            {
            	avatarStatusBillboard.setOffset(Vertex.make(statusIndicatorData.getFloat("offsetX"), 1.5f, statusIndicatorData.getFloat("offsetZ")));	
				avatarStatusBillboard.setWidth(statusIndicatorData.getFloat("width"));
				avatarStatusBillboard.setHeight(statusIndicatorData.getFloat("height"));
				avatarStatusBillboard.setTextureFile(statusIndicatorData.getString("waitingTexture"));
            }
		}
		
		return avatarStatusBillboard;
	}
	
	public FarmBillboardPrimitive backBillboard()
	{
		if(backBillboard == null)
		{
			backBillboard = new FarmBillboardPrimitive(this);
			// Placed at ground level, at the item view's offsetX/offsetZ.
			backBillboard.setOffset(Vertex.make(itemView().getFloat("offsetX"), 0.0f, itemView().getFloat("offsetZ")));
			backBillboard.setLayer(100);
		}
		
		return backBillboard;
	}
	
	/**
	 * Lists only the two chair billboards, not the customer ones.
	 */
	public BillboardPrimitive[] billboardList()
	{
		return new BillboardPrimitive[] {
				backBillboard,
				frontBillboard,
		};
	}
	
	  // memory management
    public void dealloc()
    {
        // Each billboard that exists is released and its field cleared, so an accessor would build
        // a fresh one; the base class is released last.
        if (avatarBillboard != null)
        {
            avatarBillboard.dealloc();
            avatarBillboard = null;
        }
        
        if (avatarStatusBillboard != null)
        {
            avatarStatusBillboard.dealloc();
            avatarStatusBillboard = null;
        }
        
        if (frontBillboard != null)
        {
            frontBillboard.dealloc();
            frontBillboard = null;
        }
        
        if (backBillboard != null)
        {
            backBillboard.dealloc();
            backBillboard = null;
        }
        
        super.dealloc();
    }
	
	public FarmBillboardPrimitive frontBillboard()
	{
		if(frontBillboard == null)
		{
			frontBillboard = new FarmBillboardPrimitive(this);
			// Priority 5, one above the avatar billboard's 4.
			frontBillboard.priority = 5;
			
			float chairwheel_offsetX = itemView().getFloat("offsetX");
	    	float chairwheel_offsetZ = itemView().getFloat("offsetZ");	    		
	    	frontBillboard.setOffset(Vertex.make(chairwheel_offsetX, 0.0f, chairwheel_offsetZ));
	    				
			frontBillboard.setLayer(100);
		}
		
		return frontBillboard;
	}
	
	@Override
	public String haloTexture()
	{
		// Uses the first entry of the item view's "haloTextures"; falls back to the base halo when
		// the array is missing or empty.
		List haloTextures = itemView().getArray("haloTextures");
		return (haloTextures == null || haloTextures.size() == 0) ? super.haloTexture() : haloTextures.get(0).toString();
	}
	
	public void refresh()
	{		
		if(!chairDrawn)
		{
			updateBackBillboard();
			updateFrontBillboard();
			chairDrawn = true;
		}
		
		// Runs on every refresh, unlike the chair textures.
		updateAvatarState();

		super.refresh();
	}
	
	public void updateAvatarState()
	{
		// Both customer billboards are hidden when the chair is empty, in market tab mode, or
		// while the customer is still walking to the table.
		if(cell().getAvatar() == null || CallCenter.getGameActivity().isMarketTabMode() || cell().getAvatar().getState() == Avatar.AvatarState.WalkingToTable)
		{
			avatarBillboard().setHidden(true);
			avatarStatusBillboard().setHidden(true);
		}
		else
		{
			// Index of the customer texture to show; it stays 0 unless the avatar is eating.
			int showingState = 0;
						
			Avatar avatar = cell().getAvatar();
			
			List<String> texturesList = avatar.getTextures();
						
			StormHashMap statusIndicatorData = GameContext.instance().driveStarData.getDictionary("statusIndicator");
			
			avatarBillboard().setHidden(false);
			avatarStatusBillboard().setHidden(false);
			
			if(avatar.getState() == Avatar.AvatarState.Eating)
			{
				// Advances the cycle, e.g. 2 becomes (2+1)%3 = 0; the texture below is still
				// chosen from this index while both billboards stay hidden.
				showingState = (showingAvatarStateId + 1) % 3;
				showingAvatarStateId = showingState;
				
				avatarBillboard().setHidden(true);
				avatarStatusBillboard().setHidden(true);				
			}
			else 
			{
				// Waiting shows the waiting icon and unhappy shows the unhappy icon; any other
				// state keeps the icon last set.
				if(avatar.getState() == Avatar.AvatarState.WaitingForFood)
				{
					avatarStatusBillboard.setOffset(Vertex.make(statusIndicatorData.getFloat("offsetX"), 1.5f, statusIndicatorData.getFloat("offsetZ")));	
					avatarStatusBillboard().setTextureFile(statusIndicatorData.getString("waitingTexture"));
				}
				else if(AvatarBase.AvatarEmotionState.Unhappy == avatar.emotionState)
				{
					avatarStatusBillboard.setOffset(Vertex.make(statusIndicatorData.getFloat("offsetX"), 1.5f, statusIndicatorData.getFloat("offsetZ")));	
					avatarStatusBillboard().setTextureFile(statusIndicatorData.getString("unhappyTexture"));
				}
			}
			
			// The index must fall inside the avatar's texture list; a list of two entries with
			// index 2 skips the update.
			if(texturesList != null && showingState < texturesList.size())
			{
				// Orientations 0 and 3 are mirrored. Each orientation 0 to 3 gets its own small
				// offset nudge, and other values keep the previous offset.
				avatarBillboard().horizontalFlip = (avatar.getOrientation() == 0 || avatar.getOrientation() == 3);
				avatarBillboard().setTextureFile(texturesList.get(showingState));
			
				if (avatar.getOrientation() == 3)
				{
					avatarBillboard.setOffset(Vertex.make(0.0f, 0.3f, 0.1f));
				}
				else if(avatar.getOrientation() == 2)
				{
					avatarBillboard.setOffset(Vertex.make(-0.0f, 0.2f, -0.0f));
				}
				else if(avatar.getOrientation() == 0)
				{
					avatarBillboard.setOffset(Vertex.make(-0.1f, -0.0f, -0.0f));
				}
				else if(avatar.getOrientation() == 1)
				{
					avatarBillboard.setOffset(Vertex.make(-0.0f, 0.0f, -0.1f));
				}				
			}						
		}
	}
	
	public void updateBackBillboard()
	{
		// The first "textures" entry is the chair back.
		backBillboard().setTextureFile(itemView().getArray("textures").get(0).toString());
	}
	
	public void updateFrontBillboard()
	{
		List<?> texturesList = itemView().getArray("textures");
		// A second entry shows the front piece; with only one entry, the front billboard is
		// hidden.
		if(texturesList.size() >= 2)
		{
			frontBillboard().setTextureFile(texturesList.get(1).toString());
			frontBillboard().setHidden(false);
		}
		else
		{
			frontBillboard().setHidden(true);
		}
	}
}
