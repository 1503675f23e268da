// A very simple interface to hold the "textReceived" function
// that is called by the ReceiverThread class.

interface ReceiverWindow
{
	/**
	 * Receives null once the remote side closes the stream.
	 */
	void textReceived(String s);
}
