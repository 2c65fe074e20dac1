package com.lorlelin.raxa.common.dummy;

import com.lorlelin.raxa.common.util.LoggingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.logging.Logger;

public class DataClient
{

	private final static Logger logger = LoggingService.getLogger(DataClient.class);

	final static String HANDSHAKE = "RAXA-KETL";

	/**
	 * This stream only deserializes String. Any other class or a proxy fails with
	 * InvalidClassException before an object is built, so a reply cannot make this client create
	 * other types.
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

	public static void main(String[] argv)
	{
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		Socket socket = null;

		//the String data that is written to and read from the streams
		String response = null;
		
		try
		{

			// Create a socket
			socket = new Socket("localhost", 9999);

			// Create an output stream
			oos = new ObjectOutputStream(socket.getOutputStream());

			// Write an Object to server
			oos.writeObject(HANDSHAKE);
			// The handshake has to be flushed before reading, or the server may never receive it
			// and both sides wait.
			oos.flush();
			
			// Create an input stream
			ois = openStringInput(socket.getInputStream());

			// Read an object from the server
			response = (String) ois.readObject();

			// Display the objects
			System.out.print("Received from server: " + response);

			oos.close();
			ois.close();
			
		}
		catch (Exception e)
		{
			// Every failure ends here with only its message logged. That includes a refused
			// connection, a non-String reply, or a failed cast.
			logger.severe(e.getMessage());
		}
		finally
		{
			// Closing the socket also closes its streams.
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException e)
				{
					logger.severe(e.getMessage());
				}
			}
		}

	}
}
