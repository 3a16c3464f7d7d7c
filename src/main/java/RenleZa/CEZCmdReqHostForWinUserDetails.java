/*
 * Carries one int flag, m_GetUserTileImageAlso, as a 4-byte field after the base header. On
 * receipt, handler hands the command itself to the session manager's tile-image setter, but only
 * in tools mode.
 */
package RenleZa;

import OLQ.CCommonData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdReqHostForWinUserDetails extends CEZCmdBase {

	
	public CEZCmdReqHostForWinUserDetails() {
	    iType = PktTypeID.INDEX_CmdReqHostForWinUserDetails;
	    m_GetUserTileImageAlso = 0;
	}

        public CEZCmdReqHostForWinUserDetails(int getUserTileImage) {
            iType = PktTypeID.INDEX_CmdReqHostForWinUserDetails;
            m_GetUserTileImageAlso = getUserTileImage;
        }

        /**
         * Zero unless set by the one-argument constructor or read from the stream.
         */
        public int m_GetUserTileImageAlso = 0;
        
	    public void calculateSize() {
	        super.calculateSize();
	        m_iActualPktSize += 4;
	    }

	    
	    public void readState(InputStream istream) throws IOException {
		super.readState(istream);
                m_GetUserTileImageAlso = ((CompressedInputStream) istream).readInt();                
	    }

	    public void writeState(OutputStream ostream) throws IOException {
	        calculateSize();
	        super.writeState(ostream);
	        ((CompressedOutputStream) ostream).writeInt(m_GetUserTileImageAlso);                
	    }
	    
	    public Object handler(Object session) throws Exception {
	        // Returns without acting outside tools mode or when the functionality is keyboard and
	        // mouse; every other tools functionality reaches setUserTileImageVar.
	        if ((CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS)
                        || (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE))
	            return null;
	        
	        CCommonData.m_OlqManager.setUserTileImageVar(this);
	        return null;
	    } 
}
