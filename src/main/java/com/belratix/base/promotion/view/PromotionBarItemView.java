/*
 * Shows one icon in the promotion bar. The constructor inflates the layout once, and setup loads
 * the icon from a URL and sets the count badge.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.promotion.R;

public class PromotionBarItemView extends FrameLayout
{

	protected S8ImageView gameAppImageView;
	protected Button notificationButton;

	public PromotionBarItemView ( Context context )
	{
		super ( context );
		init ();
	}

	protected void init ()
	{
		S8LayoutInflater.getInflater ( getContext () ).inflate ( R.layout.promotion_bar_item_view, this, true );

		gameAppImageView = (S8ImageView) findViewById ( R.id.game_app_image_view );
		notificationButton = (Button) findViewById ( R.id.notification_button );
	}

	public void setup ( String iconImageUrl, int notification )
	{
		gameAppImageView.setImageUrl ( iconImageUrl );
		// Only a positive count shows the badge, with the number as its text. Zero or a negative
		// count hides it, but INVISIBLE still keeps its space in the layout.
		if (notification > 0) {
			notificationButton.setText ( String.valueOf ( notification ) );
			notificationButton.setVisibility ( VISIBLE );
		} else {
			notificationButton.setVisibility ( INVISIBLE );
		}
	}

}
