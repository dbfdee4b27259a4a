/*
 * Wraps the account requests to StormApi and turns their replies into notifications. Each public
 * request method passes StormApi an anonymous delegate that sends the reply to a matching response
 * method, which usually hides the processing indicator and posts an "AM…" notification with the
 * reply. The alreadyAuthenticated flag is shared state between authenticateWithPlatforms, which
 * sets it, and authenticateResponse, which clears it on failure. The constructor's init registers
 * for "applicationDidBecomeActive", which can start polling; a poll reply reporting an update
 * leads to loginToAccount.
 */
package com.belratix.base.service;

import com.belratix.app.model.GameContext;
import com.belratix.base.ConfigManager;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.util.NSNotificationCenter;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.StormApi;

import java.util.List;

public class AuthenticationManager {
	private static AuthenticationManager sharedInstance = null;
	private static boolean sharedInstanceInitialized = false;

	/**
	 * Set to true by authenticateWithPlatforms and cleared by authenticateResponse when a call
	 * fails, so that a later platform authentication can run again.
	 */
	protected boolean alreadyAuthenticated;
	protected boolean isLoggingIn; // logging in to a new account

	/**
	 * Replaced on every authenticateResponse with the reply's "originalAccount" map, or with null.
	 */
	protected StormHashMap originalAccountInfo;

	public AuthenticationManager() {
		init();
	}

	// Singleton
	public static AuthenticationManager instance() {
		// On the first call any leftover instance is cleared before the null check below creates
		// one; later calls return that same object.
		if (!sharedInstanceInitialized) {
			sharedInstanceInitialized = true;
			sharedInstance = null;
		}
		if (sharedInstance == null) {
			sharedInstance = new AuthenticationManager();
		}
		return sharedInstance;
	}

	public boolean alreadyAuthenticated() {
		return alreadyAuthenticated;
	}

	public void applicationDidBecomeActive() {
		// Polling starts only after the app has loaded and the config key is on; pollForUpdates
		// checks the key again, together with the user's own multi-device flag.
		if (RootAppBase.hasLoaded) {
			if (ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN")) {
				pollForUpdates();
			}
		}
	}

	public void askForPasswordReset(String email) {
		ViewUtil.setProcessing(true);

		// The reply goes to resetPasswordResponse, which hides the indicator shown above.
		StormApi.instance().askForPasswordResetDelegate(email, new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				AuthenticationManager.this.resetPasswordResponse(result);
			}
		});
	}

	public void authenticateResponse(StormHashMap result) {
		// The indicator is hidden only if it is showing, because username/password login never
		// shows it and authenticateWithPlatforms shows it only above level 1.
		if (ViewUtil.isProcessingShowing()) {
			ViewUtil.setProcessing(false);
		}

		if (!StormApiBase.callSucceeded(result))
			alreadyAuthenticated = false;

		// If there is an error, or the api call was successful, but the returned value was not a success, set this value to false
		// so we can retry authentication if necessary.
		if (result == null || !((Boolean) result.getBoolean("success")).booleanValue())
			alreadyAuthenticated = false;

		// A null reply, or one without "originalAccount", clears the stored info to null.
		setOriginalAccountInfo((StormHashMap) (result != null ? result.get("originalAccount") : null));

		// Listeners get the raw reply, which may be null, as userInfo; this is posted before the
		// linked-account handling below.
		NSNotificationCenter.defaultCenter().postNotificationNameObjectUserInfo("AMReceivedLoginResponseNotification",
				this, result);

		// Example: "success" true, authType "platforms" and two linkedAccounts turn off
		// auto-detection and post a refresh; a missing list counts as zero, and then nothing more
		// happens.
		if (result != null && ((Boolean) result.getBoolean("success")).booleanValue() == true) {
			String authType = result.getString("authType");
			if (authType != null) {
				if (authType.equals("platforms")) {
					List linkedAccounts = result.getArray("linkedAccounts");
					int linkedAccountCount = 0;
					if (linkedAccounts != null)
						linkedAccountCount = linkedAccounts.size();

					if (linkedAccountCount > 0) {
						// Accounts are already linked, so platform auto-detection is no longer needed.
						GameContext.instance().userInfo.shouldAutoDetectPlatforms = false;

						NSNotificationCenter.defaultCenter().postNotificationNameObject("S8RefreshAccountInfo", null);
					}
				}
			}
		}

	}

	public void authenticateWithPlatforms() {
		authenticateWithPlatforms(false);
	}

	public void authenticateWithUsernamePassword(String username, String password) {
		// The password goes through StringUtil.encrypt before it is sent; no processing indicator
		// is shown for this request.
		StormApi.instance().authenticateWithUsernamePasswordDelegate(username, StringUtil.encrypt(password),
				new StormApiRequestDelegate() {
					public void apiCalledWithResult(StormHashMap result) {
						AuthenticationManager.this.authenticateResponse(result);
					}
				});
	}

	public void authenticationChanged() {
	}

	public void autoDetectPlatforms() {
	}

	public void authenticationCompleted() {
		// Only level-1 users start platform authentication here, and it still stops early unless
		// the checks in authenticateWithPlatforms pass.
		if (GameContext.instance().userInfo.getLevel() == 1) {
			authenticateWithPlatforms();
		}
	}

	/**
	 * Returns Object's default text; toString is final and calls this method, so subclasses change
	 * the text here.
	 */
	public String description() {
		return super.toString();
	}

	public StormHashMap getOriginalInfo() {
		return originalAccountInfo();
	}

	/**
	 * Runs from the constructor; it registers this object by method name so that
	 * applicationDidBecomeActive runs on the matching notification.
	 */
	public AuthenticationManager init() {
		isLoggingIn = false;

		NSNotificationCenter.defaultCenter().addObserverSelectorNameObject(this, "applicationDidBecomeActive",
				"applicationDidBecomeActive", null);

		return this;
	}

	public boolean isLoggingIn() {
		return isLoggingIn;
	}

	public void linkToGameCenter() {

	}

	public void linkToPlatformResponse(Object result_) {
		StormHashMap result = (StormHashMap) result_;
		// Hides the indicator and passes the whole reply to ViewUtil.showAlert.
		ViewUtil.setProcessing(false);

		ViewUtil.showAlert(result);
	}

	public void loginToAccount(String accountProfileId) {
		ViewUtil.setProcessing(true);
		// Marks a switch to another account; within this class only init sets the flag back to
		// false.
		setIsLoggingIn(true);

		// Uses the same login call as logout, but with the chosen profile id. Inside the delegate,
		// this is the delegate object and not the manager, so the notification below is posted
		// with the delegate as its object.
		StormApi.instance().login(AppBase.instance().getApplicationContext(), new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {

				AppBase.instance().completedLoginApiCall(result);

				// Account info may have changed (especially for "__is8r__" to login). Send this notification.
				NSNotificationCenter.defaultCenter().postNotificationNameObject("S8AccountInfoChangedNotification", this);
			}
		}, null, accountProfileId);
	}

	public void logout() {
		ViewUtil.hideAllOverlays();
		ViewUtil.setProcessing(true);
		// The session is dropped before the login request is sent.
		GameContext.instance().session = null;

		// Logout is a login request for the fixed profile id "__is8r__", and its result goes
		// through the same AppBase.completedLoginApiCall path as loginToAccount.
		StormApi.instance().login(AppBase.instance().getApplicationContext(), new StormApiRequestDelegate() {
			public void apiCalledWithResult(StormHashMap result) {
				AppBase.instance().completedLoginApiCall(result);
			}
		}, null, "__is8r__");
	}

	public StormHashMap originalAccountInfo() {
		return originalAccountInfo;
	}

	public void pollForUpdates() {
		// Both the user's multi-device flag and the config key must be true, or no request is
		// sent.
		if (GameContext.instance().userInfo.isMultiDeviceEnabled
				&& ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN")) {
			StormApi.instance().pollForUpdatesWithDelegate(new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap result) {
					AuthenticationManager.this.pollForUpdatesResponse(result);
				}
			});
		}
	}

	public void pollForUpdatesResponse(Object result_) {
		if (result_ != null) {
			StormHashMap result = (StormHashMap) result_;
			// When the server reports an update, the app switches to the reported profile through
			// loginToAccount, which shows the indicator again.
			if (((Boolean) result.getBoolean("hasUpdate")).booleanValue() == true) {
				String profileId = result.getString("accountProfileId");

				loginToAccount(profileId);
			}
		}
	}

	public void resetPasswordResponse(Object result) {
		ViewUtil.setProcessing(false);

		NSNotificationCenter.defaultCenter().postNotificationNameObjectUserInfo("AMReceivedResetPasswordResponseNotification",
				this, (StormHashMap) result);
	}

	// Any param can be nil, if you want to update only one of them.
	public void setAccountNameEmailPassword(String name, String email, String password) {
		ViewUtil.setProcessing(true);

		// Fields passed as null are meant to stay unchanged; the reply goes to
		// setCredentialsResponse, which hides the indicator.
		StormApi.instance().setAccountNameEmailPasswordDelegate(name, email, StringUtil.encrypt(password),
				new StormApiRequestDelegate() {
					public void apiCalledWithResult(StormHashMap result) {
						AuthenticationManager.this.setCredentialsResponse(result);
					}
				});
	}

	public void setAlreadyAuthenticated(boolean authenticated) {
		this.alreadyAuthenticated = authenticated;
	}

	public void setCredentialsResponse(Object result) {
		ViewUtil.setProcessing(false);

		NSNotificationCenter.defaultCenter().postNotificationNameObjectUserInfo("AMReceivedSetCredentialsResponseNotification",
				this, (StormHashMap) result);
	}

	public void setEmail(String email) {
		setAccountNameEmailPassword(null, email, null);
	}

	public void setIsLoggingIn(boolean isLoggingIn) {
		this.isLoggingIn = isLoggingIn;
	}

	public void setOriginalAccountInfo(StormHashMap originalAccountInfo) {
		// Compares by reference, so passing the same map again leaves the field as it is.
		if (this.originalAccountInfo != originalAccountInfo) {
			this.originalAccountInfo = originalAccountInfo;
		}
	}

	public void setPassword(String password) {
		setAccountNameEmailPassword(null, null, password);
	}

	public final String toString() {
		return description();
	}

	/**
	 * relogin set to true gets past the alreadyAuthenticated guard below.
	 */
	public void authenticateWithPlatforms(boolean relogin) {
		if (!ConfigManager.instance().boolValue("MULTI_DEVICE_LOGIN"))
			return;

		if (!RootAppBase.hasLoaded) {
			return;
		}

		// Don't want to repeat this.
		if (alreadyAuthenticated() && !relogin) {
			return;
		}
		// The flag is set before anything else. Example: a first call with relogin false sets it,
		// a second such call returns early, and a call with relogin true runs again.
		setAlreadyAuthenticated(true);

		// Level-1 users, who arrive here from authenticationCompleted, get no indicator.
		if (GameContext.instance().userInfo.getLevel() > 1) {
			ViewUtil.setProcessing(true);
		}
	}

	public void GCAuthenticationComplete() {
	}
}
