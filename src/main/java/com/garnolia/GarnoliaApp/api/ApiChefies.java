/*
 * Static helpers that each fetch one kind of recipe data from the web service with Volley and pass
 * the result to a GarnoliaNetworkInterface callback. Every method follows the same path. It takes
 * the shared RequestQueue from the Network singleton through the activity's application context,
 * formats a URL from a service segment, an operation name and the parameters, and attaches a
 * success and an error listener. It then sets a 50-second policy with one retry and enqueues the
 * request. Each call returns at once, and the result arrives later through myInterface.onResponse.
 * The type of that result depends on the method: a list of Chefie, Comment or UsersEntity, a
 * single RecipePhotos, a single Chefie, or the raw response text. Volley failures, bodies that
 * Gson rejects with a JsonSyntaxException, and an empty getRecipe result all arrive through
 * myInterface.onErrorResponse.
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
import com.garnolia.GarnoliaApp.entity.Comment;
import com.garnolia.GarnoliaApp.entity.RecipePhotos;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.network.Network;
import com.garnolia.GarnoliaApp.utility.ParamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Has no fields and is used only through its static methods, so the only shared state is the queue
 * owned by Network. Because every request is asynchronous, callers must not assume replies come
 * back in the order the calls were made, and each callback has to cast its onResponse argument to
 * the type that method delivers.
 */
public class ApiChefies {
    /**
     * Requests the timeline for one user and date and delivers it as List<Chefie>. userId,
     * userPassword and date each pass through ParamUtil.encodeParameter before going into the
     * path. The activity is used only to reach its application context for the Network singleton.
     */
    public static void getTimeline(String userId,
                                 String userPassword,
                                 String date,
                                 Activity activity,
                                 final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // The path order is fixed by the format: service, operation, then userId, password and
        // date. For example, userId "7" gives .../recipes5/getTimeline/<encoded 7>/<encoded
        // password>/<encoded date>, so swapping two arguments sends a different request without
        // any error here.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "recipes5",
                "getTimeline",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(date));

        // This three-argument StringRequest constructor issues a GET and hands the body to the
        // listener as a String. The listener and error listener given here are the only routes by
        // which the caller hears back.
        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Writes the whole body to the debug log under the tag "response", however
                        // long the timeline is.
                        Log.d("response", response);
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic argument at runtime,
                        // so Gson builds Chefie objects rather than untyped maps; a plain
                        // List.class would lose the element type.
                        Type listType = new TypeToken<List<Chefie>>() {
                        }.getType();
                        try {
                            // Gson returns null for an empty body, so onResponse can receive null
                            // here rather than an empty list, while a JSON array with zero items
                            // gives an empty list.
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
                        // Volley errors such as timeouts, connection failures or statuses outside
                        // the 2xx range are passed on unchanged, so the caller sees the original
                        // VolleyError and its network response if there is one.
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
        // Nothing is sent until the queue dispatches the request. Under the policy above, the
        // first attempt times out after 50000 ms. DefaultRetryPolicy then grows the timeout by
        // timeout times multiplier, so the single retry gets 50000 + 50000 × 1.0 = 100000 ms. A
        // dead connection can therefore take about 150 seconds to reach onErrorResponse.
        queue.add(stringRequest);




    }
    /**
     * Searches recipes by key and delivers List<Chefie>. Only userId and key are encoded. isTitle,
     * isCuisine, isType and isEvent go into the path exactly as given, so callers must pass values
     * that are already valid path segments, and a null flag becomes the text "null" through
     * String.format.
     */
    public static void getChefies(String userId,
                                  String key,
                                  String isTitle,
                                  String isCuisine,
                                  String isType,
                                  String isEvent,
                                  Activity activity,
                                  final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Builds eight segments: service, operation, userId, key, then the four flags in parameter
        // order. Because the flags are positional, passing them in the wrong order changes the
        // search silently.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s/%s/%s/%s",
                "recipes5",
                "searchRecipe",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(key),
                isTitle,
                isCuisine,
                isType,
                isEvent);

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // URL is read inside the anonymous listener, which is why it has to be
                        // final. Logging it next to the body lets the exact search path be matched
                        // with the reply.
                        Log.d("URL", URL);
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
     * Fetches the explore feed for the user and delivers List<Chefie>. Unlike getTimeline there is
     * no date segment, so only the two credentials follow the operation name.
     */
    public static void explore(String userId,
                               String userPassword,
                               Activity activity,
                               final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // Four segments: recipes5, explore, encoded userId and encoded password.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s",
                "recipes5",
                "explore",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword));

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
     * Fetches the comments on one recipe and delivers List<Comment>. No credentials are sent; the
     * encoded recipeId is the only parameter.
     */
    public static void getComments(String recipeId,
                                   Activity activity,
                                   final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // The format ends in a slash, so the path is .../getComments/<encoded id>/ with a trailing
        // separator, which no other method here adds.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/",
                "recipes5",
                "getComments",
                ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("URL", URL);
                        Log.d("response", response);
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Comment>>() {
                        }.getType();
                        try {
                            // An empty body yields null instead of an empty list, the same as in
                            // the other list parsers.
                            List<Comment> comments = gson.fromJson(response, listType);
                            myInterface.onResponse(comments);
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
     * Queries the isPics operation for one recipe. The body is read as a single RecipePhotos
     * object rather than a list, so a JSON array reply raises a JsonSyntaxException and comes back
     * through onErrorResponse.
     */
    public static void recipePhoto    (String recipeId,
                                       Activity activity,
                                       final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s",
                "recipes5",
                "isPics",
                ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("URL", URL);
                        Log.d("response", response);
                        Gson gson = new Gson();
                        // Despite the variable name, this token describes one RecipePhotos.
                        // RecipePhotos is not generic, so RecipePhotos.class would give Gson the
                        // same type.
                        Type listType = new TypeToken<RecipePhotos>() {
                        }.getType();
                        try {
                            RecipePhotos recipePhotos = gson.fromJson(response, listType);
                            myInterface.onResponse(recipePhotos);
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
     * Runs a caller-chosen operation on a recipe, aimed at another user, and passes the raw body
     * to onResponse without parsing. Any text the server sends back, including an error message,
     * therefore reaches the success callback; only Volley failures reach onErrorResponse.
     */
    public static void doRecipeAction(String userId,
                                      String userPassword,
                                      String recipeId,
                                      String toUserId,
                                      String action,
                                      Activity activity,
                                      final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // action takes the place of the operation name and is not encoded, so it must already be a
        // valid path segment. For example, action A with recipeId 1 and toUserId 2 yields
        // .../recipes5/A/<user>/<password>/<encoded 1>/<encoded 2>.
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s/%s",
                "recipes5",
                action,
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(recipeId),
                ParamUtil.encodeParameter(toUserId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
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
     * Follows the same pattern as doRecipeAction but has no target user, so the path has five
     * segments after the base. The reply is likewise delivered as raw text, and the unencoded
     * action again selects the operation.
     */
    public static void undoRecipeAction(String userId,
                                      String userPassword,
                                      String recipeId,
                                      String action,
                                      Activity activity,
                                      final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s/%s",
                "recipes5",
                action,
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(userPassword),
                ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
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
     * Sends the user and recipe ids to the getLikers operation and delivers List<UsersEntity>.
     * Unlike most methods here, it logs neither the URL nor the body.
     */
    public static void getLikers(String userId,
                                 String recipeId,
                                 Activity activity,
                                 final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s",
                    "recipes5",
                    "getLikers",
                    ParamUtil.encodeParameter(userId),
                    ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<UsersEntity>>() {
                        }.getType();
                        try {
                            // Parse failures are routed to the error callback below, so a
                            // malformed reply never reaches onResponse as a partial list.
                            List<UsersEntity> users = gson.fromJson(response, listType);
                            myInterface.onResponse(users);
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
     * Fetches one recipe. The server reply is read as a list of Chefie, and only its first element
     * is delivered, as a single Chefie rather than a list.
     */
    public static void getRecipe(String userId,
                                 String recipeId,
                                 Activity activity,
                                 final GarnoliaNetworkInterface myInterface)
    {
        // Get the RequestQueue
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String URL = String.format("http://www.recipebook.example/services/index.php/%s/%s/%s/%s",
                "recipes5",
                "getRecipe",
                ParamUtil.encodeParameter(userId),
                ParamUtil.encodeParameter(recipeId));

        StringRequest stringRequest = new StringRequest(
                URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<Chefie>>() {
                        }.getType();
                        try {
                            List<Chefie> recipes = gson.fromJson(response, listType);
                            // This check covers both Gson's null for an empty body and an empty
                            // array. Without it, get(0) would throw inside the listener instead of
                            // reaching the callback.
                            if (recipes == null || recipes.isEmpty()) {
                                // Nothing found, as for a missing or deleted one
                                myInterface.onErrorResponse(new VolleyError("not found"));
                                return;
                            }
                            // Any elements after the first are dropped, so a reply holding two
                            // recipes delivers only the one at index 0.
                            myInterface.onResponse(recipes.get(0));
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

}
