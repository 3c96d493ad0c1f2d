/*
 * Exercises the N2ZalvovanSFacebook entry points as the native game calls them, against a local
 * Facebook account kept in the "com.facebook.sdk.local" preferences. ACCOUNT holds the user, three
 * friends and two app requests, and signedIn writes a token with the given permissions. setUp
 * starts the SDK's init provider and the main activity, creates the session and signs in, and then
 * binds friend 200 to player P200. A call that opens a Facebook screen is finished by screen,
 * which starts FacebookActivity from the launched intent, and press, which clicks a tagged button
 * and returns the result. Results arrive as native callbacks checked by assertCall.
 */
package kr.co.seltetro.utils.netmarbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.share.widget.AppInviteDialog;
import com.ralnomex.ModooMarbleKakao.ModooMarbleKakao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import nativeside.NativeCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The Facebook calls, made as the native game makes them, on a local Facebook account. */
@RunWith(RobolectricTestRunner.class)
public class N2ZalvovanSFacebookTest {
	/**
	 * Single-quoted JSON, which org.json accepts. Friend 200 has the app installed, 300 does not,
	 * and 400 has no picture; request 900 comes from 200 and 901 from 300.
	 */
	private static final String ACCOUNT = "{'id':'100','name':'Me','picture':'http://127.0.0.1/me.png','friends':["
			+ "{'id':'200','name':'Ann','picture':'http://127.0.0.1/a.png','installed':true},"
			+ "{'id':'300','name':'Bob','picture':'http://127.0.0.1/b.png'},{'id':'400','name':'Cid'}],"
			+ "'apprequests':[{'id':'900','from':{'id':'200'}},{'id':'901','from':{'id':'300'}}]}";

	private ActivityController<ModooMarbleKakao> controller;
	private ModooMarbleKakao activity;
	/**
	 * The intent taken by the last screen call, so press hands the result back for that same
	 * request.
	 */
	private IntentForResult started;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void prefs(String file, String key, String value) {
		// commit writes at once, so the next call already reads the new value.
		app().getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static JSONObject account() throws Exception {
		// Reads the stored account back, which is how the tests see what posts and invites wrote.
		return new JSONObject(app().getSharedPreferences("com.facebook.sdk.local", 0).getString("account", null));
	}

	/** A signed-in Facebook user with these permissions. */
	private static void signedIn(String permissions) {
		// The token's user 100 is the account's own id; the tests that make it differ expect the
		// Graph requests to fail.
		prefs("com.facebook.sdk.local", "access_token", "{'token':'t','user_id':'100','permissions':[" + permissions + "]}");
	}

	@Before
	public void setUp() {
		// Clears callbacks recorded by earlier tests, so last only sees this test's calls.
		NativeCalls.reset();
		// Android creates the SDK's start-up provider before the app runs.
		Robolectric.setupContentProvider(FacebookInitProvider.class);
		prefs("com.facebook.sdk.local", "account", ACCOUNT);
		controller = Robolectric.buildActivity(ModooMarbleKakao.class).setup();
		activity = controller.get();
		N2ZalvovanSSession.JcreateSession();
		N2ZalvovanSSession.JSignIn();
		idle();
		// On the maker's server, Ann's Facebook id belongs to a player.
		prefs("ZalvovanS.AuthServer", "channel.Facebook.200", "P200");
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the Facebook screen the last call asked for and presses a button there (or none). */
	private FacebookActivity screen() {
		// Idles first so the launch posted by the call has happened; each launch is taken once.
		idle();
		started = shadowOf(activity).getNextStartedActivityForResult();
		return Robolectric.buildActivity(FacebookActivity.class, started.intent).setup().get();
	}

	private void press(FacebookActivity screen, String button) {
		if (button != null) {
			// Buttons are found by tag; null presses nothing and returns whatever result the
			// screen set by itself, such as an error.
			screen.getWindow().getDecorView().findViewWithTag(button).performClick();
		}
		// The result goes back to the main activity with the launching intent, then the looper is
		// drained so the callback arrives.
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		idle();
	}

	private void answer(String button) {
		press(screen(), button);
	}

	private static Object[] last(String name) {
		NativeCalls.Call call = NativeCalls.last("N2ZalvovanSFacebook." + name);
		return call == null ? null : call.args;
	}

	private static void assertCall(String name, boolean ok, String value) {
		// Callbacks carry ok, the value and the value's length, e.g. (true, "", 0).
		assertEquals(Arrays.asList(ok, value, value.length()), Arrays.asList(last(name)));
	}

	private static String image() throws Exception {
		File file = new File(app().getCacheDir(), "shot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 4 by 3 PNG, which postImageAndFeed expects to find stored as 4x3.
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	@Test
	public void myInfo() {
		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JgetFacebookMyInfo();
		idle();
		assertCall("nativeFacebookMyInfo", true, "{\"name\":\"Me\",\"url\":\"http://127.0.0.1/me.png\",\"facebookID\":\"100\"}");
		// The activity's start told the app-events logger that the app was activated.
		assertTrue(app().getSharedPreferences("com.facebook.sdk.local", 0).getString("app_events", "").contains("fb_mobile_activate_app"));
	}

	@Test
	public void friendListLogsInForUserFriends() {
		// The friends permission is false with no token and with only public_profile; the friend
		// list logs in, and "ok" grants it.
		assertFalse(N2ZalvovanSFacebook.JcheckFacebookUserFriendsPermission());
		signedIn("'public_profile'");
		assertFalse(N2ZalvovanSFacebook.JcheckFacebookUserFriendsPermission());
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		answer("ok");
		assertTrue(N2ZalvovanSFacebook.JcheckFacebookUserFriendsPermission());
		// Ann plays (her Facebook id is bound to a player), Bob does not, Cid has no picture.
		assertCall("nativeFacebookFriendList", true, "{\"friends\":[{\"playerID\":\"P200\",\"name\":\"Ann\",\"url\":\"http://127.0.0.1/a.png\",\"facebookID\":\"200\"}],"
				+ "\"nonAppfriends\":[{\"playerID\":\"\",\"name\":\"Bob\",\"url\":\"http://127.0.0.1/b.png\",\"facebookID\":\"300\"}]}");
	}

	@Test
	public void inviteFriends() throws Exception {
		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JfacebookInviteFriends("Come play", "Invite");
		FacebookActivity screen = screen();
		View decor = screen.getWindow().getDecorView();
		// Friend 200, who already plays, is not offered; 300 is checked and invited.
		assertNull(decor.findViewWithTag("200"));
		((CheckBox) decor.findViewWithTag("300")).setChecked(true);
		press(screen, "ok");
		assertCall("nativeFacebookInvite", true, "{\"requestId\":\"100_1\",\"to\":[\"300\"]}");
		assertEquals("Come play", account().getJSONArray("sent_requests").getJSONObject(0).getString("message"));

		// Cancel reports false with "cancel", and a second "ok" here reports false with "error".
		N2ZalvovanSFacebook.JfacebookInviteFriends("Come play", "Invite");
		answer("cancel");
		assertCall("nativeFacebookInvite", false, "cancel");
		N2ZalvovanSFacebook.JfacebookInviteFriends("Come play", "Invite");
		answer("ok");
		assertCall("nativeFacebookInvite", false, "error");
	}

	@Test
	public void invitersAndDeleteInviters() {
		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JfacebookInviters();
		idle();
		// Each request lists its sender's player id, which is "" for the unbound 300.
		assertCall("nativeFacebookInviters", true, "[{\"playerID\":\"P200\",\"dataID\":\"900\",\"facebookID\":\"200\"},"
				+ "{\"playerID\":\"\",\"dataID\":\"901\",\"facebookID\":\"300\"}]");
		// Deleting by data id 900 leaves only 901 in the next listing.
		N2ZalvovanSFacebook.JfacebookDeleteInviters("[\"900\"]");
		idle();
		assertCall("nativeFacebookDeleteInviters", true, "");
		N2ZalvovanSFacebook.JfacebookInviters();
		idle();
		assertCall("nativeFacebookInviters", true, "[{\"playerID\":\"\",\"dataID\":\"901\",\"facebookID\":\"300\"}]");
	}

	@Test
	public void postImageAndFeed() throws Exception {
		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JfacebookPostImage("My board", image());
		answer("ok");
		// The image post reports the Graph response as text.
		assertCall("nativeFacebookPostImage", true, "{Response: graphObject: {\"id\":\"100_1\",\"post_id\":\"100_2\"}, error: null}");
		// The feed post needs no screen; only an idle is needed before the callback.
		N2ZalvovanSFacebook.JfacebookPostFeed("Won", "Modoo", "", "http://127.0.0.1/l", "cap", null);
		idle();
		assertCall("nativeFacebookPostFeed", true, "");
		JSONObject account = account();
		JSONObject photo = account.getJSONArray("photos").getJSONObject(0);
		assertEquals("My board 4x3", photo.getString("caption") + " " + photo.getInt("width") + "x" + photo.getInt("height"));
		assertEquals("{\"link\":\"http:\\/\\/127.0.0.1\\/l\",\"name\":\"Modoo\",\"caption\":\"cap\",\"message\":\"Won\",\"id\":\"100_3\"}",
				account.getJSONArray("feed").getJSONObject(0).toString());
	}

	@Test
	public void postThroughShareDialog() throws Exception {
		signedIn("'public_profile'");
		// Through the share dialog, success reports true with an empty value.
		N2ZalvovanSFacebook.JfacebookPostUIImage("Shot", image());
		answer("ok");
		assertCall("nativeFacebookPostImage", true, "");
		N2ZalvovanSFacebook.JfacebookPostUIFeed("Quote", "pic", "http://127.0.0.1/x", "t", "m", "n");
		answer("ok");
		assertCall("nativeFacebookPostFeed", true, "");
		JSONObject account = account();
		assertEquals("Shot", account.getJSONArray("photos").getJSONObject(0).getString("caption"));
		JSONObject post = account.getJSONArray("feed").getJSONObject(0);
		assertEquals("http://127.0.0.1/x Quote", post.getString("link") + " " + post.getString("quote"));
	}

	@Test
	public void requestDialog() throws Exception {
		signedIn("'public_profile'");
		// The request dialog to 300 is stored as a FEED post with title and text.
		N2ZalvovanSFacebook.JcustomFacebookRequestDialog("Title", "Text", "300", "data");
		answer("ok");
		assertCall("nativeCustomFacebookRequestDialog", true, "");
		JSONObject post = account().getJSONArray("feed").getJSONObject(0);
		assertEquals("300 Title Text FEED", post.getString("to") + " " + post.getString("link_caption") + " "
				+ post.getString("link_description") + " " + post.getString("mode"));
	}

	@Test
	public void openLink() {
		// Without the Facebook app installed no link is opened.
		assertFalse(N2ZalvovanSFacebook.JOpenLink("http://127.0.0.1/page", "123"));
		PackageInfo app = new PackageInfo();
		app.packageName = "com.facebook.katana";
		// At version 3002850 the link opens as a facewebmodal URL; at 3002849 it opens the page by
		// the given id.
		app.versionCode = 3002850;
		shadowOf(app().getPackageManager()).installPackage(app);
		assertTrue(N2ZalvovanSFacebook.JOpenLink("http://127.0.0.1/page", "123"));
		assertEquals("fb://facewebmodal/f?href=http://127.0.0.1/page", shadowOf(activity).getNextStartedActivity().getDataString());
		app.versionCode = 3002849;
		shadowOf(app().getPackageManager()).installPackage(app);
		assertTrue(N2ZalvovanSFacebook.JOpenLink("http://127.0.0.1/page", "123"));
		assertEquals("fb://page/123", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void myInfoFailsWithoutTokenOrPicture() {
		// With no token the info call fails with an empty value.
		N2ZalvovanSFacebook.JgetFacebookMyInfo();
		idle();
		assertCall("nativeFacebookMyInfo", false, "");
		signedIn("'public_profile'");
		// A token but an account without picture also fails; the reset keeps the earlier failure
		// from satisfying the assertion.
		prefs("com.facebook.sdk.local", "account", "{'id':'100','name':'Me'}");
		NativeCalls.reset();
		N2ZalvovanSFacebook.JgetFacebookMyInfo();
		idle();
		assertCall("nativeFacebookMyInfo", false, "");
	}

	@Test
	public void friendListWithoutPlayerLookupOrFriends() {
		signedIn("'user_friends'");
		// With the session reset no player can be looked up, so ok is false, friends 200 and 300
		// both have empty player ids, and 400, who has no picture, is left out.
		N2ZalvovanSSession.JresetSession();
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		idle();
		assertCall("nativeFacebookFriendList", false, "{\"friends\":[{\"playerID\":\"\",\"name\":\"Ann\",\"url\":\"http://127.0.0.1/a.png\",\"facebookID\":\"200\"},"
				+ "{\"playerID\":\"\",\"name\":\"Bob\",\"url\":\"http://127.0.0.1/b.png\",\"facebookID\":\"300\"}],\"nonAppfriends\":[]}");
		// An account with no friends gives ok with two empty lists.
		prefs("com.facebook.sdk.local", "account", "{'id':'100','name':'Me'}");
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		idle();
		assertCall("nativeFacebookFriendList", true, "{\"friends\":[],\"nonAppfriends\":[]}");
	}

	@Test
	public void postFailures() throws Exception {
		// With no token both posts fail with "AccessToken is null".
		N2ZalvovanSFacebook.JfacebookPostImage("x", image());
		idle();
		assertCall("nativeFacebookPostImage", false, "AccessToken is null");
		N2ZalvovanSFacebook.JfacebookPostFeed("x", null, null, null, null, null);
		idle();
		assertCall("nativeFacebookPostFeed", false, "AccessToken is null");

		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JfacebookPostImage("x", image());
		// Cancelling the publish login reports onCancel naming publish_actions.
		answer("cancel");
		assertCall("nativeFacebookPostImage", false, "onCancel [publish_actions]");
		// With the account gone the publish login errors instead.
		app().getSharedPreferences("com.facebook.sdk.local", 0).edit().remove("account").commit();
		N2ZalvovanSFacebook.JfacebookPostFeed("x", null, null, null, null, null);
		answer(null);
		assertCall("nativeFacebookPostFeed", false, "onError [publish_actions]");
	}

	@Test
	public void shareDialogsOneAtATimeAndErrors() throws Exception {
		signedIn("'public_profile'");
		N2ZalvovanSFacebook.JfacebookPostUIImage("Shot", image());
		FacebookActivity pending = screen();
		// A second share dialog while the first is pending opens no screen; cancelling the first
		// reports false.
		N2ZalvovanSFacebook.JfacebookPostUIFeed("Quote", "pic", "http://127.0.0.1/x", "t", "m", "n");
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		press(pending, "cancel");
		assertCall("nativeFacebookPostImage", false, "");

		// With the token removed both dialogs fail; the feed message carries the exception's class
		// name.
		app().getSharedPreferences("com.facebook.sdk.local", 0).edit().remove("access_token").commit();
		N2ZalvovanSFacebook.JfacebookPostUIImage("Shot", image());
		answer(null);
		assertCall("nativeFacebookPostImage", false, "Log in to Facebook first.");
		N2ZalvovanSFacebook.JfacebookPostUIFeed("Quote", "pic", "http://127.0.0.1/x", "t", "m", "n");
		answer(null);
		assertCall("nativeFacebookPostFeed", false, "com.facebook.FacebookException: Log in to Facebook first.");

		signedIn("'public_profile'");
		// 999 is none of the account's friends; the request fails and no feed is stored.
		N2ZalvovanSFacebook.JcustomFacebookRequestDialog("Title", "Text", "999", "data");
		answer(null);
		assertCall("nativeCustomFacebookRequestDialog", false, "");
		assertFalse(account().has("feed"));
	}

	@Test
	public void appInviteResultReachesTheGameOnce() {
		Bundle data = new Bundle();
		data.putBoolean("didComplete", true);
		// The listener is called directly, and exactly one true callback with an empty value
		// reaches the game.
		N2ZalvovanSFacebook.mFacebookInviteFriendsListener.onSuccess(new AppInviteDialog.Result(data));
		idle();
		assertEquals(1, NativeCalls.named("N2ZalvovanSFacebook.nativeFacebookInvite").size());
		assertCall("nativeFacebookInvite", true, "");
	}

	@Test
	public void friendListWithoutTokenLogsIn() {
		// Without a token the friend list logs in first, and the list then holds friend 200.
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		answer("ok");
		assertTrue(((String) last("nativeFacebookFriendList")[1]).contains("\"facebookID\":\"200\""));
	}

	@Test
	public void friendListAndInvitersFailuresReachTheGame() {
		// The login is canceled.
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		answer("cancel");
		assertCall("nativeFacebookFriendList", false, "");
		// The Graph requests fail: the token is not the account's.
		NativeCalls.reset();
		signedIn("'user_friends'");
		prefs("com.facebook.sdk.local", "account", "{'id':'101','name':'Other'}");
		N2ZalvovanSFacebook.JgetFacebookFriendList();
		idle();
		assertCall("nativeFacebookFriendList", false, "");
		// The inviters request fails the same way and reports false.
		N2ZalvovanSFacebook.JfacebookInviters();
		idle();
		assertCall("nativeFacebookInviters", false, "");
	}
}
