/*
 * Empties nested org.json trees. destroyObject dispatches on the value's type, and
 * destroyJSONArray and destroyJSONObject visit each child, recurse into it, then drop it from its
 * parent, so a whole tree is cleared from the leaves up.
 */
package com.belratix.base.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StormUtil {
    
    public static void S8Assert(boolean condition, String message) {
    }
    
    public static void destroyJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }


        // count is read once; putting null at an index replaces that slot without shortening the
        // array, so every index below count stays valid.
        final int count = jsonArray.length();
        for (int i = 0; i < count; ++i) {
            try {
                // A failure at one index is swallowed by the catch below, so the remaining entries
                // are still cleared.
                Object obj = jsonArray.get(i);
                if (obj != null) {
                    destroyObject(obj);
                    jsonArray.put(i, null);
                }
            } catch (JSONException e) {
            }
        }
    }
    
    public static void destroyJSONObject(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // The key list is taken before the loop, so removing keys from jsonObject inside it does
        // not skip any name.
        JSONArray names = jsonObject.names();
        // names() returns null for an empty object
        if (names == null) {
            return;
        }
        final int count = names.length();
        for (int i = 0; i < count; ++i) {
            try {
                String name = names.getString(i);
                Object obj = jsonObject.get(name);
                if (obj != null) {
                    destroyObject(obj);
                    jsonObject.remove(name);
                    // The name slot is cleared too, so nothing in the key list still points into
                    // the emptied tree.
                    names.put(i, null);
                }
            } catch (Exception e) {
            }
        }
    }
    
    /**
     * Only JSONObject and JSONArray values are recursed into; strings, numbers and other values
     * are left as they are.
     */
    public static void destroyObject(Object obj) {
        if (obj instanceof JSONObject) {
            destroyJSONObject((JSONObject) obj);
        } else if (obj instanceof JSONArray) {
            destroyJSONArray((JSONArray) obj);
        }
    }
}
