/*
 * JUnit tests drive a SocketServer AWT window by sending action events to its buttons, with a
 * loopback Socket as the remote peer. Each test gets a new window set to a port that was free just
 * before, and teardown presses Disconnect if it is enabled before disposing the window. The window
 * takes connections in the background, so waitFor polls for the expected state for up to five
 * seconds. The assertions check status text, which buttons are enabled, and the bytes sent in each
 * direction.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.io.DataInputStream;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Drives the SocketServer window through its own buttons, with a java.net.Socket on
// 127.0.0.1 as the peer.

public class SocketServerTest
{
	SocketServer win;
	int port;

	@Before
	public void setUp() throws Exception
	{
		// Binding port 0 lets the system choose a free port; closing it at once leaves that number
		// open for the window to listen on.
		try (ServerSocket free = new ServerSocket(0))
		{
			port = free.getLocalPort();
		}
		win = new SocketServer();
		win.editPort.setText("" + port);
		win.setVisible(true);
	}

	@After
	public void tearDown()
	{
		if (win.btnDisco.isEnabled())
			press(win.btnDisco);
		win.dispose();
	}

	static void press(Button b)
	{
		// dispatchEvent runs the button's listeners on the calling thread, so state set during a
		// press can be asserted on the next line.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static void waitFor(BooleanSupplier cond) throws InterruptedException
	{
		// Polls every 10 ms; fail throws once the deadline passes, which ends the loop.
		long deadline = System.currentTimeMillis() + 5000;
		while (!cond.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				fail("timed out");
			Thread.sleep(10);
		}
	}

	// Presses Listen, connects a peer and waits until the window has taken the connection.
	Socket connect() throws Exception
	{
		press(win.btnListen);
		Socket peer = new Socket("127.0.0.1", port);
		peer.setSoTimeout(5000);
		// An enabled Send button is the sign that the connection was accepted.
		waitFor(() -> win.btnSend.isEnabled());
		return peer;
	}

	@Test
	public void listenAndAccept() throws Exception
	{
		press(win.btnListen);
		assertEquals("Listening...", win.editStatus.getText());
		assertFalse(win.btnListen.isEnabled());
		assertTrue(win.btnDisco.isEnabled());
		try (Socket peer = new Socket("127.0.0.1", port))
		{
			waitFor(() -> win.btnSend.isEnabled());
			assertEquals("Connection from 127.0.0.1, port " + peer.getLocalPort(), win.editStatus.getText());
		}
	}

	@Test
	public void receive() throws Exception
	{
		// The peer writes at once, so text read before the area is cleared would be lost.
		for (int i = 0; i < 10; i++)
		{
			String want = "ab" + i;
			press(win.btnListen);
			try (Socket peer = new Socket("127.0.0.1", port))
			{
				// For i=3 the peer sends a, NUL, b, 3 and the test waits for the area to show
				// "ab3", so the NUL byte must not appear.
				peer.getOutputStream().write(("a\0b" + i).getBytes());
				waitFor(() -> win.area.getText().equals(want));
				press(win.btnDisco);
			}
		}
	}

	@Test
	public void send() throws Exception
	{
		try (Socket peer = connect())
		{
			// Unchecked append sends "x" bare, and checked append sends "hello" plus CRLF, so the
			// peer reads exactly the 8 bytes "xhello\r\n".
			win.checkAppend.setState(false);
			win.editSend.setText("x");
			press(win.btnSend);
			win.checkAppend.setState(true);
			win.editSend.setText("hello");
			press(win.btnSend);
			assertEquals("", win.editSend.getText());
			byte[] got = new byte[8];
			new DataInputStream(peer.getInputStream()).readFully(got);
			assertEquals("xhello\r\n", new String(got));
		}
	}

	@Test
	public void remoteClose() throws Exception
	{
		connect().close();
		waitFor(() -> !win.btnDisco.isEnabled());
		assertEquals("Connection closed by remote host", win.editStatus.getText());
		assertTrue(win.btnListen.isEnabled());
		assertFalse(win.btnSend.isEnabled());
	}

	@Test
	public void disconnect() throws Exception
	{
		press(win.btnListen);
		press(win.btnDisco);
		assertEquals("Ready", win.editStatus.getText());
		assertTrue(win.btnListen.isEnabled());
		// Once Disconnect is pressed, nothing listens on the port, so connecting is refused.
		assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", port));

		try (Socket peer = connect())
		{
			press(win.btnDisco);
			// A read of -1 means the window closed its end of the connection.
			assertEquals(-1, peer.getInputStream().read());
		}
	}

	@Test
	public void badPort() throws Exception
	{
		win.editPort.setText("abc");
		press(win.btnListen);
		assertTrue(win.editStatus.getText().startsWith("java.lang.NumberFormatException"));
		assertTrue(win.btnListen.isEnabled());

		// 70000 is above the highest TCP port, 65535, so Listen fails and leaves the buttons in
		// their idle state.
		win.editPort.setText("70000");
		press(win.btnListen);
		assertTrue(win.editStatus.getText().contains("70000"));
		assertTrue(win.btnListen.isEnabled());
		assertFalse(win.btnDisco.isEnabled());
	}
}
