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
     * subCode and category start at -1 until a setter assigns them.
     */
    private int subCode = -1;
    private int category = -1;

    /**
     * Returns null for a null exception so callers can pass through whatever they caught. The
     * message may itself be null, since getMessage on an exception can return null.
     */
    public static OperationResult fromException(Exception exception) {
        if (exception == null)
            return null;
        OperationResult error = new OperationResult();
        error.setMessage(exception.getMessage());
        // Stores 0 as the category, replacing the -1 default.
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

    /**
     * Despite the name, this stores the value into category, and getDisplayResId reads it back
     * from there.
     */
    @Override
    public void setDisplayResId(int category) {
        this.category = category;
    }

    /**
     * Despite the name, this stores the value into subCode, which no getter here returns.
     */
    @Override
    public void setMessageResId(int subCode) {
        this.subCode = subCode;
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
        return category;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
