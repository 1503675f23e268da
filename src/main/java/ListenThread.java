import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

// Waits on a ServerSocket for a single connection and hands the
// accepted socket to the SocketServer.

class ListenThread extends Thread
{
	SocketServer ss;
	ServerSocket sockListen;

	public ListenThread(SocketServer ss, ServerSocket sockListen)
	{
		this.ss = ss;
		this.sockListen = sockListen;
	}
					
	public void run()
	{
		Socket sockConn;
		try
		{
			// accept() runs once, so after one connection ends the Listen button must be pressed
			// again to accept another.
			sockConn = sockListen.accept();
		}
		catch (IOException e)
		{
			// also thrown when sockListen has been closed
			System.err.println("ListenThread: " + e.toString());
			return;
		}
		ss.connAccepted(sockConn);
	}
}
