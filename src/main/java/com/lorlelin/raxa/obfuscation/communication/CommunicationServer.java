package com.lorlelin.raxa.obfuscation.communication;

import com.lorlelin.raxa.common.util.InputStreamHandler;
import com.lorlelin.raxa.common.util.LoggingService;
import com.lorlelin.raxa.common.util.Util;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * CommunicationServer is used to start a new process: the parent opens a port
 * to listen and the child then connects to the port
 * 
 */
public class CommunicationServer
{
	private static Logger logger = LoggingService
			.getLogger(CommunicationServer.class);

	private static String cmdStartPortListener = getProperty();

	/** Indicates the index of the port argument. */
	public static final int ARG_PORT = 1;

	/** Indicates the index of the hostname argument. */
	public static final int ARG_HOST = 0;

	/**
	 * The handshake protocol that must be adhered to in order for the server and
	 * client to understand what they are about to do.
	 */
	public static final String HANDSHAKE = "RAXA-KETL";

	/**
	 * This char indicates the start of the message body. It is prefixed to every
	 * message the server sends to the client.
	 */
	public static final char MESSAGE_CHAR = '0';

	/**
	 * If any of the messages sent to & from the server begins with this this
	 * should be the last message between client and server and the connction
	 * between client and server terminates.
	 */
	public static final String END = "END";

	public static final String ACTION_PAUSE = "pause";
	public static final String ACTION_RESUME = "resume";
	public static final String ACTION_CANCEL = "cancel";
	public static final String ACTION_STATUS = "status";
	public static final String ACTION_RESET_VALUES = "resetValues";
	public static final String ACTION_KEEP_ALIVE = "keepAlive";
	public static final String ACTION_CLEAR = "clear";
	public static final String STATUS_SUBMITTED = "submitted";
	public static final String STATUS_QUEUDED = "queued";
	public static final String STATUS_PAUSED = "paused";
	public static final String STATUS_RUNNING = "executing";
	public static final String STATUS_FINISHED = "finished";
	public static final String STATUS_CANCELLED = "cancelled";
	public static final String STATUS_ERROR = "error";
	public static final String REQUEST = "REQUEST";
	public static final String ACTION = "ACTION";
	public static final String STATUS = "STATUS";
	public static final String MESSAGE = "MESSAGE";
	public static final String ERROR = "ERROR";
	public static final String CODE = "CODE";
	public static final String DATE = "DATE";
	public static final String LOGFILE = "LOGFILE";
	public static final String JOB = "JOB";
	public static final String OBFUS_EXEC_ID = "OBFUS_EXEC_ID";
	public static final String ETL = "ETL";
	public static final String TYPE = "TYPE";
	public static final String KETL = "KETL";
	public static final String SQL = "SQL";
	public static final String OSJOB = "OSJOB";
	public static final String EMPTYJOB = "EMPTYJOB";
	public static final String ID = "ID";

	/**
	 * Reads the property which contains the command names.
	 * 
	 * @return property
	 */
	private static String getProperty()
	{
		/*
		 * property is stored in the application.properties file
		 */
		return Util.getProperty("application.properties", "cmdStartPortListener");
	}

	/**
	 * Set by executeCommand and waited on by closeConnection, so a successful openConnection must
	 * come first.
	 */
	private java.lang.Process pProcess = null;

	/**
	 * These are handed to InputStreamHandler with the child's streams, and closeConnection and
	 * submitRequest log them.
	 */
	private StringBuilder stdOut;
	private StringBuilder stdErr;

	/**
	 * Bound by openConnection. Every submitRequest accepts a fresh connection on it, so one
	 * request uses one connection.
	 */
	private ServerSocket listener;
	private Socket connection;

	private ObjectInputStream incoming;

	private ObjectOutputStream outgoing;

	/**
	 * Closes the connection and the server, all transmissions must be complete
	 * first. This method will also output any process messages that occur.
	 * 
	 * @return The exit value.
	 */
	public synchronized int closeConnection() throws IOException, ClassNotFoundException,
			InterruptedException

	{
		listener.setSoTimeout(1000); // wait at most 1sec for the client to connect
		// END goes through the same accept-and-handshake round as any request. If the client does
		// not connect within 1 s, accept throws SocketTimeoutException and the process is not
		// waited on.
		try
		{
			submitRequest(END);
		} catch (EOFException e)
		{
			// the engine leaves on END without a reply
		} finally
		{
			listener.close();
		}

		// Blocks until the child exits. A non-zero exit value is what causes stdErr to be logged.
		int res = pProcess.waitFor();

		if (stdOut.length() > 0)
		{
			logger.info(stdOut.toString());
		}

		if (res != 0)
		{
			logger.severe("Error: " + stdErr.toString());
		}

		return res;

	}

	/**
	 * Executes the specified command.
	 * 
	 * @param command
	 *          The command to execute and its arguments.
	 * @return A boolean to indicate whether or not the operation was successful
	 */
	public boolean executeCommand(String... command)
	{
		boolean bSuccess = false;
		File fWorkingDirectory = null;
		// One millisecond is subtracted so the logged start-up time is at least 1 ms, e.g. 1
		// rather than 0 when exec returns within the same millisecond.
		long start = System.currentTimeMillis() - 1L;
		try
		{
			// The statement is an argument list, so an argument such as a path may contain a space.
			String osName = System.getProperty("os.name");
			List<String> strExecStmt = new ArrayList<String>();

			// Check the operating system
			if (osName.startsWith("Win"))
			{
				strExecStmt.add("cmd.exe");
				strExecStmt.add("/c");
			} else
			{
				// sh runs the script with the directory, host and port as its arguments
				strExecStmt.add("sh");
			}
			strExecStmt.addAll(Arrays.asList(command));

			logger.info("Executing commands ");

			// Determine what to do with the working directory
			if (fWorkingDirectory != null)
			{
				// Execute statement in the working directory
				pProcess = Runtime.getRuntime().exec(strExecStmt.toArray(new String[0]), null,
						fWorkingDirectory);
			} else
			{
				// Execute statement not in the working directory
				pProcess = Runtime.getRuntime().exec(strExecStmt.toArray(new String[0]));
			}
		} catch (Exception e)
		{
			// A failure here leaves pProcess unassigned by this call and reports false.
			LoggingService.LogException(e);
			return false;
		}

		try
		{
			stdOut = new StringBuilder();
			InputStream inStream = pProcess.getInputStream();
			new InputStreamHandler(stdOut, inStream);

			stdErr = new StringBuilder();
			InputStream errStream = pProcess.getErrorStream();

			new InputStreamHandler(stdErr, errStream);
			StringBuilder errStr = new StringBuilder();
			new InputStreamHandler(errStr, errStream);
			String err = errStr.toString();
			// Success only means no error text had been captured when this check ran.
			if (err.length() > 0)
			{
				logger.info("Service failed to start: " + err);
			} else
			{
				logger.info("Service started in milliseconds: "
						+ (System.currentTimeMillis() - start));

				bSuccess = true;
			}
		} catch (Exception e)
		{
			LoggingService.LogException(e);
			return false;
		}

		return bSuccess;
	}

	/**
	 * Opens a server socket on a free port and starts the client process, based
	 * on a command and a working directory. The client is passed the local
	 * address and the port number to connect to.
	 * 
	 * @param engineCmd
	 *          The command to start the client with.
	 * @param engineDir
	 *          The directory passed to the client.
	 * @return The port number, or -1 if the client could not be started.
	 * @throws IOException
	 */
	public int openConnection(String engineCmd, String engineDir)
			throws IOException
	{
		// Port 0 lets the system pick a free port, which is read back below. The 300000 ms timeout
		// gives the child up to 5 minutes for each accept.
		listener = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		// set a time out in case the client never connects
		listener.setSoTimeout(300000);
		int portNbr = listener.getLocalPort();
		logger.info("Attempt startup on port " + portNbr);
		// add the port number to the command arguments

		boolean bSuccess = executeCommand(engineCmd, engineDir, "127.0.0.1",
				String.valueOf(portNbr));

		if (bSuccess)
		{
			return portNbr;
		} else
		{
			listener.close();
			return -1;
		}
	}

	/**
	 * Use this for sending a one-way commands to the client.
	 * 
	 * @param msgOut
	 *          The message back to the client.
	 * @return A String object containing the client response.
	 */
	public synchronized String submitRequest(String msgOut) throws IOException,
			ClassNotFoundException
	{
		String msgIn = null;
		try
		{
			// Blocks until the child connects or the listener's timeout expires.
			connection = listener.accept();
			// The ObjectInputStream constructor reads the peer's stream header, so the client must
			// send its header before waiting for ours.
			incoming = new ObjectInputStream(connection.getInputStream());
			outgoing = new ObjectOutputStream(connection.getOutputStream());
			// get the incoming string
			msgIn = (String) incoming.readObject();
			// If the first message is not HANDSHAKE, it is returned as is and msgOut is never
			// sent.
			logger.fine("received from client:" + msgIn);
			// only send the message if the client answered with the handshake
			if (msgIn.equals(HANDSHAKE))
			{
				logger.fine("Handshake accepted.");
				// clear out the incoming message
				msgIn = null;
				// send the message out
				outgoing.writeObject(MESSAGE_CHAR + msgOut);
				// The request goes out as MESSAGE_CHAR plus msgOut, e.g. END becomes "0END".
				// Flushing pushes it out before blocking on the reply.
				outgoing.flush();
				logger.fine("Sent request/message to the client");
				msgIn = (String) incoming.readObject();
				logger.fine("received from client:" + msgIn);
			}

		} finally
		{
			// The streams and socket are closed on every path, including a failed handshake. A
			// close failure is logged, not thrown.
			try
			{

				logger.fine("inBuffer:" + stdOut);
				logger.fine("errBuffer:" + stdErr);
				logger.fine("Ending this communication");
				if (outgoing != null)
				{
					outgoing.close();
				}
				if (incoming != null)
				{
					incoming.close();
				}
				if (connection != null)
				{
					connection.close();
				}
			} catch (IOException e)
			{
				LoggingService.log(logger, Level.SEVERE, e);
			}
		}
		return msgIn;
	}

}
