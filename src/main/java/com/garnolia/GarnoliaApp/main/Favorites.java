/*
 * Shows a grid of chefies: the user's favorites, or, when started with a listId extra, the
 * contents of that list under the listTitle title. Either request passes this activity as the
 * callback and lands in onResponse, which appends Chefie items to favorites and sets a
 * MyFavoritesAdapter. An empty reply leaves the grid with no adapter, and errors are ignored.
 */
package com.garnolia.GarnoliaApp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.adapter.MyFavoritesAdapter;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Favorites extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {

	GridView grid;
	Activity myActivity;
	MyFavoritesAdapter myFavoritesAdapter;
	List<Chefie> favorites = new ArrayList<Chefie>();
	String userId = "";
	String userPassword = "";
	SharedPreferences shared_preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_layout);

		shared_preferences = getSharedPreferences("shared_preferences_aces",
				MODE_PRIVATE);
		// Missing entries fall back to the literal "DefaultId" and "DefaultPassword" strings.
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword",
				"DefaultPassword");
		myActivity = this;
		grid = (GridView) findViewById(R.id.favoritesGrid);
		
		// A non-null listId selects the list request; without it, as when the screen is opened
		// with no extras, the favorites request runs instead.
		if (getIntent().getStringExtra("listId") != null) {
			getList(getIntent().getStringExtra("listId"));
			this.getActionBar().setTitle(getIntent().getStringExtra("listTitle"));
		} else {
			getFavorites();
		}

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorites, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			slidMenu.toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void getFavorites() {
		ApiUsers.getFavorites(userId, userPassword, myActivity, this);
	}

	@Override
	public void onResponse(Object response) {

		// An empty Java list prints as "[]", so this test skips empty replies, and obj.get(0)
		// below is reached only on a non-empty list.
		if (!response.toString().equals("[]")) {
			List<Object> obj = (List<Object>) response;
			// If the first item is not a Chefie, nothing is added and no adapter is set.
			if (obj.get(0).getClass() == Chefie.class) {
				for (int i = 0; i < obj.size(); i++) {
					favorites.add((Chefie) obj.get(i));
				}
				myFavoritesAdapter = new MyFavoritesAdapter(favorites, myActivity);
				grid.setAdapter(myFavoritesAdapter);
			}
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
	}

	private void getList(String listId) {
		ApiLists.getList(userId, userPassword, listId, myActivity, this);
	}

}
