/*
 * Shows a list of users in a ListView and picks its source from the launching intent. The source
 * is either the likers of a recipe, a follow list fetched through ApiUsers, or a JSON list passed
 * in directly. Fetched lists arrive in onResponse, which builds a fresh MyUsersAdapter around
 * them; the JSON path builds the adapter at once.
 */
package com.garnolia.GarnoliaApp;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.adapter.MyUsersAdapter;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
 public class Users extends Activity implements GarnoliaNetworkInterface
{

 Activity myActivity;
 ListView usersList;
 String userId,recipeId,stalkerId,usersType;
 List<UsersEntity> users = new ArrayList<UsersEntity>();
 MyUsersAdapter myUsersAdapter;
 Gson gson = new Gson();
 String dbUserPassword ;

 @Override
 protected void onCreate(Bundle savedInstanceState){

  super.onCreate(savedInstanceState);
  setContentView(R.layout.users_layout);
  getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));
  myActivity = this;
  usersList = (ListView)findViewById( R.id.usersList );

  // Extras are tried in this order and only the first one present is used; with none present, the
  // list gets no adapter.
  if (getIntent().getStringExtra("likers_userId")!=null){
   userId = getIntent().getStringExtra("likers_userId");
   recipeId = getIntent().getStringExtra("likers_recipeId");
   getLikers();
  } else if(getIntent().getStringExtra("follow_userId")!=null){
   userId = getIntent().getStringExtra("follow_userId");
   stalkerId = getIntent().getStringExtra("follow_stalkerId");
   usersType = getIntent().getStringExtra("follow_type");
   getUsers();
  } else if (getIntent().getStringExtra("usersResult") != null){
   // TypeToken keeps the element type, so Gson builds UsersEntity objects rather than generic
   // maps.
   Type listType = new TypeToken<List<UsersEntity>>(){}.getType();
   users = gson.fromJson(getIntent().getStringExtra("usersResult"),listType);
   // Reading the first entry requires the decoded list to hold at least one user.
   Log.d("usersaaaa",users.get(0).getAvatar());
   myUsersAdapter = new MyUsersAdapter(users,myActivity);
   usersList.setAdapter(myUsersAdapter);

  }
 }
 private void getLikers(){
  ApiChefies.getLikers(userId, recipeId, myActivity, this);
 }

 private void getUsers(){
  ApiUsers.getUsers(userId,stalkerId,usersType,myActivity,this);
 }

 @Override
 public void onResponse(Object response) {
  // The answer is cast to the user list type and replaces the current list and adapter wholesale.
  users = (List<UsersEntity>) response;
  myUsersAdapter = new MyUsersAdapter(users,myActivity);
  System.out.println("11users.size() "+users.size());
  usersList.setAdapter(myUsersAdapter);

 }

 @Override
 public void onErrorResponse(VolleyError error) {

 }

}
