/*
 * Shows five sound and notification toggles that mirror boolean flags on the current UserInfo.
 * When the screen is created, updateSettings paints each button's icon from its flag. Each tap
 * sends the inverted flag through ClientApi.setUserInfo under the flag's field name, then re-reads
 * the flag to choose the selected or plain checkbox icon. Back flips to the main menu unless an
 * overlay consumes it, while dismissed slides back to the game.
 */
package com.belratix.dolphin.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.belratix.app.R;
import com.belratix.app.model.GameContext;
import com.belratix.base.RootAppBase;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.controllers.MusicController;
import com.belratix.base.util.ResourceHelper;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.ClientApi;

public class SettingsActivity extends S8Activity
{
	// Music & Sound
	protected ImageButton musicSwitch;
	protected ImageButton effectsSwitch;

	// Notifications
	protected ImageButton notifyCropSwitch;
	protected ImageButton notifyWaterSwitch;
	protected ImageButton notifyCommentsSwitch;

	// Reset Button
	protected Button resetButton;
	
	// iap debug view
	private View iapDebugView;

    // Debug
	private CheckBox blockConfirmationSwitch;
	private CheckBox blockOurServerSwitch;
	private CheckBox blockOnstartPingSwitch;

	/**
	 * Each toggle handler follows one pattern: the sent value negates the flag as read before the
	 * call, and the icon comes from the flag read after it. The shown state is therefore whatever
	 * setUserInfo left in the shared userInfo object.
	 */
	void changeEffectsState(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		ClientApi.instance().setUserInfo(!userInfo.isEffectsSoundEnabled, "isEffectsSoundEnabled");

		int iconID = userInfo.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(effectsSwitch, iconID);
	}

	void changeMusicState(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		ClientApi.instance().setUserInfo(!userInfo.isMusicSoundEnabled, "isMusicSoundEnabled");

		// Only the music toggle also resynchronises the music controller after the flag is sent.
		MusicController.instance().syncMusicSettings();
		
		int iconID = userInfo.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(musicSwitch, iconID);
	}

	void changeNotifyCommentsState(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		ClientApi.instance().setUserInfo(!userInfo.isNotifyCommentsEnabled, "isNotifyCommentsEnabled");

		int iconID = userInfo.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyCommentsSwitch, iconID);
	}
	
	void changeNotifyCropState(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		ClientApi.instance().setUserInfo(!userInfo.isNotifyCropsEnabled, "isNotifyCropsEnabled");

		int iconID = userInfo.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyCropSwitch, iconID);
	}

	void changeNotifyWaterState(View view)
	{
		UserInfo userInfo = GameContext.instance().userInfo;
		ClientApi.instance().setUserInfo(!userInfo.isNotifyCropsWateredEnabled, "isNotifyCropsWateredEnabled");

		int iconID = userInfo.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyWaterSwitch, iconID);
	}
	
	
    /**
     * Returns to GameActivity with a left slide animation and the menu slide sound.
     */
    public void dismissed(View button)
    {
		RootAppBase.jumpToPage("GameActivity", 0, R.anim.slide_left, AppBase.menuSlideInSound);
    }

	/**
	 * Unlike dismissed, this goes to MainMenuActivity with a flip transition and the flip sound.
	 */
	public void goBack(View view)
	{
		this.transitToActivity(CallCenter.getActivityIntent(this, "MainMenuActivity"), R.anim.flip_show, R.anim.flip_hide, AppBase.menuFlipOverSound);
	}

    @Override
    public void onBackPressed() {
        // An open overlay gets the back press first; only when none consumes it does back act like
        // goBack.
        if (ViewUtil.handleBackPressed()) {
            return;
        }
        this.goBack(null);
    }

	@Override
	protected void onCreate()
	{
		super.onCreate();
		setContentView(R.layout.settings_activity);

		this.musicSwitch = (ImageButton) findViewById(R.id.music_switch);
		this.musicSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				changeMusicState(v);
            }
        });
		
		this.effectsSwitch = (ImageButton) findViewById(R.id.effects_switch);
		this.effectsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				changeEffectsState(v);
            }
        });
		
		this.notifyCropSwitch = (ImageButton) findViewById(R.id.notify_crop_switch);
		this.notifyCropSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				changeNotifyCropState(v);
            }
        });
		
		this.notifyWaterSwitch = (ImageButton) findViewById(R.id.notify_water_switch);
		this.notifyWaterSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				changeNotifyWaterState(v);
            }
        });
		
		this.notifyCommentsSwitch = (ImageButton) findViewById(R.id.notify_comments_switch);
		this.notifyCommentsSwitch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				changeNotifyCommentsState(v);
            }
        });
		
        // Reset Button
		this.resetButton = (Button) findViewById(R.id.reset_button);
        // INVISIBLE hides the reset button but keeps its space in the layout, unlike GONE.
        this.resetButton.setVisibility(View.INVISIBLE);
		
		// This must run after all five switches are looked up, since it sets images on each of
		// them.
		this.updateSettings();

        // The view is looked up by resource name at runtime and may be absent from this layout,
        // hence the null check before hiding it.
        this.iapDebugView= (View)findViewById(ResourceHelper.getId("iap_debug_view"));
        if (iapDebugView != null) iapDebugView.setVisibility(View.GONE);

	}
	
	/**
	 * Repaints all five icons from userInfo without changing any flag, using the selected icon
	 * where a flag is true.
	 */
	public void updateSettings()
	{
		UserInfo userInfo = GameContext.instance().userInfo;

		int musicIconID = userInfo.isMusicSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;  
		S8Bitmap.setImageResource(musicSwitch, musicIconID);
		
		int effectsIconID = userInfo.isEffectsSoundEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;  
		S8Bitmap.setImageResource(effectsSwitch, effectsIconID);
	
		int notifyCropIconID = userInfo.isNotifyCropsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyCropSwitch, notifyCropIconID);

		int notifyWaterIconID = userInfo.isNotifyCropsWateredEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyWaterSwitch, notifyWaterIconID);
	
		int notifyCommentsIconID = userInfo.isNotifyCommentsEnabled ? R.drawable.dialog_checkbutton_selected : R.drawable.dialog_checkbutton;
		S8Bitmap.setImageResource(notifyCommentsSwitch, notifyCommentsIconID);
	
	}
	
}
