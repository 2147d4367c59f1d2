/*
 * Static helpers for the user's recipe lists: reading all lists, reading the recipes in one list,
 * creating, renaming and deleting lists, and adding or removing a recipe. Each method gets the
 * shared RequestQueue from the Network singleton through the activity's application context. It
 * formats a GET URL from a service segment, an operation name and the encoded parameters, sets a
 * 50-second timeout with one retry, and enqueues the request, returning before any reply arrives.
 * Replies reach the GarnoliaNetworkInterface callback. getLists, addList and editList deliver
 * List<ListEntity>, getList delivers List<Chefie>, and the other methods deliver the raw body as a
 * String. Operations on whole lists go under users5, while reading a list and moving recipes in
 * and out of it go under recipes5.
 */
package com.garnolia.GarnoliaApp.api;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garnolia.GarnoliaApp.entity.Chefie;
import com.garnolia.GarnoliaApp.entity.ListEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.network.Network;
import com.garnolia.GarnoliaApp.utility.ParamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Has no fields. Callers must cast the onResponse argument to the type each method delivers, so
 * changing what a method parses changes that contract for every caller.
 */
public class ApiLists {
    /**
     * Sends userId and password to users5/getLists and parses the reply into List<ListEntity>. A
     * JsonSyntaxException is wrapped in a VolleyError, so parse failures use the same error
     * callback as network failures.
     */
    public static void getLists(String userId,
                                String userPassword,
                                Activity activity,
                                final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Four segments after the base: for example, userId "7" gives .../users5/getLists/<encoded
        // 7>/<encoded password>.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s",
                "users5",
                "getLists",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the element type, so Gson creates
                        // ListEntity objects instead of maps.
                        Type listType = new TypeToken<List<ListEntity>>() {
                        }.getType();
                        try {
                            // An empty body gives null rather than an empty list, so the callback
                            // has to handle null.
                            List<ListEntity> lists = gson.fromJson(response, listType);
                            myInterface.onResponse(lists);
                        } catch (JsonSyntaxException e) {
                            // Not the JSON asked for, such as an error text
                            myInterface.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        // The first attempt waits 50000 ms. The single retry waits 100000 ms, because
        // DefaultRetryPolicy adds timeout × 1.0 before retrying, so a failure can take about 150
        // seconds to be reported.
        queue.add(stringRequest);




    }
    /**
     * Reads the recipes in one list under recipes5 rather than users5, still sending the user's
     * credentials. The body is parsed as List<Chefie>, the same type the recipe feeds deliver.
     */
    public static void getList(String userId,
                               String userPassword,
                               String listId,
                               Activity activity,
                               final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // The path is userId, password, then listId, each encoded.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "recipes5",
                "getList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(listId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Chefie>>() {
                        }.getType();
                        try {
                            List<Chefie> receps = gson.fromJson(response, listType);
                            myInterface.onResponse(receps);
                        } catch (JsonSyntaxException e) {
                            // Not the JSON asked for, such as an error text
                            myInterface.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }
    /**
     * Adds a recipe to a list, with an extra toId segment. All five values are encoded, and their
     * order in the format (userId, password, recipeId, listId, toId) fixes the path. Swapping
     * recipeId and listId would not be detected here.
     */
    public static void addToList(String userId,
                                 String userPassword,
                                 String recipeId,
                                 String listId,
                                 String toId,
                                 Activity activity,
                                 final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s/%s/%s",
                "recipes5",
                "addToList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(recipeId),
                ParamUtil.encodeParameter(listId),
                ParamUtil.encodeParameter(toId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // The raw body is passed on unchanged. Whatever the server writes is
                        // delivered as success, so the caller must read the text to learn the
                        // outcome.
                        myInterface.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }
    /**
     * Removes a recipe using only userId, password and recipeId; no list id appears in the path.
     * The reply is delivered as raw text, like addToList.
     */
    public static void deleteFromList(String userId,
                                      String userPassword,
                                      String recipeId,
                                      Activity activity,
                                      final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "recipes5",
                "deleteFromList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        myInterface.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }
    /**
     * Creates a list with the given title, which is encoded like the ids. The reply is parsed as
     * List<ListEntity>, the same shape getLists delivers, so the same handling code can serve
     * both.
     */
    public static void addList(String userId,
                               String userPassword,
                               String title,
                               Activity activity,
                               final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Five segments: users5, addList, encoded userId, encoded password and encoded title.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "users5",
                "addList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(title));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<ListEntity>>() {
                        }.getType();
                        try {
                            // A reply that is not a ListEntity array, such as a plain status text,
                            // fails here and goes to onErrorResponse.
                            List<ListEntity> lists = gson.fromJson(response, listType);
                            myInterface.onResponse(lists);
                        } catch (JsonSyntaxException e) {
                            // Not the JSON asked for, such as an error text
                            myInterface.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }
    /**
     * Renames a list using listId followed by title, both encoded, for six segments in all. Like
     * addList, it parses the reply as List<ListEntity>.
     */
    public static void editList(String userId,
                                String userPassword,
                                String listId,
                                String title,
                                Activity activity,
                                final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s/%s",
                "users5",
                "editList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(listId),
                ParamUtil.encodeParameter(title));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<ListEntity>>() {
                        }.getType();
                        try {
                            // A null result from an empty body is passed to onResponse as is.
                            List<ListEntity> lists = gson.fromJson(response, listType);
                            myInterface.onResponse(lists);
                        } catch (JsonSyntaxException e) {
                            // Not the JSON asked for, such as an error text
                            myInterface.onErrorResponse(new VolleyError(e));
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }
    /**
     * Deletes a list by listId and delivers the raw body as a String, unlike addList and editList,
     * which parse their replies.
     */
    public static void deleteList(String userId,
                                  String userPassword,
                                  String listId,
                                  Activity activity,
                                  final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "users5",
                "deleteList",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(listId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // No parsing is done, so even an error text from the server arrives
                        // through onResponse; only Volley failures use onErrorResponse.
                        myInterface.onResponse(response);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        myInterface.onErrorResponse(error);
                    }
                }
        );

        //initial timeout in milliseconds:
        final int TIME_TO_WAIT=50000;
        //retry-policy:
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        TIME_TO_WAIT,
                        1,    //number of retries: just one -> 1
                        1.0f  //Back off multiplier
                )
        );
        queue.add(stringRequest);




    }




}
