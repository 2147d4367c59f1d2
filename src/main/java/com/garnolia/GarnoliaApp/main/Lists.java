/*
 * Shows the user's lists in a ListView, always headed by a local favorites entry, and lets the
 * user add lists through AddList. getLists seeds listEntities with that entry and requests the
 * server lists; onResponse or onErrorResponse then installs a MyListsAdapter over them. When
 * AddList returns RESULT_OK, listAdded replaces the whole collection with the lists it sends back,
 * rebuilds the favorites entry in front and pushes the new list into the existing adapter.
 */
package com.garnolia.GarnoliaApp.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.adapter.MyListsAdapter;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddList;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Lists extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {

	/**
	 * Request code that onActivityResult matches to route AddList's result to listAdded.
	 */
	private static final int ADD_LIST = 1;

	Activity activity;
	ListView listsList;
	String userId, userPassword;
	List<ListEntity> listEntities = new ArrayList<ListEntity>();
	MyListsAdapter myListsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lists);

		this.getActionBar().setHomeButtonEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(true);
		this.getActionBar().setIcon(R.drawable.sidebar_button);
		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#F24949")));
		activity = this;

		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"shared_preferences_aces", activity.MODE_PRIVATE);
		userId = sharedPreferences.getString("userId", "DefaultUserId");
		userPassword = sharedPreferences.getString("userPassword",
				"DefaultUserPassword");

		listsList = (ListView) findViewById(R.id.lists_list);

		getLists();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lists, menu);
		// Returning true makes the inflated lists menu, with its add action, visible.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			slidMenu.toggle();
			return true;
		}
		if (id == R.id.action_add_list) {
			goToAddList();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void getLists() {
		// The favorites entry is added before the request, so server lists are appended after it
		// and it stays at index 0.
		listEntities.add(new ListEntity(getResources().getString(
				R.string.favorites_list)));
		ApiLists.getLists(userId, userPassword, activity, this);
	}

	@Override
	public void onResponse(Object response) {
		// On an empty reply, or one whose first item is not a ListEntity, the adapter is still
		// set, holding just the favorites entry.
		if (!response.toString().equals("[]")) {
			List<Object> obj = (List<Object>) response;
			if (obj.get(0).getClass() == ListEntity.class) {
				for (int i = 0; i < obj.size(); i++) {
					listEntities.add((ListEntity) obj.get(i));
				}
			}
		}
		myListsAdapter = new MyListsAdapter(listEntities, activity);
		listsList.setAdapter(myListsAdapter);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The favorites entry still shows, and a list added later still has an adapter to go to
		myListsAdapter = new MyListsAdapter(listEntities, activity);
		listsList.setAdapter(myListsAdapter);
	}

	private void goToAddList() {
		Intent intent = new Intent(activity, AddList.class);
		startActivityForResult(intent, ADD_LIST);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_LIST:
			listAdded(resultCode, data);
			break;

		default:
			break;
		}
	}

	private void listAdded(int resultCode, Intent data) {
		// Any other result code, such as a cancel, leaves the current lists untouched.
		if (resultCode == activity.RESULT_OK) {
			listEntities.clear();
			// TypeToken keeps the generic type List<ListEntity> for Gson, which a plain class
			// literal would lose to erasure.
			Type listType = new TypeToken<List<ListEntity>>() {
			}.getType();
			listEntities = new Gson().fromJson(
					data.getStringExtra("addedLists"), listType);
			// AddList's order is reversed before the favorites entry goes in front: a reply [A, B,
			// C] becomes [favorites, C, B, A].
			Collections.reverse(listEntities);
			listEntities.add(
					0,
					new ListEntity(
							getResources()
									.getString(R.string.favorites_list)));
			// Assumes onResponse or onErrorResponse has already created myListsAdapter before AddList
			// returns.
			myListsAdapter.setListEntities(listEntities);
			myListsAdapter.notifyDataSetChanged();
		}
	}
}
