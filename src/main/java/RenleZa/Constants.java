package RenleZa;

/**
 * Protocol constants shared by the connection code.
 */
public class Constants {

	/**
	 * The 16-byte AES session key. The array itself never changes but its contents do: the
	 * handshake copies the session key of each new socket into it (message 72), and the AES
	 * stream classes take a copy of it when they are built.
	 */
	public static final byte[] ENCRYPTION_KEY = new byte[16];

	/** The object the host puts in the Connect response to hand over the client ID. */
	public static final String BlankString = "";
}
