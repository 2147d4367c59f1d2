/*
 * Shows notifications as rows, each with the sender's avatar, a message and a short age label. A
 * tap on the avatar opens the sender's profile. For "like" and "favorite" notifications, a tap on
 * the message stores the recipe id in a field and requests the recipe. onResponse then opens the
 * recipe screen with the reply as JSON when it is a Chefie. getElapsedTime compares each timestamp
 * with the current time in the GMT+3 zone and reduces the gap to its largest non-zero unit.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.ViewProfile;
import com.garnolia.GarnoliaApp.ViewRecipe;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.NotificationEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MyNotificationsAdapter extends BaseAdapter implements GarnoliaNetworkInterface {
    List<NotificationEntity> notifications = new ArrayList<>();
    /**
     * Prefix of each avatar image address; the full address is this prefix, the notification's
     * avatar value and ext.
     */
    String avatarUrl = "http://avatars.example/services/application/pics/user/avatar/";
    String ext = ".jpg";
    Activity activity;
    Context ctx;

    String dbUserId;
    String dbUserPassword;
    /**
     * Set by a message tap just before getRecipe reads it; a second tap before the reply arrives
     * replaces it.
     */
    String recipeId;

    private Intent openViewProfile;
    private Intent openViewRecipe;

    /**
     * Reads the stored user id and password from private preferences once, with fixed fallback
     * strings when absent.
     */
    public MyNotificationsAdapter(List<NotificationEntity> notifications, Activity activity) {
        this.ctx = activity.getApplicationContext();
        this.activity = activity;
        this.notifications = notifications;

        SharedPreferences shared_preferences = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
        this.dbUserId = shared_preferences.getString("userId", "DefaultUserId");
        this.dbUserPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");
    }

    @Override
    public int getCount() {
        return notifications.size();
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
    public View getView(int position, View convertView, final ViewGroup parent) {
        final View row;

        // The entity is read before the row is set up, so position must lie within notifications.
        final NotificationEntity notificationItem = notifications.get(position);

        // A new row gets a ViewHolder with its three views stored as its tag; a recycled row
        // reuses that holder below.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(R.layout.notification_item_layout, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.notification = (TextView) row.findViewById(R.id.notification_message);
            holder.tDate = (TextView) row.findViewById(R.id.notifications_date);
            holder.avatar = (ImageView) row.findViewById(R.id.notifications_avatar);
            row.setTag(holder);
        } else {
            row = convertView;
        }

        ViewHolder holder = (ViewHolder) row.getTag();

        // Rebound on every bind, so a recycled row opens the profile of its current sender.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openViewProfile = new Intent(v.getContext(), ViewProfile.class);
                Bundle extras = new Bundle();
                extras.putString("view_user_id", notificationItem.getFrom_id());
                extras.putString("username", notificationItem.getUsername());
                extras.putString("avatar", notificationItem.getAvatar());
                openViewProfile.putExtras(extras);
                v.getContext().startActivity(openViewProfile);
            }
        });

        // For example, an avatar value of "42" gives the prefix followed by "42.jpg".
        String avatarImageUrl = avatarUrl.concat(notificationItem.getAvatar().concat(ext));
        // ImageLoader fetches the image in the background and puts it into the avatar view when it
        // arrives.
        ImageLoader.getInstance().displayImage(avatarImageUrl, holder.avatar);

        // The message listener is cleared here because a recycled row may still carry a recipe
        // listener from an earlier "like" or "favorite" item.
        if (notificationItem.getType().equals("follow")) {
            holder.notification.setText(notificationItem.getUsername() + " started following you");
            holder.notification.setOnClickListener(null);
        }

        // Types other than the three handled here set neither text nor listener, so the row keeps
        // what it showed last.
        if (notificationItem.getType().equals("like")) {
            holder.notification.setText(notificationItem.getUsername() + " liked your chefie");
            holder.notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // use the recipe Id in API
                    recipeId = notificationItem.getRecipe_id();
                    // getRecipe reads the recipeId field, so it must be assigned first.
                    getRecipe();
                }
            });
        }

        if (notificationItem.getType().equals("favorite")) {
            holder.notification.setText(notificationItem.getUsername() + " favorited your chefie");
            holder.notification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeId = notificationItem.getRecipe_id();
                    getRecipe();
                }
            });
        }

        // getElapsedTime may return an empty string, which leaves the date view blank.
        holder.tDate.setText(getElapsedTime(notificationItem.getDate()));

        return row;
    }

	 /* private view holder class */
    static class ViewHolder {
        TextView notification;
        ImageView avatar;
        TextView tDate;
    }


    /**
     * Builds a short age label from one timestamp string, using the first non-zero unit in the
     * order days, hours, minutes, seconds; a gap of zero, a future time or an unparsable string
     * gives "".
     */
    public String getElapsedTime(String date) {
        String timeE = new String();

        // kk is the 1–24 hour of the day, and the incoming date strings must match this pattern to
        // parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        // Both the incoming timestamps and the current time are read as GMT+3 wall-clock times.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));
        // Formatting now and parsing it back puts both sides through the same pattern and zone and
        // drops milliseconds.
        String currentDT = sdf.format(new Date());

        try {
            Date dpDate = sdf.parse(date);
            Date currentD = sdf.parse(currentDT);
            long diff = currentD.getTime() - dpDate.getTime();
            // For a gap of 3,725,000 ms, this gives 5 seconds, 2 minutes, 1 hour and 0 days, so
            // the label is "1h".
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

            if (diffDays > 0) {
                // Whole weeks are shown only past seven days: 7 days gives "7d", while 15 days
                // gives "2w" by integer division.
                if (diffDays > 7) {
                    long elapsedTime = diffDays / 7;
                    timeE = elapsedTime + "w";
                } else {
                    long elapsedTime = diffDays;
                    timeE = elapsedTime + "d";
                }
            } else if (diffHours > 0) {
                long elapsedTime = diffHours;
                timeE = elapsedTime + "h";
            } else if (diffMinutes > 0) {
                long elapsedTime = diffMinutes;
                timeE = elapsedTime + "m";
            } else if (diffSeconds > 0) {
                long elapsedTime = diffSeconds;
                timeE = elapsedTime + "s";
            }

        } catch (ParseException e) {
            // On a parse failure the label stays empty.
            e.printStackTrace();
        }

        return timeE;

    }




    @Override
    public void onResponse(Object response) {
        // The class is compared exactly, so only a Chefie reply opens the recipe screen and other
        // replies are ignored.
        if (response.getClass() == Chefie.class) {
            openViewRecipe = new Intent(activity, ViewRecipe.class);
            // The recipe travels as a JSON string in the "chefie" extra, which the receiving
            // screen has to turn back into an object.
            openViewRecipe.putExtra("chefie", new Gson().toJson(response));
            activity.startActivity(openViewRecipe);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {

    }

    private void getRecipe() {
        // Sends only the stored user id and the tapped recipe id; the reply comes back to
        // onResponse.
        ApiChefies.getRecipe(dbUserId, recipeId, activity, this);
    }

}
