/*
 * Stand-in for the json.noextra library, which can't be had here: its static calls read a JSON
 * object into a Hashtable and write a Hashtable as a JSON object, handed on to org.json.
 */
package json.noextra;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class JSONObject {

    public static Hashtable JSONObject(JSONTokener tokener) throws JSONException {
        return JSONObject(tokener.text);
    }

    public static Hashtable JSONObject(String text) throws JSONException {
        try {
            return toHashtable(new org.json.JSONObject(new org.json.JSONTokener(text)));
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    public static void write(Hashtable hash, Writer writer) throws JSONException, IOException {
        final String text;
        try {
            text = new org.json.JSONObject(hash).toString();
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        writer.write(text);
    }

    /**
     * JSON null has no place in a Hashtable, so such keys are left out. (org.json's JSONException
     * is checked on Android and unchecked elsewhere, hence the plain Exception here.)
     */
    private static Hashtable toHashtable(org.json.JSONObject o) throws Exception {
        Hashtable hash = new Hashtable();
        for (Iterator keys = o.keys(); keys.hasNext();) {
            String key = (String) keys.next();
            Object value = toValue(o.get(key));
            if (value != null) {
                hash.put(key, value);
            }
        }
        return hash;
    }

    private static Object toValue(Object value) throws Exception {
        if (value instanceof org.json.JSONObject) {
            return toHashtable((org.json.JSONObject) value);
        }
        if (value instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) value;
            Vector v = new Vector();
            for (int i = 0; i < array.length(); i++) {
                v.addElement(toValue(array.get(i)));
            }
            return v;
        }
        return value == org.json.JSONObject.NULL ? null : value;
    }
}
