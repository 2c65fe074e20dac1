package com.lorlelin.raxa.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Drains a stream (a child process's output) into a StringBuilder on a thread of its own, so the
 * child never blocks on a full pipe.
 */
public class InputStreamHandler extends Thread {
	private final StringBuilder buffer;
	private final InputStream stream;

	public InputStreamHandler(StringBuilder buffer, InputStream stream) {
		this.buffer = buffer;
		this.stream = stream;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		Reader in = new InputStreamReader(stream);
		char[] chars = new char[1024];
		try {
			for (int n; (n = in.read(chars)) != -1;) {
				synchronized (buffer) {
					buffer.append(chars, 0, n);
				}
			}
		} catch (IOException e) {
			// the stream closed with its process
		}
	}
}
