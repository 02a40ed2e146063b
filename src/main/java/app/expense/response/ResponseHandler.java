package app.expense.response;

import json.JsonObject;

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
    public abstract void m(JsonObject jsonObject);

    /** Releases the handler: no callback fires after it. */
    public void h() {
        c = null;
    }
}
