/*
 * Lets the signed-in user edit their username and email, check each against the server while
 * typing, save them, open other screens or sign out. onCreate reads the stored user from the
 * "shared_preferences_aces" preferences and fills the two fields. Each non-empty edit sets
 * isUsername or isEmail and starts a LoadDataTask. The task copies the flags when built, reads
 * tempUsername and tempEmail when it starts, and writes validUsername or validEmail when it
 * finishes. The Done menu item sends an update only while both of those are true. A successful
 * update saves the new values and opens Timeline.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.entity.GetStarted;
import com.garnolia.GarnoliaApp.screens.AboutUs;
import com.garnolia.GarnoliaApp.screens.ChangePassword;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("SimpleDateFormat")
public class Settings extends SlidingMenuActivity implements View.OnClickListener {

	/**
	 * Shared by every LoadDataTask: doInBackground assigns it from the HTTP response and then
	 * reads and closes it.
	 */
	static InputStream is = null;
	Activity activity;
	EditText username;
	EditText email;
	ImageView imageUsername;
	ImageView imageEmail;
	ImageView refreshEmail;
	View bArabic;
	View bEnglish;
	ImageView bChangePassword;
	ImageView bAboutUs;
	ImageView bSignOUt;

	/**
	 * userId is reread from preferences at sign-out, while userID is read once in onCreate and
	 * sent in the update request.
	 */
	String userId = "";
	String userName = "";
	String userPassword = "";
	String userEmail = "";
	String userID = "";
	Context ctx;
	/**
	 * Latest text of the two fields; LoadDataTask reads these in onPreExecute, so a task sends
	 * whatever the fields hold when it starts.
	 */
	String tempUsername;
	String tempEmail;
	/**
	 * Request flags: a watcher or the Done item sets one, and the next LoadDataTask copies all
	 * three when it is built.
	 */
	Boolean isUsername = false;
	Boolean isEmail = false;
	Boolean isUpdate = false;
	/**
	 * Outcome of the latest username and email checks; they start true so unchanged fields do not
	 * block Done.
	 */
	Boolean validUsername = true;
	Boolean validEmail = true;
	SharedPreferences shared_preferences;
	SharedPreferences.Editor shared_preferences_editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		activity = this;
		ctx = this;
		// This local variable hides the shared_preferences field, which is assigned only in
		// onClick.
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_aces", MODE_PRIVATE);
		// The Default strings are the values Timeline treats as signed out.
		userName = shared_preferences.getString("userName", "DefaultName");
		userID = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword",
				"DefaultPassword");
		userEmail = shared_preferences.getString("userEmail", "DefaultEmail");
		System.out.println("ViewProfile = " + userName+"  "+userID);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#F24949")));
		imageUsername = (ImageView) findViewById(R.id.iconUsername);
		imageUsername.setBackgroundResource(R.drawable.icon4username);
		username = (EditText) findViewById(R.id.settings_etUsername);
		// The field is filled before its watcher is added, so loading the stored name does not
		// start an availability check.
		username.setText(userName);
		tempUsername = userName;
		// Check the availability of the username on every edit
		username.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tempUsername = s.toString();
				// Clearing the field sends nothing and leaves validUsername as the last check set
				// it.
				if (!tempUsername.isEmpty()) {
					if (Validation.isNetworkConnected(ctx)) {
						isUsername = true;
						// A task starts on every edit, so typing a five-letter name starts five
						// requests; each copies isUsername when built, and its constructor clears
						// the flag again.
						new LoadDataTask().execute();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.connectionFaild),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 650);
						toast.show();
					}
				}
			}
		});

		imageEmail = (ImageView) findViewById(R.id.settings_emailIcon);
		imageEmail.setBackgroundResource(R.drawable.icon4email);
		email = (EditText) findViewById(R.id.settings_etEmail);
		// As with the username, the stored email is set before its watcher exists, so it is not
		// checked on load.
		email.setText(userEmail);
		tempEmail = userEmail;
		// Check the availability of the email on every edit
		email.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				tempEmail = s.toString();
				if (!tempEmail.isEmpty()) {
					if (Validation.isNetworkConnected(ctx)) {
						isEmail = true;
						System.out.println(tempEmail + isEmail);
						// The new task copies isEmail and then clears it, as in the username
						// watcher.
						new LoadDataTask().execute();
					} else {
						Toast toast = Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.connectionFaild),
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.TOP, 0, 650);
						toast.show();
					}
				}
			}
		});
		// Both language buttons are hidden and get no listeners here.
		bEnglish=findViewById(R.id.settings_bEnglish);
		bEnglish.setVisibility(View.INVISIBLE);
		bArabic=findViewById(R.id.settings_bArabic);
		bArabic.setVisibility(View.INVISIBLE);
		bChangePassword = (ImageView) findViewById(R.id.settings_bChangePassword);
		bChangePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					Intent openRegister = new Intent(Settings.this,
							ChangePassword.class);
					startActivity(openRegister);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		bAboutUs = (ImageView) findViewById(R.id.settings_bAboutUs);
		bAboutUs.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					Intent openRegister = new Intent(Settings.this,
							AboutUs.class);
					startActivity(openRegister);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		bSignOUt = (ImageView) findViewById(R.id.settings_bSignOut);
		// Sign-out goes through this activity's own onClick, which checks the view id.
		bSignOUt.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The id check limits this handler to the sign-out button.
		if (v.getId() == R.id.settings_bSignOut) {
			System.out.println("in" + R.id.settings_bSignOut);
			shared_preferences = getSharedPreferences("shared_preferences_aces",
					MODE_PRIVATE);
			userId = shared_preferences.getString("userId", "DefaultId");
			userPassword = shared_preferences.getString("userPassword",
					"DefaultPassword");
			System.out.println("out before putting" + userId);

			// Reset the stored credentials to their defaults
			shared_preferences_editor = shared_preferences
					.edit();
			// Restoring the Default values makes Timeline's credential check fail, so it sends the
			// user to GetStarted; userEmail is left as stored.
			shared_preferences_editor.putString("userId", "DefaultId");
			shared_preferences_editor.putString("userPassword", "DefaultPassword");
			shared_preferences_editor.putString("userName", "DefaultName");
			// commit writes synchronously, so the reset values are saved before GetStarted starts.
			shared_preferences_editor.commit();
			System.out.println("out after putting" + userId);
			try {
				// finish() only marks this screen for closing, so the startActivity call below
				// still runs.
				finish();
				Intent openGetStarted = new Intent(this, GetStarted.class);
				startActivity(openGetStarted);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean action = true;
		switch (item.getItemId()) {
		case R.id.action_done:
			System.out.println(validEmail+"   ff   "+validUsername);
			// Done sends the update only when neither the latest username check nor the latest
			// email check failed; otherwise the item is still consumed and nothing is sent.
			if (validEmail&&validUsername) {
				action = true;
				// isUpdate is not reset on the activity, so tasks built later carry it too, but
				// their email and username branches are tested first.
				isUpdate = true;
				new LoadDataTask().execute();
			}
			break;
		default: {
			action = super.onOptionsItemSelected(item);
		}
		}
		return action;
	}

	/**
	 * One network round trip. onPreExecute builds checkingUrl on the UI thread, and doInBackground
	 * posts it and stores the reply text in one result field. onPostExecute then sets icons,
	 * validity flags or preferences from that reply.
	 */
	public class LoadDataTask extends AsyncTask<String, String, String> {

		String checkingUrl = null;
		String urlUsername = "http://recipes.example/services/index.php/users4/checkUsername";
		String urlEmail = "http://recipes.example/services/index.php/users4/checkEmail";
		String urlUpdateData = "http://recipes.example/services/index.php/users4/updateUserAccount";
		String usernameUrl;
		String emailUrl;
		// The request this task makes, as the screen's flags ask when it is made, and its own
		// answer; the screen's check flags are then free for the next task
		Boolean isEmail = Settings.this.isEmail, isUsername = Settings.this.isUsername, isUpdate = Settings.this.isUpdate;
		String usernameResult, emailResult, updateResult;

		/**
		 * Field initializers run before this body, so the task has already copied the flags when
		 * they are cleared; isUpdate is left as it is.
		 */
		public LoadDataTask() {
			Settings.this.isEmail = Settings.this.isUsername = false;
		}

		// Builds the request URL with Base64-encoded path segments
		@Override
		protected void onPreExecute() {
			System.out.println("out" + isEmail + checkingUrl);
			byte[] emailData = null;
			byte[] usernameData = null;
				// One branch builds the URL, email tested first; at most one of isEmail and
				// isUsername is true, because each watcher sets its flag just before building a
				// task and every constructor clears both.
				if (isEmail) {
					System.out.println("inEmail " + checkingUrl);

					try {
						emailData = tempEmail.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Base64.DEFAULT ends the text with a newline and pads with '=', which the
					// replaceAll below strips along with commas: "ab" encodes to "YWI=\n" and
					// becomes the segment "YWI".
					final String emailData64 = Base64.encodeToString(emailData, Base64.DEFAULT);
					checkingUrl = urlEmail + "/" + emailData64;
					checkingUrl = checkingUrl.replaceAll("[\n,=]", "");
					System.out.println("EEEEEE" + emailData + " " + checkingUrl);

				} else if (isUsername) {
					System.out.println("inUsername " + checkingUrl);
					try {
						usernameData = tempUsername.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String usernameData64 = Base64.encodeToString(usernameData, Base64.DEFAULT);
					checkingUrl = urlUsername + "/" + usernameData64;
					checkingUrl = checkingUrl.replaceAll("[\n,=]", "");
					System.out
							.println("UUUUUU" + usernameData + " " + checkingUrl);
				} else if (isUpdate) {
					System.out.println("isUpdate " + checkingUrl + userID
							+ " isUpdate" + tempUsername
							+ " isUpdate " + tempEmail);
					// The update URL carries four encoded segments in this order: user id,
					// password, new username, new email.
					byte[] dbUserIdData = null, dbUserPasswordData = null;
					try {
						dbUserIdData = userID.getBytes("UTF-8");
						dbUserPasswordData = userPassword.getBytes("UTF-8");
						usernameData = tempUsername.getBytes("UTF-8");
						emailData = tempEmail.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					String dbUserIdData64 = Base64.encodeToString(dbUserIdData, Base64.DEFAULT);
					String dbUserPasswordData64 = Base64.encodeToString(
							dbUserPasswordData, Base64.DEFAULT);
					String usernameData64 = Base64.encodeToString(usernameData, Base64.DEFAULT);
					String emailData64 = Base64.encodeToString(emailData, Base64.DEFAULT);
					checkingUrl = urlUpdateData + "/" + dbUserIdData64 + "/"
							+ dbUserPasswordData64 + "/" + usernameData64 + "/"
							+ emailData64;
					checkingUrl = checkingUrl.replaceAll("[\n,=]", "");
					System.out
							.println("UUUUUU" + usernameData);
				}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg) {

			try {
				URL myURL = new URL(checkingUrl);
				DefaultHttpClient httpClient = new DefaultHttpClient();

				HttpPost httpPost = new HttpPost(myURL.toString());
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// The reply is read as ISO-8859-1 and its lines are joined without separators, so
				// a body of "0\n" compares equal to "0".
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						is, "iso-8859-1"), 8);
				String line = "";
				StringBuilder sb = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				// The reply goes to the result field that matches the request, tested in the same
				// order as in onPreExecute.
				if (isEmail) {
					emailResult = sb.toString();
					System.out.println("isEmail" + emailResult + 1);
				} else if (isUsername) {
					usernameResult = sb.toString();
					System.out.println("isUsername" + usernameResult);
				} else if (isUpdate) {
					updateResult = sb.toString();
					System.out.println("isUpdate" + updateResult);
				}
				is.close();

			} catch (Exception e) {
				Log.e("Buffer Error", "Error converting result " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only a reply of exactly "0" means available; any other text, including a null
			// result, marks the field unavailable and blocks Done.
			if (isUsername) {
				if ("0".equals(usernameResult)) {
					System.out.println("puttingssssa" + usernameResult);
					imageUsername.setBackgroundResource(R.drawable.icon4username_true);
					validUsername = true;
				} else {
					imageUsername.setBackgroundResource(R.drawable.icon4username_false);
					Toast toast = Toast.makeText(getApplicationContext(),
							"Username is not available", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 650);
					toast.show();
					validUsername = false;
				}
				isUsername = false;
			} else if (isEmail) {
				if ("0".equals(emailResult)) {
					System.out.println("puttingssssa" + emailResult);
					imageEmail.setBackgroundResource(R.drawable.icon4email_true);
					validEmail = true;
				} else {
					imageEmail.setBackgroundResource(R.drawable.icon4email_false);
					Toast toast = Toast.makeText(getApplicationContext(),
							"Email is not available", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP, 0, 650);
					toast.show();
					validEmail = false;
				}
				isEmail = false;
			} else if (isUpdate && !"Done".equalsIgnoreCase(updateResult)) {
				Toast.makeText(getApplicationContext(), "Account is not updated", Toast.LENGTH_LONG).show();
			} else if (isUpdate) {
				shared_preferences_editor = getSharedPreferences("shared_preferences_aces",
						MODE_PRIVATE).edit();
				shared_preferences_editor.putString("userName", tempUsername);
				shared_preferences_editor.putString("userEmail", tempEmail);
				shared_preferences_editor.commit();
				startActivity(new Intent(Settings.this, Timeline.class));
			}
			super.onPostExecute(result);
		}
	}
}
