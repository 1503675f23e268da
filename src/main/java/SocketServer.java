/*
 * Runs a one-connection TCP server window. Listen opens a ServerSocket on the typed port and
 * starts a ListenThread, whose accepted socket comes back through connAccepted. connAccepted
 * builds the writer and reader and starts a ReceiverThread, which feeds incoming text to
 * textReceived. disconnect is the shared reset path for errors, remote close and the Disconnect
 * button. connAccepted and textReceived are called from those worker threads, not from the AWT
 * event thread.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketServer extends Frame implements ActionListener, ReceiverWindow
{
	Socket sockConn = null;
	ServerSocket sockListen = null;
	OutputStreamWriter osw;
	InputStreamReader	isr;

	TextField editHost, editPort, editSend, editStatus;
	Checkbox checkAppend;
	TextArea  area;
	Button btnListen, btnSend, btnDisco;

	public static void main(String args[])
	{
		SocketServer c = new SocketServer();
		c.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		});
		c.setVisible(true);
	}

	/**
	 * A null string is ReceiverThread's signal that the read hit end of stream; any other string
	 * is appended exactly as received, with no line breaks added.
	 */
	public void textReceived(String s)
	{
		if (s == null)
			disconnect("Connection closed by remote host");
		else area.append(s);
	}

	public void connAccepted(Socket accSock)
	{
		sockConn = accSock;
		try
		{
			// The 100 ms read timeout makes a blocked read in ReceiverThread throw
			// InterruptedIOException, which it treats as an empty read before looping again.
			sockConn.setSoTimeout(100);		// 1/10 second
			osw = new OutputStreamWriter(sockConn.getOutputStream());
			isr = new InputStreamReader(sockConn.getInputStream());
		}
		catch (IOException e)
		{
			// The listening socket is still open at this point, so disconnect closes it too and
			// re-enables Listen.
			disconnect("" + e);
			return;
		}
		editStatus.setText("Connection from "
			+ sockConn.getInetAddress().getHostAddress()
			+ ", port " + sockConn.getPort());

		// Clear text area
		area.setText("");

		// Change buttons
		btnSend.setEnabled(true);

		// Create a thread to read the socket.
		new ReceiverThread(this, isr).start();
	}

	/**
	 * The local address is looked up once here and shown read-only, falling back to "???" when the
	 * lookup fails.
	 */
	public SocketServer()
	{
		super("TCP Simple Server");
		setBackground(SystemColor.control);
		GridBagConstraints gbc;
		Label label;
		String lhost;
		try { lhost = InetAddress.getLocalHost().getHostAddress(); }
		catch (UnknownHostException e) { lhost = "???"; }

		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);

		gbc = makegbc(0,0);
		label = new Label("Local Host");
		gridbag.setConstraints(label,gbc);
		add(label);

		gbc = makegbc(1,0);
		label = new Label("Local Port");
		gridbag.setConstraints(label,gbc);
		add(label);

		gbc = makegbc(0,1);
		gbc.weightx = 4.0;
		editHost = new TextField(lhost);
		editHost.setEditable(false);
		gridbag.setConstraints(editHost,gbc);
		add(editHost);

		gbc = makegbc(1,1);
		editPort = new TextField("8000");
		gridbag.setConstraints(editPort,gbc);
		add(editPort);

		btnListen = new Button("Listen");
		btnListen.addActionListener(this);
		gbc = makegbc(2,1);
		gridbag.setConstraints(btnListen,gbc);
		add(btnListen);

		gbc = makegbc(0,2);
		label = new Label("Send Data");
		gridbag.setConstraints(label,gbc);
		add(label);

		gbc = makegbc(1,2);
		checkAppend = new Checkbox("Append CR/LF");
		checkAppend.setState(true);
		gridbag.setConstraints(checkAppend,gbc);
		add(checkAppend);

		gbc = makegbc(0,3);
		gbc.gridwidth = 2;
		editSend = new TextField("");
		gridbag.setConstraints(editSend,gbc);
		add(editSend);

		btnSend = new Button("Send");
		btnSend.setEnabled(false);
		btnSend.addActionListener(this);
		gbc = makegbc(2,3);
		gridbag.setConstraints(btnSend,gbc);
		add(btnSend);

		gbc = makegbc(0,4);
		label = new Label("Receive Data");
		gridbag.setConstraints(label,gbc);
		add(label);

		area = new TextArea(5,40);
		area.setEditable(false);
		gbc = makegbc(0,5);
		gbc.gridwidth = 2;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(area,gbc);
		add(area);

		gbc = makegbc(0,6);
		label = new Label("Status");
		gridbag.setConstraints(label,gbc);
		add(label);

		gbc = makegbc(0,7);
		gbc.gridwidth = 2;
		editStatus = new TextField("Ready");
		editStatus.setEditable(false);
		gridbag.setConstraints(editStatus,gbc);
		add(editStatus);

		btnDisco = new Button("Disconnect");
		btnDisco.setEnabled(false);
		btnDisco.addActionListener(this);
		gbc = makegbc(2,7);
		gridbag.setConstraints(btnDisco,gbc);
		add(btnDisco);

		pack();
	}

	/**
	 * Each cell starts as a single west-anchored, horizontally filled slot with width weight 1 and
	 * 2-pixel insets; callers override gridwidth, weights or fill for the wider rows.
	 */
	private GridBagConstraints makegbc(int x, int y)
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(2, 2, 2, 2);
		return gbc;
	}

	/**
	 * Closing sockConn makes ReceiverThread's pending read throw IOException so the thread ends,
	 * and closing sockListen makes a waiting accept throw, so ListenThread returns. The null
	 * checks let this run even when nothing was opened.
	 */
	private void disconnect(String msg)
	{
		editStatus.setText(msg);
		if (sockConn != null)
		{
			try { sockConn.close(); } catch (IOException e) { }
		}
		if (sockListen != null)
		{
			try { sockListen.close(); } catch (IOException e) { }
		}
		sockConn = null;
		sockListen = null;
		btnListen.setEnabled(true);
		btnSend.setEnabled(false);
		btnDisco.setEnabled(false);
	}

	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		// The command strings are the button labels, since no explicit action command is set on
		// any button.
		if (cmd.equals("Listen"))
		{
			// Listen is disabled first so a second click cannot open another ServerSocket; every
			// failure path re-enables it through disconnect.
			btnListen.setEnabled(false);
			editStatus.setText("Listening...");
			int port;
			try
			{
				port = Integer.parseInt(editPort.getText());
			}
			catch (NumberFormatException nfe)
			{
				disconnect("" + nfe);
				return;
			}
			try
			{
				// A port outside 0 to 65535, such as 70000, makes the constructor throw
				// IllegalArgumentException, which is handled the same way as a bind failure.
				sockListen = new ServerSocket(port);
				new ListenThread(this, sockListen).start();
			}
			catch (IOException | IllegalArgumentException ioe)
			{
				disconnect("" + ioe);
				return;
			}
			// Disconnect is enabled while still waiting so the user can cancel listening; Send
			// stays disabled until connAccepted runs.
			btnDisco.setEnabled(true);
		}
		else if (cmd.equals("Send"))
		{
			String s = editSend.getText();
			try
			{
				// With the checkbox set, "hi" goes out as four characters: h, i, CR, LF. The flush
				// pushes the writer's buffered characters onto the socket.
				osw.write(s);
				if (checkAppend.getState())
					osw.write("\r\n");
				osw.flush();
				editSend.setText("");
			}
			catch (IOException err)
			{
				disconnect("" + err);
			}
		}
		else if (cmd.equals("Disconnect"))
		{
			disconnect("Ready");
		}
	}
}
