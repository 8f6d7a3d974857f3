/*
 * Holds the outcome of a server call: a status code, a text message, and resource ids for a
 * fallback message and for display. The static factories build one from an exception, which sets
 * only the message, or from a ResponseCommon, which sets its status and message. resolveMessage
 * prefers the stored text and loads the string resource only when that text is empty.
 */
package me.renrofen.libdata.error;

import android.content.Context;

import me.renrofen.libdata.server.response.ResponseCommon;
import me.renrofen.libutil.StringUtil;

public class ApiResult implements ResultModel {

	/**
	 * A null exception yields null rather than a result, so callers must check; otherwise status
	 * stays at the int default 0.
	 */
	public static ResultModel fromException(Exception e) {
		if (e == null)
			return null;

		ResultModel result = new ApiResult();
		result.setMessage(e.getMessage());
		return result;
	}

	public static ResultModel fromResponse(ResponseCommon response) {
		ResultModel result = new ApiResult();
		// A missing response gets status -102, the same code serverErrorResult uses, but without
		// its message resource, so resolveMessage returns null here.
		if (response == null) {
			result.setStatus(-102);
		} else {
			result.setStatus(response.getStatus());
			result.setMessage(response.getMsg());
		}
		return result;
	}

	
	
	private int status;
	private String message = null;
	/**
	 * -1 marks "no resource"; resolveMessage only looks up ids above zero.
	 */
	private int messageResId = -1;
	private int displayResId = -1;


	@Override
    public String resolveMessage(Context context) {
		if (StringUtil.isEmpty(message)) {
			if (context != null && messageResId > 0) {
				// The loaded string is cached in message, so later getMessage calls return it
				// without a context.
				message = context.getString(messageResId);
			}
		}
		return message;
	}

	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Stored for resolveMessage, which reads it when no message is set.
	 */
	@Override
	public void setMessageResId(int messageResId) {
		this.messageResId = messageResId;
	}

	@Override
	public void setDisplayResId(int displayResId) {
		this.displayResId = displayResId;
	}

	@Override
	public void setMessage(String msg) {
		this.message = msg;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public int getDisplayResId() {
		return displayResId;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
