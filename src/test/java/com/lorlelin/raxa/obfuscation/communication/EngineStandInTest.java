package com.lorlelin.raxa.obfuscation.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorlelin.raxa.common.RaxaServer;
import com.lorlelin.raxa.obfuscation.facade.EngineInitializer;

import javax.annotation.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/** The engine found in the shipped KETLDIR (the stand-in) runs a job through CommunicationServer. */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:" + RaxaServer.CONTEXT)
public class EngineStandInTest {

	@Resource(name = "KETLObfuscationEngine")
	private EngineInitializer engine;

	@Test
	public void engineInKetlDirQueuesRunsAndFinishesAJob() throws Exception {
		assertTrue(engine.isAvailable());
		CommunicationServer server = new CommunicationServer();
		assertTrue(server.openConnection(engine.getEngineStartCmd(), engine.getEngineDir()) > 0);
		assertTrue(server.submitRequest("<ETL><JOB ID='RAXA_OBFUS' OBFUS_EXEC_ID='5'/></ETL>").contains("STATUS=\"queued\""));
		assertTrue(server.submitRequest("<REQUEST ACTION='status' OBFUS_EXEC_ID='5'/>").contains("STATUS=\"executing\""));
		assertTrue(server.submitRequest("<REQUEST ACTION='status' OBFUS_EXEC_ID='5'/>").contains("STATUS=\"finished\""));
		assertTrue(server.submitRequest("<REQUEST ACTION='clear' OBFUS_EXEC_ID='5'/>").contains("STATUSES"));
		assertEquals(0, server.closeConnection());
	}
}
