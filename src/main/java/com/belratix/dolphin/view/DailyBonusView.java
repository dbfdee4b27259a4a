/*
 * Shows the daily login bonus: the bonus amount, an optional base amount and rating, and on builds
 * with a four-day bonus a row of day markers. The constructor inflates the layout, binds the views
 * and makes the okay button dismiss the dialog, then init writes the LoginInfo values into the
 * views.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.S8StrokedLabel;
import com.belratix.dolphin.model.LoginInfo;

public class DailyBonusView extends DialogView 
{
	/**
	 * baseBonusLabel and ratingBarImageView are not assigned by the constructor; init updates them
	 * only when they are non-null.
	 */
	S8StrokedLabel baseBonusLabel = null;
	TextView bonusLabel;
	RatingView ratingBarImageView = null;
	ImageView day1ImageView;
	ImageView day2ImageView;
	ImageView day3ImageView;
	ImageView day4ImageView;
	
	public DailyBonusView(Context context, LoginInfo loginInfo) 
	{
		super(context);
		S8LayoutInflater.getInflater(context).inflate(R.layout.daily_bonus_view, this, true);	
		bonusLabel = (TextView)this.findViewById(R.id.bonus_label);
		
		// The four day views are looked up only when the four-day bonus is on; otherwise they stay
		// null.
		if (RootAppBase.HAS_4DAY_DAILY_BONUS()) {
			day1ImageView = (ImageView)this.findViewById(R.id.day1_image_view);
			day2ImageView = (ImageView)this.findViewById(R.id.day2_image_view);
			day3ImageView = (ImageView)this.findViewById(R.id.day3_image_view);
			day4ImageView = (ImageView)this.findViewById(R.id.day4_image_view);		
		}
		
		this.findViewById(R.id.okay_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				dismiss();

			}
			
		});
		
		init(loginInfo);
	}
	
	public void init(LoginInfo loginInfo)
	{
        if (baseBonusLabel != null)
        {
            baseBonusLabel.setText(String.valueOf(loginInfo.baseBonusCash));
        }
		
		bonusLabel.setText(String.valueOf(loginInfo.bonusCash));
		
		ImageView[] imageViewArray = new ImageView[] {
				day1ImageView,
				day2ImageView,
				day3ImageView,
				day4ImageView,
		};
		
		// dailyBonusCount - 1 is the zero-based index of today: with a count of 3, slots 0 and 1
		// get the previous-day background, slot 2 the current-day one and slot 3 the next-day one.
		// A count of 0 marks every slot as a next day.
		for (int i=0; i < imageViewArray.length; i++) {
			if (i < loginInfo.dailyBonusCount - 1) {
				S8Bitmap.setImageResource(imageViewArray[i], R.drawable.bonus_prev_day_backgr);
			} else if (i == loginInfo.dailyBonusCount - 1) {
				S8Bitmap.setImageResource(imageViewArray[i], R.drawable.bonus_curr_day_backgr);
			} else if (i > loginInfo.dailyBonusCount - 1) {
				S8Bitmap.setImageResource(imageViewArray[i], R.drawable.bonus_next_day_backgr);
			}
		}
		
		if (ratingBarImageView != null)
		{
		    ratingBarImageView.setRating(GameContext.instance().userInfo.happiness / 100);
            RelativeLayout.LayoutParams p =  (RelativeLayout.LayoutParams)ratingBarImageView.getLayoutParams();
            float scale = this.getResources().getDisplayMetrics().density;
            ratingBarImageView.setLayoutParams(p);
		}
	}
}
