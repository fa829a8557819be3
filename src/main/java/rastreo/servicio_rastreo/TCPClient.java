/*
 * Line-based TCP client. run() blocks its calling thread while it connects to SERVERIP:SERVERPORT,
 * then hands each received line to the listener until the stream ends, an error occurs or
 * stopClient is called. sendMessage writes over the same connection from other threads, and isRun
 * tells whether it is open. run therefore belongs on a background thread.
 */
package rastreo.servicio_rastreo;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TCPClient {
	private String serverMessage;
	/**
	 * The host can be overridden through the "eltetec.tcp.server" system property.
	 */
	public static final String SERVERIP = System.getProperty("eltetec.tcp.server", "203.0.113.10");
	public static final int SERVERPORT = 5032;
	private OnMessageReceived mMessageListener = null;
	/**
	 * Loop flag for run; isRun below is the public connection status.
	 */
	private boolean mRun = false;

	PrintWriter out;
	BufferedReader in;
	public boolean isRun = false;
	
	private Socket socket;

	public TCPClient(OnMessageReceived listener) {
		mMessageListener = listener;
	}

	public boolean sendMessage(String message) {
		boolean result = false;
		// Returns false before run has opened the stream, or once any write has failed, since
		// checkError flushes and reports earlier errors.
		if (out != null && !out.checkError()) {
			out.println(message);
			out.flush();
			result = true;
		}else{
			Log.e("GeoRastreo Cliente", "C: conection error");
		}

		return result;
	}

	public void stopClient() {

		mRun = false;
		isRun = false;
		try {
			// Closing the socket makes the blocked readLine in run throw, which ends that loop.
			if (socket != null) { socket.close(); }
			if (in != null) { in.close(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("GeoRastreo Cliente", "C: stopped");
	}

	public void run() {
		mRun = true;
		try {
			InetAddress serverAddr = InetAddress.getByName(SERVERIP);
			socket = new Socket(serverAddr, SERVERPORT);

			try {
				// The writer flushes automatically on println.
				out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket.getOutputStream())), true);
				isRun = true;
				in = new BufferedReader(new InputStreamReader(
						socket.getInputStream()));				
				while (mRun) {
					// readLine waits for a line; null is the end of the stream: the server closed
					// the connection. stopClient closes the socket, which ends the wait too.
					serverMessage = in.readLine();
					if (serverMessage == null) {
						mRun = false;
					} else if (mMessageListener != null) {
						mMessageListener.messageReceived(serverMessage);
					}
					serverMessage = null;
					
				}

				Log.d("GeoRastreo Cliente", "S: Received Message: '" + serverMessage + "'");

			} catch (Exception e) {
				Log.e("GeoRastreo Cliente", "S: Error");
				isRun = false;
			} finally {
				// Closes the socket on every way out of the loop, normal or failing.
				socket.close();
				isRun = false;
			}

		} catch (Exception e) {
			Log.e("GeoRastreo Cliente", "C: Error");
			isRun = false;
		}

	}

	/**
	 * Called on the thread running run(), once per received line.
	 */
	public interface OnMessageReceived {
		public void messageReceived(String message);
	}
}
