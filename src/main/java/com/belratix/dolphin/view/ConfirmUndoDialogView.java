/*
 * Undo confirmation dialog with undo and keep buttons. Undo calls the delegate's undoWasConfirmed
 * with this dialog and then dismisses; keep only dismisses. Every dismissal plays the tap sound
 * first.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.AppBase;

public class ConfirmUndoDialogView extends DialogView {
    public UndoActionDelegate undoActionDelegate;

    private ImageButton undoButton;
    private ImageButton keepButton;

    private TextView textLabel;

    /**
     * Second factory form also fills the text label, which exists only after the constructor
     * inflates the layout.
     */
    public static ConfirmUndoDialogView dialogWithDelegate(Context context, UndoActionDelegate undoActionDelegate){
       return new ConfirmUndoDialogView(context, undoActionDelegate);
    }
    static public ConfirmUndoDialogView dialogWithDelegate (Context context, UndoActionDelegate undoActionDelegate, String text){
        ConfirmUndoDialogView dialog = new ConfirmUndoDialogView(context, undoActionDelegate);
        dialog.setText(text);
        return dialog;
    }

    public ConfirmUndoDialogView(Context context, UndoActionDelegate undoActionDelegate) {
        super(context);
        this.undoActionDelegate = undoActionDelegate;
        // The same delegate is stored in the base dialog's delegate field as well.
        this.delegate = undoActionDelegate;


        LayoutInflater inflater = S8LayoutInflater.getInflater(context);
        inflater.inflate(ResourceHelper.getLayout("confirm_undo_dialog_view"), this, true);
        textLabel = (TextView)findViewById(ResourceHelper.getId("text_label"));
        undoButton = (ImageButton)findViewById(ResourceHelper.getId("undo_button"));

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoTapped(v);
            }
        });

        keepButton = (ImageButton)findViewById(ResourceHelper.getId("keep_button"));

        keepButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }
    /**
     * Undo reaches this through undoTapped, so that path plays the tap sound once there and again
     * here.
     */
    public void dismiss(){
        AppBase.instance().playTapSound();
        super.dismiss();

    }

    public void setText(String text){
        textLabel.setText(text);
    }


    public void undoTapped(View sender){
        // The delegate is told before the dialog closes and receives this dialog as the argument.
        this.undoActionDelegate.undoWasConfirmed(this);
        AppBase.instance().playTapSound();
        this.dismiss();
    }
}
