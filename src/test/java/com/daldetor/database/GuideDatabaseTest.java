/*
 * Covers the guide database on a fresh install. The bundled file is copied and answers the
 * questions the splash asks, favourites are added and removed, and a saved shopping cart is read
 * back as an order.
 */
package com.daldetor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.daldetor.model.MenuList;
import com.daldetor.prestashop.database.ShoppingDatabase;
import com.daldetor.prestashop.model.CarryData;
import com.daldetor.prestashop.model.ItemPedido;
import com.daldetor.prestashop.model.ItemPedidos;
import com.daldetor.model.PropertiesItem;

import org.junit.Test;
import com.daldetor.GuideTestCase;

import java.io.File;


public class GuideDatabaseTest extends GuideTestCase {

	@Test
	public void firstUseCopiesTheBundledGuideAndAnswersTheSplash() {
		Context context = RuntimeEnvironment.getApplication();
		aGuideDatabase db = aGuideDatabase.getInstance(context);

		// The copy lands in the app's databases directory as aguide.mp3; its presence shows
		// getInstance ran the first-use copy.
		assertTrue(new File(context.getApplicationInfo().dataDir + "/databases/aguide.mp3").exists());
		assertEquals("Fennolin Old Town", db.getGuideName("en"));
		assertEquals("en", db.getDefaultLanguage("en"));
		PropertiesItem properties = db.getAppProperties();
		assertTrue(properties.isMaps());
		MenuList menu = db.getCustomizedMenuFromGuide("en");
		assertEquals("attractions", menu.getMenuItem(0).getType());
		assertEquals("Places", menu.getMenuItem(0).getTitulo());
	}

	@Test
	public void aFavouriteIsAddedOnceAndRemoved() {
		aGuideDatabase db = aGuideDatabase.getInstance(RuntimeEnvironment.getApplication());
		// Expected to return false on the first add and true on the second. The second add stores
		// no duplicate, as the single entry in selectAllFavourites shows.
		assertEquals(false, db.addFavouriteItem(104));
		assertEquals(true, db.addFavouriteItem(104));
		assertTrue(db.existsFavourite(104));
		assertEquals(1, db.selectAllFavourites().length);

		db.deleteFavouriteItem(104);
		assertEquals(false, db.existsFavourite(104));
	}

	@Test
	public void aSavedCartReadsBackAsAnOrderWithItsLines() {
		ShoppingDatabase shop = aGuideDatabase.getInstance(RuntimeEnvironment.getApplication()).getShoppingDatabase();
		CarryData cart = CarryData.getInstance();
		ItemPedido line = new ItemPedido();
		line.setID(101);
		line.setName("Town Walls");
		line.setCategory("Adults");
		line.setPrecio(4.5f);
		line.setCurrency("EUR");
		line.setCantidad(2);
		cart.addNuevaLineaPedido(line);
		// The date and total are set by hand; the total "9.0" is the line's 4.5 price times its 2
		// units.
		cart.getCarryDataList().setDate("06/01/2024");
		cart.getCarryDataList().setTotalCount("9.0");

		assertEquals(false, shop.addHistoricalCarryItem(cart));

		// The first order in the list supplies the id under which its lines are read back.
		ItemPedidos order = shop.selectHistoricalCarryData().get(0);
		assertEquals("9.0", order.getTotalCount());
		ItemPedidos withLines = shop.selectHistoricalCarryData(order.getId());
		assertEquals(1, withLines.getCount());
		assertEquals("Town Walls", withLines.getItemPedido(0).getName());
		assertEquals(2, withLines.getItemPedido(0).getCantidad());
	}
}
