package com.evrinor.network.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordemex.ui.R;

import java.util.Map;

/**
 * Returns appropriate messages which are to be displayed to the user 
 * for Volley error objects.
 */


public class VolleyErrorHelper {

	public static String getMessage(Object error, Context context) {
		if (error instanceof TimeoutError) {
			return context.getResources().getString(R.string.generic_server_down);
		}
		else if (isServerProblem(error)) {
			return handleServerError(error, context);
		}
		else if (isNetworkProblem(error)) {
			return context.getResources().getString(R.string.no_internet);
		}
		return context.getResources().getString(R.string.generic_error);
	}

	 /**
     * Determines whether the error is related to network
     * @param error
     * @return
     */
	private static boolean isNetworkProblem(Object error) {
		return (error instanceof NetworkError) || (error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 * @param error
	 * @return
	 */
	private static boolean isServerProblem(Object error) {
		return (error instanceof ServerError) || (error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock message or to 
	 * show a message retrieved from the server.
	 * 
	 * @param err
	 * @param context
	 * @return
	 */
	
	private static String handleServerError(Object err, Context context) {
		VolleyError error = (VolleyError) err;
		NetworkResponse response = error.networkResponse;
		String message = "";
		if (response != null) {
			switch (response.statusCode) {
			case 404:
			case 422:
			case 401:
				try {
					// Server might return error like this { "error": "Some error occured" }
					// Use "Gson" to parse the result
					Map<String, String> errorMap = new Gson().fromJson(new String(response.data),
							new TypeToken<Map<String, String>>(){}.getType());
					
					if (errorMap != null && errorMap.containsKey("error")) {
						message = errorMap.get("error");
					}else{
						message = error.getMessage();
					}
				}catch(Exception e){
					e.printStackTrace();
					message = error.getMessage();
				}
				break;
			default:
				message = context.getResources().getString(R.string.generic_server_down);
				break;
			}
		}else{
			message = context.getResources().getString(R.string.generic_error);
		}
		if (message == null) {
			message = context.getResources().getString(R.string.generic_error);
		}
		return message;
	}
}
