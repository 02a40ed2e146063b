package app.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request body object: named values that are turned into a gson JsonObject when the request is
 * sent.
 */
public class PostingField {

    public final Map<String, Object> params = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        params.put(key, value);
    }

    public void putString(String key, String value) {
        params.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        params.put(key, value);
    }

    /**
     * Numbers, strings and booleans become primitives, null becomes JsonNull, nested fields and
     * requests become objects and arrays; gson elements are taken as they are.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            Object value = entry.getValue();
            JsonElement element;
            if (value == null) {
                element = JsonNull.INSTANCE;
            } else if (value instanceof Number) {
                element = new JsonPrimitive((Number) value);
            } else if (value instanceof String) {
                element = new JsonPrimitive((String) value);
            } else if (value instanceof Boolean) {
                element = new JsonPrimitive((Boolean) value);
            } else if (value instanceof PostingField) {
                element = ((PostingField) value).toJson();
            } else if (value instanceof PostingRequest) {
                JsonArray array = new JsonArray();
                for (PostingField item : ((PostingRequest) value).items) {
                    array.add(item.toJson());
                }
                element = array;
            } else {
                element = (JsonElement) value;
            }
            json.add(entry.getKey(), element);
        }
        return json;
    }
}
