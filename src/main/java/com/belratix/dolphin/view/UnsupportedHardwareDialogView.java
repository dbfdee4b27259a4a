/*
 * Builds a one-button dialog that shows a given error message, and the button only dismisses it.
 * getView constructs the view, which inflates the layout, and then calls init to fill in the
 * description, so init must run after construction.
 */
package com.belratix.dolphin.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.view.DialogView;

public class UnsupportedHardwareDialogView extends DialogView {
	protected Button mainButton;
	
	public UnsupportedHardwareDialogView(Context context) {
		super(context);
		LayoutInflater inflater = S8LayoutInflater.getInflater(context);
		inflater.inflate(R.layout.unsupported_hardware_dialog_view, this, true);

		mainButton = (Button)findViewById(R.id.main_button);
		mainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}
	
	public void init(String errorMessage){
		TextView description = (TextView)findViewById(R.id.description_label);
		description.setText(errorMessage);
	}
	
	/**
	 * Pairs construction with init, so callers receive a view whose message is already set.
	 */
	public static UnsupportedHardwareDialogView getView(Context context, String errorMessage){
		UnsupportedHardwareDialogView view = new UnsupportedHardwareDialogView(context);
		view.init(errorMessage);
		return view;
	}
}
