/*
 * Shows the user's lists as ListView rows, one title per row. A tap opens the Favorites screen,
 * with no extras for the first row and with the list's id and title for any other row. A long
 * press on any row except the first stores that list's id, title and position in fields and starts
 * a contextual action mode. The inner ActionBarCallBack reads those fields: choosing delete asks
 * for confirmation, removes the row locally, then sends the delete request, and a "Done" reply
 * brings a toast. The isLongClicked flag, shared by the listeners and the callback, stops taps
 * from opening a list while the action mode is active.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.api.ApiLists;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.main.Favorites;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.utility.UtilityDialog;

import java.util.ArrayList;
import java.util.List;

public class MyListsAdapter extends BaseAdapter implements GarnoliaNetworkInterface{
    /**
     * Backs every row by position; the constructor and setListEntities assign the caller's list
     * itself, so changes the caller makes to it show up here.
     */
    List<ListEntity> listEntities = new ArrayList<>();
    Context context;
    /**
     * Holds the TextView of the row most recently bound in getView; the listeners do not read it,
     * they capture their own entity and position.
     */
    TextView listName;
    Activity activity;
    Intent openList;
    String listId;

    String userId;
    String userPassword;

    private ActionMode mActionMode;
    /**
     * True from a long press on a deletable row until onDestroyActionMode runs; while it is true,
     * taps on rows are ignored.
     */
    boolean isLongClicked;
    /**
     * Together with listId and listPosition, this is a snapshot of the long-pressed row for the
     * action mode; a later long press overwrites all three.
     */
    String listTitle;
    int listPosition;

    /**
     * Swaps the backing list; the ListView redraws only once notifyDataSetChanged is called.
     */
    public void setListEntities(List<ListEntity> listEntities) {
        this.listEntities = listEntities;
    }

    /**
     * The stored user id and password are read once here from private preferences, with fixed
     * fallback strings when absent, and are sent with every delete request.
     */
    public MyListsAdapter(List<ListEntity> listEntities, Activity activity){
        this.context = activity.getApplicationContext();
        this.listEntities = listEntities;
        this.activity = activity;

        SharedPreferences shared_preferences = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
        this.userId = shared_preferences.getString("userId", "DefaultUserId");
        this.userPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");
    }

    @Override
    public int getCount() {
        // The ListView asks for exactly this many rows, and each position indexes listEntities
        // directly.
        return listEntities.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows are reached by position into listEntities, so this and getItemId are not used to
        // find entities.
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
        // The row's TextView is kept as its tag, so a recycled row skips findViewById.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(R.layout.list_row, parent, false);
            listName = (TextView) row.findViewById(R.id.list_row_listName);
            row.setTag(listName);
        }else {
            listName = (TextView) row.getTag();
        }

        // Get the item for this position
        final ListEntity listEntity = listEntities.get(position);

        listName.setText(listEntity.getTitle());
        // Both listeners are replaced on every bind, so a recycled row acts on its current entity
        // and position, not on those of the row it used to show.
        listName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!isLongClicked) {
                    Log.d("List title", listEntity.getTitle());
                    listClicked(position, listEntity);
                }
            }
        });
        listName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                isLongClicked = true;
                // Row 0 is the Favorites entry and cannot be deleted; for it the flag is reset at
                // once so that later taps still work.
                if(position != 0) {
                    listId = listEntity.getId();
                    listTitle = listEntity.getTitle();
                    listPosition = position;
                    // startActionMode calls onCreateActionMode and then onPrepareActionMode on
                    // this new callback.
                    activity.startActionMode(new ActionBarCallBack());
                }else{
                    isLongClicked = false;
                }
                // Consumed, so the press opens no list as a click too
                return true;
            }
        });

        return row;
    }

    /**
     * Drives the contextual bar for the long-pressed row, reading listTitle, listPosition and
     * listId from the adapter when an item is chosen.
     */
    private class ActionBarCallBack implements ActionMode.Callback {

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // For example, with listTitle "Desserts" the bar reads "Delete Desserts".
            mode.setTitle("Delete " + listTitle);   //Changing the title of contextual menu
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            // Only the delete item does anything, yet true is returned for any item, which marks
            // the click as handled.
            if (item.getItemId() == R.id.list_item_delete) {
                try {
                    // The message is the resource text, a space, the list title and "?"; the
                    // listener below runs only when the user confirms.
                    UtilityDialog.showAlertDialog(activity, activity.getResources().getString(R.string.list_deletion_title), activity.getResources().getString(R.string.list_deletion_message) + " " + listTitle + "?",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The row is removed by the position captured at long press
                                    // and the list is redrawn before the request goes out;
                                    // deleteList still has the right id because removal leaves
                                    // listId untouched.
                                    listEntities.remove(listPosition);
                                    notifyDataSetChanged();
                                    deleteList();
                                    mode.finish(); // Action picked, so close the CAB
                                }
                            }).show();
                }catch(IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            return true;
        }

        // Called when the action mode is created; startActionMode() was called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();    //Used to put CAB in the action mode
            inflater.inflate(R.menu.contextual_menu, menu);
            return true;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the flag re-enables taps whenever the mode closes, whether after a delete
            // or when the user leaves it.
            mActionMode = null;
            isLongClicked = false;
        }
    }

    @Override
    public void onResponse(Object response) {
        // Only a reply reading "Done", in any letter case, shows the confirmation toast; any other
        // reply shows nothing.
        if(response.toString().equalsIgnoreCase("Done")) {
            Toast.makeText(context, R.string.list_deletion_confirmation, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void deleteList(){
        // Sends the stored credentials with the id captured at long press; the reply comes back to
        // this adapter's onResponse.
        ApiLists.deleteList(userId, userPassword, listId, activity, this);
    }

    private void listClicked(int position, ListEntity listEntity){
        // Both branches open Favorites: row 0 with no extras, any other row with "listId" and
        // "listTitle" extras that tell that screen which list to show.
        if(position == 0) {
            activity.startActivity(new Intent(activity, Favorites.class));
        }
        else {
            openList = new Intent(activity, Favorites.class);
            openList.putExtra("listId", listEntity.getId());
            openList.putExtra("listTitle", listEntity.getTitle());
            activity.startActivity(openList);
        }
    }

}
