package app.expense.response;

import app.expense.ExpenseUtils;
import callbacks.ResultCallback;
import json.JsonObject;

import dk.garnonor.navidocexpense.R;

/**
 * Base of the response handlers: c holds the callback, d the first request argument.
 */
public abstract class ResponseHandler {

    public Object c;
    public Object d;

    public ResponseHandler(int id) {
    }

    /** Stores the request arguments before the reply is parsed. */
    public abstract void p(Object... args);

    /** Parses the reply (null when the body could not be read) and fires the callback. */
    public abstract void parse(JsonObject jsonObject);

    /**
     * Fires "OnFailure" on c and returns true for a reply that could not be read (error_occured) or
     * whose Status is false (its Msg); returns false for a good reply.
     */
    protected boolean failed(JsonObject jsonObject) {
        if (jsonObject == null) {
            ((ResultCallback) c).onResponse("OnFailure", ExpenseUtils.appContext.getResources().getString(R.string.error_occured));
            return true;
        }
        if (!jsonObject.optBoolean("Status")) {
            ((ResultCallback) c).onResponse("OnFailure", jsonObject.optString("Msg"));
            return true;
        }
        return false;
    }

    /** Releases the handler: no callback fires after it. */
    public void h() {
        c = null;
    }
}
