package com.daldetor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.daldetor.model.MenuList;
import com.daldetor.model.PropertiesItem;

import org.junit.Test;
import com.daldetor.GuideTestCase;

import java.io.File;


public class GuideDatabaseTest extends GuideTestCase {

	@Test
	public void firstUseCopiesTheBundledGuideAndAnswersTheSplash() {
		Context context = RuntimeEnvironment.getApplication();
		aGuideDatabase db = aGuideDatabase.getInstance(context);

		assertTrue(new File(context.getApplicationInfo().dataDir + "/databases/aguide.mp3").exists());
		assertEquals("Fennolin Old Town", db.getGuideName("en"));
		assertEquals("en", db.getDefaultLanguage("en"));
		PropertiesItem properties = db.getAppProperties();
		assertTrue(properties.isMaps());
		MenuList menu = db.getCustomizedMenuFromGuide("en");
		assertEquals("attractions", menu.getMenuItem(0).getType());
		assertEquals("Places", menu.getMenuItem(0).getTitulo());
	}
}
