/*
 * Stand-in for the json.noextra library, which can't be had here: the exception its calls throw.
 */
package json.noextra;

public class JSONException extends Exception {

    public JSONException(String message) {
        super(message);
    }
}
