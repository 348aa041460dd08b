/*
 * Builds its screen in code. It reads the category and parent attraction ids from the launching
 * intent, loads the matching attractions in the default language from aGuideDatabase and shows
 * them in a ListView. The adapter gets parallel lists from the same AttractionList, so a row's
 * position is also the index used to open AttractionDetailFragmentActivity with that attraction's
 * id and title.
 */
package com.daldetor.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.daldetor.adapters.RowAttractionsAdapter;
import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AttractionList;
import com.daldetor.store.Preferences;
import com.daldetor.utils.Utils;
import com.daldetor.views.fragments.AttractionDetailFragmentActivity;

/**
 * The attractions of one category that belong to an attraction (extras "IDCat", "id" and
 * "title_actionbar"); a tap opens the attraction.
 */
public class CategoryRelatedAttractionsDetail extends SherlockActivity {

	private AttractionList attractions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that the views created afterwards use the
		// guide's theme.
		setTheme(Utils.BASE_THEME);
		super.onCreate(savedInstanceState);
		// The intent must carry extras; without them the next line throws NullPointerException.
		Bundle extras = getIntent().getExtras();
		getSupportActionBar().setTitle(extras.getString("title_actionbar"));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		attractions = aGuideDatabase.getInstance(this).getDatosSubAttractionByCategoryList(extras.getInt("IDCat"),
				extras.getInt("id"), Preferences.getInstance(this).getDefaultLanguage());
		ListView list = new ListView(this);
		list.setAdapter(new RowAttractionsAdapter(this, attractions.getAttractionItemTitulos(), attractions.getCategoryItemIcons(),
				attractions.getCategoryItemIconsExternalUrl(), attractions.getBundlePrepopulates()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent detail = new Intent(CategoryRelatedAttractionsDetail.this, AttractionDetailFragmentActivity.class);
				// position indexes the same list the adapter shows, so it picks the tapped row's
				// attraction.
				detail.putExtra("id", attractions.getAttractionItem(position).getId());
				detail.putExtra("titulo", attractions.getAttractionItem(position).getTitulo());
				startActivity(detail);
			}
		});
		setContentView(list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home closes this screen and returns to whatever launched it, rather than building an
			// up task.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
