/*
 * Carries a file name and a count in a file-transfer packet, written and read in that order after
 * the base fields. calculateSize adds room for both. The path, the abort flag and the stored
 * output stream stay local and are never written to the stream. handler, responseHandler and
 * errorHandler all return null without acting.
 */
package RenleZa;

import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransfer extends CEZCmdBase {
    int m_Count=0;
    int m_AbortTransfer=0;
    String m_FileName=null;
    String m_FilePath=null;
    private CompressedOutputStream m_os=null;
    static String fileToSent, localFileLoc;
    String m_remotePath = null;
	
    public CEZCmdFileTransfer(){
		iType = PktTypeID.INDEX_CmdFileTransfer;
    }

    public CEZCmdFileTransfer(String fname, String fpath){
		iType = PktTypeID.INDEX_CmdFileTransfer;
		m_FileName=fname;
		m_FilePath=fpath;
    }

     public void SetCount(int cnt){
		 m_Count=cnt;
     }

    public void calculateSize() {
		super.calculateSize();
	
		// 4 covers m_Count. A name adds 8 plus its default-charset byte length, so "a.txt" adds
		// 13, for 17 in all.
		m_iActualPktSize+=4;
		if(m_FileName != null) {
			m_iActualPktSize += 8;
			m_iActualPktSize += m_FileName.getBytes().length;
		}
	}

    /**
     * Any failure is printed and then thrown to the caller as an IOException.
     */
    public void readState(InputStream is) throws IOException {
		try{
		    super.readState(is);
		    m_FileName = (String)((CompressedInputStream) is).readObject();
		    m_Count =((CompressedInputStream) is).readInt();
		    LoggingThread.getLogger().LogDebug("CEZCmdFileTransfer.readState", "CEZCmdFileTransfer : readState:  m_FileName = " + m_FileName
                    + " m_Count" + m_Count);
		}
		catch(Exception e){
			System.out.println(e.toString());
			if(e instanceof IOException) throw (IOException) e;
			throw new IOException(e);
		}
    }
    /**
     * Failures are printed, not thrown. Writes the name and then the count, the
     * order readState expects.
     */
    public void writeState(OutputStream os) throws IOException {
		 try{
	 		super.writeState(os);
	 		((CompressedOutputStream) os).writeObject(m_FileName);
	 		((CompressedOutputStream) os).writeInt(m_Count);
	 		LoggingThread.getLogger().LogDebug("CEZCmdFileTransfer.writeState", "CEZCmdFileTransfer : writeState:  m_FileName = " + m_FileName
                    + " m_Count" + m_Count);
	 	}
	 	catch(Exception e){
	 		System.out.println(e.toString());
	 	}
    }

   int GetFileNameToBeSent(int size){
	    int retval=0;
		SecurityManager security = System.getSecurityManager();
		if(security!=null){
			// With a security manager installed, checkWrite throws SecurityException when writing
			// that file is denied. When nothing throws, the result is always 0.
			security.checkWrite("TestEZ-Win.txt");
		}
		return(retval);
    } 

    int GetFileNameToSave(int size){
	    int retval=0;
		SecurityManager security = System.getSecurityManager();
		if(security!=null){
			security.checkWrite("TestEZ-Win.txt");
		}
		return(retval);
    }

    void SetNetwork(CompressedOutputStream os){
		// The stream is stored in m_os; readState and writeState use the stream they are passed,
		// not this one.
		m_os = os;
    }
    
    void FileToBeSent(String fname, String fpath){
		// Replaces the values from the two-argument constructor; of the two, only the name is
		// serialized.
		m_FileName = fname;
		m_FilePath = fpath;

    }
    void SendFileOverTheNetwork(Object param){
    }

    public Object handler(Object param) throws Exception {
        return null;
    }

	public Object responseHandler(Object request, Object response) {
		return (null);
	}

	@Override
	public Object errorHandler(CEZCmdErrorInfo error, Object param) { return null;}
}
