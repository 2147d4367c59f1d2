/*
 * Sends the profile and account calls to the user service as HTTP GET requests and hands their
 * results to a GarnoliaNetworkInterface. Each method builds its URL by joining GARNOLIA_URL,
 * USER_SERVICES, an endpoint name and each argument run through ParamUtil.encodeParameter. It then
 * adds a StringRequest to the RequestQueue shared through the Network singleton. The methods
 * return at once and the result arrives later in the listeners. getUserInfo, register and signIn
 * decode the body through onFirstUser, while the others pass the raw body text on. Any Volley
 * failure goes to onErrorResponse unchanged.
 */
package com.garnolia.GarnoliaApp.api;

import android.app.Activity;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garnolia.GarnoliaApp.entity.UserEntity;
import com.garnolia.GarnoliaApp.network.GarnoliaNetworkInterface;
import com.garnolia.GarnoliaApp.network.Network;
import com.garnolia.GarnoliaApp.utility.ParamUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class ApiProfile {

    /**
     * Sends both userId and stalkerId as path segments and delivers a single UserEntity, or an
     * error when the reply is an empty list or not valid JSON.
     */
    public static void getUserInfo(String userId, String stalkerId, final Activity activity,
                                   final GarnoliaNetworkInterface myInterface) {
        // The Activity is used only to reach the application context for the shared queue; the
        // listeners below capture myInterface and requestUrl, not the Activity.
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        // For userId "12" and stalkerId "7" the path after GARNOLIA_URL ends in
        // users5/getUserInfo/12/7, given that encodeParameter leaves digits as they are.
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.USER_INFO + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(stalkerId);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Logging sits in the success listener, so the URL is logged only when a response
                // arrives.
                Log.d("URL", requestUrl);
                Log.d("response", response);
                onFirstUser(response, myInterface);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        // First timeout 50000 ms, one retry, backoff multiplier 1.0. Volley grows the timeout by
        // timeout × multiplier, so the retry may wait 100000 ms and a dead server takes about 150
        // s to reach the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        // Adding to the queue starts the request asynchronously; this method returns before either
        // listener runs.
        queue.add(stringRequest);
    }

    /**
     * Passes the server's raw text on unparsed; the caller decides what it means.
     */
    public static void checkUsername(String username, final Activity activity,
                                     final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.CHECK_USERNAME + "/" + ParamUtil.encodeParameter(username);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("URL", requestUrl);
                Log.d("response", response);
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
     * Same flow as checkUsername, but against the CHECK_EMAIL endpoint.
     */
    public static void checkEmail(String email, final Activity activity,
                                  final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.CHECK_EMAIL + "/" + ParamUtil.encodeParameter(email);
        StringRequest stringRequest = new StringRequest(requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("URL", requestUrl);
                Log.d("response", response);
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
     * Username, password and email go, in that order, as path segments of the GET URL. The reply
     * is decoded as a user list, as in getUserInfo.
     */
    public static void register(String username, String userPassword, final String email, final Activity activity,
                                final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.REGISTER + "/" + ParamUtil.encodeParameter(username) + "/" + ParamUtil.encodeParameter(userPassword) + "/"
                + ParamUtil.encodeParameter(email);
        StringRequest RegisterStringRequest = new StringRequest(requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        onFirstUser(response, myInterface);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                myInterface.onErrorResponse(error);
            }
        });
        RegisterStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 1, 1.0f));
        queue.add(RegisterStringRequest);
    }

    /**
     * Delivers either the plain string "incorrect" or a UserEntity, so the listener has to check
     * the type of the object it gets.
     */
    public static void signIn(String userName, final String userPassword, final Activity activity,
                              final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.SIGNIN + "/" + ParamUtil.encodeParameter(userName) + "/" + ParamUtil.encodeParameter(userPassword);
        StringRequest stringRequest = new StringRequest(requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        // Any body containing "incorrect" anywhere is reduced to that one word
                        // before parsing is tried. A rejected login therefore never reaches
                        // onFirstUser's JSON parse.
                        if (response.toString().contains("incorrect")) {
                            myInterface.onResponse("incorrect");
                        } else {
                            onFirstUser(response, myInterface);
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
     * Sends all eight values as positional path segments ending in a slash, so swapping two
     * arguments of the same type silently swaps their segments. The body is passed on raw.
     */
    public static void updateProfileData(String userId, String userPassword, String sFullName, String sBio, String userDOB, String userGender, String topAcc, String botAcc, final Activity activity,
                                         final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.UPDATE_USER_INFO + "/" + ParamUtil.encodeParameter(userId) + "/" + ParamUtil.encodeParameter(userPassword) + "/"
                + ParamUtil.encodeParameter(sFullName) + "/" + ParamUtil.encodeParameter(sBio) + "/" + ParamUtil.encodeParameter(userDOB) + "/"
                + ParamUtil.encodeParameter(userGender) + "/" + ParamUtil.encodeParameter(topAcc) + "/" + ParamUtil.encodeParameter(botAcc) + "/";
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
     * Sends userId, the old password and the new password as path segments and hands on the raw
     * reply, leaving the success check to the caller.
     */
    public static void changePassword(String userId, final String oldPassword, final String newPassword, final Activity activity,
                                      final GarnoliaNetworkInterface myInterface) {
        RequestQueue queue = Network.getInstance(activity.getApplicationContext()).getRequestQueue();
        final String requestUrl = Constants.GARNOLIA_URL + Constants.USER_SERVICES + "/" + Constants.CHANGE_PASSWORD + "/" + ParamUtil.encodeParameter(userId)
                + "/" + ParamUtil.encodeParameter(oldPassword) + "/" + ParamUtil.encodeParameter(newPassword) + "/";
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
     * Hands on the first user of the JSON list that the server answers. An empty list, as for a
     * missing or deleted one, or a body that isn't that JSON, such as an error text, is an error.
     */
    private static void onFirstUser(String response, GarnoliaNetworkInterface myInterface) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic type List<UserEntity> at run time,
        // which Gson needs to build UserEntity elements rather than plain maps.
        Type listType = new TypeToken<List<UserEntity>>() {
        }.getType();
        try {
            List<UserEntity> user = gson.fromJson(response, listType);
            // Gson returns null for an empty body or for the JSON literal null, so both cases land
            // in this check rather than in the catch.
            if (user == null || user.isEmpty()) {
                myInterface.onErrorResponse(new VolleyError("not found"));
                return;
            }
            // Only the first element is delivered; any further users in the list are dropped.
            myInterface.onResponse(user.get(0));
        } catch (JsonSyntaxException e) {
            // Wrapping the JsonSyntaxException keeps its message and cause available on the
            // listener's error path.
            myInterface.onErrorResponse(new VolleyError(e));
        }
    }

}
