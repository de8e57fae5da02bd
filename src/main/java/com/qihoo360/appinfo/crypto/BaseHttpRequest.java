/*
 * Sends one POST to a gateway and exposes the reply, running the exchange lazily on the first call
 * to getResponse or getHeader. prepareConnection sets the plain request headers, queues x-Phone-UA
 * for the encrypted body, reuses an unexpired cookie, picks the socket target and calls the
 * subclass's openConnection, which writes the body from buildRequestBody and reads the reply
 * headers. The reply is then wrapped in DecryptingInputStream and ResponseStream. The cookie and
 * clock offset go into static fields shared by all requests, and an inner header block is read
 * when x-Doc-Length is present. Headers given to addHeader must be added before that first call.
 */
package com.qihoo360.appinfo.crypto;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.util.HostOverrides;
import com.qihoo.util.SignatureUtil;
import com.qihoo360.appinfo.AppInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;

public abstract class BaseHttpRequest {

    public static final String[] stageNames = {

            "C0-Born",
            "CA-Conn",
            "CB-Requ",
            "CC-Resp",
            "CD-Head",
            "CE-XDoc",
            "CF-Head",
            "CG-Page",
            "CH-Imag",
            "CI-Cust",
            "CJ-Fina",

            "S0-Dely",
            "SA-Conn",
            "SB-Requ",
            "SC-Temp",
            "SD-Dnld",
            "SE-Rend",
            "SF-Page",
            "SG-Imag",
            "SH-Resp"
    };

    protected String url;

	protected String path;
	protected String option;
	protected String productId;
    /**
     * Sent as the l query parameter by buildUri; stays 0 unless other code assigns it.
     */
    protected int level;



    /**
     * Number of clock samples behind serverTimeOffset; updateServerTime caps it at 8.
     */
    private static int timeSampleCount;
    /**
     * Server time minus local time in milliseconds, averaged over samples; added to the local
     * clock when generateSessionToken picks its time slot.
     */
    private static long serverTimeOffset;
	private ByteArrayOutputStream bodyBuffer;
	private ResponseStream responseStream;
	/**
	 * Together with cookie, shared by every request and read or written only under cookieLock;
	 * holds an absolute expiry in epoch milliseconds.
	 */
	private static long cookieExpiry;
	private static String cookie;
    static int requestSeq;

    static long lastRequestTime;
    public static Object cookieLock = new Object();
	/**
	 * Set before the exchange begins, so the exchange runs at most once per instance, even if it
	 * fails.
	 */
	private boolean requestStarted;

    /**
     * Headers that buildRequestBody puts inside the encrypted body rather than into the plain
     * request header.
     */
    HashMap extraHeaders = new HashMap();

	BaseHttpRequest(String pid, String url, String path, String option) {
		this.bodyBuffer = new ByteArrayOutputStream();
		this.productId = pid;
        this.url = url;
        this.path = path;
		this.option = option;
	}

    /**
     * Query parameters are appended in a fixed order. url and option are left out when null, and
     * x_uid is left out when empty. The s value joins the two image widths, so 320 and 1080 give
     * 320x1080.
     */
    public static Uri buildUri(String pid, String url, String path, String option, int level){
        Uri.Builder builder = new Uri.Builder();
        builder.path("/" + path);
        if(url != null){
            builder.appendQueryParameter("url", url);
        }
        if(option != null){
            builder.appendQueryParameter("option", option);
        }
        builder.appendQueryParameter("uid", AppInfo.getCid());
        builder.appendQueryParameter("tid", AppInfo.getSessionId());
        builder.appendQueryParameter("pid", pid);
        builder.appendQueryParameter("l", "" + level);
        builder.appendQueryParameter("s", AppInfo.getMinImageWidth() + "x" + AppInfo.getMaxImageWidth());
        builder.appendQueryParameter("pq", "" + AppInfo.getQualityLevel());
        builder.appendQueryParameter("pt", "jpeg");
        builder.appendQueryParameter("sz", "50");
        String uid = AppInfo.getUid();
        if(uid != null && uid.length() > 0){
            builder.appendQueryParameter("x_uid", uid);
        }
        return builder.build();
    }


	public static BaseHttpRequest create(String productId, String url, String path, String option){
        return new SocketHttpRequest(productId, url, path, option);
	}

	/**
	 * A missing header (null) or non-numeric text makes parseInt throw, and the exception becomes
	 * defaultVal. Calling this also triggers the request if it has not run yet.
	 */
	public int getIntHeader(String key, int defaultVal) throws IOException {
		String val = getHeader(key);
		try {
			return Integer.parseInt(val);
		} catch (Exception e) {
			return defaultVal;
		}
	}

	public ResponseStream getResponse() throws IOException {
		ensureRequested();
		return responseStream;
	}

	protected abstract InputStream openConnection(String host, int port,
			String path, String query) throws IOException;

	public abstract String getHeader(String name) throws IOException;

	public void onStage(int i) {
	}

	/**
	 * Reads name:value lines until end of stream or a blank line, splitting at the first colon so
	 * values may contain colons: "Host: a:80" gives key Host and value "a:80". Every line must
	 * contain a colon, since otherwise substring(0, -1) throws.
	 */
	protected void readHeaders(DataInputStream input) throws IOException {
		while (true) {
			String line = input.readLine();
			if (line == null || line.equals("")) {
				break;
			}
			int firstColon = line.indexOf(':');
			String key = line.substring(0, firstColon).trim();
			String value = line.length() <= firstColon + 1 ? "" : line
					.substring(firstColon + 1).trim();
			storeHeader(key, value);
		}
	}

	public abstract void setHeader(String key, String value);

	public void addHeader(String name, String value) {
        extraHeaders.put(name, value);
    }

	/**
	 * Wraps the extra headers and any body in an encrypted envelope: a short marker, the header
	 * block length and the header text. Only if bodyBuffer holds data does a fixed block of client
	 * fields around the body follow. prepareConnection queues x-Phone-UA before openConnection
	 * calls this, so on that path the envelope is always built.
	 */
	protected byte[] buildRequestBody() throws IOException {
        byte[] body = bodyBuffer.toByteArray();
        if (extraHeaders.size() != 0) {
            ByteArrayOutputStream encryptedOut = new ByteArrayOutputStream();
            EncryptingOutputStream rawOutput = new EncryptingOutputStream(encryptedOut);
            rawOutput.setKeyIv(DecryptingInputStream.key, DecryptingInputStream.iv);
            DataOutputStream output = new DataOutputStream(rawOutput);
            try {
                byte[] headerBytes = encodeHeaders(extraHeaders);
                output.writeShort(9002);
                output.writeInt(headerBytes.length);
                output.write(headerBytes);
                if (body.length > 0) {
                    output.writeInt(5);
                    output.writeInt(0);
                    output.writeInt(AppInfo.getMinImageWidth());
                    output.writeInt(AppInfo.getMaxImageWidth());
                    output.writeUTF(AppInfo.getCid());
                    output.writeUTF(AppInfo.getSessionId());
                    output.writeUTF(productId);
                    output.writeUTF("");
                    output.writeUTF(this.url);
                    output.write(body);
                    output.writeInt(0);
                    output.writeInt(0);
                }
            } finally {
                output.close();
            }

            // Read only after output is closed in finally, so everything written through the
            // DataOutputStream chain has been flushed into encryptedOut.
            body = encryptedOut.toByteArray();
        }
        return body;
	}

	/**
	 * The flag is set before prepareConnection runs because prepareConnection itself calls
	 * getHeader, which calls back here; setting it afterwards would recurse.
	 */
	protected void ensureRequested() throws IOException {
		if (!this.requestStarted) {
			this.requestStarted = true;
			prepareConnection();
		}
	}

	protected abstract void storeHeader(String key, String value);

	/**
	 * Each entry becomes key:value plus CRLF, followed by a closing CRLF, so {Host=h:80} gives
	 * "Host:h:80\r\n\r\n". HashMap iteration order decides the header order.
	 */
	protected static byte[] encodeHeaders(HashMap headers) {
		StringBuffer headerText = new StringBuffer();
		for (Object key0 : headers.keySet()) {
			String key = (String) key0;
			String value = (String) headers.get(key);
			headerText.append(key).append(":").append(value)
					.append("\r\n");
		}
		headerText.append("\r\n");
		return headerText.toString().getBytes();
	}

    private void prepareConnection() throws IOException {
        setHeader("X-Sstr", generateSessionToken());
        setHeader("User-Agent", "ZoomiBrowser/1.0");
        setHeader("X-Browser", "common browser");
        setHeader("x-Device", AppInfo.getDeviceType());
        setHeader("x-Platform-UA", Build.MANUFACTURER + "/" + Build.PRODUCT);
        // Goes into extraHeaders, so it travels inside the encrypted body instead of as a plain
        // header.
        addHeader("x-Phone-UA", AppInfo.getUserAgent());
        setHeader("x-App-Version", AppInfo.getVersionName());
        setHeader("x-os", "Android");
        setHeader("x-Channel-ID", "001");

        synchronized (cookieLock) {
            // The cookie is resent only before its expiry. With no x-Age the expiry equals the
            // receipt time, so the cookie is not resent.
            if (System.currentTimeMillis() < cookieExpiry) {
                setHeader("Cookie", cookie);
            }
        }

        HashMap overrides = HostOverrides.getHostOverrides();

        String host = HttpConfig.host;
        int port = HttpConfig.port;
        String extra = AppInfo.getNetworkExtraInfo();
        if ((!TextUtils.isEmpty(extra))
                && (overrides.containsKey(extra))) {
            setHeader("X-Online-Host", HttpConfig.getHostAndPort());
            String dstHost = (String) overrides.get(extra);
            int len = dstHost.indexOf(':');
            host = dstHost.substring(0, len);
            port = Integer.valueOf(dstHost.substring(len + 1)).intValue();
        }

        // Encoded here because openConnection receives uri.getQuery(), which Android returns
        // decoded, so this URLEncoder form is what reaches the request line.
        String id = this.url == null ? null : URLEncoder.encode(this.url, "utf-8");
        Uri uri = buildUri(productId, id, path, option, level);
        // openConnection also reads the status line and reply headers, so the getHeader calls
        // below see them.
        InputStream connIn = openConnection(host, port, uri.getPath(), uri.getQuery());
        DecryptingInputStream cryptIn = new DecryptingInputStream(connIn);
        ResponseStream wrapperIn = new ResponseStream(cryptIn);
        this.responseStream = wrapperIn;
        String cookieHeader = getHeader("Set-Cookie");
        if (cookieHeader != null) {
            synchronized (cookieLock) {
                cookie = cookieHeader;
                cookieExpiry = (System.currentTimeMillis() + 1000L * getIntHeader("x-Age", 0));
            }
        }

        updateServerTime(getHeader("x-Sts"));

        // The decrypting stream's read count is reset and capped at Content-Length before any body
        // byte is read.
        int contentLength = getIntHeader("Content-Length", 0);
        wrapperIn.prepare();
        wrapperIn.setLength(contentLength);

        // The default of 1 stands for an absent header; the stream then keeps this setup and no
        // inner header block is read.
        int docLength = getIntHeader("x-Doc-Length", 1);

        if (docLength != 1) {
            onStage(5);

            onStage(6);
            // The inner block starts with a skipped short and two ints. The first int is passed
            // both as the window length and as the number of bytes to read, the second as the
            // window's compressed length. Headers parsed from it go through storeHeader and
            // replace outer headers of the same name.
            wrapperIn.readShort();
            int compressType = wrapperIn.readInt();
            int headerLength = wrapperIn.readInt();
            wrapperIn.setup(1, compressType, headerLength);

            byte[] headerBytes = wrapperIn.readBytes(compressType);
            DataInputStream headerIn = new DataInputStream(new ByteArrayInputStream(headerBytes));
            readHeaders(headerIn);


            int compressedLength = getIntHeader("x-Compress-Length", 0);

            storeHeader("__zz_ps", "" + wrapperIn.remaining());



            // Counts what the server reports beyond this connection's bytes: x-Loaded-Size 5000
            // with Content-Length 1200 adds 3800. Zero or negative adds nothing.
            int loadedSize = getIntHeader("x-Loaded-Size", 0) - contentLength;
            if (loadedSize > 0) {
                AppInfo.addTraffic(loadedSize);
            }


            // Mode 2 is chosen only when cryptxt is exactly "1". The document window then uses
            // x-Doc-Length and x-Compress-Length.
            int compressType2 = 1;
            String crypt = getHeader("cryptxt");
            if ("1".equals(crypt)) {
                compressType2 = 2;
            }
            wrapperIn.setup(compressType2, docLength, compressedLength);
        }
    }

	/**
	 * Close errors are ignored, so close can be called after a failed request.
	 */
	public void close() {
		try {
			if (this.responseStream != null)
				this.responseStream.close();
		} catch (IOException e) {
		}
	}

    /**
     * Keeps a running mean of server minus local time, which becomes a moving average once eight
     * samples are reached. With offset 800, count 8 and a new difference of 1600, the result is
     * (1600 + 800*7)/8 = 900. Empty or unparseable input returns before the count changes.
     */
    private static void updateServerTime(String newTime) {
        if ((newTime == null) || (newTime.length() == 0))
            return;
        try {
            long v = Long.parseLong(newTime);
            timeSampleCount += 1;
            timeSampleCount = Math.min(timeSampleCount, 8);
            serverTimeOffset = (v - System.currentTimeMillis() + serverTimeOffset
                    * (timeSampleCount - 1))
                    / timeSampleCount;
        } catch (Exception e) {
        }
    }

	// Random hex prefix followed by part of a hash over device data and a 5-minute time slot
	private static String generateSessionToken() {
		// Random values below 2^20 formatted with %05x always give exactly five hex digits.
		String seed = String.format("%05x", new Object[] { Integer
				.valueOf((int) (1048576.0D * Math.random())) });
		String fixed = "SIGNING_SALT_PLACEHOLDER";
		// Uses server-adjusted time. In the concatenation below, time / 300000L is evaluated
		// before it is appended, so the signed text carries a slot number rather than raw
		// milliseconds.
		long time = System.currentTimeMillis() + serverTimeOffset;
		String rand = SignatureUtil.sign(seed + AppInfo.getMinImageWidth() + fixed
				+ AppInfo.getMaxImageWidth() + AppInfo.getCid() + time
				/ 300000L + "adr");
		// The seed replaces the signature's first five characters, so the token keeps the
		// signature's length. A null signature yields an empty token.
		return rand == null ? "" : seed + rand.substring(5);
	}

}
