package json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A parsed JSON object read through org.json; nested objects and arrays come back wrapped.
 */
public class JsonObject {

    /** The members by name, nested objects and arrays wrapped. */
    public final Map<String, Object> map = new LinkedHashMap<>();
    private final JSONObject object;

    public JsonObject(String json) throws JSONException {
        this(new JSONObject(json));
    }

    JsonObject(JSONObject object) {
        this.object = object;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, wrap(object.opt(key)));
        }
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new JsonArray((JSONArray) value);
        }
        return value;
    }

    public String optString(String name) {
        return object.optString(name);
    }

    public int optInt(String name) {
        return object.optInt(name);
    }

    public boolean optBoolean(String name) {
        return object.optBoolean(name);
    }

    public int getInt(String name) throws JSONException {
        return object.getInt(name);
    }

    public String getString(String name) throws JSONException {
        return object.getString(name);
    }

    public boolean getBoolean(String name) throws JSONException {
        return object.getBoolean(name);
    }

    public boolean has(String name) {
        return map.containsKey(name);
    }

    public Object opt(String name) {
        return map.get(name);
    }

    public JsonArray optArray(String name) {
        Object value = map.get(name);
        return value instanceof JsonArray ? (JsonArray) value : null;
    }

    public JsonArray getArray(String name) throws JSONException {
        Object value = map.get(name);
        if (value instanceof JsonArray) {
            return (JsonArray) value;
        }
        throw new JSONException("No JSON array at " + name);
    }

    public JsonObject getObject(String name) throws JSONException {
        Object value = map.get(name);
        if (value instanceof JsonObject) {
            return (JsonObject) value;
        }
        throw new JSONException("No JSON object at " + name);
    }
}
