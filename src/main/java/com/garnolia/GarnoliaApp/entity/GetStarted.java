/*
 * Shows a start screen with its action bar hidden, and on a tap of its button opens LogIn and
 * closes itself.
 */
package com.garnolia.GarnoliaApp.entity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garnolia.GarnoliaApp.LogIn;
import com.garnolia.GarnoliaApp.R;

public class GetStarted extends Activity {
	Button getStarted;
	ImageView img ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_started);
		ActionBar hideActionBar = getActionBar();

		hideActionBar.hide();
		
	
		getStarted = (Button)findViewById(R.id.bGetStarted);
		getStarted.setOnClickListener(new View.OnClickListener() {
	         
            @Override
            public void onClick(View arg0) {
    			// If LogIn is not declared as an activity, startActivity throws
    			// ActivityNotFoundException; the trace is printed and this screen stays open.
    			try {
    				Intent openLogInActivity = new Intent(GetStarted.this,
    						LogIn.class);
    				startActivity(openLogInActivity);
        			// Finishing removes this screen from the back stack, so Back from LogIn does
        			// not return here.
        			finish();
    			} catch (ActivityNotFoundException e) {
    				e.printStackTrace();
    			}
            }
        });
		
	}
}
