package json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A parsed JSON array read through org.json; nested objects and arrays come back wrapped.
 */
public class JsonArray {

    private final JSONArray array;

    JsonArray(JSONArray array) {
        this.array = array;
    }

    public int length() {
        return array.length();
    }

    public JsonObject getObject(int index) throws JSONException {
        return new JsonObject(array.getJSONObject(index));
    }

    public int getInt(int index) throws JSONException {
        return array.getInt(index);
    }

    public JsonArray optArray(int index) {
        JSONArray value = array.optJSONArray(index);
        return value == null ? null : new JsonArray(value);
    }
}
