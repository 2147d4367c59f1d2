/*
 * Lets the user name a new list and create it on the server. On creation it reads the stored user
 * id and password from shared preferences and binds the name field. Choosing the add action sends
 * the typed name through ApiLists.addList, with this activity as the callback. A response whose
 * first item is a ListEntity is returned to the calling screen as JSON under "addedLists" with
 * RESULT_OK, and the screen finishes; a network error shows a toast instead.
 */
package com.garnolia.GarnoliaApp.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.BaseActivity;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity allow user to add list.
 * 
 */

public class AddList extends BaseActivity implements GarnoliaNetworkInterface
{
	EditText listName;
	String title;
	String userId;
	String userPassword;
	Activity activity;

	/**
	 * Collects every ListEntity from the server response; the whole list goes into the result
	 * intent.
	 */
	List<ListEntity> listEntities = new ArrayList<ListEntity>();
	Intent listsIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_list);
		// Falls back to the default strings when a key is absent, and those values are passed to
		// the API as they are.
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
		userId = shared_preferences.getString("userId", "DefaultUserId");
		userPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");

		activity = this;
		listName = (EditText) findViewById(R.id.add_list_list_name_et);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = true;
		switch (item.getItemId())
		{
		case R.id.action_add_list:
			title = listName.getText().toString();
			Log.d("title", title);
			// An empty name never reaches the server; the user is asked for a name instead.
			if (title.length() > 0){
				addNewList(title);
			}else{
				Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.add_list_addListName), Toast.LENGTH_LONG).show();
			}
			break;
		default:
			// Any other item, such as the home button, is left to BaseActivity.
			returnValue=super.onOptionsItemSelected(item);
		}

		return returnValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResponse(Object response)
	{
		List<Object> listObject = (List<Object>) response;
		// Only the class of the first element is checked; if it is not a ListEntity, nothing is
		// added and the screen stays open.
		if (listObject.get(0).getClass().equals(ListEntity.class)) {
			for (int i = 0; i < listObject.size(); i++) {
				listEntities.add((ListEntity)listObject.get(i));
				Log.d("listEntities", listEntities.get(i).getTitle());
			}
			listsIntent = new Intent();
			// The caller gets a JSON array string, which it can decode back into ListEntity
			// objects with Gson.
			listsIntent.putExtra("addedLists", new Gson().toJson(listEntities));
			setResult(RESULT_OK, listsIntent);
			finish();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error)
	{
		Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.connectionFaild), Toast.LENGTH_LONG).show();
	}

	private void addNewList(String title)
	{
		// Passing this activity as the callback routes the server result to onResponse or
		// onErrorResponse above.
		ApiLists.addList(userId, userPassword, title, activity, this);
	}

}
