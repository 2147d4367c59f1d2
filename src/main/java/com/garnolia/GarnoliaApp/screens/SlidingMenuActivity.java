/*
 * Base screen that gives each main screen a left sliding menu. onCreate builds the menu, attaches
 * it to the activity, sets its layout and then calls init to wire the menu items. Each item
 * handler toggles the menu and starts its target screen unless the running screen is already of
 * that type. The instanceof checks test the concrete subclass that is running, so one handler
 * serves every screen that extends this class.
 */
package com.garnolia.GarnoliaApp.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.garnolia.GarnoliaApp.BaseActivity;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.ViewProfile;
import com.garnolia.GarnoliaApp.main.Explore;
import com.garnolia.GarnoliaApp.main.Lists;
import com.garnolia.GarnoliaApp.main.Notifications;
import com.garnolia.GarnoliaApp.main.Search;
import com.garnolia.GarnoliaApp.main.Settings;
import com.garnolia.GarnoliaApp.main.Timeline;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * This activity connect all activities together when user click on main menu
 * buttons(Home,Profile,Notifications,...)
 * 
 */

public class SlidingMenuActivity extends BaseActivity
{

	/**
	 * Each screen keeps its own menu, so its handlers toggle the menu of the screen shown.
	 */
	public SlidingMenu slidMenu;

	/**
	 * this method puts the sliding menu on left side
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		slidMenu = new SlidingMenu(this);
		slidMenu.setMode(SlidingMenu.LEFT);
		slidMenu.setTouchModeAbove(1);
		slidMenu.setShadowWidth(10);
		slidMenu.setFadeDegree(0.9f);
		slidMenu.attachToActivity(this, 0);
		// The width comes from a dimension resource, so it can differ per device configuration
		// without code changes.
		slidMenu.setBehindWidthRes(R.dimen.sliding_menu_width);
		slidMenu.setMenu(R.layout.left_sliding_menu);
		// init runs after setMenu, so the menu layout is in place when its item views are looked
		// up.
		init();

	}

	/**
	 * this method navigate to activities and handle click events
	 */

	private void init()
	{
		View menuHome = findViewById(R.id.menuHome);
		menuHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Toggling first means a click always closes the open menu, even when no new
				// screen is started.
				slidMenu.toggle();
				// Example: pressing Home while a Timeline screen is running only closes the menu
				// and does not stack a second Timeline.
				if (false == (SlidingMenuActivity.this instanceof Timeline))
				{
					startActivity(new Intent(SlidingMenuActivity.this, Timeline.class));
				}
			}

		});
		View menuProfile = findViewById(R.id.menuProfile);
		menuProfile.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof ViewProfile))
					{
						Intent intent = new Intent(SlidingMenuActivity.this, ViewProfile.class);
						// Passes the extra "self" with the value "yes" to the profile screen
						// opened from the menu.
						intent.putExtra("self","yes");
						startActivity(intent);
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});
		View menuNotifications = findViewById(R.id.menuNotifications);
		menuNotifications.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof Notifications))
					{
						startActivity(new Intent(SlidingMenuActivity.this, Notifications.class));
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});
		View menuFav = findViewById(R.id.menuFav);
		menuFav.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof Lists))
					{
						startActivity(new Intent(SlidingMenuActivity.this, Lists.class));
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});

		View menuExplore = findViewById(R.id.menuExplore);
		menuExplore.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof Explore))
					{
						startActivity(new Intent(SlidingMenuActivity.this, Explore.class));
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});
		View menuSearch = findViewById(R.id.menuSearch);
		menuSearch.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof Search))
					{
						startActivity(new Intent(SlidingMenuActivity.this, Search.class));
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});

		View menuSettings = findViewById(R.id.menuSettings);
		menuSettings.setOnClickListener(new OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					slidMenu.toggle();
					if (false == (SlidingMenuActivity.this instanceof Settings))
					{
						startActivity(new Intent(SlidingMenuActivity.this, Settings.class));
						// Only the Settings item finishes the current screen after starting its
						// target, so going back from Settings does not return here.
						finish();
					}
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}

		});
	}

}
