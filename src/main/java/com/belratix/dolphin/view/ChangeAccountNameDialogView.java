/*
 * Dialog that lets the user enter a new account name and sends it to the server. The keyboard's
 * Done action and the okay button both call setAccountName, which validates the text, shows the
 * processing indicator and sends the API request. The callback hides the indicator and passes the
 * result to receiveSetAccountNameResponse, which shows a result dialog and closes this one only on
 * success.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.S8Activity;
import com.belratix.dolphin.utilities.DialogManager;

public class ChangeAccountNameDialogView extends DialogView {
    protected View signUpView;
    protected View finishIntroButton;
    protected EditText nameField;
    protected Button okButton;

    public ChangeAccountNameDialogView(Context context) {
        super(context);

        S8LayoutInflater.getInflater(context).inflate(R.layout.change_account_name_dialog_view, this, true);
        
        nameField = (EditText)findViewById(R.id.name_editor);
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the Done action; other actions fall through to default
                // handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    setAccountName();
                    return true;
                }
                return false;
            }
        });

        View closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        
        View okayButton = findViewById(R.id.okay_button);
        okayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setAccountName();
            }
        });

        // On this one device model the text field gets tighter padding.
        if ("Kindle Fire".equals(Build.MODEL)) {
            nameField.setPadding(4, 1, 0, 2);
        }
    }
    
    /**
     * The result dialog is shown whether or not the call succeeded. On success the host context
     * must be an S8Activity, because it is cast to refresh the screen before this dialog closes.
     * On failure the dialog stays open so the name can be edited and sent again.
     */
    protected void receiveSetAccountNameResponse(StormHashMap params) {
        
        DialogManager.instance().showDialog(getContext(), params);
        
        boolean success = params.getBoolean("success");
        if (success) {
            ((S8Activity)getContext()).refresh();
            dismiss();
        }
    }
    
    public void refresh() {
        nameField.requestFocus();
    }
    
    public void setAccountName() {
        String newName = nameField.getText().toString().trim();
        // Names that are empty after trimming are ignored with no message, so no request is sent.
        if(newName.length() == 0) {
            return;
        }
        
        nameField.clearFocus();
        // hides the virtual keyboard from the screen.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);

        // The indicator set here is cleared only in the API callback, so it stays up until the
        // server answers.
        ViewUtil.setProcessing(true);
        
        StormApi.instance().setAccountName(newName, new StormApiRequestDelegate() {
            public void apiCalledWithResult(StormHashMap result) {                
                ViewUtil.setProcessing(false);                
                receiveSetAccountNameResponse(result);
            }
        });
    }
}
