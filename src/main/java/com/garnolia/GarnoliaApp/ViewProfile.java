/*
 * Shows a user's profile: the header, a follow or edit button, and a grid of that user's chefies.
 * onCreate decides whose profile to show, from the "self" extra or from the intent's extras, then
 * asks ApiProfile for that user's info. onResponse sorts each server reply by its type. A
 * UserEntity fills the header, wires the count taps and the right button, and then requests the
 * timeline. A list of Chefie objects fills the grid, and a plain string or empty list ends a
 * pending follow action. The followed and unfollowed flags mark a follow request still waiting for
 * a reply, and onErrorResponse uses them to undo the button change.
 */
package com.garnolia.GarnoliaApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.adapter.MyChefiesAdapter;
import com.garnolia.GarnoliaApp.api.ApiProfile;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.UserEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.SlidingMenuActivity;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class ViewProfile extends SlidingMenuActivity implements
		GarnoliaNetworkInterface {

	/**
	 * Both ctx and activity are set to this in onCreate; the click listeners and API calls use
	 * them.
	 */
	Context ctx;
	Activity activity;
	/**
	 * Holds the last profile the server returned; the follow button's listener reads and changes
	 * its isFollowing value.
	 */
	UserEntity user;
	Gson gson = new Gson();

	/**
	 * userID is the logged-in user and viewUserId is the profile being shown; usersType is the
	 * list type passed on to Users.
	 */
	String userID, viewUserId, userName, usersType, myAvatarURL, myCoverURL,
			avatarId, followedId,dbUserPassword;
	/**
	 * followed and unfollowed are set just before a follow request goes out; a string reply clears
	 * them and an error reply reverses the button change.
	 */
	boolean fFollowers = false, fFollowing = false,followed,unfollowed;
	/**
	 * Image addresses are built as base + id + ext, so an avatar id "42" gives avatarUrl followed
	 * by "42.jpg".
	 */
	String coverUrl = "http://photo-app.example/services/application/pics/user/cover/",
			avatarUrl = "http://photo-app.example/services/application/pics/user/avatar/",
			ext = ".jpg";

	TextView username, bio, chefies, followers, following;
	ImageView avatar, cover;
	Button rightButn;
	GridView grid;
	/**
	 * Sent unchanged with every timeline request; nothing in this class changes it.
	 */
	String timelineDate = "9999-12-25 23:59:59";
	MyChefiesAdapter myChefiesAdapter;
	/**
	 * Keeps chefies across replies; the refresh action clears it before fetching again so entries
	 * are not doubled.
	 */
	List<Chefie> userChefies = new ArrayList<Chefie>();

	private MenuItem refresh; // Refresh menu item
	boolean refreshing; // Refresh animation is running

	private static final String FOLLOW = "0";
	private static final String FOLLOWING = "1";

	Boolean self;
	
	/**
	 * These values go to Users as the "follow_type" extra.
	 */
	private static final String GET_FOLLOWERS = "getFollowers";
	private static final String GET_FOLLOWING = "getFollowing";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profile_view);

		activity = this;
		ctx = this;

		// ************* Shared Preferences ************* //
		SharedPreferences shared_preferences = getSharedPreferences(
				"shared_preferences_aces", Context.MODE_PRIVATE);
		// The default strings are used when nothing was saved under these keys.
		userName = shared_preferences.getString("userName", "DefaultName");
		userID = shared_preferences.getString("userId", "DefaultId");
		dbUserPassword = shared_preferences.getString("userPassword",
				"DefaultUserPassword");
		System.out.println("ViewProfile = " + userName + "  " + userID);

		// **************************************************//
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		ColorDrawable backgroundColor = new ColorDrawable(
				Color.parseColor("#F24949"));
		getActionBar().setBackgroundDrawable(backgroundColor);

		// ************* Get Activity Elements ************* //
		username = (TextView) findViewById(R.id.profileUsername);
		bio = (TextView) findViewById(R.id.profileBio);
		chefies = (TextView) findViewById(R.id.profileChefiesCount);
		followers = (TextView) findViewById(R.id.profileFollowersCount);
		following = (TextView) findViewById(R.id.profileFollowingCount);

		avatar = (ImageView) findViewById(R.id.profileAvatar);
		cover = (ImageView) findViewById(R.id.profileCover);

		rightButn = (Button) findViewById(R.id.profileRightButton);
		grid = (GridView) findViewById(R.id.timelineGrid);
		// *********************************************** //
		Bundle b = getIntent().getExtras();

		// A "self" extra of "yes" shows the logged-in user's own profile with the saved avatar;
		// without the extra, the bundle names the user to show.
		if (getIntent().getStringExtra("self") != null) {
			if (getIntent().getStringExtra("self").equals("yes")) {
				viewUserId = userID;
				avatarId = shared_preferences
						.getString("userAvatar", "DefaultAvatar");

			}
		} else if (b != null) {
			viewUserId = b.getString("view_user_id");
			userName = b.getString("username");
			avatarId = b.getString("avatar");
		}
		if (viewUserId.equals(userID))
			self = true;
		else
			self = false;

		// Starts the chain of requests: the user-info reply in onResponse then asks for the
		// timeline.
		getUserInfo();

	}

	// ********************************** Options Menu **********************************//
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Kept so the server callbacks can later remove the progress view from this item.
		refresh = menu.findItem(R.id.miRefresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.miRefresh:

			// When online, a spinner replaces the refresh icon and the list is emptied before the
			// timeline is fetched again.
			if (Validation.isNetworkConnected(ctx) == true) {
				refresh.setActionView(R.layout.actionbar_indeterminate_progress);
				refreshing = true;

				userChefies.clear();
				getTimeline();

			} else {
				Toast connectionFaild = Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.connectionFaild),
						Toast.LENGTH_LONG);
				connectionFaild.setGravity(Gravity.TOP, 0, 650);
				connectionFaild.show();
			}

			break;

		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}

		return returnValue;
	}

	// ************************Communication With Server******************************//

	@Override
	public void onResponse(Object result) {
		// Any reply ends the refresh animation.
		if (refreshing) {
			refresh.setActionView(null);
			refreshing = false;
		}
		// An empty list or a string is a reply that carries no data, such as "NO_Chefie" or the
		// answer to a follow action; clearing the pending flag stops a later error from undoing
		// the button.
		if (result.toString().equals("[]")
				|| result.getClass() == String.class) {
			if (result.toString().equals("NO_Chefie")) {
				Log.d("User_Chefies", result.toString());
			} else if(followed){
				followed =false;
			}else if(unfollowed){
				unfollowed = false;
			}
		} else if (result.getClass() == UserEntity.class) {

			// The user-info reply fills the header and sets up the buttons before the grid is
			// loaded.
			user = (UserEntity) result;
			getActionBar().setTitle("   " + user.getUsername());

			username.setText(user.getName());
			bio.setText(user.getBio());
			chefies.setText(user.getChefies());
			followers.setText(user.getFollowers());
			// Tapping either count opens the Users screen for this profile with the matching list
			// type.
			followers.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fFollowers = true;
					usersType = GET_FOLLOWERS;
					getUsers();
				}
			});
			following.setText(user.getFollowing());
			following.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fFollowing = true;
					usersType = GET_FOLLOWING;
					getUsers();
				}
			});

			myAvatarURL = avatarUrl.concat(user.getAvatar().concat(ext));
			ImageLoader.getInstance().displayImage(myAvatarURL, avatar);

			myCoverURL = coverUrl.concat(user.getCover().concat(ext));
			ImageLoader.getInstance().displayImage(myCoverURL, cover);

			// The logged-in id is compared with the returned id, and the user's own profile gets
			// an Edit button that passes the user as JSON.
			if (isSelf(userID, user.getId())) {
				System.out.println("Self");
				rightButn.setText("Edit Profile");
				rightButn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent openEditProfile = new Intent(ViewProfile.this,
								EditProfile.class);

						openEditProfile.putExtra("userDetails",
								gson.toJson(user));
						startActivity(openEditProfile);

					}
				});

			} else {
				// For another user, each tap changes isFollowing, the label and the colour at
				// once, before the server answers, and flags the request so onErrorResponse can
				// restore the old state.
				rightButn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (user.getIsFollowing().equals("1")) {
							user.setIsFollowing("0");
							followedId = user.getId();
							rightButn.setText(ctx.getResources().getString(
									R.string.bFollow));
							v.setBackgroundColor(Color.parseColor("#f25353"));
							unfollowed = true;
							doUserAction("unfollow");

						} else {
							user.setIsFollowing("1");
							followedId = user.getId();
							rightButn.setText(ctx.getResources().getString(
									R.string.bFollowing));
							v.setBackgroundColor(Color.parseColor("#cacaca"));
							followed = true;
							doUserAction("follow");
						}
					}
				});

				// The first label comes from the server's isFollowing value; a value other than
				// "0" or "1" leaves the button text unchanged.
				if (user.getIsFollowing().equals("1")) {
					rightButn.setText("Following");
					rightButn.setBackgroundColor(Color.parseColor("#eaeaea"));
				} else if (user.getIsFollowing().equals("0")) {
					rightButn.setText("Follow");
				}

			}

			// The timeline is only requested after the profile arrives, so the two requests run
			// one after the other.
			getTimeline();

		} else {
			if (refreshing) {
				refresh.setActionView(null);
			}

			// Any other reply is treated as a list, and only a list whose first element is a
			// Chefie is shown.
			List<Object> obj = (List<Object>) result;
			if (obj.get(0).getClass() == Chefie.class) {
				for (int i = 0; i < obj.size(); i++) {
					userChefies.add((Chefie) obj.get(i));
				}

				// Drop repeated rechefed entries of the same chefie
				for (int i = 0; i < userChefies.size(); i++) {
					// Only rechefed entries are compared: the first one keeps its place and later
					// rechefed ones with the same id are removed, and j-- checks again the item
					// that moved into the removed slot. For example, A(rechefed), B, A(rechefed)
					// becomes A, B.
					if (userChefies.get(i).getIsRechefed().equals("1")) {
						for (int j = i + 1; j < userChefies.size(); j++) {
							if (userChefies.get(j).getIsRechefed().equals("1")
									&& userChefies.get(j).getId()
											.equals(userChefies.get(i).getId())) {
								userChefies.remove(j);
								j--;
							}
						}
					}
				}

				Log.d("testing result", userChefies.get(0).getAvatar());

				// A new adapter is built over the whole accumulated list on each reply and is told
				// which profile it belongs to.
				myChefiesAdapter = new MyChefiesAdapter(userChefies, activity);
				myChefiesAdapter.viewUserId = viewUserId;
				grid.setAdapter(myChefiesAdapter);

			}

		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (refreshing) {
			refresh.setActionView(null);
			refreshing = false;
		}
		// A follow or unfollow that was not made: the button shows the user as before
		if (followed || unfollowed) {
			// A failed follow goes back to "0", the Follow label and the red colour; a failed
			// unfollow goes back to "1" and the grey Following look.
			user.setIsFollowing(followed ? "0" : "1");
			rightButn.setText(ctx.getResources().getString(followed ? R.string.bFollow : R.string.bFollowing));
			rightButn.setBackgroundColor(Color.parseColor(followed ? "#f25353" : "#cacaca"));
			followed = unfollowed = false;
		}
	}

	// **********************************************//

	private void getUsers() {
		// Clears whichever count tap set its flag before opening the list.
		if (fFollowers) {
			fFollowers = false;
		} else if (fFollowing) {
			fFollowing = false;
		}
		Intent openUsers = new Intent(ctx, Users.class);

		// Users gets the shown profile, the logged-in user and the list type.
		openUsers.putExtra("follow_userId", viewUserId);
		openUsers.putExtra("follow_stalkerId", userID);
		openUsers.putExtra("follow_type", usersType);

		activity.startActivity(openUsers);

	}

	private void getUserInfo() {
		ApiProfile.getUserInfo(viewUserId, userID, activity, this);
	}

	private void doUserAction(String followType) {
		// The logged-in id and saved password are sent with the action on the shown profile; the
		// reply comes back through onResponse or onErrorResponse.
		ApiUsers.doUserAction(userID, dbUserPassword, viewUserId, followType,
				activity, this);
	}

	private void getTimeline() {

		ApiUsers.getUserChefies(viewUserId, userID, timelineDate, activity,
				this);

	}

	/**
	 * Returns true only when both ids are equal strings; userId must not be null.
	 */
	private Boolean isSelf(String userId, String stalkerId) {

		if (userId.equals(stalkerId))
			return true;
		else
			return false;

	}

}
