/*
 * Shows users as rows, each with an avatar, a name and a follow button; a tap on the avatar or the
 * name opens that user's profile. Pressing the button flips the entity's isFollowing between "1"
 * and "0" and updates the row at once. It then stores the user's id in followedId, sets the
 * followed or unfollowed flag, and sends the follow or unfollow request. A String reply clears the
 * pending flag, while an error sets back the entity whose id matches followedId and redraws.
 * Because followedId and the flags are single fields, only the most recent button press is
 * tracked. The button is hidden on the signed-in user's own row.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.ViewProfile;
import com.garnolia.GarnoliaApp.api.ApiUsers;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MyUsersAdapter extends BaseAdapter implements GarnoliaNetworkInterface {
    List<UsersEntity> users = new ArrayList<>();
    String avatarUrl = "http://avatars.example/services/application/pics/user/avatar/";
    String ext = ".jpg";
    static InputStream is = null;
    String actionResult;
    Activity activity;
    Context ctx;
    /**
     * isFollowing values: "1" means the signed-in user already follows this user, and "0" means
     * they do not.
     */
    private final static String FOLLOWING = "1";
    private final static String FOLLOW = "0";
    String actionUrl;
    /**
     * followed and unfollowed tell which kind of request is pending, and followedId names its
     * target user; onErrorResponse relies on all three.
     */
    boolean followed;
    boolean unfollowed;
    String followedId;
    String dbUserId;
    String dbUserPassword;
    private Intent openViewProfile;

    public MyUsersAdapter(List<UsersEntity> users, Activity activity) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.users = users;

        SharedPreferences shared_preferences = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
        // The stored user id decides which row is the user's own and is sent, with the password,
        // in every follow request.
        this.dbUserId = shared_preferences.getString("userId", "DefaultUserId");
        this.dbUserPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");
    }

    @Override
    public int getCount() {
        System.out.println("22users.size() " + users.size());
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View row;
        ViewHolder holder;

        final UsersEntity userItem = users.get(position);

        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.users_item_layout, parent, false);
            holder = new ViewHolder();
            holder.avatar = (RoundedImageView) row.findViewById(R.id.users_Avatar);
            holder.username = (TextView) row.findViewById(R.id.users_tUsername);
            holder.vbFollowing = row.findViewById(R.id.users_vbFollowing);
            holder.bFollowing = (TextView) row.findViewById(R.id.users_bFollowing);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ViewHolder) row.getTag();
        }

        // The placeholder is set before loading, so a recycled row does not show the previous
        // user's avatar while the new one downloads.
        holder.avatar.setImageDrawable(ctx.getResources().getDrawable(R.drawable.icon4username));

        // Set dummy tag
        holder.avatar.setTag(position);

        // For example, an avatar value of "42" gives the prefix followed by "42.jpg".
        String avatarImageUrl = avatarUrl.concat(userItem.getAvatar().concat(ext));
        Log.d("image", userItem.getAvatar());
        ImageLoader.getInstance().displayImage(avatarImageUrl, holder.avatar);

        // The avatar and name listeners are rebound on every bind with this row's entity, so
        // recycled rows open the right profile.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openViewProfile = new Intent(v.getContext(), ViewProfile.class);
                Bundle extras = new Bundle();
                extras.putString("view_user_id", userItem.getId());
                extras.putString("username", userItem.getUsername());
                extras.putString("avatar", userItem.getAvatar());
                openViewProfile.putExtras(extras);
                v.getContext().startActivity(openViewProfile);
            }
        });

        holder.username.setTag(position);
        holder.username.setText(userItem.getUsername());
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openViewProfile = new Intent(v.getContext(), ViewProfile.class);
                Bundle extras = new Bundle();
                extras.putString("view_user_id", userItem.getId());
                extras.putString("username", userItem.getUsername());
                extras.putString("avatar", userItem.getAvatar());
                openViewProfile.putExtras(extras);
                v.getContext().startActivity(openViewProfile);
            }
        });

        // On the user's own row the button is hidden and disabled; every other row turns it back
        // on, because a recycled row may have hidden it.
        if (isSelf(userItem.getId(), dbUserId)) {
            holder.vbFollowing.setEnabled(false);
            holder.vbFollowing.setVisibility(View.GONE);
            holder.bFollowing.setVisibility(View.GONE);
        } else {
            holder.vbFollowing.setEnabled(true);
            holder.vbFollowing.setVisibility(View.VISIBLE);
            holder.bFollowing.setVisibility(View.VISIBLE);
        }

        // A value other than "1" or "0" leaves the colour and text the recycled row already had.
        if (userItem.getIsFollowing().equals(FOLLOWING)) {
            holder.vbFollowing.setBackgroundColor(Color.parseColor("#cacaca"));
            holder.bFollowing.setText(ctx.getResources().getString(R.string.bFollowing));
        } else if (userItem.getIsFollowing().equals(FOLLOW)) {
            holder.vbFollowing.setBackgroundColor(Color.parseColor("#f25353"));
            holder.bFollowing.setText(ctx.getResources().getString(R.string.bFollow));
        }

        // holder is assigned in two branches, so it is not effectively final; this final copy lets
        // the anonymous listener capture it.
        final ViewHolder finalHolder = holder;
        holder.vbFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "1" counts as following; any other value makes the press send a follow.
                if (userItem.getIsFollowing().equals(FOLLOWING)) {
                    // The entity and row change before the request is sent, and onErrorResponse
                    // undoes the change if the request fails.
                    userItem.setIsFollowing(FOLLOW);
                    followedId = userItem.getId();
                    finalHolder.bFollowing.setText(ctx.getResources().getString(R.string.bFollow));
                    v.setBackgroundColor(Color.parseColor("#f25353"));
                    unfollowed = true;
                    doUserAction("unfollow");
                } else {
                    userItem.setIsFollowing(FOLLOWING);
                    followedId = userItem.getId();
                    finalHolder.bFollowing.setText(ctx.getResources().getString(R.string.bFollowing));
                    v.setBackgroundColor(Color.parseColor("#cacaca"));
                    followed = true;
                    doUserAction("follow");
                }
            }
        });

        return row;
    }

/* private view holder class */

    static class ViewHolder {
        TextView username;
        RoundedImageView avatar;
        TextView bFollowing;
        View vbFollowing;
    }

    private void doUserAction(String followType) {
        // Sends the stored credentials, the target in followedId and "follow" or "unfollow"; the
        // reply comes back to this adapter.
        ApiUsers.doUserAction(dbUserId, dbUserPassword, followedId, followType, activity, this);
    }

    @Override
    public void onResponse(Object response) {
        // Only String replies are handled: "NO_Chefie" is logged, and otherwise the followed flag
        // is cleared first, or the unfollowed flag if followed was not set.
        if (response.getClass() == String.class) {
            if (response.toString().equals("NO_Chefie")) {
                Log.d("User_Chefies", response.toString());
            } else if (followed) {
                followed = false;
            } else if (unfollowed) {
                unfollowed = false;
            }
        }

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The follow or unfollow was not made: the user shows as before
        for (UsersEntity user : users) {
            // Matches by id, so every entry for the target user is set back.
            if (user.getId().equals(followedId)) {
                // After a follow press followed is true and the value returns to "0"; after an
                // unfollow press it returns to "1".
                user.setIsFollowing(followed ? FOLLOW : FOLLOWING);
            }
        }
        // Both flags are cleared, and the redraw rebuilds each row's button from the restored
        // values.
        followed = unfollowed = false;
        notifyDataSetChanged();
    }

    private Boolean isSelf(String userId, String stalkerId) {
        // True when the row's user id equals the stored signed-in id.
        return userId.equals(stalkerId) ? true : false;
    }

}
