/*
 * Robolectric tests of the app's services: push messages and their notification history, the push,
 * Twitter and media download settings, media list parsing, encrypted downloads and the fun photo
 * camera screen. Pushes arrive as broadcasts of the messaging RECEIVE action. Settings screens are
 * reached by building each activity from the Intent the previous screen started or a preference
 * carries. Several tests set up the stub server and online state before the app starts. They then
 * wait on toasts or server records, because the work ends after the call that starts it.
 */
package com.daldetor.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.ShadowPictureCamera;
import com.daldetor.amazonsns.LIGPushCounter;
import com.daldetor.amazonsns.NotificationsCounter;
import com.daldetor.amazonsns.PushManager;
import com.daldetor.multimedia.PhotoActivity;
import com.daldetor.parser.FilteredMediaHandler;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.BundleParams;
import com.daldetor.views.fragments.SherelockPreferenceSettings;
import com.daldetor.views.fragments.PullToRefreshNotificationDetailSherlock;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;
import com.twitter.android.ShareOnTwitterButton;
import com.twitter.android.TwitterButtonPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

public class ServicesTest extends GuideTestCase {

	/** A push as Google's messaging delivers it to the app. */
	private static void push(String type, String title, String message) {
		// The broadcast is limited to the app's own package. idle then lets the receiver finish
		// before the caller checks counters and notifications.
		Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("type", type).putExtra("title", title).putExtra("message", message);
		RuntimeEnvironment.getApplication().sendBroadcast(received);
		idle();
	}

	/** The titles the notification history lists. */
	private static List<String> titles(PullToRefreshNotificationDetailSherlock history) throws Exception {
		ListView list = history.getListView();
		// Waits for at least one row beyond the header and footer views, then reads each row's
		// title in list order.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		List<String> titles = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_notification)).getText().toString());
		}
		return titles;
	}

	@Test
	public void aBroadcastPushIsStoredCountedAndNotifiedAndItsTapOpensTheHistoryWhichClearsTheBadge() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		push("broadcast", "Saturday's market", "Music at the Clock Square at 9 pm");

		// A broadcast push raises the notification count to 1, shows "1" on the badge and posts a
		// notification whose text is the message.
		assertEquals(1, NotificationsCounter.getNotificationsCount());
		View icon = main.findViewById(R.id.app_icon_sliding_menu);
		// The badge is the second child of the app icon's parent.
		TextView badge = (TextView) ((ViewGroup) icon.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("Music at the Clock Square at 9 pm", shadowOf(shown).getContentText().toString());
		// A mention arriving afterwards leaves the broadcast's tap as it was.
		push("mention", "fennolin_traveller", "@fennolin_traveller mind the steps");

		// The tap: the launcher, then the main screen with the push's type, then the history.
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		// Each screen is built from the Intent its predecessor started. The splash's next screen
		// appears only after setup, so it is awaited.
		LetItGuideSplashActivity2 splash = Robolectric.buildActivity(LetItGuideSplashActivity2.class, tap).setup().get();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		SlidingMenuFragmentActivity reopened = Robolectric.buildActivity(SlidingMenuFragmentActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		Intent historyIntent = shadowOf(reopened).getNextStartedActivity();
		assertEquals(PullToRefreshNotificationDetailSherlock.class.getName(), historyIntent.getComponent().getClassName());
		PullToRefreshNotificationDetailSherlock history = Robolectric.buildActivity(PullToRefreshNotificationDetailSherlock.class, historyIntent)
				.setup().get();
		// Stored as sent, apostrophe and all.
		assertTrue(titles(history).toString(), titles(history).contains("Saturday's market"));
		// Opening the history resets the count to 0.
		assertEquals(0, NotificationsCounter.getNotificationsCount());
	}

	@Test
	public void aMentionPushRaisesTheMentionsCounterAndAPushWithNoTypeIsIgnored() throws Exception {
		startApp();
		push("mention", "fennolin_traveller", "@fennolin_traveller mind the steps");
		push(null, "Hello", "No type");
		// The mention counts only as a mention, leaving the notifications count at 0. The push
		// with a null type changes neither counter.
		assertEquals(1, LIGPushCounter.getInstance(RuntimeEnvironment.getApplication()).getMentionsCounter());
		assertEquals(0, NotificationsCounter.getNotificationsCount());
	}

	@Test
	public void onlineTheHistoryListsTheServersNotifications() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		// The app icon's click starts the notification history.
		main.onAppIconClick(null);
		PullToRefreshNotificationDetailSherlock history = Robolectric.buildActivity(PullToRefreshNotificationDetailSherlock.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The festival is only on the server.
		assertTrue(titles(history).contains("Festival"));
	}

	/** The main screen's settings, then the screen one of its entries opens. */
	private static Intent settingsEntry(SlidingMenuFragmentActivity main, String key) {
		// Returns the entry's Intent without starting it, so the caller builds the target screen
		// itself.
		main.onSettingsClick(null);
		SherelockPreferenceSettings settings = Robolectric.buildActivity(SherelockPreferenceSettings.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		return settings.findPreference(key).getIntent();
	}

	private static void click(Preference preference) {
		// The click listener is called directly, so a preference without one throws a
		// NullPointerException here.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void pushSettingsTurnTheDevicesPushOffAndOnAgain() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		// The device's ARN is read from the "Amazon_SNS_Properties" preferences. The server's
		// record for it starts with push enabled.
		String arn = main.getSharedPreferences("Amazon_SNS_Properties", Context.MODE_PRIVATE).getString("amazonArn", null);
		assertTrue(server.getDevice(arn).getBoolean("pushEnabled"));
		NotificationSettings settings = Robolectric.buildActivity(NotificationSettings.class, settingsEntry(main, "pushPreferences")).setup().get();
		CheckBoxPreference push = (CheckBoxPreference) settings.findPreference("activarNotificaciones");
		assertTrue(push.isChecked());

		// Click and save turn push off. The wait covers both the server record and PushManager, so
		// the second toggle starts from the saved state.
		click(push);
		settings.onMenuItemSelected(0, menuItem(R.id.save_menupref2));
		// The device's own record of the change comes after the server's; the next save reads it.
		waitUntil(() -> !server.getDevice(arn).getBoolean("pushEnabled") && !PushManager.isEnabled());
		// The second toggle and save turn push back on at the server.
		click(push);
		settings.onMenuItemSelected(0, menuItem(R.id.save_menupref2));
		waitUntil(() -> server.getDevice(arn).getBoolean("pushEnabled"));
	}

	@Test
	public void twitterSettingsKeepTheChoicesAndItsButtonSignsInAndOut() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		Intent open = settingsEntry(main, BundleParams.LOAD_PREFERENCES_SETTINGS_TWITTER_PREFERENCES);
		TwitterSettings settings = Robolectric.buildActivity(TwitterSettings.class, open).setup().get();
		// Forget the account, share comments.
		click(settings.findPreference("recordarTwitter"));
		click(settings.findPreference("compartirComentariosTwitter"));
		// Saving writes both choices to Preferences, where they are read back below.
		settings.onMenuItemSelected(0, menuItem(R.id.save_menupref2));
		Preferences prefs = Preferences.getInstance(settings);
		assertFalse(prefs.getSaveTwitterAccount());
		assertTrue(prefs.getShareTwitterMessage());

		// The first click starts the sign-in Intent, which authorizeOnTwitter completes. The
		// second click signs out through TwitterAuthorization, leaving no auth key and no user id.
		ShareOnTwitterButton button = ((TwitterButtonPreference) settings.findPreference("loginTwitterButton")).getTwitterButton();
		button.performClick();
		authorizeOnTwitter(shadowOf(settings).getNextStartedActivity());
		button.performClick();
		Robolectric.buildActivity(TwitterAuthorization.class, shadowOf(settings).getNextStartedActivity()).setup();
		assertEquals(null, prefs.getTwitterAuthKey());
		assertEquals(null, prefs.getAppUserTwitterId());
	}

	/** Starts the media downloads screen's download and waits for its end. */
	private static MediaDownloaderSettings download(Intent open) throws Exception {
		MediaDownloaderSettings downloads = Robolectric.buildActivity(MediaDownloaderSettings.class, open).setup().get();
		click(downloads.findPreference("downloadButton"));
		// The expected toast text comes from the same string resource the screen uses; the
		// download has ended when that toast is the latest.
		String done = downloads.getString(R.string.not_error_download_images);
		waitUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		return downloads;
	}

	@Test
	public void mediaDownloadsBringTheImagesMapAndAudioWhereTheirReadersLook() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		download(settingsEntry(main, BundleParams.LOAD_PREFERENCES_SETTINGS_LIG_DOWNLOADER));

		String folder = AssetsUtils.getSDPath(main);
		// Bytes 1 to 3 of a PNG file are the letters P, N and G of its signature, so the image was
		// stored unencrypted.
		byte[] walls = Files.readAllBytes(Paths.get(folder + "walls.png"));
		assertTrue(walls[1] == 'P' && walls[2] == 'N' && walls[3] == 'G');
		// The map archive arrives byte for byte as served, in the OSM maps folder. The audio lands
		// in the audio folder, and the downloaded flag is set.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/guideserver/media/maps/guide_map.zip")),
				Files.readAllBytes(Paths.get(AssetsUtils.getSDOSMapsPath(main) + "guide_map.zip"))));
		assertTrue(new File(AssetsUtils.getSDAudioPath(main) + "walls_tour.mp3").length() > 0);
		assertTrue(Preferences.getInstance(main).getMediaDownloaded());
	}

	@Test
	public void anIndentedMediaListKeepsItsAddressesAndNamesAsWritten() throws Exception {
		FilteredMediaHandler handler = new FilteredMediaHandler();
		// The indentation between elements must not leak into the values; url and localname keep
		// exactly the text between their tags.
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<media>\n  <images>\n    <image>\n"
				+ "      <url>Media/images/arts.png</url>\n      <localname>arts.png</localname>\n    </image>\n  </images>\n</media>").getBytes()), handler);
		assertEquals("Media/images/arts.png", handler.getMedia().getImageItem(0).getUrlImage());
		assertEquals("arts.png", handler.getMedia().getImageItem(0).getLocalNameImage());
	}

	@Test
	public void withEncryptionTheDownloadedImagesAreStoredEncryptedAndStillShow() throws Exception {
		startServer();
		setOnline(true);
		SlidingMenuFragmentActivity main = startApp();
		// What the splash stores for a guide that encrypts its files.
		Preferences.getInstance(main).setEncriptationEnable(true);
		download(settingsEntry(main, BundleParams.LOAD_PREFERENCES_SETTINGS_LIG_DOWNLOADER));

		String walls = AssetsUtils.getSDPath(main) + "walls.png";
		byte[] stored = Files.readAllBytes(Paths.get(walls));
		// Encrypted, the file lacks the PNG signature at bytes 1 to 3, yet reading it with
		// decryption on still yields a bitmap.
		assertFalse("stored as a PNG", stored[1] == 'P' && stored[2] == 'N' && stored[3] == 'G');
		assertNotNull(AssetsUtils.getEncryptedBitmapInSD(main, walls, true));
	}

	@Test
	@Config(shadows = ShadowPictureCamera.class)
	public void theFunPhotoSavesItsCaptureAndSwitchesToTheFrontCamera() throws Exception {
		// Registers a back camera as id 0 and a front camera as id 1 with ShadowCamera.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(1, front);
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "funny_photo");
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		SurfaceView preview = (SurfaceView) photo.findViewById(R.id.surface_camera);
		ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		// Every callback the screen registered on the fake holder is driven through created, then
		// changed with a 320 × 470 surface. After that, the back camera, id 0, is the one opened.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
			callback.surfaceCreated(surface);
			callback.surfaceChanged(surface, PixelFormat.RGBA_8888, 320, 470);
		}
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());

		// The photo is saved later, signalled by the photo_ok toast. Exactly one non-empty
		// fancy_photo_*.jpg must then be in the SD folder.
		photo.capturePhoto(null);
		String saved = photo.getString(R.string.photo_ok);
		waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
		File[] photos = new File(AssetsUtils.getSDPath(photo)).listFiles((dir, name) -> name.startsWith("fancy_photo_") && name.endsWith(".jpg"));
		assertEquals(1, photos.length);
		assertTrue(photos[0].length() > 0);

		// Switching opens the front camera, id 1.
		photo.changeCamera(null);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
	}

	@Test
	public void withNoCameraTheFunPhotoSaysSoAndIgnoresCaptures() throws Exception {
		SlidingMenuFragmentActivity main = startApp();
		clickMenu(main, "funny_photo");
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With no camera info registered, switching shows the no_front_camera toast. The capture
		// afterwards must return without throwing.
		photo.changeCamera(null);
		assertEquals(photo.getString(R.string.no_front_camera), ShadowToast.getTextOfLatestToast());
		photo.capturePhoto(null);
	}
}
