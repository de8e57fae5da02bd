/*
 * Stand-in for the feedback service, which can't be had here:
 *   POST /feedback_reader/fbsubmit   a UTF-8 form (feedback, contact, version, device, os).
 * It keeps every accepted form in `received` and answers 200. A form without feedback text, or
 * with more than MAX_LENGTH characters of it, is refused with 400 or 413 and not kept.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackServer implements HttpHandler {
    /** The longest feedback text the service takes. */
    public static final int MAX_LENGTH = 2000;
    /** The kept forms, oldest first. */
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            UpdateServer.send(exchange, 405, "text/plain", "POST only".getBytes("UTF-8"));
            return;
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : new String(UpdateServer.readAll(exchange.getRequestBody()), "US-ASCII").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String feedback = form.get("feedback");
        if (feedback == null || feedback.trim().isEmpty()) {
            UpdateServer.send(exchange, 400, "text/plain", "no feedback".getBytes("UTF-8"));
        } else if (feedback.length() > MAX_LENGTH) {
            UpdateServer.send(exchange, 413, "text/plain", "feedback too long".getBytes("UTF-8"));
        } else {
            received.add(form);
            UpdateServer.send(exchange, 200, "text/plain", String.valueOf(received.size()).getBytes("UTF-8"));
        }
    }
}
