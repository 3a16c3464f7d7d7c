package RenleZa;

import OLQ.LoggingThread;

import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransferStart extends CEZCmdBase {
    String sourcePath = null;
    String destinationPath = null;
    String fileName = null;

    public CEZCmdFileTransferStart() {
        this.iType = PktTypeID.INDEX_CmdFileTransferStart;
    }

    public CEZCmdFileTransferStart(String sourcepath, String destinationpath, String fname) {
        this();
        this.sourcePath = sourcepath;
        this.destinationPath = destinationpath;
        this.fileName = fname;
    }

    public void calculateSize() {
        super.calculateSize();
        if (fileName != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += fileName.getBytes().length;
        }
        if (sourcePath != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += sourcePath.getBytes().length;
        }
        if (destinationPath != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += destinationPath.getBytes().length;
        }
    }

    /**
     * writeState
     */
    public void writeState(OutputStream os) throws java.io.IOException {
        calculateSize();
        super.writeState(os);
        ((CompressedOutputStream)os).writeObject(sourcePath);
        ((CompressedOutputStream)os).writeObject(destinationPath);
        ((CompressedOutputStream)os).writeObject(fileName);
        LoggingThread.getLogger().LogDebug("CEZCmdFileTransferStart.writeState", "CEZCmdFileTransferStart : writeState:  sourcePath = " + sourcePath + " destinationPath" + destinationPath + " fileName" + fileName);
    }

    /**
     * readState
     */
    public void readState(InputStream is) throws java.io.IOException {
        super.readState(is);
        sourcePath = (String)((CompressedInputStream)is).readObject();
        destinationPath = (String)((CompressedInputStream)is).readObject();
        fileName = (String)((CompressedInputStream)is).readObject();
        LoggingThread.getLogger().LogDebug("CEZCmdFileTransferStart.readState", "CEZCmdFileTransferStart : readState:  sourcePath = " + sourcePath + " destinationPath" + destinationPath + " fileName" + fileName);

    }

    public Object handler(Object arg) throws Exception {
        return null;
    }
}
