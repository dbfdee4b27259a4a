/*
 * Plays sounds by name through the RootAppBase stored in ConfigManager under "AppBase";
 * playForAction first maps an action name to a sound name through the app constants table.
 */
package com.belratix.base.util;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;

public class SoundEffect {
	public static void play(String soundEffectName)
	{	
	    ((RootAppBase) ConfigManager.instance().getValue("AppBase")).playSound(soundEffectName);
	}
	
	public static void playForAction(String actionName)
	{
	    // Returns quietly when the constants or their sound table are not loaded yet.
	    if ((GameContext.instance().appConstants == null) ||
	        (GameContext.instance().appConstants.soundEffectNames == null))
	    {
	        return;
	    }
	        
        SoundEffect.play(GameContext.instance().appConstants.soundEffectNames.getString(actionName));
	}
	
	public static void stopLooping(String soundEffectName)
	{	
	}	
}
