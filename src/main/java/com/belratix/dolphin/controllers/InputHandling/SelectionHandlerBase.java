/*
 * Default delegate base whose avatar tap just calls the avatar's own tapped().
 */
package com.belratix.dolphin.controllers.InputHandling;

import com.belratix.dolphin.model.AvatarBase;

public abstract class SelectionHandlerBase implements SelectionHandlerDelegate {

	@Override
	public void tappedAvatar(AvatarBase avatarBase) {
		avatarBase.tapped();
	}

}
