/*
 * Binds a list of Chefie recipe posts to timeline rows and turns taps on a row into server
 * requests and screen changes. getView fills each row from its Chefie and loads avatar and result
 * images with ImageLoader. When the last row is drawn after the list has grown by more than 12,
 * getView asks ApiChefies for more posts from that row's date. Like, favorite, list and rechef
 * taps change the row at once, record the target in shared fields and a one-shot flag, then send
 * the request with a callback from answerFor that reverts the row on failure. onResponse takes
 * pages of posts, the user's lists and action acknowledgements, and removes a row after a delete.
 * The list picker, its adapter and the hosting activity are static so that the static
 * onActivityResult can refresh the lists after the AddList screen returns.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.Comments;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Users;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.ViewProfile;
import com.garnolia.GarnoliaApp.ViewRecipe;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyTimelineAdapter extends BaseAdapter implements GarnoliaNetworkInterface{

	/**
	 * The rows in display order; the constructor replaces this with the caller's list, so pages
	 * appended in onResponse and removed rows change that same list object.
	 */
	List<Chefie> timeline = new ArrayList<Chefie>();
	Context context;
	/**
	 * A recipe picture's URL is resultUrl plus the recipe id plus ext; an avatar's URL is
	 * avatarUrl plus the avatar name plus ext.
	 */
	String resultUrl = "http://media.example/services/application/pics/chefie/final/";
	String avatarUrl = "http://media.example/services/application/pics/user/avatar/";
	/**
	 * Lists offered in the picker: index 0 is the Favorites entry and the last index the add-list
	 * entry, with the user's lists between; static so listAdded can rebuild it.
	 */
	static List<ListEntity> listEntities = new ArrayList<ListEntity>();
	String ext=".jpg";

	/**
	 * Static so the static listAdded can reach resources; each new adapter overwrites it.
	 */
	static Activity activity;
	private Intent openUsers;
	private Intent openComments;
	private Intent openViewProfile;
	private Intent openViewRecipe;
	/**
	 * Target of the pending action, written by a row click just before the request is built; one
	 * set of fields serves all rows, so each click must set them before calling doAction,
	 * undoAction or the list calls.
	 */
	String toUserId;
	String recipeId;
	String listId;
	String userId;
	String userPassword;
	String actionUrl;
	String tempAction;
	/**
	 * Paging cursor sent by addMore; getView replaces it with the last row's date before each
	 * request.
	 */
	String lastDate;
	/**
	 * Row index that answerFor reads to choose the Chefie to revert; set by like, favorite and
	 * rechef clicks.
	 */
	int recipePosition;
	/**
	 * Row removed when a delete is acknowledged; kept apart from recipePosition, which those
	 * clicks overwrite.
	 */
	int deletedRecipePosition;
	/**
	 * Set by the delete menu item; actionSent leaves it alone, so it stays set until onResponse
	 * removes the row or onErrorResponse clears it.
	 */
	Boolean delete = false;
	/**
	 * One-shot flags that doAction and undoAction read to choose the action string; actionSent
	 * clears them right after each request is sent.
	 */
	Boolean liked = false;
	Boolean unliked = false;
	Boolean favorited = false;
	Boolean unfavorited = false;
	Boolean rechefed =false;
	Boolean unrechefed = false;
	/**
	 * Timeline size when the last page request was made; getView fetches again only after the list
	 * has grown by more than 12 past it.
	 */
	int tempTimelineSize = 0;

	/**
	 * Request code for the AddList screen, matched in onActivityResult.
	 */
	private static final int ADD_LIST = 1;
	private static final String LIKE = "like";
	private static final String UNLIKE = "unlike";
	private static final String RECHEF = "rechef";
	private static final String UNRECHEF = "unrechef";
	private static final String FAVORITE = "favorite";
	private static final String UNFAVORITE = "unfavorite";
	/**
	 * Server state fields are the strings "1" and "0", compared with equals.
	 */
	private static final String RECHEFED = "1";
	private static final String UNRECHEFED = "0";
	private static final String LIKED= "1";
	private static final String UNLIKED="0";
	private static final String FAVORITED = "1";
	private static final String UNFAVORITED = "0";
	/**
	 * Action string sent for a delete; answerFor treats it apart because a delete has no row to
	 * revert.
	 */
	private static final String DELETE_RECIPE = "deleteRecipe";

	/**
	 * Adapter of the list picker; set in showDialogList, so listAdded needs the picker to have
	 * been shown first.
	 */
	static MyPopupListAdapter myListsAdapter;

	/**
	 * Reads the stored credentials, which every request carries, falling back to fixed strings if
	 * none are stored. It then starts fetching the user's lists, so the picker has them before a
	 * favorite tap.
	 */
	public MyTimelineAdapter(List<Chefie> timeline, Activity activity) {
		this.context = activity.getApplicationContext();
		this.timeline = timeline;
		MyTimelineAdapter.activity = activity;
		this.lastDate ="9999-12-25 23:59:59";

		SharedPreferences settings = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
		userId = settings.getString("userId", "DefaultUserId");
		userPassword = settings.getString("userPassword", "DefaultUserPassword");
		getLists();
	}

	@Override
	public int getCount() {
		return timeline.size();
	}

	@Override
	public Object getItem(int item) {
		return 0;
	}

	@Override
	public long getItemId(int itemId) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Recycles convertView: on first use the child views are found once and cached in a
		// ViewHolder tag; a recycled row reuses that holder.
		View row = convertView;
		ViewHolder holder = null;

		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.timeline_row,
					parent, false);

			holder = new ViewHolder();
			holder.tName = (TextView) row.findViewById(R.id.timeline_itemTitle);
			holder.rechefer = (TextView) row.findViewById(R.id.timeline_recheferName);
			holder.tDate = (TextView) row.findViewById(R.id.timeline_tDate);
		 	holder.username = (TextView) row.findViewById(R.id.timeline_tUsername);
			holder.likes = (TextView) row.findViewById(R.id.timeline_likesCount);
			holder.favorites = (TextView) row.findViewById(R.id.timeline_favoritesCount);
			holder.rechefs = (TextView) row.findViewById(R.id.timeline_rechefiesCount);
			holder.comments = (TextView) row.findViewById(R.id.timeline_commentsCount);


			holder.recheferIcon = (ImageView) row.findViewById(R.id.timeline_recheferIcon);
			holder.avatar = (RoundedImageView) row.findViewById(R.id.timeline_Avatar);
			holder.likesIcon = (ImageView) row.findViewById(R.id.timeline_LikesIcon);
			holder.favoritesIcon = (ImageView) row.findViewById(R.id.timeline_favoritesIcon);
			holder.rechefsIcon = (ImageView) row.findViewById(R.id.timeline_rechefiesIcon);
			holder.commentsIcon = (ImageView) row.findViewById(R.id.timeline_commentsIcon);
			holder.optionsIcon = (ImageView) row.findViewById(R.id.timeline_optionsIcon);
			holder.result = (ImageView) row.findViewById(R.id.timeline_resultImage);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		// Reset to placeholders first, so a recycled row does not show the previous post's
		// pictures while the new ones load.
		holder.result.setImageDrawable(context.getResources().getDrawable(R.drawable.stub));
		holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.icon4username));

		final Chefie timelineItem = timeline.get(position);

		// last Item of list pull to load more
		if (timeline.size() - 1 == position && timeline.size() - tempTimelineSize > 12){
			// Recorded before the request, so redraws of the same last row do not send it again.
			tempTimelineSize = timeline.size();
			System.out.println("tempTimelineSize " + tempTimelineSize);
			lastDate = timeline.get(position).getDate();

			if (Validation.isNetworkConnected(context)) {
				addMore();
			} else {
				Toast toast = Toast.makeText(activity.getApplicationContext(),activity.getResources().getString(R.string.connectionFaild) ,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 650);
				toast.show();
			}
		}

		
		holder.tName.setText(timelineItem.getName());

		// A rechef shows who rechefed it; INVISIBLE rather than GONE keeps the row's layout fixed.
		if(timelineItem.getIsRechef().equals("1")) {
			holder.recheferIcon.setVisibility(View.VISIBLE);
			holder.rechefer.setVisibility(View.VISIBLE);
			holder.recheferIcon.setBackgroundResource(R.drawable.icon4rechefies);
			holder.rechefer.setText(timelineItem.getRecheferUsername());
		}else
		{
			holder.recheferIcon.setVisibility(View.INVISIBLE);
			holder.rechefer.setVisibility(View.INVISIBLE);
		}
		
		
		holder.tDate.setText(getElapsedTime(timelineItem.getDate()));
		
		holder.username.setTag(position);
		holder.username.setText(timelineItem.getUsername());
		// Tapping the username or the avatar opens the poster's profile with the same three
		// extras.
		holder.username.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick( View v) {
				openViewProfile = new Intent(v.getContext(), ViewProfile.class);
				Bundle extras = new Bundle();
				extras.putString("view_user_id", timelineItem.getUser_id());
				extras.putString("username", timelineItem.getUsername());
				extras.putString("avatar", timelineItem.getAvatar());
				openViewProfile.putExtras(extras);
				v.getContext().startActivity(openViewProfile);
			}
		});

		holder.avatar.setTag(position);
		String avatarImageUrl = avatarUrl.concat(timelineItem.getAvatar().concat(ext));
		Log.d("image",timelineItem.getAvatar());
		ImageLoader.getInstance().displayImage(avatarImageUrl, holder.avatar);
		holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				openViewProfile = new Intent(v.getContext(), ViewProfile.class);
				Bundle extras = new Bundle();
				extras.putString("view_user_id", timelineItem.getUser_id());
				extras.putString("username", timelineItem.getUsername());
				extras.putString("avatar", timelineItem.getAvatar());
				openViewProfile.putExtras(extras);
				v.getContext().startActivity(openViewProfile);

			}
		});




		holder.likes.setText(timelineItem.getLikes());
		// Tapping the count, not the icon, opens the likers of this recipe.
		holder.likes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recipeId = timelineItem.getId();
				goToLikers();
			}
		});
		
		holder.likesIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Optimistic toggle: the flag and count change and the row redraws before the
				// request, and answerFor reverts them if it fails. The target fields are set first
				// because answerFor reads recipePosition when doAction or undoAction builds the
				// callback.
				if(timelineItem.getIsLiked().equals(LIKED))
				{	
					timelineItem.setIsLiked(UNLIKED);
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					// Counts are strings: "5" becomes "4" here. A count that is not a number makes
					// Integer.parseInt throw.
					timelineItem.setLikes(""+(Integer.parseInt(timelineItem.getLikes())-1));
					notifyDataSetChanged();
					unliked = true;
					undoAction();
				}
				else
				{
					timelineItem.setIsLiked(LIKED);
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					Log.d("Loggg", timeline.get(position).getIsLiked());
					timelineItem.setLikes(""+(Integer.parseInt(timelineItem.getLikes())+1));
					notifyDataSetChanged();
					liked = true;
					doAction();
				}
			}
		});	
		

		holder.favorites.setText(timelineItem.getFavorites());
		holder.favoritesIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Three cases: a direct favorite is undone with unfavorite; a recipe saved to a
				// list is removed with deleteFromList; otherwise the picker opens, and the request
				// is sent from the user's choice there.
				if(timelineItem.getIsFavorited().equals(FAVORITED))
				{	
					timelineItem.setIsFavorited(UNFAVORITED);
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					timelineItem.setFavorites(""+(Integer.parseInt(timelineItem.getFavorites())-1));
					notifyDataSetChanged();
					unfavorited = true;
					undoAction();
				}
				else if (timelineItem.getIsListed().equals("1")) {
					// Any value other than "1" makes the icon test below show the recipe as not
					// listed.
					timelineItem.setIsListed("unfavorite");
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					timelineItem.setFavorites(""+(Integer.parseInt(timelineItem.getFavorites())-1));
					notifyDataSetChanged();
					unfavorited = true;
					deleteFromList();
				}else	
				{
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					showDialogList();
				}
			}
		});	
		

		holder.rechefs.setText(timelineItem.getRechefs());
		holder.rechefsIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same optimistic toggle as likes, sending rechef or unrechef.
				if(timelineItem.getIsRechefed().equals(RECHEFED))
				{	
					timelineItem.setIsRechefed(UNRECHEFED);
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					timelineItem.setRechefs(""+(Integer.parseInt(timelineItem.getRechefs())-1));
					notifyDataSetChanged();
					unrechefed = true;
					undoAction();
				}
				else
				{	
					timelineItem.setIsRechefed(RECHEFED);
					toUserId =timelineItem.getUser_id();
					recipeId = timelineItem.getId();
					recipePosition = position;
					timelineItem.setRechefs(""+(Integer.parseInt(timelineItem.getRechefs())+1));
					notifyDataSetChanged();
					rechefed = true;
					doAction();
				}
			}
		});	

		holder.comments.setText(timelineItem.getComments());
		// Opens the comments screen with the recipe id and the poster's id.
		holder.commentsIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openComments = new Intent(v.getContext(),Comments.class);

				Bundle extras = new Bundle();
				extras.putString("recipe_id", timelineItem.getId());
				extras.putString("user_id", timelineItem.getUser_id());
				openComments.putExtras(extras);

				v.getContext().startActivity(openComments);
			}
		});

		holder.optionsIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recipeId = timelineItem.getId();
				toUserId = timelineItem.getUser_id();
				deletedRecipePosition = position;
				System.out.println("FFFF" + timelineItem.getUser_id() );
				// Only the poster's own recipes offer the options menu; the target fields are set
				// even when the menu is not shown.
				if(timelineItem.getUser_id().equals(userId))
					showPopup(v);
			}
		});


		// Icons are set on every bind, since a recycled row may still show the previous post's
		// state; a favorite or a list entry both show the filled favorite icon.
		if(timelineItem.getIsLiked().equals(LIKED))
		{
			holder.likesIcon.setBackgroundResource(R.drawable.liked);
		}else
		{
			holder.likesIcon.setBackgroundResource(R.drawable.icon4likes);
		}

		if(timelineItem.getIsFavorited().equals(FAVORITED) || timelineItem.getIsListed().equals("1"))
		{
			holder.favoritesIcon.setBackgroundResource(R.drawable.favorited);
		}else
		{
			holder.favoritesIcon.setBackgroundResource(R.drawable.icon4favorites);
		}

		if(timelineItem.getIsRechefed().equals(RECHEFED))
		{
			holder.rechefsIcon.setBackgroundResource(R.drawable.rechefed);
		}else
		{
			holder.rechefsIcon.setBackgroundResource(R.drawable.icon4rechefies);
		}


		String myURL = resultUrl.concat(timelineItem.getId().concat(ext));
		ImageLoader.getInstance().displayImage(myURL, holder.result);
		// The tap hands the whole Chefie to ViewRecipe as JSON under "chefie".
		holder.result.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openViewRecipe = new Intent(v.getContext(), ViewRecipe.class);
				openViewRecipe.putExtra("chefie", new Gson().toJson(timelineItem));		
				v.getContext().startActivity(openViewRecipe);

			}
		});

		return row;
	}


	/**
	 * Turns a "yyyy-MM-dd kk:mm:ss" timestamp, read as GMT+3, into a label of its largest nonzero
	 * unit: weeks past 7 days, else days, hours, minutes or seconds. Returns an empty string when
	 * the date is not later than now or cannot be parsed.
	 */
	public String getElapsedTime(String date)
	{
		long elapsedTime;
		String timeE = new String();


		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));

		// Now is formatted and parsed again with the same pattern, so both times are cut to whole
		// seconds in the same zone.
		String currentDT = sdf.format(new Date());

		Date dpDate;
		try {
			dpDate = sdf.parse(date);

			Date currentDate = sdf.parse(currentDT);

			long diff = currentDate.getTime() - dpDate.getTime();

			// Example: a diff of 3,725,000 ms gives 5 seconds, 2 minutes (62 % 60), 1 hour and 0
			// days, so the label is "1h".
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);



			if(diffDays > 0)
			{
				// Weeks are used only past 7 days, by whole division: 7 days gives "7d", 15 days
				// gives "2w".
				if(diffDays > 7)
				{
					elapsedTime = diffDays / 7;
					timeE = (elapsedTime + "w");
				}else {
					elapsedTime = diffDays;
					timeE = (elapsedTime + "d");
				}
			}else if (diffHours > 0) {
				elapsedTime = diffHours;
				timeE = (elapsedTime + "h");
			}else if (diffMinutes > 0) {
				elapsedTime = diffMinutes;
				timeE = (elapsedTime + "m");
			}else if (diffSeconds > 0) {
				elapsedTime = diffSeconds;
				timeE = (elapsedTime + "s");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return timeE;
	}

	/**
	 * Child views of one row, looked up once per inflated row and kept as its tag.
	 */
	static class ViewHolder
	{
		TextView tName;
		TextView rechefer;
		TextView tDate;
		TextView username;
		TextView likes;
		TextView favorites;
		TextView rechefs;
		TextView comments;

		ImageView recheferIcon;
		RoundedImageView avatar;
		ImageView likesIcon;
		ImageView favoritesIcon;
		ImageView rechefsIcon;
		ImageView commentsIcon;
		ImageView optionsIcon;
		ImageView result;
	}

	/**
	 * Receives page fetches, list fetches and, through answerFor, every action. An empty list
	 * answer ("[]") is ignored. A String answer acknowledges an action, and only a pending delete
	 * changes data, removing the row at deletedRecipePosition. A List answer is told apart by its
	 * first element's class; cast or index errors are logged and the answer dropped.
	 */
	@Override
	public void onResponse(Object response) {
		
		
			try {
				if (!response.toString().equals("[]")) {
					if ( response.getClass() == String.class ) {
						Log.d("test",response.toString());
						// Clears the first flag still set; actionSent clears the action flags
						// right after sending, so a pending delete is the case that changes data
						// here.
						if(liked)
							liked=false;
						else if (unliked)
							unliked=false;
						else if (favorited)
							favorited = false;
						else if (unfavorited)
							unfavorited = false;
						else if (rechefed)
							rechefed = false;
						else if (unrechefed)
							unrechefed = false;
						else if(delete)
						{
							timeline.remove(deletedRecipePosition);
							notifyDataSetChanged();
							delete=false;

						}

					}else {
						Log.d("test2",response.toString());
						List<Object> obj=(List<Object>) response;

						// A page of posts is appended after the rows already shown.
						if (obj.get(0).getClass() == Chefie.class) {
						for (int i = 0; i < obj.size(); i++) {
							timeline.add((Chefie)obj.get(i));

						}
						// drop later rechefs of a recipe that is already rechefed above
						for (int i = 0 ; i< timeline.size(); i++) {
							if (timeline.get(i).getIsRechef().equals("1")) {
								// Example: rechef rows of recipe 7 at indexes 2 and 5 leave only
								// index 2; j-- re-checks the index that the next row shifts into.
								// The scan covers the whole timeline, not only the new page.
								for ( int j = i+1 ; j <timeline.size(); j++) {
									if (timeline.get(j).getIsRechef().equals("1") ) {
										if (timeline.get(j).getId().equals(timeline.get(i).getId()))
										{
										timeline.remove(j);
										j--;
										}
									}
								}
							}
						}
						notifyDataSetChanged();
						
					}else if (obj.get(0).getClass() == ListEntity.class ) {
						// Rebuilt in place with Favorites at 0 and the add-list entry last; the
						// log reads i + 1 because Favorites holds index 0.
						listEntities.clear();
						listEntities.add(new ListEntity(activity.getResources().getString(R.string.favorites_list)));
						for (int i = 0; i < obj.size(); i++) {
							listEntities.add((ListEntity)obj.get(i));
							Log.d("listEntities",  listEntities.get(i + 1).getTitle());
						}
						listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
					}
					
					}
				}


			} catch (ClassCastException e) {
				e.printStackTrace();
			}catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
			

		
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		Log.d("Error",error.toString());
		// Nothing was done: a recipe whose delete failed stays in the list
		delete = false;
	}

	/**
	 * Saves the recipe to the list chosen in the picker (listId); on failure answerFor sets listed
	 * back to "0" and takes one from the favorite count.
	 */
	private void addToList() {
		ApiLists.addToList(userId, userPassword, recipeId, listId, toUserId, activity, answerFor("addToList"));
		actionSent();

	}
	/**
	 * On failure answerFor marks the recipe listed again and adds one back to the favorite count.
	 */
	private void deleteFromList() {
		ApiLists.deleteFromList(userId, userPassword, recipeId, activity, answerFor("deleteFromList"));
		actionSent();

	}

	private void addToFavorites() {
		
		ApiChefies.doRecipeAction(userId, userPassword, recipeId, toUserId,FAVORITE, activity, answerFor(FAVORITE));
		actionSent();
	}

	/**
	 * Sends lastDate as the cursor with this adapter as callback, so onResponse appends the posts
	 * that come back.
	 */
	private void addMore() {


		ApiChefies.getTimeline(userId, userPassword, lastDate, activity, this);
	}

	/**
	 * Maps the set flag to the action string; answerFor is built before actionSent so the callback
	 * still names this action.
	 */
	private void doAction() {


		if(liked)
			tempAction = LIKE;
		else if (favorited)
			tempAction = FAVORITE;

		else if (rechefed)
			tempAction = RECHEF;

		ApiChefies.doRecipeAction(userId, userPassword, recipeId,
				toUserId,tempAction, activity, answerFor(tempAction));
		actionSent();
	}

	/**
	 * Hands on the answer to the action on the row at recipePosition; when the action fails, the
	 * row's count and icon show as before it.
	 */
	private GarnoliaNetworkInterface answerFor(final String action) {
		// A delete skips the row lookup, since the options click sets deletedRecipePosition, not
		// recipePosition. The row is captured now, so later clicks that move recipePosition do not
		// change which row is reverted.
		final Chefie item = action.equals(DELETE_RECIPE) ? null : timeline.get(recipePosition);
		return new GarnoliaNetworkInterface() {
			@Override
			public void onResponse(Object response) {
				MyTimelineAdapter.this.onResponse(response);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// undone is +1 for actions that took something away (un... and deleteFromList) and
				// -1 for those that added, so the revert goes the other way. Example: a failed
				// "unlike" sets liked and adds 1; a failed "addToList" sets listed to "0" and
				// subtracts 1 from favorites.
				int undone = action.startsWith("un") || action.equals("deleteFromList") ? 1 : -1;
				if (action.endsWith(LIKE)) {
					item.setIsLiked(undone > 0 ? LIKED : UNLIKED);
					item.setLikes("" + (Integer.parseInt(item.getLikes()) + undone));
				} else if (action.endsWith(RECHEF)) {
					item.setIsRechefed(undone > 0 ? RECHEFED : UNRECHEFED);
					item.setRechefs("" + (Integer.parseInt(item.getRechefs()) + undone));
				} else if (item != null) {
					if (action.endsWith(FAVORITE))
						item.setIsFavorited(undone > 0 ? FAVORITED : UNFAVORITED);
					else
						item.setIsListed(undone > 0 ? "1" : "0");
					item.setFavorites("" + (Integer.parseInt(item.getFavorites()) + undone));
				}
				notifyDataSetChanged();
				MyTimelineAdapter.this.onErrorResponse(error);
			}
		};
	}

	/** The action is sent: no flag of it stays set, for a later action to be sent as. */
	private void actionSent() {
		liked = unliked = favorited = unfavorited = rechefed = unrechefed = false;
	}

	/**
	 * Same shape as doAction for removing actions; delete is checked last, so it is chosen only
	 * when no un... flag is set, which actionSent ensures after each earlier request.
	 */
	private void undoAction() {

		if(unliked)
			tempAction = UNLIKE;
		else if (unfavorited)
			tempAction =UNFAVORITE;
		else if (unrechefed)
			tempAction = UNRECHEF;
		else if (delete)
			tempAction = DELETE_RECIPE;

		ApiChefies.undoRecipeAction(userId, userPassword, recipeId,tempAction, activity, answerFor(tempAction));
		actionSent();

	}

	/**
	 * Passes the logged-in user's id and the current recipeId.
	 */
	private void goToLikers() {

		openUsers = new Intent(context,Users.class);
		openUsers.putExtra("likers_userId", userId);
		openUsers.putExtra("likers_recipeId", recipeId);
		activity.startActivity(openUsers);

	}
	
	private void getLists() {
		// A user with no list yet is still offered Favorites and the add-list entry.
		listEntities.clear();
		listEntities.add(new ListEntity(activity.getResources().getString(R.string.favorites_list)));
		listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
		// The fetched lists arrive in onResponse, which rebuilds listEntities around them.
		ApiLists.getLists(userId, userPassword, activity, this);
	}
	/**
	 * Opens the picker over listEntities for the recipe at recipePosition; the new adapter is kept
	 * in the static field for listAdded.
	 */
	private void showDialogList() {

		myListsAdapter = new MyPopupListAdapter(listEntities, recipeId, toUserId, activity);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		View convertView = activity.getLayoutInflater().inflate(R.layout.popup_list,null);
		alertDialog.setView(convertView);
		alertDialog.setTitle(R.string.popup_list_title);
		alertDialog.setNegativeButton(R.string.list_cancel,
		        new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                
		            }
		        });
		final AlertDialog dialog = alertDialog.show();
		ListView listView =(ListView) convertView.findViewById(R.id.popup_list_list);
		listView.setAdapter(myListsAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		    	// Index 0 is Favorites, a direct favorite; the last index opens AddList and leaves
		    	// the picker open; any other index saves the recipe to that list by its id.
		    	if(i == 0)
		    	{
		    		timeline.get(recipePosition).setIsFavorited("1");
		    		timeline.get(recipePosition).setFavorites(""+(Integer.parseInt(timeline.get(recipePosition).getFavorites())+1));
		    		notifyDataSetChanged();
		    		favorited = true;
		    		addToFavorites();
			    	dialog.dismiss();
		    	}else if (i == listEntities.size()-1 ) {
					goToAddList();
				}
		    	else
		    	{
		    		Log.d("ListId", listEntities.get(i).getId());
		    		listId = listEntities.get(i).getId();
		    		timeline.get(recipePosition).setIsListed("1");
		    		timeline.get(recipePosition).setFavorites(""+(Integer.parseInt(timeline.get(recipePosition).getFavorites())+1));
		    		notifyDataSetChanged();
		    		addToList();
			    	dialog.dismiss();
		    	}
		    }
		});
		

		}
	
	/**
	 * Static, so the hosting activity must forward its own onActivityResult here for the picker to
	 * see a list made on the AddList screen.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_LIST:
			listAdded(resultCode, data);
			break;
		}
	}
	
	private void goToAddList() {
		Intent intent = new Intent(activity, AddList.class);
		activity.startActivityForResult(intent, ADD_LIST);
	}
	/**
	 * On RESULT_OK replaces the lists with the "addedLists" JSON extra, reversed and wrapped in
	 * the Favorites and add-list entries, and hands them to the picker's adapter; other result
	 * codes leave the lists as they were.
	 */
	private static void listAdded(int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			listEntities.clear();
			Type listType = new TypeToken<List<ListEntity>>(){}.getType();
			listEntities = new Gson().fromJson(data.getStringExtra("addedLists"), listType);
			Collections.reverse(listEntities);
			listEntities.add(0, new ListEntity(activity.getResources().getString(R.string.favorites_list)));
			listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
			myListsAdapter.setListEntities(listEntities);
			myListsAdapter.notifyDataSetChanged();
			break;
		}
	}
	
	/**
	 * Only the delete item is handled: it marks a pending delete and sends it, and the row goes
	 * only when a String answer acknowledges it.
	 */
	public void showPopup(View v) {
	    PopupMenu popup = new PopupMenu(context, v);
	    MenuInflater inflater = popup.getMenuInflater();
	    inflater.inflate(R.menu.timeline_popup_menu, popup.getMenu());
	     popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
	            @Override
	            public boolean onMenuItemClick(MenuItem item) {
	                switch (item.getItemId()) {
	                    case R.id.action_delete:
	                        //delete recipe
	                    	delete = true;
	                    	undoAction();
	                        return true;
	                    default:
	                        return false;
	                }
	            }
	        });
	    popup.show();
	}

}
