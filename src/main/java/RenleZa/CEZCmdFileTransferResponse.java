package RenleZa;

import OLQ.CCommonData;
import OLQ.CFileManager;
import OLQ.LoggingThread;

import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransferResponse extends CEZCmdBase {
    public String cmdKey = null;
    public int pktId = 0;
    public int status = 0;

    public CEZCmdFileTransferResponse() {
        iType = PktTypeID.INDEX_CmdFileTransferResponse;
    }

    public CEZCmdFileTransferResponse(String key, int id, int status) {
        this();
        this.cmdKey = key;
        this.pktId = id;
        this.status = status;
    }

    public void calculateSize() {
        super.calculateSize();
        m_iActualPktSize += 8;
        if (cmdKey != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += cmdKey.getBytes().length;
        }
    }

    /**
     * readState
     */
    public void readState(InputStream is) throws java.io.IOException {
        super.readState(is);
        cmdKey = (String)((CompressedInputStream)is).readObject();
        pktId = ((CompressedInputStream)is).readInt();
        status = ((CompressedInputStream)is).readInt();
        LoggingThread.getLogger().LogDebug("CEZCmdFileTransferResponse.readState", "CEZCmdFileTransferResponse : readState:  cmdKey = " + cmdKey + " pktId" + pktId + " status" + status);

    }

    /**
     * writeState
     */
    public void writeState(OutputStream os) throws java.io.IOException {
        calculateSize();
        super.writeState(os);
        ((CompressedOutputStream)os).writeObject(cmdKey);
        ((CompressedOutputStream)os).writeInt(pktId);
        ((CompressedOutputStream)os).writeInt(status);
        LoggingThread.getLogger().LogDebug("CEZCmdFileTransferResponse.writeState", "CEZCmdFileTransferResponse : writeState:  cmdKey = " + cmdKey + " pktId" + pktId + " status" + status);
    }

    public Object handler(Object arg) throws Exception {
        ((CFileManager)CCommonData.m_FileManager).fileTransferResponse(this);
        return null;
    }   

}
