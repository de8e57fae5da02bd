/*
 * Stand-in for the gateway's update service, which can't be had here. The app's gateway client
 * (SocketHttpRequest) writes plain HTTP/1.1 on its raw socket, so the port-80 HttpServer takes it:
 *   POST /m?...   with x-Type: apad_reader_upgrade and the encrypted frame as body
 *                 (short 9002, int n, n bytes of "k:v\r\n" lines, as BaseHttpRequest builds it).
 *     The body is decrypted with the gateway cipher and kept, with the headers, in `received`.
 *     The answer carries "Status: 200" and the release's fields as GBK JSON, computed from the
 *     release file (stubs/data/update/release.json) and the APK beside it (its MD5 and name).
 *     Any other x-Type gets "Status: 304" (nothing); a body that isn't a frame gets HTTP 400.
 *   GET /update/NAME   the APK file NAME beside the release file.
 */
package stubserver;

import com.qihoo360.appinfo.crypto.BufferedCipher;
import com.qihoo360.appinfo.crypto.DecryptingInputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer implements HttpHandler {
    /** The release the server offers; tests may point it at another file. */
    public static File release;
    /** Each update request: its headers (lower case) and the decrypted frame's lines. */
    public static final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    UpdateServer(File dataDir) {
        release = new File(dataDir, "update/release.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            if (exchange.getRequestURI().getPath().startsWith("/update/")) {
                File apk = new File(release.getParentFile(), new File(exchange.getRequestURI().getPath()).getName());
                if (apk.isFile()) {
                    send(exchange, 200, "application/vnd.android.package-archive", Files.readAllBytes(apk.toPath()));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
                return;
            }
            Map<String, String> request = new HashMap<String, String>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                request.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            DataInputStream frame = new DataInputStream(new ByteArrayInputStream(decrypt(readAll(exchange.getRequestBody()))));
            if (frame.readShort() != 9002) {
                send(exchange, 400, "text/plain", "bad frame".getBytes("UTF-8"));
                return;
            }
            byte[] lines = new byte[frame.readInt()];
            frame.readFully(lines);
            for (String line : new String(lines, "UTF-8").split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    request.put(line.substring(0, colon).toLowerCase(), line.substring(colon + 1));
                }
            }
            received.add(request);
            if (!"apad_reader_upgrade".equals(request.get("x-type"))) {
                exchange.getResponseHeaders().set("Status", "304");
                send(exchange, 200, "text/plain", new byte[0]);
                return;
            }
            JSONObject held = new JSONObject(new String(Files.readAllBytes(release.toPath()), "UTF-8"));
            File apk = new File(release.getParentFile(), held.getString("apkname"));
            JSONObject answer = new JSONObject();
            answer.put("plat", held.getString("plat"));
            answer.put("apkname", apk.getName());
            answer.put("vercode", held.getString("vercode"));
            answer.put("downloadpath", "http://" + request.get("host") + "/update/" + apk.getName());
            answer.put("updateinfo", held.getString("updateinfo"));
            answer.put("force", held.getString("force"));
            answer.put("md5", md5(Files.readAllBytes(apk.toPath())));
            answer.put("check_rate", held.getString("check_rate"));
            exchange.getResponseHeaders().set("Status", "200");
            send(exchange, 200, "application/json; charset=gbk", answer.toString().getBytes("GBK"));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** Decrypts with the gateway cipher, as the app's DecryptingInputStream key and iv set it. */
    static byte[] decrypt(byte[] data) {
        BufferedCipher cipher = new BufferedCipher((short) 2);
        cipher.setKeyIv(DecryptingInputStream.key, DecryptingInputStream.iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] part = cipher.update(data);
        if (part != null) {
            out.write(part, 0, part.length);
        }
        part = cipher.doFinal();
        if (part != null) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
