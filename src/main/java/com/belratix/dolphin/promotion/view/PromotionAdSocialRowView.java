/*
 * Social row for promotion ads whose model row is a karma row view, built lazily with the context
 * given to the constructor.
 */
package com.belratix.dolphin.promotion.view;

import android.content.Context;

import com.belratix.app.view.KarmaRowView;
import com.belratix.base.promotion.view.PromotionAdSocialRowViewBase;

public class PromotionAdSocialRowView
	extends PromotionAdSocialRowViewBase
{
	Context context;

	public PromotionAdSocialRowView(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * One row view per instance, built with this instance's context.
	 */
	private SocialModelRowProtocol modelRow;

	@Override
	public SocialModelRowProtocol modelRow()
	{
		if (modelRow == null)
		{
			// Created on first request and reused afterwards.
			modelRow = new KarmaRowView(this.context);
		}
		return modelRow;
	}
}
