/*
 * Wraps one meeting-information string as a packet: writeState recomputes the size, writes the
 * base header, then the string as an object, and readState reads them back in that order; handler
 * logs the string and hands this packet to the shared meeting manager.
 */
package RenleZa;

import OLQ.CCommonData;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdMeetingInfo extends CEZCmdBase{
	public String m_sMeetingInfo;
	
	public CEZCmdMeetingInfo(){
		iType = PktTypeID.INDEX_CEZCmdMeetingInfo; 	
	}
	
	@Override
	public void calculateSize() {
		super.calculateSize();
		// A null string adds nothing to the size; otherwise it adds 8 plus its default-charset
		// byte count, so "abc" adds 11.
		if(m_sMeetingInfo != null) {
			m_iActualPktSize = m_iActualPktSize + 8;
			m_iActualPktSize = m_iActualPktSize+ m_sMeetingInfo.getBytes().length;
		}
	}
	
	@Override
	public void writeState(OutputStream outStream) throws IOException {
		calculateSize();
		super.writeState(outStream);
		((CompressedOutputStream)outStream).writeObject(m_sMeetingInfo);
	}

	@Override
	public void readState(InputStream inStream) throws IOException {
		super.readState(inStream);
		m_sMeetingInfo = (String)((CompressedInputStream)inStream).readObject();
	}

	@Override
	public Object handler(Object ob) throws Exception {
		Log.d("MMM", String.valueOf(m_sMeetingInfo));
			
			CCommonData.m_OlqManager.m_meetingmgr.meetingInformation(this);
		return null;
	}

}
