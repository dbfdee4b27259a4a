/*
 * Holds one billboard ad's data: its position offsets, two texture files, size and the dialog it
 * opens. adDialogView wraps adDialog in a new dialog view, so it must run before dealloc clears
 * that field.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;

import com.belratix.base.promotion.model.ExecutablePromotionAd;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;

public class PromotionAdBillboard extends ExecutablePromotionAd
{
	public float offsetX;
	public float offsetZ;
	public String billboardAdTexture;
	public String billboardFrameTexture;
	public int width;
	public int height;
	public PromotionAdDialog adDialog;

	public void dealloc()
	{
		adDialog = null;
	}

	public PromotionAdDialogView adDialogView(Context context)
	{
		return new PromotionAdDialogView(context, adDialog);
	}

}
