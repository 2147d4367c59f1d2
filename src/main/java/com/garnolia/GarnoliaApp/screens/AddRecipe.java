/*
 * Collects a recipe's title, cuisine, type, event, ingredients and preparation plus up to three
 * photos picked from the gallery, then posts them all as one multipart request. Each photo button
 * starts an image picker with its index as the request code, and onActivityResult stores the
 * returned URI in the same slot and shows it on the button. Posting requires a title;
 * RecipeUploadTask then copies the text fields when it is built on the main thread, sends the
 * request in the background and closes the screen when it ends.
 */
package com.garnolia.GarnoliaApp.screens;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garnolia.GarnoliaApp.BaseActivity;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.api.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This Activity lets the user post a recipe with a photo of the dish, of its ingredients and of
 * its preparation.
 */
public class AddRecipe extends BaseActivity
{
	/**
	 * The multipart part names of the photos; a photo's request code is its index here.
	 */
	private static final String[] PHOTOS = { "final", "ingredients", "preparation" };

	EditText title, cuisine, type, event, ingredients, preparation;
	ImageView[] photoButtons = new ImageView[PHOTOS.length];
	/**
	 * Indexed like PHOTOS; a null slot means no photo was picked, and its part is left out of the
	 * request.
	 */
	Uri[] photos = new Uri[PHOTOS.length];
	/**
	 * Read from the app's shared preferences and sent as the first two parts of the request.
	 */
	String userId, userPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_recipe);
		getActionBar().setTitle(" Add Recipe");
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));

		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);
		userId = shared_preferences.getString("userId", "DefaultId");
		userPassword = shared_preferences.getString("userPassword", "DefaultPassword");

		title = (EditText) findViewById(R.id.add_recipe_et_title);
		cuisine = (EditText) findViewById(R.id.add_recipe_et_cuisine);
		type = (EditText) findViewById(R.id.add_recipe_et_type);
		event = (EditText) findViewById(R.id.add_recipe_et_event);
		ingredients = (EditText) findViewById(R.id.add_recipe_et_ingredients);
		preparation = (EditText) findViewById(R.id.add_recipe_et_preparation);

		photoButtons[0] = (ImageView) findViewById(R.id.add_recipe_b_cover);
		photoButtons[1] = (ImageView) findViewById(R.id.add_recipe_b_ingredients);
		photoButtons[2] = (ImageView) findViewById(R.id.add_recipe_b_preparation);
		for (int i = 0; i < PHOTOS.length; i++) {
			// Copied to a final local so each listener captures its own button's index.
			final int requestCode = i;
			photoButtons[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent pickImage = new Intent(Intent.ACTION_GET_CONTENT);
					pickImage.setType("image/*");
					startActivityForResult(pickImage, requestCode);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick or a code outside 0 to 2 changes nothing; picking again for the same
		// button replaces its photo.
		if (resultCode == RESULT_OK && data != null && requestCode < PHOTOS.length) {
			photos[requestCode] = data.getData();
			photoButtons[requestCode].setImageURI(photos[requestCode]);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.add_recipe, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_post) {
			// Only the title is checked; every other field may be empty and is still sent as a
			// part.
			if (title.getText().toString().isEmpty()) {
				Toast.makeText(this, "Please enter a title", Toast.LENGTH_SHORT).show();
			} else {
				new RecipeUploadTask().execute();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*---------------------RecipeUploadTask------------ */

	/**
	 * Sends the recipe as Comments' CommentUploadTask sends a comment: Base64 text parts, and the
	 * photos' bytes as parts of their own, then the closing boundary.
	 */
	private class RecipeUploadTask extends AsyncTask<Void, Void, String>
	{
		String urlAddRecipe = Constants.GARNOLIA_URL + Constants.RECIPE_SERVICES + "/addRecipe";
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		/**
		 * Must match the boundary named in the Content-Type header; each part opens with --*****
		 * and the body ends with --*****--.
		 */
		String boundary = "*****";
		/**
		 * Built when the task is created in onOptionsItemSelected on the main thread, so the
		 * EditText values are read there and doInBackground only uses these copies.
		 */
		String[][] fields = {
				{ "user", userId }, { "password", userPassword },
				{ "title", title.getText().toString() }, { "cuisine", cuisine.getText().toString() },
				{ "type", type.getText().toString() }, { "event", event.getText().toString() },
				{ "ingredients", ingredients.getText().toString() },
				{ "preparation", preparation.getText().toString() } };

		@Override
		protected String doInBackground(Void... unused)
		{
			String recipeId = "";
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urlAddRecipe).openConnection();
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

				DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
				for (String[] field : fields) {
					// Base64.DEFAULT adds line breaks, so a title of "Pizza" goes out as UGl6emE=
					// followed by a newline; the file name is the field name plus .txt.
					writePart(dos, field[0], field[0] + ".txt",
							Base64.encode(field[1].getBytes("UTF-8"), Base64.DEFAULT));
				}
				for (int i = 0; i < PHOTOS.length; i++) {
					if (photos[i] != null) {
						// Photos go raw, after all text parts, in PHOTOS order; picking only the
						// ingredients photo gives eight text parts and then one part named
						// ingredients with the file name ingredients.jpg.
						writePart(dos, PHOTOS[i], PHOTOS[i] + ".jpg", readPhoto(photos[i]));
					}
				}
				// Closing boundary, which marks the end of the last part.
				dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
				dos.flush();
				dos.close();

				InputStream response = conn.getInputStream();
				// The response body, read whole as UTF-8, becomes the task's result; it stays
				// empty if any step above threw an IOException.
				recipeId = new String(readAll(response), "UTF-8");
				response.close();
				Log.i("uploadRecipe", "HTTP Response is : " + conn.getResponseCode() + ": " + recipeId);
			} catch (IOException e) {
				Log.e("Upload recipe to server", "error: " + e.getMessage(), e);
			}
			return recipeId;
		}

		private void writePart(DataOutputStream dos, String name, String fileName, byte[] content)
				throws IOException
		{
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// Every part, text or photo, is framed the same way: boundary line, disposition line,
			// blank line, content, line end.
			dos.writeBytes("Content-Disposition: form-data; name=" + name + ";filename=" + fileName + lineEnd);
			dos.writeBytes(lineEnd);
			dos.write(content, 0, content.length);
			dos.writeBytes(lineEnd);
		}

		private byte[] readPhoto(Uri photo) throws IOException
		{
			InputStream in = getContentResolver().openInputStream(photo);
			byte[] bytes = readAll(in);
			in.close();
			return bytes;
		}

		private byte[] readAll(InputStream in) throws IOException
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Stops when read returns -1 at the end of the stream, copying only the n bytes filled
			// on each pass.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}

		@Override
		protected void onPostExecute(String recipeId)
		{
			// Closes the screen once the request has ended; recipeId is not used.
			finish();
		}
	}
}
