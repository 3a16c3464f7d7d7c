/*
 * Carries the reply to an earlier command: its command ID, an int result, a reconnect value and an
 * optional object, written in that order after the base header and read back the same way. On
 * receipt, handler looks up the pending command by ID and lets that command's responseHandler
 * consume the reply. With no match, it falls back to this object's own responseHandler.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdResponse extends CEZCmdBase {

	public CEZCmdResponse() {

	}

	public CEZCmdResponse(int CmdID, Object RespObj, int IntData) {
		m_iCmdID = CmdID;
		m_iRespInt = IntData;
		m_RespObj = RespObj;
		reconnect = 0;
		iType = PktTypeID.INDEX_CmdResponse;

	}

	public void calculateSize() {
		super.calculateSize();
		m_iActualPktSize += 12; // 3 integers
		// Only a String (8 plus its default-charset byte length) or a CEZCmdUserSettings (its own
		// computed size) adds to the 12 fixed bytes; any other object, or null, adds nothing.
		if (m_RespObj != null) {
			if (m_RespObj instanceof String) {
				m_iActualPktSize += 8;
				m_iActualPktSize += ((String) m_RespObj).getBytes().length;
			} else if (m_RespObj instanceof CEZCmdUserSettings) {
				((CEZCmdUserSettings) m_RespObj).calculateSize();
				m_iActualPktSize += ((CEZCmdUserSettings) m_RespObj)
						.m_iActualPktSize;
			}
		}
	}

	public void writeState(OutputStream ostream) throws IOException {
		calculateSize();
		super.writeState(ostream);
		((CompressedOutputStream) ostream).writeInt(m_iCmdID);
		((CompressedOutputStream) ostream).writeInt(m_iRespInt);
		((CompressedOutputStream) ostream).writeInt(reconnect);
		((CompressedOutputStream) ostream).writeObject(m_RespObj);
		LoggingThread.getLogger().LogProtocol("CEZCmdResponse.writeState","m_iCmdID = "+ m_iCmdID+ " m_iRespInt" + m_iRespInt +
                                         " reconnect" + reconnect + " m_iBottom" + m_RespObj);

	}

	public void readState(InputStream istream) throws IOException {
		super.readState(istream);
		m_iCmdID = ((CompressedInputStream) istream).readInt();
		m_iRespInt = ((CompressedInputStream) istream).readInt();
		reconnect = ((CompressedInputStream) istream).readInt();
		m_RespObj =  ((CompressedInputStream) istream).readObject();
		LoggingThread.getLogger().LogProtocol("CEZCmdResponse.readState","m_iCmdID = "+ m_iCmdID+ " m_iRespInt = " + m_iRespInt +
                                         " reconnect = " + reconnect + " m_iBottom = " + m_RespObj);

	}
        

	public Object handler(Object session) throws Exception {
		// fetchCmdFromQ matches on m_iCmdID, so the ID must equal that of the command that was
		// sent.
		Object Response = CCommonData.m_OlqManager.fetchCmdFromQ(m_iCmdID);
		if (Response == null)
		{
			responseHandler(this, session);
			return null;
		}
		
		// The matched command must be a CEZCmdBase or the cast throws ClassCastException; its
		// return value becomes this handler's result.
		return (((CEZCmdBase)Response).responseHandler(this,session));
	}

	public int m_iCmdID;
	// It contains the response recd. to a command
	public int m_iRespInt;
	public Object m_RespObj; // May be instance of a class or may be just a String
	/**
	 * Set to 0 by the field initializer and the three-argument constructor; only readState gives
	 * it another value.
	 */
	public int reconnect=0;
}
