/*
 * Fetches user-related lists from the user service and runs follow-type actions, reporting through
 * a GarnoliaNetworkInterface. Every method builds a GET URL from GARNOLIA_URL, USER_SERVICES, an
 * endpoint segment and encoded arguments. It adds a StringRequest to the shared Network queue and
 * returns before the answer arrives. List calls decode the JSON body with Gson into a List of
 * UsersEntity, Chefie or NotificationEntity and pass the list itself to onResponse. A body that is
 * not such JSON becomes a VolleyError wrapping the JsonSyntaxException. doUserAction hands on the
 * raw text, and transport failures are passed on unchanged.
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
import com.garnolia.GarnoliaApp.entity.NotificationEntity;
import com.garnolia.GarnoliaApp.entity.UsersEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.network.Network;
import com.garnolia.GarnoliaApp.utility.ParamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ApiUsers {

    /**
     * Sends userId and the search key to the SEARCH_USERS endpoint; the other getUsers overload
     * takes its endpoint from the caller instead.
     */
    public static void getUsers(String userId, String key, final Activity activity,
                                final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // With the trailing slash, the path after GARNOLIA_URL reads
        // users5/searchUsers/<userId>/<key>/.
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.SEARCH_USERS + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(key) + "/";
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("URL", requestUrl);
                Log.d("response", response);
                Gson gson = new Gson();
                Type listType = new TypeToken<List<UsersEntity>>() {
                }.getType();
                try {
                    // An empty body makes Gson return null, which is passed to onResponse as is.
                    // The listener can therefore receive null as well as a list.
                    List<UsersEntity> users = gson.fromJson(response, listType);
                    myInterface.onResponse(users);
                } catch (JsonSyntaxException e) {
                    // Not the JSON asked for, such as an error text
                    myInterface.onErrorResponse(new VolleyError(e));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        // One retry after a 50000 ms timeout. Because the multiplier 1.0 adds the current timeout
        // again, the retry is allowed 100000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends userId, stalkerId and date as three path segments. Delivers either a List<Chefie> or
     * the marker string "NO_Chefie".
     */
    public static void getUserChefies(String userId, String stalkerId, String date, final Activity activity,
                                      final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.TIMELINE_URL + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(stalkerId) + "/" + ParamUtil.encodeParameter(date);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("URL", requestUrl);
                Log.d("response", response);
                // Trimming lets a reply such as "null\n" match too. Gson would turn that literal
                // into a null list; this branch sends the marker string instead, so listeners can
                // tell an empty answer from a list by its type.
                if (response.trim().equals("null")) {
                    myInterface.onResponse("NO_Chefie");
                } else {
                    Gson gson = new Gson();
                    // The anonymous subclass keeps the element type Chefie at run time, so Gson
                    // builds Chefie objects rather than maps.
                    Type listType = new TypeToken<List<Chefie>>() {
                    }.getType();
                    try {
                        List<Chefie> chefies = gson.fromJson(response, listType);
                        myInterface.onResponse(chefies);
                    } catch (JsonSyntaxException e) {
                        // Not the JSON asked for, such as an error text
                        myInterface.onErrorResponse(new VolleyError(e));
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends userId and password in the path and delivers a List<NotificationEntity>. Unlike
     * getUserChefies, a "null" body is not special-cased and arrives as a null list.
     */
    public static void getNotifications(String userId, String userPassword, final Activity activity,
                                        final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.NOTIFICATIONS_URL + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(userPassword);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only the body is logged here, unlike the search call, which also logs the URL.
                Log.d("response", response);
                Gson gson = new Gson();
                Type listType = new TypeToken<List<NotificationEntity>>() {
                }.getType();
                try {
                    List<NotificationEntity> notifications = gson.fromJson(response, listType);
                    myInterface.onResponse(notifications);
                } catch (JsonSyntaxException e) {
                    // Not the JSON asked for, such as an error text
                    myInterface.onErrorResponse(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * usersType is itself the endpoint segment, so one method serves whichever user-list endpoint
     * the caller names.
     */
    public static void getUsers(String userId, String stalkerId, String usersType, final Activity activity,
                                final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // usersType is inserted without encodeParameter, so it must already be a valid single path
        // segment; a value containing "/" would add path levels.
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + usersType + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(stalkerId) + "/";
        StringRequest stringRequest = new StringRequest(requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<UsersEntity>>() {
                        }.getType();
                        try {
                            // An empty body again yields null here, and that null is passed on as
                            // is.
                            List<UsersEntity> usersEntities = gson.fromJson(response, listType);
                            myInterface.onResponse(usersEntities);
                        } catch (JsonSyntaxException e) {
                            // Not the JSON asked for, such as an error text
                            myInterface.onErrorResponse(new VolleyError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }


    /**
     * Runs the endpoint named by followType for userId against followedId and passes the raw reply
     * on. The caller judges success or failure from that text.
     */
    public static void doUserAction(String userId, String userPassword, String followedId, String followType, final Activity activity,
                                    final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // followType, like usersType in getUsers, is an unencoded endpoint segment. The
        // credentials and the target id follow it in that order, then a trailing slash.
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + followType + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(userPassword) + "/"
                + ParamUtil.encodeParameter(followedId) + "/";
        StringRequest stringRequest = new StringRequest(requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        myInterface.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }

    /**
     * Sends userId and password to FAVORITE_URL and delivers the decoded List<Chefie>, or null for
     * an empty body.
     */
    public static void getFavorites(String userId, String userPassword, final Activity activity,
                                    final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.FAVORITE_URL + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(userPassword);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                Gson gson = new Gson();
                Type listType = new TypeToken<List<Chefie>>() {
                }.getType();
                try {
                    List<Chefie> chefies = gson.fromJson(response, listType);
                    myInterface.onResponse(chefies);
                } catch (JsonSyntaxException e) {
                    // Not the JSON asked for, such as an error text
                    myInterface.onErrorResponse(new VolleyError(e));
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(stringRequest);
    }


}
