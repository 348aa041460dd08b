/*
 * Loads, in its constructor, the customized menu that the guide database returns for a guide id,
 * then exposes the whole list or the type of its first entry.
 */
package com.daldetor.store;

import android.content.Context;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.MenuList;

public class MenuSlider {

	private MenuList menuList;
	private MenuSlider instance;
	
	public MenuSlider(Context context, String idGuide)
	{
		menuList = aGuideDatabase.getInstance(context).getCustomizedMenuFromGuide(idGuide);
	}
	
	public final MenuSlider getInstance(Context context, String idGuide)
	{
		initialize(context, idGuide);
		return instance;
	}
	
	private void initialize(Context context, String idGuide)
	{
		if (instance == null)
		{
			instance = new MenuSlider(context, idGuide);
		}
	}
	
	public MenuList getMenuList()
	{
		return menuList;
	}
	
	public String getFirstMenuItem()
	{
		// Returns null when the database gave no list or an empty one, otherwise the type of entry
		// 0.
		if (menuList != null && menuList.getCount() > 0)
		{
			return menuList.getMenuItem(0).getType();
		}
		
		return null;
	}
}
