/*
 * Screen that shows the comments on one recipe and lets the user post a new one. onCreate reads
 * the recipe and post owner ids from the launching intent, then getComments asks ApiChefies for
 * the list, and the result comes back through the GarnoliaNetworkInterface callbacks. Pressing
 * Enter in the text field starts CommentUploadTask, which reads stored credentials on the UI
 * thread and sends a multipart POST in the background. After a successful send, the task clears
 * the field and the shared commentsContent list and fetches again, so the new comment appears
 * without repeating older ones.
 */
package com.garnolia.GarnoliaApp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.garnolia.GarnoliaApp.adapter.MyCommentsAdapter;
import com.garnolia.GarnoliaApp.api.ApiChefies;
import com.garnolia.GarnoliaApp.entity.Comment;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;

import java.io.DataOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class Comments extends BaseActivity implements GarnoliaNetworkInterface {

    ListView list;
    String recipeId, postUserId, userComment;
    Context ctx;
    String dbUserId, dbUserPassword, userName;
    EditText writeComment;
    Activity activity;
    /**
     * Shared by onResponse, which only appends to it, and onPostExecute, which empties it before
     * each re-fetch.
     */
    List < Comment> commentsContent = new ArrayList<Comment>();
    JSONArray posts = null;
    MyCommentsAdapter myCommentsAdapter;
    boolean done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comments_layout);

        getActionBar().setTitle("  Comments");
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f24949")));
        activity = this;
        ctx = this;

        // Without extras, recipeId and postUserId stay null and are passed on as null.
        Bundle temp = getIntent().getExtras();
        if (temp != null) {
            recipeId = temp.getString("recipe_id");
            postUserId = temp.getString("user_id");
        }
        writeComment = (EditText) findViewById(R.id.comments_writeComments);
        writeComment.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener sees both the press and the release of a key, so checking
                // ACTION_DOWN sends one comment per Enter press.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    // With no network or an empty field nothing is sent and false is returned, so
                    // the key is handled normally.
                    if (Validation.isNetworkConnected(ctx) && !writeComment.getText().toString().isEmpty()) {

                        userComment = writeComment.getText().toString();
                        new CommentUploadTask().execute();
                        // Shown as soon as the task starts, before the upload result is known; a
                        // failed upload shows a second toast from onPostExecute.
                        Toast.makeText(Comments.this, " comment is added", Toast.LENGTH_SHORT).show();
                        // Consuming Enter keeps a line break out of the field.
                        return true;
                    }
                }
                return false;
            }
        });

        list = (ListView) findViewById(R.id.comments_List);

        getComments();

    }

    /**
     * Asynchronous; the comments arrive later in onResponse or onErrorResponse.
     */
    private void getComments() {

        ApiChefies.getComments(recipeId, activity, this);

    }

    /**
     * Errors are ignored, so the list keeps whatever it showed before.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }

    @Override
    public void onResponse(Object response) {

        try {
            List < Object> obj = (List < Object>) response;
            if (obj.size() > 0 && obj.get(0).getClass() == Comment.class) {
                for (int i = 0; i < obj.size(); i++) {
                    commentsContent.add((Comment) obj.get(i));
                }

                // A new adapter is built on each response, wrapping the same list.
                myCommentsAdapter = new MyCommentsAdapter(commentsContent, activity);
                list.setAdapter(myCommentsAdapter);

            }

        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /*---------------------CommentUploadTask------------ */

    private class CommentUploadTask extends AsyncTask < Void, Void, String > {

        String urlAddComment = "https://www.recipes-app.example/services/index.php/recipes5/addComment";

        @Override
        protected void onPreExecute() {

            // onPreExecute runs on the UI thread before doInBackground, so the values are stored
            // in activity fields for the background thread to read; a missing key gives the
            // default string.
            SharedPreferences shared_preferences = getSharedPreferences("shared_preferences_aces", MODE_PRIVATE);
            dbUserId = shared_preferences.getString("userId", "Default");
            dbUserPassword = shared_preferences.getString("userPassword", "Default");
            userName = shared_preferences.getString("userName", "DefaultName");

            System.out.println("hahhh11111" + dbUserId);

            super.onPreExecute();
        }

        /**
         * Each value is turned into UTF-8 bytes and then Base64; with DEFAULT flags the text "ab"
         * becomes "YWI=" followed by a newline. The result is null when sending fails and an empty
         * string otherwise.
         */
        protected String doInBackground(Void...unused) {

            byte[] userIdStringArray = null;
            byte[] userPasswordStringArray = null;
            byte[] userCommentStringArray = null;
            byte[] recpeIdStringArray = null;
            byte[] postUserIdStringArray = null;
            try {
                userIdStringArray = dbUserId.getBytes("UTF-8");
                userPasswordStringArray = dbUserPassword.getBytes("UTF-8");
                userCommentStringArray = userComment.getBytes("UTF-8");
                recpeIdStringArray = recipeId.getBytes("UTF-8");
                postUserIdStringArray = postUserId.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            userIdStringArray = Base64.encode(userIdStringArray, Base64.DEFAULT);
            userPasswordStringArray = Base64.encode(userPasswordStringArray, Base64.DEFAULT);
            userCommentStringArray = Base64.encode(userCommentStringArray, Base64.DEFAULT);
            recpeIdStringArray = Base64.encode(recpeIdStringArray, Base64.DEFAULT);
            postUserIdStringArray = Base64.encode(postUserIdStringArray, Base64.DEFAULT);

            // Multipart framing: each part opens with "--", the boundary and CRLF, then its
            // header, a blank line, the body and a CRLF; the final delimiter adds "--" after the
            // boundary.
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary = "*****";
            try {

                // ------------------ 1. CONNECTION SETUP
                // ------------------------------- Fire up the connection.

                URL url = new URL(urlAddComment);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);

                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                // This boundary must match the one written between the parts, or the server cannot
                // split the body.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.setRequestProperty("uploaded_file", "1.jpg");
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                dos.writeBytes(twoHyphens + boundary + lineEnd);
                // Every field is sent as a small file part; the name value is what the server
                // reads it by.
                dos.writeBytes("Content-Disposition: form-data; name=user;" + "filename=user.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(userIdStringArray, 0, userIdStringArray.length);

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);

                dos.writeBytes("Content-Disposition: form-data; name=password;" + "filename=password.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(userPasswordStringArray, 0, userPasswordStringArray.length);

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);

                dos.writeBytes("Content-Disposition: form-data; name=comment;" + "filename=comment.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(userCommentStringArray, 0, userCommentStringArray.length);

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);

                dos.writeBytes("Content-Disposition: form-data; name=recipeId;" + "filename=recipeId.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(recpeIdStringArray, 0, recpeIdStringArray.length);

                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + lineEnd);

                dos.writeBytes("Content-Disposition: form-data; name=toId;" + "filename=toId.txt" + lineEnd);
                dos.writeBytes(lineEnd);
                dos.write(postUserIdStringArray, 0, postUserIdStringArray.length);

                dos.writeBytes(lineEnd);
                // The trailing hyphens close the multipart body; without them the last part is not
                // terminated.
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

                // ------------------ RESPONSE FROM THE SERVER
                // -----------------------------------------
                int serverResponseCode = conn.getResponseCode();
                String serverResponseMessage = conn.getResponseMessage();
                Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);

                dos.flush();
                dos.close();

            } catch (MalformedURLException ex) {
                ex.printStackTrace();

                runOnUiThread(new Runnable() {
                    public void run() {

                    }
                });

                Log.e("Upload file to server", "error: " + ex.getMessage(), ex);
                // null tells onPostExecute the send failed.
                return null;
            } catch (Exception e) {
                // Covers I/O errors such as no connection; these also report failure.
                return null;
            }

            return "";
        }


        protected void onProgressUpdate(Void...unsued) {

        }

        /**
         * Runs on the UI thread with the value from doInBackground.
         */
        protected void onPostExecute(String sResponse) {
            if (sResponse == null) {
                // The comment did not reach the server: it stays in the field
                Toast.makeText(Comments.this, " comment is not added", Toast.LENGTH_SHORT).show();
                return;
            }
            writeComment.setText("");
            // Emptied first because onResponse appends, so the re-fetch would otherwise list every
            // old comment twice.
            commentsContent.clear();
            getComments();

        }

    }

}
