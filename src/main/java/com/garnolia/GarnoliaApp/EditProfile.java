/*
 * Loads the signed-in user's profile from the "userDetails" extra as JSON, fills the name, bio and
 * birthday fields and marks the stored gender, then lets the two gender views switch the choice.
 * Picking Done sends all fields, the current gender and the stored password to
 * ApiProfile.updateProfileData with this screen as the callback, and the screen closes once a
 * response arrives.
 */
package com.garnolia.GarnoliaApp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.api.ApiProfile;
import com.garnolia.GarnoliaApp.entity.UserEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;

/**
 * This Activity lets the user change the name, bio, birthday and gender of his profile.
 */
public class EditProfile extends BaseActivity implements GarnoliaNetworkInterface {

	private static final String MALE = "male";
	private static final String FEMALE = "female";

	Activity activity;
	UserEntity user;
	EditText name, bio, birthday;
	View male, female;
	/**
	 * Holds whatever setGender last stored and is sent as given, so a gender that is neither value
	 * goes back unchanged unless a button is tapped.
	 */
	String gender;
	String userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_layout);
		getActionBar().setTitle(" Edit Profile");
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));
		activity = this;

		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);
		// The password is read from the app's shared preferences, not from the user entity, and
		// the update call sends it alongside the id.
		userPassword = shared_preferences.getString("userPassword", "DefaultPassword");
		// Gson fills UserEntity's fields by matching JSON keys to field names, so the caller must
		// pass the user as JSON under this key.
		user = new Gson().fromJson(getIntent().getStringExtra("userDetails"), UserEntity.class);

		name = (EditText) findViewById(R.id.editProfile_etUsername);
		bio = (EditText) findViewById(R.id.editProfile_etBio);
		birthday = (EditText) findViewById(R.id.editProfile_etBirthday);
		male = findViewById(R.id.editProfile_Male);
		female = findViewById(R.id.editProfile_Female);

		name.setText(user.getName());
		bio.setText(user.getBio());
		birthday.setText(user.getDob());
		// Runs after the views are found, since setGender changes their backgrounds.
		setGender(user.getGender());

		male.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender(MALE);
			}
		});
		female.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setGender(FEMALE);
			}
		});
	}

	/**
	 * The chosen gender shows its selected button.
	 */
	private void setGender(String gender) {
		// A value other than "male" or "female", such as null, leaves both buttons unselected;
		// equals is called on the constants, so null is accepted.
		this.gender = gender;
		male.setBackgroundResource(MALE.equals(gender) ? R.drawable.edit_profile_male_button_selected
				: R.drawable.edit_profile_male_button);
		female.setBackgroundResource(FEMALE.equals(gender) ? R.drawable.edit_profile_female_button_selected
				: R.drawable.edit_profile_female_button);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.editProfile_action_Done) {
			// top_acc and bot_acc are passed back from the loaded user, so the update carries them
			// unchanged; the text fields are sent as they stand, empty ones included.
			ApiProfile.updateProfileData(user.getId(), userPassword, name.getText().toString(),
					bio.getText().toString(), birthday.getText().toString(), gender, user.getTop_acc(),
					user.getBot_acc(), activity, this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResponse(Object response) {
		// The screen closes on any response, without reading it.
		finish();
	}

	/**
	 * An error leaves the screen open with the edits in place.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {

	}
}
