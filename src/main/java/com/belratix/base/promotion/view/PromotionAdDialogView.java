/*
 * Builds a popup from a PromotionAdDialog. The constructor inflates the layout and wires the
 * close, main and full-area buttons, then refresh sizes and places each child from the model's
 * coordinates. If the model's images are not cached yet, refresh dismisses the popup instead. The
 * main button and the full-area button both run the ad's touch action and then dismiss, while the
 * close button only dismisses.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8ImageButton;
import com.belratix.base.view.S8ImageView;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.promotion.R;

public class PromotionAdDialogView extends DialogView
{
	protected PromotionAdDialog model;
	protected S8ImageButton closeButton;
	protected Button fullDialogButton;
	protected S8ImageView imageView;
	protected TextView labelView;
	protected S8ImageButton mainButton;
	protected View dynamicPositionView;

	public PromotionAdDialogView ( Context context, PromotionAdDialog model )
	{
		super ( context );
		this.model = model;
		init ();
		refresh ();
	}

	/**
	 * Model coordinates are in density-independent units and are scaled and truncated to pixels:
	 * at density 1.5, x 10 and width 101 give a left margin of 15 and a width of 151.
	 */
	public static RelativeLayout.LayoutParams layoutParams ( int x, int y, int width, int height )
	{
		float density = ScreenMetrics.density;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams ( (int) ( width * density ), (int) ( height * density ) );

		layoutParams.leftMargin = (int) ( x * density );
		layoutParams.topMargin = (int) ( y * density );

		return layoutParams;
	}

	public void closeButtonTapped ( View sender )
	{
		dismiss ();
	}

	protected void init ()
	{
		S8LayoutInflater.getInflater ( getContext () ).inflate ( R.layout.promotion_ad_dialog_view, this, true );

		closeButton = (S8ImageButton) findViewById ( R.id.close_button );
		fullDialogButton = (Button) findViewById ( R.id.full_dialog_button );
		imageView = (S8ImageView) findViewById ( R.id.image_view );
		labelView = (TextView) findViewById ( R.id.label_view );
		mainButton = (S8ImageButton) findViewById ( R.id.main_button );
		dynamicPositionView = findViewById ( R.id.dynamic_position_view );

		closeButton.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick ( View v )
			{
				closeButtonTapped ( v );
			}
		} );

		mainButton.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick ( View v )
			{
				mainButtonClicked ( v );
			}
		} );

		fullDialogButton.setOnClickListener ( new View.OnClickListener () {

			@Override
			public void onClick ( View v )
			{
				mainButtonClicked ( v );
			}
		} );

	}

	/**
	 * The touch action starts before dismiss, so the launch or store intent is fired while the
	 * dialog is still open.
	 */
	public void mainButtonClicked ( View v )
	{
		model.executeTouchAction ();
		dismiss ();
	}

	@Override
	public void refresh ()
	{
		// isReady also starts any missing image downloads, so a dialog refreshed too early is
		// dismissed while its images are fetched.
		if (!model.isReady ()) {
			dismiss ();
			return;
		}

		// This one params object sits at the origin with the model's full size. It is reused for
		// the background image and the full-area button so that both cover the whole dialog.
		RelativeLayout.LayoutParams layoutParams = layoutParams ( 0, 0, model.width, model.height );
		dynamicPositionView.setLayoutParams ( layoutParams );

		if (model.backgroundImageUrl != null && model.backgroundImageUrl.length () > 0) {
			imageView.setVisibility ( View.VISIBLE );
			imageView.setImageUrl ( model.backgroundImageUrl );
			imageView.setLayoutParams ( layoutParams );
		} else {
			Log.e ( "Storm8", "Error! Invalid backgroundImageUrl sent down for ad dialog" );
			// Without a background URL the dialog is dismissed, but the setup below still runs on
			// it.
			dismiss ();
		}

		labelView.setText ( model.text );
		// Color.argb takes alpha first, so textA becomes the alpha channel, and each channel is
		// read in the range 0 to 255.
		labelView.setTextColor ( Color.argb ( model.textA, model.textR, model.textG, model.textB ) );
		closeButton.setImageUrl ( model.closeButtonImageUrl );
		closeButton.setLayoutParams ( layoutParams ( model.closeX, model.closeY, model.closeW, model.closeH ) );
		mainButton.setLayoutParams ( layoutParams ( model.buttonX, model.buttonY, model.buttonW, model.buttonH ) );
		labelView.setLayoutParams ( layoutParams ( model.textX, model.textY, model.textW, model.textH ) );

		// Animate the fade in of the close button.
		if (model.closeDelay > 0.0f) {
			// The delay is in seconds and becomes the animation's start offset in milliseconds: a
			// closeDelay of 1.5 waits 1500 ms before the fade-in starts.
			final Animation animation = AnimationUtils.loadAnimation ( getContext (), R.anim.promotion_fade_in );
			animation.setStartOffset ( (long) ( model.closeDelay * 1000 ) );
			closeButton.startAnimation ( animation );
		} else {
			// With no delay, the close button is set to alpha 255 at once and no animation runs.
			closeButton.setAlpha ( 255 );
		}

		fullDialogButton.setLayoutParams ( layoutParams );
		// When the screen is not tappable, the full-area button is hidden, so only the main and
		// close buttons respond.
		fullDialogButton.setVisibility ( model.isScreenTappable ? View.VISIBLE : View.INVISIBLE );
	}

}
