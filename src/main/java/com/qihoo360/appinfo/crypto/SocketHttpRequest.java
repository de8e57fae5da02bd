/*
 * Runs the exchange over a raw socket. openConnection connects and sends one POST carrying the
 * plain request headers and the encrypted body. It then reads the status line and reply headers
 * and returns the buffered socket stream positioned at the body. Reply header names are stored and
 * looked up in lowercase, so getHeader ignores case.
 */
package com.qihoo360.appinfo.crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

public class SocketHttpRequest extends BaseHttpRequest {
    Socket socket;
	private HashMap requestHeaders = new HashMap();
	private HashMap responseHeaders = new HashMap();
	BufferedOutputStream socketOutput;
	private int statusCode;

	SocketHttpRequest(String pid, String url, String path, String option) {
		super(pid, url, path, option);
	}

	@Override
	protected InputStream openConnection(String host, int port, String path,
			String query) throws IOException {
		onStage(1);
		this.socket = new Socket();
		// Connect waits up to 15 s, and reads until the status line arrives wait up to 35 s; after
		// that the read timeout is removed for the body.
		this.socket.connect(new InetSocketAddress(host, port),
				15000);
		this.socket.setSoTimeout(15000 * 2 + 5000);
		onStage(2);
		BufferedInputStream rawSocketInput = new BufferedInputStream(
				this.socket.getInputStream(), 512);
		DataInputStream socketInput = new DataInputStream(rawSocketInput);
		this.socketOutput = new BufferedOutputStream(this.socket
				.getOutputStream());

		// The body is built first because its length is needed for Content-Length.
		byte[] body = buildRequestBody();
		setHeader("Content-Length", Integer.toString(body.length));
		setHeader("Host", HttpConfig.getHostAndPort());
		this.socketOutput.write(("POST " + path + "?" + query + " HTTP/1.1\r\n").getBytes());
		this.socketOutput.write(encodeHeaders(this.requestHeaders));
		this.socketOutput.write(body);
		this.socketOutput.flush();
		onStage(3);
		String status = socketInput.readLine();
		// From "HTTP/1.1 200 OK" the text after the first space is "200 OK", and the code is what
		// precedes the next space, 200. The status line must carry a reason phrase, otherwise
		// indexOf returns -1 and substring throws.
		String outputString = status.substring(status.indexOf(' ') + 1);
		this.statusCode = Integer.parseInt(outputString.substring(0, outputString.indexOf(' ')));

		this.socket.setSoTimeout(0);
		onStage(4);
		readHeaders(socketInput);
		// Returns the buffered stream rather than socketInput: DataInputStream adds no buffering,
		// so body bytes already read ahead stay in rawSocketInput.
		return rawSocketInput;
	}

	@Override
	public String getHeader(String key) throws IOException {
		ensureRequested();
		return (String) this.responseHeaders.get(key.toLowerCase());
	}

	@Override
	public void setHeader(String key, String value) {
		this.requestHeaders.put(key, value);
	}

	@Override
	protected void storeHeader(String key, String value) {
		this.responseHeaders.put(key.toLowerCase(), value);
	}

	@Override
	public void close() {
		super.close();
		try {
			if (this.socketOutput != null) {
				this.socketOutput.close();
			}
		} catch (IOException e) {
		}

		try {
			if (this.socket != null) {
				this.socket.close();
			}
		} catch (IOException e) {
		}
	}
}
