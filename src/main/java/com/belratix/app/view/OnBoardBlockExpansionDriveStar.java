/*
 * Drive star for on-board block expansion that only passes its drive model to the base class.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.OnBoardBlockExpansionDriveStarBase;

public class OnBoardBlockExpansionDriveStar extends OnBoardBlockExpansionDriveStarBase {

	public OnBoardBlockExpansionDriveStar(DriveModel model) {
		super(model);
	}

}
