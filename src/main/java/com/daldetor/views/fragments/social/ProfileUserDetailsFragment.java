/*
 * Loads one user's profile from a web service on a background task, turns its raw fields into
 * display text and binds them into the inflated layout. GetDataTask fetches the JSON,
 * getProfileDetailResponse parses it, swaps missing values for "-" and turns the last-seen and
 * member-since timestamps into relative phrases. Then onPostExecute calls showAll to fill the
 * views. The like button sends a subscription request through LikeUserDataTask, whose Boolean
 * result sets the button icon and a toast. The age and gender fields open a date picker and a
 * radio dialog that change only the shown text. onActivityCreated must set prefs and bd before the
 * load starts, because the background step returns nothing without them.
 */
package com.daldetor.views.fragments.social;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.model.ProfileJSON;
import com.daldetor.views.fragments.social.model.ProfileParserJSON;
import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ProfileUserDetailsFragment extends SherlockFragment {

	private EditText gameCenter;
	private TextView age;
	private TextView gender;
	private TextView location;
	private TextView lastSeen;
	private TextView memberFor;
	private TextView userName;
	private TextView userNameShort;
	private TextView followers;
	private TextView following;
	private ImageView userIconProfile;
	private ImageButton likeUser;
	private RadioGroup radioGroup;
	private Button genderOk;
	private Dialog dialogGender;
	private DatePickerDialog dpd;
	private RelativeLayout linRoot;
	/**
	 * Read from the arguments in onCreate, or 1 when the fragment has no arguments; passed to
	 * GetDataTask and to each like request.
	 */
	private int idProfile;
	/**
	 * The running profile fetch; cleanProfileDetailFragment cancels it so a late result is not
	 * bound.
	 */
	private GetDataTask loader;
	/**
	 * Non-null while a like request is pending; the click handler starts a new request only when
	 * this is null.
	 */
	private LikeUserDataTask subscriptionLoader;
	/**
	 * Assigned on the background thread in GetDataTask.doInBackground, then read on the UI thread
	 * by showAll and LikeUserDataTask.onPostExecute.
	 */
	private ProfileJSON profileItem;
	private Preferences prefs;
	private aGuideDatabase bd;

	/**
	 * Set by initDateDialog to year 1991, month index 6 (Calendar months start at 0, so July), day
	 * 15, which become the picker's starting date.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	/**
	 * Copies the date the picker reports into myCalendar.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DATE, dayOfMonth);
		}

	};

	/**
	 * onCreate overwrites this from the "showMenu" argument; newInstance never stores that key, so
	 * Bundle.getBoolean returns its default false whenever arguments exist.
	 */
	private boolean noShowMenu = true;

	/**
	 * Retaining the instance keeps fields such as loader across configuration changes; the
	 * options-menu flag makes the host call onPrepareOptionsMenu.
	 */
	public ProfileUserDetailsFragment() {
		this.setHasOptionsMenu(true);
		this.setRetainInstance(true);
	}

	/**
	 * The id is stored under the same "idProfile" key that onCreate reads back.
	 */
	public static ProfileUserDetailsFragment newInstance(int idProfile) {
		ProfileUserDetailsFragment f = new ProfileUserDetailsFragment();

		Bundle args = new Bundle();
		args.putInt("idProfile", idProfile);

		f.setArguments(args);
		return f;
	}

	public boolean isNoShowMenu() {
		return noShowMenu;
	}

	public void setNoShowMenu(boolean noShowMenu) {
		this.noShowMenu = noShowMenu;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Empties the menu passed in, so no option items show while this fragment's menu is
		// prepared.
		menu.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.idProfile = getArguments() != null ? getArguments().getInt(
				"idProfile") : 1;
		this.noShowMenu = getArguments() != null ? getArguments().getBoolean(
				"showMenu") : true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the container's layout params are not applied; the cast
		// needs the layout's root to be a RelativeLayout.
		this.linRoot = (RelativeLayout) inflater.inflate(
				R.layout.profile_new_table_user_detail_view, null);
		GAApplication.sendFragmentSelectedToAnalytics("/Profile", idProfile, "/Details");		
		return this.linRoot;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both singletons must exist before initData, since GetDataTask.doInBackground returns
		// null when prefs or bd is null.
		this.prefs = Preferences.getInstance(getActivity());
		this.bd = aGuideDatabase.getInstance(getActivity());
		this.initData(this.linRoot);
	}

	@SuppressWarnings("static-access")
	private void initData(RelativeLayout linRoot) {
		// The date dialog is built before the load so dpd already exists when showAll attaches the
		// age click handler.
		initDateDialog();
		this.loader = new GetDataTask(idProfile, linRoot);
		this.loader.execute();
	}

	/**
	 * Binds every profile field to its view and wires the like, age and gender handlers; it is
	 * called after a successful fetch with the root the task holds.
	 */
	private void showAll(RelativeLayout linRoot) {
		if (this.profileItem != null && getSherlockActivity() != null) {
			userName = (TextView) linRoot.findViewById(R.id.profile_user_name);
			userName.setText(profileItem.getUserProfileName());

			// Moderators get a coloured name with an icon.
			if (profileItem.isModeratorUser()) {
				userName.setTextColor(getSherlockActivity().getResources()
						.getColor(R.color.moderator));
				userName.setCompoundDrawablesWithIntrinsicBounds(
						getSherlockActivity().getResources().getDrawable(
								R.drawable.moderator), null, null, null);
				userName.setCompoundDrawablePadding(5);
			}

			userNameShort = (TextView) linRoot
					.findViewById(R.id.profile_user_name_short);
			userNameShort.setText(Utils.getUserName(profileItem
					.getUserProfileName()));

			userIconProfile = (ImageView) linRoot
					.findViewById(R.id.profile_user_icon);

			ExternalBitmapWorkerTask.loadUserIcon(getSherlockActivity(),
					userIconProfile, profileItem.getUserProfileIconUrl(),
					MemoryCache.getInstance(getSherlockActivity())
							.getMemoryCache(), true);

			gameCenter = (EditText) linRoot
					.findViewById(R.id.game_center_text);
			gameCenter.setText(profileItem.getUserProfileGameCenter());

			age = (TextView) linRoot.findViewById(R.id.age_text);

			// "-" is the placeholder getProfileDetailResponse sets for a missing or "0" age.
			// Otherwise the first space-separated token is read as month/day/year: "07/15/1991
			// 00:00:00" gives getAgeFromDate(15, 7, 1991). Each part must parse as an integer, or
			// Integer.valueOf throws NumberFormatException.
			if (!profileItem.getUserProfileAge().equals("-")) {
				String[] fecha = profileItem.getUserProfileAge().split(" ");
				if (fecha != null && fecha.length > 0) {
					String[] fechaSeparada = fecha[0].split("/");
					if (fechaSeparada != null && fechaSeparada.length > 2) {
						String edad = getAgeFromDate(
								Integer.valueOf(fechaSeparada[1]),
								Integer.valueOf(fechaSeparada[0]),
								Integer.valueOf(fechaSeparada[2]));
						age.setText(edad);
					}
				}
			}

			gender = (TextView) linRoot.findViewById(R.id.gender_text);
			// Only the exact values "male" and "female" map to localized text; "-" or anything
			// else leaves the view's text unchanged.
			if (profileItem.getUserProfileGender().equals("male")) {
				gender.setText(R.string.gender_male);
			} else if (profileItem.getUserProfileGender().equals("female")) {
				gender.setText(R.string.gender_female);
			}

			location = (TextView) linRoot.findViewById(R.id.location_text);
			location.setText(profileItem.getUserProfileLocation());

			lastSeen = (TextView) linRoot.findViewById(R.id.last_seen_text);
			lastSeen.setText(profileItem.getUserProfileLastSeen());

			memberFor = (TextView) linRoot.findViewById(R.id.member_for_text);
			memberFor.setText(profileItem.getUserProfileMemberFor());

			following = (TextView) linRoot.findViewById(R.id.following_text);
			following.setText(profileItem.getUserProfileFollowing());

			followers = (TextView) linRoot.findViewById(R.id.followers_text);
			followers.setText(profileItem.getUserProfileFollowers());

			// The like button is shown only when a local app user id or a Twitter id is stored.
			if (prefs != null
					&& (prefs.getAppUserId() != null || prefs
							.getAppUserTwitterId() != null)) {
				likeUser = (ImageButton) linRoot
						.findViewById(R.id.profile_like_user);
				likeUser.setVisibility(View.VISIBLE);
				profileLikedButtonState(likeUser,
						profileItem.isSubscribedUser());

				likeUser.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A request still in flight blocks further taps. The field is reset when
						// a request fails or returns a result with a loaded profile.
						if (subscriptionLoader == null) {
							if (prefs != null
									&& (prefs.getAppUserId() != null || prefs
											.getAppUserTwitterId() != null)) {
								// The app user id is sent when present, otherwise the Twitter id;
								// either becomes the appUserId in the request JSON.
								subscriptionLoader = new LikeUserDataTask(
										prefs.getAppUserId() != null ? prefs
												.getAppUserId() : prefs
												.getAppUserTwitterId(),
										idProfile);
								subscriptionLoader.execute();
							} else {
								subscriptionLoader = null;
							}
						}
					}
				});
			}
		}

		// Both listeners open a dialog only while their view is enabled.
		age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (age.isEnabled())
					dpd.show();
			}
		});

		gender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (gender.isEnabled())
					dialogGender.show();
			}
		});

		// A new gender dialog is created on each showAll call.
		dialogGender = new Dialog(getSherlockActivity());
		dialogGender.setContentView(R.layout.profile_gender_selector);
		dialogGender.setTitle("Gender");
		dialogGender.setCancelable(true);

		radioGroup = (RadioGroup) dialogGender.findViewById(R.id.group1);
		genderOk = (Button) dialogGender.findViewById(R.id.gender_ok);
		genderOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = radioGroup.getCheckedRadioButtonId();
				switch (id) {
				case R.id.rd_male:
					gender.setText("male");
					break;
				case R.id.rd_female:
					gender.setText("female");
					break;
				}

				dialogGender.dismiss();
			}
		});

	}

	/**
	 * A null button is ignored. Otherwise the icon shows the subscribed state: rating_good when
	 * liked, like_button when not.
	 */
	private void profileLikedButtonState(ImageView likeButton,
			boolean userLiked) {
		if (likeButton != null) {
			if (userLiked) {
				likeButton.setImageResource(R.drawable.rating_good);
			} else {
				likeButton.setImageResource(R.drawable.like_button);
			}
		}
	}

	/**
	 * Shows nothing when the fragment is detached or the name is null; the toast text differs for
	 * added and removed.
	 */
	private void subscriptionActionDone(boolean userLiked, String userName) {
		if (getActivity() != null && userName != null) {
			if (userLiked) {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.user_subscription_added, userName),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						getActivity(),
						getActivity().getString(
								R.string.user_subscription_removed, userName),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * month is 1-based, hence the +1 on Calendar.MONTH. A birth in month 7 on day 15, checked in
	 * month 7 on day 10 thirty years later, gives 30, then 29 because the birthday has not come
	 * yet. A birth year after the current year is clamped to 0.
	 */
	private String getAgeFromDate(int day, int month, int year) {
		int myage;
		Calendar today = Calendar.getInstance();

		myage = today.get(Calendar.YEAR) - year;

		if (today.get(Calendar.MONTH) + 1 < month) {
			myage--;
		} else if (today.get(Calendar.MONTH) + 1 == month) {
			if (today.get(Calendar.DAY_OF_MONTH) < day) {
				myage--;
			}
		}

		if (myage < 0) {
			myage = 0;
		}
		return Integer.toString(myage);
	}

	private void initDateDialog() {

		myCalendar.set(Calendar.YEAR, 1991);
		myCalendar.set(Calendar.MONTH, 6);
		myCalendar.set(Calendar.DATE, 15);

		this.dpd = new DatePickerDialog(getSherlockActivity(), date,
				myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DATE));

		dpd.setCancelable(true);

		// Replaces the negative button's listener so Cancel just dismisses the dialog.
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if( which == dialog.BUTTON_NEGATIVE ){
                        	dpd.dismiss();
                        }              
                    }
                });
		
		// Works out the age straight from the picker. DatePicker.getMonth and Calendar.MONTH are
		// both 0-based, so no +1 is needed here; this version has no clamp, so a date after today
		// gives a negative number.
		dpd.setButton(DialogInterface
				.BUTTON_POSITIVE, getString(R.string.done), new DialogInterface.OnClickListener() {
			
            public void onClick(DialogInterface dialog, int which) {
                
                if( which == dialog.BUTTON_POSITIVE ){
               	 
    				int myage;
    				Calendar today = Calendar.getInstance();

    				myage = today.get(Calendar.YEAR) - dpd.getDatePicker().getYear();

    				if (today.get(Calendar.MONTH) < dpd.getDatePicker().getMonth()) {
    					myage--;
    				} else if (today.get(Calendar.MONTH) == dpd.getDatePicker().getMonth()) {
    					if (today.get(Calendar.DAY_OF_MONTH) < dpd.getDatePicker().getDayOfMonth()) {
    						myage--;
    					}
    				}
					
    				age.setText(Integer.toString(myage));
                }
                
            }
        });	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanProfileDetailFragment();
	}
	
	
    /**
     * Cancels the fetch with interruption and drops the view, profile and singleton references; a
     * cancelled task's onPostExecute checks isCancelled and binds nothing.
     */
    public void cleanProfileDetailFragment() {
    	if(this.loader != null && !this.loader.isCancelled()){
    		this.loader.cancel(true);
    		this.loader = null;
    	}
    	  
		gameCenter = null;
		age = null;
		gender = null;
		location = null;
		lastSeen = null;
		memberFor = null;
		userName = null;
		userNameShort = null;
		userIconProfile = null;
		following = null;
		followers = null;

		if (this.profileItem != null) {
			this.profileItem.cleanJSON();
			this.profileItem = null;
		}

		linRoot = null;
		prefs = null;
		bd = null;

	}

	/**
	 * Called from doInBackground. It returns null when resp is null or the parser yields no
	 * profile. Otherwise it rewrites fields for display: timestamps become relative phrases, and
	 * null fields (plus an age of "0" or an empty location) become "-", which showAll and its age
	 * check rely on.
	 */
	private ProfileJSON getProfileDetailResponse(String resp) {
		ProfileJSON aItem = null;
		if (resp != null) {
			ProfileParserJSON parser = new ProfileParserJSON(resp);
			parser.parseProfileJSON();
			aItem = parser.getProfileJSON();
			if (aItem != null) {
				if (aItem.getUserProfileLastSeen() != null) {
					String time = setLocalTime(aItem.getUserProfileLastSeen());
					if (time != null) {
						aItem.setUserProfileLastSeen(time);
					} else {
						aItem.setUserProfileLastSeen("-");
					}
				} else {
					aItem.setUserProfileLastSeen("-");
				}

				if (aItem.getUserProfileMemberFor() != null) {
					String time = setLocalTimeMemberFor(aItem
							.getUserProfileMemberFor());
					if (time != null) {
						aItem.setUserProfileMemberFor(time);
					} else {
						aItem.setUserProfileMemberFor("-");
					}
				} else {
					aItem.setUserProfileMemberFor("-");
				}

				if (aItem.getUserProfileAge() == null
						|| aItem.getUserProfileAge().equals("0")) {
					aItem.setUserProfileAge("-");
				}

				if (aItem.getUserProfileGender() == null) {
					aItem.setUserProfileGender("-");
				}

				if (aItem.getUserProfileLocation() == null
						|| aItem.getUserProfileLocation().equals("")) {
					aItem.setUserProfileLocation("-");
				}

				if (aItem.getUserProfileFollowing() == null) {
					aItem.setUserProfileFollowing("-");
				}

				if (aItem.getUserProfileFollowers() == null) {
					aItem.setUserProfileFollowers("-");
				}
			}
		}
		return aItem;
	}

	/**
	 * Returns null when there is no response; otherwise the parser's Boolean, which the caller
	 * treats as the new subscribed state.
	 */
	private Boolean getProfileSubscriptionResponse(String resp) {
		Boolean b = null;
		if (resp != null) {
			ProfileParserJSON parser = new ProfileParserJSON(resp);
			b = parser.parseProfileSubscriptionJSON();
		}
		return b;
	}

	/**
	 * Writes the fetched id into the loaded profile; a null profile is left alone.
	 */
	public void loadProfile(int profileID) {
		if (this.profileItem != null) {
			this.profileItem.setUserProfileID(profileID);
		}
	}

	/**
	 * Keeps its own copies of the id and root view, so later changes to the fragment's fields
	 * don't affect a running fetch.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ProfileJSON> {
		private ProgressBar pBar;
		private LinearLayout contentView;
		private RelativeLayout linRoot;
		private int idProfile;

		public GetDataTask(int idProfile, RelativeLayout linRoot) {
			this.idProfile = idProfile;
			this.linRoot = linRoot;
		}

		@Override
		protected void onPreExecute() {
			if (linRoot != null) {
				this.pBar = (ProgressBar) linRoot
						.findViewById(R.id.activity_circle_progress_profile_detail);
				if (this.pBar != null) {
					this.pBar.setVisibility(View.VISIBLE);
				}

				this.contentView = (LinearLayout) linRoot
						.findViewById(R.id.profile_detail_root);
				if (this.contentView != null) {
					this.contentView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected ProfileJSON doInBackground(Void... params) {
			// Skips the network call, and returns null, unless prefs and bd exist and
			// prefs.getStatus() is true.
			if (prefs != null && prefs.getStatus() && bd != null) {
				String resp;
				try {
					resp = WSHttp.getProfileDetailWithSubscriptionsJSON(
							idProfile,
							bd.getGuideApiID(),
							prefs.getAppUserId() != null ? prefs
									.getAppUserId() : prefs
									.getAppUserTwitterId());
					// Sets the shared field as well as returning it, so showAll reads the same
					// object.
					profileItem = getProfileDetailResponse(resp);
					return profileItem;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					// Any exception ends with a null result, which onPostExecute reports to the
					// user.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ProfileJSON result) {
			if (!isCancelled()) {
				if (result == null) {
					if (getActivity() != null) {
						// When prefs.getStatus() is false, prefs shows its own error message;
						// otherwise a generic load-error toast appears.
						if (!prefs.getStatus())
							prefs.messageError();
						else
							Toast.makeText(getActivity(),
									R.string.notification_list_error,
									Toast.LENGTH_LONG).show();
					}
					// The content is shown again even on failure, so the layout is not left
					// hidden.
					if (this.contentView != null) {
						this.contentView.setVisibility(View.VISIBLE);
						this.contentView = null;
					}

				} else {

					if (this.linRoot != null) {
						// loadProfile runs first so the profile carries the requested id before
						// the views are bound.
						ProfileUserDetailsFragment.this
								.loadProfile(this.idProfile);
						showAll(this.linRoot);
					}

					if (this.contentView != null) {
						this.contentView.setVisibility(View.VISIBLE);
						this.contentView = null;
					}
				}

				// The progress circle is hidden on both success and failure.
				if (this.pBar != null) {
					this.pBar.setVisibility(View.GONE);
					this.pBar = null;
				}

				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Sends one subscribe-or-unsubscribe request; the body is built in the constructor, on the UI
	 * thread.
	 */
	private class LikeUserDataTask extends AsyncTask<Void, Void, Boolean> {
		private String jsonSubscription;

		public LikeUserDataTask(String idProfile, int idProfileUserLiked) {
			this.jsonSubscription = createSubscriptionJSON(idProfile,
					idProfileUserLiked);
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (prefs != null && prefs.getStatus()) {
				String resp;
				try {
					resp = WSHttp.sendUserSubscription(jsonSubscription);
					// The parsed Boolean is the server's resulting subscription state.
					return getProfileSubscriptionResponse(resp);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!isCancelled()) {
				if (result == null) {
					// Clearing the field lets the user tap again to retry after a failed request.
					subscriptionLoader = null;
					if (getActivity() != null) {
						if (!prefs.getStatus())
							prefs.messageError();
						else
							Toast.makeText(getActivity(),
									R.string.notification_list_error,
									Toast.LENGTH_LONG).show();
					}
				} else {
					if (profileItem != null) {
						profileItem.setSubscribedUser(result);
						profileLikedButtonState(likeUser, result);
						subscriptionActionDone(result,
								profileItem.getUserProfileName());
						subscriptionLoader = null;
					}
				}
				super.onPostExecute(result);
			}
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Builds the body by concatenation, with idMyProfile unquoted: ids "42" and 7 give
	 * {"appUserId": 42, "appUserSubscribedId": 7}. A null idMyProfile returns null.
	 */
	private String createSubscriptionJSON(String idMyProfile,
			int idSubscriptionProfile) {
		StringBuilder builder = new StringBuilder();
		String resultado = null;
		if (idMyProfile != null) {
			builder.append("{\"appUserId\": "
					+ idMyProfile + ", \"appUserSubscribedId\": "
					+ idSubscriptionProfile + "}");
			resultado = builder.toString();
		}

		return resultado;
	}

	/**
	 * Parses a "MM/dd/yyyy HH:mm:ss" stamp as UTC. Switching the formatter to the default zone
	 * makes the calendar report local fields, so 10:00:00 UTC read in a zone two hours ahead gives
	 * hour 12. Those fields go into a Time, whose months are 0-based like Calendar's. On a parse
	 * failure it returns the literal "Time Parse Error" instead of null.
	 */
	public String setLocalTime(String timeStamp) {
		Time time = new Time();
		time.setToNow();
		Time after = new Time();
		SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
				Locale.getDefault());
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			parse.parse(timeStamp);
			parse.setTimeZone(TimeZone.getDefault());

			after.set(parse.getCalendar().get(Calendar.SECOND),
					parse.getCalendar().get(Calendar.MINUTE), parse
							.getCalendar().get(Calendar.HOUR_OF_DAY), parse
							.getCalendar().get(Calendar.DAY_OF_MONTH), parse
							.getCalendar().get(Calendar.MONTH), parse
							.getCalendar().get(Calendar.YEAR));

			after.normalize(true);

		} catch (ParseException e) {
			e.printStackTrace();
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}
		return getRelativeTimeString(this.getResources(), after, time);
	}

	/**
	 * Same conversion as setLocalTime, but the result is worded as a membership length.
	 */
	public String setLocalTimeMemberFor(String timeStamp) {
		Time time = new Time();
		time.setToNow();
		Time after = new Time();
		SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",
				Locale.getDefault());
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			parse.parse(timeStamp);
			parse.setTimeZone(TimeZone.getDefault());

			after.set(parse.getCalendar().get(Calendar.SECOND),
					parse.getCalendar().get(Calendar.MINUTE), parse
							.getCalendar().get(Calendar.HOUR_OF_DAY), parse
							.getCalendar().get(Calendar.DAY_OF_MONTH), parse
							.getCalendar().get(Calendar.MONTH), parse
							.getCalendar().get(Calendar.YEAR));

			after.normalize(true);

		} catch (ParseException e) {
			e.printStackTrace();
			return "Time Parse Error";
		} catch (Exception e) {
			e.printStackTrace();
			return "Time Parse Error";
		}

		return getRelativeTimeMemberForString(this.getResources(), after, time);
	}

	/**
	 * Chooses a "last seen" phrase from the gap between otro and hoy. A gap of one calendar day
	 * gives yesterday, or just now if otro is later. On the same day, more than one hour apart
	 * gives "N hours ago". Gaps of two or more days give "N days ago", or just now if otro is
	 * later.
	 */
	private String getRelativeTimeString(Resources r, Time otro, Time hoy) {
		String s;

		long day = otro.toMillis(true);
		long today = hoy.toMillis(true);
		int startDay = Time.getJulianDay(day, otro.gmtoff);
		int currentDay = Time.getJulianDay(today, hoy.gmtoff);
		// Compare by Julian day so the difference counts calendar days.
		int days = Math.abs(currentDay - startDay);

		boolean past;
		if (today > day) {
			past = true;
		} else {
			past = false;
		}

		if (days == 1) {
			s = past ? r.getString(R.string.yesterday) : r
					.getString(R.string.justNow);
		} else if (days == 0) {
			int startHour = otro.hour;
			int currentHour = hoy.hour;
			int hours = Math.abs(currentHour - startHour);
			if (hours > 1) {
				int resId = R.plurals.last_seen_numHoursAgo;
				String format = r.getQuantityString(resId, hours);
				s = String.format(format, hours);
			} else {
				int startMinute = otro.minute;
				int currentMinute = hoy.minute;
				int minutes;

				// Across one hour boundary the minutes are counted to the top of the hour and then
				// added: 10:50 to 11:20 gives 10 + 20 = 30 minutes, while 10:20 to 11:40 gives 40
				// + 40 = 80.
				if (hours == 1) {
					int ajuste = Math.abs(otro.minute - 60);
					minutes = Math.abs(currentMinute + ajuste);
				} else {
					minutes = Math.abs(currentMinute - startMinute);
				}

				// At 60 minutes or more hours is always 1 here, so this shows "one hour ago". From
				// 2 to 59 minutes shows "N minutes ago", and 0 or 1 minute shows just now.
				if (minutes >= 60) {
					int resId = R.plurals.last_seen_oneHourAgo;
					String format = r.getQuantityString(resId, hours);
					s = String.format(format, hours);
				} else if (minutes < 60 && minutes > 1) {
					int resId = R.plurals.last_seen_numMinutesAgo;
					String format = r.getQuantityString(resId, minutes);
					s = String.format(format, minutes);
				} else {
					s = r.getString(R.string.justNow);
				}
			}
		} else {
			if (past) {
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
	 * Describes how long ago otro was, treating a month as 30 days. For example, 400 days gives 13
	 * months and so 1 year. 75 days gives 2 months and 15 days, and exactly 60 days gives 2
	 * months. Under 30 days the result is N days. A gap of 0 days, or 1 day when otro is in the
	 * future, falls through to today.
	 */
	private String getRelativeTimeMemberForString(Resources r, Time otro,
			Time hoy) {
		String s;

		long day = otro.toMillis(true);
		long today = hoy.toMillis(true);
		int startDay = Time.getJulianDay(day, otro.gmtoff);
		int currentDay = Time.getJulianDay(today, hoy.gmtoff);
		// Compare by Julian day so the difference counts calendar days.
		int days = Math.abs(currentDay - startDay);

		boolean past;
		if (today > day) {
			past = true;
		} else {
			past = false;
		}

		if (days > 0) {
			int oneMonth = 1;
			int monthsYear = 12;

			int meses = days / 30;
			
			if ( meses >= monthsYear ) {
				int resId = R.plurals.member_for_year;
				int anyosFinales = meses / monthsYear;
				// Passing the count twice selects the plural form and also fills the number into
				// the format.
				return r.getQuantityString(resId, anyosFinales, anyosFinales);
			} else if ( meses >= oneMonth ) {
				if ( (days % 30) == 0 ) {
					int resId = R.plurals.member_for_month;
					return r.getQuantityString(resId, meses, meses);
				}
				int resId = R.plurals.member_for_month;
				String totalMonths = r.getQuantityString(resId, meses, meses);
				resId = R.plurals.member_for_days;
				int dias = days % 30;
				String totalDays = r.getQuantityString(resId,dias, dias);
				// Joins the separate month and day phrases through one combined format string.
				return String.format(r.getString(R.string.member_for_month_and_days), totalMonths, totalDays);
			} else {				
				if (days > 1) {
					int resId = R.plurals.member_for_days;
					return r.getQuantityString(resId, days, days);
				} else if (past) {
					int resId = R.plurals.member_for_days;
					return r.getQuantityString(resId, days, days);
				}
			}
		}
		s = r.getString(R.string.today);

		return s;
	}

}
