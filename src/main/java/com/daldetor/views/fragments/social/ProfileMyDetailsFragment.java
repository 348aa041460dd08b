/*
 * Shows a user's profile details, loads them from the web service on a background task, and lets
 * the owner edit birth date, gender and location and send the changes back. onActivityCreated gets
 * the preferences and database, reads the Facebook and Twitter tokens, and then initData builds
 * the dialogs and starts GetDataTask when a token is present. That task normalizes the response in
 * getProfileDetailResponse, and then showAll fills the views and wires the edit buttons. The menu
 * options switch edit mode on and off, and Save compares the edited values with profileItem before
 * running UpdateProfileDataTask with a body built by createJSONProfile. The location button runs
 * UserLocation on a thread whose handler stores loc and starts GetLocationDataTask, which writes
 * the resolved place into the location field.
 */
package com.daldetor.views.fragments.social;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.efficientloader.ExternalBitmapWorkerTask;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.maps.UserLocation;
import com.daldetor.memory.MemoryCache;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.social.adsmanager.UserAdsManager;
import com.daldetor.views.fragments.social.model.LocationMapsParserJSON;
import com.daldetor.views.fragments.social.model.ProfileJSON;
import com.daldetor.views.fragments.social.model.ProfileParserJSON;
import com.daldetor.webservices.WSHttp;
import com.facebook.android.FacebookInstance;
import com.dalvitor.apps.ARviewer.Location.ARLocationManager;
import com.fennolin.guide.R;
import com.twitter.android.TwitterInstance;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.TwitterException;

/**
 * The instance is retained, so the view references assigned in showAll outlive one view;
 * cleanProfileDetailFragment and resetFields clear them along with the tasks and the loaded
 * profile.
 */
public class ProfileMyDetailsFragment extends SherlockFragment { 

	/**
	 * The profile id read from the arguments. It is compared as text with the stored Facebook and
	 * Twitter user ids to decide whether edit and logout appear, and it is sent with the load and
	 * update requests.
	 */
	private int idProfile;
	
	private ImageButton ageButton;
	private ImageButton genderButton;
	private ImageButton locationButton;
	
	/**
	 * Seeds the date picker's initial date and is kept in step by the `date` listener; the Done
	 * handler reads datePicker instead.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	private DatePickerDialog dpd;
	/**
	 * Taken from dpd by reflection; it stays null if the lookup fails, and then the Done button
	 * does nothing.
	 */
	private DatePicker datePicker;
	private Dialog dialogGender;
	private Button genderOk;
	private RadioGroup radioGroup;

	private EditText gameCenter;
	private TextView age;
	private TextView gender;
	private EditText location;
	private TextView lastSeen;
	private TextView memberFor;
	private TextView followers;
	private TextView following;
	private TextView userName;
	private TextView userNameShort;
	private ImageView userIconProfile;

	/**
	 * Location lookup state: ul runs on the background thread and reports through handlerUL. The
	 * handler is created only once, in getUserLocation.
	 */
	private UserLocation ul;
	private Handler handlerUL;
	private Thread background;
	private ProgressDialog dialog;
	private DialogCancel dialogCancel;

	/**
	 * Last known location. GetLocationDataTask resolves it to a place, and createJSONProfile sends
	 * its latitude and longitude.
	 */
	private Location loc;
	private Preferences prefs;
	private aGuideDatabase bd;
	private RelativeLayout linRoot;
	/**
	 * Refreshed by refreshSocialNetworksTokens. userLogged and updateUserProfile need either the
	 * Facebook token, or both the Twitter token and its secret.
	 */
	private String accessToken;
	private String accessTokenTwitter;
	private String accessTokenTwitterSecret;
	/**
	 * Age in whole years as text, from getAgeFromDate; Save writes it into the age view.
	 */
	private String edad;
	
    /**
     * Appended to birthDate to form the "M/D/YYYY 00:00:00" shape used both in the Save comparison
     * and in the request body.
     */
    private final String END_TIME_STAMP = " 00:00:00";
    /**
     * Placeholder for absent values; setAgeFromProfile skips parsing when the stored age equals
     * it.
     */
    private final String NO_DATA = "-";
	private Dialog dialogLogin;

	private ProfileJSON profileItem;

	private Menu menu;

	private GetDataTask loader;
	/**
	 * Request body built on the UI thread by updateUserProfile and read by UpdateProfileDataTask
	 * on its background thread.
	 */
	private String profileJSON;
	private UpdateProfileDataTask loaderProfile;
	private GetLocationDataTask loaderLoc;
	/**
	 * Month/day/year with no zero padding, set by the picker's Done button or by
	 * setAgeFromProfile; for example month index 2, day 5 gives "3/5/" followed by the year.
	 */
	private String birthDate;
	/**
	 * Overwritten in onCreate from the "showMenu" argument. newInstance never puts that key, so
	 * Bundle.getBoolean returns false there.
	 */
	private boolean noShowMenu = true;
	
	// Empty constructor required for fragment subclasses
	public ProfileMyDetailsFragment() {
	    // setHasOptionsMenu makes onPrepareOptionsMenu run for this fragment. setRetainInstance
	    // keeps the fields across configuration changes, while the views are rebuilt.
	    super();
	    setHasOptionsMenu(true);
	    setRetainInstance(true);
	}
	
	/**
	 * Stores the id under "idProfile", the key onCreate reads back.
	 */
	public static ProfileMyDetailsFragment newInstance(int idProfile){
		ProfileMyDetailsFragment f = new ProfileMyDetailsFragment();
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
	
	/**
	 * Drives the menu states. Edit shows Save and Cancel and hides settings; Save and Cancel do
	 * the reverse and disable the fields. Every handled item returns true, and other items go to
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;

	    switch (item.getItemId()) {
		    case R.id.logout_profile_option:
		    {
		    	// Logout runs only when prefs.getStatus() is true; otherwise messageError shows
		    	// the preferences' own message.
		    	if(prefs != null && prefs.getStatus())
		    	{
		    		hideOption(R.id.cancel_profile_option);
					hideOption(R.id.save_profile_option);
					showOption(R.id.settings_profile);
		    		//Facebook - Twitter
		    		closeSocialNetworks();
		    		restartActivity();
		    	}
		    	else
		    		if(prefs != null)
		    			prefs.messageError();
		    	
		        result = true;
		        break;
		    }
		    case R.id.save_profile_option:
		    {
		    	if(profileItem != null)
		    	{
		    		// Only a difference in age, gender text or location triggers a request. For
		    		// example, a stored age of "7/15/1991 00:00:00" with birthDate "7/15/1991"
		    		// counts as unchanged.
		    		boolean change = false;
		    		
		    		change |= !profileItem.getUserProfileAge().equals(this.birthDate + END_TIME_STAMP);
		    		change |= !profileItem.getUserProfileGender().equals(this.gender.getText().toString());
		    		change |= !profileItem.getUserProfileLocation().equals(this.location.getText().toString());
		    		
		    		if(change)
		    		{
		    			if(prefs != null && prefs.getStatus())
		    				updateUserProfile();
		    			else
		    				if(this.prefs != null)
		    					this.prefs.messageError();
		    			
		    			// Puts the age computed by the picker into the view after the update is
		    			// sent.
		    			if(this.age != null)
		    				this.age.setText(this.edad);
		    		}
		    	}
		    	// Save always leaves edit mode, whether or not anything changed or was sent.
		    	hideOption(R.id.cancel_profile_option);
				hideOption(R.id.save_profile_option);
				showOption(R.id.settings_profile);
				
				if(this.age != null)
					this.age.setEnabled(false);

				if(this.gender != null)
					this.gender.setEnabled(false);
				
				if(this.location != null)
					this.location.setEnabled(false);
				
				if(this.ageButton != null)
					this.ageButton.setVisibility(View.INVISIBLE);
				
				if(this.genderButton != null)
					this.genderButton.setVisibility(View.INVISIBLE);
				
				if(this.locationButton != null)
					this.locationButton.setVisibility(View.INVISIBLE);
				
		        result = true;
		        break;
		    }
		    case R.id.cancel_profile_option:
		    {
		    	// Cancel restores the displayed values from profileItem, so edits made in the
		    	// views are dropped.
		    	hideOption(R.id.cancel_profile_option);
				hideOption(R.id.save_profile_option);
				showOption(R.id.settings_profile);
				
				if(this.age != null)
					this.age.setEnabled(false);
				
				if(this.gender != null)
					this.gender.setEnabled(false);
				
				if(this.location != null)
					this.location.setEnabled(false);
				
				if(this.ageButton != null)
					this.ageButton.setVisibility(View.INVISIBLE);
				
				if(this.genderButton != null)
					this.genderButton.setVisibility(View.INVISIBLE);
				
				if(this.locationButton != null)
					this.locationButton.setVisibility(View.INVISIBLE);
		    	
		    	if(profileItem != null)
		    	{
		    		// Only "male" and "female" map to localized labels; any other stored value
		    		// leaves the gender text as it was.
		    		if(this.profileItem.getUserProfileGender().equals("male"))
			    		this.gender.setText(R.string.gender_male);
			    	else
			    		if(this.profileItem.getUserProfileGender().equals("female"))
				    		this.gender.setText(R.string.gender_female);
		    		
		    		this.location.setText(this.profileItem.getUserProfileLocation());
		    		
		    		// Resets both age and birthDate from the stored profile, discarding a date
		    		// picked during the edit.
		    		setAgeFromProfile();
		    	}
		    	
		    	result=true;
		    	break;
		    }
		    case R.id.edit_profile_option:
		    {
		    	// Enables the fields and shows the edit buttons. Their click listeners check
		    	// isEnabled, so the dialogs open only in edit mode.
		    	if(prefs != null && prefs.getStatus())
		    	{
			    	hideOption(R.id.settings_profile);
					showOption(R.id.save_profile_option);
					showOption(R.id.cancel_profile_option);
					
					if(this.age != null)
						this.age.setEnabled(true);

					if(this.gender != null)
						this.gender.setEnabled(true);
					
					if(this.location != null)
						this.location.setEnabled(true);
					
					if(this.ageButton != null)
						this.ageButton.setVisibility(View.VISIBLE);
					
					if(this.genderButton != null)
						this.genderButton.setVisibility(View.VISIBLE);
					
					if(this.locationButton != null)
						this.locationButton.setVisibility(View.VISIBLE);
		    	}
		    	else
		    		if(prefs != null)
		    			prefs.messageError();
		    	
		    	// The analytics event is sent even when edit mode was refused.
		    	GAApplication.sendFragmentSelectedToAnalytics("/Profile", idProfile, "/EditProfile");
		        result = true;
		        break;
		    }
		    default:
		    {
		        result = super.onOptionsItemSelected(item);
		    }
	    }
	    return result;
	}
	
	/**
	 * Logs out of Facebook, clears the Twitter auth and both stored user ids, and shuts down the
	 * Twitter instance. It does nothing without preferences or an attached activity.
	 */
	private void closeSocialNetworks() {
		if(prefs != null)
		{
			if(getSherlockActivity() != null)
			{
				if(FacebookInstance.getInstance(getSherlockActivity()) != null)
				{
					FacebookInstance.getInstance(getSherlockActivity()).logoutFacebook();
				}
				//Twitter
				prefs.resetTwitterAuth();
				prefs.setAppUserId(null);
				prefs.setAppUserTwitterId(null);
				TwitterInstance.getInstance(getSherlockActivity()).shutdown();
			}
		}
	}

	/**
	 * Inflation is left to onPrepareOptionsMenu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Re-inflates the menu each time and keeps it in this.menu, which hideOption and showOption
	 * need. Because the menu is rebuilt here, each refresh hides Save and Cancel again.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getSherlockActivity().getSupportMenuInflater().inflate(R.menu.profile_menu_fragment_detail, menu);
		this.menu = menu;
		
		if(menu.findItem(R.id.save_profile_option) !=  null)
			menu.findItem(R.id.save_profile_option).setVisible(false);
		
		if(menu.findItem(R.id.cancel_profile_option) != null)
			menu.findItem(R.id.cancel_profile_option).setVisible(false);
		
		if(menu.findItem(R.id.edit_profile_option) != null)
		{
			String idUser = Preferences.getInstance(getSherlockActivity()).getAppUserId();
			String idUserTwitter = Preferences.getInstance(getSherlockActivity()).getAppUserTwitterId();
			
			// Edit is shown only on the user's own profile; for example, idProfile 42 matches a
			// stored id of "42" from either network.
			if(idUser != null && idUser.equals(Integer.toString(this.idProfile)) 
				|| (idUserTwitter != null && idUserTwitter.equals(Integer.toString(this.idProfile))))
				menu.findItem(R.id.edit_profile_option).setVisible(true);
			else
				menu.findItem(R.id.edit_profile_option).setVisible(false);
		}
			
		// Logout follows the same ownership test as Edit.
		if(menu.findItem(R.id.logout_profile_option) != null)
		{
			String idUser = Preferences.getInstance(getSherlockActivity()).getAppUserId();
			String idUserTwitter = Preferences.getInstance(getSherlockActivity()).getAppUserTwitterId();
			
			if((idUser != null && idUser.equals(Integer.toString(this.idProfile))) 
					|| (idUserTwitter != null && idUserTwitter.equals(Integer.toString(this.idProfile))))
				menu.findItem(R.id.logout_profile_option).setVisible(true);
			else
				menu.findItem(R.id.logout_profile_option).setVisible(false);
		}
	}
	
	/**
	 * Requires onPrepareOptionsMenu to have run, so that this.menu is set.
	 */
	private void hideOption(int id) {
	    MenuItem item = this.menu.findItem(id);
	    if (item != null)
	    	item.setVisible(false);
	}
	
	private void showOption(int id)
	{
		MenuItem item = this.menu.findItem(id);
	    if (item != null)
	    	item.setVisible(true);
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
		// Without arguments the id defaults to 1 and the menu flag to true.
		idProfile = getArguments() != null ? getArguments().getInt("idProfile") : 1;
		noShowMenu = getArguments() != null ? getArguments().getBoolean("showMenu") : true;
		GAApplication.sendFragmentSelectedToAnalytics("/Profile", idProfile, "/MyDetails");
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated without a parent. The root is kept in linRoot for showAll and for the tasks'
		// spinner and content lookups.
		linRoot = (RelativeLayout) inflater.inflate(
				R.layout.profile_new_table_my_detail_view, null);

		return linRoot;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Preferences must be set before refreshSocialNetworksTokens, which reads the stored
		// Twitter key from them.
		prefs = Preferences.getInstance(getActivity());

		bd = aGuideDatabase.getInstance(getActivity());
		
		//Social Networks
		refreshSocialNetworksTokens();
		
		// Runs after the token refresh because userLogged reads the tokens.
		initData(linRoot);
	}
	
	/**
	 * The dialogs are built before loading starts, so the age button and the location lookup have
	 * dpd and dialog to show. Loading happens only for a logged-in user.
	 */
	private void initData(RelativeLayout linRoot) {
		//Init Date Picker Dialog
		initDateDialog();
		//Init Loading Dialog
		initLoadDialog();
		
		if(userLogged())
		{
			loader = new GetDataTask(idProfile, linRoot);
			loader.execute();
		}
	}
	
	/**
	 * True with a Facebook token alone, or with both Twitter values.
	 */
	private boolean userLogged() {
		return (accessToken != null
				|| (accessTokenTwitter != null && accessTokenTwitterSecret != null));
	}

	/**
	 * Shows the count of unread mentions. The count is passed twice, once to pick the plural form
	 * and once as the format argument.
	 */
	private void showCustomViewCrouton()
	{
		View view = getLayoutInflater(null).inflate(
				R.layout.crouton_custom_view, null);
		TextView tv = (TextView) view.findViewById(R.id.mentions);
		String format;
    	int resId = R.plurals.new_mentions_plural;
		format = getResources().getQuantityString(
				resId, profileItem.getUserProfileUnreadMentions(), profileItem.getUserProfileUnreadMentions());
		tv.setText(format);
        Crouton crouton = Crouton.make(getActivity(), view);
		crouton.show();
	}
	
	/**
	 * View lookups and text filling happen only when a profile is loaded and an activity is
	 * attached. The button listeners and the gender dialog are set up afterwards.
	 */
	private void showAll(RelativeLayout linRoot) {
		if(profileItem != null && getSherlockActivity() != null)
		{
			this.userName = (TextView) linRoot.findViewById(R.id.profile_user_name);
			this.userName.setText(profileItem.getUserProfileName());
			this.userNameShort = (TextView) linRoot.findViewById(R.id.profile_user_name_short);
			this.userNameShort.setText(Utils.getUserName(profileItem.getUserProfileName()));
			this.userIconProfile = (ImageView) linRoot.findViewById(R.id.profile_user_icon);
			ExternalBitmapWorkerTask.loadUserIcon(getSherlockActivity(),
															userIconProfile, profileItem.getUserProfileIconUrl(),
															MemoryCache.getInstance(getSherlockActivity()).getMemoryCache(),
															true);
			this.gameCenter = (EditText) linRoot.findViewById(R.id.game_center_text);
			this.gameCenter.setText(profileItem.getUserProfileGameCenter());
			this.age = (TextView) linRoot.findViewById(R.id.age_text);
			// age must be assigned before this call, because setAgeFromProfile writes into it.
			setAgeFromProfile();
			this.gender = (TextView) linRoot.findViewById(R.id.gender_text);
			if(this.profileItem.getUserProfileGender().equals("male"))
	    		this.gender.setText(R.string.gender_male);
	    	else
	    		if(this.profileItem.getUserProfileGender().equals("female"))
		    		this.gender.setText(R.string.gender_female);
			
			this.location = (EditText) linRoot.findViewById(R.id.location_text);
			this.location.setText(profileItem.getUserProfileLocation());
			this.lastSeen = (TextView) linRoot.findViewById(R.id.last_seen_text);
			this.lastSeen.setText(profileItem.getUserProfileLastSeen());
			this.memberFor = (TextView) linRoot.findViewById(R.id.member_for_text);
			this.memberFor.setText(profileItem.getUserProfileMemberFor());
			this.following = (TextView) linRoot.findViewById(R.id.following_text);
			this.following.setText(profileItem.getUserProfileFollowing());
			this.followers = (TextView) linRoot.findViewById(R.id.followers_text);
			this.followers.setText(profileItem.getUserProfileFollowers());
			
			this.ageButton = (ImageButton) linRoot.findViewById(R.id.age_button);
			this.genderButton = (ImageButton) linRoot.findViewById(R.id.gender_button);
			this.locationButton = (ImageButton) linRoot.findViewById(R.id.location_button);
			
			// The mentions banner appears only for a positive count.
			if(profileItem.getUserProfileUnreadMentions() > 0)
				showCustomViewCrouton();
		}
		
		this.locationButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Location lookup requires prefs.getStatus(); otherwise the preferences' message
				// is shown.
				if(prefs.getStatus())
					getUserLocation();
				else
					prefs.messageError();
			}
		});
		
		this.ageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(age.isEnabled())
					dpd.show();
			}
		});

		this.genderButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(gender.isEnabled())
					dialogGender.show();
			}
		});
		
		// The gender dialog is rebuilt on each showAll call and reads its choice from the radio
		// group when OK is pressed.
		dialogGender = new Dialog(getSherlockActivity());
		dialogGender.setContentView(R.layout.profile_gender_selector);
		dialogGender.setTitle("Gender");
		dialogGender.setCancelable(true);
		radioGroup =  (RadioGroup) dialogGender.findViewById(R.id.group1);
		genderOk = (Button) dialogGender.findViewById(R.id.gender_ok);
		genderOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = radioGroup.getCheckedRadioButtonId();
				
	            // With no radio button checked the id matches neither case, so the gender text
	            // stays and the dialog still closes.
	            switch(id){
		            case R.id.rd_male:
		            		gender.setText(R.string.gender_male);
		                break;
		            case R.id.rd_female:
		            		gender.setText(R.string.gender_female);
		                break;
	            }
				
				dialogGender.dismiss();
			}
		});
	}

	/**
	 * Creates the birthday picker dialog and replaces its buttons. Done validates the date and
	 * updates edad, birthDate and the age view.
	 */
	private void initDateDialog() {
		// Initial picker date; Calendar months are zero-based.
		myCalendar.set(1991, 6, 15);
		
		dpd = new DatePickerDialog(getSherlockActivity(), date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
		dpd.setCancelable(true);
		
		// Access the dialog's internal picker to read the chosen date
	    try {
		      // Reads the dialog's private picker field. If that fails, the stack trace is printed
		      // and datePicker stays null.
		      Field mDatePickerField = dpd.getClass().getDeclaredField("mDatePicker");
		      mDatePickerField.setAccessible(true);
		      datePicker = (DatePicker) mDatePickerField.get(dpd);
	    } catch (Exception e) {
		      e.printStackTrace();
	    }
	    
	    // Cancel only dismisses, and leaves birthDate and edad unchanged.
	    dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        switch (which){
			          case DatePickerDialog.BUTTON_NEGATIVE: // Cancel button selected
			           dpd.dismiss();
			          break;
		        }
		      }
	    });
	    
	    dpd.setButton(DatePickerDialog.BUTTON_POSITIVE, getString(R.string.done), new DialogInterface.OnClickListener() {
		      @Override
		      public void onClick(DialogInterface dialog, int which) {
		        switch (which){
			          case DatePickerDialog.BUTTON_POSITIVE: // Done button selected
			        	  Calendar today = Calendar.getInstance();
			        	  
			        	  // The test accepts a date on or before today: an earlier year, an
			        	  // earlier month in the same year, or an earlier or equal day in the same
			        	  // month. Picking tomorrow fails all three and shows the wrong_date
			        	  // toast.
			        	  if (datePicker != null)
			        	  {
			        		  //Birthday Picker
			        		  if (!(datePicker.getYear() < today.get(Calendar.YEAR) || 
			        				  (datePicker.getYear() == today.get(Calendar.YEAR) && datePicker.getMonth() < today.get(Calendar.MONTH)) ||
			        				  (datePicker.getYear() == today.get(Calendar.YEAR) && datePicker.getMonth() == today.get(Calendar.MONTH) 
			        				   && datePicker.getDayOfMonth() <= today.get(Calendar.DAY_OF_MONTH)))) 
			        		  {
			        			  Toast
			        			  	.makeText(getActivity(), R.string.wrong_date,
			        			  			Toast.LENGTH_SHORT).show();
			        		  }
			        		  else
			        		  {
			        			  // DatePicker months are zero-based, so index 2 becomes 3 in
			        			  // birthDate and in the age calculation.
			        			  int correctMonth = datePicker.getMonth()+1;
			        			  edad = getAgeFromDate(datePicker.getDayOfMonth(), correctMonth, datePicker.getYear());
			        			  birthDate = correctMonth + "/" + datePicker.getDayOfMonth() + "/" + datePicker.getYear();
			        			  age.setText(edad);
			        		  }
			        	  }
			        	  
			           break;
		        }
		      }
	    });
	}

	/**
	 * Parses a stored age of "M/D/YYYY HH:MM:SS": it splits at the space, then at "/". It needs
	 * profileItem and the age view to be non-null, and it returns early on the "-" placeholder.
	 */
	private void setAgeFromProfile() {
		if(!profileItem.getUserProfileAge().equals("-"))
		{
			String[] fecha = profileItem.getUserProfileAge().split(" ");
			
			if(fecha != null && fecha.length > 0)
			{
				String[] fechaSeparada = fecha[0].split("/");
				// birthDate is set only when three date parts exist.
				if(fechaSeparada != null && fechaSeparada.length > 2)
					this.birthDate = fechaSeparada[0] + "/" + fechaSeparada[1] + "/" + fechaSeparada[2];
				
				// Stored date is month/day/year
				edad = getAgeFromDate(Integer.valueOf(fechaSeparada[1]), Integer.valueOf(fechaSeparada[0]), 
						Integer.valueOf(fechaSeparada[2]));	
				age.setText(edad);
			}
		}
}

	/**
	 * Copies a date delivered through the dialog's listener into myCalendar.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
	    @Override
	    public void onDateSet(DatePicker view, int year, 
	                          int monthOfYear, int dayOfMonth) {
	        myCalendar.set(Calendar.YEAR, year);
	        myCalendar.set(Calendar.MONTH, monthOfYear);
	        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	    }

        
	};
	
	/**
	 * Counts whole years to today, with month taken 1-based. For example, if today is month 6 day
	 * 10 and the birth is month 6 day 11 thirty years ago, the difference of 30 drops to 29. A
	 * future birth year is clamped to 0.
	 */
	private String getAgeFromDate(int day, int month, int year) {
		int myage;
		
		Calendar today = Calendar.getInstance(); 
		
		myage=today.get(Calendar.YEAR)-year; 
		
		if(today.get(Calendar.MONTH)+1 < month)
			myage--;
		else if(today.get(Calendar.MONTH)+1 == month && today.get(Calendar.DAY_OF_MONTH) < day)
			myage--;
		
		if (myage < 0)
			myage = 0;
		
		return Integer.toString(myage);
	}
	
	/**
	 * Both calls do nothing while dialogLogin is null.
	 */
	public void showLoginDialog()
	{
		if(dialogLogin != null)
			dialogLogin.show();
	}
	
	public void hideLoginDialog()
	{
		if(dialogLogin != null && dialogLogin.isShowing())
			dialogLogin.dismiss();
	}
	
	/**
	 * The Facebook token comes from FacebookInstance. The Twitter pair is cleared, then read from
	 * TwitterInstance when it is authorized, and reset to null on IllegalStateException. A Twitter
	 * key stored in the preferences finally overrides both values, so prefs must be set before
	 * this call.
	 */
	public void refreshSocialNetworksTokens()
	{
		//Facebook Get AccessToken
		accessToken = FacebookInstance.getInstance(getActivity()).getAccessToken();
		accessTokenTwitter = null;
		accessTokenTwitterSecret = null;
		
		try {
	    	if (TwitterInstance.getInstance(getActivity()).isAuthorized())
	    	{
	    		accessTokenTwitter = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getToken();
	    		accessTokenTwitterSecret = TwitterInstance.getInstance(getActivity()).getTwitter().getOAuthAccessToken().getTokenSecret();
	    	}
	    } catch (TwitterException e) {
	        e.printStackTrace();
	    } catch (IllegalStateException e) {
	        accessTokenTwitter = null;
	        accessTokenTwitterSecret = null;
	    }
		
		if(prefs.getTwitterAuthKey() != null)
		{
			accessTokenTwitter = prefs.getTwitterAuthKey();
			accessTokenTwitterSecret = prefs.getTwitterAuthSecretKey();
		}
	}

	/**
	 * Parse profile detail response
	 */
	private ProfileJSON getProfileDetailResponse(String resp) {
		
		// Runs on the task threads. It parses the response, fills missing fields with the
		// placeholder, turns timestamps into relative text, and passes birth date, gender and
		// coordinates to UserAdsManager. It returns null for a null response.
		ProfileJSON aItem = null;
		
		if (resp != null)
		{
			ProfileParserJSON parser = new ProfileParserJSON(resp);
			parser.parseProfileJSON();
			
			aItem = parser.getProfileJSON();
			
			if(aItem != null)
			{
				if(aItem.getUserProfileLastSeen() != null)
				{
					// On a parse failure setLocalTime returns the "Time Parse Error" text rather
					// than null, so that text is what gets stored.
					String time = setLocalTime(aItem.getUserProfileLastSeen());
					
					if(time != null)
						aItem.setUserProfileLastSeen(time);
					else
						aItem.setUserProfileLastSeen(NO_DATA);
				}
				else
					aItem.setUserProfileLastSeen(NO_DATA);
				
				if(aItem.getUserProfileMemberFor() != null)
				{
					//Change time
					String time = setLocalTimeMemberFor(aItem.getUserProfileMemberFor());
					if(time != null)
						aItem.setUserProfileMemberFor(time);
					else
						aItem.setUserProfileMemberFor(NO_DATA);
				}
				else
					aItem.setUserProfileMemberFor(NO_DATA);
				
				if(aItem.getUserProfileAge() == null || aItem.getUserProfileAge().equals(""))
					aItem.setUserProfileAge(NO_DATA);
				else
				{
					// Expects the month/day/year layout; fewer than three parts skips the ads
					// calendar.
					String[] fecha = aItem.getUserProfileAge().split(" ");
					
					if(fecha != null && fecha.length > 0)
					{
						String[] fechaSeparada = fecha[0].split("/");
						
						if(fechaSeparada != null && fechaSeparada.length > 2)
						{
							 java.util.Calendar adsCalendar = Calendar.getInstance();
							 // Calendar months are zero-based, so "7/15/..." sets month index 6
							 // and day 15.
							 adsCalendar.set(Integer.valueOf(fechaSeparada[2]), Integer.valueOf(fechaSeparada[0])-1, 
									 Integer.valueOf(fechaSeparada[1]));
							 
							 UserAdsManager.getInstance().setCalendar(adsCalendar);
						}
					}
				}
				
				// A non-null gender is passed on as the server sent it, before any localization.
				if(aItem.getUserProfileGender() == null)
					aItem.setUserProfileGender(NO_DATA);
				else
					UserAdsManager.getInstance().setGender(aItem.getUserProfileGender());	
				
				if(aItem.getUserProfileLocation() == null || aItem.getUserProfileLocation().equals(""))
					aItem.setUserProfileLocation(NO_DATA);
				
				if(aItem.getUserProfileFollowing() == null)
					aItem.setUserProfileFollowing(NO_DATA);
				
				if(aItem.getUserProfileFollowers() == null)
					aItem.setUserProfileFollowers(NO_DATA);
				
				// A location of 0,0 is treated as absent and is not passed on.
				if((aItem.getLatitude() != 0) || (aItem.getLongitude() != 0))
				{
					UserAdsManager.getInstance().setLocation(aItem.getLatitude(), aItem.getLongitude());
				}
			}
		}
		
		return aItem;
	}

	/**
	 * Set user profile to fragment variables
	 * @param profileID
	 */
	public void loadProfile(int profileID) {
		// Stamps the id onto the loaded profile, and does nothing if no profile has been loaded.
		if (this.profileItem != null)
		{
			this.profileItem.setUserProfileID(profileID);
		}
	}
	
	/**
	 * The dialog is nulled so that initLoadDialog builds a new one for the next view of this
	 * retained fragment.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		cleanProfileDetailFragment();
	}
		
	/**
	 * Cancels the running tasks so their isCancelled checks skip view updates. It then drops the
	 * views, the dialogs, the profile, the preferences, the database and the location state.
	 */
	public void cleanProfileDetailFragment()
	{	
		if((loader != null) && (!loader.isCancelled()))
		{
			loader.cancel(true);
			loader = null;
		}
		
		if((loaderLoc != null) && (!loaderLoc.isCancelled()))
		{
			loaderLoc.cancel(true);
			loaderLoc = null;
		}
		
		if((loaderProfile != null) && (!loaderProfile.isCancelled()))
		{
			loaderProfile.cancel(true);
			loaderProfile = null;
		}
		
		this.gameCenter = null;
		this.age = null;
		this.gender = null;
		this.location = null;
		this.lastSeen = null;
		this.memberFor = null;
		this.locationButton = null;
		this.ageButton = null;
		this.genderButton = null;
		
		if(dialogLogin != null)
		{
			dialogLogin.dismiss();
			dialogLogin = null;
		}
		
		if(profileItem != null)
		{
			profileItem.cleanJSON();
			profileItem = null;
		}
		
		linRoot = null;
		
		prefs = null;
		bd = null;
		
		if(handlerUL != null)
		{
			// Removes any pending post of ul from the handler queue before the handler is dropped.
			handlerUL.removeCallbacks(ul);
			handlerUL = null;
		}
		
		background = null;
		loc = null;
	}

	/**
	 * Without credentials it only calls showLoginDialog. Otherwise it parses the built body with
	 * JSONObject, so a malformed body throws JSONException, which is printed, and no task starts.
	 */
	public void updateUserProfile() {
		try 
		{
			if(accessToken == null && (accessTokenTwitter == null || accessTokenTwitterSecret == null))
				showLoginDialog();
			else
			{
				String formatProfile = createJSONProfile(
						accessToken, accessTokenTwitter, accessTokenTwitterSecret, 
						prefs.getShareFacebookMessage(), prefs.getShareTwitterMessage());
				
				JSONObject profile = new JSONObject(formatProfile);
				
				profileJSON = profile.toString();
				
				//Perform Transaction if login
	        	loaderProfile = new UpdateProfileDataTask();
	        	loaderProfile.execute();
			}
		} catch (JSONException ex) {
		    ex.printStackTrace();
		}
	}

	/**
	 * Builds the profile update request body as a JSON string
	 * @param accessToken
	 * @param oAuthToken
	 * @param oAuthSecret
	 * @param shareWithFacebook
	 * @param shareWithTwitter
	 * @return
	 */
	private String createJSONProfile(String accessToken, String oAuthToken, 
			String oAuthSecret, boolean shareWithFacebook, boolean shareWithTwitter) {
		// Built by concatenation. Each later segment opens with the quote that closes the previous
		// string value, and the final "\"}" closes appVersion. For example, with a Facebook token
		// alone the body begins {"facebookAccessToken":"T", "facebookShare":true, and then the
		// profile fields follow.
		String formatComment = "{";
		
		if(accessToken != null ){
			// Tokens are inserted unescaped; only the game-center and location text go through
			// escapeJSONValue.
			formatComment += "\"facebookAccessToken\":\"" + accessToken + "\", ";
			formatComment += "\"facebookShare\":" + shareWithFacebook + ", ";
		}
		
		if(oAuthToken != null && oAuthSecret != null){
			formatComment += "\"twitterOAuthToken\":\"" + oAuthToken + "\", ";
			formatComment += "\"twitterOAuthTokenSecret\":\"" + oAuthSecret + "\", ";
			formatComment += "\"twitterShare\":" + shareWithTwitter + ", ";
		}
		
		if(!this.gameCenter.getText().equals(""))
			formatComment += "\"gameCenterId\":\"" + escapeJSONValue(this.gameCenter.getText().toString());
		
		if(this.birthDate != null)
		{
			// Sends birthDate with END_TIME_STAMP, in the same form the Save comparison uses.
			formatComment += "\", \"birthDate\":\"" + this.birthDate + END_TIME_STAMP;
		}
		
		String mGender = this.gender.getText().toString();
		String locGenderMale = getSherlockActivity().getResources().getString(R.string.gender_male);
		String locGenderFemale = getSherlockActivity().getResources().getString(R.string.gender_female);
		
		// An empty gender text leaves gender out of the body.
		if(!mGender.equals(""))
		{
			// The localized male or female label is sent as "male" or "female". Any other text,
			// such as "-", leaves gender out of the body.
			if(mGender.equals(locGenderMale))
				formatComment +="\", \"gender\":\"" + Constants.PROFILE_MALE;
			else
				if(mGender.equals(locGenderFemale))
					formatComment +="\", \"gender\":\"" + Constants.PROFILE_FEMALE;
		}
		
		if(!this.location.getText().equals(""))
			formatComment += "\", \"location\":\"" + escapeJSONValue(this.location.getText().toString());
		
		// Coordinates are added only after a location lookup has set loc.
		if(loc != null){
			formatComment += "\", \"latitude\":\"" + loc.getLatitude();
			formatComment += "\", \"longitude\":\"" + loc.getLongitude();
		}
		
		// Device id, platform and version code close every body.
		formatComment += "\", \"udid\":\"" + Utils.getUniqueCode(getSherlockActivity()) + "\", \"device\":\"android\", \"appVersion\":\"" + Utils.getVersionCode(getActivity());
		formatComment += "\"}";
		
		return formatComment;
	}
	
	private String escapeJSONValue(String value) {
		// JSONObject.quote returns the escaped value wrapped in quotes; the substring strips them,
		// so a"b becomes a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}
	
	/**
	 * Get response after get location
	 * @param result
	 */
	private void getLocationResponse(String result)
	{
		// Writes the place text parsed from the maps response into the location field, if that
		// field still exists.
		LocationMapsParserJSON parser = new LocationMapsParserJSON(result);
		
		if(this.location != null && parser != null)
			this.location.setText(parser.parseJSONLocationMaps());
	}
	
	/**
	 * The handler is created once. Its message comes either from the lookup finishing or from
	 * DialogCancel, and each time it stops the timer and dismisses the progress dialog. With GPS
	 * on, it also stores loc, shares it with ARLocationManager and starts the place lookup.
	 */
	private void getUserLocation() {
		
		if(handlerUL == null)
		{
			handlerUL = new Handler() {
		
				@Override
				public void handleMessage(Message msg) {
					if(ul != null)
					{
						ul.removeTimer();
						
						if(dialog != null && dialog.isShowing())
				        {
				            dialog.dismiss();
				        }
						
						if(ul.getGPSOn())
						{
							loc = ul.getUserLocation();
							
							if(getActivity() != null)
								ARLocationManager.getInstance(getActivity()).setLocation(loc);
							
							loaderLoc = new GetLocationDataTask();
							loaderLoc.execute();
						}
					}
				}
			};
	    }
		
		if(ul == null)
			ul = new UserLocation(getActivity(), handlerUL);
		
		// With WiFi enabled and a true status the lookup runs on a thread. Otherwise the location
		// is read at once, without a place lookup.
		if(ul.WIFIEnabled() && prefs.getStatus())
		{
			initThread(ul);
		}
		else
			loc = ul.getUserLocation();
	}

	/**
	 * The first call starts the thread and shows the GPS or WiFi progress message. Later calls
	 * with GPS on dismiss the dialog and look up the place for the current loc; with GPS off they
	 * start a new thread.
	 */
	private void initThread(UserLocation ul) {
		if(background == null)
		{
			background = new Thread(ul);	
			background.start();
			if(ul.getGPSOn())
			{	
				if(dialog != null)
				{
					dialog.setTitle(R.string.gpsTitle);
		            dialog.setMessage(getResources().getString(R.string.gpsContenido));
		            dialog.show();
				}
			}
			else
			{
				if(dialog != null)
				{
					dialog.setTitle(R.string.wifiTitle);
		            dialog.setMessage(getResources().getString(R.string.wifiContenido));
		            dialog.show();
				}
			}
		}
		else
			if(ul.getGPSOn())
			{
				if((dialog != null) && (dialog.isShowing()))
	            {
	               dialog.dismiss();
	            }
				
				loaderLoc = new GetLocationDataTask();
       			loaderLoc.execute();
			}
			else
			{
				background = new Thread(ul);	
				background.start();
				if(ul.getGPSOn())
				{	
					if(dialog != null)
					{
						dialog.setTitle(R.string.gpsTitle);
			            dialog.setMessage(getResources().getString(R.string.gpsContenido));
			            dialog.show();
					}
				}
				else
				{
					if(dialog != null)
					{
						dialog.setTitle(R.string.wifiTitle);
			            dialog.setMessage(getResources().getString(R.string.wifiContenido));
			            dialog.show();
					}
				}
			}
	}
	
	/**
	 * Built once. Cancelling it runs DialogCancel, which ends the location wait through the
	 * handler.
	 */
	private void initLoadDialog() {
		if (dialogCancel == null)
			dialogCancel = new DialogCancel();
		
		if (dialog == null)
		{
			dialog = new ProgressDialog(getActivity());
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(dialogCancel);
		}
	}
	
	/**
	 * Parses a "MM/dd/yyyy HH:mm:ss" UTC timestamp, then switches the formatter's time zone so the
	 * calendar fields read back in local time. It compares that moment with now through
	 * getRelativeTimeString. Any failure returns the "Time Parse Error" text.
	 */
	public String setLocalTime(String timeStamp)
	{
		Time time = new Time();
		time.setToNow();
		
		Time after = new Time();
		
		SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try
		{
			parse.parse(timeStamp);
		
			// Changing the zone after parsing recomputes the calendar fields, for example a UTC
			// 10:00 reads back as 12:00 in a UTC+2 zone.
			parse.setTimeZone(TimeZone.getDefault());
			
			// Both Calendar.MONTH and Time.month are zero-based, so the month passes straight
			// through.
			after.set(parse.getCalendar().get(Calendar.SECOND), 
					parse.getCalendar().get(Calendar.MINUTE), 
					parse.getCalendar().get(Calendar.HOUR_OF_DAY), 
					parse.getCalendar().get(Calendar.DAY_OF_MONTH), 
					parse.getCalendar().get(Calendar.MONTH),
					parse.getCalendar().get(Calendar.YEAR));
			after.normalize(true);
		}
		catch(ParseException ex)
		{
			ex.printStackTrace();
			return "Time Parse Error";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeString(getResources(), after, time);
	}

	/**
	 * Counts whole days between the two Julian days and treats every 30 days as one month. Twelve
	 * or more months give years, one or more give months with any leftover days, and fewer give
	 * days. For example 400 days gives 13 months and so 1 year; 45 days gives 1 month and 15 days;
	 * 60 days gives 2 months.
	 */
	private String getRelativeTimeMemberForString(Resources r, Time otro, Time hoy)
	{
		String relativeString=null;
		int oneMonth = 1;
		int month = 30;
		int monthsYear = 12;
		long dmilis = otro.toMillis(true);
		long lmilis = hoy.toMillis(true);
		
		int jd1 = Time.getJulianDay(dmilis, otro.gmtoff);
		int jd2 = Time.getJulianDay(lmilis, hoy.gmtoff);
		int timeDiff = Math.abs(jd2 - jd1);
		boolean past = lmilis > dmilis;
		
		if(timeDiff > 0)
		{
			int meses = timeDiff / month;
			
				if(meses >= monthsYear)
				{
					int resId = R.plurals.member_for_year;
					relativeString = r.getQuantityString(resId, meses / monthsYear, meses / monthsYear);
				}else
				{
					if (meses >= oneMonth)
					{
						if (timeDiff%month == 0)
						{
							int resId = R.plurals.member_for_month;
							relativeString = r.getQuantityString(resId, meses, meses);
						}
						else 
						{
							int resId = R.plurals.member_for_month;
							final String totalMonths = r.getQuantityString(resId, meses, meses);
							resId = R.plurals.member_for_days;
							final String totalDays = r.getQuantityString(resId, timeDiff%month, timeDiff%month);
							relativeString = String.format(r.getString(R.string.member_for_month_and_days), totalMonths, totalDays);
						}
					}
					else if (timeDiff <= 1)
					{
						// A one-day gap reads as one day only when the date is in the past; zero
						// days, or a future date one day away, read as today.
						if (past)
						{
							int resId = R.plurals.member_for_days;
							relativeString = r.getQuantityString(resId, timeDiff, timeDiff);
						}
						else
						{
							relativeString = r.getString(R.string.today);
						}
					}
					else
					{
						int resId = R.plurals.member_for_days;
						relativeString = r.getQuantityString(resId, timeDiff, timeDiff);
					}
			}
		}
		else
			relativeString = r.getString(R.string.today);
		
		return relativeString;
	}
	
	/**
	 * Same parsing as setLocalTime, but formats the result as membership length.
	 */
	public String setLocalTimeMemberFor(String timeStamp)
	{
		Time time = new Time();
		time.setToNow();
		
		Time after = new Time();
		
		SimpleDateFormat parse = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.getDefault());
		parse.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		try
		{
			parse.parse(timeStamp);
		
			parse.setTimeZone(TimeZone.getDefault());
			
			after.set(parse.getCalendar().get(Calendar.SECOND), 
					parse.getCalendar().get(Calendar.MINUTE), 
					parse.getCalendar().get(Calendar.HOUR_OF_DAY), 
					parse.getCalendar().get(Calendar.DAY_OF_MONTH), 
					parse.getCalendar().get(Calendar.MONTH),
					parse.getCalendar().get(Calendar.YEAR));
			after.normalize(true);
		}
		catch(ParseException ex)
		{
			ex.printStackTrace();
			return "Time Parse Error";
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return "Time Parse Error";
		}
		
		return getRelativeTimeMemberForString(getResources(), after, time);
	}
	
	/**
	 * Different days give yesterday, a number of days ago, or just now for a future date. On the
	 * same day, a gap of more than one hour is shown in hours. A gap of one hour or less is
	 * converted to minutes, and one minute or less reads as just now.
	 */
	private String getRelativeTimeString(Resources r, Time otro, Time hoy)
	{
		String relativeString=null;
		long dmilis = otro.toMillis(true);
		long lmilis = hoy.toMillis(true);
		int timeDiff;
		
		int jd1 = Time.getJulianDay(dmilis, otro.gmtoff);
		int jd2 = Time.getJulianDay(lmilis, hoy.gmtoff);
		timeDiff = Math.abs(jd2 - jd1);
		boolean past = lmilis > dmilis;
		
		if(timeDiff == 1)
		{	
			if(past)
				relativeString = r.getString(R.string.yesterday);
			else
				relativeString = r.getString(R.string.justNow);
		}
		else if(timeDiff == 0)
		{
			int jh1 = otro.hour;
			int jh2 = hoy.hour;
			// The hour gap ignores minutes, so 10:59 against 12:01 already counts as 2 hours.
			int hours = Math.abs(jh2 - jh1);
			
			if (hours > 1) 
			{
				int resId = R.plurals.last_seen_numHoursAgo;
				String format = r.getQuantityString(resId, hours);
				relativeString = String.format(format, hours);
			}
			else 
			{
				    // Across one hour boundary the minutes are counted from the earlier minute up
				    // to 60, plus the current minute; for example 10:50 to 11:20 gives 10 + 20 =
				    // 30 minutes ago.
				    jh1 = otro.minute;
				    jh2 = hoy.minute;
				    
				    if (hours == 1)
				    {
						int ajuste = Math.abs(otro.minute - 60);
						jh2 += ajuste;
					    timeDiff = Math.abs(jh2);
				    }
				    else
						timeDiff = Math.abs(jh2 - jh1);
			
				    if(timeDiff >= 60)
				    {
				    	int resId = R.plurals.last_seen_oneHourAgo;
						String format = r.getQuantityString(resId, hours);
				    	relativeString = String.format(format, hours);
				    }
				    else if(timeDiff < 60 && timeDiff > 1)
					{
				    	int resId = R.plurals.last_seen_numMinutesAgo;
						String format = r.getQuantityString(resId, timeDiff);
						relativeString = String.format(format, timeDiff);
					}
				    else
				    	relativeString = r.getString(R.string.justNow);
			}
		}
		else if(past)
		{
			// More than one day in the past; a future date further away falls to the just-now
			// text.
			int days = timeDiff;
    		int resId = R.plurals.numDaysAgo;
    		String format = r.getQuantityString(resId, days);
			relativeString = String.format(format, days);
		}
		else
			relativeString = r.getString(R.string.justNow);
				
		return relativeString;
	}
	
	/*
	 * Stops the location lookup when the progress dialog is cancelled
	 */
	public class DialogCancel implements DialogInterface.OnCancelListener
	{
	    /**
	     * Sends the same empty message the lookup sends, so handleMessage stops the timer and,
	     * with GPS on, uses the location found so far.
	     */
	    @Override
	    public void onCancel(DialogInterface arg0) {
	   
	    	if(handlerUL != null)
	    	{
	    		handlerUL.sendEmptyMessage(0);
	    	}
	    }
	}
	
	/**
	 * Load data from server
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ProfileJSON> {

		/**
		 * GetDataTask hides the content behind the spinner, fetches and parses the profile off the
		 * UI thread, and then fills the views or shows an error. The parsed profile is written
		 * straight to the fragment's profileItem from the background thread.
		 */
		private int idProfile;
		private ProgressBar pBar;
		private LinearLayout contentView;
		private RelativeLayout linRoot;

		public GetDataTask(int idProfile, RelativeLayout linRoot) {
			this.idProfile = idProfile;
			this.linRoot = linRoot;
		}

		@Override
		protected void onPreExecute() {
			if (linRoot != null) {
				pBar = (ProgressBar) linRoot
						.findViewById(R.id.activity_circle_progress_profile_detail);
				
				if (pBar != null)
					pBar.setVisibility(View.VISIBLE);

				contentView = (LinearLayout) linRoot
						.findViewById(R.id.profile_detail_root);
				
				if (contentView != null)
					contentView.setVisibility(View.GONE);
			}
		}

		@Override
		protected ProfileJSON doInBackground(Void... params) {
			// Without a true status or a database, it returns null and the error path runs.
			if (prefs != null && prefs.getStatus() && bd != null) {
				try {
					String resp = WSHttp.getProfileDetailJSON(this.idProfile, bd.getGuideApiID());
					profileItem = getProfileDetailResponse(resp);
					return profileItem;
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
		protected void onPostExecute(ProfileJSON result) {
			if(!isCancelled())
			{
				// A null result comes from a false status, a failed request or a failed parse. The
				// content is shown again either way, so the layout is not left hidden.
				if (result == null)
				{
					if (getActivity() != null)
					{
						if(!prefs.getStatus())
						{
							prefs.messageError();
						}
						else
						{
							Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
						}
					}
					if (contentView != null) 
					{
						contentView.setVisibility(View.VISIBLE);
						contentView = null;
					}
				}
				else
				{
					if(linRoot != null)
					{
						// The id is stamped onto the profile before showAll reads it.
						loadProfile(idProfile);
						showAll(linRoot);
					}
						
					if (contentView != null)
					{
						contentView.setVisibility(View.VISIBLE);
						contentView = null;
					}
				}
				
				// The spinner is hidden on both outcomes.
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
					pBar = null;
				}
				
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Load data from server after perform get location from server
	 */
	private class GetLocationDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Resolves loc to a place name off the UI thread. A null response shows the notFound
		 * toast; otherwise getLocationResponse fills the field.
		 */
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(Void... params) {
			// Needs a true status and a location; otherwise it returns null.
			if (prefs != null && prefs.getStatus() && loc != null) {
				try {
					String resp = WSHttp.getPositionMaps(loc.getLatitude(), loc.getLongitude());
					return resp;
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
			if(!isCancelled())
			{
				if (result == null && getActivity() != null)
					Toast.makeText(getActivity(), R.string.notFound, Toast.LENGTH_LONG).show();
				else
					getLocationResponse(result);
				
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}
	
	/**
	 * Send profile update to server
	 */
	private class UpdateProfileDataTask extends AsyncTask<Void, Void, String> {

		/**
		 * Sends profileJSON with the current tokens while the content is hidden behind the
		 * spinner. Without a true status or database the task cancels itself, and no result
		 * handling runs.
		 */
		private LinearLayout contentView;
		private ProgressBar pBar;

		@Override
		protected void onPreExecute() {
			if (linRoot != null) {
				pBar = (ProgressBar) linRoot
						.findViewById(R.id.activity_circle_progress_profile_detail);
				
				if (pBar != null)
					pBar.setVisibility(View.VISIBLE);

				contentView = (LinearLayout) linRoot
						.findViewById(R.id.profile_detail_root);
				
				if (contentView != null)
					contentView.setVisibility(View.GONE);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			if (prefs != null && prefs.getStatus() && bd != null) {
				try {
					String resp = WSHttp.updateUserProfile(profileJSON, accessToken, accessTokenTwitter, accessTokenTwitterSecret, idProfile, bd.getGuideApiID());
					return resp;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				cancel(true);
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if(!isCancelled())
			{
				if (result == null)
				{
					if (getActivity() != null)
						Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
				}
				
				// With a Facebook token the response is first checked for session validity. The -1
				// branch takes the response as the updated profile. An expired token logs out,
				// clears the stored user id, refreshes the tokens, reports the expiry and restarts
				// the activity. Any other code shows the generic error.
				if(result != null && getSherlockActivity() != null){
					//Check Facebook result
					if(accessToken != null){
						int errorCode = Utils.checkIsFacebookSessionValid(result);
						
						if (errorCode == -1) {
							profileItem = getProfileDetailResponse(result);
						}else if(errorCode == Constants.FACEBOOK_TOKEN_EXPIRED){
							//Logout user and show message
							FacebookInstance.getInstance(getSherlockActivity()).logoutFacebook();
							// prefs may have been cleared by cleanProfileDetailFragment, so it is
							// fetched again before use.
							if(prefs == null)
								prefs = Preferences.getInstance(getSherlockActivity());
							prefs.setAppUserId(null);
							
							//New Access Token Facebook
							refreshSocialNetworksTokens();
							
							if(getSherlockActivity() != null)
								Toast.makeText(getSherlockActivity(), R.string.facebook_token_expired, Toast.LENGTH_LONG).show();

							restartActivity();
						}else{
							if(getSherlockActivity() != null)
								Toast.makeText(getSherlockActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
						}
					}else{
						// Twitter-only sessions take the response as the updated profile without a
						// session check.
						profileItem = getProfileDetailResponse(result);
					}
				}
				
				// Spinner and content are restored for every result that is not cancelled.
				if (pBar != null) {
					pBar.setVisibility(View.GONE);
				}
				
				if (contentView != null) {
					contentView.setVisibility(View.VISIBLE);
				}
				
				super.onPostExecute(result);
			}
		}
		
		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Puts placeholders and the default icon back and cancels any running task, so a late result
	 * cannot refill the views. It then drops the loaded profile.
	 */
	public void resetFields() {
		if(userName != null)
			userName.setText("");
		
		if(userIconProfile != null)
			userIconProfile.setImageResource(R.drawable.usericon);
				
		if(age != null)
			age.setText(NO_DATA);
		
		if(gender != null)
			gender.setText(NO_DATA);
			
		if(location != null)
			location.setText(NO_DATA);
		
		if(lastSeen != null)
			lastSeen.setText(NO_DATA);
		
		if(memberFor != null)
			memberFor.setText(NO_DATA);
		
		if((loader != null) && (!loader.isCancelled()))
		{
			loader.cancel(true); //Cancel loader
			loader = null;
		}
		
		if((loaderLoc != null) && (!loaderLoc.isCancelled()))
		{
			loaderLoc.cancel(true); //Cancel loader
			loaderLoc = null;
		}
		
		if((loaderProfile != null) && (!loaderProfile.isCancelled()))
		{
			loaderProfile.cancel(true); //Cancel loader
			loaderProfile = null;
		}
		
		if(profileItem != null)
		{
			profileItem.cleanJSON();
			profileItem = null;
		}
	}
	
	/**
	 * Restart the profile activity, clearing the activity stack
	 */
	public void restartActivity(){
		// Restarts the profile screen for id 0 with myProfile set. CLEAR_TOP with NEW_TASK clears
		// the activities above an existing instance; the fields are reset first.
		resetFields();
		
		if(getSherlockActivity() != null){
			Bundle profileBundle = new Bundle();
			profileBundle.putInt("idProfile", 0);
			profileBundle.putBoolean("myProfile", true);
			Intent profileIntent = Utils.createIntent(getSherlockActivity(),
					UserProfileActivity.class);
			profileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			profileIntent.putExtras(profileBundle);
			getSherlockActivity().startActivity(profileIntent);
		}
	}
}
