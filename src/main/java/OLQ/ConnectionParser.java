/*
 * Reads one message from a connected socket and feeds the bytes to a CmdHandler until it reports a
 * final status. Reads fill a fixed 8192-byte buffer, starting at the offset the handler last
 * reported, under a 15-second read timeout. The loop stops on MESSAGE_COMPLETE, ERROR_IN_PROCESS
 * or either auth-error status, or when the stream ends. Any exception is logged and rethrown as a
 * bare Exception, so callers see neither its cause nor its message.
 */
package OLQ;

import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

//
//  File       : ConnectionParser.java
//
//  Description: This class will handle the parsing for Connection Profiler
//

class ConnectionParser {

	private static final int RECV_BUFF_SIZE = 8192;

	/**
	 * The return type makes this an ordinary method, not a constructor. Returns FIELD_INCOMPLETE
	 * when server is null or when the stream ends before a final status.
	 */
	CParser.Status ConnectionParser(Socket server) throws Exception{
		CParser.Status nParseResult = CParser.Status.FIELD_INCOMPLETE;

		CmdHandler myCmdHandler = new CmdHandler();

		byte[] batbRecvBuff=null;
		Log.d("MD_PARSE", " ConnectionParser START :: RECV_BUFF_SIZE = " + RECV_BUFF_SIZE );
		
		if(server != null) {
			try{
				batbRecvBuff = new byte[RECV_BUFF_SIZE];
				// If no data arrives for 15000 ms, read throws SocketTimeoutException, which ends
				// the loop through the catch below.
				server.setSoTimeout(15000);
	            myCmdHandler.SetPeerSocket(server);
	            
				DataInputStream din = new DataInputStream(server.getInputStream());
				int nOffset = 0;
				int BytesReadFromPort = 0;
				Log.d("ConnectionParser", " ConnectionParser START :: BytesReadFromPort 11 = " + BytesReadFromPort );
				Log.d("MD_PARSE", " ConnectionParser Wait on socket read START :: RECV_BUFF_SIZE = " + RECV_BUFF_SIZE );
				// Each read fills at most the space left after nOffset. It blocks until data
				// arrives and returns -1 when the peer closes, leaving the current status as the
				// result.
				while((BytesReadFromPort = din.read(batbRecvBuff, nOffset, RECV_BUFF_SIZE - nOffset)) != -1) {
					Log.d("MD_PARSE", "ConnectionParser:  offset = " + nOffset + "  BytesReadFromPort = " + BytesReadFromPort );
					CParseResult nparseResult= myCmdHandler.parseData(batbRecvBuff, BytesReadFromPort);
					Log.d("MD_PARSE", "ConnectionParser - After parseData() nParseResult.getStatus() = " + nparseResult.getStatus());
					// Each of the four final statuses is copied to the result and ends the loop;
					// any other status keeps reading.
					if(nparseResult.getStatus() == CParser.Status.MESSAGE_COMPLETE) {
						nParseResult = CParser.Status.MESSAGE_COMPLETE;
						Log.d("MD_PARSE", "ConnectionParser - exit while read - nParseResult = CParser.Status.MESSAGE_COMPLETE");
						break;
					}
					else if(nparseResult.getStatus() == CParser.Status.ERROR_IN_PROCESS) {
						nParseResult = CParser.Status.ERROR_IN_PROCESS;
						Log.d("MD_PARSE", "ConnectionParser - exit while read - nParseResult = CParser.Status.ERROR_IN_PROCESS");
						break;
					}
					else if(nparseResult.getStatus() == CParser.Status.MESSAGE_HAP_AUTH_ERROR) {
						nParseResult = CParser.Status.MESSAGE_HAP_AUTH_ERROR;
						Log.d("MD_PARSE", "ConnectionParser - exit while read - nParseResult = CParser.Status.MESSAGE_HAP_AUTH_ERROR");
						break;
					}
					else if(nparseResult.getStatus() == CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR) {
						nParseResult = CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR;
						Log.d("MD_PARSE", "ConnectionParser - exit while read - nParseResult = CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR");
						break;
					}
					// The next read starts where the parser stopped; with nOffset 8000, the next
					// read takes at most 192 bytes.
					nOffset = nparseResult.getLastIndexParsed();
					// Once the index reaches 8192 no space remains, so the offset wraps to 0 and
					// later bytes overwrite the buffer from its start.
					if (RECV_BUFF_SIZE - nOffset <= 0) {
						Log.d("MD_PARSE", "ConnectionParser - offset = "+ nOffset + " offset exceeded RECV_BUFF_SIZE. Reset offset to 0");
						nOffset = 0; // Parser won't return offset more than
						// RECV_BUFF_SIZE
					}
					Log.d("MD_PARSE", "ConnectionParser - check while loop conditions and wait on read. offset = "+ nOffset + "  nParseResult.getStatus() = " + nparseResult.getStatus());
				}
				Log.d("MD_PARSE", " ConnectionParser END :: BytesReadFromPort 22 = " + BytesReadFromPort );
				
			}catch (SocketTimeoutException e) {
				e.printStackTrace();
				Log.d("MD_PARSE", "ConnectionParser: Exception: Socket Timeout "+"...........");
				LoggingThread.getLogger().LogError("ConnectionParser.ConnectionParser", "ConnectionParser: Exception: Socket Timeout "+"..........." + e.getMessage());
				Log.d("MD_PARSE", "ConnectionParser: Throw Exception: " + "...........");
				throw new Exception();
			}catch (SocketException e) {
				e.printStackTrace();
				Log.d("MD_PARSE", "ConnectionParser: Exception: SocketException "+"..........." + e.getMessage());
				LoggingThread.getLogger().LogError("ConnectionParser.ConnectionParser", "ConnectionParser: Exception: SocketException "+"..........." + e.getMessage());
				Log.d("MD_PARSE", "ConnectionParser: Throw Exception: " + "...........");
				throw new Exception();
			}catch (IOException e) {
				e.printStackTrace();
				Log.d("MD_PARSE", "ConnectionParser: Exception: IOException "+"..........." + e.getMessage());
				LoggingThread.getLogger().LogError("ConnectionParser.ConnectionParser", "ConnectionParser: Exception: IOException "+"..........." + e.getMessage());
				Log.d("MD_PARSE", "ConnectionParser: Throw Exception: " + "...........");
				throw new Exception();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("MD_PARSE", "ConnectionParser: Exception: "+"...........");
				LoggingThread.getLogger().LogError("ConnectionParser.ConnectionParser", "ConnectionParser: Exception: "+"..........." + e.getMessage());
				Log.d("MD_PARSE", "ConnectionParser: Throw Exception: " + "...........");
				throw new Exception();
			}
		}
		return nParseResult;
	}
	
}
