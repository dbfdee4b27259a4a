/*
 * Confirmation dialog with yes and no buttons and a fixed header image. Confirming dismisses the
 * dialog first and then runs the onConfirm Runnable if one was given; otherwise it calls the
 * method named by action on target through reflection. Cancelling dismisses and runs onCancel if
 * it is set. show sets the guide image only when the app defines guide text.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class ConfirmDialogView extends DialogView{

	protected ImageView titleImage;
    protected ImageView guideImageView;
	protected TextView descriptionLabel;
	protected Button yesButton;
	protected Button noButton;

    /**
     * target, action, object and paraType describe the reflective call made on confirm; they stay
     * null when the Runnable constructor is used.
     */
    protected Object target;
    protected String action;
    protected Object object;
    protected Class<?> paraType;
    protected Runnable onConfirm;
    protected Runnable onCancel;

	public ConfirmDialogView(Context context, String title, String description, Object target, String action, Object object, Class<?> paraType) {
		super(context);

		LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        View containerView = inflater.inflate(ResourceHelper.getLayout("confirm_dialog_view"), this, true);
		titleImage = (ImageView) containerView.findViewById(R.id.confirm_dialog_title);
        guideImageView = (ImageView) findViewById(ResourceHelper.getId("guide_image_view"));

		descriptionLabel = (TextView) containerView.findViewById(R.id.confirm_dialog_description);
		yesButton = (Button) containerView.findViewById(R.id.confirm_dialog_yes_button);
		noButton = (Button) containerView.findViewById(R.id.confirm_dialog_no_button);

        S8Bitmap.setImageResource(titleImage, ResourceHelper.getDrawable("header_confirm"));
  		descriptionLabel.setText(description);

        this.target = target;
        this.action = action;
        this.object = object;
        this.paraType = paraType;

        // Yes goes through confirmed, so a subclass that overrides confirmed changes what the
        // button does.
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmed();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onCancel != null) {
                    onCancel.run();
                }
            }
        });
	}

	/**
	 * Runs onConfirm when yes is tapped and onCancel when no is tapped, each after the dialog is
	 * dismissed.
	 */
	public ConfirmDialogView(Context context, String title, String description, Runnable onConfirm, Runnable onCancel) {
		this(context, title, description, null, null, null, null);
		this.onConfirm = onConfirm;
		this.onCancel = onCancel;
	}

	public void confirmed() {
		dismiss();
        if (onConfirm != null) {
            onConfirm.run();
            return;
        }
        try {
            if(object != null){
                // With an argument, the method is looked up by action and paraType. For example,
                // action "sell" with paraType Integer.class needs a public sell(Integer) on
                // target.
                target.getClass().getMethod(action, paraType).invoke(target, object);
            }else{
                // A null object means a no-argument method is looked up, even when paraType is
                // set.
                target.getClass().getMethod(action).invoke(target, (Object[]) null);
            }
        }catch (Exception e){
            Log.e("Storm8", "Confirm Dialog Error!", e);
        }
	}

    @Override
    public void show(){
        String guideText = GameContext.instance().appConstants.gameGuide();
        // guideImageView may be null when the layout has no view with that id, so it is checked
        // before use.
        if(guideText != null && guideText.length() > 0 && guideImageView != null){
              S8Bitmap.setImageResource(guideImageView, GameContext.instance().appConstants.guideImagePath());
        }
        super.show();
    }

}
