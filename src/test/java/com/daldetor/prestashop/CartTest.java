/*
 * Tests the cart against the running app: adding an attraction's rate from its detail screen,
 * editing quantities in the cart screen, buying, and reading the order back from the history. The
 * private helpers build on one another: detail opens a detail screen and waits for its attraction,
 * addToCart drives its "add to cart" dialog through enter, and openCart shows the cart from the
 * main menu. Each test reads CarryData's shared instance for the cart's contents and checks the
 * screens' lists and total label. The totals asserted fix the prices: Town Walls' first rate costs
 * 4.5 and its second, "Children", costs 2.0.
 */
package com.daldetor.prestashop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.daldetor.GuideTestCase;
import com.daldetor.prestashop.model.CarryData;
import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.ui.CarryDetailFragment;
import com.daldetor.prestashop.ui.HistoricalCarryDetailFragment;
import com.daldetor.prestashop.ui.HistoricalCarryFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;
import com.daldetor.views.fragments.PullToRefreshAttractionDetailFragment;
import com.daldetor.views.fragments.SlidingMenuFragmentActivity;
import com.fennolin.guide.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class CartTest extends GuideTestCase {

	/**
	 * Opens attraction id's detail screen with the id as an intent extra, then waits for the
	 * detail fragment to exist and hold its JSON, so callers can rely on the menu and dialogs
	 * reading a loaded attraction.
	 */
	private static AttractionDetailFragmentActivity detail(int id) throws Exception {
		AttractionDetailFragmentActivity detail = Robolectric.buildActivity(AttractionDetailFragmentActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		waitUntil(() -> {
			PullToRefreshAttractionDetailFragment shown = (PullToRefreshAttractionDetailFragment) detail.getSupportFragmentManager()
					.findFragmentByTag(AttractionDetailFragmentActivity.TAG_DETAIL);
			return shown != null && shown.getAttractionJSON() != null;
		});
		return detail;
	}

	/** Whether the detail's action bar offers "add to cart", as the action bar asks it. */
	private static boolean offersCart(AttractionDetailFragmentActivity detail) {
		// A fresh menu is built for each call, and create then prepare run in the order the
		// framework uses, so the item exists before any visibility change is made to it.
		MenuBuilder menu = new MenuBuilder(detail);
		detail.onCreateOptionsMenu(menu);
		detail.onPrepareOptionsMenu(menu);
		return menu.findItem(R.id.add_to_cart).isVisible();
	}

	/** Types a quantity into a cart dialog and confirms it. */
	private static void enter(DialogFragment dialog, String quantity) {
		EditText edit = (EditText) dialog.getView().findViewById(R.id.lbl_edit);
		edit.setText(quantity);
		// The Done action, not the text change, is what makes the dialog act on the quantity; idle
		// then runs the work this posts.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
	}

	/** Adds an attraction's rate to the cart through its detail screen. */
	private static void addToCart(int id, int rate, String quantity) throws Exception {
		AttractionDetailFragmentActivity detail = detail(id);
		// The rate spinner is set only after idle, because the dialog is shown by a posted
		// fragment transaction and has no view before it runs.
		detail.onOptionsItemSelected(menuItem(R.id.add_to_cart));
		idle();
		DialogFragment dialog = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("add_to_cart");
		((Spinner) dialog.getView().findViewById(R.id.spinner_item_prices)).setSelection(rate);
		idle();
		enter(dialog, quantity);
	}

	private static CarryDetailFragment openCart(SlidingMenuFragmentActivity main) throws Exception {
		// The cast holds only if the "cart" menu entry shows a CarryDetailFragment as the main
		// content.
		clickMenu(main, "cart");
		return (CarryDetailFragment) content(main);
	}

	@Test
	public void anAttractionWithRatesGoesToTheCartAtTheChosenRateAndAQuantityThatIsNoNumberIsRefused() throws Exception {
		// Attraction 103 offers no "add to cart" item, while 101, Town Walls, does.
		assertFalse(offersCart(detail(103)));
		AttractionDetailFragmentActivity walls = detail(101);
		assertTrue(offersCart(walls));
		walls.onOptionsItemSelected(menuItem(R.id.add_to_cart));
		idle();
		DialogFragment dialog = (DialogFragment) walls.getSupportFragmentManager().findFragmentByTag("add_to_cart");
		((Spinner) dialog.getView().findViewById(R.id.spinner_item_prices)).setSelection(1);
		idle();
		// A quantity that does not parse is refused with a toast, nothing is added, and the same
		// dialog stays open for the next attempt below.
		enter(dialog, "two");
		assertEquals("Error en cantidad", ShadowToast.getTextOfLatestToast());
		assertEquals(0, CarryData.getInstance().getCount());

		enter(dialog, "2");
		// The first line added sits at index 0 and keeps the chosen rate's name and price along
		// with the quantity.
		ItemPedido line = CarryData.getInstance().getItemPedido(0);
		assertEquals("Town Walls", line.getName());
		assertEquals("Children", line.getCategory());
		assertEquals(2.0f, line.getPrecio(), 0.001f);
		assertEquals(2, line.getCantidad());
	}

	@Test
	public void theCartListsItsLinesAndTotalAndTakesANewQuantity() throws Exception {
		// Rate 0 of 101 costs 4.5, so two make 9.0; one of 104 at rate 0 makes 6.0, giving the
		// 15.0€ total.
		addToCart(101, 0, "2");
		addToCart(104, 0, "1");
		SlidingMenuFragmentActivity main = startApp();
		CarryDetailFragment cart = openCart(main);
		ListView lines = cart.getListViewPedido();
		// Header rows are counted by the adapter, so they are subtracted to get the two cart
		// lines.
		assertEquals(2, lines.getAdapter().getCount() - lines.getHeaderViewsCount());
		TextView total = (TextView) cart.getView().findViewById(R.id.lbl_total_price);
		assertEquals("15.0€", total.getText().toString());

		// The first row after the headers is the Town Walls line; tapping its quantity opens the
		// "fragment_edit_name" dialog on the main activity.
		View walls = lines.getAdapter().getView(lines.getHeaderViewsCount(), null, lines);
		walls.findViewById(R.id.text3_cantidad).performClick();
		idle();
		enter((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"), "3");
		assertEquals(3, CarryData.getInstance().getItemPedido(0).getCantidad());
		// Raising Town Walls from 2 to 3 adds 4.5, so 15.0 becomes 19.5; the same label updates
		// without reopening the cart.
		assertEquals("19.5€", total.getText().toString());
	}

	@Test
	public void buyingSavesTheOrderAndEmptiesTheCartAndTheHistoryShowsTheOrderWithItsLines() throws Exception {
		addToCart(101, 0, "2");
		SlidingMenuFragmentActivity main = startApp();
		CarryDetailFragment cart = openCart(main);
		// Buying goes on in the background, so the test waits for the "Compra realizada" toast
		// before checking the emptied cart.
		cart.getView().findViewById(R.id.button_buy).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("Compra realizada"));
		ListView lines = cart.getListViewPedido();
		// The list shows no line and no total any more.
		assertEquals(0, lines.getCount() - lines.getHeaderViewsCount());
		assertEquals("0.0€", ((TextView) cart.getView().findViewById(R.id.lbl_total_price)).getText().toString());
		assertEquals(0, CarryData.getInstance().getCount());

		// A null view is passed because the history handler only switches the content.
		main.onHistoryClick(null);
		HistoricalCarryFragment history = (HistoricalCarryFragment) content(main);
		ListView orders = history.getListView();
		// The order list fills in asynchronously, so the test waits for exactly one order: the
		// single purchase just made, costing 2 × 4.5 = 9.0€.
		waitUntil(() -> orders.getAdapter() != null && orders.getAdapter().getCount() - orders.getHeaderViewsCount() == 1);
		View order = orders.getAdapter().getView(orders.getHeaderViewsCount(), null, orders);
		assertEquals("9.0€", ((TextView) order.findViewById(R.id.text3_total_cost)).getText().toString());
		// Clicking the order row opens its detail, whose list shows the bought lines.
		orders.performItemClick(order, orders.getHeaderViewsCount(), 0);
		idle();
		Fragment shown = content(main);
		assertTrue(shown instanceof HistoricalCarryDetailFragment);
		ListView bought = (ListView) shown.getView().findViewById(R.id.sliding_list_menu);
		View line = bought.getAdapter().getView(bought.getHeaderViewsCount(), null, bought);
		assertEquals("Town Walls", ((TextView) line.findViewById(R.id.text1_product)).getText().toString());
	}

	@Test
	public void theAddToCartDialogOpenWhileTheScreenTurnsClosesAndAddsNothing() throws Exception {
		// An ActivityController is kept instead of the activity, so the same screen can be
		// recreated as a rotation would.
		ActivityController<AttractionDetailFragmentActivity> walls = Robolectric.buildActivity(AttractionDetailFragmentActivity.class,
				new Intent().putExtra("id", 101)).setup();
		// The menu item is shown only once the attraction has loaded, so the test waits for it
		// before selecting it.
		waitUntil(() -> offersCart(walls.get()));
		walls.get().onOptionsItemSelected(menuItem(R.id.add_to_cart));
		idle();
		// After recreation the dialog is gone and the cart is still empty, so no quantity slipped
		// through while it was being torn down.
		walls.recreate();
		idle();
		assertNull(walls.get().getSupportFragmentManager().findFragmentByTag("add_to_cart"));
		assertEquals(0, CarryData.getInstance().getCount());
	}
}
