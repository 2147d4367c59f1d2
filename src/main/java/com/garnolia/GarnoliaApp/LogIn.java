/*
 * Signs a user in: the password field's Enter key and the log-in button both read the two fields
 * and pass them to ApiProfile.signIn, with this activity as the callback. The answer arrives in
 * onResponse. There the text "incorrect" shows an error, while a UserEntity is saved to two
 * preference files before the timeline opens and this screen finishes. A register button opens the
 * sign-up screen instead. The ctx and activity fields hold this instance so the anonymous
 * listeners and the API call can reach it.
 */
package com.garnolia.GarnoliaApp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.api.ApiProfile;
import com.garnolia.GarnoliaApp.entity.UserEntity;
import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;

public class LogIn extends BaseActivity implements
        GarnoliaNetworkInterface {

    /**
     * Preference file that holds only the "logged" marker; the user's details go to a separate
     * file in onResponse.
     */
    public static final String PREFS_NAME = "LoginPrefs";
    Button bFacebook, bTwitter, bLogIn,bRegister;
    EditText etUsername, etPassword;
    ImageView bForgotPassword;
    boolean done;
    SharedPreferences shared_preferences;
    SharedPreferences.Editor shared_preferences_editor;
    Context ctx;
    /**
     * Last values submitted for sign-in; both are overwritten on each attempt, just before the
     * request is sent.
     */
    String userName = "", userPassword = "";
    UserEntity userDetails = new UserEntity();
    Activity activity ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        ctx = this;
        activity = this;

        etUsername = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPassword.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on the key-down half of Enter, so one press sends one request, not
                // two.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                	// Both fields must be non-empty; matching the empty regex here is the same
                	// test as isEmpty.
                	if(!etUsername.getText().toString().matches("") && !etPassword.getText().toString().isEmpty())
            		{
            			
	                	if (Validation.isNetworkConnected(ctx))
	            	{
	                		
	                		userName = etUsername.getText().toString();
	                		userPassword = etPassword.getText().toString();
	                		signin(userName, userPassword);
	                		// Returning true consumes Enter; every other path falls through to
	                		// false, so the key keeps its default handling.
	                		return true;
	           
	            		   }
	            		else
	            		{
	            			Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG);
	         	               // Toast is placed at the top of the screen, pushed down by 650
	         	               // pixels.
	         	               toast.setGravity(Gravity.TOP, 0 , 650);
	         	               toast.show();
	            		   }
	  			}
                }
				return false;
            }
        });
        bLogIn = (Button) findViewById(R.id.bLogIn);
        bLogIn.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				// Unlike the Enter path, the button sends the request without checking
				// connectivity first.
				if(etUsername.length() != 0 && etPassword.length() != 0)
				{
				
                userName = etUsername.getText().toString();
				userPassword = etPassword.getText().toString();
				signin(userName, userPassword);


				}
			}
		});
        bForgotPassword = (ImageView) findViewById(R.id.bForgotPassword);

        bRegister = (Button) findViewById(R.id.bRegister);
        bRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent openRegister = new Intent(LogIn.this, Register.class);
                    startActivity(openRegister);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onResponse(Object response) {
        Log.d("Class", "a"+ response.toString() + "M");

        if(response.toString().equals("incorrect")) {
            Toast.makeText(getBaseContext(), "Invalid Login Details", Toast.LENGTH_SHORT).show();
        } else {
            // Exact class comparison, so a subclass of UserEntity would not count as a successful
            // sign-in.
            if (response.getClass() == UserEntity.class) {
                userDetails = (UserEntity) response;
                //stored the session
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("logged", "logged");
                // commit writes synchronously, so the marker is on disk before the next screen
                // starts.
                editor.commit();


                // Same file name and keys that Register writes after sign-up, so both paths leave
                // the user in one place; only this path also stores the avatar.
                shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);
                shared_preferences_editor = shared_preferences.edit();
                shared_preferences_editor.putString("userId", userDetails.getId());
                shared_preferences_editor.putString("userName", userDetails.getUsername());
                shared_preferences_editor.putString("userPassword", userDetails.getPassword());
                shared_preferences_editor.putString("userEmail", userDetails.getEmail());
                shared_preferences_editor.putString("userDOB", userDetails.getDob());
                shared_preferences_editor.putString("userGender", userDetails.getGender());
                shared_preferences_editor.putString("userAvatar", userDetails.getAvatar());

                shared_preferences_editor.commit();

                //intent to the home activity
                try {
                    Intent openTimeLine = new Intent(this, Timeline.class);
                    startActivity(openTimeLine);
                    // Finishing removes the log-in screen from the back stack, so Back from the
                    // timeline does not return here.
                    finish();
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void signin(String userName, String userPassword)
    {
        // This activity is both the request's context and its callback, so the answer comes back
        // through onResponse.
        ApiProfile.signIn(userName,userPassword,activity,this);
    }

    
}
