/*
 * Shows the chefies found for a search. It reads the JSON list of chefies and the search key from
 * the launching intent, decodes the list with Gson, titles the action bar with the key, and fills
 * a grid through MyChefiesAdapter.
 */
package com.garnolia.GarnoliaApp.screens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.widget.GridView;

import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.adapter.MyChefiesAdapter;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * This Activity shows the chefies found for a search key.
 * 
 */

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class ChefiesResult extends Activity
{

	GridView grid;
	Activity myActivity;
	MyChefiesAdapter myChefiesAdapter;
	String searchTitle;
	String dbUserPassword;
	List<Chefie> chefiesResult = new ArrayList<Chefie>();
	Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chefies_result);

		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));
		myActivity = this;
		Intent intent = getIntent();
		if (intent != null) {
			// The anonymous TypeToken subclass keeps the generic type List<Chefie>, so Gson builds
			// Chefie objects rather than generic maps.
			Type chefieType = new TypeToken<List<Chefie>>()
			{}.getType();
			chefiesResult = gson.fromJson(getIntent().getStringExtra("chefiesResult"), chefieType);
			// Used only for the action bar title below.
			searchTitle = intent.getStringExtra("searchKey");

		}
		// The title is set after the intent is read, because it depends on the search key.
		getActionBar().setTitle(" " + searchTitle);
		// Set adapter for grid view
		grid = (GridView) findViewById(R.id.chefiesResultGrid);
		// The adapter is given the decoded list and this activity; the grid shows whatever the
		// intent carried.
		myChefiesAdapter = new MyChefiesAdapter(chefiesResult, myActivity);
		grid.setAdapter(myChefiesAdapter);

	}
}
