package com.lorlelin.raxa.obfuscation.communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

/** The product's dummy engine client, PortListener, started by CommunicationServer and answering it. */
public class CommunicationServerTest {

	@Test
	public void portListenerAnswersRequestsAndLeavesOnEnd() throws Exception {
		// a space in the engine's path keeps the arguments in their places
		File engineDir = new File(System.getProperty("java.io.tmpdir"), "raxa engine-" + System.nanoTime());
		File script = new File(engineDir, "ketl_raxa");
		engineDir.mkdirs();
		PrintWriter w = new PrintWriter(script, "UTF-8");
		// the engine is called with its directory, the host and the port; PortListener takes the port
		w.println("exec '" + new File(System.getProperty("java.home"), "bin/java") + "' -cp '"
				+ System.getProperty("java.class.path") + "' com.lorlelin.raxa.common.dummy.PortListener \"$3\"");
		w.close();

		CommunicationServer server = new CommunicationServer();
		assertTrue(server.openConnection(script.getAbsolutePath(), engineDir.getAbsolutePath()) > 0);
		String reply = server.submitRequest("<REQUEST ACTION='status' OBFUS_EXEC_ID='7'/>");
		assertTrue(reply, reply.contains("OBFUS_EXEC_ID=\"7\"") && reply.contains("executing"));
		reply = server.submitRequest("<REQUEST ACTION='cancel' OBFUS_EXEC_ID='7'/>");
		assertTrue(reply, reply.contains("cancelled"));
		assertEquals(0, server.closeConnection());
		script.delete();
		engineDir.delete();
	}
}
