/*
 * Android application object that sets feature flags from the package name, runs login, reconciles
 * the offline system-data cache, loads the game once, shows login popups and periodically pushes
 * change events to the server. A login result flows through completedLoginApiCall into
 * processLoginResponse, which releases the task queue, loads the game on the first success and
 * hands the response to the game controller. Popups are paced by a two-second timer that calls
 * showDialogOnLogin on the UI thread; each tick shows at most one dialog, in order: daily bonus,
 * then a promotion ad, then the oldest queued notice. pendingMandatoryNotices, showingDialog,
 * dialogTimer and firstCallTime are the state those calls share. saveFarmStateToServer and
 * receiveSaveFarmStateResponse form a throttled send-and-apply cycle for local change events.
 */
package com.belratix.dolphin;

import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;

import com.belratix.app.R;
import com.belratix.app.activity.GameActivity;
import com.belratix.app.controllers.GameController;
import com.belratix.app.controllers.helpers.TutorialParser;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.base.AnnouncementNotice;
import com.belratix.base.AppConstantsBase;
import com.belratix.base.ConfigManager;
import com.belratix.base.MandatoryNotice;
import com.belratix.base.RootAppBase;
import com.belratix.base.StormApiBase;
import com.belratix.base.StormApiRequestDelegate;
import com.belratix.base.StormHashMap;
import com.belratix.base.activity.CallCenter;
import com.belratix.base.activity.S8ActivityBase;
import com.belratix.base.promotion.model.PromotionAdDialog;
import com.belratix.base.promotion.view.PromotionAdDialogView;
import com.belratix.base.util.GameContextOfflineCacheManager;
import com.belratix.base.util.S8Bitmap;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.AnnouncementDialogView;
import com.belratix.base.view.MessageDialogView;
import com.belratix.dolphin.controllers.InputHandling.InteractiveReward;
import com.belratix.dolphin.controllers.helpers.GameMode;
import com.belratix.dolphin.drive.DriveEngine;
import com.belratix.dolphin.drive.GLView;
import com.belratix.dolphin.drive.TextureManager;
import com.belratix.dolphin.drive.geometry.Vertex;
import com.belratix.dolphin.model.BoardBase;
import com.belratix.dolphin.model.CellBase;
import com.belratix.dolphin.model.GameContextBase;
import com.belratix.dolphin.model.GiftSaleNotice;
import com.belratix.dolphin.model.LimitedTimeItemNotice;
import com.belratix.dolphin.model.LoginInfo;
import com.belratix.dolphin.model.QuestCompletionNotice;
import com.belratix.dolphin.model.QuestIntroNotice;
import com.belratix.dolphin.model.QuestManager;
import com.belratix.dolphin.model.QuestNotice;
import com.belratix.dolphin.model.SaleNotice;
import com.belratix.dolphin.model.UserInfo;
import com.belratix.dolphin.utilities.DialogManager;
import com.belratix.dolphin.view.DailyBonusView;
import com.belratix.dolphin.view.GiftSaleDialogView;
import com.belratix.dolphin.view.LimitedTimeItemDialogView;
import com.belratix.dolphin.view.QuestAlertDialogView;
import com.belratix.dolphin.view.QuestCompleteDialogView;
import com.belratix.dolphin.view.RewardBillboardPrimitive;
import com.belratix.dolphin.view.SaleDialogView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AppBase extends RootAppBase {

	/**
	 * Set by the first processTaskQueue call; from then on enqueueTask drops new tasks instead of
	 * queuing them, and processTaskQueue returns at once.
	 */
	private boolean				taskLoaded = false;
	private List<Runnable>		taskQueue  = new ArrayList<Runnable>();

	/**
	 * Assigned in onCreate before super.onCreate runs, so code reached from the superclass's
	 * creation can already use instance().
	 */
	protected static AppBase	instance;
	public static boolean		hasNotifiedTapjoy;

	/**
	 * Re-entry guard for showDialogOnLogin: a call that finds it true returns without showing
	 * anything, and every path that sets it true sets it back to false before returning.
	 */
	private volatile Boolean	showingDialog		= false;
	public Timer				dialogTimer;
	public GLView				eaglView;
	private boolean				firstCall			= true;
	/**
	 * FIFO of notice objects moved over from GameContext.mandatoryNotices; each showDialogOnLogin
	 * pass removes and shows at most index 0.
	 */
	ArrayList<Object>			pendingMandatoryNotices	= new ArrayList<Object>();
	/**
	 * Zero means showDialogOnLogin has not run yet; the first call only records the time and
	 * starts the timer, so no dialog appears within 2000 ms of it.
	 */
	private double				firstCallTime		= 0;
	/**
	 * Static, so the request survives until whichever login succeeds next; processLoginResponse
	 * clears it after popping the activities.
	 */
	private static boolean		returnToGameOnNextLogin	= false;

	public static AppBase instance() {
		return instance;
	}

	/**
	 * The next successful login closes every page above the game activity.
	 */
	public static void returnToGameOnNextLogin() {
		returnToGameOnNextLogin = true;
	}

	public static SharedPreferences preferences() {
		return instance().preferences;
	}

	/**
	 * Tasks added after the queue has been processed are discarded, not run, so callers must
	 * enqueue before the first successful login.
	 */
	public void enqueueTask(Runnable r) {
		if (taskLoaded) {
			return;
		}
		if (taskQueue == null) {
			taskQueue = new ArrayList<Runnable>();
		}
		taskQueue.add(r);
	}

	/**
	 * The no-argument Handler binds to the calling thread's looper, so the tasks run later on that
	 * thread in enqueue order; the list is kept, but taskLoaded stops it from being posted twice.
	 */
	public void processTaskQueue() {
		if (taskLoaded) {
			return;
		}
		if (taskQueue != null) {
			Handler h = new Handler();
			for (Runnable r : taskQueue) {
				h.post(r);
			}
		}
		taskLoaded = true;
	}

	@Override
	public boolean isBackgroundActivity(S8ActivityBase activity) {
		return activity instanceof GameActivity;
	}

	@Override
	public void onCreate() {
		// Set before super.onCreate so instance() is usable during superclass initialisation.
		instance = this;
		super.onCreate();
		String app_package = getApplicationInfo().packageName;
		// Checks run in order, so "zoostory2" is tested before "zoostory", which it also
		// contains.
		if (app_package.contains("farmstory")) {
			FARM_STORY = true;
		} else if (app_package.contains("citystory")) {
			CITY_STORY = true;
		} else if (app_package.contains("restaurantstory")) {
			RESTAURANT_STORY = true;
		} else if (app_package.contains("bakerystory")) {
			BAKERY_STORY = true;
			RESTAURANT_STORY = true;
		} else if (app_package.contains("treasurestory")) {
			TREASURE_STORY = true;
		} else if (app_package.contains("fashionstory")) {
			FASHION_STORY = true;
		} else if (app_package.contains("zoostory2")) {
			ZOO_STORY2 = true;
			ANIMAL_STORY = true;
		} else if (app_package.contains("zoostory")) {
			ZOO_STORY = true;
			ANIMAL_STORY = true;
		} else if (app_package.contains("petshop")) {
			PETSHOP_STORY = true;
			ANIMAL_STORY = true;
			NEW_ITEM_MOVE_MODE = true;
			USE_BLOCK_EXPANSION = true;
		} else if (app_package.contains("nightclubstory")) {
			NIGHTCLUB_STORY = true;
		} else if (app_package.contains("empirestory")) {
			EMPIRE_STORY = true;
		} else if (app_package.contains("mobsterwars")) {
			CRIME_STORY = true;
			RPG_STORY = true;
		}
		// Login and change-sync results from the API are delivered back to this object as its
		// delegate.
		StormApi.instance().delegate = this;
		processingView = null;
		hasNotifiedTapjoy = false;
		TextureManager.instance.setTextureGPUCacheTimeout(15.0f);

		// Raises the priority of the thread running onCreate, which is the application's main
		// thread.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();

		GameController gc = GameController.instance();

		// Pending state changes are flushed first so they are included in the change events that
		// the following check sees and applyChanges sends.
		gc.flushPendingStateChanges();

		if (GameContext.instance().hasChangeEvents()) {
			StormApi.instance().applyChanges(null);
		}
	}

	@Override
	public boolean canPlaySound() {
		// Sound stays off until loadSound has set this flag, even if the user enables effects.
		if (!ConfigManager.instance().boolValue("SOUNDS_LOADED")) {
			return false;
		}
		UserInfo userInfo = GameContext.instance().userInfo;
		return userInfo != null && userInfo.isEffectsSoundEnabled();
	}

	@Override
	public void loadSound() {
		super.loadSound();
		// Each load call returns a pool id, stored both in a static field for direct playback and
		// in loadedSounds under its resource name.
		toolsSlideSound = soundPool.load(this, 
				R.raw.action_menu_slide_in, 1);
		loadedSounds.put("action_menu_slide_in", toolsSlideSound);
		menuSlideOutSound = soundPool.load(this, 
				R.raw.main_menu_slide_out, 1);
		loadedSounds.put("main_menu_slide_out", menuSlideOutSound);
		menuSlideInSound = soundPool.load(this, 
				R.raw.main_menu_slide_in, 1);
		loadedSounds.put("main_menu_slide_in", menuSlideInSound);
		menuFlipOverSound = soundPool.load(this, R.raw.main_menu_flip, 1);
		loadedSounds.put("main_menu_flip", menuFlipOverSound);

		// Set only after all four extra sounds were requested, which is what canPlaySound waits
		// for.
		ConfigManager.instance().turnOn("SOUNDS_LOADED");
	}

	// sound

	public static String	TIME_TAG	= "S8Time";
	public static String	MEMORY_TAG	= "S8Memory";

	public static int		toolsSlideSound;
	public static int		menuSlideInSound;
	public static int		menuFlipOverSound;
	public static int		menuSlideOutSound;

	// memory info

	public static float getMem() {
		// Bytes to megabytes: 52428800 allocated bytes gives 50.0.
		return ((float) Debug.getNativeHeapAllocatedSize()) / (1024.0f * 1024.0f);
	}

	private static long	timerStart	= System.nanoTime();
	private static long	timerLast	= System.nanoTime();

	public static void markTime(String string) {
		markTime(string, false);
	}

	public static void markTime(String string, boolean force) {
	}

	public static String getTime() {
		// Keeps only the digits after the seventh, a short rolling counter: 1234567890123 gives
		// "890123".
		return String.valueOf(System.currentTimeMillis()).substring(7);
	}

	public static void printInfo(String string) {
	}

	public static String memUsageInfo() {
		float availMem = ((float) RootAppBase.getAvailableMemory()) / (1024.0f * 1024.0f);
		float vmAllocated = ((float) RootAppBase.getVMAllocatedMemory()) / (1024.0f * 1024.0f);
		float textureUsage = ((float) TextureManager.instance.memoryUsed()) / (1024.0f * 1024.0f);
		float bitmapMeory = ((float) S8Bitmap.memUsage()) / (1024.0f * 1024.0f);

		float totalVMAllocated = ((float) RootAppBase.getTotalAllocatedMemory())
				/ (1024.0f * 1024.0f);

		float systemAvailableMemory = ((float) RootAppBase.getSysAvailMemory()) / (1024.0f * 1024.0f);

		// Locale.ENGLISH keeps the decimal point as '.' whatever the device locale, so the log
		// line has a fixed shape.
		String usageInfo = String.format(Locale.ENGLISH,
				"AM:%6.2fMB VM:%6.2fMB TX:%6.2fMB BM:%6.2fMB TA:%6.2fMB SA:%7.2fMB",
				availMem, vmAllocated, textureUsage, bitmapMeory, totalVMAllocated,
				systemAvailableMemory);
		return usageInfo;
	}

	public static void printMemUsage(String string) {
		Log.d(MEMORY_TAG, string + ": " + memUsageInfo());
	}

	@Override
	protected void populateCachedData(StormHashMap c) {
		// With no cache on disk the flag is still set, so processLoginResponseIfReady is not
		// blocked waiting for data that will never come.
		if (c == null) {
			offlineCachePopulated = true;
			return;
		}

		// use a new context to merge changes rather than the game context
		final GameContext gcTmp = new GameContext();
		gcTmp.mergeChanges(c);

		runOnUiThread(new Runnable() {
			GameContext	gcTmp_ = gcTmp;
			public void run() {
				GameContextBase gc = GameContext.instance();
				// copy the cached data into the game context
				gc.cachedSystemDataVersion = gcTmp_.systemDataVersion;
				gc.cachedItems = gcTmp_.items;
				gc.cachedCategorySlots = gcTmp_.categorySlots;
				gc.cachedQuests = gcTmp_.quests;
				// The populated flag is set only after the four cached fields are copied, within
				// the same UI-thread runnable.
				offlineCachePopulated = true;
			}
		}, true);
	}

	@Override
	public void login() {
		StormApi.instance().login(this, new StormApiRequestDelegate() {
			@Override
			public void apiCalledWithResult(StormHashMap c) {
				completedLoginApiCall(c);
			}
		});
	}

	@Override
	public void completed(Object c) {
	}

	/**
	 * Clears the processing indicator and stores the result and completion flag that
	 * processLoginResponseIfReady also checks, then processes the response straight away.
	 */
	public void completedLoginApiCall(StormHashMap c) {
		ViewUtil.setProcessing(false);

		GameContext.instance().updateLoginTime();
		apiCallCompleted = true;
		loginCallResult = c;
		processLoginResponse(c);
	}

	/**
	 * Drops the queued login notices and stops the dialog timer, so nothing pops up over the
	 * deletion countdown or the relogin after it.
	 */
	public void clearPendingPopupsForDeletion() {
		// Locked because the timer's UI-thread callback reads and drains the same list.
		synchronized (pendingMandatoryNotices) {
			pendingMandatoryNotices.clear();
			GameContext.instance().mandatoryNotices = null;
		}
		cancelTimer();
	}

	private void cancelTimer() {
		// Nulled after cancelling because a cancelled Timer cannot be rescheduled; startTimer only
		// creates a new one when this field is null.
		if (dialogTimer != null) {
			dialogTimer.cancel();
			dialogTimer = null;
		}
	}

	/**
	 * No-op while a timer exists; otherwise it fires every 2000 ms after a 2000 ms delay and hops
	 * to the UI thread on each tick.
	 */
	private void startTimer() {
		if (dialogTimer == null) {
			dialogTimer = new Timer("dialogTimerOnLogin");
			dialogTimer.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialogOnLogin();
						}
					});
				}
			}, (long) 2000, (long) 2000);
		}
	}

	@Override
	public void showDialogOnLogin() {

		synchronized (pendingMandatoryNotices) {
			// Moves newly arrived notices into the local queue and nulls the source, so each
			// notice is queued once.
			if (GameContext.instance().mandatoryNotices != null) {
				pendingMandatoryNotices.addAll(GameContext.instance().mandatoryNotices);
				GameContext.instance().mandatoryNotices = null;
			}
		}

		synchronized (showingDialog) {
			if (showingDialog) {
				return;
			}
			// First call: record the time and start ticking; a later call less than 2000 ms after
			// this one returns without showing anything.
			if (0 == firstCallTime) {
				firstCallTime = System.currentTimeMillis();
				startTimer();
				return;
			}
			double currentTime = System.currentTimeMillis();
			if ((currentTime - firstCallTime) < 2000) {
				return;
			}

			showingDialog = true;
		}

		LoginInfo loginInfo = GameContext.instance().loginInfo;
		// Nothing left to show (no bonus, no dialog ads, no queued notices): the timer is stopped.
		// A null loginInfo makes this test false, so processing continues.
		if ((loginInfo != null && (loginInfo.bonusCash <= 0 || loginInfo.baseBonusCash <= 0))
				&& (GameContext.instance().ads == null
				|| GameContext.instance().ads.getDictionary("dialog") == null
				|| GameContext.instance().ads.getDictionary("dialog").getArray("ads") == null
				|| GameContext.instance().ads.getDictionary("dialog").getArray("ads").isEmpty())
				&& pendingMandatoryNotices.isEmpty()) {
			synchronized (showingDialog) {
				showingDialog = false;
				cancelTimer();
			}
			return;
		}

		// retry later while the main game screen is not in front
		if (S8ActivityBase.isInternalActivityTransition()
				|| ViewUtil.showingOverlay()
				|| currentActivity() != CallCenter.getGameActivity()
				|| CallCenter.getGameActivity().mode != GameMode.GameModeNone) {
			startTimer();
			synchronized (showingDialog) {
				showingDialog = false;
			}
			return;
		}

		// Bonus needs both amounts positive; zeroing bonusCash afterwards stops the next tick from
		// showing it again.
		if (loginInfo != null && (loginInfo.bonusCash > 0 && loginInfo.baseBonusCash > 0)) {
			firstCall = false;
			new DailyBonusView(instance().currentActivity(), loginInfo).show();
			loginInfo.bonusCash = 0;
			QuestManager.instance().updateDailyBonusCount();
			synchronized (showingDialog) {
				showingDialog = false;
			}
			return;
		}

		// Shows the first ready ad only, then clears the whole list, so the other ads are not
		// shown on later ticks.
		if (GameContext.instance().ads != null) {
			StormHashMap ads = (StormHashMap)GameContext.instance().ads.get("dialog");
			if (ads != null) {
				ArrayList<PromotionAdDialog> promotionAds = (ArrayList<PromotionAdDialog>)ads.get("ads");
				if (promotionAds != null && !promotionAds.isEmpty()) {
					for (PromotionAdDialog dialog : promotionAds) {
						if (dialog != null && dialog.isReady()) {
							PromotionAdDialogView pdv = new PromotionAdDialogView(CallCenter.getGameActivity(), dialog);
							pdv.refresh();
							pdv.show();
							promotionAds.clear();
							if (!pendingMandatoryNotices.isEmpty()) {
								startTimer();
							}
							synchronized (showingDialog) {
								showingDialog = false;
							}
							return;
						}
					}
				}
			}
		} 

		// One notice per tick, oldest first; e.g. three queued notices appear on three successive
		// ticks.
		if (pendingMandatoryNotices.size() > 0) {
			Object obj = pendingMandatoryNotices.remove(0);
			if (obj instanceof LimitedTimeItemNotice) {
				LimitedTimeItemNotice n = (LimitedTimeItemNotice) obj;
				new LimitedTimeItemDialogView(currentActivity(), (LimitedTimeItemNotice) n).show();
			} else if (obj instanceof AnnouncementNotice) {
				AnnouncementNotice n = (AnnouncementNotice) obj;
				new AnnouncementDialogView(currentActivity(), (AnnouncementNotice) n).show();
			} else if (obj instanceof MandatoryNotice) {
				// A notice with text and a button opens a message dialog with that button; empty
				// text or no button goes to showMandatoryDialog.
				MandatoryNotice mn = (MandatoryNotice) obj;
				if (mn.text != null && mn.text.length() > 0) {
					if (!mn.hasButton) {
						showMandatoryDialog(mn);
					} else {
						MessageDialogView.getView(currentActivity(), "header_success.png",
								mn.text, mn.buttonText, mn.buttonImage, mn.action).show();
					}
				} else {
					showMandatoryDialog(mn);
				}
			} else {
				// Sale and gift sale notices need market product info; without it they are
				// dropped. Quest notices are shown whether or not that info is present.
				if (GameContext.instance().androidMarketProductInfos != null
						&& !GameContext.instance().androidMarketProductInfos.isEmpty()) {

					if (obj instanceof SaleNotice) {
						SaleNotice n = (SaleNotice) obj;
						new SaleDialogView(currentActivity(), (SaleNotice)n).show();
					} else if (obj instanceof GiftSaleNotice) {
						GiftSaleNotice n = (GiftSaleNotice) obj;
						new GiftSaleDialogView(currentActivity(), (GiftSaleNotice)n).show();
					}

				}
				if (obj instanceof QuestIntroNotice) {
					QuestNotice n = (QuestIntroNotice) obj;
					// An intro notice whose quest is no longer new is consumed without showing
					// anything.
					if (n.quest.isNew()) {
						new QuestAlertDialogView(this, n.quest).show();
					}
				} else if (obj instanceof QuestCompletionNotice) {
					QuestNotice n = (QuestCompletionNotice) obj;
					new QuestCompleteDialogView(this, n.quest).show();
				}
			}
		}

		// The timer runs on only while notices remain to be shown.
		if (pendingMandatoryNotices.isEmpty()) {
			cancelTimer();
		} else {
			startTimer();
		}

		synchronized (showingDialog) {
			showingDialog = false;
		}
	}

	public void processLoginResponse(StormHashMap c) {
		if (StormApiBase.callSucceeded(c) == false) {
			return;
		}
		if (c.getBoolean("success") == false) {
			showConnectionError("Login Failed");
			return;
		}

		GameContext gc = GameContext.instance();
		// Same system-data version as the one stored after the last successful write: read the
		// disk cache. Otherwise the freshly received data is written out as the new cache.
		if (gc.systemDataVersion.equals(preferences.getString("systemDataVersion", ""))) {
			markTime("start reading offline JSON cache");
			populateCachedData(GameContextOfflineCacheManager.instance().readJsonFromDisk());
			System.gc();
			markTime("end reading offline JSON cache");
			// Fields missing from this login response are filled from the cache; items and
			// category slots are required, quests are not.
			if (gc.items == null) {
				gc.items = gc.cachedItems;
			}
			if (gc.categorySlots == null) {
				gc.categorySlots = gc.cachedCategorySlots;
			}
			if (gc.quests == null) {
				gc.quests = gc.cachedQuests;
			}
			if (gc.items == null || gc.categorySlots == null) {
				showConnectionError("Prefetch Failed");
				return;
			}
		} else {
			markTime("start writing offline JSON cache");
			gc.cachedSystemDataVersion = gc.systemDataVersion;
			gc.cachedItems = gc.items;
			gc.cachedCategorySlots = gc.categorySlots;
			gc.cachedQuests = gc.quests;
			try {
				// The JSON string and version held by StormApi are nulled after use so the data is
				// not kept in memory twice.
				boolean success = GameContextOfflineCacheManager.instance().writeJsonToDisk(StormApi.instance().cachedJsonString);
				StormApi.instance().cachedJsonString = null;
				SharedPreferences.Editor editor = preferences.edit();
				synchronized (preferences) {
					// A failed write stores "0", so a later login reads the disk cache only if the
					// server's version is "0".
					editor.putString("systemDataVersion", (success ? StormApi.instance().cachedSystemDataVersion : "0"));
					StormApi.instance().cachedSystemDataVersion = null;
					editor.commit();
				}
			} catch (Exception e) {
				Log.d("GameCore", e.toString(), e.getCause());
			}

			markTime("finish writing offline JSON cache");
		}
		// Queued tasks are released only once login data, fresh or cached, is in place.
		processTaskQueue();
		RootAppBase.isNetworkAlive = true;
		final AppConstantsBase appConstants = GameContext.instance().appConstants;

		appConstants.googleAnalyticsAccountId.length();
		DriveEngine.currentScene.camera.cameraSlope = appConstants.cameraSlope();

		GameController gameController = GameController.instance();
		// The game activity is initialised and the game loaded only on the first successful login;
		// later logins skip straight to the controller.
		if (!hasLoaded) {
			hasLoaded = true;
			CallCenter.getGameActivity().initialize();
			GameController.instance().loadGame();
			if (CallCenter.getGameActivity().isActive()) {
				GameController.instance().gameResumed();
			}
		}
		if (returnToGameOnNextLogin) {
			returnToGameOnNextLogin = false;
			popAllActivities();
		}
		// Runs after any first-time load, so the controller handles the response against a loaded
		// game.
		gameController.processLoginResponse(c);
		QuestManager.instance().setBlockNotifications(false);
	}

	public void processLoginResponseIfReady() {
		if (apiCallCompleted && offlineCachePopulated) {
			processLoginResponse(loginCallResult);
			loginCallResult = null;
		}
	}

	/**
	 * Throttled sync: with an interval of 30 and syncTime 100, a call at 131 sends and one at 130
	 * does not, because the test is strict.
	 */
	public void saveFarmStateToServer() {
		if (RootAppBase.isNetworkAlive == false) {
			return;
		}

		long currentTime = System.currentTimeMillis() / 1000;
		GameContext gc = GameContext.instance();

		final int changeEventSyncInterval = gc.appConstants.changeEventSyncInterval;

		if (gc.hasChangeEvents() == false) {
			// With nothing to send, the clock restarts, so the interval is measured from the last
			// idle check.
			syncTime = currentTime;
			return;
		}
		if (syncTime + changeEventSyncInterval < currentTime) {
			syncTime = currentTime;
			// Rewards are flagged as sent before the request, so the response handler can subtract
			// their cash from the server total.
			InteractiveReward.instance().interactiveRewardDriveStar().markAsSentToServer();
			StormApi.instance().applyChanges(new StormApiRequestDelegate() {
				public void apiCalledWithResult(StormHashMap c) {
					receiveSaveFarmStateResponse(c);
				}
			});
		}
	}

	public void receiveSaveFarmStateResponse(StormHashMap c) {
		if (StormApiBase.callSucceeded(c) == false) {
			return;
		}
		// A connection error and a rejected change set get different dialogs; the tutorial is
		// completed in both cases.
		if (c.getBoolean("success") == false) {
			if (c.getBoolean("connectionError")) {
				showConnectionError("Call Error");
			} else {
				DialogManager.instance().showDialog(currentActivity(), "dialogOutOfSync");
			}

			TutorialParser.instance().complete();
		} else if (GameContext.instance().hasChangeEvents() == false) {

			UserInfo userInfo = GameContext.instance().userInfo;

			userInfo.favorAmount = (int) c.getFloat("favorAmount");
			userInfo.cash = c.getInt("cash");

			// Server cash 500 with sent cash rewards of 20 and 30 leaves 450.
			if (RootAppBase.ANIMAL_STORY() || RootAppBase.RESTAURANT_STORY()
					|| RootAppBase.BAKERY_STORY || RootAppBase.FASHION_STORY()) {
				// subtract cash rewards that were already reported to the server
				StormHashMap h = InteractiveReward.instance().interactiveRewardDriveStar().rewardBillboards;
				for (String drivePosString : h.keySet()) {
					List<RewardBillboardPrimitive> l = (List<RewardBillboardPrimitive>)h.getArray(drivePosString);
					for (RewardBillboardPrimitive iter2 : l) {
						if (iter2.sentToServer && iter2.rewardType == InteractiveReward.RewardType.Cash) {
							userInfo.cash -= (long) iter2.value;
						}
					}
				}
			}

			userInfo.groupSize = c.getInt("groupSize");

			if (RootAppBase.RPG_STORY()) {
				userInfo.experience = c.getInt("experience");
			}

			GameController.instance().handleSaveFarmStateResponse(c);

			// Expected as "i,j;i,j;..."; pieces with fewer than two fields are skipped, so
			// "3,4;;5" waters only (3,4), and a non-numeric field throws from parseInt.
			String waterMaskStr = c.getString("waterMask");
			String[] parts = waterMaskStr.split(";");
			BoardBase board = GameContext.instance().board;
			for (String part : parts) {
				String[] subparts = part.split(",");
				if (subparts.length < 2) {
					continue;
				}
				int i = Integer.parseInt(subparts[0]);
				int j = Integer.parseInt(subparts[1]);
				Vertex point = Vertex.make();
				// Server grid coordinates are converted to board coordinates at height 0 before
				// use.
				point.setWithServerPoint(i, 0.0f, j);

				// Ground flags are set even when no cell exists at that point; only an existing
				// cell gets the watered flag and a view refresh.
				board.setGroundFlags((int) point.x, (int) point.z);
				Cell cell = board.getCell(point);
				if (cell != null) {
					cell.flags |= CellBase.CELL_FLAG_WATERED;
					cell.refreshView();
				}
			}
		}
	}

	@Override
	public void trimMemory() {
		super.trimMemory();
	}

}
