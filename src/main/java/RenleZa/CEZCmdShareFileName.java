/*
 * Carries a shared file name together with an add/delete code, a guest type and a client ID. The
 * sending constructor stamps the global client ID; writeState writes the name and then the three
 * ints, and readState reads them back in that order. On receipt, handler logs every value and, for
 * code 0 or -1, passes the name to the interface as a handout list change.
 */
package RenleZa;

import OLQ.CCommonData;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdShareFileName extends CEZCmdBase {

	public String m_sShareFileName;
	/**
	 * -1 is the unset default, and handler treats it the same as 0.
	 */
	public int m_iFileAddorDelete = -1;
	public int m_iGuestType = -1;
	public int m_iClientId = -1;
	
	public CEZCmdShareFileName()
    {
    	iType = PktTypeID.INDEX_CEZCmdShareFileName ;
    }
	
	public CEZCmdShareFileName(String iFileName, int iFileAddOrDelete, int ImageGuestType)
	{
		iType = PktTypeID.INDEX_CEZCmdShareFileName ;
		m_sShareFileName = iFileName;
		m_iFileAddorDelete = iFileAddOrDelete;
		m_iGuestType = ImageGuestType;
		// The client ID comes from the global CCommonData.m_clientID rather than from a parameter,
		// so it holds the value at construction time.
		m_iClientId = CCommonData.m_clientID;
		Log.d("CEZCmdShareFileName"," 0: File Deleted, 1: File Added, 2: handout check, 3: handout is exist, 4: handout doesnot exists, 5: clientId, 6: removing name from recordList" );
	}
	
	public void calculateSize() {
    	super.calculateSize();
    	if(m_sShareFileName != null) { 
   			m_iActualPktSize += 8;
   			m_iActualPktSize += m_sShareFileName.getBytes().length;
   		}
    	// Three ints at four bytes each. For example, a 10-byte name gives base + 18 + 12 = base +
    	// 30.
    	m_iActualPktSize += 3 * 4;
	
    }
	
	public void writeState(OutputStream os) throws IOException {
    	calculateSize();
    	super.writeState(os);
    	((CompressedOutputStream)os).writeObject(m_sShareFileName);
    	((CompressedOutputStream)os).writeInt(m_iFileAddorDelete);
    	((CompressedOutputStream)os).writeInt(m_iGuestType);
    	((CompressedOutputStream)os).writeInt(m_iClientId);		
	}
	
	public void readState(InputStream ins) throws IOException {
    	super.readState(ins);
    	m_sShareFileName = (String)(((CompressedInputStream)ins).readObject());
    	m_iFileAddorDelete = ((CompressedInputStream)ins).readInt();
    	m_iGuestType = ((CompressedInputStream)ins).readInt();
    	m_iClientId = ((CompressedInputStream)ins).readInt();
	}
	
	public Object handler(Object in_Obj) throws Exception{
		
		Log.d("CEZCmdShareFileName Object handler m_sShareFileName: " ,m_sShareFileName);
		Log.d("CEZCmdShareFileName Object handler m_iFileAddorDelete: " , Integer.toString(m_iFileAddorDelete));
		Log.d("CEZCmdShareFileName Object handler m_iGuestType: ", Integer.toString(m_iGuestType));
		Log.d("CEZCmdShareFileName Object handler m_iClientId: ", Integer.toString(m_iClientId));
    	// Other codes, such as 1, are only logged and cause no interface call.
    	if((m_iFileAddorDelete == -1) || (m_iFileAddorDelete == 0))
    		{
    		CCommonData.m_CInterface.HandoutsListChanged(m_sShareFileName);
    		}
	return null;
	}
}
