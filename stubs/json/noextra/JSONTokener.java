/*
 * Stand-in for the json.noextra library, which can't be had here: a tokener over a Reader, handed
 * on to org.json.
 */
package json.noextra;

import java.io.IOException;
import java.io.Reader;

public class JSONTokener {

    final String text;

    public JSONTokener(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        for (int n; (n = reader.read(buf)) >= 0;) {
            sb.append(buf, 0, n);
        }
        this.text = sb.toString();
    }
}
