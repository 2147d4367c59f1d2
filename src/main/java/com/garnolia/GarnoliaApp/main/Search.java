/*
 * Lets the user type a key and search either chefies or users, picked with two toggle views, and
 * opens a result screen for the reply. Pressing Enter sends the request for the current mode when
 * the network is connected and the key is non-empty. onResponse chooses ChefiesResult or Users by
 * the class of the first item and hands over the results as JSON; an empty reply shows a toast
 * worded by mode. isChefies and isUsers are the shared mode state, and the two click handlers only
 * ever flip them together, so exactly one is true.
 */
package com.garnolia.GarnoliaApp.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Users;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.ChefiesResult;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class Search extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {

	Context ctx;
	EditText etSearch;
	/**
	 * One Gson instance serializes both kinds of results.
	 */
	Gson gson = new Gson();
	String userId = "";
	TextView tvChefies, tvUsers;
	View bChefies, bUsers;
	Activity myActivity;
	List<Chefie> searchChefies = new ArrayList<Chefie>();
	List<UsersEntity> searchUsers = new ArrayList<UsersEntity>();
	/**
	 * Search starts in chefie mode.
	 */
	boolean isChefies = true;
	boolean isUsers = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		ctx = this;
		myActivity = this;
		System.out.println("che " + isChefies);
		System.out.println("use " +isUsers);

		this.getActionBar().setTitle(" Search");
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#F24949")));

		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_aces", MODE_PRIVATE);
		userId = shared_preferences.getString("userId", "Default");

		etSearch = (EditText) findViewById(R.id.search_etSearch);
		etSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)
						&& Validation.isNetworkConnected(ctx)
						&& !etSearch.getText().toString().isEmpty()) {
					// Perform action on key press
					if(isChefies){
						Log.d("Search", "   chefie  " + isChefies +"   ");
						// Passes "true" for each of title, cuisine, category and ingredient.
						searchForChefies(etSearch.getText().toString(), "true", "true", "true", "true");
					}
					else if (isUsers) {
						Log.d("Search", " users  " +isUsers);
						searchForUsers(etSearch.getText().toString());
					}
					// The toast appears whenever a request is sent, before any reply.
					Toast.makeText(Search.this, " Searching...",
							Toast.LENGTH_SHORT).show();
					// Returning true consumes the Enter press; every other key, or Enter when
					// offline or with empty text, returns false and goes to the EditText as usual.
					return true;
				}
				return false;
			}

		});

		bChefies = findViewById(R.id.search_bChefies);
		tvChefies = (TextView) findViewById(R.id.search_tvChefies);
		bChefies.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A tap on the already active toggle changes nothing; otherwise the chefies view
				// gets the active colours, a #f25353 background and white text, and the users view
				// the inactive ones.
				if (isUsers) {
					Log.d("Search", isChefies +"   " + isUsers);
					bChefies
							.setBackgroundColor(Color.parseColor("#f25353"));
					tvChefies.setTextColor(Color.parseColor("#ffffff"));
					bUsers.setBackgroundColor(Color.parseColor("#eaeaea"));
					tvUsers.setTextColor(Color.parseColor("#f25353"));
					isChefies = true;
					isUsers = false;
				}

			}
		});

		bUsers = findViewById(R.id.search_bUsers);
		tvUsers = (TextView) findViewById(R.id.search_tvUsers);
		bUsers.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirrors the chefies handler: only a switch from chefie mode recolours the views
				// and flips both flags.
				if(isChefies){
				bUsers.setBackgroundColor(Color.parseColor("#f25353"));
				tvUsers.setTextColor(Color
					.parseColor("#ffffff"));
				bChefies.setBackgroundColor(Color
					.parseColor("#eaeaea"));
				tvChefies.setTextColor(Color.parseColor("#f25353"));
				isUsers = true;
				isChefies = false;
				}

			}
		});
	}

	private void searchForUsers(String searchKey) {
		ApiUsers.getUsers(userId, searchKey, myActivity, this);

	}

	private void searchForChefies(String seachedKey, String title, String cuisine,
			String category, String ingredient) {
		ApiChefies.getChefies(userId, seachedKey, title, cuisine, category,
				ingredient, myActivity, this);
	}

	@Override
	public void onResponse(Object response) {
		if (!response.toString().equals("[]")) {
			List<Object> obj = (List<Object>) response;
			// The result screen is chosen by the reply's item type, not by the mode flags, so a
			// reply arriving after the mode changes still opens the screen that matches its items.
			if (obj.get(0).getClass() == Chefie.class) {
				// Each result screen carries only the results of its own search.
				searchChefies.clear();
				for (int i = 0; i < obj.size(); i++) {
					searchChefies.add((Chefie) obj.get(i));
				}
				Intent openChefiesResult = new Intent(this, ChefiesResult.class);
				openChefiesResult.putExtra("chefiesResult",
						gson.toJson(searchChefies));
				// The key is read from the field at reply time, so text edited after pressing
				// Enter is what ChefiesResult receives.
				openChefiesResult.putExtra("searchKey", etSearch
						.getText().toString());
				startActivity(openChefiesResult);
			} else if (obj.get(0).getClass() == UsersEntity.class) {
				searchUsers.clear();
				for (int i = 0; i < obj.size(); i++) {
					searchUsers.add((UsersEntity) obj.get(i));
				}
				Intent openUsersResult = new Intent(this, Users.class);
				openUsersResult.putExtra("usersResult",
						gson.toJson(searchUsers));
				startActivity(openUsersResult);
			}

		} else if (isUsers) {
			// Empty-reply wording follows the mode at reply time, not the mode the search was sent
			// in.
			Toast.makeText(this, "No users", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "No Chefies with this key",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

}
