/*
 * A Runnable that also offers runMonitoring as a separate entry point.
 */
package com.lorlelin.raxa.monitoring.monitortype;

public interface Monitorable extends Runnable {
	public abstract void runMonitoring();
}
