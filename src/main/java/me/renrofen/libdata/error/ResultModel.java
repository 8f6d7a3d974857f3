/*
 * Contract for result objects: a status code, a message taken from text or from a string resource,
 * and a display resource id.
 */
package me.renrofen.libdata.error;

import android.content.Context;

public interface ResultModel {
	
	int getStatus();
	
	int getDisplayResId();
	
	String getMessage();
	
	String resolveMessage(Context context);
	
	void setStatus(int status);

	void setMessageResId(int resId);
	
	void setDisplayResId(int resId);
	
	void setMessage(String msg);
}
