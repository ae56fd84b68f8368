/*
 * Wrappers around org.json lookups that return null instead of throwing. Each catches
 * JSONException for a missing key, an index out of range or a wrong type, so callers must
 * null-check the result.
 */
package app.command;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonUtils {
    public static JSONArray getArrayAt(JSONArray arr, int i) {
        JSONArray rv = null;
        try {
            rv = arr.getJSONArray(i);
        } catch (JSONException e) {}
        return rv;
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        JSONArray rv = null;
        try {
            rv = obj.getJSONArray(key);
        } catch (JSONException e) {}
        return rv;
    }

    /**
     * Returns null when the text is not valid JSON or when its top-level value is not an array.
     */
    public static JSONArray parseArray(String in) {
        JSONArray rv = null;
        try {
            rv = (JSONArray)new JSONTokener(in).nextValue();
        } catch (JSONException | ClassCastException e) {}
        return rv;
    }

    public static JSONObject getObjectAt(JSONArray arr, int i) {
        JSONObject rv = null;
        try {
            rv = arr.getJSONObject(i);
        } catch (JSONException e) {}
        return rv;
    }

    public static String getStringAt(JSONArray arr, int i) {
        String rv = null;
        try {
            rv = arr.getString(i);
        } catch (JSONException e) {}
        return rv;
    }

    public static String getString(JSONObject obj, String key) {
        String rv = null;
        try {
            rv = obj.getString(key);
        } catch (JSONException e) {}
        return rv;
    }

    /**
     * Copies the elements from index onward into a new array. With a 3-element array and index 1
     * the copy has 2 elements, and an index past the end gives an empty array.
     */
    public static JSONArray sliceArray(JSONArray arr, int index) {
        JSONArray out = new JSONArray();
        for (int i=index; i < arr.length(); i++) {
            try {
                out.put(arr.get(i));
            } catch (JSONException e) { /* ignore error */ }
        }
        return out;
    }
}
