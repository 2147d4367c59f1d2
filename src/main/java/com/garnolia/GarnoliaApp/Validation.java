/*
 * Static helpers: one checks password-change inputs and returns either the text "true" or a
 * localized message, the other reports whether the device has an active network.
 */
package com.garnolia.GarnoliaApp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Validation 

{
	public static String checkPasswordChange(String dbOldPassword,String oldPassword,String newPassword,String rNewPassword,Context ctx)
	{
		
		String result = ctx.getResources().getString(R.string.incorrectPassword);
		String misMatch = ctx.getResources().getString(R.string.misMatch);
		String emptyPasswordField = ctx.getResources().getString(R.string.emptyPasswordField);
		// Empty fields take precedence; next, a wrong old password keeps the incorrect-password
		// message; only then are the new entries compared. For example, old "a" against stored "b"
		// yields incorrectPassword.
		if((oldPassword.isEmpty())||(newPassword.isEmpty())|| (rNewPassword.isEmpty()))
			result = emptyPasswordField;
		else	
		{
			if (dbOldPassword.equals(oldPassword))
			{
				if(!newPassword.equals(rNewPassword))
					result = misMatch;
				else
					result = "true";
			}
		}
		return result;
	
	}
	
	
	 public static boolean isNetworkConnected(Context ctx) 
	 {
	        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo();
	        if (ni == null) 
	            // There are no active networks.
	            return false;
	        else
	            return true;
	    }

}
