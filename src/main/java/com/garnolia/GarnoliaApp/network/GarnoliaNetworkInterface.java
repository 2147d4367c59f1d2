package com.garnolia.GarnoliaApp.network;

import com.android.volley.VolleyError;

/**
 * This Interface define two methods one of them is for success response and
 * the other is for failure response
 */
public interface GarnoliaNetworkInterface {

	/**
	 * The response arrives as a plain Object, and each implementer casts it to the type it
	 * expects.
	 */
	public void onResponse(Object response);

	public void onErrorResponse(VolleyError error);

}
