package com.garnolia.GarnoliaApp.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * This clsss is used to get {@link RequestQueue} for every Http request
 */
public class Network
{
	private static Network networkInstance;
	RequestQueue requestQueue;

	private Network(Context ctx)
	{
		requestQueue=Volley.newRequestQueue(ctx);
	}

	/**
	 * Return the singleton instance of {@link Network} from anywhere
	 * 
	 * @param context
	 *            the application context
	 * @return the instance of {@link Network}
	 */
	public static Network getInstance(Context context)
	{
		// The first call builds the queue from its context; later calls ignore their context
		// argument and return that same instance.
		if (networkInstance == null)
		{
			networkInstance = new Network(context);
		}
		return networkInstance;
	}

	public RequestQueue getRequestQueue()
	{
		return requestQueue;
	}
}
