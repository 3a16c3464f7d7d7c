/*
 * Byte ring buffer with a read index, a write index and a count of unread bytes. Writers copy in
 * one byte at a time and yield while the buffer is full. Readers copy out up to a requested
 * length. Both indexes wrap to 0 at m_QSize. Each copy locks on the backing array, so Cleanup,
 * which sets it to null, makes later locking calls fail.
 */
package RenleZa;

public class CEZCircularQ extends Thread {
    private byte[] m_DataCQ;
    private int m_MaxQSize = 0;
    private int m_QSize = 0;
    private int m_ReadIndex = 0;
    private int m_WriteIndex = 0;
    /**
     * Tells full from empty when the two indexes are equal: 0 means empty, m_QSize means full.
     */
    private int m_NoOfElementsToRead = 0;

    public CEZCircularQ() {
    }

    public CEZCircularQ(int iSize) {
        m_DataCQ = new byte[iSize];
        m_QSize = iSize;
        m_MaxQSize = iSize;
        m_ReadIndex = 0;
        m_WriteIndex = 0;
        m_NoOfElementsToRead = 0;
    }

    public void Cleanup() {
        m_DataCQ = null;
        m_MaxQSize = 0;
        m_QSize = 0;
    }

    /**
     * Discards every unread byte by reading up to the whole capacity into a throwaway array, which
     * brings the unread count to 0.
     */
    public void Flush() {
        byte[] data = new byte[m_QSize];
        synchronized(m_DataCQ) {
            _Read(data,0,m_QSize);
        }
    }

    /**
     * Accepts only sizes up to the current maximum and returns false otherwise. Flush runs first
     * because the reset below leaves m_NoOfElementsToRead unchanged.
     */
    public boolean Resize(int iSize) {
        if (iSize <= m_MaxQSize) {
            Flush();
            synchronized(m_DataCQ) {
                m_DataCQ = null;
                m_DataCQ = new byte[iSize];
                m_QSize = iSize;
                m_MaxQSize = iSize;
                m_ReadIndex = 0;
                m_WriteIndex = 0;
                return true;
            }
        } else
            return false;
    }

    public void WriteDataToCircularQ(byte[] data, int offset,int length) {
    	int iBytesWritten=0;
        while (iBytesWritten<length) {
            try{
                // Wait while the queue is full
                while ((m_WriteIndex == m_ReadIndex) && (m_NoOfElementsToRead > 0)) {
                    yield();
                }
                synchronized (m_DataCQ) {
                    m_DataCQ[m_WriteIndex] = data[iBytesWritten + offset];
                    m_WriteIndex++;
                    m_NoOfElementsToRead++;
                    if (m_WriteIndex == m_QSize) {
                        m_WriteIndex = 0;
                    }
                    iBytesWritten++;
                }
            } catch (Exception e) {
            	System.out.println( e.toString());
                break;
            }
        }
    }

    public int ReadDataFromCircularQ(byte[] data, int offset,int length) {
        synchronized (m_DataCQ) {
            return _Read(data, offset, length);
        }
    }

    public int DataAvailToWrite() {
        // Free space, e.g. 262145 minus 1000 unread gives 261145.
        return (m_QSize - m_NoOfElementsToRead);
    }

    public int DataAvailToRead() {
        return m_NoOfElementsToRead;
    }
    
    private int _Read(byte[] data, int offset,int length) {
        try {
            int iBytesRead = 0;
            if (m_NoOfElementsToRead > 0) {
            	int index=0;
                // Stops at length or when the buffer empties, so asking for 10 bytes with 4 unread
                // returns 4.
                while ((index < length) && (m_NoOfElementsToRead > 0)) {
                    data[index + offset] = m_DataCQ[m_ReadIndex];
                    m_ReadIndex++;
                    m_NoOfElementsToRead--;
                    iBytesRead++;
                    if (m_ReadIndex == m_QSize) {
                        m_ReadIndex = 0;
                    }
                    index++;
                }
                return iBytesRead;
            }
            return iBytesRead;
        } catch (Exception e) {
            // An exception such as an index past the end of data returns 0, even if some bytes
            // were already copied.
            return 0;
        }
    }
}
