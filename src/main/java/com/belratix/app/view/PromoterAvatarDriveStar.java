/*
 * Promoter avatar drive star that differs from its base only by a fixed status offset of (-0.1,
 * 1.9, -0.25), returned as a new vertex on each call.
 */
package com.belratix.app.view;

import com.belratix.app.model.Avatar;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.view.PromoterAvatarDriveStarBase;

public class PromoterAvatarDriveStar extends PromoterAvatarDriveStarBase {

	public PromoterAvatarDriveStar(Avatar avatar) {
		super(avatar);
	}
	
    public Vertex statusOffset(){
    	return Vertex.make(-0.1f, 1.9f, -0.25f);
    }
}
