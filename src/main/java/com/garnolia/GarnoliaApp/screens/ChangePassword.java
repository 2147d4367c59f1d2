/*
 * Lets the user change their password. On creation it loads the user id and stored password from
 * shared preferences and binds three password fields. Saving reads the fields, checks them with
 * Validation.checkPasswordChange against the stored password, and only then sends the id, the old
 * password and the new password through ApiProfile.changePassword. On any success response the new
 * password is written back to shared preferences and the screen closes; on an error a toast is
 * shown and nothing is stored.
 */
package com.garnolia.GarnoliaApp.screens;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.BaseActivity;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.api.ApiProfile;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;

import java.io.InputStream;
import java.util.HashMap;

/**
 * This Activity allow user to change his password.
 * 
 */

public class ChangePassword extends BaseActivity implements GarnoliaNetworkInterface
{

	Activity activity;
	String dbUsername, dbPassword;
	boolean done;
	Context ctx;
	String oldPasswordS, newPasswordS, rNewPasswordS;
	EditText oldPassword, newPassword, rNewPassword;
	String userId = "";
	String userName = "";
	String userPassword = "";
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;
	static InputStream is = null;
	HashMap<String, String> map = new HashMap<String, String>();

	Bundle extras = new Bundle();
	EditText etUsername;
	EditText etPassword;
	public static final String PREFS_NAME = "LoginPrefs";
	ImageButton bLogIn, bRegister, bForgotPassword, bFacebook, bTwitter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.change_password);

		ctx = this;
		activity = this;
		getActionBar().setTitle(" Change Password");
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));

		shared_preferences = getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
		// The stored password is what the typed old password is checked against in isValid.
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword", "DefaultPassword");

		oldPassword = (EditText) findViewById(R.id.changePassword_etOldPassword);
		newPassword = (EditText) findViewById(R.id.changePassword_etRNewPassword);
		rNewPassword = (EditText) findViewById(R.id.changePassword_etNewPassword);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		switch (item.getItemId())
		{
		case R.id.action_save:
			// Copied into fields at save time, so onResponse stores the same new password that was
			// sent, even if the text changes later.
			oldPasswordS = oldPassword.getText().toString();

			newPasswordS = newPassword.getText().toString();
			rNewPasswordS = rNewPassword.getText().toString();

			if (isValid()) {
				changePassword();
			}
			break;
		default:
			returnValue=super.onOptionsItemSelected(item);
		}
		return returnValue;
	}

	/**
	 * check validation
	 */

	private Boolean isValid()
	{
		// Any result other than the literal string "true" is treated as an error message and shown
		// to the user as it is.
		String value = Validation.checkPasswordChange(userPassword, oldPasswordS, newPasswordS, rNewPasswordS, ctx);

		if (!value.equals("true"))
		{
			// The toast sits at the top, shifted 650 pixels down.
			Toast toast = Toast.makeText(getApplicationContext(), value, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP, 0, 650);
			toast.show();
			return false;
		}

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_password_menu, menu);
		return true;
	}

	/**
	 * Change password
	 */
	private void changePassword()
	{
		// The repeated new password is only checked locally; the server receives the old and new
		// values.
		ApiProfile.changePassword(userId, oldPasswordS, newPasswordS, activity, this);
	}

	@Override
	public void onResponse(Object response)
	{
		// Any success response stores the new password and closes the screen.
		shared_preferences_editor = shared_preferences.edit();
		// Keeps the stored password in step with the server, so later checks and other screens
		// reading "userPassword" use the new value.
		shared_preferences_editor.putString("userPassword", newPasswordS);
		// commit writes synchronously, so the new value is saved before the screen is left.
		shared_preferences_editor.commit();
		onBackPressed();
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		// On failure the stored password is left unchanged and the screen stays open for another
		// try.
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG).show();
	}

}
