package com.belratix.base;

import com.belratix.base.activity.CallCenter;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.activity.GameActivityBase;

import java.util.ArrayList;

public class DisplayNotice extends ModelObject {

	public String action;
	public String icon;
	public boolean showingNotice;
	public int minLevel;
	public int endTime;
	protected String requiredVC;

	public ArrayList<String> allImages() {
		ArrayList<String> images = new ArrayList<String>();
		if (icon != null && icon.length() > 0) {
			images.add(icon);
		}
		return images;
	}

	public boolean readyToShow() {
		// special case: deal with Notice that depends on a view

		RootAppBase rootApp = (RootAppBase) ConfigManager.instance().getValue(ConfigManager.C_APP_BASE);

		// Compares against Class.toString(), which has the form "class <name>", and against the
		// plain class name, so requiredVC may be written in either form.
		String currentActivityClassName = rootApp.currentActivity().getClass().toString();
		String currentActivitySimpleName = rootApp.currentActivity().getClass().getSimpleName();

		if (!(currentActivityClassName.equals(requiredVC()) || currentActivitySimpleName.equals(requiredVC()))) {
			return false;
		}

		GameActivityBase activity = CallCenter.getGameActivity();
		if (activity.inMovingEditingMode() || activity.isFightInProgress()) {
			return false;
		}

		if (ViewUtil.isProcessingShowing())
			return false;

		return true;
	}

	public String requiredVC() {
		// Null or empty falls back to "GameActivity".
		if (requiredVC == null || requiredVC.length() == 0) {
			return "GameActivity";
		}
		return this.requiredVC;
	}
}
