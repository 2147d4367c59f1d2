/*
 * Shows the signed-in user's timeline of Chefie posts and offers refresh, the sliding menu and
 * adding a recipe. onCreate builds the screen only when stored credentials differ from the Default
 * values; otherwise it closes and opens GetStarted. getTimeLine asks ApiChefies for the posts with
 * this activity as the callback, and onResponse or onErrorResponse hides the progress indicators.
 * onResponse drops repeated rechefs and attaches a new adapter to the list.
 */
package com.garnolia.GarnoliaApp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.adapter.MyTimelineAdapter;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.GetStarted;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddRecipe;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Timeline extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {
	Activity activity;
	ListView list;
	/**
	 * Replaced by the list from each non-empty response; the refresh item clears it before
	 * fetching again.
	 */
	List<Chefie> timeline = new ArrayList<Chefie>();
	MyTimelineAdapter myTimelineAdapter;
	ImageView addRecipe;
	ProgressBar progressBar;
	Context context;
	/**
	 * Sent unchanged with every timeline request; nothing here updates it.
	 */
	String timelineDate = "9999-12-25 23:59:59";
	ArrayList<HashMap<String, String>> postContent = new ArrayList<HashMap<String, String>>();
	String userId = "";
	String userPassword = "";
	SharedPreferences shared_preferences;
	private MenuItem refresh;
	/**
	 * Set when the refresh item starts a fetch, so the next response or error restores that menu
	 * item.
	 */
	boolean refreshing;
	boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shared_preferences = getSharedPreferences("shared_preferences_aces",
				MODE_PRIVATE);
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword",
				"DefaultPassword");
		System.out.println("first in timeline" + userId);
		// Only logged-in users see the timeline; others go back to the start screen
		if ((!userId.equals("DefaultId")) && (!userPassword.equals("DefaultPassword"))) {
			setContentView(R.layout.timeline_layout);
			getActionBar().setTitle("Timeline");
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setDisplayShowTitleEnabled(true);
			getActionBar().setDisplayShowHomeEnabled(true);
			getActionBar().setIcon(R.drawable.sidebar_button);
			getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#F24949")));
			activity = Timeline.this;
			context = this;

			addRecipe = (ImageView) findViewById(R.id.bAddRecipe);
			addRecipe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent openViewRecipe = new Intent(Timeline.this,
								AddRecipe.class);
						startActivity(openViewRecipe);
						System.out.println("hahhh");

					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
			progressBar = (ProgressBar) findViewById(R.id.timeline_progressBar);

			getTimeLine();

			list = (ListView) findViewById(R.id.timelineList);

			// This adapter is not attached to list; refresh notifies it until the first response
			// replaces it.
			myTimelineAdapter = new MyTimelineAdapter(timeline, activity);

		} else {
			// Without stored credentials the screen closes and the start screen opens.
			finish();
			try {
				Intent openGetStarted = new Intent(this, GetStarted.class);
				startActivity(openGetStarted);
				System.out.println("hahhh");

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		refresh = menu.findItem(R.id.miRefresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean action;
		switch (item.getItemId()) {
		case android.R.id.home:
			action = true;
			slidMenu.toggle();
			break;
		case R.id.miRefresh:
			action = true;
			// Refresh empties the current list, notifies the adapter and fetches again, with a
			// progress layout shown in place of the item until a callback arrives.
			if (Validation.isNetworkConnected(context)) {
				refresh.setActionView(R.layout.actionbar_indeterminate_progress);
				refreshing = true;
				timeline.clear();
				myTimelineAdapter.notifyDataSetChanged();
				getTimeLine();
			} else {
				Toast toast = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.connectionFaild),
						Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 650);
				toast.show();
			}
			break;
		case android.R.id.background:
			action = true;
			break;
		default: {
			action = super.onOptionsItemSelected(item);
		}
		}
		return action;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded to the adapter's static handler after the default handling.
		MyTimelineAdapter.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the progress bar; ApiChefies reports back through this activity's onResponse or
	 * onErrorResponse.
	 */
	private void getTimeLine() {
		progressBar.setVisibility(View.VISIBLE);
		ApiChefies.getTimeline(userId, userPassword, timelineDate, activity, this);
	}

	@Override
	public void onResponse(Object response) {
		progressBar.setVisibility(View.GONE);
		if (refreshing) {
			refresh.setActionView(null);
			refreshing = false;
		}
		try {
			// A reply that prints as "[]" leaves the current timeline as it is; otherwise the
			// first element's class decides whether the reply is a list of Chefie, and a failed
			// cast is only printed.
			if (!response.toString().equals("[]")) {
				List<Object> obj = (List<Object>) response;
				if (obj.get(0).getClass() == (Chefie.class)) {
					timeline = (List<Chefie>) response;
					// A later rechef whose id matches an earlier rechef is removed, and j--
					// re-checks the item that shifts into its slot: with rechef flags 1, 0, 1 and
					// all ids 5, the first two stay.
					Log.d("test", timeline.get(0).getDate());

					// Drop repeated rechefs of the same post
					for (int i = 0; i < timeline.size(); i++)
						if (timeline.get(i).getIsRechef().equals("1"))
							for (int j = i + 1; j < timeline.size(); j++)
								if (timeline.get(j).getIsRechef().equals("1"))
									if (timeline.get(j).getId()
											.equals(timeline.get(i).getId()))
										timeline.remove(j--);

					// A new adapter is built for every response, so the shown list is replaced
					// rather than appended to.
					myTimelineAdapter = new MyTimelineAdapter(timeline, activity);
					list.setAdapter(myTimelineAdapter);
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		System.out.println("error caused by " + error.toString());
		progressBar.setVisibility(View.GONE);
		// The refresh item gets back its normal look on errors too, so a failed refresh does not
		// leave the progress layout in place.
		if (refreshing) {
			refresh.setActionView(null);
			refreshing = false;
		}
		Toast toast = Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.connectionFaild),
				Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP, 0, 650);
		toast.show();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("IsTimeline", "yes");
	}
}
