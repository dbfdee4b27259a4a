/*
 * Hands the avatar straight to AvatarDriveStarBase and adds nothing of its own.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.view.AvatarDriveStarBase;

public class AvatarDriveStar extends AvatarDriveStarBase {

	public AvatarDriveStar(Avatar avatar) {
		super(avatar);
	}
}
