/*
 * Runs a two-stage Twitter flow in one activity, with state shared through the singleton
 * TwitterInstance. When the session is not authorized, onResume shows a WebView with the
 * authorization URL, and onLoadResource watches every loaded URL for the return host carrying
 * oauth_token and oauth_verifier. On that return it completes authorization, builds a profile JSON
 * from the access token, the share flag and any stored push identifiers, and uploads it on an
 * AsyncTask whose reply either stores the server's profile id or logs out again. The "onlyAuth"
 * extra decides whether the activity then closes or switches to the compose layout, where the
 * button posts the typed text and finishes.
 */
package com.daldetor.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.amazonsns.PushManager;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.SherelockPreferenceSettings;
import com.daldetor.views.fragments.social.model.ProfileJSON;
import com.daldetor.views.fragments.social.model.ProfileParserJSON;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.fennolin.guide.R;
import com.twitter.android.TwitterInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Actividad para determinar la autorização en twitter
 * 
 * 
 */
public class TwitterAuthorization extends Activity {

	/**
	 * Built once in onCreate and started only from the settings menu item.
	 */
	private Intent settings;

	private TwitterInstance twitterInstance;

	/**
	 * Holds the most recent upload task started by createUserProfile.
	 */
	private CreateProfileDataTask loaderProfile;

	/**
	 * Written by createUserProfile before the task is executed and read in doInBackground, so it
	 * must be set before execute() is called.
	 */
	private String profileJSON;

	private WebView webView;

	private ImageButton postTweet;

	/**
	 * Base of the remaining-characters counter, which shows MAX_CHARS minus the current length: 45
	 * typed characters display 75.
	 */
	private final static int MAX_CHARS = 120;

	private EditText text;

	private TextView caracteres;

	private ImageView icon;

	private TextView label;

	/**
	 * Host compared with the host of every resource URL the WebView loads; a match marks the OAuth
	 * return.
	 */
	private final static String ligWeb = "www.oauth-return.example";

	/**
	 * Taken from the "onlyAuth" extra; when true the compose screen is never shown, and an already
	 * authorized session is logged out instead.
	 */
	private boolean noPost;

	private Resources res;

	/**
	 * Assigned by createDialog; destroyDialog dereferences it, so createDialog has to run first.
	 */
	private ProgressDialog progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// permitimos operaciones de red en el hilo principal.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			// Calls made directly on the UI thread, such as the authorization and profile building
			// in onLoadResource, are therefore not rejected if they reach the network.
			final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		twitterInstance = TwitterInstance.getInstance(this);

		settings = new Intent(this, SherelockPreferenceSettings.class);
		// getExtras() is dereferenced, so the starting intent must carry extras; a missing
		// "onlyAuth" key reads as false.
		noPost = getIntent().getExtras().getBoolean("onlyAuth");

		res = this.getResources();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-evaluated on every resume, so coming back from settings re-routes: unauthorized opens
		// the login page, authorized opens compose, and authorized with noPost acts as a logout
		// toggle that refreshes the share button with the new state and closes.
		if (!twitterInstance.isAuthorized()) {
			loadTweetAuth();
		} else {
			if (!noPost)
				loadTweetPost();
			else {
				twitterInstance.twitterLogout();
				twitterInstance.getShareTwitterButton().init(twitterInstance.isAuthorized());
				finish();
			}
		}
	}

	private void setUpViews() {
		webView = (WebView) findViewById(R.id.twitter_web_view);
		webView.setWebViewClient(webViewClient);
		webView.setVisibility(View.VISIBLE);
		// Cookies are wiped before each login page so the WebView does not reuse an earlier web
		// session.
		clearCookies();
	}

	/**
	 * Every findViewById here targets R.layout.twitter_post, so setContentView for that layout
	 * must come first.
	 */
	private void setUpViewsTweet() throws IllegalStateException {
		loadBackground();
		text = (EditText) findViewById(R.id.twitter_post_text);
		text.addTextChangedListener(new ContadorCaracteres());
		postTweet = (ImageButton) findViewById(R.id.twitter_post_button);

		postTweet.setBackgroundColor(Color.TRANSPARENT);
		postTweet.setAdjustViewBounds(true);

		caracteres = (TextView) findViewById(R.id.twitter_caracteres);
		caracteres.setText(String.valueOf(MAX_CHARS));

		label = (TextView) findViewById(R.id.twitter_label);
		// Name and icon are fetched on worker threads and appear once they arrive.
		loadUserName(label);

		icon = (ImageView) findViewById(R.id.twitter_user_image);
		loadUserIcon(icon);

		final ImageView linRoot = (ImageView) findViewById(R.id.twitter_back);
		// An alpha of 96 out of 255 dims the background to about 38 percent opacity.
		linRoot.setAlpha(96);

		postTweet.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Authorization is checked again at click time; in every branch a status
					// message is left on twitterInstance and the activity finishes. An
					// IllegalStateException from posting is handled as a broken session: logout
					// and share-button refresh.
					if (twitterInstance.isAuthorized()) {
						twitterInstance.postSimpleTweet(text.getText().toString());
						twitterInstance.setMessage(res.getString(R.string.post));
					} else {
						twitterInstance.setMessage(res.getString(R.string.noPost));
					}
				} catch (IllegalStateException e) {
					twitterInstance.setMessage(res.getString(R.string.noPost));
					twitterInstance.twitterLogout();
					twitterInstance.getShareTwitterButton().init(twitterInstance.isAuthorized());
				}
				finish();
			}
		});
	}

	private void loadUserName(final TextView text) {
		new Thread(new Runnable() {
			public void run() {
				final String name = twitterInstance.getUserName();
				// la vista solo se puede modificar desde el hilo de la UI
				text.post(new Runnable() {
					public void run() {
						if (name != null) {
							// Appends to the label's existing text: label "Hello" and name "ana"
							// give "Hello ana?"; with no name only "?" is appended.
							text.setText(label.getText() + " " + name + "?");
						} else {
							text.setText(label.getText() + "?");
						}
					}
				});
			}
		}).start();
	}
	

	private void loadUserIcon(final ImageView icon) {
		new Thread(new Runnable() {
			public void run() {
				final String userIconPath = twitterInstance.getUserIcon();

				// With no icon path, or when the download yields null, the view keeps the image
				// from the layout.
				if (userIconPath != null) {
					
					final Drawable iconDraw = ImageOperations(userIconPath);

					icon.post(new Runnable() {
						public void run() {
							if (iconDraw != null) {
								icon.setImageDrawable(iconDraw);
								icon.setAdjustViewBounds(true);
							}
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Opens the URL content through fetch, decodes it into a Drawable and closes the stream; a
	 * malformed URL or I/O error prints the trace and returns null. The cast requires getContent
	 * to hand back an InputStream.
	 */
	private Drawable ImageOperations(String url){
	    try{
	        InputStream is = (InputStream) this.fetch(url);
	        Drawable d = Drawable.createFromStream(is, "src");
	        is.close();
	        return d;
	    }catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	private Object fetch(String address) throws MalformedURLException,IOException {
	    // Returns URL.getContent() unchanged; the caller decides what type it expects.
	    URL url = new URL(address);
	    Object content = url.getContent();
	    return content;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Cargar la ventana para publicar un tweet.
	 * 
	 */
	private void loadTweetPost() {
		// Replaces the whole layout, so views from the login screen are gone afterwards; reached
		// from onResume and from the OAuth return.
		setTitle(R.string.postScreen);
		setContentView(R.layout.twitter_post);
		setUpViewsTweet();
	}

	/**
	 * Cargar la ventana de WebView para twitter.
	 * 
	 */
	private void loadTweetAuth() {
		setTitle(R.string.loginScreen);
		setContentView(R.layout.twitter_view);
		setUpViews();
		String authURL = twitterInstance.beginAuthorization();
		// When beginAuthorization yields null, no page is loaded and the empty WebView stays on
		// screen.
		if (authURL != null)
			webView.loadUrl(authURL);
	}

	private WebViewClient webViewClient = new WebViewClient() {

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Every load error is reported as a long toast with the WebView's own description.
			Toast.makeText(TwitterAuthorization.this, "ERROR - " + description, Toast.LENGTH_LONG).show();
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		// The OAuth callback is detected on every resource load by matching its host against
		// ligWeb. URLs without a host are passed on, and any exception closes the activity.
		public void onLoadResource(WebView view, String url) {
			try {
				//comprobamos la dirección de retorno.
				Uri uri = Uri.parse(url);
				if (ligWeb.equals(uri.getHost())) {
					//Si es la dirección, carga el valor de la url para auntenticarse
					String token = uri.getQueryParameter("oauth_token");
					String oauth_verifier = uri.getQueryParameter("oauth_verifier");
					// Both parameters must be present; a return URL missing either is ignored and
					// the login page stays visible.
					if (token != null && oauth_verifier != null) {
						webView.setVisibility(View.INVISIBLE);
						// authorized runs before createUserProfile, because the profile reads the
						// access token from getTwitter().
						twitterInstance.authorized(oauth_verifier);
						createUserProfile();
						if (!noPost) {
							loadTweetPost();
						} else {
							finish();
						}
					}
				} else {
					super.onLoadResource(view, url);
				}
			} catch (Exception e) {
				finish();
			}
		}

		public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
		}

	};

	public void createDialog() {
		// Cancelable dialog with an empty title and the R.string.load message.
		progressBar = ProgressDialog.show(this, "", getResources().getString(R.string.load));
		progressBar.setCancelable(true);
	}

	public void destroyDialog() {
		// Dismisses only while showing, so a second call is harmless.
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	// Genera el menu
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clearing first keeps repeated calls from duplicating the submenu items.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.submenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	// Opciones del menu segun su id
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean salir = true;
		switch (item.getItemId()) {
		case R.id.settings_submenu:
			startActivity(settings);
			break;
		case R.id.atras_submenu:
			// Leaving through the back item records the noPost message; the hardware back key
			// below closes without setting one.
			twitterInstance.setMessage(res.getString(R.string.noPost));
			finish();
			break;
		default:
			salir = super.onMenuItemSelected(featureId, item);
			break;
		}
		return salir;
	}

	// Eventos al pulsar las teclas, boton retroceso.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void clearCookies() {
		// The legacy CookieSyncManager needs createInstance before getInstance; sync() then
		// flushes the removals to storage.
		CookieSyncManager.createInstance(TwitterAuthorization.this);
		CookieManager.getInstance().removeAllCookie();
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Only afterTextChanged does work; it reads caracteres at event time, which setUpViewsTweet
	 * assigns just after attaching the watcher.
	 */
	public class ContadorCaracteres implements TextWatcher {
		public void afterTextChanged(Editable arg0) {
			caracteres.setText(String.valueOf(MAX_CHARS - arg0.length()));
		}

		public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}
	}

	private void loadBackground() {
		// APPLY A BACKGROUND
		final ImageView linRoot = (ImageView) findViewById(R.id.twitter_back);
		BitmapDrawable tileMe = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.twitter_bg));
		// Only the X axis repeats the tile.
		tileMe.setTileModeX(Shader.TileMode.REPEAT);
		linRoot.setBackgroundDrawable(tileMe);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void createUserProfile() {

		try {
			// If building the profile throws, jsonProfile stays null, the JSONObject constructor
			// then throws, and the outer catch skips the upload entirely.
			String jsonProfile = null;
			try {
				jsonProfile = createJSONProfile(twitterInstance.getTwitter().getOAuthAccessToken().getToken(), twitterInstance.getTwitter().getOAuthAccessToken()
						.getTokenSecret(), twitterInstance.getPrefs().getShareTwitterMessage());
			} catch (TwitterException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Re-parsing checks that the hand-built string is valid JSON before it is stored in
			// compact form.
			JSONObject jsonProgram = new JSONObject(jsonProfile);
			profileJSON = jsonProgram.toString();
			loaderProfile = new CreateProfileDataTask();
			loaderProfile.execute();

		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends profileJSON with the guide API id off the UI thread and hands the server's reply to
	 * getProfileDetailResponse.
	 */
	private class CreateProfileDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			
		}

		@Override
		protected String doInBackground(Void... params) {
			String response = null;
			try {
				aGuideDatabase bd = aGuideDatabase.getInstance(getApplicationContext());
				// Stays "[]" only briefly: if any check fails, including getStatus() being false,
				// the task cancels itself, so onCancelled runs instead of onPostExecute.
				response = "[]";
				if ((twitterInstance != null) && (twitterInstance.getPrefs() != null) && (twitterInstance.getPrefs().getStatus()) && (bd != null)) {
					response = WSHttp.createUserProfile(profileJSON, bd.getGuideApiID());
				} else {
					cancel(true);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Every failure yields null, which getProfileDetailResponse treats as a failed
				// login.
				response = null;
			} catch (IOException ex) {
				ex.printStackTrace();
				response = null;
			} catch (Exception ex) {
				ex.printStackTrace();
				response = null;
			}
			return response;
		}

		@Override
		protected void onCancelled() {
		}

		protected void onPostExecute(String response) {
			if (!isCancelled()) {
				if (twitterInstance != null) {
					getProfileDetailResponse(response);
					if (twitterInstance.getHandler() != null) {
						// Schedules twitterInstance.showTime on its handler one second (1000 ms)
						// later.
						twitterInstance.getHandler().postDelayed(twitterInstance.showTime, 1000L);
					} 
				}
			}
		}
	}

	/**
	 * SE PREPARAN LOS DATOS PARA ENVIAR UN JSON AL SERVIDOR Y CREAR EL NUEVO
	 * perfil.
	 * 
	 * "twitterOAuthToken" → OAuth Twitter (Opcional)
	 * "twitterOAuthTokenSecret" → OAuth Twitter (Opcional)
	 * "twitterShare" → Compartir en Twitter (Opcional)
	 * "registrationId" → RegistrationId del dispositivo para las
	 * notificaciones push (Opcional) "amazonArn" → Identificador amazon si ya
	 * hay uno "udid" → IDENTIFICADOR UNICO DE USUARIO "device" → Tipo de
	 * dispositivo. "appVersion" → Version de la aplicacion
	 */
	private String createJSONProfile(String oAuth, String oAuthSecret, boolean isSharedProfile) {
		// Every optional field ends in ", " and appVersion always closes the object, so any
		// combination stays well formed: with no token and no push ids the result is {"udid":"…",
		// "device":"android", "appVersion":"…"}.
		String jsonProfile = "{";

		// Token, secret and share flag are written only together, when both token strings are
		// non-null.
		if ((oAuth != null) && (oAuthSecret != null)) {
			jsonProfile += "\"twitterOAuthToken\":\"" + oAuth + "\", ";
			jsonProfile += "\"twitterOAuthTokenSecret\":\"" + oAuthSecret + "\", ";
			jsonProfile += "\"twitterShare\":" + (isSharedProfile) + ", ";
		}

		SharedPreferences sharedPref = twitterInstance.getActivity().getSharedPreferences("Amazon_SNS_Properties", MODE_PRIVATE);

		// Push identifiers come from the "Amazon_SNS_Properties" preferences of the instance's
		// activity and are added only when stored.
		String regId = sharedPref.getString("registrationId", null);
		String amazonArn = sharedPref.getString("amazonArn", null);

		if (regId != null) {
			jsonProfile += "\"registrationId\":\"" + regId + "\", ";
		}

		if (amazonArn != null) {
			jsonProfile += "\"amazonArn\":\"" + amazonArn + "\", ";
		}

		String uniqueID = Utils.getUniqueCode(this);
		jsonProfile += "\"udid\":\"" + uniqueID + "\", ";
		jsonProfile += "\"device\":\"android\", ";
		String appVersion = Utils.getVersionCode(twitterInstance.getActivity());
		jsonProfile += "\"appVersion\":\"" + appVersion + "\"}";

		return jsonProfile;
	}

	private final void getProfileDetailResponse(String response) {
		if (response != null) {
			ProfileParserJSON profileParser = new ProfileParserJSON(response);
			profileParser.parseProfileJSON();
			final ProfileJSON profileItem = profileParser.getProfileJSON();

			// A reply that does not parse into a profile, or carries profile id 0, counts as
			// failure: logout, share-button refresh and an error toast.
			if ((profileItem == null) || (profileItem.getUserProfileID() == 0)) {
				twitterInstance.twitterLogout();
				twitterInstance.getShareTwitterButton().init(twitterInstance.isAuthorized());
				Toast.makeText(twitterInstance.getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
			} else {
				// On success the id is stored as a string, mentions push is turned on if push is
				// enabled, the FacebookInstance session is logged out, and the app user id is
				// cleared.
				twitterInstance.getPrefs().setAppUserTwitterId(Integer.toString(profileItem.getUserProfileID()));
				// ---> debo regsitrar el push si está activado.
				if ((PushManager.isEnabled()) && (!PushManager.isMentionsEnabled())) {
					PushManager.enableMentionsPush();
				}

				if (FacebookInstance.getInstance((Activity) twitterInstance.getActivity()) != null) {
					FacebookInstance.getInstance((Activity) twitterInstance.getActivity()).logoutFacebook(true);
				}

				twitterInstance.getPrefs().setAppUserId(null);
			}
		} else {
			// A null response takes the same failure path as an invalid profile.
			twitterInstance.twitterLogout();
			twitterInstance.getShareTwitterButton().init(twitterInstance.isAuthorized());
			Toast.makeText(twitterInstance.getActivity(), R.string.comment_error, Toast.LENGTH_LONG).show();
		}
	}

}
