import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;

// A simple thread class to read and display text received from
// a socket.

class ReceiverThread extends Thread
{
	ReceiverWindow rwin;
	InputStreamReader isr;

	public ReceiverThread(ReceiverWindow rwin, InputStreamReader isr)
	{
		this.rwin = rwin;
		this.isr = isr;
	}

	public void run()
	{
		char[] cbuf = new char[100];
		while (true)
		{
			String s = "";
			try
			{
				// With the 100 ms socket timeout set in connAccepted, read() wakes up often and a
				// timeout lands in the InterruptedIOException handler below.
				int n = isr.read(cbuf, 0, cbuf.length);
				// A negative count means end of stream, reported to the window as null so it can
				// close the connection.
				if (n < 0)
				{
					rwin.textReceived(null);
					return;
				}
				for (int i = 0; i < n; i++)
				{
					// Zero characters are dropped rather than appended to the displayed text.
					if (cbuf[i] != 0)
						s += cbuf[i];
				}
			}
			catch (InterruptedIOException e)
			{
				// timeout -- not an error
			}
			catch (IOException e)
			{
				return;
			}
			if (s.length() > 0)
				rwin.textReceived(s);
		}
	}
}
