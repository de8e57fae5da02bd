/*
 * Stand-in for the usage-statistics service, which can't be had here:
 *   GET /s.htm?urv=1&urt=..&vern=..&verc=..&plat=..&osver=..&mdl=..&dip=..&chl=..&cm=..[&hip=HEX]
 * `hip` is the day's counts ("date-D,key-n_key-n"), encrypted with the gateway cipher as hex
 * (DataEncryptor). The server decrypts it and keeps each report's parameters, `hip` decrypted, in
 * `received`, answering 200. A `hip` that doesn't decrypt to a "date-" record gets 400 and isn't kept.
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

public class StatsServer implements HttpHandler {
    /** The kept reports, oldest first. */
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> report = new HashMap<String, String>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : (query == null ? "" : query).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                report.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String hip = report.get("hip");
        if (hip != null) {
            try {
                byte[] data = new byte[hip.length() / 2];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) Integer.parseInt(hip.substring(2 * i, 2 * i + 2), 16);
                }
                hip = new String(UpdateServer.decrypt(data), "UTF-8");
            } catch (RuntimeException e) {
                hip = "";
            }
            if (!hip.startsWith("date-")) {
                UpdateServer.send(exchange, 400, "text/plain", "bad hip".getBytes("UTF-8"));
                return;
            }
            report.put("hip", hip);
        }
        received.add(report);
        UpdateServer.send(exchange, 200, "text/plain", String.valueOf(received.size()).getBytes("UTF-8"));
    }
}
