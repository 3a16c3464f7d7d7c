/*
 * Encrypts the bytes callers pass to Write and sends them to an output stream on a separate
 * thread. Write copies data into a 262145-byte circular queue and, when the queue lacks room,
 * writes in chunks with waits of up to 100 ms. The thread started by the constructor drains the
 * queue in batches. It puts a 4-byte big-endian length in front of each batch, encrypts the batch
 * with AES in CBC mode without padding and writes it to the stream. The queue object is the lock
 * shared by both sides. A failure on the thread sets a flag that makes later Write calls throw.
 */
package RenleZa;

import OLQ.CCommonData;
import OLQ.COlqManager;

import android.util.Log;

import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Its run method executes on m_ThreadReadingFrmQ, which the constructor creates with this object
 * as its Runnable.
 */
public class CEZAESEncrypt extends Thread {
    Cipher m_cipher;
    SecretKeySpec m_skeyspec;
    IvParameterSpec m_iv;
    KeyGenerator m_kgen;
    private OutputStream m_outStream;
    /**
     * Written by callers of Write and drained by the reader thread; every read and write of it
     * here happens inside synchronized (m_DataQ).
     */
    private CEZCircularQ m_DataQ;
    private int m_AESKeyLength = 0;
    private byte[] m_Key;
    private byte[] m_ivKey;
    /**
     * Set by the reader thread on any failure; once set, Write throws, and close stops waiting for
     * the queue to drain.
     */
    private boolean m_SocketWriteFailed = false;
    /**
     * Loop condition of run, cleared only by close.
     */
    private boolean m_WrittingToNetwork = true;
    Thread m_ThreadReadingFrmQ;
    SimpleDateFormat logTimeStampFormat = new SimpleDateFormat("MM-dd-yyyy  HH:mm:ss:SSS");
    
    public CEZAESEncrypt() {
    }

    public CEZAESEncrypt(OutputStream stream, byte[] encryptKey,int iAESKeyLength) {
        m_outStream = stream;
        // This capacity is the most Write can place in one step; DataAvailToWrite reports what is
        // left of it.
        m_DataQ = new CEZCircularQ(262145);
        m_AESKeyLength =  iAESKeyLength;
        
        m_SocketWriteFailed = false;
        // encryptKey must hold at least iAESKeyLength bytes, otherwise the arraycopy below throws
        // out of the constructor before any thread exists.
        m_Key = new byte[iAESKeyLength];
        m_ivKey = new byte[iAESKeyLength];
        
        // The IV is a copy of the key
        System.arraycopy(encryptKey, 0, m_Key, 0, iAESKeyLength);
        System.arraycopy(m_Key, 0, m_ivKey, 0, iAESKeyLength);
        m_ThreadReadingFrmQ = new Thread(this);
        
        try {
            m_kgen = KeyGenerator.getInstance("AES");
            m_kgen.init(128);
            m_skeyspec = new SecretKeySpec(m_Key, "AES");
            m_cipher = Cipher.getInstance("AES/CBC/NoPadding");
            // CBC needs a 16-byte IV, and the IV has the key's length, so init succeeds only for a
            // 16-byte key; any exception in this block is logged and the reader thread is not
            // started.
            IvParameterSpec spec = new IvParameterSpec(m_ivKey);
            m_cipher.init(Cipher.ENCRYPT_MODE, m_skeyspec, spec);
            // Starting the thread is the last step of the try, so it runs only once the cipher is
            // ready.
            m_ThreadReadingFrmQ.setPriority(Thread.MAX_PRIORITY);
            m_ThreadReadingFrmQ.start();
        } catch (Throwable e) {
        	System.out.println("Exception5: " + e.toString());
		}
    }

    /**
     *Writting the data to Circular Q if space is available
     *Blocked if no space is available. Write continueing in multiple chucks.
     *otherwise if it fails then failed and throw IOException;
     */
    public void Write(byte[] data, int offset,int len) throws IOException {
            // Sampled before the lock is taken. The whole request is copied in one step only when
            // len is strictly below the free space, e.g. 1000 bytes into an empty queue with
            // 262145 free.
            int dataAvailToWrite = m_DataQ.DataAvailToWrite();
            try {
                // This throw lands in the IOException handler below, which disconnects the client
                // and rethrows.
                if (m_SocketWriteFailed) {
                    throw new IOException("Socket write failed.");
                }
                if (len < dataAvailToWrite) {
                    synchronized (m_DataQ) {
                        m_DataQ.WriteDataToCircularQ(data, offset, len);
                    }
                } else {
                    // Each round copies at most the free space. For example, 300000 bytes into an
                    // empty queue go in as 262145 bytes, then the remaining 37855 bytes as the
                    // reader frees room.
                    while (len > 0) {
                        dataAvailToWrite = m_DataQ.DataAvailToWrite();
                        if (dataAvailToWrite > 0) {
                            if (dataAvailToWrite > len) {
                                dataAvailToWrite = len;
                            }
                            synchronized(m_DataQ) {
                               m_DataQ.WriteDataToCircularQ(data, offset, dataAvailToWrite);
                               offset += dataAvailToWrite;
                               len -= dataAvailToWrite;
                            }
                        }
                        synchronized (m_DataQ) {
                            m_DataQ.notify();
                            if (len > 0) {
                                // wait releases the queue monitor for up to 100 ms so the reader
                                // can take bytes out before the next round.
                                m_DataQ.wait(100);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                System.out.println("Exception6: " + e.toString());
                // Starts a client disconnect unless one is already under way; the exception is
                // then rethrown so the caller sees the failure.
                if (CCommonData.m_OlqManager.GetConnectionState() != COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) {
                    CCommonData.m_client.disconnect(false);
                }
                throw e;
            }
            catch (Throwable e) {
				// Any other throwable, such as an interrupt during wait, ends the call without an
				// exception, and bytes not yet queued are not written.
				System.out.println("Exception6a: " + e.toString());
			}
    }

    /**
     * Close the thread.
     */
    public void close() {
        // What is queued (a last packet, the Disconnect) goes out before the writer stops.
        for (int i = 0; i < 50 && !m_SocketWriteFailed && m_DataQ.DataAvailToRead() > 0; i++)
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
        // Locking on the thread object makes a second close fail here on null, which is caught and
        // logged.
        try {
            synchronized (m_ThreadReadingFrmQ) {
                // Clearing this ends both loops in run once the reader next checks it.
                m_WrittingToNetwork = false;
                m_ThreadReadingFrmQ.notifyAll();
                synchronized (m_DataQ) {
                    // Wakes any Write call waiting in its 100 ms wait.
                    m_DataQ.notifyAll();
                }
                if (m_ThreadReadingFrmQ != null) {
                    if( m_ThreadReadingFrmQ.isAlive() ) {
                        // The interrupt breaks the reader's 20 ms sleep; run's catch then sets
                        // m_SocketWriteFailed and may trigger a disconnect before the loop ends.
                        m_ThreadReadingFrmQ.interrupt();
                    }
                }
            }
            // Once null, Flush throws EOFException.
            m_ThreadReadingFrmQ = null;
        } catch (Throwable e) {
        	System.out.println("Exception7: " + e.toString());
		}
    }

    /**
     * Flush
     */
    public void Flush() throws IOException {
        try {
            if (m_ThreadReadingFrmQ == null) {
                // Reached after close; the catch below logs it, calls close again and rethrows it
                // as an IOException.
                throw new EOFException("Error in Thread calling flush.");
            }
            synchronized(m_DataQ) {
                // In the shown code only Write waits on the queue, so this wakes a writer; the
                // reader polls on its own 20 ms timer.
                m_DataQ.notify();
            }            
        } catch (Throwable e) {
			System.out.println("Exception8: " + e.toString());
			this.close();
			if (e instanceof IOException) {
				throw (IOException) e;
			}
		}
    }

    @Override
    public void run() {
    	Thread.currentThread().setName("CEZAESEncrypt");
        int iBytesToWrite = 0;

        Log.d("CEZAES ENCRYPT Thread", "Started");
        int noOfBytesRead = 0;
        // The cap of 131067 payload bytes plus the 4-byte prefix gives 131071 bytes, which fits
        // this buffer even after rounding up to 16.
        byte[] data = new byte[131072];
        // 4 prefix bytes plus 12 payload bytes make exactly one 16-byte AES block for the first
        // write of a batch.
        int headerIndex = 12;
        while(m_WrittingToNetwork) {
            try {
            		int iDataAvailable = 0;
            		int checkCount = 0;
            		iDataAvailable = m_DataQ.DataAvailToRead(); 
            		// Wait for more than 100 bytes, or send any smaller amount on every fourth check
            		while (true == m_WrittingToNetwork ) {
                        // An interrupt from close lands here.
                        Thread.sleep(20);
                        iDataAvailable = m_DataQ.DataAvailToRead();
                        // Caps the batch at 256000; the cap below reduces it further to 131067.
                        if(iDataAvailable> 256000) {
                        	iDataAvailable= 256000;
                        	break;
                        }
                        else if(iDataAvailable > 100) {
                        	break;
                        }
                        else if(++checkCount > 3) {
                        	if(iDataAvailable > 0) {
                        		break;
                        	}
                        	checkCount = 0;
                        }
                    }
                    /*
                     * Write data on network in multiple packet if any.
                     */
                    if (iDataAvailable > 131067) {
                        iDataAvailable = 131067;
                    }

                    // Each batch goes out as two encrypted writes. For example, with 500 bytes the
                    // first pass reads 12 bytes behind the prefix 0x000001F4 and sends 16 bytes.
                    // The second pass reads the other 488 bytes and sends 496.
                    for (int count = 1; count <= 2 ; count++) {
                        noOfBytesRead = 0;
                        if(count == 1) {
                            if(iDataAvailable > 12) {
                                headerIndex = 12;
                            }
                            else {
                                // For a batch of 12 bytes or fewer, the first pass takes all of
                                // it, e.g. 5 bytes go out as a 9-byte frame padded to 16. The
                                // second pass then reads 0 bytes and skips.
                                headerIndex = iDataAvailable;
                            }
                            synchronized (m_DataQ) {
                                noOfBytesRead = m_DataQ.ReadDataFromCircularQ(data, 4, headerIndex);
                            }
                            // A short read from the queue is thrown and handled below like a write
                            // failure.
                            if (noOfBytesRead == headerIndex) {
                                // Big-endian length prefix in front of the first bytes
                                data[3] = (byte) (iDataAvailable >>> 0 & 0xFF);
                                data[2] = (byte) (iDataAvailable >>> 8 & 0xFF);
                                data[1] = (byte) (iDataAvailable >>> 16 & 0xFF);
                                data[0] = (byte) (iDataAvailable >>> 24 & 0xFF);
                                noOfBytesRead += 4;
                            } else {
                                throw new EOFException("Error in Reading Data from Circular Queue.");
                            }
                        } else if(count == 2) {
                            // Remainder of the batch after the bytes sent in the first pass.
                            headerIndex = iDataAvailable - headerIndex;
                            synchronized (m_DataQ) {
                                noOfBytesRead = m_DataQ.ReadDataFromCircularQ(data, 0, headerIndex);
                            }
                            if (noOfBytesRead != headerIndex) {
                                // close runs on this same thread here, so the loop ends once the
                                // catch below has run.
                                close();
                                throw new EOFException("Error in Reading Data from Circular Queue.");
                            }
                        }
                        // Skips the write when the second pass has nothing to send.
                        if (noOfBytesRead <= 0) {
                            continue;
                        }
                    //Write to Stream After Encryption Here.
                        
                            byte[] newData;
                            // Round up to a whole number of 16-byte AES blocks
                            if (noOfBytesRead % 16 == 0)
                                iBytesToWrite = noOfBytesRead;
                            else
                                iBytesToWrite = (noOfBytesRead / 16) * 16 + 16;
                            // NoPadding throws unless the length is a multiple of 16, hence the
                            // rounding; the extra bytes are whatever data already holds past
                            // noOfBytesRead. doFinal returns the cipher to the IV given at init,
                            // so every write begins its CBC chain from that IV.
                            newData = m_cipher.doFinal(data, 0, iBytesToWrite);
                            // Without padding the ciphertext is exactly iBytesToWrite bytes long.
                            m_outStream.write(newData,0, iBytesToWrite);
                            m_outStream.flush(); 
                            noOfBytesRead = 0;
                        
                    }// for loop
                } catch (Throwable e) {
                	// Any failure here (queue read, cipher, stream or interrupt) sets the flag.
                	// The loop itself continues until close clears m_WrittingToNetwork.
                	m_SocketWriteFailed = true;
                    System.out.println("Exception9: " + e.toString());
                    if (CCommonData.m_OlqManager.GetConnectionState() != COlqManager.ConnectionStates.CONNECTION_STATE_DISCONNECTION_STARTED) {
                        CCommonData.m_OlqManager.TriggerDisconnect(false);
                    }
                }
        }// while

        Log.d("CEZAES ENCRYPT Thread", "Stopped");
    }
}
