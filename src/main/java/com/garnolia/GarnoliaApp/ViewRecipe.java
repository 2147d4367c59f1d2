/*
 * Shows one recipe passed in as JSON through the "chefie" intent extra. It fills the text and
 * count views, loads the owner's avatar and the final photo from URLs built from ids, and asks the
 * server which ingredient and preparation photos exist. The like, rechef and favorite buttons flip
 * a "1"/"0" state string, change the shown count at once and set a Boolean flag. doAction or
 * undoAction read that flag to pick the action name to send, and actionSent then clears it. Every
 * API call passes this activity as the callback, and onResponse tells the replies apart by their
 * runtime class. Favoriting opens a dialog over listEntities, whose first entry is Favorites,
 * whose last entry opens AddList, and whose middle entries are the user's own lists.
 */
package com.garnolia.GarnoliaApp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.adapter.MyPopupListAdapter;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.entity.RecipePhotos;
import com.garnolia.GarnoliaApp.main.Timeline;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The SimpleDateFormat lint warning is suppressed for the formatter built with an explicit pattern
 * and time zone in getElapsedTime.
 */
@SuppressLint("SimpleDateFormat")
public class ViewRecipe extends BaseActivity implements GarnoliaNetworkInterface{

	/**
	 * Action names sent as tempAction: doAction sends like, favorite or rechef, and undoAction
	 * sends the un- forms or deleteRecipe.
	 */
	private static final String UNFAVORITE = "unfavorite";
	/**
	 * State values as the Chefie strings carry them, with "1" for set and "0" for not set.
	 */
	private static final String FAVORITED = "1";

	private static final String RECHEFED = "1";

	private static final String LIKED = "1";

	/**
	 * Request code for AddList, matched in onActivityResult.
	 */
	private static final int ADD_LIST = 1;
	private static final String DELETE_RECIPE = "deleteRecipe";

	private static final String FAVORITE = "favorite";

	private static final String UNFAVORITED = "0";

	private static final String UNLIKED = "0";

	private static final String UNRECHEFED = "0";

	private static final String RECHEF = "rechef";

	private static final String LIKE = "like";

	private static final String UNRECHEF = "unrechef";

	private static final String UNLIKE = "unlike";

	static InputStream is = null;	


	Gson gson = new Gson();
	Intent openComments;

	ImageView result,ingResult,prepResult,avatar,topAcc,botAcc;
	/**
	 * A full image URL is prefix + id + ext, so recipe id "42" gives resultUrl + "42.jpg"; the
	 * avatar uses the owner's user id instead.
	 */
	String resultUrl = "http://foodapp.example/services/application/pics/chefie/final/";
	String ingUrl = "http://foodapp.example/services/application/pics/chefie/ingredients/";
	String prepUrl = "http://foodapp.example/services/application/pics/chefie/preparation/";
	String avatarUrl ="http://foodapp.example/services/application/pics/user/avatar/";
	String myIngURL,myFinalURL,myPrepURL,myAvatarURL;
	String ext = ".jpg";
	String recipeId,toUserId, top_acc, bot_acc;
	Chefie chefie = new Chefie();
	Button bLike,bRechef,bFavorite,bComments,bOptions;
	/**
	 * Copied from the Chefie in onCreate and flipped on each click; their current value picks the
	 * branch the next click takes.
	 */
	String isLiked,isRechefed,isFavorited,isListed,rUsername;
	Activity activity;
	String userId,userPassword;

	/**
	 * Set by a click handler just before doAction or undoAction, which read them to choose
	 * tempAction; actionSent clears them all right after the request is queued.
	 */
	Boolean liked = false,unliked = false, favorited = false, unfavorited = false;
	Boolean rechefed = false, unrechefed = false;

	/**
	 * tempAction keeps its last value when no flag is set at the time of a send.
	 */
	String actionResult, actionUrl, tempAction;

	String recipeTitle;

	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_recipe);
		
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F24949")));
		
		// Credentials fall back to the string "Default" when nothing is stored; every request
		// below sends them.
		SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);

		userId = shared_preferences.getString("userId", "Default");
		userPassword = shared_preferences.getString("userPassword", "Default");

		activity = this;

		TextView username,favorites,rechefs,tDate,comments, ingredintes, 
		recipe, cuisine, type ,event,likes;

		username = (TextView) findViewById(R.id.tUsername);
		tDate = (TextView)  findViewById(R.id.tDate);


		//DetailView
		likes = (TextView) findViewById(R.id.detailedLikesC);
		favorites = (TextView) findViewById(R.id.detailedFavoritesC);
		rechefs = (TextView) findViewById(R.id.detailedRechefsC);
		type  = (TextView) findViewById(R.id.detailedTypeR);
		comments  = (TextView) findViewById(R.id.detailedCommentsC);
		ingredintes = (TextView) findViewById(R.id.addIng);
		recipe=(TextView) findViewById(R.id.addPrep);
		cuisine=(TextView) findViewById(R.id.detailedCuisineR);
		event= (TextView) findViewById(R.id.detailedEventR);

		avatar=(ImageView) findViewById(R.id.recipeAvatar);
		// toUserId and rUsername are only filled when the "chefie" extra is present.
		avatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		    
				System.out.println("AVATARINGsss");
				Intent openViewProfile = new Intent(ViewRecipe.this,ViewProfile.class);
				Bundle b = new Bundle();					
				b.putString("view_user_id", toUserId);
				b.putString("username", rUsername);
				openViewProfile.putExtras(b);
				startActivity(openViewProfile);
			} 
		});
		topAcc=(ImageView) findViewById(R.id.topAccessory);
		botAcc=(ImageView) findViewById(R.id.bottomAccessory);

		ingResult=(ImageView) findViewById(R.id.detailedIngredientsImage);
		prepResult=(ImageView) findViewById(R.id.detailedPreparationImage);

		//ImageView for Detailed View
		result=(ImageView) findViewById(R.id.detailedResultImage);

		// The whole screen is built from this JSON; the fields copied below are the working state
		// the buttons change.
		if(getIntent().getStringExtra("chefie")!= null){

			Type chefieType = new TypeToken<Chefie>() {}.getType();
			chefie = gson.fromJson(getIntent().getStringExtra("chefie"),chefieType);

			recipeId = chefie.getId();
			toUserId = chefie.getUser_id();
			bot_acc  = chefie.getBot_acc();
			top_acc  = chefie.getTop_acc();
			isLiked  = chefie.getIsLiked();
			isRechefed  = chefie.getIsRechefed();
			isFavorited  = chefie.getIsFavorited();
			isListed  = chefie.getIsListed();
			rUsername = chefie.getUsername();

			//Fill screen with pre-loaded data

			likes.setText(chefie.getLikes());
			ingredintes.setText(chefie.getIngredients());
			recipe.setText(chefie.getRecipe());
			cuisine.setText(chefie.getCuisine());
			type.setText(chefie.getType());
			event.setText(chefie.getEvent());	
			// Shows the post time as a short age such as "3h"; see getElapsedTime.
			tDate.setText(getElapsedTime(chefie.getDate()));
			username.setText(rUsername);
			favorites.setText(chefie.getFavorites());
			rechefs.setText(chefie.getRechefs());
			comments.setText(chefie.getComments());

			// Collect all lists
			//Here we have to populate the list selection pop up
			getLists();

		}

		// The recipe name shows in the action bar title with a leading space.
		getActionBar().setTitle(" " + chefie.getName());

		bComments = (Button) findViewById(R.id.viewRecipe_bComments);
		bComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {		   
				// Comments gets the recipe id and the recipe owner's id.
				openComments = new Intent(v.getContext(),Comments.class);	
				Bundle b = new Bundle();					
				b.putString("recipe_id", recipeId);
				b.putString("user_id",toUserId);
				openComments.putExtras(b);				 
				v.getContext().startActivity(openComments);				 
			}
		});

		bLike = (Button) findViewById(R.id.bLike);

		bLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Liked already, so this click unlikes: a count of "5" becomes "4", and the count
				// string must parse as an integer. The ids are read again from chefie before
				// undoAction sends "unlike".
				if(isLiked.equals("1")){

					isLiked = "0";
					System.out.println("in1");
					chefie.setLikes(""+(Integer.parseInt(chefie.getLikes())-1));
					likes.setText(chefie.getLikes());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					unliked = true;
					v.setBackgroundResource(R.drawable.detailed2view2like2button); 

					undoAction();
				}
				else{
					isLiked = "1";
					// Not liked: the count goes up by one, the button turns selected, and doAction
					// sends "like" with the owner id.
					chefie.setLikes(""+(Integer.parseInt(chefie.getLikes())+1));
					likes.setText(chefie.getLikes());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					liked = true;
					v.setBackgroundResource(R.drawable.detailed2view2like2button2selected);		    		

					doAction();
				}

			}
		});

		bRechef = (Button) findViewById(R.id.bRechef);

		bRechef.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as like: "1" sends unrechef through undoAction, anything else sends
				// rechef through doAction.
				if(isRechefed.equals("1")){
					isRechefed = "0";
					chefie.setRechefs(""+(Integer.parseInt(chefie.getRechefs())-1));
					rechefs.setText(chefie.getRechefs());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					unrechefed = true;
					v.setBackgroundResource(R.drawable.detailed2view2rechef2button);
					undoAction();
				}
				else{

					isRechefed = "1";
					chefie.setRechefs(""+(Integer.parseInt(chefie.getRechefs())+1));
					rechefs.setText(chefie.getRechefs());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					rechefed = true;
					v.setBackgroundResource(R.drawable.detailed2view2rechef2button2selected);  
					doAction();

				}

			}
		});

		bFavorite = (Button) findViewById(R.id.bFavorite);

		bFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Three cases. If favorited, unfavorite through undoAction. If saved in a custom
				// list, remove it through deleteFromList. Otherwise open the list dialog.
				if(isFavorited.equals("1")){			
					isFavorited = "0";
					chefie.setFavorites(""+(Integer.parseInt(chefie.getFavorites())-1));
					favorites.setText(chefie.getFavorites());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					unfavorited = true;				
					v.setBackgroundResource(R.drawable.detailed2view2favorite2button);
					undoAction();

				}
				else if(isListed.equals("1")){

					// Leaving a custom list lowers the same favorites count that adding to a list
					// raised.
					isListed = "0";
					chefie.setFavorites(""+(Integer.parseInt(chefie.getFavorites())-1));
					favorites.setText(chefie.getFavorites());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					unfavorited = true;				
					v.setBackgroundResource(R.drawable.detailed2view2favorite2button);
					deleteFromList();

				}
				else{

					// The count is raised before any list is chosen; cancelling the dialog
					// subtracts it back in its onCancel listener.
					isFavorited = "1";
					chefie.setFavorites(""+(Integer.parseInt(chefie.getFavorites())+1));
					favorites.setText(chefie.getFavorites());
					toUserId = chefie.getUser_id();
					recipeId = chefie.getId();
					favorited = true;

					showDialogList(v);

				}

			}
		});

		bOptions = (Button) findViewById(R.id.viewRecipe_bOptions);
		bOptions.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the recipe's owner gets the options menu, whose one handled item deletes
				// the recipe.
				if(chefie.getUser_id().equals(userId))
					showPopup(view);
			}
		});

		final TextView comment = (TextView) findViewById(R.id.detailedComments);

		// Initial button looks come from the server state; favorite shows as selected when the
		// recipe is either favorited or in a custom list.
		if(chefie.getIsLiked().equals("1")){

			bLike.setBackgroundResource(R.drawable.detailed2view2like2button2selected); 	
		}

		else{
			bLike.setBackgroundResource(R.drawable.detailed2view2like2button); 
		}

		if(chefie.getIsFavorited().equals("1") || chefie.getIsListed().equals("1")){

			bFavorite.setBackgroundResource(R.drawable.detailed2view2favorite2button2selected); 	
		}

		else{
			bFavorite.setBackgroundResource(R.drawable.detailed2view2favorite2button); 
		}

		if(chefie.getIsRechefed().equals("1")){

			bRechef.setBackgroundResource(R.drawable.detailed2view2rechef2button2selected); 	
		}

		else{
			bRechef.setBackgroundResource(R.drawable.detailed2view2rechef2button); 
		}

		//Singular labels when a count is exactly one
		if(Integer.parseInt(chefie.getComments())==1){					

			// Each label switches to singular only when its count parses to exactly 1.
			comment.setText("comment");


		}					
		if(Integer.parseInt(chefie.getLikes())==1){							 

			final TextView like = (TextView) findViewById(R.id.detailedLikes);
			like.setText("like");
		}
		if(Integer.parseInt(chefie.getFavorites())==1){
			final TextView favorite = (TextView) findViewById(R.id.detailedFavorites);	
			favorite.setText("favorite");			 
		}
		if(Integer.parseInt(chefie.getRechefs())==1){							
			final TextView rechef = (TextView) findViewById(R.id.detailedRechefs);
			rechef.setText("rechef");							
		}		
		//Load the pre-loaded images from the server into the ImagesView
		//AVATAR
		myAvatarURL =avatarUrl.concat(toUserId.concat(ext));	
		// The avatar URL uses the owner's user id, not the recipe id.
		ImageLoader.getInstance().displayImage(myAvatarURL, avatar);


		//FINAL URL	
		myFinalURL = resultUrl.concat(recipeId.concat(ext));	
		System.out.println(myFinalURL);
		ImageLoader.getInstance().displayImage(myFinalURL, result);

		// The reply, a RecipePhotos, decides in onResponse whether the ingredient and preparation
		// images are loaded.
		getRecipePhotos();
	}

	/**
	 * Parses the date and the current time with one formatter fixed to GMT+3, so the difference
	 * does not depend on the device zone. It returns only the largest unit. A 10-day difference
	 * gives "1w" (10/7), 7 days gives "7d" because weeks need more than 7, and 3h 20m gives "3h".
	 * A zero or negative difference, or an unparseable date, gives "".
	 */
	public String getElapsedTime(String date){
		final String OLD_FORMAT = "yyyy-MM-dd kk:mm:ss";    
		String timeE = new String();


		SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));

		// Formatting now and parsing it back drops the milliseconds, so both ends of the
		// difference are whole seconds.
		String currentDT = sdf.format(new Date());
		Date dpDate;

		try {	
			dpDate = sdf.parse(date);			
			long diff = sdf.parse(currentDT).getTime() - dpDate.getTime();
			long diffSeconds = diff / 1000 % 60;
			long diffMinutes = diff / (60 * 1000) % 60;
			long diffHours = diff / (60 * 60 * 1000) % 24;
			long diffDays = diff / (24 * 60 * 60 * 1000);

			if(diffDays>0){
				if(diffDays>7){
					timeE= Long.toString(diffDays/7)+"w";	
				}
				else{
					timeE= Long.toString(diffDays)+"d";
				}
			}
			else if(diffHours>0){
				timeE= Long.toString(diffHours)+"h";				
			}
			else if(diffMinutes>0){
				timeE= Long.toString(diffMinutes)+"m";
			}
			else if(diffSeconds>0){
				timeE= Long.toString(diffSeconds)+"s";
			}		

		} 			
		catch (ParseException e) {			
			e.printStackTrace();		
		}
		return timeE;
	}

	@Override
	public void onResponse(Object response) {

		// An empty JSON array is ignored. An empty list of lists keeps the Favorites and add-list
		// entries that getLists seeded.
		if(!response.toString().equals("[]")){
			// Action replies arrive as String. delete is not among the flags actionSent clears, so
			// it is still set when the reply comes and opens Timeline.
			if(response.getClass() == String.class){
				Log.d("test",response.toString());
				if(liked){
					liked = false;
				}
				else if(unliked){
					unliked = false;
				}
				else if(favorited){
					favorited = false;
				}
				else if(unfavorited){
					unfavorited = false;
				}
				else if(rechefed){
					rechefed = false;
				}
				else if(unrechefed){
					unrechefed = false;
				}
				else if(delete){
					startActivity(new Intent(this, Timeline.class));
					delete = false;
				}
			}
			else if(response.getClass() == RecipePhotos.class){
				RecipePhotos recipePhoto = (RecipePhotos) response;
				if(recipePhoto.getIsIng()){
					myIngURL = ingUrl.concat(recipeId.concat(ext));		

					ImageLoader.getInstance().displayImage(myIngURL, ingResult);
				}
				if(recipePhoto.getIsPrep()){
					myPrepURL = prepUrl.concat(recipeId.concat(ext));		

					ImageLoader.getInstance().displayImage(myPrepURL, prepResult);
				}
			}
			else{
				// Any other reply is a list; it counts as the user's lists only when the first
				// element is a ListEntity. With 2 server lists, the result has size 4: Favorites
				// at 0, the lists at 1 and 2, and add-list at 3. This is why the log reads index i
				// + 1.
				List<Object> obj = (List<Object>) response;
				if(obj.get(0).getClass() == ListEntity.class){
					listEntities.clear();
					listEntities.add(new ListEntity(activity.getResources().getString(R.string.favorites_list)));
					for(int i = 0;i<obj.size();i++){
						listEntities.add((ListEntity) obj.get(i));
						Log.d("listEntities",listEntities.get(i + 1).getTitle());
					}
					listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
				}
			}
		}
	}

	/**
	 * The counts and button backgrounds changed before the request stay as they are when it fails.
	 */
	@Override
	public void onErrorResponse(VolleyError error) {
		// Nothing was done: a delete that failed stays on this screen
		delete = false;
	}

	/**
	 * Asks which optional photos this recipe has; the reply is handled in onResponse.
	 */
	private void getRecipePhotos() {
		ApiChefies.recipePhoto(recipeId,activity,this);
	}

	/**
	 * The checks run in the order like, favorite, rechef, and the first set flag wins. Unlike
	 * undoAction, this request also carries the owner id.
	 */
	private void doAction() {
		if(liked){
			tempAction = LIKE;
		}
		else if(favorited){
			tempAction = FAVORITE;
		}
		else if(rechefed){
			tempAction = RECHEF;
		}
		ApiChefies.doRecipeAction(userId, userPassword,recipeId,toUserId,tempAction,activity,this);
		actionSent();
	}

	/** The action is sent: no flag of it stays set, for a later action to be sent as. */
	private void actionSent() {
		liked = unliked = favorited = unfavorited = rechefed = unrechefed = false;
	}

	/**
	 * The checks run in the order unlike, unfavorite, unrechef, then delete. A delete from the
	 * popup reaches DELETE_RECIPE because actionSent has already cleared the other flags.
	 */
	private void undoAction() {
		if(unliked){
			tempAction = UNLIKE;
		}
		else if(unfavorited){
			tempAction = UNFAVORITE;
		}
		else if(unrechefed){
			tempAction = UNRECHEF;
		}
		else if(delete){
			tempAction = DELETE_RECIPE;
		}
		ApiChefies.undoRecipeAction(userId, userPassword,recipeId,tempAction, activity,this);
		actionSent();
	}

	/**
	 * Set from the chosen dialog row just before addToList sends it.
	 */
	String listId;

	/**
	 * Set only by the popup's delete item and cleared only in onResponse or onErrorResponse.
	 */
	boolean delete;
	/**
	 * Keeps the anchor view in the view field; any menu item other than action_delete is left
	 * unhandled.
	 */
	public void showPopup(View v) {
		this.view = v;
		PopupMenu popup = new PopupMenu(getApplicationContext(), v);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.timeline_popup_menu, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
				case R.id.action_delete:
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
	/**
	 * Rebuilt each time showDialogList runs; listAdded reaches it through this field.
	 */
	MyPopupListAdapter myPopupListAdapter;
	/**
	 * Rule kept by getLists, onResponse and listAdded: index 0 is Favorites, the last index opens
	 * AddList, and the user's lists sit between them. onItemClick depends on this order.
	 */
	List<ListEntity> listEntities = new ArrayList<ListEntity>();

	/**
	 * Seeds the two fixed entries before the request, so the dialog works even before a reply. A
	 * non-empty reply then rebuilds the whole list.
	 */
	private void getLists() {
		// A user with no list yet is still offered Favorites and the add-list entry.
		listEntities.add(new ListEntity(activity.getResources().getString(R.string.favorites_list)));
		listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
		ApiLists.getLists(userId, userPassword,activity,this);
	}
	/**
	 * Sends the list chosen in the dialog (listId) along with the recipe and owner ids.
	 */
	private void addToList() {
		ApiLists.addToList(userId, userPassword,recipeId,listId,toUserId,activity,this);
		actionSent();
	}
	/**
	 * Sends FAVORITE directly rather than through doAction, so the choice does not depend on which
	 * flags are set.
	 */
	private void addToFavorites() {		
		ApiChefies.doRecipeAction(userId, userPassword,recipeId,toUserId,FAVORITE,activity,this);
		actionSent();
	}
	/**
	 * Sends no list id, only the recipe id and the credentials.
	 */
	private void deleteFromList() {
		ApiLists.deleteFromList(userId, userPassword, recipeId, activity, this);
		actionSent();
	}

	/**
	 * v is the favorite button and is restyled when a row is picked. The Cancel button and back
	 * both cancel the dialog and undo the +1 made in the click handler. A pick closes it with
	 * dismiss(), which does not run onCancel, so the raised count stays.
	 */
	private void showDialogList(final View v){
		myPopupListAdapter = new MyPopupListAdapter(listEntities, recipeId, toUserId, activity);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

		LayoutInflater inflater = activity.getLayoutInflater();
		View convertView = inflater.inflate(R.layout.popup_list, null);
		alertDialog.setView(convertView);
		alertDialog.setTitle(R.string.popup_list_title);

		alertDialog.setNegativeButton(R.string.list_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				isFavorited = "0";
				favorited = false;
				chefie.setFavorites(""+(Integer.parseInt(chefie.getFavorites())-1));
				((TextView) findViewById(R.id.detailedFavoritesC)).setText(chefie.getFavorites());
			}
		});
		final AlertDialog dialog = alertDialog.show();
		// The list lives in the custom layout, so it is looked up in convertView, not in the
		// activity.
		ListView lv = (ListView) convertView.findViewById(R.id.popup_list_list);

		lv.setAdapter(myPopupListAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// Row 0 is Favorites. The last row opens AddList and leaves the dialog open so the
				// refreshed adapter can show the new list. Any other row is a custom list.
				if(position == 0){	
					isFavorited = "1";
					v.setBackgroundResource(R.drawable.detailed2view2favorite2button2selected);	
					favorited = true;
					addToFavorites();
					dialog.dismiss();
				}
				else if(position == listEntities.size()-1){
					goToAddList();
				}
				else{
					// Marking isListed "1" and isFavorited "0" makes the next favorite click take
					// the deleteFromList branch.
					Log.d("ListId",listEntities.get(position).getId());
					listId = listEntities.get(position).getId();
					isListed = "1";
					isFavorited = "0";
					v.setBackgroundResource(R.drawable.detailed2view2favorite2button2selected);
					addToList();
					dialog.dismiss();
				}
			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the AddList request code is handled; other results are ignored.
		if(requestCode == ADD_LIST){
			listAdded(resultCode,data);
		}
	}
	private void goToAddList() {
		// The result returns through this activity's onActivityResult with request code ADD_LIST.
		activity.startActivityForResult(new Intent(activity, AddList.class),ADD_LIST);
	}
	/**
	 * Only RESULT_OK rebuilds the list, from the "addedLists" JSON reversed and wrapped with the
	 * fixed entries. Server order [A, B, C] becomes [Favorites, C, B, A, add-list]. Gson returns a
	 * new list object, so it is handed to the adapter with setListEntities before the refresh.
	 */
	private void listAdded(int resultCode, Intent data) {
		if(resultCode == activity.RESULT_OK){
			listEntities.clear();
			Type listType = new TypeToken<List<ListEntity>>() {}.getType();
			listEntities = gson.fromJson(data.getStringExtra("addedLists"), listType);
			Collections.reverse(listEntities);
			listEntities.add(0,new ListEntity(activity.getResources().getString(R.string.favorites_list)));
			listEntities.add(new ListEntity(activity.getResources().getString(R.string.add_list_popup)));
			myPopupListAdapter.setListEntities(listEntities);
			myPopupListAdapter.notifyDataSetChanged();
	
		}
	}

}
