/*
 * Checks four building blocks through direct calls: request bodies nested from fields and requests
 * become a Gson tree, replies are walked with throwing get and lenient opt lookups, the scoped
 * provider builds one instance and refuses a second made during its own creation, and page cache
 * keys match in a hash set on only some of their arguments.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import android.graphics.RectF;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import app.cache.geometry.PageCacheKey;
import di.scoped.DoubleCheck;
import json.JsonArray;

/** Rules of the request body, the parsed reply, the scoped provider and the page cache key. */
public class PlainRulesTest {

    @Test
    public void requestBodiesNestFieldsAndRequestsAndKeepNulls() {
        // A field set becomes a JSON object and a request becomes an array of its items, so
        // ExpLines comes out as an array holding this line.
        PostingField line = new PostingField();
        line.putInt("id", 7);
        line.putString("amount", "45,50");
        line.putBoolean("MarkInvoice", true);
        PostingRequest lines = new PostingRequest();
        lines.items.add(line);
        PostingField file = new PostingField();
        file.putString("fileName", null);
        PostingField body = new PostingField();
        body.putInt("InvId", 1);
        body.params.put("ExpLines", lines);
        body.params.put("FileBuff", file);

        JsonObject json = body.toJson();
        assertEquals(1, json.get("InvId").getAsInt());
        JsonObject sent = json.getAsJsonArray("ExpLines").get(0).getAsJsonObject();
        assertEquals(7, sent.get("id").getAsInt());
        assertEquals("45,50", sent.get("amount").getAsString());
        assertTrue(sent.get("MarkInvoice").getAsBoolean());
        assertTrue(json.getAsJsonObject("FileBuff").get("fileName").isJsonNull());
        // Gson's default writer skips null members, so FileBuff prints as {} although the tree
        // still holds fileName as JsonNull.
        assertEquals("{\"InvId\":1,\"ExpLines\":[{\"id\":7,\"amount\":\"45,50\",\"MarkInvoice\":true}],\"FileBuff\":{}}",
                new com.google.gson.Gson().toJson(json));
    }

    @Test
    public void replyLookupsReachNestedObjectsAndArrays() throws Exception {
        json.JsonObject reply = new json.JsonObject("{\"Auditmodel\":{\"LoggerList\":[{\"LogDesc\":\"Created\"}]},"
                + "\"jpeg_ImageList\":[[1,255]],\"SubstituteUsers\":{\"ID\":2},\"Status\":true}");
        assertEquals("Created", reply.getObject("Auditmodel").getArray("LoggerList").getObject(0).optString("LogDesc"));
        JsonArray image = reply.getArray("jpeg_ImageList").optArray(0);
        assertEquals(255, image.getInt(1));
        assertTrue(reply.opt("SubstituteUsers") instanceof json.JsonObject);
        // opt returns the stored value whatever its type, while optArray gives null when that
        // value is not an array.
        assertNull("an object is not an array", reply.optArray("SubstituteUsers"));
        assertTrue(reply.has("Status") && reply.map.containsKey("Status"));
        assertFalse(reply.has("Msg"));
        assertEquals("", reply.optString("Msg"));
        try {
            reply.getArray("Msg");
            throw new AssertionError("a missing array must throw");
        } catch (org.json.JSONException expected) {
            // read through get..., a missing key is a parsing error
        }
    }

    @Test
    public void doubleCheckAsksItsDelegateOnceAndGivesOneInstance() {
        // One-element arrays let the lambdas count calls, since captured locals must be
        // effectively final.
        int[] calls = {0};
        DoubleCheck<Object> provider = new DoubleCheck<>(() -> {
            calls[0]++;
            return new Object();
        });
        Object first = provider.get();
        assertSame(first, provider.get());
        assertEquals(1, calls[0]);
        assertNull("the delegate is dropped once the instance is kept", provider.delegate);
    }

    @Test
    public void aDelegateThatAsksItsOwnProviderAgainIsACycle() {
        DoubleCheck<?>[] provider = new DoubleCheck<?>[1];
        int[] calls = {0};
        // The first run calls get on its own provider. That inner run finishes first and stores
        // its object, so when the outer run returns a second object the provider throws.
        provider[0] = new DoubleCheck<>(() -> {
            if (calls[0]++ == 0) {
                provider[0].get();
            }
            return new Object();
        });
        try {
            provider[0].get();
            throw new AssertionError("a second instance must not replace the first");
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains("circular dependency"));
        }
    }

    @Test
    public void equalPageKeysFindEachOtherInAHashedCache() {
        Set<PageCacheKey> cache = new HashSet<>();
        // The second argument counts in equality and hashing and the last two do not: a probe
        // differing only in the last two is found, and one differing only in the second is not.
        cache.add(new PageCacheKey(2, 90, null, new RectF(0, 0, 0.5f, 1), false, 1));
        assertTrue(cache.contains(new PageCacheKey(2, 90, null, new RectF(0, 0, 0.5f, 1), true, 4)));
        assertFalse(cache.contains(new PageCacheKey(2, 0, null, new RectF(0, 0, 0.5f, 1), false, 1)));
    }
}
