/*
 * Keeps one process-wide object holding the customized menu that the guide database returns for a
 * multi-guide id; getInstance builds it on the first call and returns that same object afterward.
 */
package com.daldetor.store;

import android.content.Context;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.GuideMenuList;

public class GuideMenuSlider {

	private GuideMenuList menuList;
	private static GuideMenuSlider instance;
	
	private GuideMenuSlider(Context context, String idMultiGuide)
	{
		menuList = aGuideDatabase.getInstance(context).getCustomizedMenuFromMultiGuide(idMultiGuide);
	}
	
	public static final GuideMenuSlider getInstance(Context context, String idMultiGuide)
	{
		initialize(context, idMultiGuide);
		return instance;
	}
	
	private static void initialize(Context context, String idMultiGuide)
	{
		// Later calls skip construction, so their idMultiGuide is ignored and the first id's menu
		// stays.
		if (instance == null)
		{
			instance = new GuideMenuSlider(context, idMultiGuide);
		}
	}
	
	public GuideMenuList getMenuList()
	{
		return menuList;
	}
}
