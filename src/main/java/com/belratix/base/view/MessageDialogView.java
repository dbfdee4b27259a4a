/*
 * Builds a message dialog from an inflated layout, with a header image, a description, a main
 * button and a close button. Static getView factories construct the view and pass images, text and
 * an action string to one of the init overloads. Pressing the main button hands the action to the
 * DialogManager registered in ConfigManager, tells the game controller, and dismisses. The close
 * button only dismisses and is hidden when there is no action.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootGameContext;
import com.belratix.base.StormHashMap;
import com.belratix.base.controllers.RootGameController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;

public class MessageDialogView extends DialogView
{
    /**
     * Implemented by whatever ConfigManager holds under DialogManager; mainButtonClicked ignores
     * the boolean result.
     */
    public interface MessageDialogDelegate 
    {
        public boolean handleAction(Context context, String action);
    }

    public ImageButton closeButton;

    protected ImageView headerImageView;
    protected ImageView guideImageView;
    protected TextView descriptionLabel;
    protected View mainButton;
    
    protected MessageDialogDelegate messageDialogDelegate;
    
    protected String action;
    
    public MessageDialogView(Context context)
    {
        super(context);
        S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		// getLayout is called during construction, so an override cannot rely on subclass fields.
		// Its layout needs description_label, main_button and close_button, which are used without
		// null checks.
		inflater.inflate(getLayout(), this, true);

        // header_image and guide_image_view may be absent from the layout; the init methods check
        // them for null.
        headerImageView = (ImageView)findViewById(ResourceHelper.getId("header_image"));
        
        guideImageView = (ImageView)findViewById(ResourceHelper.getId("guide_image_view"));
        descriptionLabel = (TextView)findViewById(ResourceHelper.getId("description_label"));
        mainButton = findViewById(ResourceHelper.getId("main_button"));
        closeButton = (ImageButton)findViewById(ResourceHelper.getId("close_button"));

        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        mainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mainButtonClicked();
            }
        });        
    }

    public static MessageDialogView getViewWithSuccessMessage(Context context, String description)
    {
        // Image names are resolved by getResourceIdByName, so header_success.png means the
        // drawable header_success.
        return MessageDialogView.getView(context, "header_success.png", description, null, null, null);
    }
    
    public static MessageDialogView getViewWithFailureMessage(Context context, String description, String action)
    {
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, action);
    }
    
    
    public static MessageDialogView getViewWithFailureMessage(Context context, String description)
    {
        return MessageDialogView.getView(context, "header_failure.png", description, null, null, null);
    }
    
    
    /**
     * Variant that takes resource ids directly; a buttonImage of 0 leaves the button's image
     * alone.
     */
    public static MessageDialogView getView(Context context, int headerImage, String description, String buttonName, int buttonImage, String action )
    {
        MessageDialogView dialogView = new MessageDialogView(context);
        dialogView.init(headerImage, description, buttonName, buttonImage, action);
        
        return dialogView;    
    }
    public static MessageDialogView getView(Context context, String headerImage, String description, String buttonName, String buttonImage, String action )
    {
        MessageDialogView dialogView = new MessageDialogView(context);
        dialogView.init(headerImage, description, buttonName, buttonImage, action);
        
        return dialogView;    
    }

    /**
     * Reads headerImage, description, buttonText, buttonImage and action from the map through
     * init(StormHashMap).
     */
    static public MessageDialogView getView(Context context, StormHashMap data)
    {
        MessageDialogView dialogView = new MessageDialogView(context);
        dialogView.init(data);
        
        return dialogView;
    }

    protected int getLayout()
    {
        return ResourceHelper.getLayout("message_dialog_view");
    }
    
    /**
     * Sets the header and description, then the main button's image: an ImageView gets it as its
     * image and any other view as its background. Without an action the close button is hidden, so
     * only the main button closes the dialog.
     */
    protected void init(int headerImage, String description, String buttonImageFilename, int buttonImageResourceId, String action)
    {
        if (headerImageView != null)
            S8Bitmap.setImageResource(headerImageView, headerImage);
        
        descriptionLabel.setText(description);
        
        // a button image filename only clears the current button image
        if (buttonImageFilename != null && buttonImageFilename.length() > 0)
        {
            if (mainButton instanceof ImageView)
            {
                ImageView view = (ImageView)mainButton;
                // Resource id 0 clears the image.
                view.setImageResource(0);
            }
            else if (!(mainButton instanceof Button))
            {
                mainButton.setBackgroundResource(0);
            }
        }
        else
        {
            if (buttonImageResourceId != 0)
            {
                if (mainButton instanceof ImageView)
                {
                    ImageView view = (ImageView)mainButton;
                    S8Bitmap.setImageResource(view, buttonImageResourceId);
                }
                else
                {
                    S8Bitmap.setBackgroundResource(mainButton, buttonImageResourceId);
                }
            }
        }
        this.action = action;
        if (this.action == null || this.action.length() == 0)
        {
            closeButton.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * Same steps as the int overload, with names turned into ids by ImageUtil.getResourceIdByName,
     * where null or unknown names give 0 and so no image. It also shows the guide image when the
     * game context has a non-empty guide.
     */
    protected void init(String headerImage, String description, String buttonImageFilename, String buttonImage, String action)
    {
        int headerImageResourceId = ImageUtil.getResourceIdByName(getContext(), headerImage);
        int buttonImageResourceId = ImageUtil.getResourceIdByName(getContext(), buttonImage);
                
        if (headerImageView != null)
            S8Bitmap.setImageResource(headerImageView, headerImageResourceId);
        
        descriptionLabel.setText(description);
        
        // The game context is fetched from ConfigManager by key and cast, so that entry must be a
        // RootGameContext.
        RootGameContext gameContext = (RootGameContext)ConfigManager.instance().getValue("GameContext");

        if (gameContext.getGameGuide() != null && gameContext.getGameGuide().length() > 0)
        {
            if (guideImageView != null)
                S8Bitmap.setImageResource(guideImageView, gameContext.getGuideImagePath());
        }

        if (buttonImageFilename != null && buttonImageFilename.length() > 0)
        {
            if (mainButton instanceof ImageView)
            {
                ImageView view = (ImageView)mainButton;
                view.setImageResource(0);
            }
            else if (!(mainButton instanceof Button))
            {
                mainButton.setBackgroundResource(0);
            }
        }
        else
        {
            if (buttonImageResourceId != 0)
            {
                if (mainButton instanceof ImageView)
                {
                    ImageView view = (ImageView)mainButton;
                    S8Bitmap.setImageResource(view, buttonImageResourceId);
                }
                else
                {
                    S8Bitmap.setBackgroundResource(mainButton, buttonImageResourceId);
                }
            }
        }
        this.action = action;
        if (this.action == null || this.action.length() == 0)
        {
            closeButton.setVisibility(INVISIBLE);
        }
    }
    
    /**
     * The buttonText value fills the buttonImageFilename slot, so any non-empty text clears the
     * button's image as the int overload describes.
     */
    @Override
    public void init(StormHashMap arguments)
    {
        init(arguments.getString("headerImage"),
                arguments.getString("description"),
                arguments.getString("buttonText"),
                arguments.getString("buttonImage"),
                arguments.getString("action"));
    }
    
    public void mainButtonClicked()
    {
        // The game controller is notified and the dialog dismissed on every click, whether or not
        // an action ran.
        if (this.action != null && this.action.length() > 0)
        {
            // The delegate is looked up again on each click rather than kept from construction.
            messageDialogDelegate = (MessageDialogView.MessageDialogDelegate)ConfigManager.instance().getValue("DialogManager");
            
            messageDialogDelegate.handleAction(this.getContext(), this.action);
        }
        ((RootGameController)ConfigManager.instance().getValue("GameController")).mainDialogButtonClicked();

        dismiss();
    }
}
