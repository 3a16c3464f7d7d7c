package RenleZa;

import OLQ.CCommonData;
import OLQ.CFileManager;

import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdFileTransferX extends CEZCmdBase {
    public String fileName = null;
    public String path = null;
    public int size = 0;
    public int pktId = 0;
    public byte[] data = null;
    public String cmdKey = null;
    public int compressSize = 0;

    public CEZCmdFileTransferX() {
        iType = PktTypeID.INDEX_CmdFileTransferX;
    }

    public CEZCmdFileTransferX(String name, String path, int size, int pktId, byte[] data, String key, int compressSize) {
        this();
        this.fileName = name;
        this.path = path;
        this.size = size;
        this.pktId = pktId;
        this.data = data;
        this.cmdKey = key;
        this.compressSize = compressSize;
    }

    public CEZCmdFileTransferX(String name, String path, int size, int pktId, byte[] data, String key) {
        this(name, path, size, pktId, data, key, 0);
    }

    public void calculateSize() {
        super.calculateSize();
        m_iActualPktSize += 12;//4 for Size and 4 for packet ID and 4 for compressSize.
        if (fileName != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += fileName.getBytes().length;
        }
        if (path != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += path.getBytes().length;
        }
        if (cmdKey != null) {
            m_iActualPktSize += 8;
            m_iActualPktSize += cmdKey.getBytes().length;
        }
        m_iActualPktSize += (((compressSize == 0) ? size : compressSize));
    }

    public void readState(InputStream is) throws java.io.IOException {
        super.readState(is);
        fileName = (String)((CompressedInputStream)is).readObject();
        path = (String)((CompressedInputStream)is).readObject();
        cmdKey = (String)((CompressedInputStream)is).readObject();
        pktId = ((CompressedInputStream)is).readInt();
        size = ((CompressedInputStream)is).readInt();
        compressSize = ((CompressedInputStream)is).readInt();
        if (compressSize == 0) {
            data = new byte[size];
        } else {
            data = new byte[compressSize];
        }
        // a read may return fewer bytes than asked, so it is repeated until the data is complete
        for (int got = 0, n; got < data.length; got += n) {
            n = is.read(data, got, data.length - got);
            if (n < 0) throw new java.io.EOFException();
        }
    }

    public void writeState(OutputStream os) throws java.io.IOException {
        calculateSize();
        super.writeState(os);
        ((CompressedOutputStream)os).writeObject(fileName);
        ((CompressedOutputStream)os).writeObject(path);
        ((CompressedOutputStream)os).writeObject(cmdKey);
        ((CompressedOutputStream)os).writeInt(pktId);
        ((CompressedOutputStream)os).writeInt(size);
        ((CompressedOutputStream)os).writeInt(compressSize);
        if (compressSize == 0) {
            os.write(data, 0, size);
        } else {
            os.write(data, 0, compressSize);
        }
    }

    public Object handler(Object arg) throws Exception {
        ((CFileManager)CCommonData.m_FileManager).fileTransferDataInfoDownload(this);
        return null;
    }   

}
