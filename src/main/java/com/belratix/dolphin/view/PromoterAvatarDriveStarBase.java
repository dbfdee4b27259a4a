/*
 * Avatar drive star for promoter avatars that adds the avatar and status billboards to the list
 * the base class returns. The status billboard is hidden when the avatar asks to hide, falls back
 * to the base behaviour when there is no ad, and otherwise shows the ad's icon texture at a fixed
 * offset.
 */
package com.belratix.dolphin.view;

import com.belratix.app.model.Avatar;
import com.belratix.app.view.AvatarDriveStar;
import com.belratix.dolphin.drive.BillboardPrimitive;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.PromoterAvatar;
import com.belratix.dolphin.promotion.model.PromotionAdAvatar;

public class PromoterAvatarDriveStarBase extends AvatarDriveStar {

	private String currentIconUrl;
	
	public PromoterAvatarDriveStarBase(Avatar avatar) {
		super(avatar);
	}
	
	public boolean isPromoter() {
		return true;
	}
	
	@Override
	public int billboardList(BillboardPrimitive[] results) {
		int ret = super.billboardList(results);
		if(avatarBillboard != null && !avatarBillboard.isHidden() ) {
			results[ret++] = this.avatarBillboard;
		}
		if(avatarStatusBillboard != null && !avatarStatusBillboard.isHidden() ) {
			results[ret++] = this.avatarStatusBillboard;
		}
		return ret;
    }
	
	@Override
	public void updateAvatarStatusBillboard() {
		PromoterAvatar promAvatar = (PromoterAvatar) avatar;
		
		if( promAvatar.hide()	) {
			avatarStatusBillboard().setHidden(true);
			this.currentIconUrl = null;
			return;
		}
		
		if(promAvatar.ad == null) {
			this.currentIconUrl = null;
			super.updateAvatarStatusBillboard();
			return;
		}
		
		PromotionAdAvatar ad = promAvatar.ad;
		String iconImageUrl = ad.iconImageUrl;
		// The billboard is reconfigured only when the icon URL changes or is null; clearing
		// currentIconUrl on hide or no ad makes the icon apply again later.
		if(iconImageUrl == null || !iconImageUrl.equals(currentIconUrl)) {
			this.currentIconUrl = iconImageUrl;
			avatarStatusBillboard().setTextureFile( iconImageUrl );	
			avatarStatusBillboard().setOffset( statusOffset() );
			avatarStatusBillboard().priority = 1;
			avatarStatusBillboard().layer = avatarBillboard().layer;
			avatarStatusBillboard().setHidden( false );
		}
	}
	
	public Vertex statusOffset() { 
		// Fixed status offset relative to the avatar.
		return Vertex.make(-0.1f, 2.3f, -0.25f);
	}
	
}
