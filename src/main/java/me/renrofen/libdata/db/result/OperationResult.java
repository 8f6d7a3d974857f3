package me.renrofen.libdata.db.result;

import android.content.Context;

import me.renrofen.libdata.error.ResultModel;

/**
 * Plain holder for an error or result; resolveMessage ignores the context and returns the stored
 * message as it is.
 */
public class OperationResult implements ResultModel {
    private int code;
    private String message = null;
    /**
     * messageResId and displayResId start at -1 until a setter assigns them.
     */
    private int messageResId = -1;
    private int displayResId = -1;

    /**
     * Returns null for a null exception so callers can pass through whatever they caught. The
     * message may itself be null, since getMessage on an exception can return null.
     */
    public static OperationResult fromException(Exception exception) {
        if (exception == null)
            return null;
        OperationResult error = new OperationResult();
        error.setMessage(exception.getMessage());
        // Stores 0 as the display resource id, replacing the -1 default.
        error.setDisplayResId(0);
        return error;
    }

    @Override
    public String resolveMessage(Context context) {
        return message;
    }

    @Override
    public void setStatus(int code) {
        this.code = code;
    }

    @Override
    public void setDisplayResId(int displayResId) {
        this.displayResId = displayResId;
    }

    /**
     * Stored only: resolveMessage returns the message and no getter here returns this id.
     */
    @Override
    public void setMessageResId(int messageResId) {
        this.messageResId = messageResId;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public int getStatus() {
        return code;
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
