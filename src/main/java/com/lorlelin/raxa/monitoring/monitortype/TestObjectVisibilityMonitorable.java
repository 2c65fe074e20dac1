/*
 * JPA integration test that loads the application context from classpath applicationContext.xml
 * and injects the bean registered as objectVisibilityMonitorService. testRun has an empty body.
 */
package com.lorlelin.raxa.monitoring.monitortype;

import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.monitoring.MonitorService;

import java.util.logging.Logger;

import javax.annotation.Resource;

import org.springframework.test.jpa.AbstractJpaTests;

public class TestObjectVisibilityMonitorable extends AbstractJpaTests {

	private static final Logger logger = LoggingService
			.getLogger(TestObjectVisibilityMonitorable.class);

	@Resource(name = "objectVisibilityMonitorService")
	public MonitorService objectVisibilityMonitorService;

	/**
	 * Context locations used by AbstractJpaTests when it builds the test context.
	 */
	protected String[] getConfigLocations() {
		return new String[] { "classpath:/META-INF/applicationContext.xml" };
	}

	public void testRun() {
	}
}
