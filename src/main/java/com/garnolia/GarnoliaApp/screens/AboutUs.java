/*
 * Shows the about layout under a red action bar and wires the email button to open a mail app
 * addressed to the string resource emailUs, through an ACTION_SENDTO intent with a mailto URI.
 */
package com.garnolia.GarnoliaApp.screens;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.garnolia.GarnoliaApp.BaseActivity;
import com.garnolia.GarnoliaApp.R;

/**
 * This Activity shows what the app is, and lets the user email its team.
 */
public class AboutUs extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		getActionBar().setTitle(" " + getResources().getString(R.string.aboutUs));
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));

		findViewById(R.id.aboutUs_bEmailUs).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					// ACTION_SENDTO with a mailto URI is matched by apps that handle email, not by
					// general sharing apps.
					startActivity(new Intent(Intent.ACTION_SENDTO,
							Uri.parse("mailto:" + getResources().getString(R.string.emailUs))));
				} catch (ActivityNotFoundException e) {
					// With no such app installed, startActivity throws; the trace is printed and
					// the tap does nothing visible.
					e.printStackTrace();
				}
			}
		});
	}
}
