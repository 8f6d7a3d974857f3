/*
 * Factories for common results. The no-network result uses status -101 and the server-error result
 * uses -102, each with a string resource that resolveMessage loads later. emptyResult leaves
 * status 0 and sets no message.
 */
package me.renrofen.libdata.error;

import me.renrofen.libdata.R;

public class ApiResults {
	
	public static ResultModel noNetworkResult() {
		ResultModel result = new ApiResult();
		result.setMessageResId(R.string.ib_no_network_try_again);
		result.setStatus(-101);
		return result;
	}


	public static ResultModel emptyResult() {
		return new ApiResult();
	}


	public static ResultModel serverErrorResult() {
		ResultModel result = new ApiResult();
		result.setMessageResId(R.string.ib_server_error_try_again);
		result.setStatus(-102);
		return result;
	}
}
