/*
 * Hosts a sliding side menu behind a single content frame and swaps the fragment shown in that
 * frame. switchContent replaces the content with no way back, while addContent pushes it on the
 * fragment back stack and keeps the previous fragment in mBackContent; onKeyDown reads that field
 * to step back one screen per BACK press. The fragment fields are the shared state every method
 * reads, and a fragment leaving the screen goes through cleanFragment. onCreate restores what
 * onSaveInstanceState saved, and onResume may open notifications or the user's own profile from
 * the launching intent's extras.
 */
package com.daldetor.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.googleanalytics.GAApplication;
import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.ui.CarryDetailFragment;
import com.daldetor.prestashop.ui.HistoricalCarryDetailFragment;
import com.daldetor.prestashop.ui.HistoricalCarryFragment;
import com.daldetor.prestashop.ui.ModifyCarryDialog;
import com.daldetor.store.MenuSlider;
import com.daldetor.store.Preferences;
import com.daldetor.utils.AssetsUtils;
import com.daldetor.views.fragments.listener.ABSSlidingMenuListener;
import com.daldetor.views.fragments.social.UserProfileActivity;
import com.fennolin.guide.R;

public class SlidingMenuFragmentActivity extends BaseActivity implements ModifyCarryDialog.ModifyCarryDialogListener {

	/**
	 * Fragment currently in content_frame; every navigation method and the BACK handler update it
	 * to keep it in step with the frame.
	 */
	private Fragment mContent;
	private Fragment menuContent;
	/**
	 * Fragment that BACK returns to; null means BACK is left to the superclass.
	 */
	private Fragment mBackContent;
	/**
	 * Fragment behind an OSMFragment when a GoogleMapsFragment was added on top of it, so two BACK
	 * presses lead past both maps.
	 */
	private Fragment mBackMaps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			menuContent = getSupportFragmentManager().getFragment(savedInstanceState, "menuContent");
			mBackContent = getSupportFragmentManager().getFragment(savedInstanceState, "mBackContent");
		}

		// Null both on a first launch and when no fragment was saved, so a default screen is
		// built.
		if (mContent == null) {
			mContent = loadFirstItem();
		}

		if (menuContent == null) {
			menuContent = new MenuFragment();
		}

		setBehindContentView(R.layout.menu_frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, menuContent).commit();

		setContentView(R.layout.abs_content_frame);
		// The "init" tag matches the one used by switchContent.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, "init").commit();

		loadBackground(R.id.content_frame_view_root);
		prepareAds();
	}

	/**
	 * Request code 1 tells this launch apart from the notifications launch, which uses 0.
	 */
	public void onSettingsClick(View v) {
		startActivityForResult(settings, 1);
		GAApplication.sendFragmentSelectedToAnalytics("/GeneralSettings");
	}

	public void onAppIconClick(View v) {
		startActivityForResult(notifications, 0);
	}

	/** The cart's history button: the orders bought. */
	public void onHistoryClick(View v) {
		switchContent(HistoricalCarryFragment.newInstance(this));
	}

	/** A cart line's new quantity, from the cart's dialog. */
	@Override
	public void onFinishEditDialog(ItemPedido item, int quantity, int position) {
		// Edits are dropped unless the cart detail is on screen, since only its adapter holds the
		// line at that position.
		if (mContent instanceof CarryDetailFragment) {
			item.setCantidad(quantity);
			((CarryDetailFragment) mContent).getRowLineaPedidoAdapter().modifyLineaPedido(position, item);
		}
	}

	private void loadBackground(int resFrameLayoutId) {
		// The root view of this layout must be a LinearLayout or the cast fails.
		LinearLayout linRoot = (LinearLayout) findViewById(resFrameLayoutId);
		AssetsUtils.loadBackground(linRoot, this, getPreferences().isBackgroundImageAColor(), getPreferences().getBackgroundColor(), getPreferences().getBackgroundImage());
	}

	@Override
	public void onResume() {
		super.onResume();
		loadNewAd();

		// Si el intent trae el extra "type" y no viene del historial, abrimos
		// las notificaciones o el perfil del usuario
		if (getIntent() != null) {
			int flag = getIntent().getFlags();
			// Masks the intent flags so the extras are handled only when this single bit is clear.
			if ((flag & 0x00100000) == 0x00000000) {
				Bundle bundle = getIntent().getExtras();

				if (bundle != null && bundle.containsKey("type")) {
					if (bundle.getBoolean("type")) {
						startActivityForResult(notifications, 0);
					} else {
						Bundle mBundle = new Bundle();
						// The app user id takes precedence over the Twitter id; with neither, the
						// profile id is 0.
						if (Preferences.getInstance(this).getAppUserId() != null) {
							mBundle.putInt("idProfile", Integer.valueOf(Preferences.getInstance(this).getAppUserId()));
						} else if (Preferences.getInstance(this).getAppUserTwitterId() != null) {
							mBundle.putInt("idProfile", Integer.valueOf(Preferences.getInstance(this).getAppUserTwitterId()));
						} else {
							mBundle.putInt("idProfile", 0);
						}
						mBundle.putBoolean("myProfile", true);
						Intent intent = new Intent(this, UserProfileActivity.class);
						intent.putExtras(mBundle);
						startActivity(intent);
					}

					// Dropping the intent makes getIntent() null on the next onResume, for example
					// on return from the launched activity, so the same extras are not acted on
					// twice.
					getIntent().setData(null);
					setIntent(null);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// putFragment throws when a fragment is not in the manager; the catch lets state saving
		// finish.
		try {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
			getSupportFragmentManager().putFragment(outState, "menuContent", menuContent);
			if (mBackContent != null) {
				getSupportFragmentManager().putFragment(outState, "mBackContent", mBackContent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void switchContent(final Fragment fragment) {

		// Limpiamos el fragmento actual antes de sustituirlo.
		if (mContent != null) {
			cleanFragment(mContent);
		}

		// Clearing the back reference makes the next BACK fall through to the superclass instead
		// of returning to a previous screen.
		mBackContent = null;

		mContent = fragment;

		// commitAllowingStateLoss does not throw if state was already saved, unlike commit.
		getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.content_frame, fragment, "init").commitAllowingStateLoss();

		resetContador();
		loadNewAd();
	}

	public void addContent(Fragment fragment) {
		// Para los mapas hacemos un caso especial, ya que comprobamos si el
		// elemento anterior es mapa y el actual también.
		// Entonces volvemos a la lista.
		if (mContent instanceof OSMFragment && fragment instanceof GoogleMapsFragment) {
			mBackMaps = mBackContent;
		} else {
			mBackMaps = null;
		}

		mBackContent = mContent;
		mContent = fragment;

		getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.content_frame, fragment).addToBackStack("init").commit();

		resetContador();
		loadNewAd();
	}

	private Fragment loadFirstItem() {
		// The first menu item's type decides the opening screen; with no type, the category list
		// is used.
		ABSSlidingMenuListener menu = new ABSSlidingMenuListener(this, getDatabase(), getPreferences());

		MenuSlider mS = new MenuSlider(this, getPreferences().getDefaultLanguage());
		String type = mS.getFirstMenuItem();

		if (type != null && menu != null) {
			return menu.loadActivity(this, type);
		} else {
			return PullToRefreshCategoryFragment.newInstance(this);
		}
	}

	/**
	 * Este evento es llamado cuando un elemento en el opctionsMenu es
	 * seleccionado
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Lanzamos este evento para controlar que la actionBar que debe mostrarse
	 * en onCreateOptionsMenu debe ser ocultada cuando se abre el menú lateral
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Runs each time the options menu is prepared, so the content's action items follow the
		// side menu's open state.
		if (mContent != null) {
			if (getSlidingMenu().isMenuShowing()) {
				mContent.setHasOptionsMenu(false);
			} else {
				mContent.setHasOptionsMenu(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Evento utilizando cuand se pulsa el botón BACK
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for each handled branch, so the key is consumed and the activity is not
		// closed.
		boolean result = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Custom handling needs both a current and a back fragment; otherwise the superclass
			// handles the key.
			if (mContent != null && mBackContent != null) {
				if (mContent instanceof PullToRefreshCategoryDetailFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;

					// When detail was opened from detail, the back fragment is also a detail, so a
					// fresh category list is shown instead.
					if (mContent instanceof PullToRefreshCategoryDetailFragment) {
						PullToRefreshCategoryFragment cf = PullToRefreshCategoryFragment.newInstance(this);
						mContent = cf;
					}
				} else if (mContent instanceof PullToRefreshSubCategoryFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					// From a subcategory list the next step back is always a new category list,
					// whatever mBackContent holds.
					PullToRefreshCategoryFragment cf = PullToRefreshCategoryFragment.newInstance(this);
					mContent = cf;
				} else if (mContent instanceof PullToRefreshNearByDetailFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;

					if (mContent instanceof PullToRefreshNearByDetailFragment) {
						PullToRefreshNearByFragment nbF = PullToRefreshNearByFragment.newInstance(this);
						mContent = nbF;
					}
				} else if (mContent instanceof InfoDetailFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;
				} else if (mContent instanceof WebDetailFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;

					// Two web details in a row leave no further back step, so the next BACK goes
					// to the superclass.
					if (mContent instanceof WebDetailFragment) {
						mBackContent = null;
					}
				} else if (mContent instanceof HistoricalCarryDetailFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;
				} else if (mContent instanceof OSMFragment) {
					getSupportFragmentManager().popBackStack();

					cleanFragment(mContent);

					mContent = mBackContent;
				} else if (mContent instanceof GoogleMapsFragment) {
					// En caso de que se esté visualizando un mapa, volvemos al
					// backStack.
					// En caso de estar en un mapa, miramos si el elemento
					// anterior es mapa.
					// Si lo es, lo quitamos de la pila para que la siguiente
					// pulsación de BACK
					// nos lleve hasta la lista de datos.
					if (mBackMaps != null) {
						getSupportFragmentManager().popBackStack();

						cleanFragment(mContent);

						mContent = mBackContent;
						mBackContent = mBackMaps;
						mBackMaps = null;
					} else {
						getSupportFragmentManager().popBackStack();

						cleanFragment(mContent);

						mContent = mBackContent;
					}
				} else {
					result = super.onKeyDown(keyCode, event);
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fragments are cleaned before views are unbound; menuContent is only dropped, not
		// cleaned.
		cleanSlidingMenuFragmentActivity();
		unbindDrawables(findViewById(R.id.content_frame_view_root));
		unbindDrawables(findViewById(R.id.menu_frame));
	}

	private void cleanSlidingMenuFragmentActivity() {

		if (mContent != null) {
			cleanFragment(mContent);
			mContent = null;
		}

		if (mBackContent != null) {
			cleanFragment(mBackContent);
			mBackContent = null;
		}

		if (menuContent != null) {
			menuContent = null;
		}
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback, cleaning children
	 * before removeAllViews empties the group.
	 */
	private void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
	}

	/**
	 * The instanceof chain picks only the first matching type's cleanup; fragments of any other
	 * type are left as they are.
	 */
	private void cleanFragment(Fragment fragment) {

		if (fragment instanceof PullToRefreshFeaturedAttractionsFragment) {
			((PullToRefreshFeaturedAttractionsFragment) fragment).cleanFeaturedDetailFragment();
		} else if (fragment instanceof PullToRefreshCategoryFragment) {
			((PullToRefreshCategoryFragment) fragment).cleanPullToRefresCategoryFragment();
		} else if (fragment instanceof PullToRefreshCategoryDetailFragment) {
			((PullToRefreshCategoryDetailFragment) fragment).cleanPullToRefreshCategoryDetailFragment();
		} else if (fragment instanceof PullToRefreshInfoFragment) {
			((PullToRefreshInfoFragment) fragment).cleanPullToRefreshInfoFragment();
		} else if (fragment instanceof PullToRefreshFavoritesFragment) {
			((PullToRefreshFavoritesFragment) fragment).cleanFavoritesDetailFragment();
		} else if (fragment instanceof HistoricalCarryFragment) {
			((HistoricalCarryFragment) fragment).cleanHistoricalCarryFragment();
		} else if (fragment instanceof HistoricalCarryDetailFragment) {
			((HistoricalCarryDetailFragment) fragment).cleanHistoricalCarryDetailDetailFragment();
		} else if (fragment instanceof PullToRefreshNearByFragment) {
			((PullToRefreshNearByFragment) fragment).cleanNearByFragment();
		} else if (fragment instanceof PullToRefreshNearByDetailFragment) {
			((PullToRefreshNearByDetailFragment) fragment).cleanNearByDetailFragment();
		} else if (fragment instanceof InfoDetailFragment) {
			((InfoDetailFragment) fragment).cleanInfoDetailFragment();
		} else if (fragment instanceof WebDetailFragment) {
			((WebDetailFragment) fragment).cleanWebDetailFragment();
		} else if (fragment instanceof GeneralMapsFragment) {
			((GeneralMapsFragment) fragment).cleanGeneralMapsFragment();
		} else if (fragment instanceof OSMFragment) {
			((OSMFragment) fragment).cleanOSMFragment();
		} else if (fragment instanceof GoogleMapsFragment) {
			((GoogleMapsFragment) fragment).cleanGoogleMapsFragment();
		}
	}
}
