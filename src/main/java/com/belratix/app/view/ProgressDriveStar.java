/*
 * Only forwards the given DriveModel to ProgressDriveStarBase; all behaviour comes from that base.
 */
package com.belratix.app.view;

import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.view.ProgressDriveStarBase;

public class ProgressDriveStar extends ProgressDriveStarBase {

	public ProgressDriveStar(DriveModel model) {
		super(model);
	}
}
