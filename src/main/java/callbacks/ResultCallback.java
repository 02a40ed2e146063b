package callbacks;

/**
 * Called by the response handlers with the event name and the parsed reply.
 */
public interface ResultCallback {
    void onResponse(String event, Object... data);
}
