package com.lorlelin.raxa.common.dummy;

import com.lorlelin.raxa.common.util.XMLHelper;
import com.lorlelin.raxa.obfuscation.communication.CommunicationServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Test client that connects to a local server on the port given in args[0]. Each connection
 * carries one handshake and one reply, and it keeps reconnecting until the server sends "0END".
 */
public class PortListener
{

	final static String HANDSHAKE = "RAXA-KETL";
	/**
	 * The first character of a server reply gives its kind. Any reply not starting with MESSAGE
	 * just closes that connection and the loop reconnects.
	 */
	final static char MESSAGE = '0';
	final static char CLOSE = '1';

	/**
	 * Accepts only String objects, so a reply of any other type or a proxy fails with
	 * InvalidClassException.
	 */
	private static ObjectInputStream openStringInput(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				if (!String.class.getName().equals(desc.getName()))
				{
					throw new InvalidClassException(desc.getName(), "Unexpected class in stream");
				}
				return super.resolveClass(desc);
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException
			{
				throw new InvalidClassException("Unexpected proxy class in stream");
			}
		};
	}

	public static void main(String[] args)
	{
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		Socket socket = null;
		String msgIn = null;
		Boolean end = false;

		try
		{
			// A missing or non-numeric argument throws here and ends the program through the outer
			// catch.
			int portNbr = Integer.parseInt(args[0]);

			do
			{
				// Create a socket
				socket = new Socket("localhost", portNbr);
				System.out.println("Initiating communication on port " + socket.getPort());
				// Create an output stream
				oos = new ObjectOutputStream(socket.getOutputStream());
				// Create an input stream
				ois = openStringInput(socket.getInputStream());

				// Write an Object to server
				oos.writeObject(HANDSHAKE);
				oos.flush();
				System.out.println("Handshake sent");

				// Read an object from the server
				msgIn = (String) ois.readObject();

				// Display the objects
				System.out.println("Received from server: " + msgIn);

				// If it is a message (MESSAGE), then
				// process it and write output to the
				// Server.
				if (msgIn.charAt(0) == MESSAGE)
				{
					// Drops the kind character. For example, "0END" leaves "END".
					String theMsg = msgIn.substring(1);
					// END stops the loop without a reply. Any other payload gets a reply written
					// back.
					if (theMsg.equals("END"))
					{
						end = true;
					}
					else
					{
						// process the message contained in the document
						// and send the output to the server for processing
						String msgOut = processMessage(theMsg);
						// msgOut is null when the XML fails to parse or its root or action is not
						// recognised. In that case a null reference is sent.
						oos.writeObject(msgOut);
						oos.flush();
					}
				}
				System.out.println("Ending this communication");
				// A new connection is opened for every exchange, so everything is closed at the
				// end of each pass.
				oos.close();
				ois.close();
				socket.close();
			}
			while (!end);
			System.out.println("Exiting Program");
		}
		catch (Throwable e)
		{
			// Any Throwable, including an empty reply failing charAt(0), ends the program with
			// only its message printed.
			System.out.println(e.getMessage());
		}
	}

	/**
	 * Process a message received as a parameter
	 * 
	 * @param msgIn
	 *          Message received from a server
	 */
	public static String processMessage(String msgIn)
	{
		// Stays null unless the root is ETL or the REQUEST action is one of the four handled.
		String msgOut = null;
		try
		{
			// The bytes use the platform default charset.
			Document dom = XMLHelper.readXMLFromStream(new java.io.ByteArrayInputStream(msgIn.getBytes()));
			// This is the document's first child node. If it is not the element, for example a
			// leading comment, no branch matches.
			Node root = dom.getFirstChild();
			if ("ETL".equals(root.getNodeName()))
			{
				// The xml contained in the message is a job submission statement.
				// Return the status as "queued", i.e. queue the jobs
				msgOut = submitJob(dom);
			}
			else if ("REQUEST".equals(root.getNodeName()))
			{
				// The message contained a request to check job status like 
				// "status", "cancel" or "pause"
				// in the "ACTION" attribute.
				String action = XMLHelper.getAttributeAsString(root.getAttributes(), "ACTION", "");
				// A missing ID becomes "0". A missing ACTION becomes "", which matches no action.
				String jobId = XMLHelper.getAttributeAsString(root.getAttributes(), "OBFUS_EXEC_ID", "0");

				if (action.equals("status"))
				{
					// send a message "executing" to indicate status as 'executing'
					msgOut = domToString(getStatus(jobId, "executing"));
				}
				else if (action.equals("cancel"))
				{
					// send a message "cancelled" to indicate status as 'cancelled'
					msgOut = domToString(getStatus(jobId, "cancelled"));
				}
				else if (action.equals("pause"))
				{
					// send a message "paused" to indicate status as 'paused'
					msgOut = domToString(getStatus(jobId, "paused"));
				}
				else if (action.equals("resume"))
				{
					// send a message "executing" to indicate status as 'executing'
					msgOut = domToString(getStatus(jobId, "executing"));
				}
			}

		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return msgOut;
	}

	/**
	 * This method is designed to read the status from the database table i.e. Job
	 * Control Table such that more protocol specific information about this job
	 * execution can be appended in the message as attributes and values. Note
	 * that at present it is just hard-coded string
	 * 
	 * @param jobId
	 * @param status
	 */
	public static Document getStatus(String jobId, String status) throws ParserConfigurationException
	{

		// The reply has the shape STATUSES holding one JOB element.
		Document doc = XMLHelper.newDOM();
		Element root = doc.createElement("STATUSES");
		doc.appendChild(root);
		getJobStatus(root, doc, jobId, status);
		return doc;
	}

	public static void getJobStatus(Element root, Document doc, String jobId, String status)
	{
		Element job = doc.createElement("JOB");
		// DATE holds epoch milliseconds as a decimal string.
		Long dateNow = System.currentTimeMillis();
		job.setAttribute("OBFUS_EXEC_ID", jobId);
		job.setAttribute("STATUS", status);
		job.setAttribute("DATE", dateNow.toString());
		// The log path and message text are fixed whatever the job.
		job.setAttribute(CommunicationServer.LOGFILE, "c:\\logs\\job12345.log");

		Element msg = doc.createElement("MESSAGE");
		msg.setTextContent("1004 records processed");
		job.appendChild(msg);

		// This is an additional information to be included in the statusing when
		// it is an error status
		if (status.equals("cancelled"))
		{
			// Only a cancelled status gets an ERROR child.
			Element err = doc.createElement("ERROR");
			err.setAttribute(CommunicationServer.CODE, "100");
			err.setTextContent("CRITICAL_FAILURE_ERROR_CODE");
			job.appendChild(err);
		}
		root.appendChild(job);
	}

	/**
	 * This will dump a dom document object into a string
	 * 
	 * @param dom
	 * @return A string representation of the XML
	 */
	public static String domToString(Document dom)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			XMLHelper.serialize(dom, out);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// If serializing fails, whatever was already written is returned, possibly an empty
		// string. Decoding uses the platform default charset.
		return out.toString();
	}

	/**
	 * The method will parse the ETL statement and return an appropriate statement
	 * 
	 * @param docIn
	 * @throws ParserConfigurationException
	 */
	public static String submitJob(Document docIn) throws ParserConfigurationException
	{
		Document docOut = XMLHelper.newDOM();
		Element stats = docOut.createElement("STATUSES");
		docOut.appendChild(stats);

		// Matches JOB elements at any depth, in document order. With none, the reply is an empty
		// STATUSES.
		NodeList jobs = docIn.getElementsByTagName("JOB");
		for (int i = 0; i < jobs.getLength(); i++)
		{
			Node j = jobs.item(i);
			// A JOB without OBFUS_EXEC_ID throws NullPointerException here. processMessage does
			// not catch it, so it ends the program in main.
			String execId = j.getAttributes().getNamedItem("OBFUS_EXEC_ID").getNodeValue();
			Long dateNow = System.currentTimeMillis();

			// An example statement for status "queued"

			Element job = docOut.createElement("JOB");
			job.setAttribute("OBFUS_EXEC_ID", execId);
			job.setAttribute("STATUS", "queued");
			job.setAttribute("DATE", dateNow.toString());
			// For example, ID 42 gives c:\logs\job_42.log.
			job.setAttribute(CommunicationServer.LOGFILE, "c:\\logs\\job_" + execId + ".log");
			stats.appendChild(job);
		}
		return domToString(docOut);
	}
}
