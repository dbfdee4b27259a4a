/*
 * Shows a floating popup over the game view in one of two modes. In row mode, setupAnimatedLabel
 * fills up to five value-and-icon rows and sets a centre point, and animateLabel places the view
 * and plays an XML animation. In text mode, setupAnimatedTextView shows one coloured line, and
 * animateTextView runs a chain of three stages: grow and fade in, settle, then float up and fade
 * out. position counts the filled rows and is reset by initialize(). The view starts hidden (GONE)
 * and is hidden again when either animation finishes.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnimatedLabelView extends FrameLayout 
{	
	/**
	 * Row geometry in unscaled units; animateLabel multiplies most of these by the display density
	 * where it uses them.
	 */
	private final int ROW_WIDTH = 125; 	
	private final int ROW_HEIGHT = 28;
	private final int TOP_SPACING = 80;
	private final int ROW_SPACING = 7;
	private final int Y_DELTA = 50;

	/**
	 * Number of rows filled so far, which is also the index of the next free row; only
	 * setLabelAndIcon and initialize change it.
	 */
	private int position = 0;
	private int centerX = 0;
	private int centerY = 0;

	/**
	 * Both lists hold the five row views in the same order, so index i of each forms one row.
	 */
	private List<TextView> itemLabels;
	private List<ImageView> itemIcons;
	
	private TextView textOnlyTextView;
	
	
	public AnimatedLabelView(Context context) 
	{
		super(context);
		 S8LayoutInflater.getInflater(getContext()).inflate(R.layout.animated_label_view, this, true);
		 
		 centerX = 0;
		 centerY = 0;
		 
		 itemLabels = new ArrayList<TextView>();
		 itemIcons = new ArrayList<ImageView>();
		 
		 itemLabels.add((TextView)findViewById(R.id.item_label1));
		 itemLabels.add((TextView)findViewById(R.id.item_label2));
		 itemLabels.add((TextView)findViewById(R.id.item_label3));
		 itemLabels.add((TextView)findViewById(R.id.item_label4));
		 itemLabels.add((TextView)findViewById(R.id.item_label5));
		 
		 itemIcons.add((ImageView)findViewById(R.id.item_icon1));
		 itemIcons.add((ImageView)findViewById(R.id.item_icon2));
		 itemIcons.add((ImageView)findViewById(R.id.item_icon3));
		 itemIcons.add((ImageView)findViewById(R.id.item_icon4));
		 itemIcons.add((ImageView)findViewById(R.id.item_icon5));
		 
		 textOnlyTextView = (TextView)findViewById(R.id.text_only_text_view);
		 
		 // Hidden until one of the animate methods makes it visible.
		 this.setVisibility(View.GONE);
	}
	
	/**
	 * Positions the filled rows around the stored centre before animating. For 3 rows, height =
	 * 3*28 + 2*7 = 98, and top = centerY minus half of 98 scaled by density.
	 */
	public void animateLabel() {
		// Adjust top for the number of labels being displayed
		float density = getResources().getDisplayMetrics().density;
		int numRows = position;
		int height = numRows * ROW_HEIGHT + (numRows - 1) * ROW_SPACING;
		
		ViewGroup parent = (ViewGroup)this.getParent();
		Rect bounds = new Rect();
		parent.getLocalVisibleRect(bounds);
		
		int top =  centerY - (int)((height * density) / 2.0f);
		
		//don't animate if still below the visible area.
		
		if (bounds.bottom < top) 
			return;
		
		int deltaScroll = 0;
		// When the top is visible but the bottom edge cuts into the block, deltaScroll moves the
		// label up by top - bottom + scaled height.
		if (top <= bounds.bottom && bounds.bottom < (top + height / 2 + (int)(Y_DELTA * density) / 2)) 
			deltaScroll = top - bounds.bottom + (int)(height * density);
		
		int left = centerX - (int)((ROW_WIDTH  * density) / 2.0f);
		// The margins are set through RelativeLayout params, so placement relies on the parent
		// applying them.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(left, top - (int) (TOP_SPACING * density) - deltaScroll, 0, 0);
		this.setLayoutParams(params);
		
		this.bringToFront();
		
		this.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animated_label);
		animation.setZAdjustment(Animation.ZORDER_TOP);
		animation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation a) {}
			public void onAnimationRepeat(Animation a) {}
			// Hides the view again when the XML animation finishes.
			public void onAnimationEnd(Animation a) { setVisibility(View.GONE); }
		});
		
		startAnimation(animation);
	}

	private void cleanupAfterAnimation()
	{
		setVisibility(View.GONE);
	}

	/**
	 * data is a flat list of pairs [value, iconId, value, iconId, ...]; a trailing odd element is
	 * ignored because the loop stops at end-1. A zero value is skipped without using a row. Values
	 * are formatted with a sign and grouping, so 1500 becomes "+1,500" and -20 stays "-20". A pair
	 * with a negative icon id is skipped. A pair that throws, such as a null element, is logged
	 * and skipped. Rows past the fifth are dropped by setLabelAndIcon.
	 */
	public void setupAnimatedLabel(List<Long> data, CGPoint screenCoordinates) {
		initialize();
		
		int end = data.size();
		for(int pos=0; pos < end-1; pos+=2){
			try {
				//get value and iconID of pair
				long longValue = data.get(pos);

				//skip if the value for this pair is 0
				if(longValue == 0) {
					continue;
				}
				
				//valueString is local helper variable for formatted values to be passed to animated label
				String valueString = String.format(Locale.ENGLISH, "%+,d", longValue);

				int iconID = (int)data.get(pos+1).longValue();

				if(valueString!=null && iconID>=0){
					setLabelAndIcon(valueString, iconID);
				}
			}
			catch (Exception ex) {
				Log.d("Storm8", "Data format exception", ex);
			}
		}
		
		setCenter((int)screenCoordinates.x, (int)screenCoordinates.y);
	}
	
	
	public void setupAnimatedTextView(String text, int color, CGPoint screenCoordinates) {
		setupAnimatedTextView(text, color, screenCoordinates, 80);
	}
	
	
	/**
	 * Null or empty text only clears the text view and returns, leaving the rows and visibility
	 * untouched.
	 */
	public void setupAnimatedTextView(String text, int color, CGPoint screenCoordinates, int marginOffset) {
		if (text==null || text.isEmpty()){
			textOnlyTextView.setText("");
			return;
		}
		initialize();
		
		textOnlyTextView.setText(text);
		textOnlyTextView.setTextColor(color);
		textOnlyTextView.setVisibility(View.VISIBLE);
		this.setVisibility(View.VISIBLE);
		
		adjustFrameWithScreenPoint(screenCoordinates, marginOffset);
		
	}
	
	//marginOffset lets the view's edges extend past the screen edges
	public void adjustFrameWithScreenPoint(CGPoint screenCoordinates, int marginOffset) {
		// Centres the view on the point using its current size, which is 0 before the first layout
		// pass. Only x is clamped, to the range from -marginOffset to
		// widthPixels+marginOffset-frameWidth. For example, on a 1080-wide screen with offset 80,
		// a 200-wide frame centred at 1100 clamps to x = 960.
		int frameWidth = this.getWidth();
		int frameHeight = this.getHeight();
		float screenX = screenCoordinates.x - frameWidth / 2f;
		float screenY = screenCoordinates.y - frameHeight / 2f;
		
		int screenWidth = this.getResources().getDisplayMetrics().widthPixels + marginOffset;
		
		if(screenX + frameWidth > screenWidth) {
			screenX = screenWidth - frameWidth;
		}
		
		if(screenX < -marginOffset) {
			screenX = -marginOffset;
		}
		
		this.setX(screenX);
		this.setY(screenY);
	}

	/**
	 * Final stage: rises by Y_DELTA while fading to 0 over 750 ms, then hides.
	 */
	private void floatUpAfterBounce()
	{
		//Move up while fading out
		animate().
			translationY(getY() - Y_DELTA).
			alpha(0.0f).
			setDuration(750).
			setInterpolator(new LinearInterpolator()).
			withEndAction(() -> cleanupAfterAnimation());
	}
	
	private void deflateAfterInflation(float deflationTime)
	{
		animate().
			scaleX(1f).
			scaleY(1f).
			setDuration((long)(deflationTime * 1000)).
			setInterpolator(new AccelerateInterpolator()).
			withEndAction(() -> floatUpAfterBounce());
	}
	
	/**
	 * Stage one: starts at half scale and fully transparent, then grows to 1.2 and fades in over
	 * 0.7 s. Stage two shrinks it to 1.0 over 0.3 s, and floatUpAfterBounce follows. Scale and
	 * alpha are reset here, so a second call starts cleanly.
	 */
	public void animateTextView()
	{
		float inflateScale = 1.20f;
		float CENTER_INFLATION_TIME = 0.70f;
		float CENTER_DEFLATION_TIME = 0.30f;
		
		//Set scale down and alpha to 0 then animate to scale up and alpha full
		setScaleX(0.5f);
		setScaleY(0.5f);
		setAlpha(0.0f);
		
		this.bringToFront();
		this.setVisibility(View.VISIBLE);
		
		animate().
			scaleX(inflateScale).
			scaleY(inflateScale).
			alpha(1.0f).
			setDuration((long)(CENTER_INFLATION_TIME * 1000)).
			setInterpolator(new AccelerateInterpolator()).
			withEndAction(() -> deflateAfterInflation(CENTER_DEFLATION_TIME));
	}
	

	/**
	 * Hides all five rows and resets the row count; the text-only view is left as it is.
	 */
	public void initialize() {
		for(int i=0; i<itemLabels.size(); ++i) {
			itemLabels.get(i).setVisibility(View.GONE);
		}
		
		for(int i=0; i<itemIcons.size(); ++i) {
			itemIcons.get(i).setVisibility(View.GONE);
		}

		position = 0;
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	// Resource-specific labels
	public void setKarma(String text) {
		setLabelAndIcon(text, R.drawable.karma_small);
	}

	public void setWater(String text) {
		setLabelAndIcon(text, R.drawable.water_small);
	}

	public void setCoins(String text) {
		setLabelAndIcon(text, R.drawable.coins_small);
	}

	public void setGems(String text) {
		setLabelAndIcon(text, R.drawable.gem_small);
	}

	public void setEnergy(String text) {
		setLabelAndIcon(text, R.drawable.energy_small);
	}

	public void setExperience(String text) { setLabelAndIcon(text, R.drawable.exp_small); }

	/**
	 * Fills the row at position and advances it; once all five rows are used, further calls are
	 * silently ignored.
	 */
	private void setLabelAndIcon(String text, int drawableID) {
		if (position < itemLabels.size()) {
			itemLabels.get(position).setText(text);

			S8Bitmap.setImageResource(itemIcons.get(position), drawableID);

			itemLabels.get(position).setVisibility(View.VISIBLE);
			itemIcons.get(position).setVisibility(View.VISIBLE);

			++position;
		}
	}
	
	/**
	 * Pairs a value/icon list with its screen centre, in the same format that setupAnimatedLabel
	 * takes.
	 */
	public static class AnimatedLabelViewInfo {
		
		public List<Long> data;
		public CGPoint center;
		
		 public AnimatedLabelViewInfo(List<Long> data, CGPoint center) {
			 this.data = data;
			 this.center = center;
		 }
	}


	public void setupAnimatedLabel(List<Long> data, Vertex worldTilePosition) {
		// This changes the caller's vertex: it is snapped to the grid and shifted by -0.25 in x
		// and z before being turned into screen coordinates.
		worldTilePosition.snapToGrid();
		worldTilePosition.x -= 0.25f;
		worldTilePosition.z -= 0.25f;
		
		CGPoint screenCoordinates = DriveEngine.currentScene.screenCoordinatesForVertex(worldTilePosition); 
		
		setupAnimatedLabel(data, screenCoordinates); 
	}
}
