/*
 * Fetches the stored user's notifications and lists them, with the action bar's home icon toggling
 * the sliding menu. onCreate styles the action bar, reads the saved id and password, looks up the
 * list view and then calls ApiUsers.getNotifications with this activity as the callback.
 * onResponse appends each item to notificationsContent and sets a MyNotificationsAdapter; errors
 * are ignored.
 */
package com.garnolia.GarnoliaApp.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.adapter.MyNotificationsAdapter;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.NotificationEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;

import java.util.ArrayList;
import java.util.List;

public class Notifications extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {
	ListView list;
	Activity myActivity;
	MyNotificationsAdapter myNotificationsAdapter;
	List<NotificationEntity> notificationsContent = new ArrayList<NotificationEntity>();
	String userId = "";
	String userPassword = "";
	SharedPreferences shared_preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_layout);

		this.getActionBar().setHomeButtonEnabled(true);
		this.getActionBar().setDisplayShowTitleEnabled(true);
		this.getActionBar().setDisplayShowHomeEnabled(true);
		this.getActionBar().setIcon(R.drawable.sidebar_button);

		this.getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#F24949")));

		shared_preferences = getSharedPreferences("shared_preferences_aces",
				MODE_PRIVATE);
		// Missing credentials fall back to the literal "DefaultId" and "DefaultPassword".
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword",
				"DefaultPassword");

		myActivity = this;

		// The list view is found before the request is sent, so it is set by the time onResponse
		// runs.
		list = (ListView) findViewById(R.id.notificationsList);
		getNotifications();

	}

	@Override
	public void onResponse(Object response) {

		try {
			List<Object> obj = (List<Object>) response;
			// An empty reply skips the loop and still sets an adapter over the current, possibly
			// empty, list.
			for (int i = 0; i < obj.size(); i++) {
				// A non-NotificationEntity item stops the loop with a ClassCastException; items
				// before it stay in notificationsContent but no new adapter is set.
				notificationsContent.add((NotificationEntity) obj.get(i));
			}
			myNotificationsAdapter = new MyNotificationsAdapter(
					notificationsContent, myActivity);
			list.setAdapter(myNotificationsAdapter);
		} catch (ClassCastException e1) {
			// Response that is not a notification list is ignored
		}

	}

	@Override
	public void onErrorResponse(VolleyError error) {

	}

	private void getNotifications() {
		ApiUsers.getNotifications(userId, userPassword, myActivity, this);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.favorites, menu);
		// Reuses the favorites menu resource for this screen's action bar.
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

}
