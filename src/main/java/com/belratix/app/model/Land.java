/*
 * Gives the scene model its view: each call builds a new BackgroundSceneDriveStar bound to this
 * model.
 */
package com.belratix.app.model;

import com.belratix.app.view.BackgroundSceneDriveStar;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;

/**
 * The restaurant's background scene under the board.
 */
public class Land extends DriveModel {

    @Override
    public DriveStar driveStarInstanceForThisModel() {
        return new BackgroundSceneDriveStar(this);
    }
}
