/*
 * Runs the app's sliding side menu and reuses it as a search panel for attractions and user
 * profiles. One ListView switches between the menu adapter with its click listener and the search
 * result adapters with SearchListener, driven by the search field, the cancel button and the
 * general/users toggle buttons. Two AsyncTasks fetch pages from the web service, appending parsed
 * results to datosAtts or datosUsers and rebuilding the list adapter each time. A scroll listener
 * asks for the next page once the last row is visible. Static adapter and badge fields let the
 * static update methods refresh mention and notification indicators from outside.
 */
package com.daldetor.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.NewRowSearchAttractionsAdapter;
import com.daldetor.adapters.NewRowSearchUserFragmentAdapter;
import com.daldetor.adapters.RowSlidingMenuAdapter;
import com.daldetor.adapters.RowSlidingMenuWSAdapter;
import com.daldetor.amazonsns.NotificationsCounter;
import com.daldetor.api.model.AttractionJSON;
import com.daldetor.api.model.AttractionsCategoriesParserJSON;
import com.daldetor.api.model.AttractionsJSON;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.model.MenuList;
import com.daldetor.store.MenuSlider;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Constants;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.listener.ABSSlidingMenuListener;
import com.daldetor.views.fragments.social.UserProfileActivity;
import com.daldetor.views.fragments.social.model.ProfilesJSON;
import com.daldetor.views.fragments.social.model.SearchUserProfileParserJSON;
import com.daldetor.webservices.WSHttp;
import com.fennolin.guide.R;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends SherlockFragment {

	/**
	 * Root view from onCreateView; every later findViewById runs against it, so it must be set
	 * before initData and initListeners.
	 */
	private LinearLayout linRoot;  
	/**
	 * Header with app title and badge icon, hidden while search results show and shown again on
	 * cancel.
	 */
	private LinearLayout headerMenu;
		
 	//basic sliding menu
    private ListView lv;

	private Preferences prefs;
	private aGuideDatabase bd;
	
	/**
	 * Progress bar inside the layout, shown together with the action bar's indeterminate progress
	 * while a fetch runs.
	 */
	private ProgressBar pBar;
	
	/**
	 * At most one general search task runs at a time; null means idle, which the editor-action and
	 * scroll handlers check before starting another, and each task resets it when it finishes or
	 * is cancelled.
	 */
	private GetGeneralDataTask loaderGeneral=null;
	
	/**
	 * Page size sent to the web service and used in the scroll paging threshold.
	 */
	private int maxItems;
	
	private NewRowSearchAttractionsAdapter rowSearchContent;	
	/**
	 * Attraction results accumulated across pages; SearchListener indexes it by clicked row
	 * position, so its order must match the adapter rows.
	 */
	private AttractionsJSON datosAtts;	
	
	/**
	 * Last page requested for general search, zero before the first fetch; the task increments it
	 * before each request.
	 */
	private int paginaGeneral;
	/**
	 * False once a response's "next" field is null or missing, which stops further paging.
	 */
	private boolean isMoreItemsGeneral;
	/**
	 * Row count at which the last page load was triggered, so repeated scroll events at the same
	 * bottom position start only one fetch.
	 */
	private int lastLoadedGeneral;
	/**
	 * First visible row saved when a load is triggered, restored after the adapter is rebuilt.
	 */
	private int firstVisibleItemGeneral;
	
	/**
	 * Flipped on every touch release in the search field; only the flip to true switches the list
	 * into search mode.
	 */
	private boolean hasFocus = false;
	private EditText searchText;
	private ImageButton cancelButton;
		
	/**
	 * Toggle between general and user search, shown only when the menu has a profile entry.
	 */
	private LinearLayout searchOptions;
	private Button generalSearchButton;
	private Button usersSearchButton;
	
	private NewRowSearchUserFragmentAdapter rowSearchUser;
	
	/**
	 * True makes user tasks ask for top commenters instead of a text search; it is static, so all
	 * instances share it.
	 */
	private static boolean popularUsers = true;
	
	/**
	 * User profile results accumulated across pages, indexed by row position in SearchListener.
	 */
	private ProfilesJSON datosUsers;
	
	/**
	 * Paging state for user search, with the same meaning as the general fields above.
	 */
	private int paginaUsers;
	private boolean isMoreItemsUsers;
	private int lastLoadedUsers;
	private int firstVisibleItemUsers;
	
	/**
	 * Menu click listener, reinstalled on the list when search is cancelled.
	 */
	private ABSSlidingMenuListener l;	
	private GetUsersDataTask loaderUsers=null;
	
	//indica si buscamos genericamente o por usuario
	private boolean generalSearch = true;
	
	//indica el listener para manejar el el click sin usar el interfaz del sliding menu
	private SearchListener searchList;
	
	/**
	 * Gates the scroll listener so paging happens only after a search or the popular users list
	 * has started.
	 */
	private boolean searching = false;
	
	//efecto app mentions
	private static BadgeView appIcon;

	private static RowSlidingMenuAdapter rowSlidingMenu; 
	/**
	 * Static so updateMentionsIcon can refresh the menu rows without an instance; nulled in
	 * onDestroy.
	 */
	private static RowSlidingMenuWSAdapter rowSlidingMenuWS;

	//constructor
	public MenuFragment() {
		// Show menu
		setHasOptionsMenu(true);
	}
	
    /**
     * Inflated without a parent; the fragment framework attaches the returned view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    
		linRoot = (LinearLayout) inflater.inflate(R.layout.abs_sliding_menu_item, null);
     	return linRoot;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        // initData must run before initListeners, because the listeners use lv, prefs, l and
        // searchList set there.
        initData();
        initListeners();
    }
    
    private void initData() {    
		prefs = Preferences.getInstance(getActivity());
		bd = aGuideDatabase.getInstance(getActivity());
    	
		//Obtenemos la lista del menu
		MenuSlider mS = new MenuSlider(getActivity(), prefs.getDefaultLanguage());
		MenuList mL = mS.getMenuList();
		
		// Global flag from the menu list; it decides later whether the general/users toggle
		// appears.
		Constants.MY_PROFILE_ENABLED = mL.existProfileMenuEntry(getSherlockActivity());
		
		// Built from the titles, default icons, web service icons, IDs and sections of the same
		// MenuList.
		rowSlidingMenuWS = new RowSlidingMenuWSAdapter(getActivity(), mL.getMenuItemTitulos(getSherlockActivity()), mL.getMenuItemIconosDefault(getActivity()), mL.getMenuItemIconosWS(getActivity()), mL.getMenuItemIDs(), mL.getMenuItemSections());
	
        //Obtenemos el layout del header
        headerMenu = (LinearLayout) linRoot.findViewById(R.id.app_header_sliding_menu);
        
        TextView title = (TextView) linRoot.findViewById(R.id.app_title_sliding_menu);
        // App label from the package manager, falling back to the guide's short name.
        title.setText(getShortNameFromManifest()); 
 
        ImageView appIconIv = (ImageView) linRoot.findViewById(R.id.app_icon_sliding_menu);
        // Badge wraps the header icon and is held statically so updateNotificationscon can change
        // it from elsewhere.
        appIcon = new  BadgeView(getSherlockActivity(), appIconIv);
        
    	// Shows the current notification count as soon as the header exists.
    	updateNotificationscon(); 
        
    	//Adaptamos la UI
		lv = (ListView) linRoot.findViewById(R.id.sliding_list_menu);
		lv.setVerticalScrollBarEnabled(false);
		lv.setVerticalFadingEdgeEnabled(false);
		// Transparent cache color hint keeps the list from drawing a solid background while it
		// scrolls.
		lv.setCacheColorHint(Color.TRANSPARENT);
	     
		lv.setTextFilterEnabled(true);
			
        lv.setAdapter(rowSlidingMenuWS);
		
        //Generamos el listener
        l = new ABSSlidingMenuListener(getActivity(), bd, prefs);
        
        // Menu clicks go to l until search mode swaps in searchList.
        lv.setOnItemClickListener(l);

        //variables
		paginaGeneral = 0;
		// With 20 rows per page, the second page is requested once the visible rows reach row 20.
		maxItems = 20;
		isMoreItemsGeneral = true;
		lastLoadedGeneral = 0;
		firstVisibleItemGeneral = 0;
		
		paginaUsers = 0;
		isMoreItemsUsers = true;
		lastLoadedUsers = 0;
		firstVisibleItemUsers = 0;

		pBar = (ProgressBar) linRoot.findViewById(R.id.page_progress);
		
		// Drops results left over if onActivityCreated runs again on the same instance.
		if(datosAtts != null) {
			datosAtts.cleanList();
			datosAtts = null;
		}
		
		if(datosUsers != null) {		
			datosUsers.cleanList();	
			datosUsers = null;
		}

		searchList = new SearchListener();
    }

    private void initListeners() {
    	searchOptions = (LinearLayout) linRoot.findViewById(R.id.search_options);
		generalSearchButton = (Button) linRoot.findViewById(R.id.button_general);
		usersSearchButton = (Button) linRoot.findViewById(R.id.button_users);    	
		
    	// Gives initial focus to the list rather than the search field.
    	lv.requestFocus();
    	searchText = (EditText) linRoot.findViewById(R.id.search_text);
    	searchText.setOnTouchListener(new View.OnTouchListener(){
    		public boolean onTouch(View v, MotionEvent event) {
    			if(event.getAction() == MotionEvent.ACTION_UP){
    				hasFocus = !hasFocus;
    				if (hasFocus) {     
    					if (searchText!=null) {
    						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    								Context.INPUT_METHOD_SERVICE);
    						imm.showSoftInputFromInputMethod(searchText.getWindowToken(), 0);
    					}
    			        cancelButton.setVisibility(View.VISIBLE);
    					
    			        if (Constants.MY_PROFILE_ENABLED) {
        			        searchOptions.setVisibility(View.VISIBLE);         
    			        }
    			        
    			        // Empty adapter hides the menu rows while the user types; a finished
    			        // search replaces it with results.
    			        rowSearchContent = new NewRowSearchAttractionsAdapter(getActivity(),new String[]{},new String[]{});

						if(lv!=null) {
							// Row taps now go to SearchListener, which indexes the result lists by
							// position.
							lv.setOnItemClickListener(searchList);
							lv.setAdapter(rowSearchContent);
						}
    			        
    			        hideHeaderTitleMenu();
    				}			
    			}		
    			// Returning false leaves normal touch handling (focus, cursor) to the EditText.
    			return false;
    		}    		
    	});   
    	
    	
    	searchText.setOnEditorActionListener(new TextView.OnEditorActionListener(){
    		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    			
    			// Accepts a hardware Enter arriving as IME_NULL with a key event, or the Done or
    			// Search IME actions.
    			if ((actionId == EditorInfo.IME_NULL && event !=null && event.getKeyCode()==KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
    				hasFocus = false;
    				// Enables paging in the scroll listener for the submitted query.
    				searching = true;
    				
    				//Cancelamos tareas anteriores.
					if (loaderGeneral!=null && !loaderGeneral.isCancelled()) {
						// Cancelling and nulling the running tasks lets the checks below start a
						// fresh search from page zero.
						loaderGeneral.cancel(true);
						loaderGeneral=null;
					}
    				
					if (loaderUsers!=null && !loaderUsers.isCancelled()) {
						loaderUsers.cancel(true);
						loaderUsers=null;
					}
					
    				if (searchText!=null) {
    					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
    				  		      Context.INPUT_METHOD_SERVICE);
    				  	        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    				}
    				
				  	searchText.clearFocus();
				  	  
		        	// When prefs.getStatus() is false, no search starts and prefs.messageError is
		        	// called instead.
		        	if (prefs!=null) {
		        		if (prefs.getStatus()) {
							// Only an empty string or a single space is ignored; a query of two
							// spaces still starts a search.
							if (searchText!=null && !(searchText.getText().toString().equals("")) && !(searchText.getText().toString().equals(" "))) {
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
	    				        cancelButton.setVisibility(View.VISIBLE);

	    				        
	    				        if (generalSearch) {
	    				        	if (loaderGeneral==null) {	    				        		
			        					// Resets paging; the task raises paginaGeneral to 1 before
			        					// its first request.
			        					paginaGeneral=0;

				        				firstVisibleItemGeneral = 0;
				        				lastLoadedGeneral = 0;
				        				isMoreItemsGeneral = true;
			        					
			        					if (datosAtts!=null){
			        						//Borramos
			        						datosAtts.cleanList();
			        						datosAtts = null;
			        					}
		
										// The query text is captured when the task is created, so
										// later typing does not change a running fetch.
										loaderGeneral = new GetGeneralDataTask(searchText.getText().toString());
		
										loaderGeneral.execute();
				        			
					        			if (searchText.getText()!=null) {
					        				// Logs the lower-cased query to analytics under
					        				// "/ContentSearch".
					        				String value = searchText.getText().toString().toLowerCase(Locale.getDefault());
					        				GAApplication.sendFragmentSelectedToAnalytics("/ContentSearch",value);
					        			}
	    				        	}
	    				        } else {
	    				        	if (loaderUsers==null) {	    				        		
	    				        		paginaUsers = 0;
	    				        		firstVisibleItemUsers = 0;
	        			        		lastLoadedUsers = 0;
	        			        		isMoreItemsUsers = true;
	        			        		
	        			        		if(datosUsers!=null) {
	        			        			datosUsers.cleanList();	
	        			        			datosUsers = null;
	        			        		}
	        			        		
	    				        		// A typed user query switches from the popular list to a
	    				        		// text search; the static flag also steers later scroll
	    				        		// pages.
	    				        		popularUsers = false;
	        			        		
	        			        		loaderUsers = new GetUsersDataTask(searchText.getText().toString(), popularUsers);
	        			        		
	        			        		loaderUsers.execute();

	        			        		if (searchText.getText()!=null) {
	        			        			String value = searchText.getText().toString().toLowerCase(Locale.getDefault());
	        			        			GAApplication.sendFragmentSelectedToAnalytics("/UsersSearch",value);
	        			        		}
	    				        	}
	    				        }					
							} 					
		        		} else {
		        			prefs.messageError();
		        		}
		        	}		       
    			}    			
    			// Returning false lets the default editor action handling run as well.
    			return false;    			
    		}
    	});
    	
    	cancelButton = (ImageButton) linRoot.findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new View.OnClickListener() {
    		// Leaves search mode: clears the query, tasks and results, and puts the menu adapter
    		// and listener back.
    		public void onClick(View v) {  
    			hasFocus = false;
    			searching = false;
    			cancelButton.setVisibility(View.GONE);
    			searchOptions.setVisibility(View.GONE);
    			//restauramos los valores
    			generalSearch = true;
    			// Restores the default tab look: users button in search_color, general button in
    			// inverse text colors, the same pattern as the toggle handlers.
    			usersSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "search_color")));
    			usersSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    			generalSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    			generalSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "primary_text_content_color_theme")));
    			setProgressBarGone();
    			if(pBar!=null) {
    				pBar.setVisibility(View.GONE);
    			}
    			if (searchText!=null) {
   					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
   				  		      Context.INPUT_METHOD_SERVICE);
   				  	        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    			}
    				
    			searchText.setText("");
    			searchText.clearFocus();

    			// cancel(true) makes each task run onCancelled instead of onPostExecute, so late
    			// results are not shown.
    			if (loaderGeneral!=null) {
    				loaderGeneral.cancel(true);   
    				loaderGeneral = null;
    			}

    			if (loaderUsers!=null) {
    				loaderUsers.cancel(true);
    				loaderUsers = null;
    			}
    			
				if(datosAtts != null) {
					datosAtts.cleanList();
					datosAtts = null;
				}
				
				if(datosUsers != null) {		
					datosUsers.cleanList();	
					datosUsers = null;	
				}
				
				// Section types are reset before the menu adapter is reattached.
				rowSlidingMenuWS.resetSectionTypesMenuItem();
				lv.setAdapter(rowSlidingMenuWS);
		
				//Reestablecemos el listener.
                lv.setOnItemClickListener(l);

                // The header hidden on entering search comes back.
                showHeaderTitleMenu(); 			
    		}
    	});   
    	
    	generalSearchButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {  
    			// Switches only when user search is active, so tapping the selected tab again does
    			// nothing.
    			if (!generalSearch) {
    				generalSearch = !generalSearch;
    				usersSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "search_color")));
    				usersSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    				generalSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    				generalSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "primary_text_content_color_theme")));
	        		setProgressBarGone();
	        		if(pBar!=null) {
	        			pBar.setVisibility(View.GONE);
	        		}
    				
					//Eliminamos cualquier tarea pendiente en background
    				if (loaderUsers!=null) {
       					loaderUsers.cancel(true);
       					loaderUsers = null;
    					// A running user task increments paginaUsers before its request, so the
    					// page is stepped back; lastLoadedUsers is zeroed so scrolling can trigger
    					// that page again.
    					paginaUsers = paginaUsers - 1;
       					lastLoadedUsers = 0;
			        }
					
					
					// Shows general results already loaded, or an empty list if there are none.
					if (datosAtts != null && datosAtts.getCount()>0) {
    			        rowSearchContent = new NewRowSearchAttractionsAdapter(getActivity(),datosAtts.getAttractionItemNames(), datosAtts.getAttractionItemUrlIcons());
    				} else {
    			        rowSearchContent = new NewRowSearchAttractionsAdapter(getActivity(),new String[]{},new String[]{});
    				}

    				if (lv!=null) {
    					lv.setOnItemClickListener(searchList);
    					lv.setAdapter(rowSearchContent);
    				}
    			}
    		}
    	});  
    	
    	usersSearchButton.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {  
    			// Switches only when general search is active.
    			if (generalSearch) {
    				generalSearch = !generalSearch;
    				generalSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "search_color")));
    				generalSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    				usersSearchButton.setBackgroundColor(getSherlockActivity().getResources().getColor(Utils.getThemeInverseColor(getSherlockActivity(), "primary_text_content_color_theme")));
    				usersSearchButton.setTextColor(getSherlockActivity().getResources().getColor(Utils.getThemeColor(getSherlockActivity(), "primary_text_content_color_theme")));
    				setProgressBarGone();
	        		if(pBar!=null) {
	        			pBar.setVisibility(View.GONE);
	        		}
	        		
	        		//Eliminamos cualquier tarea pendiente en background
    				if (loaderGeneral!=null) {
       					loaderGeneral.cancel(true);
       					loaderGeneral = null;
    					// Same rollback as for users: the page is stepped back and the trigger
    					// position cleared.
    					paginaGeneral = paginaGeneral - 1;
       					lastLoadedGeneral = 0;
			        }

	           			
					// Reuses user results already loaded; otherwise starts the popular users list
					// from page 1.
					if (datosUsers!= null && datosUsers.getCount()>0) {
						rowSearchUser = new NewRowSearchUserFragmentAdapter(getActivity(), datosUsers, popularUsers);
					} else {
	        			// popularUsers set to true makes the task fetch top commenters; searching
	        			// set to true lets scrolling page through them.
	        			popularUsers = true;
	        			searching = true;

	        			if (loaderUsers==null) {
	        				paginaUsers = 0;
	        				firstVisibleItemUsers = 0;
	        				lastLoadedUsers = 0;
	        				isMoreItemsUsers = true;
	        					        				
	        				if(datosUsers!=null) {
	        					datosUsers.cleanList();	
	        					datosUsers = null;
	        				}

	        				// The search text is passed, but a popular users task does not send it
	        				// to the web service.
	        				loaderUsers = new GetUsersDataTask(searchText.getText().toString(), popularUsers);
	    			        	
	    			        loaderUsers.execute();
	        			}
					}
					
					if (lv!=null) {
						lv.setOnItemClickListener(searchList);
						// If a load has just started, getUsersSearchResultsResponse sets the
						// adapter again once results arrive.
						lv.setAdapter(rowSearchUser);
					}
    			}
    		}
    	});   
    	
    	//cargamos la siguiente página al llegar al final de la lista
    	lv.setOnScrollListener(new AbsListView.OnScrollListener(){
    		
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}

			// Fires for every scroll movement, so each branch is guarded to start at most one
			// fetch per bottom position.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (searching) {                           
					if (totalItemCount>0) {                             
						if (generalSearch) {

							// Example: page 1 gave 20 rows, rows 12 to 19 are visible: 12+8 equals
							// 20 total, 20 is at least 1*20, and lastLoaded 0 differs from 20, so
							// page 2 loads. If page 1 gave only 15 rows, 15 is below 20 and no
							// request is made.
							if( firstVisibleItem+visibleItemCount==totalItemCount && firstVisibleItem+visibleItemCount>=(paginaGeneral*maxItems) && lastLoadedGeneral!=firstVisibleItem+visibleItemCount) {
								firstVisibleItemGeneral = firstVisibleItem;
								lastLoadedGeneral = firstVisibleItem+visibleItemCount;
								// A load starts only while the server reports more pages and no
								// general task is running.
								if (isMoreItemsGeneral && loaderGeneral==null) {									
									loaderGeneral = new GetGeneralDataTask(searchText.getText().toString());
									loaderGeneral.execute();
								}
							}
						} else {
							
							// Same trigger rule as general search, using the user paging fields.
							if( firstVisibleItem+visibleItemCount==totalItemCount && firstVisibleItem+visibleItemCount>=(paginaUsers*maxItems) && lastLoadedUsers!=firstVisibleItem+visibleItemCount) {
								firstVisibleItemUsers = firstVisibleItem;
								lastLoadedUsers = firstVisibleItem+visibleItemCount;
								if (isMoreItemsUsers && loaderUsers==null) {									
									// popularUsers is read from the shared static field, so paging
									// continues whichever list is showing.
									loaderUsers = new GetUsersDataTask(searchText.getText().toString(), popularUsers);
        			        		
		        			        loaderUsers.execute();
								}
							}
						}							
					}
				}
			}    		
    	});
    }
    
    //actualiza icono menciones
	public static void updateMentionsIcon() {
		Log.i("PUSH","MenuFragment :: updateMentionsIcon");
		
    	// Static entry point; the null checks matter because onDestroy clears the static adapters.
    	if (rowSlidingMenu!=null) {
    		rowSlidingMenu.notifyDataSetChanged();
    	}
		//WS
    	if (rowSlidingMenuWS!=null) {
    		rowSlidingMenuWS.notifyDataSetChanged();
    	}
	}
	
	//actualizamos el contador de notificaciones del icono de la aplicación
	public static void updateNotificationscon() {
		
		Log.i("PUSH","MenuFragment :: updateNotificationsIcon");
		if (appIcon!=null) {
			// Shows the count when it is positive and hides the badge for zero.
			if (NotificationsCounter.getNotificationsCount()>0) {
				appIcon.setText(String.valueOf(NotificationsCounter.getNotificationsCount()));
				appIcon.show();
			} else {
				appIcon.hide();
			}
		}
	}

    @Override
	public void onResume() {
		super.onResume();   
	}
    
	@Override
	public void onDestroy() {
		// Releases views and data, cancels running tasks and nulls the static adapters, which
		// turns updateMentionsIcon into a no-op.
		super.onDestroy();
		
		//borramos valores
		bd = null;
		prefs = null;
		
		linRoot = null;
		lv = null;
 
		rowSlidingMenu = null;
		rowSlidingMenuWS = null;
		
		// Cancelling keeps a finished request from running onPostExecute against views that no
		// longer exist.
		if (loaderGeneral!= null) {
			loaderGeneral.cancel(true);
			loaderGeneral = null;
		}

		if (loaderUsers!=null) {
			loaderUsers.cancel(true);
			loaderUsers = null;
		}
		    	
    	if(datosAtts != null) {
			datosAtts.cleanList();
			datosAtts = null;
		}
    	
		if(datosUsers != null) {		
			datosUsers.cleanList();	
			datosUsers = null;
		}
		
		searchList = null;
		
		searchOptions = null; 
		searchText = null; 
		generalSearchButton = null;
		usersSearchButton = null;
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Empties the options menu each time it is prepared, so this fragment adds no action bar
		// items.
		menu.clear();
	}

    private void loadAttraction(AttractionJSON attraction) {
		Bundle attractionBundle = new Bundle();
		// The detail activity receives the attraction id and name under "id" and "titulo".
		attractionBundle.putInt("id", attraction.getId());
		attractionBundle.putString("titulo", attraction.getName());
		Intent attractionIntent = new Intent(getActivity(), AttractionDetailFragmentActivity.class);
		attractionIntent.putExtras(attractionBundle);
		// Started from the hosting activity with request code 1, so the result goes to that
		// activity.
		getSherlockActivity().startActivityForResult(attractionIntent, 1);
    }

	/**
	 * context must be an Activity, since it is cast to start the profile screen for a result.
	 */
	private void loadProfile(Context context, int idProfile, boolean myProfile) {
		Bundle profileBundle = new Bundle();
		profileBundle.putInt("idProfile",idProfile);
		profileBundle.putBoolean("myProfile",myProfile);
		Intent profileUser = new Intent(context, UserProfileActivity.class);
		profileUser.putExtras(profileBundle);
		((Activity) context).startActivityForResult(profileUser, 1);
	}	

	//if necesary second page
	private void setMoreItemsGeneral(JSONObject objJSON) {
		//ponemos a false el more items si es el último
		if (objJSON.isNull("next")) {
			isMoreItemsGeneral = false;
		} else {
			isMoreItemsGeneral = true;
		}
	}

	/**
	 * Get General Search Results
	 */
	private void getSearchResultsResponse(String resp) {
       	// Parses one page; a null result only shows an error toast and leaves the list unchanged.
       	AttractionsCategoriesParserJSON parser = new AttractionsCategoriesParserJSON(resp);
       	parser.parseJSONAttractionsCategories();
       	
       	if (parser.getAttractionsCategoriesJSON()==null) {
    		//MOSTRAMOS ERROR!!!!!!!!!!!
       		if(getActivity() != null)
       			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
       	} else {

			JSONObject objJSON;
			// If the response is not a valid JSON object, the more-items flag keeps its previous
			// value.
			try {
				objJSON = new JSONObject(resp);
				setMoreItemsGeneral(objJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
       		// New rows are appended to the existing list, so the pages build up one after another.
       		if (datosAtts== null){
				datosAtts = new AttractionsJSON();
			}
       		
       		if(parser.getAttractionsCategoriesJSON() != null) {
				for (int i=0;i<parser.getAttractionsCategoriesJSON().getCount();i++){
					datosAtts.addAttractionItem(parser.getAttractionsCategoriesJSON().getAttractionItem(i));
				}
       		}

			if (datosAtts== null){
	    		if(getActivity() != null)
	    			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();	
	    	} else if (datosAtts.getCount()==0){
	    		if(getActivity() != null)
	    			Toast.makeText(getActivity(), R.string.no_results , Toast.LENGTH_LONG).show();
	    	} else {
				if (datosAtts!= null && lv!=null) {
					// The adapter is rebuilt from the whole accumulated list; onPostExecute then
					// restores the scroll position.
					rowSearchContent = new NewRowSearchAttractionsAdapter(getActivity(), datosAtts.getAttractionItemNames(), datosAtts.getAttractionItemUrlIcons());

					lv.setOnItemClickListener(searchList);
			        lv.setAdapter(rowSearchContent);
					
				}    		
	    	}
       	}
	}

	//if necesary second page
	private void setMoreItemsUsers(JSONObject objJSON) {
		if (objJSON.isNull("next")) {
			isMoreItemsUsers = false;
		} else {
			isMoreItemsUsers = true;
		}
	}
	/**
	 * Get Search User Results
	 */
	private void getUsersSearchResultsResponse(String resp, boolean popularUsers) {
       	// Parses one page of user profiles, following the same flow as the general search.
       	SearchUserProfileParserJSON parser = new SearchUserProfileParserJSON(resp);
       	parser.parseProfileJSON();
       	       	
       	if (parser.getProfilesJSON()==null) {
    		//MOSTRAMOS ERROR!!!!!!!!!!!
       		if(getActivity() != null)
       			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
       	} else {
			JSONObject objJSON;
			
			try {
				objJSON = new JSONObject(resp);
				setMoreItemsUsers(objJSON);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 		
       		//creamos el objeto datos si no existe
       		if (datosUsers== null){
				datosUsers = new ProfilesJSON();
			}
       		
       		// Appends this page's profiles after those loaded before.
       		if(parser.getProfilesJSON() != null) {
				for (int i=0;i<parser.getProfilesJSON().getCount();i++){
					datosUsers.addProfileItem(parser.getProfilesJSON().getProfileItem(i));
				}       	
       		}
	    	

			if (datosUsers== null){
	    		if(getActivity() != null)
	    			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();	
	    	} else if (datosUsers.getCount()==0){
	    		if(getActivity() != null)
	    			Toast.makeText(getActivity(), R.string.no_users_found , Toast.LENGTH_LONG).show();
	    	} else {
				if (datosUsers!= null && lv!=null) {  
					rowSearchUser = new NewRowSearchUserFragmentAdapter(getActivity(), datosUsers, popularUsers);
					// The click listener is not set here; it depends on searchList having been
					// installed when search mode started.
					lv.setAdapter(rowSearchUser);
				} 
	    	}
       	}
       	
	}

	/**
	 * classes and utils
	 */
    
    /**
     * Progress Bar
     */
    private void setProgressBarVisible() {
    	// The activity can be gone when a task finishes after detach, hence the null check.
    	if (getSherlockActivity()!=null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
    	}
    }

	private void setProgressBarGone() {
    	// Same guard as setProgressBarVisible.
    	if (getSherlockActivity()!=null) {
			getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
    	}
	}

	/**
	 * AsyncTask and Action Listener
	 */
	  /*
	   * AsyncTask that get the data from the Web service.
	   */
    private class GetGeneralDataTask extends AsyncTask<Void, Void, String> {
    	
    	private String search = null;
    	
    	/**
    	 * search is the query text captured when the task was created.
    	 */
    	public GetGeneralDataTask(String search) {
    		this.search = search;
    	}
    	
    	@Override
 	    protected void onPreExecute() {
 			setProgressBarVisible(); 
 			if(pBar!=null) {
 				pBar.setVisibility(View.VISIBLE);    		
 			}
    	}
	    
		@Override
		protected String doInBackground(Void... urls) {
			String resp = null;
			if (prefs!=null && prefs.getStatus()) {		
				// The page is incremented before the request, so the first fetch after a reset
				// asks for page 1.
				paginaGeneral=paginaGeneral+1;
				//Ejecutamos la petición al WS
				try {
					resp = WSHttp.searchItemsJSON(prefs.getIdGuide(), prefs.getDefaultLanguage(), search, paginaGeneral, maxItems);
				} catch (Exception e) {
					e.printStackTrace();
					resp = null;
				}
			} else {
		        // Cancelling here makes onCancelled run instead of onPostExecute, which frees
		        // loaderGeneral.
		        cancel(true);
			}				
			
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			if ( !isCancelled() ){
				if (result == null) {    				
    				//MOSTRAMOS ERROR!!!!!!!!!!!
	    			if (prefs!=null && prefs.getStatus()) {
			    		if(getActivity() != null)
			    			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
	    			} 
          			// A failed page is stepped back so the next scroll retries the same page
          			// number.
          			paginaGeneral=paginaGeneral-1; //vamos hacia atrás
				} else {
          			//parsear datos y salvarlos
          			getSearchResultsResponse(result);
				}

				//volvemos al primer elemento visible para dar fluidez al scroll
				if (lv!=null) {  
					// Example: after page 2 loads (paginaGeneral 2) with lastLoadedGeneral 20,
					// 20-1*20 is 0, so the list returns to the saved first visible row instead of
					// jumping to the top after the adapter swap.
					if (lastLoadedGeneral-((paginaGeneral-1)*maxItems)>=0)
					lv.setSelection(firstVisibleItemGeneral);
				}

       			// Freeing the field lets the scroll listener start the next page.
       			loaderGeneral=null;
	        	    		
	    		setProgressBarGone();  
	    		
	    		if(pBar!=null) {
	    			pBar.setVisibility(View.GONE);
	    		}    		
				
				super.onPostExecute(result);
			}
	    }

		@Override
		protected void onCancelled() {
			// Cleared only if it is still the current task, since a newer task may already have
			// replaced it.
			if (loaderGeneral==this) {
				loaderGeneral=null;
			}
    		setProgressBarGone();
    		if(pBar!=null) {
    			pBar.setVisibility(View.GONE);    			
    		}
		}	    
   }	
    
	  /*
	   * AsyncTask that get the data from the Web service.
	   */
    private class GetUsersDataTask extends AsyncTask<Void, Void, String> {
    	
    	private String search = null; 	
    	/**
    	 * Copied at creation, so a later change to the static flag does not switch the request of
    	 * a running task.
    	 */
    	private boolean popularUsers;
    	
    	public GetUsersDataTask(String search, boolean popularUsers) {
    		this.search = search;
    		this.popularUsers = popularUsers;
    	}
    	 
    	@Override
 	    protected void onPreExecute() {
 			setProgressBarVisible(); 
    		if(pBar!=null) {
    			pBar.setVisibility(View.VISIBLE);    		
    		}
    	}
	    
		@Override
		protected String doInBackground(Void... urls) {
			String resp = null;
			if (prefs!=null && prefs.getStatus()) {		
				// Incremented before the request, like the general task.
				paginaUsers=paginaUsers+1;
				//Ejecutamos la petición al WS
				try {
					// Top commenters are fetched by guide and page only; the search text is used
					// only for a text search.
					if (popularUsers) {
						resp = WSHttp.getTopCommentersProfileJSON(prefs.getIdGuide(), paginaUsers, maxItems);
					} else {
						resp = WSHttp.searchUserProfileJSON(prefs.getIdGuide(), search, paginaUsers, maxItems);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					resp = null;
				}
			} else {
		        // Cancelling here routes to onCancelled, which frees loaderUsers.
		        cancel(true);
			}				
			
			try {
				return resp;
			} catch (Exception e) {
				e.printStackTrace(); 
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			if ( !isCancelled() ){
				if (result == null) {    				
    				//MOSTRAMOS ERROR!!!!!!!!!!!
	    			if (prefs!=null && prefs.getStatus()) {
			    		if(getActivity() != null)
			    			Toast.makeText(getActivity(), R.string.notification_list_error, Toast.LENGTH_LONG).show();
	    			} 
          			// A failed page is stepped back so scrolling retries it.
          			paginaUsers=paginaUsers-1; //vamos hacia atrás
				} else {
          			//parsear datos y salvarlos
          			getUsersSearchResultsResponse(result, popularUsers);
				}
				

				if (lv!=null) {  
					//volvemos al primer elemento visible para dar fluidez al scroll
					if (lastLoadedUsers-((paginaUsers-1)*maxItems)>=0)
						lv.setSelection(firstVisibleItemUsers);
				}


       			// Freeing the field lets the next user page load.
       			loaderUsers=null;
	        	    		
	    		setProgressBarGone();  
	    		
	    		if(pBar!=null) {
	    			pBar.setVisibility(View.GONE);
	    		}    		
				
				super.onPostExecute(result);
			}
	    }

		@Override
		protected void onCancelled() {
			// Cleared only if it is still the current task.
			if (loaderUsers==this) {
				loaderUsers=null;
			}
    		setProgressBarGone();
    		if(pBar!=null) {
    			pBar.setVisibility(View.GONE);    			
    		}
		}	    
   }	

    /*
     * Listener del searchList para clickar en las filas del listview.
    */
    public class SearchListener implements AdapterView.OnItemClickListener {

		/**
		 * arg2 is used directly as an index into the result list, so list rows must match the
		 * accumulated items one to one.
		 */
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			setProgressBarVisible(); 
			setProgressBarVisible();
			if (searchText!=null) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
			  		      Context.INPUT_METHOD_SERVICE);
			  	imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
			
				if (arg2!=-1) {
					if (generalSearch) {
						if (datosAtts != null) {
							loadAttraction(datosAtts.getAttractionItem(arg2));
						}
					} else {
						if (datosUsers!=null) {
							boolean myProfile = false;
							String idProfile = Integer.toString(datosUsers.getProfileItem(arg2).getUserProfileID());
							// The profile counts as the user's own when its ID string matches the
							// stored app user ID or Twitter ID.
							if ((prefs!= null && prefs.getAppUserId()!=null && prefs.getAppUserId().equals(idProfile)) || (prefs.getAppUserTwitterId()!=null && prefs.getAppUserTwitterId().equals(idProfile))) {
								myProfile = true;
							}
							// The profile ID is passed as an int, while the comparison above used
							// its string form.
							loadProfile(getSherlockActivity(), datosUsers.getProfileItem(arg2).getUserProfileID(), myProfile);
						}
					}					
				}
			}
		}    	
    }

    private void hideHeaderTitleMenu() {
        if (headerMenu!=null) {
            // Hidden while search results show.
            headerMenu.setVisibility(View.GONE);
        }
    }

	private void showHeaderTitleMenu() {
        if (headerMenu!=null) {
            // Shown again when search is cancelled.
            headerMenu.setVisibility(View.VISIBLE);
        }
	}

    private String getShortNameFromManifest() {	    
	    PackageManager pm = getSherlockActivity().getPackageManager();
	    ApplicationInfo ai = null;
		try {
			// If the package lookup fails, ai stays null and the fallback below is used.
			ai = pm.getApplicationInfo(getSherlockActivity().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
	    // Falls back to the guide's short name from the database in the default language.
	    final String applicationName = (ai != null ? (String) pm.getApplicationLabel(ai) : bd.getGuideShortName(prefs.getDefaultLanguage()));
	    return applicationName;
	}
}
