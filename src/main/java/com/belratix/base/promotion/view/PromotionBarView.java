/*
 * Shows a horizontal bar of promoted apps read from the game context's "bar" ad dictionary.
 * refresh rebuilds every item view and tags each with its index in ads. One shared click listener
 * uses that tag to map a tapped item back to its ad. Taps within a second of a refresh are
 * ignored.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.promotion.model.PromotionAdBarItem;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.Refreshable;
import com.belratix.promotion.R;

import java.util.List;

public class PromotionBarView extends FrameLayout implements Refreshable
{

	protected LinearLayout containerView;
	public List<PromotionAdBarItem> ads;
	public String location;
	protected long lastRefresh;

	public PromotionBarView ( Context context )
	{
		super ( context );
		init ();
	}

	public PromotionBarView ( Context context, AttributeSet attrs )
	{
		super ( context, attrs );
		init ();
	}

	public void actionButtonPressed ( View view )
	{
		// Taps within 1000 ms of refresh are ignored, so a tap that lands during the rebuild
		// launches nothing. The item's tag is its index in ads, set in refresh, and converting it
		// to a string and parsing it gets the int back.
		if (System.currentTimeMillis () - lastRefresh > 1000) {
			PromotionAdBarItem adItem = ads.get ( Integer.valueOf ( view.getTag ().toString () ) );
			adItem.executeTouchAction ();
		}
	}

	protected void init ()
	{
		LayoutInflater inflater = S8LayoutInflater.getInflater ( getContext () );
		inflater.inflate ( R.layout.promotion_bar_view, this, true );
		containerView = (LinearLayout) findViewById ( R.id.container_view );
	}

	@Override
	public void refresh ()
	{
		lastRefresh = System.currentTimeMillis ();

		containerView.removeAllViews ();

		// A bar tagged "1" stays empty, because its old items have already been removed above.
		if (getTag () != null && "1".equals ( getTag ().toString () )) {
			return;
		}

		RootGameContext gameContext = (RootGameContext) ConfigManager.instance ().getValue ( "GameContext" );

		// When the context has no bar data, ads keeps the list from the previous refresh, or stays
		// null, so the old items are drawn again.
		if (gameContext.ads != null && gameContext.ads.getDictionary ( "bar" ) != null) {
			ads = (List<PromotionAdBarItem>) gameContext.ads.getDictionary ( "bar" ).getArray ( "ads" );
		}

		OnClickListener clickListener = new OnClickListener () {

			@Override
			public void onClick ( View v )
			{
				actionButtonPressed ( v );
			}
		};

		if (ads != null) {
			int i = 0;
			LinearLayout.LayoutParams lastLayoutParams = null;

			for (PromotionAdBarItem adItem : ads) {
				PromotionBarItemView item = new PromotionBarItemView ( getContext () );
				item.setup ( adItem.imageUrl, adItem.notificationBubble );
				item.setTag ( i );
				item.setOnClickListener ( clickListener );

				// The first item gets the default params from addView and a right margin of 5
				// pixels. Each later item is added with that same params object, so every item
				// shares that margin and size.
				if (i == 0) {
					containerView.addView ( item );
					lastLayoutParams = (LinearLayout.LayoutParams) item.getLayoutParams ();
					lastLayoutParams.setMargins ( 0, 0, 5, 0 );
				} else {
					containerView.addView ( item, lastLayoutParams );
				}
				i += 1;
			}
		}

	}

}
