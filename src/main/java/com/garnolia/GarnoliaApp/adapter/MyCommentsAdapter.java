/*
 * Binds a list of Comment objects for one recipe to list rows, and handles posting, deleting and
 * replying to comments. The constructor reads the stored user id and password from shared
 * preferences, and the recipe id and target user id from the launching intent. getView fills each
 * row, attaches its click handlers and sets the Enter key listener on the activity's comment
 * field. On Enter, @mentions are sent through ApiChefies and CommentUploadTask posts the comment;
 * on success the list is cleared and reloaded through ApiChefies.getComments. Replies to these
 * requests and to deletions arrive in onResponse, which uses the delete flag and position stored
 * by the delete click.
 */
package com.garnolia.GarnoliaApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.R;
import com.garnolia.GarnoliaApp.Validation;
import com.garnolia.GarnoliaApp.ViewProfile;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Comment;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyCommentsAdapter extends BaseAdapter implements GarnoliaNetworkInterface {

	/**
	 * The activity's comment input field, looked up once in the constructor. Its key listener is
	 * replaced every time a row is bound, and each version reads the same shared fields.
	 */
	EditText writeComment;
	String dbUserId;
	String dbUserPassword;
	String userComment;
	/**
	 * Taken from the intent extras and used by the mention request, the comment upload and the
	 * reload.
	 */
	String recipeId;
	Context ctx;
	Activity activity;
	String userName;
	String actionUrl;
	String actionResult;
	private Intent openViewProfile;
	String avatarUrl="http://recipes.example/services/application/pics/user/avatar/";
	String ext=".jpg";
	/**
	 * Starts as the "user_id" extra and is overwritten by a reply click, so the next upload is
	 * sent to the user that was replied to.
	 */
	String toUserId;
	/**
	 * Marks a delete request in flight. onResponse reads it with deletedCommentPosition, and only
	 * one pending delete is tracked at a time.
	 */
	Boolean delete=false;
	Boolean mention=false;
	int deletedCommentPosition;
	Matcher matcher;
	Pattern mentionPattern ;
	String commentId;
	String mentionUsername;
	/**
	 * Rebuilt from scratch on each addMention call.
	 */
	List<String>mentions=new ArrayList<String>();
	static InputStream is = null;
	private static final String ADD_MENTION="addMentions";
	private static final String DELETE_COMMENT="deleteComment";
	/**
	 * The constructor stores the caller's list itself, not a copy. Reloading clears it and refills
	 * it in place.
	 */
	List<Comment> comments=new ArrayList<Comment>();
	public MyCommentsAdapter(List<Comment> comments, Activity activity){

        ctx = activity.getApplicationContext();
        this.activity = activity;
	    this.comments = comments;

	    // The field must already be part of the activity's content view when the adapter is built,
	    // because it is looked up on the activity and not on a row.
	    writeComment=(EditText) activity.findViewById(R.id.comments_writeComments);

	    SharedPreferences shared_preferences = activity.getSharedPreferences("shared_preferences_aces", Context.MODE_PRIVATE);
	    // When nothing is stored yet, the default strings are used as the credentials.
	    dbUserId = shared_preferences.getString("userId", "DefaultUserId");
	    dbUserPassword = shared_preferences.getString("userPassword", "DefaultUserPassword");

		Bundle extras=activity.getIntent().getExtras();

		// Without extras, recipeId and toUserId stay null.
		if(extras !=null)
		{
			recipeId=extras.getString("recipe_id");
			toUserId=extras.getString("user_id");
		}
	}

	public int getCount() {
        return comments.size();
    }

    /**
     * getItem gives null and getItemId gives 0 for every position, so callers must read the
     * comments list directly.
     */
    public Object getItem(int position) {

        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final Comment commentItem = comments.get(position);
        // A holder is created only when a row is inflated. Recycled rows reuse the holder stored
        // in their tag.
        if (row == null) {
            row = activity.getLayoutInflater().inflate(
                    R.layout.comments_item_layout, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.username = (TextView) row
                    .findViewById(R.id.comments_tUsername);
            holder.tDate = (TextView) row
                    .findViewById(R.id.comments_tDate);
            holder.commentsView = (TextView) row.findViewById(R.id.comments_comment);
            holder.avatar=(ImageView) row.findViewById(R.id.comments_Avatar);
            holder.actionIcon=(ImageView) row.findViewById(R.id.comments_Action);
            row.setTag(holder);
        }

        final ViewHolder holder = (ViewHolder) row.getTag();

        // Listeners are reattached on every bind, so a recycled row acts on its current
        // commentItem.
        holder.avatar.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {

				openViewProfile= new Intent(v.getContext(),ViewProfile.class);
				Bundle extras=new Bundle();
				extras.putString("view_user_id", commentItem.getUser_id());
				extras.putString("username", commentItem.getUsername());
				extras.putString("avatar",commentItem.getAvatar());
				openViewProfile.putExtras(extras);
				v.getContext().startActivity(openViewProfile);
            }
        });

        // The avatar name goes between the base path and ".jpg"; for example, avatar "42" loads
        // the base path plus "42.jpg".
        String avatarImageUrl=avatarUrl.concat(commentItem.getAvatar().concat(
        		ext));
        ImageLoader.getInstance().displayImage(avatarImageUrl,holder.avatar);
        holder.username.setText(commentItem.getUsername());
        holder.username.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {

            	openViewProfile = new Intent(v.getContext(), ViewProfile.class);
            	Bundle extras = new Bundle();
            	extras.putString("view_user_id", commentItem.getUser_id());
            	extras.putString("username", commentItem.getUsername());
            	extras.putString("avatar", commentItem.getAvatar());
            	openViewProfile.putExtras(extras);
            	v.getContext().startActivity(openViewProfile);

            }
        });
        // Shows a relative age such as "3h" from the comment's timestamp.
        holder.tDate.setText(getElapsedTime(commentItem.getDate()));
        System.out.println("hala"+ commentItem.getComment());

        holder.commentsView.setText(commentItem.getComment());
        
        writeComment.setOnKeyListener(new OnKeyListener() {

			@Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only a key-down Enter, with a network connection and non-empty text, starts a
                // post. Otherwise false is returned and the field handles the key itself.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        keyCode == KeyEvent.KEYCODE_ENTER) {
                	if (Validation.isNetworkConnected(ctx)&& !writeComment.getText().toString().isEmpty())
                	{
                		userComment=writeComment.getText().toString();
                		// The mention request is sent before the upload task starts, and both read
                		// the same userComment. The two requests are not chained.
                		addMention(userComment);
                		new CommentUploadTask().execute();
                		handled=true;
                	}
                	
                    
                }
                return handled;
            }
        });
        
        // The delete icon appears for the comment's author, and for any comment when the stored
        // user id equals "8". Every other row gets the reply icon.
        if (commentItem.getUser_id().equals(dbUserId)||dbUserId.equals("8")) {
        	holder.actionIcon.setBackgroundResource(R.drawable.delete1_32);
        	holder.actionIcon.setOnClickListener(new OnClickListener() { // On Click Icon Comment
    			@Override
    			public void onClick(View v) {
    				// The position and id come from bind time. They are kept in fields so the
    				// asynchronous reply can remove the right row.
    				delete=true;
    				deletedCommentPosition=position;
    				commentId=commentItem.getId();
    				undoAction();
				}
			});
        }
        else
        {
        	holder.actionIcon.setBackgroundResource(R.drawable.reply_48);
        	holder.actionIcon.setOnClickListener(new OnClickListener() { // On Click Icon Comment
    			@Override
    			public void onClick(View v) {
    				// Appends " @name " to the current text; for example, "Nice" with user chef_1
    				// becomes "Nice @chef_1 ".
    				mentionUsername=commentItem.getUsername();
    				toUserId=commentItem.getUser_id();
    				writeComment.setText(writeComment.getText().toString()+" @"+mentionUsername+" ");
    				
				}
			});
        }

	    return row;
    }

    public void addMention(String userComment){
		mentions.clear();
		mentionPattern=Pattern.compile("@([A-Za-z0-9_-]+)");
		matcher=mentionPattern.matcher(userComment);

		while (matcher.find())
		{
		mentions.add(matcher.group (1));
		}
		if (mentions.size()>0)
		{
			mention=true;
			String result="";
			String tempResult="";
			// A colon is appended only when there are several names, so a single name such as
			// "ann" is sent bare. The trim below then skips it, since the pattern cannot match
			// ":".
			if (mentions.size()>1)
			{
				for (int i=0;i<mentions.size();i++)
				{
					mentions.set(i, mentions.get(i).concat(":"));
				}
			}
			for (int i=0;i<mentions.size();i++)
			{
				tempResult=result+mentions.get(i);
				result=tempResult;

			}
			if (result.contains(":"))
			{
				// Drops the trailing colon left after the last name.
				result= result.substring(0, result.length()-1);
			}
			Log.d("Mentions",result);
			// Passes this adapter as the listener, so the reply goes to onResponse, where the
			// delete flag is false and the reply is only logged.
			ApiChefies.doRecipeAction(dbUserId, dbUserPassword, recipeId, result, ADD_MENTION, activity, this);

		}
	}
    /**
     * Sends a deleteComment action for commentId. The row is removed only when onResponse receives
     * a String reply; onErrorResponse clears the flag and keeps the row.
     */
    private void undoAction() {
   	 ApiChefies.undoRecipeAction(dbUserId, dbUserPassword, commentId,DELETE_COMMENT , activity, this);

    }   

    /**
     * Formats the current time with the same pattern and zone, then parses both strings. This
     * compares them to the second in one zone. The largest non-zero unit is chosen, using
     * whole-number division. For example, a difference of 10 days gives "1w", exactly 7 days gives
     * "7d", and 90 minutes gives "1h". A zero or negative difference, or a date that fails to
     * parse, returns the empty string.
     */
    public String getElapsedTime(String date) {

    	String timeE= new String();

    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");  
    	// Both the stored date and the current time are read as GMT+3 wall-clock time. "kk" is the
    	// 1–24 hour field.
    	sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));
    	
    	String currentDT= sdf.format(new Date().getTime());
    	try {
    	//Dates to compare
		    Date dpDate =sdf.parse(date);
		    Date currenDate=sdf.parse(currentDT);
	
		    //Comparing dates
		    long difference = currenDate.getTime()-dpDate.getTime();
		    long elapsedTime=0;
		    
		    // Seconds, minutes and hours are remainders within their larger unit, while days is
		    // the whole count. For example, 26 hours gives days 1 and hours 2.
		    long seconds=(difference/1000)%60;
		    long minutes=(difference/(60*1000))%60;
		    long hours=(difference/(60*60*1000))%24;
		    long days=difference /(24*60*60*1000);
		    
	    	if (days>0)
	    	{
	    		// Weeks start above 7 days: 8 to 13 days show "1w" and 14 days show "2w".
	    		if (days>7)
	    		{
		    		elapsedTime=days/7;
		    		timeE=elapsedTime+"w";
	    		}
	    		else
	    		{
	    			elapsedTime=days;
	    			timeE=elapsedTime+"d";
	    		}
	    		
	    	}
	    	else if (hours>0)
	    	{
	    		elapsedTime= hours;
	    		timeE= elapsedTime+"h";
	    	}
	    	else if (minutes>0)
	    	{
	    		elapsedTime = minutes;
	    		timeE= elapsedTime+"m";
	    	}
	    	else if (seconds>0)
	    	{
	    		elapsedTime= seconds;
		    	timeE= elapsedTime+"s";
	    	}

    	} catch (ParseException e) {
    	e.printStackTrace();
    	}
	   
    	return timeE;

   }
    
    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    static class ViewHolder {

        TextView username;
        TextView tDate;
        TextView commentsView;
        ImageView avatar;
        ImageView actionIcon;
    }
    
    /**
     * onPreExecute reloads the credentials on the UI thread, doInBackground posts the comment, and
     * onPostExecute either keeps the text or clears it and reloads the list.
     */
    private class CommentUploadTask extends AsyncTask<Void, Void, String> {

    	String urlAddComment = "https://www.recipes.example/services/index.php/recipes5/addComment";
        
        @Override
        protected void onPreExecute() { // beforeUploading
            
        	SharedPreferences shared_preferences = activity.getSharedPreferences(
                    "shared_preferences_aces", Context.MODE_PRIVATE);
        	// Overwrites the shared credential fields, using defaults that differ from the
        	// constructor's. The mention and delete requests read these same fields.
        	dbUserId=shared_preferences.getString("userId", "Default");
        	dbUserPassword=shared_preferences.getString("userPassword", "Default");
        	userName=shared_preferences.getString("userName", "DefaultName");
        	System.out.println("hahhh11111"+dbUserId);
        	super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... unused) {

            byte[] dbUserIdBytes = null;
            byte[] dbUserPasswordBytes = null;
            byte[] commentBytes = null;
            byte[] recipeIdBytes=null;
            byte[] toIdBytes=null;
            try {
            	// Each value becomes UTF-8 bytes and is then Base64-encoded before it is written
            	// into the body.
            	dbUserIdBytes=dbUserId.getBytes("UTF-8");
            	dbUserPasswordBytes=dbUserPassword.getBytes("UTF-8");
            	commentBytes=userComment.getBytes("UTF-8");
            	recipeIdBytes=recipeId.getBytes("UTF-8");
            	toIdBytes=toUserId.getBytes("UTF-8");
              
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            dbUserIdBytes=Base64.encode(dbUserIdBytes, Base64.DEFAULT);
            dbUserPasswordBytes=Base64.encode(dbUserPasswordBytes, Base64.DEFAULT);
            commentBytes=Base64.encode(commentBytes, Base64.DEFAULT);
            recipeIdBytes=Base64.encode(recipeIdBytes, Base64.DEFAULT);
            toIdBytes=Base64.encode(toIdBytes, Base64.DEFAULT);
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Each part opens with "--*****" and CRLF, and the body ends with "--*****--" and
            // CRLF, matching the boundary named in the Content-Type header.
            String boundary = "*****";

            try {


                URL url = new URL(urlAddComment);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                // --- Output & Input
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                // --- Request Method
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=" + boundary);

                conn.setRequestProperty("uploaded_file", "1.jpg");

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                // Writes five parts in a fixed order: user, password, comment, recipeId and toId.
                // Each is declared with a filename and carries the Base64 bytes as its content.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=user"
                        + ";filename=user.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(dbUserIdBytes, 0, dbUserIdBytes.length);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=password"
                        + ";filename=password.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(dbUserPasswordBytes, 0, dbUserPasswordBytes.length);
                dos.writeBytes(lineEnd);

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=comment"
                        + ";filename=comment.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(commentBytes, 0, commentBytes.length);
                dos.writeBytes(lineEnd);
                
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=recipeId"
                        + ";filename=recipeId.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(recipeIdBytes, 0, recipeIdBytes.length);
                dos.writeBytes(lineEnd);
                
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=toId"
                        + ";filename=toId.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(toIdBytes, 0, toIdBytes.length);
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);


                // --- Response Code and Message
                int serverResponseCode = conn.getResponseCode();
                String serverResponseMessage = conn.getResponseMessage();

                Log.i("uploadFile", "HTTP Response is : "
                        + serverResponseMessage + ": " + serverResponseCode);

                dos.flush();
                dos.close();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });

                Log.e("Upload file to server", "error: " + e.getMessage(), e);
                return null;
            } catch (Exception e) {
                return null;
            }

            return "";

        }

        @Override
        protected void onProgressUpdate(Void... unsued) {

        }

        @Override
        protected void onPostExecute(String sResponse) {
            if (sResponse == null) {
                // The comment did not reach the server: it stays in the field
                Toast.makeText(ctx, " comment is not added", Toast.LENGTH_SHORT).show();
                return;
            }
            // On success the field is emptied and the list is cleared before the full reload, so
            // the fetched comments are not appended to the old ones. The rows are refilled in
            // onResponse.
            writeComment.setText("");
            comments.clear();
            getComments();
           }
    }
    
    private void getComments() {
    	ApiChefies.getComments(recipeId, activity, this);
    }

	@Override
	public void onResponse(Object response) {
		// String replies are treated as acknowledgements of a mention or delete action. Any other
		// reply is cast to a list, and its items are appended only if the first one is a Comment;
		// notifyDataSetChanged runs either way.
		if (response.getClass()==String.class)
		{
			Log.d("test", response.toString());
			if (delete)
			{
				// Removes the row by the position stored at click time, then clears the flag.
				comments.remove(deletedCommentPosition);
				notifyDataSetChanged();
				delete=false;
			}
		}
		else
		{
			@SuppressWarnings("unchecked")
			List<Object> obj=(List<Object>) response;
			if(obj.get(0).getClass()==Comment.class){
				for(int i=0; i<obj.size(); i++) {
					comments.add((Comment) obj.get(i));
				}
				
			}
			
			notifyDataSetChanged();
		}
		
	}
	

	@Override
	public void onErrorResponse(VolleyError error) {
		// Clearing the flag stops a later String reply from removing a row after a failed delete.
		delete=false;
	}


}
