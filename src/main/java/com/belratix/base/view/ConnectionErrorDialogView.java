/*
 * Shows a connection-error dialog. Its main button dismisses the dialog, asks the app root to log
 * in again and, once the game activity is initialized, turns on the processing indicator. A hidden
 * image button toasts the stored message. getView builds the view and then calls init, so the
 * message stays null for a view created only through the constructor.
 */
package com.belratix.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8LayoutInflater;
import com.belratix.base.util.ViewUtil;

public class ConnectionErrorDialogView extends DialogView
{
	protected ImageView hiddenButton;
	protected Button mainButton;
	protected String message;
	
	public ConnectionErrorDialogView(Context context)
	{
		super(context);
		
		LayoutInflater inflater = S8LayoutInflater.getInflater(context);

		// Because there is no parent at inflate time, the root's layout attributes are not
		// applied. Children are therefore looked up on the inflated view, and addView gives it the
		// default FrameLayout params.
		View view = inflater.inflate(ResourceHelper.getLayout("connection_error_dialog_view"), null, false);
		this.mainButton   = (Button)view.findViewById(ResourceHelper.getId("main_button"));
		this.hiddenButton = (ImageView)view.findViewById(ResourceHelper.getId("hidden_button"));
		
		this.mainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tryAgain();
			}
		});

		this.hiddenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenButtonPressed();
			}
		});

		this.addView(view);
	}
	
	public static ConnectionErrorDialogView getView(Context context, String message)
	{
		ConnectionErrorDialogView result = new ConnectionErrorDialogView(context);
		result.init(message);
		
		return result;
	}
	
	public void hiddenButtonPressed()
	{
		RootAppBase.toast(this.message);
	}
	
	/**
	 * This takes a String, so it overloads, and does not override, the base init that takes a
	 * StormHashMap.
	 */
	public void init(String message)
	{
		this.message = message;
	}
	
	public void tryAgain()
	{
		// The dialog is closed before the login starts. The root app is fetched from ConfigManager
		// under the key "AppBase" and cast, so that entry has to hold a RootAppBase.
		this.dismiss();
        RootAppBase root = (RootAppBase) ConfigManager.instance().getValue("AppBase");
        root.login();
        
		if (CallCenter.getGameActivity().isInitialized())
		{
		    ViewUtil.setProcessing(true);
		}
	}

}
