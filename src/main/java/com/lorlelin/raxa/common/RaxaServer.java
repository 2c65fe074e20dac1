package com.lorlelin.raxa.common;

import com.lorlelin.raxa.common.util.LoggingService;

import java.util.logging.Logger;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Starts the server: creates the Spring context, whose Quartz scheduler then runs the scheduled
 * tasks, and closes it on shutdown.
 */
public class RaxaServer {

	private static final Logger logger = LoggingService.getLogger(RaxaServer.class);

	public static final String CONTEXT = "META-INF/applicationContext.xml";

	public static void main(String[] args) throws InterruptedException {
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
		context.registerShutdownHook();
		logger.info("Raxa server started");
		// Quartz's threads are not daemons; the main thread waits here until the JVM is stopped.
		Thread.currentThread().join();
	}
}
