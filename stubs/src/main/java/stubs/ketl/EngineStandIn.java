/*
 * STAND-IN for the KETL ETL engine, which cannot be had here. Started by stubs/ketl/bin/ketl_raxa, it
 * speaks CommunicationServer's protocol: for each request it connects to the server's port, sends the
 * handshake and answers the one message it gets. An ETL job is queued; each status request moves a job
 * on to executing, then finished; cancel, pause, resume, clear and keepAlive are answered, and a reset
 * of a rule's values is reported finished under its own id; END ends it. It moves no data.
 */
package stubs.ketl;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EngineStandIn {

	private final Map<String, String> jobs = new LinkedHashMap<String, String>();

	/** args: the port CommunicationServer listens on. */
	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		EngineStandIn engine = new EngineStandIn();
		while (true) {
			Socket socket = new Socket("127.0.0.1", port);
			try {
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				out.writeObject("RAXA-KETL");
				out.flush();
				String message = ((String) in.readObject()).substring(1);
				if (message.equals("END"))
					return;
				out.writeObject(engine.answer(message));
				out.flush();
			} finally {
				socket.close();
			}
		}
	}

	String answer(String message) throws Exception {
		Document request = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(message.getBytes("UTF-8")));
		Element root = request.getDocumentElement();
		Document reply = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element statuses = reply.createElement("STATUSES");
		reply.appendChild(statuses);
		if (root.getNodeName().equals("ETL")) {
			NodeList submitted = root.getElementsByTagName("JOB");
			for (int i = 0; i < submitted.getLength(); i++) {
				String id = ((Element) submitted.item(i)).getAttribute("OBFUS_EXEC_ID");
				jobs.put(id, "queued");
				addJob(statuses, id);
			}
		} else {
			String action = root.getAttribute("ACTION");
			String id = root.getAttribute("OBFUS_EXEC_ID");
			String state = jobs.get(id);
			if (action.equals("status") && state != null) {
				if (state.equals("queued"))
					jobs.put(id, "executing");
				else if (state.equals("executing"))
					jobs.put(id, "finished");
			} else if (action.equals("cancel") && state != null) {
				jobs.put(id, "cancelled");
			} else if (action.equals("pause") && state != null) {
				jobs.put(id, "paused");
			} else if (action.equals("resume") && state != null) {
				jobs.put(id, "executing");
			} else if (action.equals("resetValues")) {
				jobs.put(id, "finished");
			} else if (action.equals("clear")) {
				jobs.remove(id);
			}
			if (jobs.containsKey(id))
				addJob(statuses, id);
		}
		StringWriter text = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(reply), new StreamResult(text));
		return text.toString();
	}

	private void addJob(Element statuses, String id) {
		Element job = statuses.getOwnerDocument().createElement("JOB");
		job.setAttribute("OBFUS_EXEC_ID", id);
		job.setAttribute("STATUS", jobs.get(id));
		job.setAttribute("DATE", Long.toString(System.currentTimeMillis()));
		statuses.appendChild(job);
	}
}
