/*
 * Tests the social features against a local server that the tests start: sign-in and sign-out with
 * Twitter and Facebook, likes, comments with text or an image, replies and conversations, flags,
 * profiles, subscriptions, mentions and the user search. openComments opens an attraction's
 * comments tab and stores the detail controller and the comments fragment in fields; signIn and
 * signInWithFacebook then read those fields, so they must come after it. Rows are found by text
 * through texts and indexOf, and results are checked both on screen and through WSHttp calls
 * straight to the server. A signed-in user comes back as stored preferences, which later helpers
 * read for the tokens and ids they send.
 */
package com.daldetor.views.fragments.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.amazonsns.LIGPushCounter;
import com.daldetor.amazonsns.PushManager;
import com.daldetor.store.Preferences;
import com.daldetor.views.TwitterAuthorization;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.daldetor.views.fragments.PullToRefreshSwipeCommentsFragment;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.daldetor.webservices.WSHttp;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.fennolin.guide.R;
import com.fortysevendeg.swipelistview.PTRSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

public class SocialTest extends GuideTestCase {

	/**
	 * Preferences of the application, read for the signed-in user's ids and tokens after each
	 * sign-in.
	 */
	private Preferences prefs;
	/**
	 * The open attraction screen, set by openComments and kept as a controller so tests can pause
	 * and resume it.
	 */
	private ActivityController<AttractionDetailFragmentActivity> detail;
	/**
	 * The comments tab of that attraction, set by openComments and used by signIn and the tests.
	 */
	private PullToRefreshSwipeCommentsFragment comments;

	@Before
	public void online() throws Exception {
		// Every test starts from a running server and an online connection; tests that go offline
		// switch back themselves.
		startServer();
		setOnline(true);
		prefs = Preferences.getInstance(RuntimeEnvironment.getApplication());
		// The splash sets up push before any screen signs in or out.
		PushManager.shared().takeOff(RuntimeEnvironment.getApplication());
	}

	/** Opens an attraction and its comments tab, and waits for its comments. */
	private ListView openComments(int id) throws Exception {
		detail = Robolectric.buildActivity(AttractionDetailFragmentActivity.class, new Intent().putExtra("id", id)).setup();
		// Navigation item 1 is the comments tab; idle lets its fragment transaction run before the
		// fragment is looked up.
		detail.get().getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		comments = (PullToRefreshSwipeCommentsFragment) detail.get().getSupportFragmentManager().findFragmentById(R.id.detail_content_frame);
		final ListView list = ((PTRSwipeListView) comments.getView().findViewById(R.id.ptr_list)).getRefreshableView();
		// Waits for at least one real row, beyond header and footer views, so callers can look up
		// comments at once.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The texts of a comment list's rows. */
	private static String texts(ListView list) {
		// Each row's text is followed by '\n', so callers can match a whole row, as "Reply 10\n"
		// or a startsWith over the first rows.
		StringBuilder texts = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		// A list not yet given an adapter reads as no text, so the result can be polled before the
		// list loads.
		if (adapter == null) {
			return "";
		}
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			texts.append(((TextView) adapter.getView(i, null, list).findViewById(R.id.user_text_comment)).getText()).append('\n');
		}
		return texts.toString();
	}

	/** The view of a comment row (counted without header rows). */
	private static View row(ListView list, int index) {
		// index counts from the first comment, so the headers are added back for the adapter
		// position.
		return list.getAdapter().getView(index + list.getHeaderViewsCount(), null, list);
	}

	/**
	 * Signs in from the showing login dialog with its Twitter button: the authorization page,
	 * whose callback the WebView would load, then the access token and the user on the server.
	 */
	private void signInWithTwitter(Activity host) throws Exception {
		Dialog login = ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing());
		// The Twitter button starts an authorization activity, which is taken from the host's
		// started activities and completed on the test server.
		login.findViewById(R.id.login_twitter_dialog_comment).performClick();
		authorizeOnTwitter(shadowOf(host).getNextStartedActivity());
	}

	/** Signs in from the comments tab, as a first like does, and comes back to it. */
	private void signIn() throws Exception {
		comments.getView().findViewById(R.id.image_button_like).performClick();
		// The login dialog's Twitter sign-in runs over the detail screen, which the pause and
		// resume then bring back as the user would on returning.
		signInWithTwitter(detail.get());
		detail.pause().resume();
		idle();
	}

	@Test
	public void notSignedInALikeOpensTheLoginDialogAndTwitterSignsInAndOut() throws Exception {
		openComments(101);
		comments.getView().findViewById(R.id.image_button_like).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		signInWithTwitter(detail.get());
		assertNotNull(prefs.getTwitterAuthKey());
		// The Twitter id saved on sign-in is the server's user id, so the profile can be read back
		// with it.
		JSONObject me = new JSONObject(WSHttp.getProfileDetailJSON(Integer.parseInt(prefs.getAppUserTwitterId()), prefs.getIdGuide()));
		assertEquals("fennolin_traveller", me.getJSONObject("profile").getString("twitterName"));

		// The same button signs out again.
		detail.pause().resume();
		// Signed in, the same Twitter button starts TwitterAuthorization again; simply setting it
		// up signs out and clears the stored key and id.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_twitter_dialog_comment).performClick();
		Intent auth = shadowOf(detail.get()).getNextStartedActivity();
		Robolectric.buildActivity(TwitterAuthorization.class, auth).setup();
		assertNull(prefs.getTwitterAuthKey());
		assertNull(prefs.getAppUserTwitterId());

		// Signing in again with the same account finds the same user.
		detail.pause().resume();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_twitter_dialog_comment).performClick();
		authorizeOnTwitter(shadowOf(detail.get()).getNextStartedActivity());
		// The id found on the second sign-in matches the profile created by the first, so no
		// second user was made.
		assertEquals(me.getJSONObject("profile").getInt("id"), Integer.parseInt(prefs.getAppUserTwitterId()));
	}

	@Test
	public void theCommentsTabListsLikesAndPostsCommentsSharedOnTwitter() throws Exception {
		ListView list = openComments(101);
		assertTrue(texts(list).contains("Walk the walls at sunset"));
		assertTrue(texts(list).contains("Steep steps at the north gate"));
		signIn();
		// Signed in, the login dialog offers sharing on Twitter; leaving it keeps the choice.
		Dialog login = ShadowDialog.getLatestDialog();
		// Sharing is turned on, and cancelling the dialog still keeps it, so the like and the
		// comment below are also posted to Twitter.
		login.findViewById(R.id.share_twitter).performClick();
		login.cancel();
		idle();
		assertTrue(prefs.getShareTwitterMessage());

		TextView likes = (TextView) comments.getView().findViewById(R.id.likes_attraction);
		comments.getView().findViewById(R.id.image_button_like).performClick();
		// The like counter starts at zero for this attraction, so one like reads "1 likes".
		waitUntil(() -> "1 likes".equals(likes.getText().toString()));

		EditText text = (EditText) comments.getView().findViewById(R.id.like_comment);
		text.setText("Lovely views from the east tower");
		comments.getView().findViewById(R.id.send_comment_button).performClick();
		waitUntil(() -> texts(list).contains("Lovely views from the east tower"));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.comment_posted), ShadowToast.getTextOfLatestToast());
		// Reading the comments straight from the server shows the comment was stored and is not
		// only shown locally.
		JSONArray stored = new JSONObject(WSHttp.getComments(prefs.getIdGuide(), "en", 101, "20", "1", null, null, null)).getJSONArray("comments");
		assertTrue(stored.toString().contains("Lovely views from the east tower"));
		// The server records Twitter posts in order: first the like, then the comment, each under
		// the signed-in account.
		assertEquals(java.util.Arrays.asList("twitter fennolin_traveller: likes Town Walls",
				"twitter fennolin_traveller: Lovely views from the east tower"), server.getPosts());
	}

	/** The row showing the comment text (counted without header rows). */
	private static int indexOf(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		// Header rows are skipped in the scan and subtracted from the result, so it can go to row;
		// a missing text fails the test.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			if (text.equals(((TextView) adapter.getView(i, null, list).findViewById(R.id.user_text_comment)).getText().toString())) {
				return i - list.getHeaderViewsCount();
			}
		}
		throw new AssertionError("no comment " + text);
	}

	/** The stored comment of attraction 101 with the text, as the signed-in user sees it. */
	private JSONObject stored(String text) throws Exception {
		// The signed-in user's tokens are sent so the server also returns per-user fields such as
		// "vote".
		JSONArray all = new JSONObject(WSHttp.getComments(prefs.getIdGuide(), "en", 101, "20", "1", null,
				prefs.getTwitterAuthKey(), prefs.getTwitterAuthSecretKey())).getJSONArray("comments");
		for (int i = 0; i < all.length(); i++) {
			if (text.equals(all.getJSONObject(i).optString("text"))) {
				return all.getJSONObject(i);
			}
		}
		// Returns null when no stored comment has the text.
		return null;
	}

	@Test
	public void aCommentWithAnImageFromTheGalleryIsPosted() throws Exception {
		ListView list = openComments(101);
		signIn();
		comments.getView().findViewById(R.id.comment_image_attach).performClick();
		// Attaching an image asks for content through an ACTION_GET_CONTENT intent started for a
		// result.
		Intent pick = shadowOf(detail.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 40×30 PNG is registered under the content URI, so the app can decode what the
		// picker hands back.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(detail.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		// The result comes as the picker would give it, with the URI as its data, and the preview
		// then shows.
		shadowOf(detail.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals(View.VISIBLE, comments.getView().findViewById(R.id.comment_image_preview).getVisibility());

		// The count before sending lets the test wait for the new row instead of for a text, since
		// an image comment has none.
		int before = list.getAdapter().getCount();
		comments.getView().findViewById(R.id.send_comment_button).performClick();
		waitUntil(() -> list.getAdapter().getCount() > before);
		// An image comment has no text.
		View posted = row(list, indexOf(list, "No Text"));
		assertEquals(View.VISIBLE, posted.findViewById(R.id.image_view_comment).getVisibility());
		// Once sent, the preview is hidden again so the next comment starts without an image.
		assertEquals(View.GONE, comments.getView().findViewById(R.id.comment_image_preview).getVisibility());
	}

	@Test
	public void aCommentIsLikedTheSameLikeWithdrawsItAndAFlagRemovesIt() throws Exception {
		ListView list = openComments(101);
		signIn();
		String text = "Steep steps at the north gate";
		View steps = row(list, indexOf(list, text));
		android.widget.ImageButton like = (android.widget.ImageButton) steps.findViewById(R.id.like_button_user_comment);
		like.performClick();
		// The like reaches the server asynchronously, so both the stored count and the row's icon
		// are polled.
		waitUntil(() -> stored(text).getInt("likes") == 1);
		assertEquals("1", stored(text).getString("vote"));
		waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.rating_good);
		// A second tap on the same button withdraws the like, bringing the stored count back to 0.
		like.performClick();
		waitUntil(() -> stored(text).getInt("likes") == 0);
		// The withdrawn like no longer shows as given.
		waitUntil(() -> shadowOf(like.getDrawable()).getCreatedFromResId() == R.drawable.like_button);

		steps.findViewById(R.id.flag_button_user_comment).performClick();
		// Flagging asks for confirmation in an alert dialog; only its positive button flags the
		// comment.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> stored(text).getBoolean("flagged"));
		// A flagged comment is also dropped from the list shown.
		waitUntil(() -> !texts(list).contains(text));
	}

	@Test
	public void aReplyStartsAConversationWhoseOlderRepliesLoadAtTheTop() throws Exception {
		ListView list = openComments(101);
		signIn();
		String text = "Steep steps at the north gate";
		// A comment not yet in a conversation opens CommentReplyActivity from its reply button.
		row(list, indexOf(list, text)).findViewById(R.id.reply_button_user_comment).performClick();
		Intent replyIntent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(CommentReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
		CommentReplyActivity reply = Robolectric.buildActivity(CommentReplyActivity.class, replyIntent).setup().get();
		// The reply box starts with the author's mention.
		((EditText) reply.findViewById(R.id.like_comment)).append("Take the ramp instead");
		sendOfflineThenOnline(reply);
		// The reply puts the comment into a conversation, which is what later makes the reply
		// button open the conversation screen.
		waitUntil(() -> stored(text).getBoolean("inConversation"));
		// The author, Tom Rambler, finds it among his mentions.
		assertTrue(WSHttp.getProfileMentionsJSON(null, null, null, 2, 1, 10, "en", prefs.getIdGuide()).contains("@Tom Take the ramp instead"));
		// His profile opens from the row, and the profile this screen came from is told to close.
		row((ListView) reply.findViewById(R.id.like_list), 0).findViewById(R.id.profile_button_user_comment).performClick();
		assertTrue(reply.isFinishing());
		// Tapping a profile in a reply row finishes this screen with result code 10.
		assertEquals(10, shadowOf(reply).getResultCode());

		int idComment = stored(text).getInt("id");
		// Ten replies are added straight on the server, so the conversation holds the first reply
		// plus Reply 1 to Reply 10.
		for (int i = 1; i <= 10; i++) {
			WSHttp.replyComments(new JSONObject().put("appUser", new JSONObject().put("twitterOAuthToken", prefs.getTwitterAuthKey())
					.put("twitterOAuthTokenSecret", prefs.getTwitterAuthSecretKey())).put("text", "Reply " + i).toString(), idComment);
		}
		// After the replies the comments are opened anew, so the reply button reads the comment's
		// new conversation state.
		detail.pause().resume();
		final ListView reloaded = openComments(101);
		row(reloaded, indexOf(reloaded, text)).findViewById(R.id.reply_button_user_comment).performClick();
		Intent conversationIntent = shadowOf(detail.get()).getNextStartedActivity();
		assertEquals(CommentConversationActivity.class.getName(), conversationIntent.getComponent().getClassName());
		CommentConversationActivity conversation = Robolectric.buildActivity(CommentConversationActivity.class, conversationIntent).setup().get();
		ListView replies = (ListView) conversation.findViewById(R.id.like_list);
		// The conversation first shows its newest rows, ending with "Reply 10"; the original
		// comment and first reply are not yet loaded.
		waitUntil(() -> texts(replies).contains("Reply 10\n"));
		// The user scrolls up to the first reply shown, offline first, where nothing loads.
		setOnline(false);
		// Selecting row 0 while offline must load nothing; the same selection online then loads
		// the older rows.
		replies.setSelection(0);
		idle();
		setOnline(true);
		replies.setSelection(0);
		// The original comment then comes first, followed by the "@Tom" reply written above.
		waitUntil(() -> texts(replies).startsWith(text + "\n@Tom Take the ramp instead\n"));
		idle();
		// The two older replies come in above the ten rows shown, which stay in view.
		assertEquals(2, replies.getFirstVisiblePosition());

		// A backslash is sent as written.
		((EditText) conversation.findViewById(R.id.like_comment)).append("Ramp\\left, steps\\right");
		sendOfflineThenOnline(conversation);
		waitUntil(() -> texts(replies).contains("Ramp\\left, steps\\right"));
		// Row 0 is now the original comment, whose profile button finishes the conversation with
		// result code 10, as the reply screen did.
		row(replies, 0).findViewById(R.id.profile_button_user_comment).performClick();
		assertTrue(conversation.isFinishing());
		assertEquals(10, shadowOf(conversation).getResultCode());
	}

	/** Taps send offline, where the button must stay usable, then online. */
	private static void sendOfflineThenOnline(Activity screen) {
		// While offline the tap must not send and must leave the button enabled, so the second,
		// online tap goes through.
		View send = screen.findViewById(R.id.send_comment_button);
		setOnline(false);
		send.performClick();
		assertTrue(send.isEnabled());
		setOnline(true);
		send.performClick();
	}

	@Test
	public void theTopCommentsMenuListsTheBestLikedComment() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "top_comments");
		Fragment top = content(main);
		// The top comments screen uses the same pull-to-refresh swipe list as the comments tab.
		ListView list = ((PTRSwipeListView) top.getView().findViewById(R.id.ptr_list)).getRefreshableView();
		waitUntil(() -> texts(list).contains("Walk the walls at sunset"));
		// The first row names the attraction the best-liked comment belongs to.
		assertEquals("Town Walls", ((TextView) row(list, 0).findViewById(R.id.item_name)).getText().toString());
	}

	/**
	 * Signs in from the showing login dialog with its Facebook button: the SDK's login screen
	 * starts, and hands back what it does when the user accepts.
	 */
	private View signInWithFacebook() throws Exception {
		// The Facebook button starts the SDK's LoginActivity for a result, which the test answers
		// itself.
		View loginButton = ShadowDialog.getLatestDialog().findViewById(R.id.login_facebook_dialog_comment);
		loginButton.performClick();
		ShadowActivity.IntentForResult login = shadowOf(detail.get()).getNextStartedActivityForResult();
		assertEquals("com.facebook.LoginActivity", login.intent.getComponent().getClassName());
		// A token is made as if the web login had granted "basic_info".
		AccessToken token = AccessToken.createFromExistingAccessToken("fb-token-1", null, null, AccessTokenSource.WEB_VIEW,
				java.util.Arrays.asList("basic_info"));
		// The SDK's own result factory is reached through reflection, and setAccessible allows the
		// call whatever its access; the result goes into the extra LoginActivity would return.
		Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result")
				.getDeclaredMethod("createTokenResult", Class.forName("com.facebook.AuthorizationClient$AuthorizationRequest"), AccessToken.class);
		tokenResult.setAccessible(true);
		Intent data = new Intent().putExtra("com.facebook.LoginActivity:Result", (Serializable) tokenResult.invoke(null, null, token));
		shadowOf(detail.get()).receiveResult(login.intent, Activity.RESULT_OK, data);
		// The user is created on the server after the session opens, so the test waits for the
		// stored app user id.
		waitUntil(() -> prefs.getAppUserId() != null);
		return loginButton;
	}

	@Test
	public void facebookSignInOpensTheLoginScreenAndAnOpenedSessionCreatesTheUser() throws Exception {
		openComments(101);
		comments.getView().findViewById(R.id.image_button_like).performClick();
		View loginButton = signInWithFacebook();
		JSONObject me = new JSONObject(WSHttp.getProfileDetailJSON(Integer.parseInt(prefs.getAppUserId()), prefs.getIdGuide()));
		// A user created from Facebook gets a facebookName starting with "Facebook user".
		assertTrue(me.getJSONObject("profile").getString("facebookName").startsWith("Facebook user"));

		// Tapping the same button again closes the active session and clears the stored app user
		// id.
		loginButton.performClick();
		idle();
		assertTrue(Session.getActiveSession().isClosed());
		assertNull(prefs.getAppUserId());
	}

	@Test
	public void anExpiredFacebookTokenSignsOutAndAsksToSignInAgain() throws Exception {
		ListView list = openComments(101);
		comments.getView().findViewById(R.id.image_button_like).performClick();
		signInWithFacebook();
		detail.pause().resume();
		// The service starts again and no longer knows the session.
		server.stop();
		startServer();
		row(list, indexOf(list, "Steep steps at the north gate")).findViewById(R.id.like_button_user_comment).performClick();
		// The failure signs out, closes the Facebook session, shows the login dialog again and
		// toasts the expired-token text.
		waitUntil(() -> prefs.getAppUserId() == null);
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(detail.get().getString(R.string.facebook_token_expired), ShadowToast.getTextOfLatestToast());
	}

	/** Opens "my profile" from the menu and signs in from its login dialog. */
	private ActivityController<UserProfileActivity> openMyProfile() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "profile");
		ActivityController<UserProfileActivity> profile = Robolectric.buildActivity(UserProfileActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		signInWithTwitter(profile.get());
		profile.pause().resume();
		return profile;
	}

	@Test
	public void mySignedInProfileSavesBirthDateGenderAndThePlaceFoundForMyPosition() throws Exception {
		ActivityController<UserProfileActivity> profile = openMyProfile();
		// The details fragment, its view and the user name all load asynchronously, so the test
		// waits for all three before editing.
		waitUntil(() -> profile.get().getSupportFragmentManager().findFragmentByTag("detail") instanceof ProfileMyDetailsFragment
				&& profile.get().getSupportFragmentManager().findFragmentByTag("detail").getView() != null
				&& "fennolin_traveller".contentEquals(((TextView) profile.get().findViewById(R.id.profile_user_name)).getText()));
		ProfileMyDetailsFragment details = (ProfileMyDetailsFragment) profile.get().getSupportFragmentManager().findFragmentByTag("detail");
		details.onOptionsItemSelected(menuItem(R.id.edit_profile_option));

		details.getView().findViewById(R.id.age_button).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March and the stored date reads "3/20/1990
		// 00:00:00".
		picker.getDatePicker().updateDate(1990, 2, 20);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		details.getView().findViewById(R.id.gender_button).performClick();
		Dialog gender = ShadowDialog.getLatestDialog();
		((RadioButton) gender.findViewById(R.id.rd_female)).setChecked(true);
		gender.findViewById(R.id.gender_ok).performClick();

		LocationManager locations = (LocationManager) profile.get().getSystemService(Context.LOCATION_SERVICE);
		// With the network provider on, tapping the location button still makes a GPS request,
		// which the test waits for before reporting a position.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		details.getView().findViewById(R.id.location_button).performClick();
		waitUntil(() -> !shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		reportPosition(locations, 40.417, -3.704);
		TextView place = (TextView) details.getView().findViewById(R.id.location_text);
		// The place name is looked up from the reported position, so it is polled.
		waitUntil(() -> "Fennolin, Old Town".equals(place.getText().toString()));

		details.onOptionsItemSelected(menuItem(R.id.save_profile_option));
		int me = Integer.parseInt(prefs.getAppUserTwitterId());
		// Saving goes on in the background; once gender is no longer null on the server, the save
		// has landed.
		waitUntil(() -> !new JSONObject(WSHttp.getProfileDetailJSON(me, prefs.getIdGuide())).getJSONObject("profile").isNull("gender"));
		JSONObject saved = new JSONObject(WSHttp.getProfileDetailJSON(me, prefs.getIdGuide())).getJSONObject("profile");
		assertEquals("female", saved.getString("gender"));
		assertEquals("3/20/1990 00:00:00", saved.getString("birthDate"));
		assertEquals("Fennolin, Old Town", saved.getString("location"));
	}

	@Test
	public void anotherUsersProfileShowsTheirAgeAndGenderAndTakesASubscription() throws Exception {
		// Tom's birthday is tomorrow: he is 29 until then.
		Calendar birthday = Calendar.getInstance();
		// The birthday is set to tomorrow's date thirty years back: e.g. tomorrow being 5/12 gives
		// "05/12" of the year minus 30, and since that day has not yet come, the age shown is 29.
		birthday.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar.MONTH counts from 0, so one is added for the month in the string.
		String born = String.format(Locale.ROOT, "%02d/%02d/%d 00:00:00", birthday.get(Calendar.MONTH) + 1,
				birthday.get(Calendar.DAY_OF_MONTH), birthday.get(Calendar.YEAR) - 30);
		WSHttp.updateUserProfile(new JSONObject().put("birthDate", born).put("gender", "male").toString(), null, "seed-token-2", null, 2,
				prefs.getIdGuide());

		ListView list = openComments(101);
		signIn();
		row(list, indexOf(list, "Steep steps at the north gate")).findViewById(R.id.profile_button_user_comment).performClick();
		Intent open = shadowOf(detail.get()).getNextStartedActivity();
		// The row's profile button opens Tom Rambler's profile, user 2, by the "idProfile" extra.
		assertEquals(2, open.getIntExtra("idProfile", 0));
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
		waitUntil(() -> "Tom Rambler".contentEquals(((TextView) profile.findViewById(R.id.profile_user_name)).getText()));
		assertEquals("29", ((TextView) profile.findViewById(R.id.age_text)).getText().toString());
		assertEquals(profile.getString(R.string.gender_male), ((TextView) profile.findViewById(R.id.gender_text)).getText().toString());

		profile.findViewById(R.id.profile_like_user).performClick();
		waitUntil(() -> profile.getString(R.string.user_subscription_added, "Tom Rambler").equals(ShadowToast.getTextOfLatestToast()));
		// The profile is read with the signed-in user's id so the server tells whether they
		// subscribe; Tom now has one follower.
		JSONObject tom = new JSONObject(WSHttp.getProfileDetailWithSubscriptionsJSON(2, prefs.getIdGuide(), prefs.getAppUserTwitterId()));
		assertTrue(tom.getBoolean("subscribed"));
		assertEquals("1", tom.getString("followers"));
	}

	/** The comment texts of a profile tab's list. */
	private static String tab(UserProfileActivity profile, int position) throws Exception {
		// position selects the tab; its list fills asynchronously, so the method waits for a real
		// row before reading the texts.
		profile.getSupportActionBar().setSelectedNavigationItem(position);
		idle();
		Fragment shown = profile.getSupportFragmentManager().findFragmentById(R.id.detail_content_frame);
		ListView list = ((PullToRefreshListView) shown.getView().findViewById(R.id.ptr_list)).getRefreshableView();
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return texts(list);
	}

	@Test
	public void myActivityMentionsAndWallTabsShowWhatConcernsMe() throws Exception {
		ActivityController<UserProfileActivity> signedIn = openMyProfile();
		int me = Integer.parseInt(prefs.getAppUserTwitterId());
		JSONObject mine = new JSONObject().put("twitterOAuthToken", prefs.getTwitterAuthKey()).put("twitterOAuthTokenSecret", prefs.getTwitterAuthSecretKey());
		// Setup goes straight to the server: the user's own comment on 101, a mention of them by
		// user 2 on 102, and a subscription to user 2.
		WSHttp.sendComments(new JSONObject().put("appUser", mine).put("text", "Great walls").toString(), prefs.getIdGuide(), 101);
		WSHttp.sendComments(new JSONObject().put("appUser", new JSONObject().put("twitterOAuthToken", "seed-token-2"))
				.put("text", "@fennolin_traveller mind the steps").toString(), prefs.getIdGuide(), 102);
		WSHttp.sendUserSubscription(new JSONObject().put("appUserId", me).put("appUserSubscribedId", 2).toString());
		// The mention's push.
		LIGPushCounter.getInstance(RuntimeEnvironment.getApplication()).addMentionsCounter();

		// A new profile screen is built from the signed-in one's intent, so it loads with all the
		// data just sent.
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, signedIn.getIntent()).setup().get();
		// The own profile has four tabs, and the third carries a custom view.
		assertEquals(4, profile.getSupportActionBar().getNavigationItemCount());
		assertNotNull(profile.getSupportActionBar().getTabAt(2).getCustomView());
		assertTrue(tab(profile, 1).contains("Great walls"));
		assertTrue(tab(profile, 2).contains("@fennolin_traveller mind the steps"));
		// Opening the mentions tab clears both the local counter and the server's unread count.
		assertEquals(0, LIGPushCounter.getInstance(profile).getMentionsCounter());
		assertEquals(0, new JSONObject(WSHttp.getProfileDetailJSON(me, prefs.getIdGuide())).getInt("unreadMentions"));
		// The wall tab shows comments of subscribed users, so Tom's comment appears there.
		assertTrue(tab(profile, 3).contains("Steep steps at the north gate"));
	}

	@Test
	public void theMenuSearchFindsUsersAndTopCommentersAndOpensTheirProfile() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		EditText search = (EditText) main.findViewById(R.id.search_text);
		long now = SystemClock.uptimeMillis();
		// A touch down and up on the search field is what lets the users button search.
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		search.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		main.findViewById(R.id.button_users).performClick();
		ListView menu = (ListView) main.findViewById(R.id.sliding_list_menu);
		// Without a query the users button lists two users, Ada Walker first.
		waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() == 2);
		assertEquals("Ada Walker", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.profile_user_name)).getText().toString());

		search.setText("tom");
		// The search action on "tom" narrows the list to one user.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitUntil(() -> menu.getAdapter().getCount() == 1);
		assertEquals("Tom Rambler", ((TextView) menu.getAdapter().getView(0, null, menu).findViewById(R.id.profile_user_name)).getText().toString());
		// Clicking the row starts the user's profile with their id, 2, as "idProfile".
		menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("idProfile", 0));
	}
}
