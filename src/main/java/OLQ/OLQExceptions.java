/*
 * Turns a caught exception into a user-facing message ending in a numbered tag, and records an
 * error code as instance state. myOLQExceptions throws its argument inside a try so that the
 * ordered catch clauses select the most specific matching type. It returns the message and leaves
 * the code in m_ErrorCode, so getErrorCode must be called after the mapping call on the same
 * instance. A plain IOException, or any subclass without its own clause, returns null instead of a
 * message. The static strings are shared message and delimiter texts.
 */
package OLQ;

import android.util.Log;

import java.io.CharConversionException;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.NotActiveException;
import java.io.NotSerializableException;
import java.io.ObjectStreamException;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.io.SyncFailedException;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.io.WriteAbortedException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLockInterruptionException;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.MalformedInputException;
import java.nio.charset.UnmappableCharacterException;
import java.util.InvalidPropertiesFormatException;
import java.util.jar.JarException;
import java.util.zip.ZipException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

/**
 * Maps exceptions to user-facing error messages and keeps an error code
 * for the last mapped exception.
 */
public class OLQExceptions {

    static final String ENTER_NAME = "Please enter your Name";
    static final String MEETING_JOIN_ERROR = "Error while joining the Meeting: \n";
    /**
     * Read as a regular expression, this matches ";" or "=", so splitting
     * "Status=0;ConnectionId=7" yields Status, 0, ConnectionId, 7.
     */
    static final String NS_DELIMITER = "[;=]";
    static final String NS_FIRST_STRING = "Status";
    static final String NS_SECOND_STRING = "ConnectionId";
    static final String NS_THIRD_STRING = "Ens";
    static final String FENVAFEN_DIALOG_TITLE = "Nimbus";
    static final String PROGRESS_TYPE_CONNECTING_MSG = "Connecting...";
    static final String ENTER_MEETING_ID = "Please enter Meeting Id";

    /**
     * Several of these messages share the text "Unable to connect.", so callers cannot tell them
     * apart by string.
     */
    static final String STATUS_MSG_GENERIC_ERROR = "Unable to connect.";
    static final String STATUS_MSG_INPUT_ERROR = "Unable to connect.";
    static final String STATUS_MSG_AUTHENTICATION_ERROR = "Please enter correct Meeting Password";
    static final String STATUS_MSG_MEETING_NOT_FOUND = "Online Meeting is currently not running. Please check with Host and try again.";
    static final String STATUS_MSG_OTHER_ERROR = "Unable to connect.";

	
	static final String UNSUPPORTED_FORMAT_EXCEPTION = "Unable to connect.";
	/**
	 * Read as a regular expression, this matches "&", "," or "=", so "a=1&b=2" splits into a, 1,
	 * b, 2.
	 */
	static final String URL_DELIMITER = "[&,=]";
    
	/**
	 * Only the SSL handshake, key, peer and protocol branches and the generic IOException branch
	 * set this to 330. Every other outcome leaves it at 0.
	 */
	private int m_ErrorCode = 0;

    /**
	 * Maps an exception to an error message and sets the error code.
	 * 
	 * @param exObj
	 *            Exception object
	 * @return Error String for the exception, or null for a generic IOException
	 */    
    public String myOLQExceptions(Exception exObj) {  
		// This default is returned only when the matching clause does not assign strError, which
		// happens only in the ZipException clause.
		String strError = "Unable to connect. (49)";
		// The reset stops a 330 from an earlier call from carrying over into this result.
		m_ErrorCode = 0;
		// If exObj is null, the throw raises a NullPointerException, which falls through to the
		// final Exception clause and returns message (50).
		try {
			// rethrow so the catch clauses dispatch on the actual type
			throw exObj;
		}
		catch(CharConversionException ex){
			strError = "Unable to connect. (1)";
		}
		catch(MalformedInputException ex){
			// Subclasses must be caught before CharacterCodingException. A MalformedInputException
			// therefore yields (2), not (4).
			strError = "Unable to connect. (2)";
		}
		catch(UnmappableCharacterException ex){
			strError = "Unable to connect. (3)";
		}
		catch(CharacterCodingException ex){
			strError = "Unable to connect. (4)";
		}
		catch(ClosedByInterruptException ex){
			// ClosedByInterruptException extends AsynchronousCloseException, which extends
			// ClosedChannelException, so the narrowest type has to come first.
			strError = "Network connection has been closed by the Host. Please try again later. (7)";
		}
		catch(AsynchronousCloseException ex){
			strError = "Network connection has been closed by the Host. Please try again later. (8)";
		}
		catch(ClosedChannelException ex){
			strError = "Network connection has been closed by the Host. Please try again later. (9)";
		}
		catch(EOFException ex){
			strError = "Network connection has been closed by the Host. Please try again later. (11)";
		}
		catch(FileLockInterruptionException ex){
			strError = "Network connection has been closed by the Host. Please try again later. (12)";
		}
		catch(FileNotFoundException ex){
			strError = "Unable to connect. (13)";
		}
		catch(HttpRetryException ex){
			strError = "Unable to connect. (14)";
		}
		// SocketTimeoutException as well as InterruptedIOException
		catch(SocketTimeoutException ex){
			// SocketTimeoutException extends InterruptedIOException, so a timeout yields (17) and
			// any other interrupted I/O yields (18).
			strError = "Connection request timed out. (17)";
		}
		catch(InterruptedIOException ex){
			strError = "Connection request timed out. (18)";
		}
		catch(InvalidPropertiesFormatException ex){
			strError = "Unable to connect. (19)";
		}
		catch(MalformedURLException ex){
			strError = "Unable to connect. (21)";
		}
		catch(InvalidClassException ex) {
			// These are subclasses of ObjectStreamException and must precede its clause at (30).
			strError = "Unable to connect. (23)";
		}
		catch(InvalidObjectException ex) {
			strError = "Unable to connect. (24)";
		}
		catch(NotActiveException ex) {
			strError = "Unable to connect. (25)";
		}
		catch(NotSerializableException ex) {
			strError = "Unable to connect. (26)";
		}
		catch(OptionalDataException ex) {
			strError = "Unable to connect. (27)";
		}
		catch(StreamCorruptedException ex) {
			strError = "Unable to connect. (28)";
		}
		catch(WriteAbortedException ex) {
			strError = "Unable to connect. (29)";
		}
		catch(ObjectStreamException ex) {
			strError = "Unable to connect. (30)";
		}
		catch(ProtocolException ex) {
			strError = "Unable to connect. (31)";
		}
		// SSLHandshakeException, SSLKeyException, SSLPeerUnverifiedException, 
		// SSLProtocolException and SSLException
		catch(SSLHandshakeException ex) {
			// The four SSLException subclasses set code 330 before their message.
			m_ErrorCode = 330;
			strError = "Error creating secure network connection with Host. Please try again after some time. (32)";
		}
		catch(SSLKeyException ex) {
			m_ErrorCode = 330;
			strError = "Error connecting to secure server. Invalid SSL key. (33)";
		}
		catch(SSLPeerUnverifiedException ex) {
			m_ErrorCode = 330;
			strError = "Error connecting to secure server. Identity of a peer not verified. (34)";
		}
		catch(SSLProtocolException ex) {
			m_ErrorCode = 330;
			strError = "Error creating secure network connection with Host. Please try again after some time. (35)";
		}
		catch(SSLException ex) {
			// The base SSLException clause sets no code, so m_ErrorCode stays 0 here, unlike its
			// subclasses.
			strError = "Error creating secure network connection with Host. Please try again after some time. (36)";
		}
		catch(BindException ex) {
			// BindException, ConnectException, NoRouteToHostException and PortUnreachableException
			// all extend SocketException, so each has to be caught before the clause at (42).
			strError = "Error connecting as required network resource is not available. (37)";
		}		
		// ConnectException and NoRouteToHostException
		catch(ConnectException ex) {
			strError = "Unable to connect with remote Host on the specified port. (39)";
		}
		catch(NoRouteToHostException ex) {
			strError = "Unable to reach to remote Host. (40)";
		}
		catch(PortUnreachableException ex) {
			strError = "Unable to connect due to socket error. (41)";
		}
		catch(SocketException ex) {
			strError = "Unable to connect due to socket error. (42)";
		}
		catch(SyncFailedException ex) {
			strError = "Unable to connect. (43)";
		}
		catch(UTFDataFormatException ex) {
			strError = "Unable to connect. (44)";
		}		
		// UnknowHostException extends IOException and hence need to catch before generic IOException
		catch(UnknownHostException ex) {
			strError = "Unable to resolve host. (45)";
		}
		catch(UnknownServiceException ex) {
			strError = "Unable to connect. (46)";
		}
		// UnsupportedEncodingException extends IOException and need to catch before generic IOException
		catch(UnsupportedEncodingException ex) {
			strError = "Unable to connect. (47)";
		}
		catch(JarException ex) {
			// JarException extends ZipException, so this clause must precede the ZipException
			// clause, which keeps message (49).
			strError = "Unable to connect. (48)";
		}		
		catch(ZipException ex) {
			// keeps the default message
		}
		
		catch(IOException ex) {

			// Print Exception
			Log.d("IOException : " + ex.toString(), String.valueOf(ex.getMessage()));
			// A generic IOException is reported only through code 330.
			m_ErrorCode = 330;

			// Null is returned instead of text. A caller that shows the result must check for null
			// and use getErrorCode instead.
			strError = null;
		}
		
		catch(Exception ex) {
			// Runtime exceptions, checked non-IO exceptions and the null-argument case all arrive
			// here. Log.d receives a fixed tag and the exception message, using "null" when there
			// is no message.
			Log.d("OLQException : ", String.valueOf(ex.getMessage()));
			strError = "Unable to connect. Please try again after some time. (50)";
		}
		
		return strError;
	}

	/**
	 * Returns 330 or 0 as set by the most recent myOLQExceptions call on this instance. Before any
	 * call, it returns 0.
	 */
	public int getErrorCode(){
		return m_ErrorCode;
	}

}
