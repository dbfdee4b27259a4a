/*
 * Describes another game app that can be offered to the player, and checks through CallCenter
 * whether its launch URL resolves to a main-action intent.
 */
package com.belratix.dolphin.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.belratix.base.activity.CallCenter;

public class GameAppDescription {
    public String  appleId;
    public String  name;
    public String  iconImagePath;
    public String  appLaunchUrl;

    public boolean installed;

    public int notification;

    public boolean launchable(Context context) throws ActivityNotFoundException {
        Intent intent = CallCenter.getGameAppIntent(context, appLaunchUrl);
        return Intent.ACTION_MAIN.equals(intent.getAction());
    }
}
