/*
 * Shows one promoted app as a row in a social list. setupWithObject stores the ad row and calls
 * refresh, which copies layout params and background from a template row given by modelRow. It
 * then fills in the icon, description and action label from the ad. In this class modelRow returns
 * null, so refresh stops at that check unless modelRow is overridden. The constructor's refresh
 * does nothing because no row is set yet.
 */
package com.belratix.base.promotion.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.RootAppBase;
import com.belratix.base.promotion.model.PromotionAdSocialRow;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.S8ImageView;
import com.belratix.promotion.R;

public class PromotionAdSocialRowViewBase extends FrameLayout
{
	private PromotionAdSocialRow promotionRow;
	public S8ImageView iconImageView;
	public TextView description;
	public Button actionButton;
	public ImageView backgroundImageView;
	public ImageView separatorImageView;

	public PromotionAdSocialRowViewBase ( Context context )
	{
		super ( context );
		init ( context );
		refresh ();
	}

	public void actionButtonPressed ()
	{
		promotionRow.executeTouchAction ();
	}

	protected void init ( Context context )
	{
		S8LayoutInflater.getInflater ( context ).inflate ( R.layout.promotion_ad_social_row_view, this, true );

		iconImageView = (S8ImageView) findViewById ( R.id.icon_image_view );
		description = (TextView) findViewById ( R.id.description );
		actionButton = (Button) findViewById ( R.id.action_button );
		backgroundImageView = (ImageView) findViewById ( R.id.background_image_view );
		separatorImageView = (ImageView) findViewById ( R.id.separator_image_view );

		actionButton.setOnClickListener ( new OnClickListener () {

			@Override
			public void onClick ( View v )
			{
				actionButtonPressed ();
			}
		} );
	}

	/**
	 * The template row whose views supply positions and background. Returning null here leaves
	 * refresh with nothing to do.
	 */
	public SocialModelRowProtocol modelRow ()
	{
		return null;
	}

	public void refresh ()
	{
		if (promotionRow != null) {
			SocialModelRowProtocol row = this.modelRow ();
			if (row != null) {
				ImageView backgroundImage = row.backgroundImage ();
				if (backgroundImage != null) {
					// Layout params and the drawable are taken from the template's views, so this
					// row matches their size, position and look.
					backgroundImageView.setLayoutParams ( backgroundImage.getLayoutParams () );
					backgroundImageView.setImageDrawable ( backgroundImage.getDrawable () );
				}

				// visitButton and avatarImageView are used without null checks, so an
				// implementation must return views for both.
				actionButton.setLayoutParams ( row.visitButton ().getLayoutParams () );
				iconImageView.setLayoutParams ( row.avatarImageView ().getLayoutParams () );

				// The label comes from launchable on each refresh, so refreshing after an install
				// switches it from the install text to the play text.
				actionButton.setText ( promotionRow.actionButtonText () );

				if (description != null && promotionRow.description != null) {
					description.setText ( promotionRow.description );
				}

				iconImageView.setImageUrl ( promotionRow.iconImageUrl );

				if (separatorImageView != null) {
					// The separator starts hidden on every refresh and becomes visible only when
					// FARM_STORY is true.
					separatorImageView.setVisibility ( INVISIBLE );
					if (RootAppBase.FARM_STORY ()) {
						separatorImageView.setVisibility ( View.VISIBLE );
					}
				}
			}
		}
	}

	public void setupWithObject ( PromotionAdSocialRow promotionRow )
	{
		this.promotionRow = promotionRow;
		refresh ();
	}

	/**
	 * Supplies the template views that a concrete row offers, so the promotion row can copy their
	 * layout.
	 */
	public interface SocialModelRowProtocol
	{
		S8ImageView avatarImageView ();

		ImageView backgroundImage ();

		View visitButton ();
	}

}
