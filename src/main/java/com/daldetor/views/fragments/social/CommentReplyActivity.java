/*
 * Shows one comment, passed in through intent extras, as the first row of a swipeable list and
 * lets the user post a reply whose text begins with an "@name " prefix that a TextWatcher keeps
 * from being edited away. A send click builds the reply JSON by string concatenation, checks it
 * with JSONObject, stores it in commentJSON and starts wsSendComment on a new Thread. That worker
 * posts the raw response to the handler with arg1 SEND_COMMENT; the handler, on the main thread,
 * checks the Facebook session, parses the reply and appends it to the list. Facebook and Twitter
 * tokens live in fields that refreshSocialNetworksTokens fills from the login singletons and
 * stored preferences on each resume, and the workers read them from their own threads; with no
 * usable token the login dialog opens instead of sending. The activity also loads the user
 * background, an ad and an optional image attachment, and cleanCommentsFragment drops its
 * references on destroy.
 */
package com.daldetor.views.fragments.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowReplyCommentFragmentAdapter;
import com.daldetor.ads.ABSAdManagerListener;
import com.daldetor.ads.AdManager;
import com.daldetor.commentimage.CommentImageManager;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.RowCommentList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.IShowedFragment;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.daldetor.webservices.WSHttp;
import com.facebook.Session;
import com.facebook.android.FacebookInstance;
import com.facebook.android.LoginButton;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.google.android.gms.ads.AdView;
import com.fennolin.guide.R;
import com.twitter.android.ShareOnTwitterButton;
import com.twitter.android.TwitterInstance;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * Shows a comment and allows replying to it.
 */
public class CommentReplyActivity extends SherlockFragmentActivity implements IShowedFragment {

    /**
     * List comment
     */
    private RowCommentList list;
    /**
     * Row comment adapter
     */
    private NewRowReplyCommentFragmentAdapter rowCommentAdapter;
    /**
     * General View
     */
    private LinearLayout linRoot;
    /**
     * Layout used cover the text used to write new comment
     */
    private LinearLayout writeCommentBar;
    /**
     * Button to send comment
     */
    private ImageButton sendText;
    /**
     * Receives the results of the worker threads
     */
    private Handler handler;
    /**
     * List showing the comments
     */
    private SwipeListView listView;
    /**
     * Stored user preferences
     */
    private Preferences prefs;
    /**
     * Dialog used to login on facebook or twitter
     */
    private Dialog dialogLogin;
    /**
     * Whether the menu is hidden
     */
    private boolean noShowMenu = true;
    /**
     * Facebook access token
     */
    private String accessToken;
    /**
     * Twitter access token
     */
    private String accessTokenTwitter;
    /**
     * Twitter access secret token
     */
    private String accessTokenTwitterSecret;
    /**
     * Thread used to load more contents
     */
    private GetDataTask loader = null;
    /**
     * Url more contents
     */
    private String previousReview;
    /**
     * Bollean indicate if exist more contents
     */
    private boolean isMoreReviews;
    /**
     * Points to ProgressBar layout
     */
    private ProgressBar pBar;
    /**
     * Edittext used to write the comment
     */
    private EditText text;
    /**
     * TextView used to hold the count of characters remaining (250) in comment
     */
    private TextView textCount;
    /**
     * TextWatcher attached to EditText
     */
    private TextWatcher textEditorWatcher;
    /**
     * Holds the User's name to reply to comment
     */
    private String userName;
    /**
     * Holds the selection of text start point
     */
    private int mStart;
    /**
     * Holds the number of characters before the selection change of text
     */
    private int mCount;
    /**
     * Holds the number of characters after the selection change of text
     */
    private int mAfter;
    /**
     * Whether the comment is shared on facebook
     */
    private boolean shareFacebook;
    /**
     * Check used to set the status of facebook
     */
    CheckedTextView checkFacebook;
    /**
     * Whether the comment is shared on twitter
     */
    private boolean shareTwitter;
    /**
     * Check used to set the status of twitter
     */
    CheckedTextView checkTwitter;
    /**
     * Current language code
     */
    private String lang;
    /**
     * JSON of the comment to send
     */
    private String commentJSON;
    /**
     * JSON of the vote to send
     */
    private String likeJSON;
    /**
     * Value to value used to invoke the worker to obtain likes
     */
    private static final int GET_TEXT_LIKES = 0;
    /**
     * Value to value used to invoke the worker to obtain comments
     */
    private static final int GET_COMMENTS = 1;
    /**
     * Value to value used to invoke the worker to vote(likes/dislikes)
     */
    private static final int SEND_LIKE = 2;
    /**
     * Value to value used to invoke the worker to send comment
     */
    private static final int SEND_COMMENT = 3;
    /**
     * Const used if user like activity
     */
    public static final String POSITIVE_VOTE = "1";
    /**
     * Const used if user dont like activity
     */
    public static final String NEGATIVE_VOTE = "-1";
    /**
     * Const used if user don't known if like or dont like activity
     */
    public static final String NEUTRAL_VOTE = "0";
    /**
     * Used to distinguish if is a comment or a like
     */
    public static final String FLAG_COMMENT = "true";
    /**
     * Used to distinguish a null string
     */
    public static final String NULL = "null";
    /**
     * ID profile
     */
    private int idProfile;
    /**
     * Id of the user who wrote the comment
     */
    private String idUser;
    /**
     * Comment id
     */
    private int idComment;
    /**
     * Comment name
     */
    private String commentName;
    /**
     * Comment icon
     */
    private String commentIcon;
    /**
     * Comment text
     */
    private String commentText;
    /**
     * Comment likes
     */
    private int commentLikes;
    /**
     * Comment dislikes
     */
    private int commentDislikes;
    /**
     * Comment time
     */
    private String commentTime;
    /**
     * Whether the comment's user is a moderator
     */
    private boolean isUserModerator;
    /**
     * The current place identification, used to send like to server
     */
    private int idAttraction;
    /**
     * Key of the json received from the webservice in the message bundle
     */
    private final String TAG_JSON = "json";
    /**
     * Used to manage the AdView object
     */
    private AdView adView;
    /**
     * This handles advertising
     */
    private ABSAdManagerListener adListener;
    /**
     * Layout used contain AdView
     */
    private LinearLayout adContainer;
    /**
     * Used to finish this activity and reload the parent
     */
    public boolean finishParent = false;
    /**
     * Class used to captura image gallery
     */
    private CommentImageManager commentImageManager;
    /**
     * Comment image (if posseed and exist)
     */
    private String imageComment;

    public static CommentReplyActivity newInstance(int idAttraction, String titleAtrac, int idComment) {
        CommentReplyActivity f = new CommentReplyActivity();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme and the indeterminate progress feature are set before super.onCreate and
        // setContentView because window features must be requested before any content is added;
        // this feature is what later lets setProgressBarVisible and setProgressBarGone toggle the
        // action bar spinner.
        setTheme(Utils.BASE_THEME);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setSupportProgressBarIndeterminate(true);
        super.onCreate(savedInstanceState);
        // With no extras every comment field keeps its default (0, null or false), and
        // showCommentToReply still inserts a row built from those defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.idAttraction = bundle.getInt("idAttraction");
            this.idComment = bundle.getInt("idComment");
            this.idUser = bundle.getString("idUser");
            this.commentName = bundle.getString("commentName");
            this.commentIcon = bundle.getString("commentIcon");
            this.commentText = bundle.getString("commentText");
            this.commentLikes = bundle.getInt("commentLikes");
            this.commentDislikes = bundle.getInt("commentDislikes");
            this.commentTime = bundle.getString("commentTime");
            // A missing profile id falls back to 0; the value is only handed to each adapter this
            // class builds.
            this.idProfile = bundle.getInt("idProfile", 0);
            this.isUserModerator = bundle.getBoolean("isUserModerator", false);
            this.imageComment = bundle.getString("commentImage");// Comment image (if posseed and exist)
        }
        // The layout must be inflated before initData, which looks up every view through linRoot.
        setContentView(R.layout.new_conversation_fragment);
        linRoot = (LinearLayout) findViewById(R.id.comments_detail2_root);
        // Home-as-up shows the back arrow that onOptionsItemSelected turns into a call to
        // finish().
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initData(linRoot);
        GAApplication.sendFragmentSelectedToAnalytics("/Reply", idComment);
    }

    public boolean isNoShowMenu() {
        return noShowMenu;
    }

    public void setNoShowMenu(boolean noShowMenu) {
        this.noShowMenu = noShowMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res;
        switch (item.getItemId()) {
            // The up arrow ends the activity through the overridden finish(), so the result code
            // rule there applies to this path too; every other item goes to the superclass.
            case android.R.id.home:
                finish();
                res = true;
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is emptied on every preparation, so the action bar never shows option items
        // from this activity; returning true still lets the empty menu be displayed.
        menu.clear();
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the default state is saved; the comment fields come back from the intent
        // extras when onCreate runs again.
        super.onSaveInstanceState(outState);
    }

    /**
     * Initialised comment data
     * 
     * @param linRoot
     */
    private void initData(LinearLayout linRoot) {
        // prefs is fetched first because the language, the token refresh, the background and the
        // ads all read it later in this method.
        prefs = Preferences.getInstance(CommentReplyActivity.this);
        pBar = (ProgressBar) linRoot.findViewById(R.id.comments_progress);
        list = new RowCommentList();
        // The handler is built on the main thread inside onCreate, so handleMessage runs there and
        // may touch views while the workers post to it from their own threads. Only arg1
        // SEND_COMMENT is acted on; any other value reaches the empty default.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                // Obtenemos datos
                Bundle datosRecibidos = msg.getData();
                int errorCode;
                switch (msg.arg1) {
                    case SEND_COMMENT:
                        // When a Facebook token was used, the response is first passed to
                        // Utils.checkIsFacebookSessionValid: -1 means the session is fine and the
                        // reply is processed, the expired-token code logs the user out and reopens
                        // the login dialog, and any other code shows a generic error. A reply sent
                        // with Twitter only skips this check.
                        if (accessToken != null) {
                            errorCode = Utils.checkIsFacebookSessionValid(datosRecibidos.getString(TAG_JSON));
                            if (errorCode == -1) {
                                setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
                            } else if (errorCode == Constants.FACEBOOK_TOKEN_EXPIRED) {
                                // Logging out, clearing the stored app user id and refreshing the
                                // tokens makes the next click see the logged-out state; the login
                                // dialog then lets the user sign in again before retrying.
                                FacebookInstance.getInstance(CommentReplyActivity.this).logoutFacebook();
                                if (prefs == null) {
                                    prefs = Preferences.getInstance(CommentReplyActivity.this);
                                }
                                prefs.setAppUserId(null);
                                refreshSocialNetworksTokens();
                                showLoginDialog();
                                Toast.makeText(CommentReplyActivity.this, R.string.facebook_token_expired, Toast.LENGTH_LONG)
                                        .show();
                                // The click listener disabled the send button, so each error
                                // branch here enables it again and hides both progress indicators;
                                // the success path does the same through setSendCommentResponse
                                // and resetEditText.
                                setProgressBarGone();
                                if (pBar != null) {
                                    pBar.setVisibility(View.GONE);
                                }
                                if (sendText != null) {
                                    sendText.setEnabled(true);
                                }
                            } else {
                                Toast.makeText(CommentReplyActivity.this, R.string.notification_list_error, Toast.LENGTH_LONG)
                                        .show();
                                setProgressBarGone();
                                if (pBar != null) {
                                    pBar.setVisibility(View.GONE);
                                }
                                if (sendText != null) {
                                    sendText.setEnabled(true);
                                }
                            }
                        } else {
                            setSendCommentResponse(datosRecibidos.getString(TAG_JSON));
                        }
                        // Drops any posted copies of wsSendComment still queued on this handler;
                        // the worker itself was started on its own Thread.
                        removeCallbacks(wsSendComment);
                        break;
                    default:
                        break;
                }
            }

        };

        // The language is read once here and later goes into the reply JSON and into the image
        // reply call.
        lang = prefs.getDefaultLanguage();
        // Order matters: setButtonSendListener assigns text, which setTextCounterListener attaches
        // its watcher to, and setListListener assigns listView, which showCommentToReply needs
        // further down.
        setButtonSendListener(linRoot);
        setTextCounterListener(linRoot);
        setListListener(linRoot);

        commentImageManager = new CommentImageManager();
        commentImageManager.setUploadImageViews(CommentReplyActivity.this, linRoot);
        // With an image attached the text box and counter become INVISIBLE, keeping their space in
        // the layout, and they come back when the image is removed; createJSONComment likewise
        // leaves the text out while an image is loaded.
        commentImageManager.setOnImageSelectedListener(new CommentImageManager.OnImageSelectedListener() {

            @Override
            public void onCommentImageSelected(boolean haveImage) {
                if ((text != null) && (textCount != null)) {
                    text.setVisibility((haveImage) ? View.INVISIBLE : View.VISIBLE);
                    textCount.setVisibility((!haveImage) ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });

        // initLoginDialog assigns checkFacebook and checkTwitter, which
        // refreshSocialNetworksTokens configures when onResume calls show.
        initLoginDialog();
        writeCommentBar = (LinearLayout) linRoot.findViewById(R.id.search_bar_layout_comments_activity);
        showCommentToReply();
        // Load background
        loadBackground(R.id.comments_detail2_root);
        // prepareAds creates the ad listener that loadNewAd reuses on every onResume, so it must
        // run before the first resume.
        prepareAds();
    }

    /**
     * Every time that this fragment is shown, the social network tokens are refreshed
     */
    private void show(LinearLayout linRoot) {
        // Called from onResume and onShowedFragment, so logins made in the dialog or in another
        // screen are picked up whenever the activity comes back.
        refreshSocialNetworksTokens();
    }

    /**
     * Show the comment to reply
     */
    private void showCommentToReply() {
        // The comment being replied to goes in through the ten-argument insertRowCommentItem with
        // its id turned into a string, and the adapter is rebuilt around the list and idProfile so
        // the row appears.
        if (list != null) {
            list.insertRowCommentItem(Integer.toString(idComment), commentName, commentText, commentTime, commentLikes,
                    commentDislikes, commentIcon, idUser, isUserModerator, imageComment);
        }

        if (listView != null) {
            rowCommentAdapter = new NewRowReplyCommentFragmentAdapter(this, CommentReplyActivity.this, list, idProfile);
            listView.setAdapter(rowCommentAdapter);
        }
    }

    /**
     * Refresh the facebook and twitter tokens
     */
    public void refreshSocialNetworksTokens() {
        // The Facebook token comes straight from its singleton and may be null. The Twitter pair
        // is read only when that singleton reports authorization; a TwitterException is printed
        // and an IllegalStateException ignored, both leaving the earlier Twitter values in place.
        accessToken = FacebookInstance.getInstance(this).getAccessToken();
        try {
            if (TwitterInstance.getInstance(this).isAuthorized()) {
                accessTokenTwitter = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken().getToken();
                accessTokenTwitterSecret = TwitterInstance.getInstance(this).getTwitter().getOAuthAccessToken()
                        .getTokenSecret();
            }
        } catch (TwitterException e) {
            e.printStackTrace();
        } catch (IllegalStateException il) {
        }

        // Get twitter token using the local preferences
        if (prefs.getTwitterAuthKey() != null) {
            // Stored preference keys are applied after the singleton, so a saved key overrides
            // whatever the singleton returned; when neither source has a key the Twitter fields
            // keep their earlier values.
            accessTokenTwitter = prefs.getTwitterAuthKey();
            accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
        }

        // Facebook wins: with a Facebook token only its checkbox is shown and wired, and the
        // Twitter checkbox is handled only when there is no Facebook token but a full Twitter
        // pair. Each label is the network text followed by the enabled or disabled suffix,
        // matching the stored preference.
        if (accessToken != null) {
            if (checkFacebook != null) {
                checkFacebook.setVisibility(View.VISIBLE);
                shareFacebook = prefs.getShareFacebookMessage();
                checkFacebook.setChecked(shareFacebook);
                if (checkFacebook.isChecked()) {
                    checkFacebook.setText(R.string.facebook_share_messages_bar);
                    checkFacebook.append(getResources().getText(R.string.login_share_enabled));
                } else {
                    checkFacebook.setText(R.string.facebook_share_messages_bar);
                    checkFacebook.append(getResources().getText(R.string.login_share_disabled));
                }
                // A click flips only the in-memory flag and its label; the preference itself is
                // written by the login dialog's cancel listener. A later refresh reloads the flag
                // from preferences and replaces this listener.
                checkFacebook.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareFacebook = !shareFacebook;
                        checkFacebook.setChecked(shareFacebook);
                        if (checkFacebook.isChecked()) {
                            checkFacebook.setText(R.string.facebook_share_messages_bar);
                            checkFacebook.append(getResources().getText(R.string.login_share_enabled));
                        } else {
                            checkFacebook.setText(R.string.facebook_share_messages_bar);
                            checkFacebook.append(getResources().getText(R.string.login_share_disabled));
                        }

                    }
                });
                if (shareFacebook != prefs.getShareFacebookMessage()) {
                    prefs.setShareFacebookMessage(shareFacebook);
                }
            }
        } else if ((accessTokenTwitter != null) && (accessTokenTwitterSecret != null)) {
            if (checkTwitter != null) {
                checkTwitter.setVisibility(View.VISIBLE);
                shareTwitter = prefs.getShareTwitterMessage();
                checkTwitter.setChecked(shareTwitter);
                if (checkTwitter.isChecked()) {
                    checkTwitter.setText(R.string.twitter_share_messages_bar);
                    checkTwitter.append(getResources().getText(R.string.login_share_enabled));
                } else {
                    checkTwitter.setText(R.string.twitter_share_messages_bar);
                    checkTwitter.append(getResources().getText(R.string.login_share_disabled));
                }
                // Same toggle scheme as the Facebook checkbox, applied to the Twitter flag and
                // labels.
                checkTwitter.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareTwitter = !shareTwitter;
                        checkTwitter.setChecked(shareTwitter);
                        if (checkTwitter.isChecked()) {
                            checkTwitter.setText(R.string.twitter_share_messages_bar);
                            checkTwitter.append(getResources().getText(R.string.login_share_enabled));
                        } else {
                            checkTwitter.setText(R.string.twitter_share_messages_bar);
                            checkTwitter.append(getResources().getText(R.string.login_share_disabled));
                        }

                    }
                });
                if (shareTwitter != prefs.getShareTwitterMessage()) {
                    prefs.setShareTwitterMessage(shareTwitter);
                }
            }
        }
    }

    /**
     * Social network token getters
     */
    public String getAccessToken() {
        // Holds the token from the last refreshSocialNetworksTokens call, null when no Facebook
        // login was found.
        return accessToken;
    }

    public String getAccessTokenTwitter() {
        // The Twitter values persist from the last refresh that found them and stay null until one
        // does.
        return accessTokenTwitter;
    }

    public String getAccessTokenTwitterSecret() {
        return accessTokenTwitterSecret;
    }

    // *************** COMMENT SECTION ******************//

    /**
     * Set up button send listener
     * 
     * @param linRoot
     */
    private void setButtonSendListener(LinearLayout linRoot) {
        SendCommentListener scl = new SendCommentListener();
        sendText = (ImageButton) linRoot.findViewById(R.id.send_comment_button);
        sendText.setOnClickListener(scl);
        // text is assigned here because setTextCounterListener, which runs next, attaches its
        // watcher to it.
        text = (EditText) linRoot.findViewById(R.id.like_comment);
    }

    /**
     * Set up a TextWatcher for text counter
     * 
     * @param linRoot
     */
    private void setTextCounterListener(LinearLayout linRoot) {
        /** Creates a new TextWatcher for the EditText **/
        textEditorWatcher = new TextWatcher() {

            /**
             * This method is called to notify you that, within s, the count characters beginning at start are about to
             * be replaced by new text with length after.
             */
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records where the coming edit starts, how many characters it removes (mCount)
                // and how many it inserts (mAfter); afterTextChanged uses these to undo edits to
                // the prefix.
                mStart = start;

                mCount = count;

                mAfter = after;
            }

            /**
             * This method is called to notify you that, within s, the count characters beginning at start have just
             * replaced old text that had length before.
             * 
             * @param s
             * @param start
             * @param before
             * @param count
             */
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows 250 minus the full length, prefix included; "@Guest " plus 20
                // typed characters gives 223. Past 250 the counter stops updating and keeps its
                // last value, and input is not blocked here.
                int charsRemaining = 250 - s.length();
                if (charsRemaining >= 0) {
                    /** Sets text to TextView with the number of chars remaining **/
                    textCount.setText(String.valueOf(charsRemaining));
                }
            }

            /**
             * This method is called to notify you that, somewhere within s, the text has been changed.
             */
            public void afterTextChanged(Editable s) {
                try {
                    // Only edits that start inside the prefix and leave the text no longer
                    // starting with userName are undone: deletions are reversed by putting back
                    // userName characters from mStart, and insertions inside the prefix are
                    // deleted again. Each repair fires the watcher once more, but the restored
                    // text starts with userName, so the nested call changes nothing.
                    if (mStart < userName.length()) {
                        if (!s.toString().startsWith(userName)) {
                            if ((mCount >= 1) && (mAfter == 0)) {
                                if (mStart + mCount + 1 <= userName.length()) {
                                    // With userName "@Guest ", deleting "u" from "@Guest hi" gives
                                    // "@Gest hi" with mStart 2 and mCount 1; since 2+1+1 is at
                                    // most 7, the character at 2 ("e") is replaced by "ue",
                                    // restoring "@Guest hi".
                                    s.replace(mStart, mStart + mCount,
                                            userName.substring(mStart, mStart + mCount + 1));
                                } else {
                                    // At the end of the prefix the longer substring would run past
                                    // userName, so only the one character at mStart is inserted
                                    // back; deleting the trailing space (mStart 6, 6+1+1 > 7) puts
                                    // " " back at 6.
                                    s.replace(mStart, mStart, userName.substring(mStart, mStart + 1));
                                }
                            } else if ((mCount == 0) && (mAfter >= 1)) {
                                // Typing "x" at index 1 of "@Guest " gives mCount 0 and mAfter 1,
                                // so the range 1 to 2 is deleted and the text is "@Guest " again.
                                s.delete(mStart, mStart + mAfter);
                            }
                        }
                    }
                } catch (Exception e) {
                    // When no commentName extra was given, getUserName never runs, userName stays
                    // null and userName.length() throws; this catch then leaves the typed text as
                    // it is, and an out-of-range replace is caught the same way.
                    e.printStackTrace();
                }
            }
        };

        textCount = (TextView) linRoot.findViewById(R.id.count_comment_text);

        // The watcher is attached before the prefix goes in.
        text.addTextChangedListener(textEditorWatcher);

        if ((commentName != null) && (!commentName.isEmpty())) {
            // getUserName sets userName before append runs, so the watcher sees text that already
            // starts with userName and leaves it alone.
            text.append(getUserName(commentName));
        }
    }

    /**
     * Reset the edit text comment box
     */
    private void resetEditText() {
        if (text != null) {
            // After a send the soft keyboard is hidden, the box cleared and the prefix put back so
            // the next reply starts with it; the send button disabled by the click listener is
            // enabled here.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(text.getWindowToken(), 0);

            text.setText("");
            if ((userName != null) && (!userName.isEmpty())) {
                text.append(userName);
            }
            if (sendText != null) {
                sendText.setEnabled(true);
            }
        }
    }

    /**
     * Get the text comment, escaped to be placed inside a JSON string
     * 
     * @return comment text
     */
    public String getCommentText() {
        // JSONObject.quote escapes the text and wraps it in double quotes; cutting the first and
        // last characters leaves a body that can be pasted between quotes in createJSONComment.
        // Example: say "hi" becomes say \"hi\", and a line break becomes \n.
        String texto = text.getText().toString();
        String quoted = JSONObject.quote(texto);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Set up list listener
     * 
     * @param linRoot
     */
    private void setListListener(LinearLayout linRoot) {
        // If the layout has no such view, listView stays null and every later adapter step is
        // skipped.
        listView = (SwipeListView) linRoot.findViewById(R.id.like_list);
        if (listView != null) {
            listView.setVerticalFadingEdgeEnabled(false);
            listView.setCacheColorHint(Color.TRANSPARENT);
            listView.setVerticalScrollBarEnabled(false);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Close opened items onScroll
                    if (listView != null) {
                        // A touch scroll closes any opened row and sets swipe mode 0; any other
                        // scroll state, idle or fling, sets swipe mode 3 again.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            listView.closeOpenedItems();
                            listView.setSwipeMode(0);
                        } else {
                            listView.setSwipeMode(3);
                        }
                    }
                }
            });
            listView.setSwipeListViewListener(new BaseSwipeListViewListener() {

                @Override
                public void onOpened(int position, boolean toRight) {
                    // Close others opened items if an option item is pressed
                    if (listView != null) {
                        listView.closeOpenedItems(position);
                    }
                }

                @Override
                public void onClosed(int position, boolean fromRight) {
                }

                @Override
                public void onListChanged() {
                }

                @Override
                public void onMove(int position, float x) {
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {
                }

                @Override
                public void onStartClose(int position, boolean right) {
                }

                @Override
                public void onClickFrontView(int position) {
                }

                @Override
                public void onClickBackView(int position) {
                }

                @Override
                public void onDismiss(int[] reverseSortedPositions) {
                    // Remove item from adapter if flagged is performed
                    if ((list != null) && (rowCommentAdapter != null)) {
                        // Positions arrive sorted from highest to lowest, so each removal leaves
                        // the lower positions valid; for [5, 2] index 5 goes first and index 2
                        // still points at the same row.
                        for (int position : reverseSortedPositions) {
                            list.removeCommentAtPosition(position);
                        }
                        rowCommentAdapter.notifyDataSetChanged();
                        // closeOpenedItems
                        if (listView != null) {
                            listView.closeOpenedItems();
                        }
                    }
                }
            });
        }
    }

    /**
     * Initialized dialog whwn user must do the login
     */
    private void initLoginDialog() {
        // The dialog is built once and reused; showLoginDialog only shows it. Its layout holds the
        // login message, both login buttons and both share checkboxes.
        dialogLogin = new Dialog(this);
        dialogLogin.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogLogin.setContentView(R.layout.new_customized_login_comment);
        dialogLogin.setCancelable(false);
        dialogLogin.setCanceledOnTouchOutside(true);
        dialogLogin.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // On cancel, if any token is known, a changed Twitter share flag is saved,
                // otherwise a changed Facebook one; the else-if means at most one preference is
                // written and one toast shown per cancel.
                if ((accessToken != null) || (accessTokenTwitter != null) || (accessTokenTwitterSecret != null)) {
                    if (shareTwitter != prefs.getShareTwitterMessage()) {
                        prefs.setShareTwitterMessage(shareTwitter);
                        Toast.makeText(CommentReplyActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
                    } else if (shareFacebook != prefs.getShareFacebookMessage()) {
                        prefs.setShareFacebookMessage(shareFacebook);
                        Toast.makeText(CommentReplyActivity.this, R.string.cambiosGuardados, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        TextView tv = (TextView) dialogLogin.findViewById(R.id.facebook_or_twitter_login_message);
        tv.setText(R.string.facebook_auth);

        LoginButton loginFb = (LoginButton) dialogLogin.findViewById(R.id.login_facebook_dialog_comment);
        // Both login singletons get this activity, the preferences and their button so their login
        // flows can run from here; Facebook session results come back through onActivityResult,
        // and Twitter is set to authorize only.
        FacebookInstance.getInstance(this).setActivity(this);
        FacebookInstance.getInstance(this).setPrefs(prefs);
        FacebookInstance.getInstance(this).setLoginButton(loginFb);

        ShareOnTwitterButton loginTw = (ShareOnTwitterButton) dialogLogin.findViewById(R.id.login_twitter_dialog_comment);
        TwitterInstance.getInstance(this).setActivity(this);
        TwitterInstance.getInstance(this).setPrefs(prefs);
        TwitterInstance.getInstance(this).setOnlyAuth(true);
        TwitterInstance.getInstance(this).setShareOnTwitterButton(loginTw);

        // The checkboxes live inside the dialog; refreshSocialNetworksTokens makes one of them
        // visible once it finds a token.
        checkFacebook = (CheckedTextView) dialogLogin.findViewById(R.id.share_facebook);
        checkTwitter = (CheckedTextView) dialogLogin.findViewById(R.id.share_twitter);
    }

    /**
     * Show the dialog used to login on facebook or twitter
     */
    public void showLoginDialog() {
        if (dialogLogin != null) {
            dialogLogin.show();
        }
    }

    /**
     * Hide the dialog used to login on facebook or twitter
     */
    public void hideLoginDialog() {
        // Dismisses only a dialog that is currently showing.
        if ((dialogLogin != null) && (dialogLogin.isShowing())) {
            dialogLogin.dismiss();
        }
    }

    /**
     * Resets the comment list and sets an empty adapter
     */
    public void resetMaxComments() {
        if ((list != null) & (listView != null)) {
            // Empties the list and attaches an adapter built with no list, leaving the view blank.
            list.resetRowCommentList();
            rowCommentAdapter = new NewRowReplyCommentFragmentAdapter(this, CommentReplyActivity.this, null, idProfile);
            listView.setAdapter(rowCommentAdapter);
        }
    }

    /**
     * Checks if the user doesn't write anything
     */
    public boolean isCommentEmpty() {
        // A box holding only the "@name " prefix counts as empty: with userName "@Guest ", the
        // text "@Guest " is empty but "@Guest hi" is not.
        return (text.getText().length() == 0) || text.getText().toString().equals(userName);
    }

    /**
     * Given a UTC date in the format "MM/dd/yyyy HH:mm:ss", converts it to "number x time ago".
     * 
     * @param timeStamp
     * @return relative time
     */
    public String setLocalTime(String timeStamp) {
        Time time = new Time();
        time.setToNow();

        Time after = new Time();
        SimpleDateFormat parse;
        parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
        parse.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // The stamp is parsed as UTC; switching the formatter's zone to the default afterwards
            // makes its calendar report the same instant in local fields, so 10:00:00 UTC in a
            // UTC+2 zone yields hour 12. Calendar.MONTH and Time.month are both zero-based, so the
            // month carries over unchanged.
            parse.parse(timeStamp);
            parse.setTimeZone(TimeZone.getDefault());
            after.set(parse.getCalendar().get(Calendar.SECOND), parse.getCalendar().get(Calendar.MINUTE), parse
                    .getCalendar().get(Calendar.HOUR_OF_DAY), parse.getCalendar().get(Calendar.DAY_OF_MONTH),
                    parse.getCalendar().get(Calendar.MONTH), parse.getCalendar().get(Calendar.YEAR));
            after.normalize(true);
        } catch (ParseException e) {
            e.printStackTrace();
            // Any parse failure, such as the "No time" placeholder from getTime, returns the
            // literal "Time Parse Error" instead of a relative time.
            return "Time Parse Error";
        } catch (Exception e) {
            e.printStackTrace();
            return "Time Parse Error";
        }
        return getRelativeTimeString(getResources(), after, time);
    }

    /**
     * Given two times create a string indicating the difference
     * 
     * @param r
     * @param otro
     * @param hoy
     * @return difference in days, hours or minutes
     */
    private String getRelativeTimeString(Resources r, Time otro, Time hoy) {
        String s;

        // Julian day numbers compare calendar days in each Time's own offset; days is the absolute
        // gap and past gives the direction. A one-day gap reads "yesterday" only when the stamp is
        // before now, and a future stamp with a gap of one day or more falls back to "just now".
        long day = otro.toMillis(true);
        long today = hoy.toMillis(true);

        int startDay = Time.getJulianDay(day, otro.gmtoff);
        int currentDay = Time.getJulianDay(today, hoy.gmtoff);

        int days = Math.abs(currentDay - startDay);

        boolean past = (today > day);

        if (days == 1) {
            s = past ? r.getString(R.string.yesterday) : r.getString(R.string.justNow);
        } else if (days == 0) {
            int startHour = otro.hour;
            int currentHour = hoy.hour;
            // On the same day a gap of two or more hours is shown in hours. Exactly one hour apart
            // counts minutes across the boundary: 10:50 to 11:20 gives 20 + (60 - 50) = 30
            // minutes, while 10:10 to 11:20 gives 70, which is shown with the one-hour plural.
            int hours = Math.abs(currentHour - startHour);
            if (hours > 1) {
                int resId = R.plurals.numHoursAgo;
                String format = r.getQuantityString(resId, hours);
                s = String.format(format, hours);
            } else {
                int startMinute = otro.minute;
                int currentMinute = hoy.minute;
                int minutes;
                if (hours == 1) {
                    int ajuste = Math.abs(otro.minute - 60);
                    minutes = Math.abs(currentMinute + ajuste);
                } else {
                    // Within the same hour the plain minute gap is used; a gap of 1 minute or less
                    // reads "just now", so 10:05 to 10:06 is "just now" and 10:05 to 10:08 uses
                    // the minutes plural with 3.
                    minutes = Math.abs(currentMinute - startMinute);
                }

                if (minutes >= 60) {
                    int resId = R.plurals.oneHourAgo;
                    String format = r.getQuantityString(resId, hours);
                    s = String.format(format, hours);
                } else if ((minutes < 60) && (minutes > 1)) {
                    int resId = R.plurals.numMinutesAgo;
                    String format = r.getQuantityString(resId, minutes);
                    s = String.format(format, minutes);
                } else {
                    s = r.getString(R.string.justNow);
                }

            }
        } else {
            if (past) {
                // Two or more calendar days in the past use the days plural, e.g. a stamp three
                // days back formats with 3.
                int resId = R.plurals.numDaysAgo;
                String format = r.getQuantityString(resId, days);
                s = String.format(format, days);
            } else {
                s = r.getString(R.string.justNow);
            }
        }
        return s;
    }

    /**
     * Get the array of comments
     * 
     * @param jsonRoot
     * @return array of comments
     */
    private String getArrayComments(JSONObject jsonRoot) {
        String arrayComentarios;
        // Starting at "[]" means a missing or null "comments" key, or one that is not an array,
        // yields an empty array text; the caller parses the string again.
        arrayComentarios = "[]";
        try {
            if (!jsonRoot.isNull("comments")) {
                arrayComentarios = jsonRoot.getJSONArray("comments").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayComentarios;
    }

    /**
     * Get and show comments place
     * 
     * @param jsonResponse
     */
    private void getCommentsResponse(String jsonResponse) {
        JSONArray arrayComentarios;
        try {
            // Each call appends to list rather than replacing it: the paging link is updated
            // first, then each comment's fields are read through the getters below, its time made
            // relative by setLocalTime, and it is inserted with its index i.
            JSONObject objJSON = new JSONObject(jsonResponse);
            setMoreReviews(objJSON);
            arrayComentarios = new JSONArray(getArrayComments(objJSON));
            if (arrayComentarios.length() > 0) {
                for (int i = 0; i < arrayComentarios.length(); i++) {
                    if (list != null) {
                        list.insertRowCommentItem(getID(arrayComentarios.getJSONObject(i)),
                                getUser(arrayComentarios.getJSONObject(i)),
                                getComment(arrayComentarios.getJSONObject(i)),
                                setLocalTime(getTime(arrayComentarios.getJSONObject(i))),
                                getFacebookIDUser(arrayComentarios.getJSONObject(i)),
                                getUserVote(arrayComentarios.getJSONObject(i)),
                                getUsersCommentLikes(arrayComentarios.getJSONObject(i)),
                                getUsersCommentDislikes(arrayComentarios.getJSONObject(i)),
                                getUserFlagged(arrayComentarios.getJSONObject(i)),
                                getUserIcon(arrayComentarios.getJSONObject(i)),
                                getIDUser(arrayComentarios.getJSONObject(i)),
                                getIsModeratorUser(arrayComentarios.getJSONObject(i)),
                                CommentImageManager.getImageComment(arrayComentarios.getJSONObject(i)), i);
                    }
                }
                // The adapter is rebuilt once, after the loop, so the list view shows all the new
                // rows.
                if (listView != null) {
                    if ((this != null)) {
                        rowCommentAdapter = new NewRowReplyCommentFragmentAdapter(this, CommentReplyActivity.this,
                                list, idProfile);
                        listView.setAdapter(rowCommentAdapter);
                    }
                }
            } else {
                // An empty page shows a toast and the empty view, and a JSON error does the same
                // with an error toast; whatever the outcome, both progress indicators are hidden
                // at the end.
                if (this != null) {
                    Toast.makeText(CommentReplyActivity.this, getResources().getString(R.string.no_comments_single),
                            Toast.LENGTH_LONG).show();
                }
                if (listView != null) {
                    listView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (this != null) {
                Toast.makeText(CommentReplyActivity.this, R.string.comment_error, Toast.LENGTH_LONG).show();
            }
            if (listView != null) {
                listView.setEmptyView(linRoot.findViewById(R.id.empty_list_view));
            }
        }

        setProgressBarGone();
        if (pBar != null) {
            pBar.setVisibility(View.GONE);
        }
    }

    /**
     * Verify whether there are more contents and get the url of these contents
     * 
     * @param objJSON
     */
    private void setMoreReviews(JSONObject objJSON) {
        // A non-null "prev" value is kept as the URL GetDataTask loads next; when it is missing or
        // null, previousReview is cleared and isMoreReviews is false, so GetDataTask returns null
        // without a request.
        isMoreReviews = !objJSON.isNull("prev");
        if (isMoreReviews && !objJSON.isNull("prev")) {
            try {
                previousReview = objJSON.getString("prev");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            previousReview = null;
        }
    }

    /**
     * Get the comment id
     * 
     * @param obj
     * @return comment ID
     */
    private String getID(JSONObject obj) {
        // Stays null when "id" is missing or null; setSendCommentResponse relies on that to skip
        // adding a reply it can't identify.
        String s = null;
        try {
            if (!obj.isNull("id")) {
                s = obj.getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Get the user name
     * 
     * @param obj
     * @return user name
     */
    private String getUser(JSONObject obj) {
        String s;
        try {
            // Prefers the Facebook name, then the Twitter name, then "No User"; a response without
            // an "appUser" object throws and yields "User Error".
            s = (!obj.getJSONObject("appUser").isNull("facebookName")) ? obj.getJSONObject("appUser").getString(
                    "facebookName") : ((!obj.getJSONObject("appUser").isNull("twitterName")) ? obj.getJSONObject(
                    "appUser").getString("twitterName") : "No User");
        } catch (JSONException e) {
            e.printStackTrace();
            s = "User Error";
        }
        return s;
    }

    /**
     * Get the comment
     * 
     * @param obj
     * @return text comment
     */
    private String getComment(JSONObject obj) {
        String s;
        try {
            // The "No Text" and "Text Error" placeholders keep a row filled when the text is
            // missing or unreadable.
            s = (!obj.isNull("text")) ? obj.getString("text") : "No Text";
        } catch (JSONException e) {
            e.printStackTrace();
            s = "Text Error";
        }
        return s;
    }

    /**
     * Get the comment time
     * 
     * @param obj
     * @return time comment
     */
    private String getTime(JSONObject obj) {
        String s;
        try {
            // The "No time" and "Time Error" placeholders cannot be parsed, so setLocalTime turns
            // them into "Time Parse Error".
            s = (!obj.isNull("time")) ? obj.getString("time") : "No time";
        } catch (JSONException e) {
            e.printStackTrace();
            s = "Time Error";
        }
        return s;
    }

    /**
     * Initialized thread to send comment
     */
    private void initSendCommentThread() {
        if (prefs == null) {
            prefs = Preferences.getInstance(CommentReplyActivity.this);
        }
        // The send thread starts only when prefs.getStatus() is true. Otherwise prefs reports the
        // error, the progress indicator is hidden and the send button is enabled again.
        if (prefs.getStatus()) {
            // A plain Thread runs wsSendComment so the network call stays off the main thread; it
            // reads commentJSON, which the click listener filled just before calling here, and
            // reports back through the handler.
            Thread t = new Thread(wsSendComment);
            t.start();
        } else {
            prefs.messageError();
            setProgressBarGone();
            if (sendText != null) {
                sendText.setEnabled(true);
            }
        }
    }

    /**
     * Checks if the comment send is correct
     * 
     * @param resp
     */
    private void setSendCommentResponse(String resp) {
        // A null response shows an error toast; otherwise isLIGError decides, and only a
        // successful response that carries an id is appended. Every path then clears the attached
        // image, resets the text box (which enables send again) and hides the spinner.
        if (resp == null) {
            if (this != null) {
                Toast.makeText(CommentReplyActivity.this, R.string.comment_error, Toast.LENGTH_LONG).show();
            }
        } else {
            if (!isLIGError(resp)) {
                if (this != null) {
                    Toast.makeText(CommentReplyActivity.this, R.string.comment_posted, Toast.LENGTH_LONG).show();
                }
                if (resp != null) {
                    try {
                        JSONObject objRes = new JSONObject(resp);
                        // The new row is built from the server's response rather than from the
                        // typed text, so it shows what the server stored.
                        String idComment = getID(objRes);
                        if (idComment != null) {
                            addCommentToList(objRes, idComment);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Clean comment image if posseed
        commentImageManager.hideImageComment();

        resetEditText();
        setProgressBarGone();
    }

    /**
     * Checks if there are some errors get from the server
     * 
     * @param resp
     * @return true if has errors, false if not
     */
    private boolean isLIGError(String resp) {
        // Starting at true means a response that can't be parsed, such as the empty string the
        // send worker keeps after an exception, counts as an error. Only a parsed object without
        // an error message gives false, and a server message is shown to the user as it is.
        boolean existError = true;
        JSONObject response;
        try {
            response = new JSONObject(resp);
            String messageError = getError(response);
            if (messageError != null) {
                if (this != null) {
                    Toast.makeText(CommentReplyActivity.this, messageError, Toast.LENGTH_LONG).show();
                }
            } else {
                existError = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (this != null) {
                Toast.makeText(CommentReplyActivity.this, R.string.comment_error, Toast.LENGTH_LONG).show();
            }
        }

        return existError;
    }

    /**
     * Get the error message if exists
     * 
     * @param obj
     * @return error message, if not null, otherwise return null
     */
    private String getError(JSONObject obj) {
        try {
            // Returns the "message" of an "error" object, or null when either one is missing or
            // null.
            if (!obj.isNull("error")) {
                if (!obj.getJSONObject("error").isNull("message")) {
                    return obj.getJSONObject("error").getString("message");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds the comment to the comment's list and showed this new comment
     * 
     * @param objResp
     * @param id
     */
    private void addCommentToList(JSONObject objResp, String id) {
        if (list != null) {
            // Uses the insert overload without a position; the adapter is then notified, or built
            // and attached if none exists yet.
            list.insertRowCommentItem(getID(objResp), getUser(objResp), getComment(objResp),
                    setLocalTime(getTime(objResp)), getFacebookIDUser(objResp), getUserVote(objResp),
                    getUsersCommentLikes(objResp), getUsersCommentDislikes(objResp), getUserFlagged(objResp),
                    getUserIcon(objResp), getIDUser(objResp), getIsModeratorUser(objResp),
                    CommentImageManager.getImageComment(objResp));
            if (rowCommentAdapter != null) {
                rowCommentAdapter.notifyDataSetChanged();
            } else {
                rowCommentAdapter = new NewRowReplyCommentFragmentAdapter(this, CommentReplyActivity.this, list,
                        idProfile);

                if (listView != null) {
                    listView.setAdapter(rowCommentAdapter);
                }
            }
        }
    }

    /**
     * Create JSON to send server
     * 
     * @param accessToken
     * @param oAuthToken
     * @param oAuthSecret
     * @param id
     * @param idioma
     * @param comment
     * @param hora
     * @param shareWithFacebook
     * @param shareWithTwitter
     * @return comment in JSON format
     */
    private String createJSONComment(String accessToken, String oAuthToken, String oAuthSecret, int id, String idioma,
            String comment, String hora, boolean shareWithFacebook, boolean shareWithTwitter) {
        String formatComment;
        // The body is built by concatenation, so tokens, language and time go in unescaped and the
        // comment must already be escaped by getCommentText; optional blocks end with ", " because
        // udid always follows. A Facebook text reply looks like
        // {"appUser":{"facebookAccessToken":"…","facebookShare":true, "udid":"…",
        // "device":"android", "appVersion":"…",
        // "fkAttraction":7},"attraction":{"id":7},"language":{"designator":"…"},"time":"…","text":"hi"}.
        formatComment = "{";
        formatComment += "\"appUser\":";
        formatComment += "{";
        if (accessToken != null) {
            formatComment += "\"facebookAccessToken\":" + "\"" + accessToken + "\"" + ", ";
            formatComment += "\"facebookShare\":" + shareWithFacebook + ", ";
        }
        // Both network blocks appear in one body when a Facebook token and a full Twitter pair are
        // both passed.
        if ((oAuthToken != null) && (oAuthSecret != null)) {
            formatComment += "\"twitterOAuthToken\":" + "\"" + oAuthToken + "\"" + ", ";
            formatComment += "\"twitterOAuthTokenSecret\":" + "\"" + oAuthSecret + "\"" + ", ";
            formatComment += "\"twitterShare\":" + shareWithTwitter + ", ";
        }

        formatComment += "\"udid\":\"" + Utils.getUniqueCode(CommentReplyActivity.this) + "\", ";
        formatComment += "\"device\":\"android\", ";
        formatComment += "\"appVersion\":" + "\"" + Utils.getVersionCode(CommentReplyActivity.this) + "\", ";
        formatComment += "\"fkAttraction\":" + id;
        formatComment += "}";
        // Comienza lo que se manda en attraction...
        formatComment += "," + "\"attraction\":" + "{" + "\"id\":" + id + "}" + ",";
        // Termina lo que se manda en attraction
        formatComment += "\"language\":" + "{" + "\"designator\":" + "\"" + idioma + "\"" + "}" + "," + "\"time\":"
                + "\"" + hora + "\"";
        // With an image loaded the text key is left out and the object closes after time; the
        // image itself is sent through replyImageComment in the send worker.
        if (commentImageManager.isImageCommentLoaded()) {
            formatComment += "}";
        } else {
            formatComment += ",\"text\":" + "\"" + comment + "\"" + "}";
        }

        return formatComment;
    }

    /**
     * Returns the facebook id of the user
     * 
     * @param obj
     * @return facebook user id
     */
    private String getFacebookIDUser(JSONObject obj) {
        String s = null;
        try {
            // Returns null when the key is missing or null, and also when "appUser" is absent,
            // since that JSONException is caught; getUserIcon and getIDUser follow the same rules.
            if (!obj.getJSONObject("appUser").isNull("facebookId")) {
                s = obj.getJSONObject("appUser").getString("facebookId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the icon user
     * 
     * @param obj
     * @return icon user
     */
    private String getUserIcon(JSONObject obj) {
        String s = null;
        try {
            if (!obj.getJSONObject("appUser").isNull("photoUrl")) {
                s = obj.getJSONObject("appUser").getString("photoUrl");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the user id
     * 
     * @param obj
     * @return user id
     */
    private String getIDUser(JSONObject obj) {
        String s = null;
        try {
            if (!obj.getJSONObject("appUser").isNull("id")) {
                s = obj.getJSONObject("appUser").getString("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the value flagged
     * 
     * @param obj
     * @return flagged
     */
    private boolean getUserFlagged(JSONObject obj) {
        boolean s = false;
        try {
            // A missing or unreadable "flagged" value counts as not flagged.
            if (!obj.isNull("flagged")) {
                s = obj.getBoolean("flagged");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns total comment likes
     * 
     * @param obj
     * @return comment likes
     */
    private int getUsersCommentLikes(JSONObject obj) {
        int s = 0;
        try {
            // A missing or non-numeric count falls back to 0; getUsersCommentDislikes does the
            // same for "dislikes".
            if (!obj.isNull("likes")) {
                s = obj.getInt("likes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns total comment dislikes
     * 
     * @param obj
     * @return comment dislikes
     */
    private int getUsersCommentDislikes(JSONObject obj) {
        int s = 0;
        try {
            if (!obj.isNull("dislikes")) {
                s = obj.getInt("dislikes");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns if use is moderator
     * 
     * @param obj
     * @return true if user is moderator, false if not
     */
    private boolean getIsModeratorUser(JSONObject obj) {
        boolean s = false;
        try {
            // Gives false when "appUser" or its "moderator" key is missing.
            if (!obj.getJSONObject("appUser").isNull("moderator")) {
                s = obj.getJSONObject("appUser").getBoolean("moderator");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns the user vote(like/dislike)
     * 
     * @param obj
     * @return vote
     */
    public String getUserVote(JSONObject obj) {
        String s = null;
        try {
            // The vote string is returned as the server sent it, or null when absent.
            if (!obj.isNull("vote")) {
                s = obj.getString("vote");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    // Show fragment after being showed
    public void onShowedFragment() {
        // IShowedFragment callback; refreshes the tokens through show.
        show(linRoot);
    }

    /**
     * Toogle comment bar show/hide
     */
    public void toogleWriteCommentBar() {
        if (writeCommentBar != null) {
            // isShown is also false when an ancestor is hidden, in which case the bar is set
            // VISIBLE.
            if (writeCommentBar.isShown()) {
                writeCommentBar.setVisibility(View.GONE);
            } else {
                writeCommentBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void finish() {
        // Result code 10 tells the caller to reload when finishParent has been set. It is set
        // before finishing, when the result is handed back.
        if (finishParent) {
            setResult(10);
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // References are dropped only after the superclass has run its own teardown.
        super.onDestroy();
        cleanCommentsFragment();
    }

    /**
     * Performed a memory clean
     */
    public void cleanCommentsFragment() {
        prefs = null;
        linRoot = null;
        writeCommentBar = null;
        sendText = null;
        text = null;
        if (dialogLogin != null) {
            // The dialog is dismissed before its reference is dropped so no window stays attached
            // to the destroyed activity.
            dialogLogin.dismiss();
            dialogLogin = null;
        }
        if (listView != null) {
            listView.cleanAdapter();
            listView = null;
        }
        lang = null;
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        if (handler != null) {
            // Pending posts of all four workers are removed and the handler cleared; each worker
            // checks handler for null before sending, so one that finishes afterwards drops its
            // message.
            handler.removeCallbacks(wsLikes);
            handler.removeCallbacks(wsComments);
            handler.removeCallbacks(wsSendComment);
            handler.removeCallbacks(wsSendLike);
            handler = null;
        }
        accessToken = null;
        accessTokenTwitter = null;
        accessTokenTwitterSecret = null;
        commentJSON = null;
        likeJSON = null;
        if (rowCommentAdapter != null) {
            rowCommentAdapter.cleanAdapter();
            rowCommentAdapter = null;
        }
        if (list != null) {
            list.cleanRowCommentList();
            list = null;
        }
        if (loader != null) {
            loader.cancel(true);
            loader = null;
        }
        textCount = null;
        textEditorWatcher = null;
    }

    /**
     * Set Window Progress Bar visible
     */
    public void setProgressBarVisible() {
        if (this != null) {
            // Works only because onCreate requested FEATURE_INDETERMINATE_PROGRESS before setting
            // content.
            setSupportProgressBarIndeterminateVisibility(true);
        }
    }

    /**
     * Set Window Progress Bar gone
     */
    public void setProgressBarGone() {
        if (this != null) {
            setSupportProgressBarIndeterminateVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume the ad is resumed, the tokens refreshed and a fresh ad requested, in
        // that order; onPause pauses the same adView.
        AdManager.resumeAd(adView);
        show(linRoot);
        loadNewAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.pauseAd(adView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The active Facebook session sees every result first so a login started from the dialog
        // can complete. Request 3 hands its result code on as this activity's result; request 4 is
        // a gallery pick, turned into a bitmap for the image manager when image comments are
        // enabled and data carries a URI. Other codes are ignored.
        Session session = Session.getActiveSession();

        if (session != null) {
            session.onActivityResult(CommentReplyActivity.this, requestCode, resultCode, data);
        }
        switch (requestCode) {
            case 3:
                setResult(resultCode);
                break;
            case 4:
                if (CommentImageManager.COMMENT_IMAGE_ENABLED) {
                    if ((data != null) && (data.getData() != null)) {
                        Bitmap imageFile = CommentImageManager.onImageGallerySelected(CommentReplyActivity.this, data);
                        commentImageManager.setImageLoadedBitmap(imageFile);
                    }
                }
                break;
        }
    }

    // *************** END COMMENT SECTION ******************//

    // *********************************************************//

    // *************** WORKERS ******************//

    /**
     * Get the attraction info (likes) from LIG
     */
    private Runnable wsLikes = new Runnable() {

        public void run() {
            String resp = "{}";
            Message msg = new Message();
            Bundle datos = new Bundle();
            try {
                // The authenticated call is used when there is a Facebook token or a full Twitter
                // pair, the anonymous one otherwise; resp stays "{}" if the call throws.
                if ((accessToken != null) || ((accessTokenTwitter != null) && (accessTokenTwitterSecret != null))) {
                    resp = WSHttp.getInfoAttraction(idAttraction, accessToken, accessTokenTwitter,
                            accessTokenTwitterSecret);
                } else {
                    resp = WSHttp.getInfoAttraction(idAttraction);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.arg1 = GET_TEXT_LIKES;
            datos.putString(TAG_JSON, resp);
            msg.setData(datos);
            if (handler != null) {
                handler.sendMessage(msg);
            }

        }
    };

    /**
     * Get the last comments LIG
     */
    private Runnable wsComments = new Runnable() {

        public void run() {
            // resp stays "[]" when prefs is null or the call throws; the result is posted with
            // GET_COMMENTS.
            String resp = "[]";
            Message msg = new Message();
            Bundle datos = new Bundle();
            try {
                if (prefs != null) {
                    resp = WSHttp.getCommentsConversation(prefs.getIdGuide(), prefs.getDefaultLanguage(),
                            idAttraction, accessToken, accessTokenTwitter, accessTokenTwitterSecret, idComment);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.arg1 = GET_COMMENTS;
            datos.putString(TAG_JSON, resp);
            msg.setData(datos);
            if (handler != null) {
                handler.sendMessage(msg);
            }

        }
    };

    /**
     * Send comment LIG
     */
    private Runnable wsSendComment = new Runnable() {

        public void run() {
            String resp = "";
            Message msg = new Message();
            Bundle datos = new Bundle();
            try {
                // An attached image is sent with the guide id, attraction, language and
                // commentJSON through the image manager; otherwise only the JSON goes to
                // replyComments. Any exception leaves resp as "", which setSendCommentResponse
                // reports as an error.
                if (commentImageManager.isImageCommentLoaded()) {
                    resp = commentImageManager.replyImageComment(prefs.getIdGuide(), idAttraction, lang, commentJSON,
                            idComment);
                } else {
                    resp = WSHttp.replyComments(commentJSON, idComment);
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.arg1 = SEND_COMMENT;
            datos.putString(TAG_JSON, resp);
            msg.setData(datos);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Send like LIG
     */
    private Runnable wsSendLike = new Runnable() {

        public void run() {
            String resp = "";
            Message msg = new Message();
            Bundle datos = new Bundle();
            try {
                // Sends likeJSON as it stands; resp stays "" on failure.
                resp = WSHttp.sendVote(likeJSON);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.arg1 = SEND_LIKE;
            datos.putString(TAG_JSON, resp);
            msg.setData(datos);
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    };

    // *************** WORKERS ******************//

    // *********************************************************//

    // *************** THREAD IMPLEMENTATIONS ******************//

    /**
     * Thread that will get the previous comments and fill the ListView accordling showing a progress indicator
     * 
     */
    private class GetDataTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            // The inline progress bar is shown before the request starts.
            if (pBar != null) {
                pBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Loads only when setMoreReviews found a "prev" link. Without prefs or when offline
            // the task cancels itself, so onCancelled hides the bar instead of onPostExecute; an
            // exception returns null.
            if (isMoreReviews) {
                try {
                    if ((prefs != null) && (prefs.getStatus())) {
                        String resp = WSHttp.getCommentsConversation(previousReview);
                        return resp;
                    } else {
                        cancel(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                if (result != null) {
                    // Results are appended through getCommentsResponse, then the list scrolls to
                    // its last row and loader is cleared so a new task can be created.
                    getCommentsResponse(result);
                }
                if (pBar != null) {
                    pBar.setVisibility(View.GONE);
                }
                if ((listView != null) && (list != null)) {
                    if (list.getCount() > 0) {
                        listView.setSelection(list.getCount() - 1);
                    }
                }
                super.onPostExecute(result);
                // Dispose the thread
                loader = null;
            }
        }

        @Override
        protected void onCancelled() {
            if (pBar != null) {
                pBar.setVisibility(View.GONE);
            }
        }
    }

    // *************** THREAD IMPLEMENTATIONS ******************//

    // *********************************************************//

    // *************** LISTENER IMPLEMENTATIONS ******************//

    /**
     * SendComment listener, when user tries to send a comment
     */
    public class SendCommentListener implements View.OnClickListener {

        public void onClick(View view) {
            try {
                // The spinner is shown first and each branch that doesn't send hides it again.
                // Text holding only the prefix with no image gives a toast; no Facebook token and
                // an incomplete Twitter pair opens the login dialog; otherwise the reply is built
                // and sent.
                setProgressBarVisible();

                if (isCommentEmpty() && !commentImageManager.isImageCommentLoaded()) {
                    if (this != null) {
                        Toast.makeText(CommentReplyActivity.this, R.string.coments_empty, Toast.LENGTH_LONG).show();
                    }
                    setProgressBarGone();
                } else if (((accessToken == null) && ((accessTokenTwitter == null) || (accessTokenTwitterSecret == null)))) {
                    showLoginDialog();
                    setProgressBarGone();
                } else {
                    // Se obtiene la fecha local
                    Time time = new Time();
                    time.setToNow();
                    // The current local time is formatted, parsed back in the default zone and
                    // reformatted in UTC, so the server gets a UTC stamp as "MM/dd/yyyy HH:mm:ss";
                    // 14:30:00 in a UTC+2 zone is sent as 12:30:00.
                    String localTime = (String) DateFormat.format("MM/dd/yyyy kk:mm:ss", time.toMillis(true));
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getDefault());
                    Date date = sdf.parse(localTime);
                    // Se necesita enviar el tiempo en UTC
                    sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
                    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                    localTime = sdf.format(date);
                    // Se crea el JSON que será enviado al servidor
                    String formatComment = createJSONComment(accessToken, accessTokenTwitter, accessTokenTwitterSecret,
                            idAttraction, lang, getCommentText(), localTime,
                            prefs.getShareFacebookMessage(), prefs.getShareTwitterMessage());
                    // Parsing the hand-built string checks that it is valid JSON, and a malformed
                    // body throws before anything is sent. The share flags passed in come from
                    // stored preferences, not from the in-memory checkbox flags.
                    JSONObject comment = new JSONObject(formatComment);
                    commentJSON = comment.toString();

                    // Disable the button until the response arrives; offline, it is enabled again
                    // at once.
                    view.setEnabled(false);

                    initSendCommentThread();
                }

            } catch (JSONException e) {
                // Both exceptions are raised before the button is disabled, so only the spinner
                // needs hiding.
                e.printStackTrace();
                setProgressBarGone();
            } catch (ParseException e) {
                e.printStackTrace();
                setProgressBarGone();
            }
        }
    }

    // *************** LISTENER IMPLEMENTATIONS ******************//
    /**
     * Retrieve username from already typed comment
     * 
     * @param text
     * @return String user name
     */
    private String getUserName(String text) {
        // Takes the first space-separated word of the name and wraps it as "@word "; "Guest User"
        // becomes "@Guest ". The result is also kept in userName, which the watcher,
        // isCommentEmpty and resetEditText compare against or reuse.
        userName = "";
        if (text != null) {
            String[] items = text.split(" ");
            userName = "@" + items[0].trim() + " ";
        } else {
            userName = "";
        }
        return userName;
    }

    // *************** BACKGROUND USER ******************//

    /**
     * This is intended to load the user background preferences
     */
    private void loadBackground(int resFrameLayoutId) {
        LinearLayout linRoot = (LinearLayout) findViewById(resFrameLayoutId);

        // The background is a color or an image taken from stored preferences, chosen by
        // isBackgroundImageAColor.
        AssetsUtils.loadSecondaryBackground(linRoot, this, prefs.isBackgroundImageAColor(),
                prefs.getBackgroundColor(), prefs.getBackgroundImage());
    }

    // *************** BACKGROUND USER ******************//

    // *************** ADS ******************//

    /**
     * Sets up the ad container and creates the ad view
     */
    public void prepareAds() {
        // Ads show only when the preferences report online status and ads are enabled; the
        // listener made here is kept and reused by loadNewAd.
        boolean onAdEnabled = prefs.getStatus() && prefs.getADSEnabled();

        adListener = new ABSAdManagerListener(getSherlock());
        adContainer = AdManager.enableLinearAd(this, onAdEnabled, adContainer, R.id.adView_linear);
        adView = AdManager.onCreateAd(this, onAdEnabled, adContainer, adListener, prefs.getADMOBKey());
    }

    /**
     * Reloads the ad when the activity is resumed
     */
    public void loadNewAd() {
        boolean onAdEnabled = prefs.getStatus() && prefs.getADSEnabled();
        // The container is updated on every resume, but a new ad is requested only when ads are
        // enabled.
        adContainer = AdManager.enableLinearAd(this, onAdEnabled, adContainer, R.id.adView_linear);
        if (onAdEnabled) {
            adView = AdManager.onResumeAd(this, onAdEnabled, adContainer, adView, adListener,
                    UserAdsManager.getInstance(), prefs.getADMOBKey());
        }
    }

    // *************** ADS ******************//

    // *************** ANDROID SWIPELISVIEW2 ******************//

    /**
     * Return the swipelistview used by the comments fragment
     * 
     * @return SwipeListView
     */
    public SwipeListView getListView() {
        return listView;
    }

    /**
     * Set swipelistview
     * 
     * @param listView
     */
    public void setListView(SwipeListView listView) {
        this.listView = listView;
    }

    /**
     * Removes a comment from the list in case has been flagged
     * 
     * @param position
     */
    public void removeCommentRowIfFlagged(int position) {
        if (listView != null) {
            // dismiss animates the row away and ends in the onDismiss callback set in
            // setListListener, which removes the row from list and refreshes the adapter.
            listView.dismiss(position);
        }
    }

    // *************** ANDROID SWIPELISTVIEW2 ******************//
}
