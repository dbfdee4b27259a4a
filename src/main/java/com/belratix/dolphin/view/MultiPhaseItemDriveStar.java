/*
 * Building drive star for items whose cell has preparation stages and several frames.
 * updateBillboard and haloTexture choose textures by the inherited showingFrameId, preferring
 * preparation-specific lists while a stage is active. updateStatus shows the status billboard for
 * death, preparation or harvest. preparationStage caches the stage last applied to the status
 * billboard, so its texture and offsets are rebuilt only when the stage changes.
 */
package com.belratix.dolphin.view;

import com.belratix.app.controllers.InputHandling.Cursor;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.ItemBase;

import java.util.List;

public class MultiPhaseItemDriveStar extends BuildingDriveStar 
{
    /**
     * Stage last applied to the status billboard, with -1 meaning none; only checkIsInPreparation
     * writes it, and updateBillboard compares against it.
     */
    protected int preparationStage = -1;
    
    public MultiPhaseItemDriveStar(DriveModel model)
    {            
        super(model);
    }
    
    public boolean checkIsInPreparation() 
    {
        CellBase cellObj = cell();
        int currentPreparationStage = cellObj.currentPreparationStage();
        // A negative stage means the item is not preparing, and the cache is reset to -1.
        if( currentPreparationStage >= 0 )
        {
            BillboardPrimitive statusBillboard = this.statusBillboard();
            // Texture and offsets are rebuilt only on a stage change, but the billboard is
            // unhidden on every call while preparing.
            if (preparationStage != currentPreparationStage ) 
            {
                preparationStage = currentPreparationStage;   
                StormHashMap config = GameContext.instance().driveStarData.getDictionary("statusPrepare");
                if(config != null) 
                {
                    // The stage's own image wins; a missing value or "empty" falls back to the
                    // texture in statusPrepare.
                    String texture = cellObj.getItem().preparationStages.get(preparationStage).getString("image");                
                    if (texture == null || texture.equals("empty")) {
                    	texture = config.getString("texture");
                    }
                    statusBillboard.width = config.getFloat("width");
                    statusBillboard.height = config.getFloat("height");
                    float offsetX = config.getFloat("offsetX");
                    float offsetZ = config.getFloat("offsetZ");
                    // Item-specific offsets replace the statusPrepare defaults only for the keys
                    // that are present.
                    StormHashMap itemStatusConfig = cellObj.getItem().itemView.getDictionary("status");
                    if(itemStatusConfig!=null) 
                    {
                    	if(itemStatusConfig.get("prepareOffsetX")!=null) {
                    		offsetX = itemStatusConfig.getFloat("prepareOffsetX"); 
                    	}
                    	if(itemStatusConfig.get("prepareOffsetZ")!=null) {
                    		offsetZ = itemStatusConfig.getFloat("prepareOffsetZ");
                    	}
                    }

                    statusBillboard.setOffset( Vertex.make( offsetX, 0, offsetZ ) );
                    statusBillboard.setTextureFile(texture);                
                }
            }
            statusBillboard.setHidden(false);
        }
        else 
        {
            preparationStage = -1;
        }
        // True exactly when the cell reported a stage of 0 or more.
        return preparationStage >= 0;
    }
    
    @Override
    public String haloTexture()
    {
        CellBase cellObj = this.cell();
        // The cell currently attached to the cursor is drawn without a halo.
        if ( Cursor.instance().getAttachedCell() == cellObj )
        {
            return "empty";
        }

        // Under construction, the halo is the corner scaffold texture with "s8i" replaced by
        // "s8h", or null when the config or key is missing; the halo priority is set to 3 either
        // way.
        if (cellObj.isUnderConstruction())
        {            
            StormHashMap scaffoldConfig = GameContext.instance().driveStarData.getDictionary("constructableScaffolds");        
            halo().priority = 3;
            String constructTxt = scaffoldConfig != null ? scaffoldConfig.getString("cornerScaffold") : null;            
            if (constructTxt != null)
            {                             
                  return constructTxt.replaceAll("s8i", "s8h");                            
            }
            return null;        
        }
        // A non-negative frame id selects per-frame halo textures.
        if (this.showingFrameId >= 0)
        {
            // This is a multi-frame item
            ItemBase itemObj = cellObj.getItem();
            List haloTextureList = null;
            // While preparing, preparationHaloTextures is tried first, and haloTextures is the
            // fallback when it is absent.
            if (  cellObj.currentPreparationStage() >= 0 )
            {
                // item is in preparation stage
                haloTextureList = itemObj.itemView.getArray("preparationHaloTextures");
            }                
            if( haloTextureList == null )
            {
                haloTextureList =  itemObj.itemView.getArray("haloTextures");                    
            }
            
            if( haloTextureList != null && haloTextureList.size() != 0 ) 
            {
                // Clamps to the last entry, for example frame 5 with 3 textures becomes 2; this
                // writes back to showingFrameId, which updateBillboard later compares against.
                if( this.showingFrameId >= haloTextureList.size() )
                {
                    this.showingFrameId = haloTextureList.size() - 1;
                }
                return haloTextureList.get(this.showingFrameId).toString();            
            }
            return "empty";        
        }
        return super.haloTexture();
    }
    
    @Override
    public void updateBillboard() 
    {
        Cell cellObj  = this.cell();    
        
        int newPreparation = cellObj.currentPreparationStage();
        int newFrame =   cellObj.frameId();
        
        // Textures reload only when the stage or the frame differs; preparationStage itself is not
        // updated here.
        if( newPreparation != this.preparationStage || newFrame != this.showingFrameId) 
        {
            this.showingFrameId = newFrame;

            ItemBase itemObj = cellObj.getItem();
            List textureList = null;
            if ( newPreparation >= 0 )
            {
                textureList = itemObj.itemView.getArray("preparationTextures");
            }
            if(textureList == null)
            {
                textureList =  itemObj.itemView.getArray("textures");                    
            }
            
            if( textureList != null && textureList.size() != 0 )
            {
                int listLength = textureList.size();
                if(showingFrameId < listLength)
                {
                    this.billboard().setTextureFile( textureList.get(showingFrameId).toString() );                    
                }
                else // use the last frame when showingFrameId is past the end of the list
                {
                    // The texture list is non-empty here, so this index is at least 0.
                    this.billboard().setTextureFile( textureList.get(listLength - 1).toString() );
                }
            }
        }
    }
    
    @Override
    public void updateStatus() 
    {
        // Short-circuit order matters: checkIsInPreparation runs, and updates its cache, only when
        // the item is not dead, and checkCanHarvest runs only when it is neither dead nor
        // preparing.
        if (this.checkIsDead() || this.checkIsInPreparation() || this.checkCanHarvest() ) 
        {
            this.statusBillboard().setHidden(!this.showStatus());        
        }
        else 
        {
            this.statusBillboard().setTextureFile("empty");
        }
    }
}
