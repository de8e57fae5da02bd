/*
 * Gives typed DataInputStream reads over a DecryptingInputStream and forwards length and window
 * settings to that same source. BaseHttpRequest can therefore read framing fields and reconfigure
 * decoding through one object.
 */
package com.qihoo360.appinfo.crypto;

import java.io.DataInputStream;
import java.io.IOException;

public class ResponseStream extends DataInputStream {
	private DecryptingInputStream source;

	public ResponseStream(DecryptingInputStream source) {
		super(source);
		this.source = source;
	}

	public void prepare() {
		this.source.resetReadCount();
	}

	public void setLength(int length) {
		this.source.setMaxLength(length);
	}

	public void setup(int mode, int length, int compressedLength) {
		this.source.setWindow(mode, length, compressedLength);
	}

	public int remaining() {
		return this.source.remaining();
	}

	/**
	 * readFully blocks until len bytes arrive or throws EOFException.
	 */
	public byte[] readBytes(int len) throws IOException {
		byte[] bytes = new byte[len];
		readFully(bytes);
		return bytes;
	}
}
