/*
 * Loads the restaurant background scene. It sets the top gradient colour before the base loader
 * runs. After loading, it changes the render settings of the model groups for two texture atlases:
 * atlas 02 goes to layer -2, and atlas 01 goes to layer -1 as a sorted, alpha-blended layer. The
 * ground plot is not read, and the scene file name is fixed.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveScene;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.TextureModelGroup;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DataReader;
import com.belratix.dolphin.view.BackgroundSceneDriveStarBase;

public class BackgroundSceneDriveStar extends BackgroundSceneDriveStarBase
{
    public BackgroundSceneDriveStar(DriveModel model)
    {
        super(model);
    }
    
    @Override
    public void loadFromLocalDrive(String filename) 
    {
        DriveEngine.currentScene.topGradientColor = new Color(158, 200, 238, 255); 
        
        // The gradient colour is assigned before the base load, and the layer patch-up below needs
        // the model groups that this load creates.
        super.loadFromLocalDrive(filename);
        
        // patch up layer depths
        TextureModelGroup back = DriveScene.instance().modelGroupForTexKey(TextureManager.instance.texKeyForTexFile("restaurant_texture_atlas_01.s8i"));
        TextureModelGroup front = DriveScene.instance().modelGroupForTexKey(TextureManager.instance.texKeyForTexFile("restaurant_texture_atlas_02.s8i"));
        
        front.layer = -2;
        // The back atlas is blended and sorted without depth testing or depth writing, so its
        // transparent pixels do not block what is drawn behind them.
        back.alphaBlend = true;
        back.ztest = false;
        back.zwrite = false;
        back.shouldSort = true;
        back.layer = -1;
    }

    @Override
    protected void loadGroundPlot(DataReader reader) throws Exception
    {
        // no ground plot lines needed for restaurant
    }
    
    @Override
    protected String backgroundFileName()
    {
        return "restaurant_background.s8s";
    }
}
