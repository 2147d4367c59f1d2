/*
 * Loads chefies for the stored user from the server and shows them in a grid, with the action
 * bar's home icon toggling the sliding menu. onCreate reads the saved id and password, styles the
 * action bar and starts ApiChefies.explore with this activity as the callback. The reply reaches
 * onResponse, which appends Chefie items to chefies and installs a new MyChefiesAdapter on grid.
 * Failures reach onErrorResponse, which does nothing, so the grid stays empty.
 */
package com.garnolia.GarnoliaApp.main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.GridView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.adapter.MyChefiesAdapter;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Explore extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {
	boolean done;
	MyChefiesAdapter myExploreAdapter;
	Activity myActivity;
	GridView grid;
	List<Chefie> chefies = new ArrayList<Chefie>();
	JSONArray posts = null;
	SlidingMenu menu;
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;
	String userId = "";
	String userPassword = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_layout);

		shared_preferences = getSharedPreferences("shared_preferences_aces",
				MODE_PRIVATE);
		// With nothing stored, the literal defaults "DefaultId" and "DefaultPassword" are what
		// gets sent.
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword",
				"DefaultPassword");

		
		this.getActionBar().setHomeButtonEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(true);
		this.getActionBar().setIcon(R.drawable.sidebar_button);
		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#F24949")));
		myActivity = this;
		// The request goes out before grid is looked up; onResponse uses grid, so this order
		// relies on the reply arriving after onCreate returns.
		getChefies();

		grid = (GridView) findViewById(R.id.exploreGrid);

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorites, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// slidMenu comes from SlidingMenuActivity; the home icon opens or closes it.
			slidMenu.toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void getChefies() {

		ApiChefies.explore(userId, userPassword, myActivity, this);

	}

	@Override
	public void onResponse(Object response) {

		List<Object> obj = (List<Object>) response;
		// Only the first element's class is checked, so an empty reply or one of another type adds
		// nothing, yet an adapter is still set over the current chefies, which are never cleared
		// between replies.
		if (!obj.isEmpty() && obj.get(0).getClass() == Chefie.class) {
			for (int i = 0; i < obj.size(); i++) {
				chefies.add((Chefie) obj.get(i));
			}

		}
		myExploreAdapter = new MyChefiesAdapter(chefies, myActivity);
		grid.setAdapter(myExploreAdapter);

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
