/*
 * Creates an account with live checks. Typing a username or email clears that field's availability
 * flag and asks ApiProfile whether the value is taken, while the password is judged locally. Three
 * flags, one per field, gate the register button through the clickable field and the button's half
 * or full opacity; only when all three are true can a click, or Enter on the email field, call
 * ApiProfile.register. Every answer comes to one onResponse, which tells them apart by type and by
 * the isUsername, isEmail and isRegister markers. CheckAnswer sets those markers for each check,
 * so an answer is filed under the check that produced it. A successful register stores the user in
 * preferences and opens the timeline.
 */
package com.garnolia.GarnoliaApp;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register extends BaseActivity implements GarnoliaNetworkInterface 

{

	Button bNewRegister;
	EditText etNewUsername, etNewPassword, etNewEmail;
	ImageView iconUsername,iconPassword,iconEmail;
	/**
	 * Each flag is true once its field has passed its check; clickable is set true only where all
	 * three are true, and false whenever one is cleared.
	 */
	boolean passwordFlag,emailFlag,usernameFlag,clickable;
	/**
	 * Markers naming the request whose answer onResponse is about to handle.
	 */
	boolean isRegister,isUsername,isPassword,isEmail;
	ImageView backImage;
	String registerResult,usernameResult,emailResult;
	Context ctx;
	static InputStream is = null;
	String userId = "", userName = "", userPassword = "",newUsername,newPassword,newEmail ;
	Activity activity ;
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{

		super.onCreate(savedInstanceState);
		 setContentView(R.layout.register);
		ctx = this;
		activity = this ;
		bNewRegister = (Button) findViewById(R.id.bNewRegister);
		bNewRegister.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0)
			{
				// Clicks are ignored until all three checks have passed; the button stays visible
				// but dimmed.
				if(clickable)
				{
				if ( Validation.isNetworkConnected(ctx))
				{
					isUsername = false;
		        	isPassword= false;
		        	isEmail= false;
		        	// isRegister must be set before the call, since onResponse ignores a
		        	// UserEntity answer while it is false.
		        	isRegister=true;
					register(newUsername, newPassword, newEmail);
				}
				else
				{
					Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG);
		               toast.setGravity(Gravity.TOP, 0 , 650);
		               toast.show();
				}
				}
				

			}
		});
		iconUsername = (ImageView) findViewById(R.id.iconUsername);
		etNewUsername = (EditText) findViewById(R.id.etNewUsername);
		etNewUsername.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Runs after every edit, so each keystroke sends its own availability check.
				newUsername = s.toString();
				// A changed username is not available until its check answers
				usernameFlag = false;
				clickable = false;
				bNewRegister.setAlpha((float) 0.5);
				// An empty username sends no request and leaves the flag false, which keeps the
				// button disabled.
				if (!newUsername.isEmpty())
				{
					
					System.out.println("vvnewUsername"+newUsername);
					if ( Validation.isNetworkConnected(ctx))
					{
						
						isUsername=true;
						checkUsername(newUsername);
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG);
			               toast.setGravity(Gravity.TOP, 0 , 650);
			               toast.show();
					}
				}
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		iconPassword = (ImageView) findViewById(R.id.iconPassword);
		etNewPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				newPassword = s.toString();
				// A password is accepted when it is non-empty and has no double quote; for example
				// abc passes, while ab"c turns the icon red and disables the button.
				if (newPassword.isEmpty() || newPassword.contains("\"") )
				{
					passwordFlag = false;
					iconPassword
							.setImageResource(R.drawable.register_password_icon_red);
					bNewRegister.setAlpha((float) 0.5);
					clickable = false;
				} 
				else 
				{
					passwordFlag = true;
					iconPassword
							.setImageResource(R.drawable.register_password_icon_green);
					// A valid password enables the button only if both remote checks have already
					// succeeded; otherwise their answers do it later.
					if(usernameFlag && passwordFlag && emailFlag)
					{
				
					bNewRegister.setAlpha((float) 1.0);
					clickable = true;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		etNewEmail = (EditText) findViewById(R.id.etNewEmail);
		iconEmail = (ImageView) findViewById(R.id.iconEmail);
		etNewEmail.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) 
			{
				newEmail = s.toString();
				// A changed email is not available until its check answers
				emailFlag = false;
				clickable = false;
				bNewRegister.setAlpha((float) 0.5);
				if (!newEmail.isEmpty())
				{
					if ( Validation.isNetworkConnected(ctx))
					{
						// isEmail is set even when the format check below fails and no request
						// goes out; emailFlag stays false either way.
						isEmail=true;
						// Only a well-formed address is sent for checking; a malformed one just
						// turns the icon red.
						if (isValidEmailAddress(newEmail)) 
						{
							
								checkEmail(newEmail);
						} 
						else
							iconEmail.setImageResource(R.drawable.icon4email_false);
					}
					else
					{
						Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG);
			               toast.setGravity(Gravity.TOP, 0 , 650);
			               toast.show();
					}
				}
				

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});
		etNewEmail.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                {
                	// Enter on the email field submits only when the button would be clickable;
                	// returning true there consumes the key.
                	if(clickable)
            		{
                	
	                	if (Validation.isNetworkConnected(ctx))
	            	{
	                		isUsername = false;
		                	isPassword= false;
		                	isEmail= false;
		                	isRegister=true;
							register(newUsername, newPassword, newEmail);
	                		return true;
	           
	            		   }
	            		else
	            		{
	            			Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG);
	         	               toast.setGravity(Gravity.TOP, 0 , 650);
	         	               toast.show();
	            		   }
	  			}
                }
				return false;
            }
        });

	}
	
	
	
	@Override
	public void onResponse(Object response) {
		// A UserEntity answer is taken as the registration result; any other answer is read as the
		// text of an availability check.
		if (response.getClass() == UserEntity.class){
			UserEntity registerd = (UserEntity)response;
			if (isRegister){
				
				System.out.println("puttingssssa"+registerResult);
				// The flags are tested again because an edit after the click may have cleared one;
				// in that case nothing is saved and the screen stays open.
				if (usernameFlag && passwordFlag && emailFlag) 
				{
					
					bNewRegister.setAlpha((float) 1.0);
					
					
					
					shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);
		            shared_preferences_editor = shared_preferences.edit();
					shared_preferences_editor.putString("userId", registerd.getId());
					// The username is stored lower-cased, while LogIn stores it exactly as
					// returned.
					shared_preferences_editor.putString("userName",registerd.getUsername().toLowerCase());
					shared_preferences_editor.putString("userPassword", registerd.getPassword());
					shared_preferences_editor.putString("userEmail", registerd.getEmail());
					shared_preferences_editor.putString("userDOB", registerd.getDob());
					shared_preferences_editor.putString("userGender", registerd.getGender());
					shared_preferences_editor.commit();
					try {
						Intent openTimeLine = new Intent(this, Timeline.class);
						startActivity(openTimeLine);
						finish();
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} 
				// Reset whether or not the user was saved, so a later UserEntity answer is ignored
				// until the next submit.
				isRegister = false;
			}
		}
		else if(isUsername){
			usernameResult	= response.toString();
			// The text "0" means the username is free; any other text marks it as taken.
			if (usernameResult.equals("0"))
			{
				usernameFlag = true;
				iconUsername.setImageResource(R.drawable.icon4username_true);
				// The button opens only when this check completes the set; otherwise clickable
				// stays false until the remaining fields pass.
				if(usernameFlag && passwordFlag && emailFlag)
				{
				
				bNewRegister.setAlpha((float) 1.0);
				clickable = true;
				}
				else
					clickable = false;
			} 
			else
			{
				usernameFlag = false;
				iconUsername.setImageResource(R.drawable.icon4username_false);				
				bNewRegister.setAlpha((float) 0.5);
				Toast toast = Toast.makeText(getApplicationContext(), "Username is not available", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0 , 650);
                toast.show();
			}
			// Cleared so that an answer arriving with no marker set falls through every branch and
			// is dropped.
			isUsername = false;
			}

			else if(isEmail){
			emailResult	= response.toString();
			// Same rule as for usernames: "0" marks the email as free.
			if (emailResult.equals("0"))
			{
				emailFlag = true;
				System.out.println("puttingssssa"+emailResult);
				iconEmail.setImageResource(R.drawable.icon4email_true);
				if(usernameFlag && passwordFlag && emailFlag)
				{
				
				bNewRegister.setAlpha((float) 1.0);
				clickable = true;
				}
				else
					clickable = false;

			}
			else
			{
				emailFlag = false;
				iconEmail.setImageResource(R.drawable.icon4email_false);
				bNewRegister.setAlpha((float) 0.5);
				Toast toast = Toast.makeText(getApplicationContext(), "Email is not available", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.TOP, 0 , 650);
                toast.show();
			}
			isEmail = false;
			}
		
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		error.printStackTrace();
	}

	private void checkUsername(String username){

		// true tags this as the username check, so CheckAnswer routes its answer there.
		ApiProfile.checkUsername(username,activity,new CheckAnswer(true));
	}
	private void checkEmail(String email){
		ApiProfile.checkEmail(email,activity,new CheckAnswer(false));
	}

	/** Hands a check's answer on as the username's or the email's, whichever comes back first. */
	private class CheckAnswer implements GarnoliaNetworkInterface {
		final boolean username;

		CheckAnswer(boolean username) {
			this.username = username;
		}

		@Override
		public void onResponse(Object response) {
			// Markers are set right before delegating, so the shared handler files the answer
			// under this check even if the other check was started later.
			isUsername = username;
			isEmail = !username;
			Register.this.onResponse(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			Register.this.onErrorResponse(error);
		}
	}
	private void register(String username,String userPassword,String email){
		ApiProfile.register(username, userPassword, email, activity, this);
	}

	public boolean isValidEmailAddress(String email) {
		String ePattern = ".+@.+\\.[a-z]+";
		Pattern p = Pattern.compile(ePattern);
		Matcher m = p.matcher(email);
		return m.matches();
	}

}
