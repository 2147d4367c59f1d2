/*
 * Shows the user's lists in a popup, each title drawn in a fixed blue-green colour. The recipe id
 * and the recipe owner's id given to the constructor are sent, together with credentials from
 * shared preferences, in the favorite and add-to-list requests. goToList sends a favorite for row
 * 0, opens the AddList screen for the last row and does nothing for the rows in between. Replies
 * to these requests come back to this adapter's onResponse.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.screens.AddList;

import java.util.ArrayList;
import java.util.List;

public class MyPopupListAdapter extends BaseAdapter implements GarnoliaNetworkInterface{
    List<ListEntity> listEntities = new ArrayList<>();
    Context context;
    TextView listName;
    Activity activity;
    Intent openList;
    String listId;
    String recipeId;
    /**
     * Recipe owner's id, sent as the target user in both the favorite and the add-to-list
     * requests.
     */
    String toUserId;


    String userId;
    String userPassword;

    /**
     * Swaps the backing list; the popup redraws only once notifyDataSetChanged is called.
     */
    public void setListEntities(List<ListEntity> listEntities) {
        this.listEntities = listEntities;
    }

    /**
     * Keeps the recipe and owner ids for later requests and reads the stored user id and password
     * once, with fixed fallback strings when absent.
     */
    public MyPopupListAdapter(List<ListEntity> listEntities, String recipeId, String toUserId, Activity activity){
        this.context = activity.getApplicationContext();
        this.listEntities = listEntities;
        this.activity = activity;

        this.recipeId = recipeId;
        this.toUserId = toUserId;

        SharedPreferences shared_preferences = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
        this.userId = shared_preferences.getString("userId", "DefaultUserId");
        this.userPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");
    }

    @Override
    public int getCount() {
        return listEntities.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get a View that displays the current data at the specified position
        // Reuse a recycled View if possible
        View row = convertView;
        // The text colour is set only when a row is first inflated; recycled rows keep it, and the
        // TextView is kept as the tag so later binds skip the lookup.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
            listName = (TextView) row.findViewById(R.id.list_row_listName);
            listName.setTextColor(Color.parseColor("#2386a2"));
            row.setTag(listName);
        }else {
            listName = (TextView) row.getTag();
        }

        // Get the item for this position
        final ListEntity listEntity = listEntities.get(position);

        listName.setText(listEntity.getTitle());
        return row;
    }

/**
 * Row 0 is checked first, so in a one-row list position 0 sends a favorite and AddList is not
 * opened.
 */
private void goToList(int position){
        if(position == 0){
            addToFavorites();
        }else if(position == listEntities.size()-1){
            activity.startActivity(new Intent(activity, AddList.class));
        }
    }

    @Override
    public void onResponse(Object response) {

    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void addToFavorites(){
        // Sends the "favorite" action for the stored recipe and owner, with the reply going to
        // this adapter.
        ApiChefies.doRecipeAction(userId, userPassword, recipeId, toUserId, "favorite", activity, this);
    }

    private void addToList(){
        // Targets the list held in the listId field, so that field must name the list before this
        // runs.
        ApiLists.addToList(userId, userPassword, recipeId, listId, toUserId, activity, this);
    }

    private void addNewList(){

    }

}
