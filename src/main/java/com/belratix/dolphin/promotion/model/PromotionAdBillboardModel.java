/*
 * Keeps one shared model for the home-board billboard ad. It takes the first entry of the game
 * data's "billboard" ads list and caches it until it is popped. shouldShow gates both drawing and
 * taps on game mode, tutorial state, home board and an available ad. wasTapped hit-tests a camera
 * ray against the drawn billboard. popAd builds the dialog, drops the ad from the list, reports it
 * as seen and refreshes, so the next ad() call loads the following entry. Updates under the "ads"
 * member and dialog closes refresh this view and the on-board expansion view.
 */
package com.belratix.dolphin.promotion.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.controllers.PostGameDataUpdateDelegate;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.DriveModel;
import com.belratix.dolphin.drive.DriveStar;
import com.belratix.dolphin.drive.geometry.Line;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.OnBoardExpansion;
import com.belratix.dolphin.promotion.view.PromotionAdBillboardDriveStar;

import java.util.List;

public class PromotionAdBillboardModel
	extends DriveModel
	implements DialogView.Delegate, PostGameDataUpdateDelegate
{
	/**
	 * Lazily created by instance(); the constructor also registers for "ads" updates, so creating
	 * more than one registers more than one listener.
	 */
	private static PromotionAdBillboardModel instance;

	/**
	 * Null until ad() finds an ad and the controller wants one; popAd and dealloc reset it.
	 */
	private PromotionAdBillboard cachedAd;

	public static PromotionAdBillboardModel instance()
	{
		if (instance == null)
		{
			instance = new PromotionAdBillboardModel();
		}
		return instance;
	}

	public PromotionAdBillboardModel()
	{
		GameController.instance().registerPostGameDataUpdateDelegate("ads", this);
	}

	@Override
	public DriveStar driveStarInstanceForThisModel()
	{
		return new PromotionAdBillboardDriveStar(this);
	}

	@Override
	public void dealloc()
	{
		// cachedAd may be null when no ad was ever cached or the last one was popped.
		if (cachedAd != null)
		{
			cachedAd.dealloc();
		}
		cachedAd = null;
		// Pairs with the registration in the constructor, so updates stop reaching this model
		// after dealloc.
		GameController.instance().unregisterPostGameDataUpdateDelegate("ads", this);
	}

	// ---------------------------------------------------------------------------------------------------
	// Tap response
	// ---------------------------------------------------------------------------------------------------

	public boolean wasTapped(Point point)
	{
		// Hidden billboards never count as tapped, even when the ray would hit them.
		if (!shouldShow())
		{
			return false;
		}

		point = new Point((int)(point.x*1), (int)(point.y * 1));
		Line ray = DriveEngine.currentScene.getCamera().getRay(point);
		Vertex intersection = Vertex.make();
		// The ray comes from the current scene's camera at the screen point; the intersection
		// vertex is filled but not read here.
		if ( associatedView().intersectsWithRay(ray,intersection))
		{
			return true;
		}

		return false;
	}

	// ---------------------------------------------------------------------------------------------------
	// Accessors
	// ---------------------------------------------------------------------------------------------------

	public PromotionAdBillboard ad()
	{
		// Only looks up a new ad while nothing is cached, so a cached ad stays until popAd or
		// dealloc even if the list changes.
		if (this.cachedAd == null)
		{
			try
			{
				StormHashMap ads = GameContext.instance().ads;
				if (ads == null)
				{
					return this.cachedAd;
				}
				StormHashMap billbord = ads.getDictionary("billboard");
				if (billbord == null)
				{
					return this.cachedAd;
				}
				List adList = billbord.getArray("ads");
				if (adList == null || adList.isEmpty())
				{
					return this.cachedAd;
				}

				// Even with ads in the list, none is cached unless the controller reports it needs
				// one; the check repeats on each later call.
				if ( !GameController.instance().needsPromotionAd() )
				{
					return this.cachedAd;
				}

				// Always the head of the list; popAd removes that same index, keeping the two in
				// step. A non-billboard entry throws on the cast and is swallowed, leaving the
				// cache null.
				this.cachedAd = (PromotionAdBillboard)adList.get(0);
			}
			catch (Exception e)
			{
			}
		}

		return this.cachedAd;
	}

	/**
	 * Returns false in move, sell, place-in-world (paid or free) and storage modes, during the
	 * tutorial, off the home board, or when ad() yields nothing.
	 */
	public boolean shouldShow()
	{
		int mode = CallCenter.getGameActivity().mode;
		if (mode == GameMode.GameModeMove ||
			mode == GameMode.GameModeSell ||
			mode == GameMode.GameModePutInWorld ||
			mode == GameMode.GameModePutInWorldForFree ||
			mode == GameMode.GameModeStorage ||
			TutorialParser.instance().isUserInTutorial() ||
			!GameContext.instance().isCurrentBoardHome() ||
			ad() == null)
		{
			return false;
		}

		return true;
	}

	// ---------------------------------------------------------------------------------------------------
	// Events
	// ---------------------------------------------------------------------------------------------------

	public PromotionAdDialogView popAd(Context context)
	{
		// Uses cachedAd directly, so callers must make sure an ad is cached, for example through
		// shouldShow, before calling.
		PromotionAdDialogView adDialogView = cachedAd.adDialogView(context);
		
		try
		{
			StormHashMap ads = GameContext.instance().ads;
			StormHashMap billboard = ads.getDictionary("billboard");
			List adList = billboard.getArray("ads");
			// Any missing map or list throws and is swallowed, but the ad is still marked seen and
			// cleared below.
			adList.remove(0);
		}
		catch (Exception e)
		{
		}
		GameController.instance().sawPromotionAd();
		cachedAd.dealloc();
		cachedAd = null;

		// With the cache cleared, the view's refresh calls ad() again and shows the next ad or
		// hides the billboard.
		refreshView();
		return adDialogView;
	}

	@Override
	public void dialogDidClose(View dialog)
	{
		// Both the billboard and the expansion view are refreshed.
		PromotionAdBillboardModel model = this;
		model.refreshView();
		OnBoardExpansion.instance().refreshView();
	}

	@Override
	public void gameDataDidUpdate(String member)
	{
		PromotionAdBillboardModel model = this;
		model.refreshView();
		OnBoardExpansion.instance().refreshView();
	}
}
