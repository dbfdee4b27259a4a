/*
 * Shows an announcement popup described by an AnnouncementNotice. The constructor inflates the
 * layout into this view, finds the child views by resource name, wires their clicks, stores the
 * notice and calls refresh, which sizes, positions and shows or hides each child from the notice's
 * fields. The main button and the full-dialog button both lead to mainButtonClicked, which passes
 * the notice's action to DialogManager and then dismisses. The dismiss override clears the
 * notice's showingNotice flag before the base class closes the overlay.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belratix.base.AnnouncementNotice;
import com.belratix.base.AnnouncementNoticeBase;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.StormUtil;
import com.belratix.dolphin.drive.ScreenMetrics;
import com.belratix.dolphin.drive.images.Color;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.promotion.R;

public class AnnouncementDialogView extends DialogView
{
    protected Button fullDialogButton;
    protected S8ImageView imageView;
    protected TextView labelView;
    protected S8ImageButton mainButton;
    protected S8ImageButton closeButton;
    
    protected View dynamicPositionView;
    
    public AnnouncementNotice notice;
    
    public AnnouncementDialogView(Context context, AnnouncementNotice notice)
    {
        super(context);
        
        // With attachToRoot set to true, the layout's children become children of this view, so
        // the findViewById calls below search them directly.
        S8LayoutInflater.getInflater(context).inflate(this.getLayout(), this, true);

        this.fullDialogButton       = (Button) findViewById(ResourceHelper.getId("full_dialog_button"));
        this.imageView              = (S8ImageView) findViewById(ResourceHelper.getId("image_view"));
        this.labelView              = (TextView) findViewById(ResourceHelper.getId("label_view"));
        this.dynamicPositionView    = findViewById(ResourceHelper.getId("dynamic_position_view"));
        this.mainButton             = (S8ImageButton) findViewById(ResourceHelper.getId("main_button"));
        this.closeButton            = (S8ImageButton) findViewById(ResourceHelper.getId("close_button"));

        // These null checks let a layout leave the buttons out at construction, but refresh uses
        // every view found above without checks, so a layout returned by getLayout needs all six
        // ids.
        if (this.closeButton != null)
        {
            this.closeButton.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) {
                    closeButtonTapped();
                }
            });
        }
        
        if (this.mainButton != null)
        {
            this.mainButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    mainButtonClicked();
                }
            });
        }

        if (this.fullDialogButton != null)
        {
            this.fullDialogButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    mainButtonClicked();
                }
            });
        }

        // The notice is assigned after the views are found and before refresh, because refresh
        // reads it on its first line.
        this.notice = notice;
        this.refresh();
    }
    
    /**
     * Converts dp to pixels by multiplying by ScreenMetrics.density and truncating, and places the
     * view with left and top margins inside the RelativeLayout parent. For example, density 1.5
     * with (10, 20, 101, 50) gives margins 15 and 30 and a size of 151 by 75, because 151.5
     * truncates.
     */
    protected static RelativeLayout.LayoutParams layoutParams(int x, int y, int w, int h)
    {
        float density = ScreenMetrics.density;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(w*density), (int)(h*density));
        params.leftMargin = (int)(x*density);
        params.topMargin  = (int)(y*density);
        return params;
    }

    public void closeButtonTapped()
    {
        this.dismiss();
    }
    
    /**
     * The flag is cleared first, then the base steps run: tap sound, overlay removal, delegate
     * notice and drawable unbinding.
     */
    @Override
    public void dismiss()
    {
        this.notice.showingNotice = false;
        super.dismiss();
    }

    /**
     * This is called from the constructor, so an override must not rely on fields of its own
     * subclass, which are not yet initialized at that point.
     */
    protected int getLayout()
    {
        return ResourceHelper.getLayout("announcement_dialog_view");
    }
    
    public void mainButtonClicked()
    {
        // The action is handed off before dismiss runs, while the view still has its context and
        // notice.
        DialogManager.instance().handleAction(this.getContext(), this.notice.action);
        this.dismiss();
    }
    
    @Override
    public void refresh()
    {
        AnnouncementNoticeBase notice = this.notice;
        // This single params object has zero margins and the notice's width and height. It is
        // reused for dynamicPositionView, imageView and fullDialogButton, so all three cover the
        // same area.
        RelativeLayout.LayoutParams params = AnnouncementDialogView.layoutParams(0, 0, notice.width, notice.height);
        this.dynamicPositionView.setLayoutParams(params);
        
        if (this.notice.backgroundImageUrl != null && this.notice.backgroundImageUrl.length() > 0)
        {
            this.imageView.setVisibility(View.VISIBLE);
            this.imageView.setImageUrl(this.notice.backgroundImageUrl);
            this.imageView.setLayoutParams(params);
        }
        else 
        {
            // refresh does not return after this dismiss, so the label and buttons below are still
            // laid out.
            StormUtil.S8Assert(false, "Error! Invalid backgroundImageUrl sent down for announcement dialog");
            this.dismiss();
        }
        
        if (this.notice.text != null && this.notice.text.length() > 0)
        {
            this.labelView.setVisibility(View.VISIBLE);
            this.labelView.setText(this.notice.text);
            this.labelView.setLayoutParams(AnnouncementDialogView.layoutParams(notice.textX, notice.textY, notice.textW, notice.textH));

            // A size of zero or less keeps the size from the layout, and setTextSize with no unit
            // is read as scaled pixels.
            if (this.notice.textFontSize > 0)
            {
                this.labelView.setTextSize(this.notice.textFontSize);
            }
            
            Color color = new Color(notice.textR, notice.textG, notice.textB, notice.textA);
            this.labelView.setTextColor(color.toARGB());
        }
        else
        {
            this.labelView.setVisibility(View.INVISIBLE);
        }
            
        this.mainButton.setVisibility(View.VISIBLE);
        this.mainButton.setLayoutParams(AnnouncementDialogView.layoutParams(notice.buttonX, notice.buttonY, notice.buttonW, notice.buttonH));

        if (this.notice.closeButtonVisible)
        {
            this.closeButton.setVisibility(View.VISIBLE);
            // The trim means a URL made only of whitespace keeps the layout's own close image.
            if( this.notice.closeButtonImageUrl != null && 
                    this.notice.closeButtonImageUrl.trim().length() > 0 )
            {
                this.closeButton.setImageUrl(this.notice.closeButtonImageUrl);
            }
            this.closeButton.setLayoutParams(AnnouncementDialogView.layoutParams(notice.closeX, notice.closeY, notice.closeW, notice.closeH));
            
            if (this.notice.closeDelay > 0.0f)
            {
                Animation fadeIn = AnimationUtils.loadAnimation(this.getContext(), R.anim.promotion_fade_in);
                
                // closeDelay is in seconds and becomes the fade's start offset in milliseconds.
                // For example, 1.5 becomes 1500 ms, and any fraction of a millisecond is
                // truncated.
                fadeIn.setStartOffset((long)(this.notice.closeDelay*1000));
                this.closeButton.startAnimation(fadeIn);
            }
            else
            {
                this.closeButton.setAlpha(255);
            }
        }
        else
        {
            this.closeButton.setVisibility(View.INVISIBLE);
        }
        
        
        // Since this button covers the whole image area, a tappable notice runs mainButtonClicked
        // on a tap anywhere in the dialog.
        this.fullDialogButton.setLayoutParams(params);
        
        if (this.notice.isScreenTappable)
        {
            this.fullDialogButton.setVisibility(View.VISIBLE);
        }
        else
        {
            this.fullDialogButton.setVisibility(View.INVISIBLE);
        }
        

    }
    
    
}
