package com.belratix.dolphin.promotion.model;

import com.belratix.base.promotion.model.PromotionAdDialog;

/**
 * Avatar ad entry taken from the "avatar" ads list: the promoter walks in with the icon above it
 * and shows the dialog when tapped.
 */
public class PromotionAdAvatar
{
	public int avatarId;
	public String iconImageUrl;
	public PromotionAdDialog dialog;
}
