/*
 * Shows a dialog where the user types a name that is sent to the server through StormApi. At
 * construction it shows a free notice when the user has no name yet and otherwise the gem cost
 * from the app constants. The keyboard's Done action and the okay button both call setUserName,
 * which checks for non-empty text, hides the keyboard, shows a processing state and sends the
 * request. The response callback shows a result dialog and, on success, closes this dialog and
 * refreshes the current activity.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.DialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.utilities.DialogManager;

public class ChangeUserNameDialogView extends DialogView {

	private EditText		nameField;
	private View			okayButton;
	private TextView		freeView;
	private View			paidView;
	private TextView		gemCostView;
	
	public ChangeUserNameDialogView(Context context) {
		this(context, null);
	}
	
	/**
	 * The delegate is kept in an inherited field and may be null, as the one-argument constructor
	 * passes.
	 */
	public ChangeUserNameDialogView(Context context, Delegate delegate) {
		super(context);

		this.delegate = delegate;

		S8LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(R.layout.change_user_name_dialog_view, this, true);
		
		nameField = (EditText) findViewById(R.id.nameField);
		okayButton = findViewById(R.id.okayButton);
		freeView = (TextView) findViewById(R.id.freeView);
		paidView = findViewById(R.id.paidView);
		gemCostView = (TextView) findViewById(R.id.gemCostView);
		
		if(needToSetUserName()) {
			freeView.setVisibility(View.VISIBLE);
			paidView.setVisibility(View.INVISIBLE);
		}
		else {
			freeView.setVisibility(View.INVISIBLE);
			paidView.setVisibility(View.VISIBLE);
			// Paid case: shows appConstants.changeNameCost as plain digits.
			gemCostView.setText(new Integer(GameContext.instance().appConstants.changeNameCost).toString());
		}
		
		nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int i, KeyEvent event) {
				// Only IME_ACTION_DONE is consumed; other editor actions return false and get the
				// default handling.
				boolean handled = false;
		          if (i == EditorInfo.IME_ACTION_DONE) {
	        	  	  setUserName();
	        	  	  handled = true;
		          }
		          return handled;
			}
		});
		
		findViewById(R.id.close_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ChangeUserNameDialogView.this.dismiss();
			}
		});
		
		okayButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				setUserName();
			}
		});

		 // Applies a padding adjustment only on devices whose Build.MODEL is exactly "Kindle
		 // Fire".
		 if ("Kindle Fire".equals(Build.MODEL)) {
			 nameField.setPadding(4, 1, 0, 2);
	     }
	}

	/**
	 * True for a null or zero-length name; a name of only spaces counts as set.
	 */
	static public boolean needToSetUserName() {
	   	String userName = GameContext.instance().userInfo.name;
	   	return userName == null || userName.length() == 0;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		
		// The fields are nulled after the first call, so a later dismiss skips hiding the
		// keyboard.
		if (nameField != null) {
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			nameField = null;
		}
		
		okayButton = null;
		freeView = null;
		gemCostView = null;
	}

	protected void receiveSetUserNameResponse(StormHashMap result) {
		DialogManager.instance().showDialog(getContext(), result);
		// The result dialog is shown for every response; this dialog closes and the activity
		// refreshes only when "success" is true.
		if (result.getBoolean("success") == true) {
			dismiss();
			
			// Force a refresh
			AppBase.instance().currentActivity().refresh();
		}
	}

	protected void setUserName() {
		// Empty text shows the need_valid_name failure message and sends no request.
		if (nameField.getText() != null &&
			nameField.getText().toString() != null &&
			nameField.getText().toString().length() != 0) {
			
			nameField.clearFocus();
			InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getWindowToken(), 0);
			
			// Processing is turned on before the request and turned off in the callback before the
			// response is handled.
			ViewUtil.setProcessing(true);
			StormApi.instance().setUserName(nameField.getText().toString(), new StormApiRequestDelegate() {
				@Override
				public void apiCalledWithResult(StormHashMap result) {
					ViewUtil.setProcessing(false);
				   	receiveSetUserNameResponse(result);
				}					
			});
		}
		else {
			MessageDialogView.getViewWithFailureMessage(getContext(), getResources().getString(R.string.need_valid_name)).show();
		}
	}
}
