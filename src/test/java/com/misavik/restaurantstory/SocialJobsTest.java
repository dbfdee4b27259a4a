/*
 * Drives the started game through its social, settings, help, camera, gift, message center,
 * profile, invite, account and neighbour-visit pages under Robolectric, checking both what the
 * pages show and what the fake server in h.server.state() has stored. start() picks seed data by
 * the running test's name before GameHarness.start(), and stop() ends the harness after each test.
 * A test taps a HUD control through hud(), which first closes the daily bonus once; opened() then
 * takes the next started intent and builds that activity, keeping its controller in page for later
 * pause/resume or reuse. Waits go through h.runUntil with a timeout in milliseconds, and rows are
 * searched either as the adapter makes them (row) or as the laid-out list shows them (shownRow).
 */
package com.misavik.restaurantstory;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belratix.app.R;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MessageCenterActivity;
import com.belratix.app.model.Cell;
import com.belratix.app.model.GameContext;
import com.belratix.app.view.KarmaRowView;
import com.belratix.app.view.NeighborRequestRowView;
import com.belratix.app.view.NeighborRowView;
import com.belratix.base.RootAppBase;
import com.belratix.base.util.StringUtil;
import com.belratix.base.util.ViewUtil;
import com.belratix.base.view.MessageDialogView;
import com.belratix.base.view.dialogs.S8AccountConfirmationView;
import com.belratix.base.view.dialogs.S8AccountSettingDialogView;
import com.belratix.base.view.dialogs.S8CreateAccountView;
import com.belratix.base.view.dialogs.S8LoginView;
import com.belratix.base.view.dialogs.S8ResetPasswordView;
import com.belratix.dolphin.StormApi;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;
import com.belratix.dolphin.drive.GLWrapper;
import com.belratix.dolphin.drive.MatrixTrackingGL;
import com.belratix.dolphin.view.ChangeAccountNameDialogView;
import com.belratix.dolphin.view.ChangeUserNameDialogView;
import com.belratix.dolphin.view.FoodGiftItemView;
import com.belratix.dolphin.view.NeighborVisitBonusView;
import com.belratix.dolphin.view.PartRequestRowView;
import com.belratix.dolphin.view.ReceivedGiftRowView;
import com.belratix.dolphin.view.RecipientsRowView;
import com.belratix.dolphin.view.SaveScreenShotDialogView;
import com.belratix.dolphin.view.SocialAccountLoginView;
import com.belratix.dolphin.view.WallCommentHeader;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import static com.misavik.restaurantstory.MainScreenJobs.overlay;
import static com.misavik.restaurantstory.RestaurantJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Social, settings and account pages, each reached from the main screen of the started game. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
	/**
	 * The harness for the current test, made fresh in start(); its activity, controller and server
	 * are what every helper below reaches through.
	 */
	private GameHarness h;

	@Rule
	public final TestName test = new TestName();

	@Before
	public void start() throws Exception {
		// Some tests start from other data: the message center asked for at login; a player with
		// multi-device accounts on; a guest without an account name; a new player without any name; no news icon
		// or other notice, whose HUD button would take the place of My Gifts; a neighbour's request for a part
		// in place of the neighbour requests. No login ad covers the HUD.
		String name = test.getMethodName();
		// Each replace looks for an exact text fragment of the seed JSON; if the seed's spacing or
		// values differ, that replace changes nothing and the test runs on the default data.
		// Several rules can apply to one name, and they run in this order.
		GameHarness.useData(data -> {
			// Only the test with exactly this name gets the message center at login.
			if (name.equals("messageCenterOpensAtLogin")) data = data.replace("\"showMessageCenterAtLogin\": false", "\"showMessageCenterAtLogin\": true");
			// A prefix match, so every test named account… runs with multi-device accounts on.
			if (name.startsWith("account")) data = data.replace("\"isMultiDeviceEnabled\": false", "\"isMultiDeviceEnabled\": true");
			// Matches the two Guest account tests and aNewPlayerAcceptingIsAskedForNames, which
			// all need an empty account name.
			if (name.contains("Guest") || name.contains("NewPlayer")) data = data.replace("\"accountName\": \"robin\"", "\"accountName\": \"\"");
			if (name.contains("NewPlayer")) data = data.replace("\"name\": \"Robin\"", "\"name\": \"\"");
			// Lower-casing lets both myGifts… and …InMyGifts… match. The replacement closes each
			// array at once and reopens the former entries under a new key, so the ads and notice
			// arrays come out empty while their old contents sit aside.
			if (name.toLowerCase().contains("mygifts")) data = data.replace("\"newsIcon\": {\"ads\": [", "\"newsIcon\": {\"ads\": [], \"setAside\": [")
					.replace("\"optionalNotices\": [", "\"optionalNotices\": [], \"setAsideNotices\": [");
			// Gives karmaBoardShowsLevelsAndKarma a schedule of 10, 20 and 40, which its level and
			// star checks rest on.
			if (name.startsWith("karma")) data = data.replace("\"karmaRatingSchedule\": []", "\"karmaRatingSchedule\": [10, 20, 40]");
			// Adds one unprocessed part request and empties the group invites; the second replace
			// runs on the text the first one returned.
			if (name.contains("PartRequest")) data = data.replace("\"partRequests\": [],", "\"partRequests\": [{\"storyId\": \"p1\", \"partId\": 4401, "
					+ "\"fromName\": \"Sam\", \"fromAccountId\": 2002, \"fromProfileId\": \"2002\", \"createdTime\": 1765600000, \"wasProcessed\": false}],")
					.replace("\"groupInvites\": [\"2004\", \"2005\"]", "\"groupInvites\": []");
			// Applied last, whatever the test, so no test starts with a login ad over the HUD.
			return MainScreenJobs.withoutLoginAd(data);
		});
		// Must come after useData, since the harness reads the chosen data as it starts.
		h = GameHarness.start();
	}

	@After
	public void stop() {
		// Stops the harness so the next test's start() gets a fresh game and server.
		h.stop();
	}

	/** The page opened last, as the system runs it. */
	private ActivityController<? extends Activity> page;

	/** Launches the page the game last started, as the system would. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T opened() throws Exception {
		// A one-slot array lets the polling lambda hand the intent it found back out.
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each start is handed out once
		// and a second call waits for a newer start, up to 10 s.
		h.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 10000);
		Intent intent = started[0];
		// Builds the activity class the intent names and runs setup() on it as the system would,
		// keeping the controller so tests can later pause and resume the page.
		page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		h.runUntil(() -> true, 0);
		// Unchecked: the caller's variable type must match the started page, or the assignment
		// throws ClassCastException.
		return (T) page.get();
	}

	@Test
	public void settingsTogglesPersist() throws Exception {
		// The main menu is reached from the HUD; the setting pages hang off it.
		GameHarness.tap(hud(R.id.main_menu_button));
		MainMenuActivity menu = opened();
		// Called as the menu's click handler would be, with no view.
		menu.showSettings(null);
		SettingsActivity settings = opened();
		View music = settings.findViewById(R.id.music_switch);
		// The switch's label is the image beside it in its row, there for the player to read.
		View label = ((ViewGroup) music.getParent()).getChildAt(0);
		// The row's first child is expected to be an ImageView drawn from the music label
		// resource.
		assertEquals(R.drawable.settings_game_music, shadowOf(((android.widget.ImageView) label).getDrawable()).getCreatedFromResId());
		// Locations on screen, as x then y, for the label and the switch.
		int[] at = new int[2], sw = new int[2];
		label.getLocationOnScreen(at);
		music.getLocationOnScreen(sw);
		// The label must end at or before the switch's left edge and the two vertical spans must
		// overlap; e.g. a label at y 100 with height 40 and a switch at y 110 with height 20 pass,
		// since 100 < 130 and 110 < 140.
		assertTrue("the music label is not shown beside its switch", label.isShown() && label.getWidth() > 0 && at[0] >= 0
				&& at[0] + label.getWidth() <= sw[0] && at[1] < sw[1] + music.getHeight() && sw[1] < at[1] + label.getHeight());
		// One tap turns music off, which the client state shows at once.
		GameHarness.tap(music);
		GameHarness.tap(settings.findViewById(R.id.notify_comments_switch));
		// The comments switch started off, so the tap above turns it on.
		assertFalse(GameContext.instance().userInfo.isMusicSoundEnabled);
		// Sends the pending changes to the server.
		StormApi.instance().applyChanges(null);
		// The default of true keeps the wait going while the server has no such key yet.
		h.runUntil(() -> !h.server.state().userInfo.optBoolean("isMusicSoundEnabled", true), 10000);
		assertTrue(h.server.state().userInfo.optBoolean("isNotifyCommentsEnabled"));
		GameHarness.tap(settings.findViewById(R.id.back_button));
		// Back from settings starts the main menu again as a new page.
		assertTrue(opened() instanceof MainMenuActivity);
	}

	@Test
	public void helpShowsItsPage() throws Exception {
		GameHarness.tap(hud(R.id.main_menu_button));
		MainMenuActivity menu = opened();
		menu.showHelp(null);
		HelpActivity help = opened();
		// The WebView shadow records the URL the help page loaded.
		String page = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals(h.server.baseUrl() + "/help.html", page);
		// The page is read over the network from the fake server, so its body is checked as well
		// as its address; try-with-resources closes the stream.
		try (InputStream in = new URL(page).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Help</h1>"));
		}
		// The help page's version label shows the app's version name.
		assertEquals(RootAppBase.getVersionName(), ((TextView) help.findViewById(R.id.version_label)).getText().toString());
	}

	@Test
	public void screenShotIsTakenAndOffered() throws Exception {
		// The HUD camera button opens the camera page.
		GameHarness.tap(hud(R.id.camera_button));
		ScreenShotActivity camera = opened();
		// No GL context under Robolectric: the frame is read from a GL that answers blank pixels.
		GLWrapper.gl = new MatrixTrackingGL((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (p, m, a) -> null));
		GameHarness.tap(camera.findViewById(R.id.camera_button));
		// Each poll moves the UI clock on 100 ms and returns false, so only the save dialog
		// appearing ends the wait.
		h.runUntil(() -> ViewUtil.showingOverlay(SaveScreenShotDialogView.class) || idle(100), 10000);
		GameHarness.tap(overlay(SaveScreenShotDialogView.class).findViewById(R.id.send_to_friends_button));
		// The share goes through a chooser, and the real send intent travels in its EXTRA_INTENT
		// extra.
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The stream extra must point to a non-empty file on disk.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/** Lets the UI clock run on, as animations need; false so runUntil keeps waiting. */
	private static boolean idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return false;
	}

	@Test
	public void socialTabsAndNeighbourRequests() throws Exception {
		// The social page opens on the karma board, where Sam's row shows first.
		GameHarness.tap(hud(R.id.social_button));
		SocialActivity social = opened();
		h.runUntil(() -> row(social, KarmaRowView.class, "Sam") != null, 10000);
		// The neighbours tab lists both current neighbours and requests.
		GameHarness.tap(social.findViewById(R.id.my_neighbors_button));
		h.runUntil(() -> row(social, NeighborRequestRowView.class, "Lee") != null, 10000);
		// Accepting a request turns that person into a neighbour row.
		GameHarness.tap(shownRow(social, NeighborRequestRowView.class, "Jo").findViewById(R.id.accept_button));
		assertNotNull(row(social, NeighborRowView.class, "Jo"));
		// A declined request's row goes away once the server has answered.
		GameHarness.tap(shownRow(social, NeighborRequestRowView.class, "Lee").findViewById(R.id.decline_button));
		h.runUntil(() -> row(social, NeighborRequestRowView.class, "Lee") == null, 10000);
		// The server's neighbour list now holds the accepted name.
		assertTrue(h.server.state().data.optJSONArray("neighbors").toString().contains("\"Jo\""));
		GameHarness.tap(social.findViewById(R.id.invite_friends_button));
		// A null name matches any row of that class; the invite tab shows the account login panel.
		assertNotNull(row(social, SocialAccountLoginView.class, null));
	}

	/** Started from data with a karma schedule of 10, 20 and 40 (see start()). */
	@Test
	public void karmaBoardShowsLevelsAndKarma() throws Exception {
		GameHarness.tap(hud(R.id.social_button));
		SocialActivity social = opened();
		// Waits for the player's own row on the karma board.
		h.runUntil(() -> row(social, KarmaRowView.class, "Robin") != null, 10000);
		// With the 10, 20, 40 schedule from start(), the player's row reads Level 5.
		assertEquals("Level 5", ((TextView) row(social, KarmaRowView.class, "Robin").findViewById(R.id.level_label)).getText().toString());
		// Sam's 30 karma fill more of the star bar than Alex's 5.
		assertTrue(stars(social, "Sam") > stars(social, "Alex"));
	}

	/**
	 * The star bar's fill is the width the row sets on the stars view's layout params, so
	 * comparing widths compares how much karma each row shows.
	 */
	private static int stars(Activity page, String name) {
		return row(page, KarmaRowView.class, name).findViewById(R.id.karma_stars_view).getLayoutParams().width;
	}

	@Test
	public void aNewPlayerAcceptingIsAskedForNames() throws Exception {
		GameHarness.tap(hud(R.id.social_button));
		SocialActivity social = opened();
		// The request row for Jo appears on the neighbours tab.
		GameHarness.tap(social.findViewById(R.id.my_neighbors_button));
		h.runUntil(() -> row(social, NeighborRequestRowView.class, "Jo") != null, 10000);
		// Without an account name (start() cleared it) accepting first asks for one.
		GameHarness.tap(shownRow(social, NeighborRequestRowView.class, "Jo").findViewById(R.id.accept_button));
		View account = overlay(ChangeAccountNameDialogView.class);
		((EditText) account.findViewById(R.id.name_editor)).setText("robin_b");
		GameHarness.tap(account.findViewById(R.id.okay_button));
		// The account name is saved before the user-name dialog is used.
		h.runUntil(() -> "robin_b".equals(GameContext.instance().userInfo.accountName), 10000);
		View dialog = overlay(ChangeUserNameDialogView.class);
		// An empty name is refused with the need_valid_name message.
		GameHarness.tap(dialog.findViewById(R.id.okayButton));
		assertTrue(texts(overlay(MessageDialogView.class), new ArrayList<>()).contains(social.getString(R.string.need_valid_name)));
		closeMessage();
		((EditText) dialog.findViewById(R.id.nameField)).setText("Robin B");
		GameHarness.tap(dialog.findViewById(R.id.okayButton));
		// Done once the server has the new name and Jo is a neighbour.
		h.runUntil(() -> "Robin B".equals(h.server.state().userInfo.optString("name")) && row(social, NeighborRowView.class, "Jo") != null, 10000);
		// The first name is free.
		assertEquals(40, h.server.state().favor());
		assertEquals(40, GameContext.instance().userInfo.favorAmount);
	}

	@Test
	public void giftIsSentToANeighbour() throws Exception {
		GameHarness.tap(hud(R.id.social_button));
		SocialActivity social = opened();
		GameHarness.tap(social.findViewById(R.id.my_neighbors_button));
		h.runUntil(() -> row(social, NeighborRowView.class, "Sam") != null, 10000);
		// Each neighbour row has its own gift button, which opens the gift page.
		GameHarness.tap(shownRow(social, NeighborRowView.class, "Sam").findViewById(R.id.gift_button));
		GiftActivity gifts = opened();
		// The first food gift item found on the page is chosen.
		GameHarness.tap(find(gifts.getWindow().getDecorView(), FoodGiftItemView.class).findViewById(R.id.item_button));
		GiftRecipientActivity recipients = opened();
		// Sam comes chosen; with nobody chosen, the page says so and sends nothing.
		GameHarness.tap(shownRow(recipients, RecipientsRowView.class, "Sam").findViewById(R.id.check_button));
		GameHarness.tap(recipients.findViewById(R.id.send_button));
		// Sending with no one chosen shows a message and sends nothing.
		assertTrue(shownTexts().contains("You must select a friend first."));
		closeMessage();
		// Checks Sam again before sending.
		GameHarness.tap(shownRow(recipients, RecipientsRowView.class, "Sam").findViewById(R.id.check_button));
		GameHarness.tap(recipients.findViewById(R.id.send_button));
		// Done once the server has exactly one sent gift and the processing overlay is gone.
		h.runUntil(() -> h.server.state().sentGifts.size() == 1 && !ViewUtil.isProcessingShowing(), 10000);
		// The gift went to the profile id 2002 given to Sam in the data.
		assertEquals("2002", h.server.state().sentGifts.get(0).optString("profileId"));
		assertEquals(1, GameContext.instance().userInfo.totalSentGifts);
		// Back on the neighbours tab: Sam has had today's gift.
		SocialActivity again = opened();
		h.runUntil(() -> row(again, NeighborRowView.class, "Sam") != null, 10000);
		GameHarness.tap(shownRow(again, NeighborRowView.class, "Sam").findViewById(R.id.gift_button));
		// A second gift the same day is refused with this message.
		assertTrue(shownTexts().contains("You have already sent a gift to Sam today. You can send them another gift tomorrow."));
	}

	@Test
	public void myGiftsListsGiftsAndRequestsAndAcceptsAGift() throws Exception {
		// start() emptied the news icon and notices for this test, so the HUD shows My Gifts here.
		GameHarness.tap(hud(R.id.my_gifts_button));
		MessageCenterActivity messages = opened();
		// The message center lists neighbour requests as well as gifts.
		assertNotNull(row(messages, NeighborRequestRowView.class, "Jo"));
		GameHarness.tap(shownRow(messages, ReceivedGiftRowView.class, null).findViewById(R.id.accept_gift_button));
		// Accepting hides the button with INVISIBLE, not GONE, in the row as the adapter makes it
		// afresh.
		assertEquals(View.INVISIBLE, row(messages, ReceivedGiftRowView.class, null).findViewById(R.id.accept_gift_button).getVisibility());
		StormApi.instance().applyChanges(null);
		// Once the changes are applied, the server's received gifts list is empty.
		h.runUntil(() -> h.server.state().data.optJSONArray("receivedGifts").length() == 0, 10000);
		// The accepted gift is stored as one of item 4141.
		assertEquals(1, (int) h.server.state().storedItems.get(4141));
	}

	@Test
	public void anIgnoredGiftLeavesMyGifts() throws Exception {
		GameHarness.tap(hud(R.id.my_gifts_button));
		MessageCenterActivity messages = opened();
		GameHarness.tap(shownRow(messages, ReceivedGiftRowView.class, null).findViewById(R.id.ignore_gift_button));
		h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);
		// Pausing and resuming the page lets it rebuild its list, as coming back to it would.
		page.pause().resume();
		// row() asks the adapter, so a gift gone from its data finds no row.
		assertNull(row(messages, ReceivedGiftRowView.class, null));
	}

	/** Started from data with Sam's request for a part (see start()): once the part is sent, the row offers it no more. */
	@Test
	public void aPartRequestAnsweredInMyGiftsIsDone() throws Exception {
		GameHarness.tap(hud(R.id.my_gifts_button));
		MessageCenterActivity messages = opened();
		// The same row view is kept and checked after the server has answered, so it must change
		// in place.
		View request = shownRow(messages, PartRequestRowView.class, null);
		GameHarness.tap(request.findViewById(R.id.accept_button));
		// Done once the server has no part requests left and nothing is processing.
		h.runUntil(() -> h.server.state().data.optJSONArray("partRequests").length() == 0 && !ViewUtil.isProcessingShowing(), 10000);
		assertEquals(View.INVISIBLE, request.findViewById(R.id.accept_button).getVisibility());
		assertEquals(View.INVISIBLE, request.findViewById(R.id.decline_button).getVisibility());
	}

	/** Started from data whose appConstants ask for the message center at login (see start()). */
	@Test
	public void messageCenterOpensAtLogin() throws Exception {
		// peek leaves the intent in place, so opened() still gets it.
		h.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		MessageCenterActivity messages = opened();
		// The login-opened message center lists received gifts.
		assertNotNull(row(messages, ReceivedGiftRowView.class, null));
	}

	@Test
	public void profileTabsAndComments() throws Exception {
		GameHarness.tap(hud(R.id.main_menu_button));
		MainMenuActivity menu = opened();
		menu.showProfile(null);
		ProfileActivity profile = opened();
		// The profile wall's comments come from the server; waits until the seed comment shows.
		h.runUntil(() -> listTexts(profile).contains("Loved the soup!"), 10000);
		// The wall's first row is its header, which holds the comment field and post button.
		WallCommentHeader header = (WallCommentHeader) shownRow(profile, WallCommentHeader.class, null);
		((EditText) header.findViewById(R.id.message_label)).setText("Thanks, Sam!");
		GameHarness.tap(header.findViewById(R.id.post_comment_button));
		// The posted comment shows in the list once the server has it.
		h.runUntil(() -> listTexts(profile).contains("Thanks, Sam!"), 10000);
		GameHarness.tap(profile.findViewById(R.id.my_neighbors_button));
		// The profile's neighbours tab lists received gift rows.
		h.runUntil(() -> row(profile, ReceivedGiftRowView.class, null) != null, 10000);
		GameHarness.tap(profile.findViewById(R.id.achievement_button));
		// The achievements tab lists the Gift Collector achievement.
		assertTrue(listTexts(profile).contains("Gift Collector"));
		GameHarness.tap(profile.findViewById(R.id.invite_friends_button));
		// The invite tab fills the page's container with texts naming the player.
		assertTrue(texts(profile.findViewById(R.id.xib_container), new ArrayList<>()).contains("Robin"));
	}

	@Test
	public void inviteByMailAndText() throws Exception {
		// A mail app and a messaging app are installed.
		ShadowPackageManager apps = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Registering these lets the send and SMS intents resolve to an installed app.
		apps.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app("mail"));
		apps.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("vnd.android-dir/mms-sms"), app("sms"));
		GameHarness.tap(hud(R.id.main_menu_button));
		MainMenuActivity menu = opened();
		menu.showInvite(null);
		InviteActivity invite = opened();
		GameHarness.tap(invite.findViewById(R.id.invite_with_email_button));
		// The mail invite goes through a chooser; the subject is the app constant for invitation
		// mail.
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(GameContext.instance().appConstants.invitationEmailSubject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		page.pause().resume(); // back from the mail app
		GameHarness.tap(invite.findViewById(R.id.invite_with_text_button));
		// The text invite is started directly, with the body in the sms_body extra.
		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GameContext.instance().appConstants.invitationTextBody, sms.getStringExtra("sms_body"));
	}

	/**
	 * A minimal resolve entry for the package manager shadow: package com.example. plus the given
	 * name, and an activity of that name.
	 */
	private static ResolveInfo app(String name) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.example." + name;
		info.activityInfo.name = name;
		return info;
	}

	@Test
	public void accountIsCreatedByAGuest() throws Exception {
		// Starts from the account settings dialog; start() gave this test an empty account name.
		GameHarness.tap(accountSettings().findViewById(R.id.create_account_button));
		View create = overlay(S8CreateAccountView.class);
		// Sending with empty fields shows an alert, not a server call.
		GameHarness.tap(create.findViewById(R.id.s8create_account_view_button002));
		assertEquals("Please fill in every field.", alert());
		closeAlert();
		((EditText) create.findViewById(R.id.s8account_name)).setText("robin_b");
		((EditText) create.findViewById(R.id.s8password)).setText("secret");
		GameHarness.tap(create.findViewById(R.id.s8create_account_view_button002));
		// Done once the client holds the new account name.
		h.runUntil(() -> "robin_b".equals(GameContext.instance().userInfo.accountName), 10000);
		// The server holds the password as StringUtil.encrypt gives it, compared through the same
		// function.
		assertEquals(StringUtil.encrypt("secret"), h.server.state().data.getJSONObject("account").getString("password"));
	}

	@Test
	public void accountNameTakenIsShownOnceToAGuest() throws Exception {
		// The refusal comes as the server's dialog, with no alert over it.
		GameHarness.tap(accountSettings().findViewById(R.id.create_account_button));
		// The name sam is expected to be refused by the server.
		View create = overlay(S8CreateAccountView.class);
		((EditText) create.findViewById(R.id.s8account_name)).setText("sam");
		((EditText) create.findViewById(R.id.s8password)).setText("secret");
		GameHarness.tap(create.findViewById(R.id.s8create_account_view_button002));
		// The refusal shows as the server's message overlay.
		h.runUntil(() -> ViewUtil.showingOverlay(MessageDialogView.class), 10000);
		assertTrue(shownTexts().contains("The account name sam is taken."));
		// No AlertDialog was shown in this test at all.
		assertNull(alert());
	}

	@Test
	public void accountPasswordIsSetAndChangedAndLogsIn() throws Exception {
		GameHarness.tap(accountSettings().findViewById(R.id.set_password_button));
		View password = overlay(S8ResetPasswordView.class);
		((EditText) password.findViewById(R.id.s8password)).setText("secret");
		((EditText) password.findViewById(R.id.confirm_password)).setText("secrets");
		GameHarness.tap(password.findViewById(R.id.set_password_button));
		// Different entries are refused by an alert before anything is sent.
		assertEquals("The passwords do not match.", alert());
		closeAlert();
		((EditText) password.findViewById(R.id.s8password)).setText("secret");
		((EditText) password.findViewById(R.id.confirm_password)).setText("secret");
		GameHarness.tap(password.findViewById(R.id.set_password_button));
		// The client marks that the player has a password once the server has answered.
		h.runUntil(() -> GameContext.instance().userInfo.hasPassword, 10000);

		View settings = accountSettings();
		// With a password set, the same button reads Change Password.
		assertEquals("Change Password", ((TextView) settings.findViewById(R.id.set_password_button)).getText().toString());
		GameHarness.tap(settings.findViewById(R.id.set_password_button));
		password = overlay(S8ResetPasswordView.class);
		((EditText) password.findViewById(R.id.s8password)).setText("new secret");
		((EditText) password.findViewById(R.id.confirm_password)).setText("new secret");
		GameHarness.tap(password.findViewById(R.id.set_password_button));
		// The server's stored password must become the encrypted new one.
		h.runUntil(() -> h.server.state().data.optJSONObject("account").optString("password").equals(StringUtil.encrypt("new secret")), 10000);
		// Waits for the processing overlay to close before the next dialog is opened.
		h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);

		GameHarness.tap(accountSettings().findViewById(R.id.login_account_button));
		View login = overlay(S8LoginView.class);
		((EditText) login.findViewById(R.id.login_account_name)).setText("robin@example.invalid");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		// Logging in with the old password must fail.
		GameHarness.tap(login.findViewById(R.id.s8login_view_button002));
		// Done once the latest alert reads the wrong-password message.
		h.runUntil(() -> "The account name or password is wrong.".equals(alert()), 10000);
		closeAlert();
		((EditText) login.findViewById(R.id.login_account_name)).setText("robin@example.invalid");
		((EditText) login.findViewById(R.id.login_password)).setText("new secret");
		GameHarness.tap(login.findViewById(R.id.s8login_view_button002));
		// The right password brings up the confirmation of the found account.
		h.runUntil(() -> ViewUtil.showingOverlay(S8AccountConfirmationView.class), 10000);
		// The confirmation shows the account's level.
		assertTrue(shownTexts().contains("Lv 5"));
		GameHarness.tap(overlay(S8AccountConfirmationView.class).findViewById(R.id.s8account_confirmation_view_button002));
		// True once login sits at index 1 or later in the server's recorded calls; an entry only
		// at index 0 does not count.
		h.runUntil(() -> h.server.state().calls.lastIndexOf("login") > 0, 10000);
	}

	@Test
	public void visitingANeighbour() throws Exception {
		// The server's cash before the visit, to measure the visit bonus.
		long cash = h.server.state().cash();
		visitSam();
		// A visit adds 50 cash on the server.
		assertEquals(cash + 50, h.server.state().cash());
		// The current board is the neighbour's, with five cells.
		assertEquals(5, GameContext.instance().currentBoard().getCells().size());

		// While visiting, the HUD comments button opens the neighbour's wall.
		GameHarness.tap(hud(R.id.comments_button));
		VisitingActivity wall = opened();
		h.runUntil(() -> listTexts(wall).contains("Best pasta in town."), 10000);
		WallCommentHeader header = (WallCommentHeader) shownRow(wall, WallCommentHeader.class, null);
		((EditText) header.findViewById(R.id.message_label)).setText("Great tables!");
		GameHarness.tap(header.findViewById(R.id.post_comment_button));
		h.runUntil(() -> listTexts(wall).contains("Great tables!"), 10000);
		// Closing the wall goes back to the main screen, which backHome brings to the front.
		GameHarness.tap(wall.findViewById(R.id.close_button));
		backHome();

		GameHarness.tap(hud(R.id.neighbor_gifting_button));
		GiftActivity gifts = opened();
		GameHarness.tap(find(gifts.getWindow().getDecorView(), FoodGiftItemView.class).findViewById(R.id.item_button));
		GiftRecipientActivity recipients = opened();
		// Sent with no check tapped: the gift goes to the neighbour being visited.
		GameHarness.tap(recipients.findViewById(R.id.send_button));
		h.runUntil(() -> h.server.state().sentGifts.size() == 1 && !ViewUtil.isProcessingShowing(), 10000);
		backHome();

		GameHarness.tap(hud(R.id.visitor_home_button));
		// The home button leaves the foreign board.
		assertFalse(GameContext.instance().isCurrentBoardForeign());
		// Home again, nothing covers the main screen: the HUD takes a finger.
		GameHarness.tap(hud(R.id.social_button));
		assertTrue(opened() instanceof SocialActivity);
	}

	@Test
	public void helpingANeighboursStove() throws Exception {
		visitSam();
		// The neighbour visit starts with 3 waterings left.
		assertEquals("3", ((TextView) h.activity.findViewById(R.id.watering_label)).getText().toString());
		int karma = GameContext.instance().userInfo.karmaAmount;
		// The stove is the neighbour's cell at x 120, z 720; get() throws if there is none.
		Cell stove = GameContext.instance().currentBoard().getCells().stream().filter(c -> c.x == 120 && c.z == 720).findFirst().get();
		// Two taps on the same cell are needed.
		h.tapCell(stove); // the suggestion
		h.tapCell(stove);
		h.runUntil(stove::isWatered, 5000);
		// One helping uses one watering: 3 becomes 2.
		assertEquals(2, GameContext.instance().foreignProfileInfo.water);
		// Helping gives one karma.
		assertEquals(karma + 1, GameContext.instance().userInfo.karmaAmount);
		// Pushes the client's changes to the server before its state is read.
		h.sync();
		// Holds the state's lock while reading several of its fields together.
		synchronized (h.server.state()) {
			JSONObject sam = h.server.state().data.getJSONArray("neighbors").getJSONObject(0);
			// The server's copy of the neighbour's board starts with the stove's saved cell.
			assertTrue(sam.getJSONObject("board").getString("serializedCells").startsWith("120,720,4101,0,1,"));
			// The server's neighbour water matches the client: 2.
			assertEquals(2, sam.getInt("water"));
			// The server's karma matches the client's.
			assertEquals(karma + 1, h.server.state().userInfo.getInt("karmaAmount"));
		}
	}

	/** The neighbours tab of the social page, Sam's visit button: Sam's restaurant. */
	private void visitSam() throws Exception {
		GameHarness.tap(hud(R.id.social_button));
		SocialActivity social = opened();
		GameHarness.tap(social.findViewById(R.id.my_neighbors_button));
		h.runUntil(() -> row(social, NeighborRowView.class, "Sam") != null, 10000);
		GameHarness.tap(shownRow(social, NeighborRowView.class, "Sam").findViewById(R.id.visit_button));
		// The visit starts the main screen again; backHome brings it to the front.
		backHome();
		// Done once the current board is foreign and belongs to Sam.
		h.runUntil(() -> GameContext.instance().isCurrentBoardForeign() && "Sam".equals(GameContext.instance().foreignProfileInfo.name), 10000);
		// Sam's welcome and the visit bonus: the player reads it and closes it, then waits for the restaurant to show.
		h.runUntil(() -> ViewUtil.showingOverlay(NeighborVisitBonusView.class), 10000);
		GameHarness.tap(overlay(NeighborVisitBonusView.class).findViewById(R.id.okay_button));
		// Waits for the processing overlay after the bonus is closed.
		h.runUntil(() -> !ViewUtil.isProcessingShowing(), 10000);
	}

	/** Social page, invite tab, the account panel's settings button: the account settings dialog. */
	private View accountSettings() throws Exception {
		// Reuses the open page only if it is a live social page; otherwise goes home and opens the
		// social page from the HUD.
		if (page == null || !(page.get() instanceof SocialActivity) || page.get().isFinishing()) {
			backHome();
			GameHarness.tap(hud(R.id.social_button));
			opened();
		}
		SocialActivity social = (SocialActivity) page.get();
		// The account panel sits on the invite tab.
		GameHarness.tap(social.findViewById(R.id.invite_friends_button));
		// The panel's settings button opens the account settings dialog.
		GameHarness.tap(shownRow(social, SocialAccountLoginView.class, null).findViewById(R.id.settings_button));
		return overlay(S8AccountSettingDialogView.class);
	}

	/** The main screen's HUD control, once the daily bonus that follows the login (and covers the HUD) is closed. */
	private View hud(int id) throws InterruptedException {
		// The bonus covers the HUD only once per test; JUnit makes a new test object for each
		// test, so the flag starts false every time.
		if (!bonusClosed) MainScreenJobs.closeDailyBonus(h);
		bonusClosed = true;
		// HUD controls are looked up in the main activity's content view.
		return h.activity.getContentView().findViewById(id);
	}

	/**
	 * Set by hud() after the daily bonus has been closed.
	 */
	private boolean bonusClosed;

	/** The row (or part of one) of that class and name as the page's list shows it on the screen. */
	private View shownRow(Activity page, Class<? extends View> type, String name) throws InterruptedException {
		View[] shown = new View[1];
		// Searches the first ListView's laid-out children, not fresh adapter views, so a tap lands
		// on a row the screen holds; each failed poll moves the clock on 20 ms, up to 5 s.
		h.runUntil(() -> (shown[0] = named(find(page.getWindow().getDecorView(), ListView.class), type, name)) != null || idle(20), 5000);
		// Holds the last search's result, null if the row never showed.
		return shown[0];
	}

	/** The player reads the message dialog on top and closes it with its button. */
	private static void closeMessage() {
		// The message overlay's main button closes it.
		GameHarness.tap(overlay(MessageDialogView.class).findViewById(R.id.main_button));
	}

	/** The player closes the alert shown last with its OK button. */
	private static void closeAlert() {
		// The positive button of the latest AlertDialog closes it.
		GameHarness.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
	}

	/** Once a page has gone back to the main screen, the main screen comes to the front again. */
	private void backHome() {
		// Takes the next started intent off the queue whatever it is, so an intent for another
		// page is dropped here.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Only a start of the main activity's own class brings it back.
		if (intent != null && intent.getComponent().getClassName().equals(h.activity.getClass().getName())) {
			// Pausing and resuming the main screen's controller stands in for it coming back to
			// the front.
			h.controller.pause().resume();
		}
	}

	/** The message of the alert shown last. */
	private static String alert() {
		// Null when no AlertDialog has been shown.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		return alert == null ? null : shadowOf(alert).getMessage().toString();
	}

	/** The row (or part of one) of that class and name label the page's list shows, as its adapter makes it. */
	private static View row(Activity page, Class<? extends View> type, String name) {
		// Finds the page's first ListView; with none, the loop below never runs and null comes
		// back.
		ListView list = find(page.getWindow().getDecorView(), ListView.class);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view makes each row anew, so the found view is not the one
			// on screen and taps need shownRow.
			View found = named(list.getAdapter().getView(i, null, list), type, name);
			if (found != null) return found;
		}
		return null;
	}

	private static View named(View v, Class<? extends View> type, String name) {
		// The name label is looked up anywhere inside v, not only as its direct child.
		TextView label = v == null ? null : v.findViewById(R.id.name_label);
		// && binds tighter than ||: a null name matches any view of the type, otherwise the label
		// must exist and its text equal the name; e.g. a row of the type labelled Sam matches for
		// Sam or null, and not for Jo.
		if (type.isInstance(v) && (name == null || label != null && name.contentEquals(label.getText()))) return v;
		// Depth first, so the outermost matching view is returned before any inside it.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = named(((ViewGroup) v).getChildAt(i), type, name);
			if (found != null) return found;
		}
		return null;
	}

	/** All texts the shown overlays hold. */
	private static List<String> shownTexts() {
		List<String> texts = new ArrayList<>();
		// Collects every text of the overlays showing now, in their order.
		for (View v : ViewUtil.getShowingOverlays()) texts(v, texts);
		return texts;
	}

	/** All texts the rows of the page's list hold. */
	private static List<String> listTexts(Activity page) {
		List<String> texts = new ArrayList<>();
		ListView list = find(page.getWindow().getDecorView(), ListView.class);
		// Rows are made by the adapter afresh, so rows scrolled off screen count too.
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), texts);
		return texts;
	}

	private static List<String> texts(View v, List<String> texts) {
		// Pre-order: a view's own text comes before its children's, and EditText fields count as
		// TextViews.
		if (v instanceof TextView) texts.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), texts);
		// Returns the list it was given, so callers can pass a new list and use the result at
		// once.
		return texts;
	}
}
