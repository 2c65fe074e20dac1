/*
 * Waits on a shared start latch, then starts the Monitorable on a new thread and counts down the
 * stop latch. The stop latch drops once the thread is started, not when it finishes. An interrupt
 * while waiting is printed and the worker carries on.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import java.util.concurrent.CountDownLatch;

public class MonitorWorker implements Runnable {

	private final CountDownLatch startLatch;

	private final Monitorable monitorable;

	private final CountDownLatch stopLatch;

	public MonitorWorker(CountDownLatch startLatch, CountDownLatch stopLatch,
			Monitorable monitorable) {
		this.startLatch = startLatch;
		this.stopLatch = stopLatch;
		this.monitorable = monitorable;
	}

	public void run() {
		try {
			startLatch.await();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		Thread t = new Thread(monitorable);
		t.start();
		this.stopLatch.countDown();
	}
}
