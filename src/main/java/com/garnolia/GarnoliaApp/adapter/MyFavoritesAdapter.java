/*
 * Shows the user's favorite recipes as rows with a name, a like count and a result image, and
 * toggles likes on them. The constructor reads the stored credentials. getView binds each Chefie:
 * the image opens ViewRecipe with the item serialized by Gson, the count opens Users for that
 * recipe's likers, and the icon flips the like state locally before sending like or unlike through
 * ApiChefies. onResponse only clears the pending flag.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Users;
import com.garnolia.GarnoliaApp.ViewRecipe;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyFavoritesAdapter extends BaseAdapter implements GarnoliaNetworkInterface {

	Context ctx;
	Activity activity;
	/**
	 * The caller's list is stored directly, so the like toggles change the caller's Chefie
	 * objects.
	 */
	List<Chefie> myFavorites = new ArrayList<Chefie>();
	ArrayList<UsersEntity> users = new ArrayList<UsersEntity>();
	String dbUserId, dbUserPassword;
	String recipeId;
	String resultUrl="http://recipes.example/services/application/pics/chefie/final/";
	String ext=".jpg";
	private Intent openViewRecipe;
	private Intent openUsers;
	private static final String LIKE="like";
	private static final String UNLIKE="unlike";
	private static final String LIKED="1";
	private static final String UNLIKED="0";
	Gson gson=new Gson();
    static InputStream is = null;
    Boolean liked=false;
    Boolean unliked=false;
    int recipePosition;
    String toUserId;
    String actionResult;
    String actionUrl;
    String tempAction;
    
	public MyFavoritesAdapter(List<Chefie> myFavorites, Activity activity) {
		ctx = activity.getApplicationContext();
		this.myFavorites = myFavorites;
		this.activity = activity;
		SharedPreferences shared_preferences = activity.getSharedPreferences(
				"shared_preferences_aces", Context.MODE_PRIVATE);
		dbUserId = shared_preferences.getString("userId", "DefaultUserId");
		dbUserPassword = shared_preferences.getString("userPassword",
				"DefaultUserPassword");

	}

	public int getCount() {

		return myFavorites.size();

	}

	public Object getItem(int position) {

		return null;
	}

	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;
		final Chefie favoritesItem = myFavorites.get(position);

		if (row == null) {

			row = activity.getLayoutInflater().inflate(
					R.layout.chefies_item_layout, parent, false);

			final ViewHolder holder = new ViewHolder();
			holder.tName = (TextView) row.findViewById(R.id.chefies_itemTitle);
			holder.likes = (TextView) row.findViewById(R.id.chefies_likesCount);
			holder.result = (ImageView) row
					.findViewById(R.id.chefies_resultImage);
			holder.likesIcon = (ImageView) row
					.findViewById(R.id.chefies_LikesIcon);
			row.setTag(holder);
		}

		final ViewHolder holder = (ViewHolder) row.getTag();

		holder.tName.setText(favoritesItem.getName());

		holder.likes.setText(favoritesItem.getLikes());

		// The recipe id goes between the base path and ".jpg", giving the result image URL.
		String myURL = resultUrl.concat(favoritesItem.getId().concat(ext));
		ImageLoader.getInstance().displayImage(myURL, holder.result);

		holder.result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openViewRecipe = new Intent(v.getContext(), ViewRecipe.class);
				// Passes the whole item to ViewRecipe as a JSON string under "chefie".
				openViewRecipe.putExtra("chefie",
						gson.toJson(favoritesItem));

				v.getContext().startActivity(openViewRecipe);

			}
		});

		holder.likes.setText(favoritesItem.getLikes());
		holder.likes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recipeId = favoritesItem.getId();
				users.clear();
				goToLikers();
			}
		});

		holder.likesIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The change is applied before the server replies: "1" becomes "0" and the count
				// drops, for example from "5" to "4". onErrorResponse only logs, so the local
				// change stays either way.
				if (favoritesItem.getIsLiked().equals(LIKED)) {
					favoritesItem.setIsLiked(UNLIKED);
					toUserId=favoritesItem.getUser_id();
					recipeId=favoritesItem.getId();
					recipePosition=position;
					// getLikes must hold a decimal integer, or parseInt throws.
					favoritesItem.setLikes(""+(Integer.parseInt(favoritesItem.getLikes())-1));
					notifyDataSetChanged();
					unliked=true;
					undoAction();

				} else {
					favoritesItem.setIsLiked(LIKED);
					toUserId=favoritesItem.getUser_id();
					recipeId=favoritesItem.getId();
					recipePosition=position;
					favoritesItem.setLikes(""+(Integer.parseInt(favoritesItem.getLikes())+1));
					notifyDataSetChanged();
					 liked=true;
					doAction();
				}
			}
		});

		// The icon is picked from isLiked on every bind, so a recycled row shows the current
		// state.
		if (favoritesItem.getIsLiked().equals(LIKED))

			holder.likesIcon.setBackgroundResource(R.drawable.liked);
		else
			holder.likesIcon.setBackgroundResource(R.drawable.icon4likes);

		return row;
	}
	/**
	 * Opens the likers screen with the viewer's id and the clicked recipe's id.
	 */
	private void goToLikers() {
		openUsers = new Intent(ctx,Users.class);
		openUsers.putExtra("likers_userId", dbUserId);
		openUsers.putExtra("likers_recipeId", recipeId);
		activity.startActivity(openUsers);
		
	}
	/**
	 * The click sets liked just before this call, so tempAction becomes "like". The request also
	 * carries the recipe owner's id.
	 */
	private void doAction() {
		if (liked)
			tempAction=LIKE;
		ApiChefies.doRecipeAction(dbUserId, dbUserPassword, recipeId, toUserId,tempAction, activity, this);
		
	}
	
    /**
     * The unlike request carries only the recipe id, without the owner's id.
     */
    private void undoAction() {
    	if (unliked)
    		tempAction=UNLIKE;
   	 ApiChefies.undoRecipeAction(dbUserId, dbUserPassword, recipeId,tempAction , activity, this);

    }

	static class ViewHolder {

		ImageView result;
		TextView tName;
		TextView likes;
		ImageView likesIcon;
	}

	/**
	 * Clears whichever flag is set, checking liked first.
	 */
	@Override
	public void onResponse(Object response) {
		if (liked)
			liked=false;
		else if (unliked)
			unliked=false;
		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("Error", error.toString());
	}

}
