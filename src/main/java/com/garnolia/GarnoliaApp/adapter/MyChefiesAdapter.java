/*
 * Binds a list of Chefie recipes to list rows, showing each one's name, like count, picture and
 * like state, and sends like, unlike and paging requests through ApiChefies and ApiUsers with this
 * adapter as the callback. Row clicks start ViewRecipe with the item as JSON or Users with the
 * recipe id, and the like icon changes the item in memory before its request is sent. All replies
 * arrive in onResponse, which tells like replies (a String) from page replies (a list) and appends
 * the page items. Paging only happens when the host activity is ViewProfile.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Users;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.ViewRecipe;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MyChefiesAdapter extends BaseAdapter implements GarnoliaNetworkInterface {

	/**
	 * Intents are rebuilt on every click, so these fields only keep the last one started.
	 */
	private Intent openViewRecipe;
	private Intent openUsers;
	/**
	 * Holds the caller's list itself, so the pages appended in onResponse also land in the
	 * caller's list.
	 */
	List<Chefie> myChefies = new ArrayList<Chefie>();
	Context ctx;
	Activity activity;
	/**
	 * Turns on both paging and the rechef marker in getView.
	 */
	Boolean isProfileTimeline = false;
	String dbUserId, dbUserPassword, lastDate;
	/**
	 * Sent as is by addMore, so the owning activity sets it before the last row of a profile
	 * timeline is shown.
	 */
	public String viewUserId;

	private static final String LIKE = "like";
	private static final String UNLIKE = "unlike";
	private static final String UNLIKED = "0";
	private static final String LIKED = "1";
	private static final String RECHEFED = "1";

	public MyChefiesAdapter(List<Chefie> myChefies, Activity activity) {
		this.ctx = activity.getApplicationContext();
		this.myChefies = myChefies;
		this.activity = activity;
		// The profile mode depends only on the host activity's local class name, so renaming that
		// activity turns paging off.
		if (activity.getLocalClassName().equals("ViewProfile")) {
			isProfileTimeline = true;
			// Paging cursor: a fixed timestamp for the first request, then replaced by the date of
			// the last loaded item.
			lastDate = "9999-12-25 23:59:59";
		}
		// The stored credentials go into every like, unlike and likers request, and the given
		// defaults are used when nothing was saved.
		SharedPreferences shared_preferences = activity.getSharedPreferences(
				"shared_preferences_aces", Context.MODE_PRIVATE);
		// Get the items that are saved on the
		// sharedPreferences("shared_preferences_aces"), the second argument is
		// the default value if there is no element that has this key
		dbUserId = shared_preferences.getString("userId", "DefaultUserId");
		dbUserPassword = shared_preferences.getString("userPassword",
				"DefaultUserPassword");

	}

	@Override
	public int getCount() {
		return myChefies.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The picture address is this base plus the recipe id plus ext.
	 */
	String resultUrl = "http://recipes.example/services/application/pics/chefie/final/";
	String ext = ".jpg";
	Gson gson = new Gson();
	/**
	 * List size when the last page was requested, used to decide whether another page is worth
	 * asking for.
	 */
	int tempTimelineSize = 0;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder = null;
		if (row == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			row = inflater.inflate(R.layout.chefies_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tName = (TextView) row.findViewById(R.id.chefies_itemTitle);
			holder.likes = (TextView) row.findViewById(R.id.chefies_likesCount);
			holder.result = (ImageView) row
					.findViewById(R.id.chefies_resultImage);
			holder.likesIcon = (ImageView) row
					.findViewById(R.id.chefies_LikesIcon);
			holder.rechefsIcon = (ImageView) row
					.findViewById(R.id.chefies_rechefsIcon);
			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}
		final Chefie chefiItem = myChefies.get(position);
		// Asks for the next page when the last row is drawn and more than 12 items came in since
		// the last request. For example, with 20 items and tempTimelineSize 0, drawing row 19
		// gives 20 - 0 > 12, so a page is asked for and tempTimelineSize becomes 20. If that page
		// brings 10 items, 30 - 20 = 10 and paging stops.
		if (myChefies.size() - 1 == position
				&& myChefies.size() - tempTimelineSize > 12
				&& isProfileTimeline) {
			System.out.println("tempTimelineSize " + tempTimelineSize);

			// The page is marked as asked for only when it is asked for, so it is asked again later
			if (Validation.isNetworkConnected(ctx)) {
				tempTimelineSize = myChefies.size();
				lastDate = myChefies.get(position).getDate();
				addMore();
			} else {
				Toast toast = Toast.makeText(activity.getApplicationContext(),
						activity.getResources().getString(
								R.string.connectionFaild), Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 650);
				toast.show();
			}

		}
		holder.tName.setText(chefiItem.getName());
		holder.likes.setText(chefiItem.getLikes());
		String myURL = resultUrl.concat(chefiItem.getId().concat(ext));
		ImageLoader.getInstance().displayImage(myURL, holder.result);
		holder.result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openViewRecipe = new Intent(v.getContext(), ViewRecipe.class);
				openViewRecipe.putExtra("chefie", gson.toJson(chefiItem));
				v.getContext().startActivity(openViewRecipe);

			}
		});
		holder.likes.setText(chefiItem.getLikes());
		holder.likes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				recipeId = chefiItem.getId();
				users.clear();
				goToLikers();
			}
		});

		holder.likesIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Updates the item and its count at once, before the server replies.
				// Integer.parseInt throws if the likes text is not a number, and an error reply is
				// only logged, so the change stays in place.
				if (chefiItem.getIsLiked().equals(LIKED)) {
					chefiItem.setIsLiked(UNLIKED);
					// These shared fields carry the target of the click into doAction or
					// undoAction, which read them right after.
					toUserId = chefiItem.getUser_id();
					recipeId = chefiItem.getId();
					recipePosition = position;
					chefiItem.setLikes(""
							+ (Integer.parseInt(chefiItem.getLikes()) - 1));
					notifyDataSetChanged();
					unliked = true;
					undoAction();
				} else {
					chefiItem.setIsLiked(LIKED);
					toUserId = chefiItem.getUser_id();
					recipeId = chefiItem.getId();
					recipePosition = position;
					chefiItem.setLikes(""
							+ (Integer.parseInt(chefiItem.getLikes()) + 1));
					notifyDataSetChanged();
					liked = true;
					doAction();

				}

			}
		});
		// Outside a profile timeline the rechef icon keeps whatever visibility the inflated or
		// recycled row already had.
		if (isProfileTimeline)
			if (chefiItem.getIsRechefed().equals(RECHEFED))
				holder.rechefsIcon.setVisibility(View.VISIBLE);
			else
				holder.rechefsIcon.setVisibility(View.INVISIBLE);

		// Set on every bind because recycled rows carry the previous item's icon.
		if (chefiItem.getIsLiked().equals(LIKED))
			holder.likesIcon.setBackgroundResource(R.drawable.liked);
		else
			holder.likesIcon.setBackgroundResource(R.drawable.icon4likes);
		return row;
	}

	String toUserId, recipeId;
	boolean liked, unliked;
	String tempAction;
	int recipePosition;
	ArrayList<UsersEntity> users = new ArrayList<UsersEntity>();

	private void goToLikers() {
		openUsers = new Intent(ctx, Users.class);
		openUsers.putExtra("likers_userId", dbUserId);
		openUsers.putExtra("likers_recipeId", recipeId);
		activity.startActivity(openUsers);
	}

	@Override
	public void onResponse(Object response) {
		// A String reply acknowledges a like or unlike and clears the flag the matching request
		// set, checking liked first.
		if (response.getClass() == String.class) {
			if (liked)
				liked = false;
			else if (unliked)
				unliked = false;
		} else {
			List<Object> obj = (List<Object>) response;
			// Only the first element is checked before every element is cast to Chefie, and an
			// empty list adds nothing.
			if (!obj.isEmpty() && obj.get(0).getClass() == Chefie.class) {
				for (int i = 0; i < obj.size(); i++)
					myChefies.add((Chefie) obj.get(i));
			}
			// drop repeated rechefs of the same recipe
			for (int i = 0; i < myChefies.size(); i++) {
				if (myChefies.get(i).getIsRechef().equals(RECHEFED)) {
					// Scans only after i and steps j back after each removal, so the element that
					// moves into slot j is also checked and the first copy is kept.
					for (int j = i + 1; j < myChefies.size(); j++) {
						if (myChefies.get(j).getIsRechef().equals(RECHEFED)) {
							if (myChefies.get(j).getId()
									.equals(myChefies.get(i).getId())) {
								myChefies.remove(j);
								j--;
							}
						}
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("Error", error.toString());
	}

	private void doAction() {
		// liked is set just before this call, so the action sent is always LIKE.
		if (liked)
			tempAction = LIKE;
		ApiChefies.doRecipeAction(dbUserId, dbUserPassword, recipeId, toUserId,
				tempAction, activity, this);
	}

	private void undoAction() {
		if (unliked)
			tempAction = UNLIKE;
		ApiChefies.undoRecipeAction(dbUserId, dbUserPassword, recipeId,
				tempAction, activity, this);
	}

	private void addMore() {
		// Asks for the viewed user's items after lastDate, and the result comes back through
		// onResponse.
		ApiUsers.getUserChefies(viewUserId, dbUserId, lastDate, activity,
				this);
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {

		TextView tName, likes;
		ImageView result, likesIcon, rechefsIcon;
	}

}
