/*
 * Receives a finished result as the concrete ApiResult class rather than ResultModel.
 */
package me.renrofen.libdata.error;

public interface ResultCallback {
	
	void onResult(ApiResult result);
}
