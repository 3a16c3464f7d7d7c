/*
 * Reads framed messages from a byte buffer, where each frame is a 12-byte big-endian header
 * (magic, message type, body length, encryption flag, reserved) followed by a body of the stated
 * length. parseData runs a two-state machine that alternates ExtractHeader and ExtractMessageBody
 * over one buffer. It keeps m_State and the header fields between calls, so a body can arrive in a
 * later read. A complete body is decrypted with the nested SecurityManager's AES cipher when
 * flagged, copied to m_chPtrToMsgReceived and passed to the subclass's CommandHandler, whose
 * status decides the result. The remaining helpers read and write big-endian shorts, ints, 8-byte
 * integers and fixed-size string fields.
 */
package OLQ;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

abstract class CParser {

    /**
     * Which part of a frame parseData expects next: MESSAGE_BODY after a valid header, HEADER
     * after each completed body or any error.
     */
    enum ParserState {
        HEADER, MESSAGE_BODY
    }

    /**
     * ExtractHeader returns only FIELD_INCOMPLETE, FIELD_COMPLETE or ERROR_IN_PROCESS, and
     * ExtractMessageBody maps any handler status other than MESSAGE_COMPLETE and the two auth
     * errors to FIELD_COMPLETE.
     */
    enum Status {
        FIELD_INCOMPLETE, FIELD_COMPLETE, MESSAGE_COMPLETE, MESSAGE_NOT_COMPLETE, ERROR_IN_PROCESS, DH_KEY_EXCHANGE_STARTED, SESSION_KEY_ACK_RECEIVED, LAN_NON_ENC_CASE_STARTED, LAN_NON_ENC_CASE_COMPLETE, STATUS_ERROR, STATUS_OK, MESSAGE_HAP_AUTH_ERROR, MESSAGE_SHARECODE_AUTH_ERROR
    }

    /**
     * Size in bytes of the header, 2+2+4+2+2, as laid out by COMMON_HEADER_STRUCT.ReadObject.
     */
    final public static int common_header_struct_size = 12;
    /**
     * parseData sets this to ERROR_IN_PROCESS at the start of each loop pass, and
     * ExtractMessageBody sets it to FIELD_INCOMPLETE on short data, so it holds the handler's
     * status only after a body was processed.
     */
    protected Status m_CommandHanderResult;
    /**
     * Persists across parseData calls, so a header parsed in one read and its body in the next
     * keep their order.
     */
    protected ParserState m_State;
    protected boolean m_bResetParser;
    protected int m_MagicNo;

    /**
     * Index just past the last completed body, set by parseData.
     */
    protected int m_BytesExtracted;
    protected short m_MsgTyp;
    protected int m_BodyLen;
    protected short m_IsEncrypted;
    protected Socket m_nPeerSock;
    /**
     * Receives the plain body bytes at index 0 for CommandHandler; the constructor sizes it to
     * 8192 bytes.
     */
    protected byte[] m_chPtrToMsgReceived;
    protected char m_chPtrToMsgSend;
    /**
     * Bytes left unparsed when parseData stopped on FIELD_INCOMPLETE, and 0 after a buffer was
     * consumed exactly.
     */
    protected int m_BytesRemaining;
    protected int m_Reserved;
    /**
     * Bytes the current field still needs: set to the body length by ExtractHeader and cleared to
     * 0 after a body is handled.
     */
    protected int m_FieldSize;
    public void SetPeerSocket(Socket sock)
    {
        m_nPeerSock = sock;
    }

    Status GetCommandHanderResult() {
        return m_CommandHanderResult;
    }

    /**
     * Must hold initialized ciphers before an encrypted body arrives, since ExtractMessageBody
     * decrypts through its m_cipherDecrypt.
     */
    SecurityManager m_SecMgr;
    protected COMMON_HEADER_STRUCT CommonHeader;

    private static final int RECV_BUFF_SIZE = 8192;

    CParser() {
        CommonHeader = new COMMON_HEADER_STRUCT();
        m_bResetParser = false;
        m_MagicNo = 0;
        m_State = ParserState.HEADER;
        m_BytesExtracted = 0;

        m_MsgTyp = 0;
        m_BodyLen = 0;
        m_IsEncrypted = 0;
        m_nPeerSock = null;
        m_chPtrToMsgReceived = new byte[RECV_BUFF_SIZE];
        m_chPtrToMsgSend = 0;
        m_BytesRemaining = 0;
        m_Reserved = 0;
        m_FieldSize = 0;
    }

    /**
     * Walks the buffer from index 0 toward nDataSize, alternating header and body extraction until
     * the data is consumed, runs short, or fails. Example: 20 bytes holding a header with body
     * length 8. ExtractHeader(...,20,0) ends at 12 and the state becomes MESSAGE_BODY.
     * ExtractMessageBody(...,8,12) ends at 20, which equals nDataSize, so the state returns to
     * HEADER, the result's index is reset to 0 and the loop exits. With more bytes after the body,
     * the loop goes on to parse the next header at 20.
     */
    CParseResult parseData(byte[] arrData, int nDataSize) {
        int lastIndexParsed = 0;
        byte[] arrLocalData = Arrays.copyOf(arrData, arrData.length);
        int nSizeToExtract = 0;
        int Count = 0;
        boolean bExitWhile = false;
        CParseResult m_ExtractResult = new CParseResult();
        // The condition allows lastIndexParsed == nDataSize, so a header that ends exactly at the
        // buffer's end still gets a body pass, which completes only for a zero-length body.
        while (nDataSize >= lastIndexParsed && !bExitWhile) {
            nSizeToExtract = nDataSize - lastIndexParsed;
            m_ExtractResult.setStatus(Status.ERROR_IN_PROCESS);
            m_CommandHanderResult = Status.ERROR_IN_PROCESS;
            Log.d("MD_PARSE",
                    "CParser: parsedata DataSize = " + nDataSize + " lastIndexRead = " + lastIndexParsed + " SizeToExtract =  " + nSizeToExtract + " m_State " + m_State);
            switch (m_State) {
                case HEADER:
                    m_ExtractResult = ExtractHeader(arrLocalData, nSizeToExtract, lastIndexParsed);
                    break;
                case MESSAGE_BODY:
                    m_ExtractResult = ExtractMessageBody(arrLocalData,
                            nSizeToExtract, lastIndexParsed);
                    Count++;
                    break;
                default:
                    m_State = ParserState.HEADER;
                    lastIndexParsed = 0;
                    break;
            }
            Log.d("parseData", " ExtractResult.getStatus() = " + m_ExtractResult.getStatus());
            Log.d("MD_PARSE",
                    "CParser: parsedata ExtractResult.getStatus() = " + m_ExtractResult.getStatus());
            // Any failure, a bad magic number or a decryption error, drops back to HEADER and
            // abandons the rest of this buffer.
            if (m_ExtractResult.getStatus() == Status.ERROR_IN_PROCESS) {
                m_State = ParserState.HEADER;
                bExitWhile = true;
                lastIndexParsed = 0;
                Log.d("MD_PARSE",
                        "CParser: parsedata Status.ERROR_IN_PROCESS,  bNoMoreData = " +bExitWhile + " lastIndexRead =  " + lastIndexParsed);

            }
            // Body completion and the two auth errors advance the index just as a completed field
            // does.
            if (m_ExtractResult.getStatus() == Status.FIELD_COMPLETE
                    || m_ExtractResult.getStatus() == Status.MESSAGE_COMPLETE
                    || m_ExtractResult.getStatus() == Status.MESSAGE_HAP_AUTH_ERROR
                    || (m_ExtractResult.getStatus() == Status.MESSAGE_SHARECODE_AUTH_ERROR)) {
                lastIndexParsed = m_ExtractResult.getLastIndexParsed();
                Log.d("MD_PARSE",
                        "CParser: parsedata Status.FIELD_COMPLETE,  lastIndexRead =  " + lastIndexParsed);
                // Completing a header moves on to the body; completing a body returns to HEADER so
                // the next frame in the same buffer can be read.
                if (m_State != ParserState.MESSAGE_BODY) {
                    m_State = ParserState.MESSAGE_BODY;
                } else {
                    m_BytesExtracted = lastIndexParsed;
                    m_State = ParserState.HEADER;
                    Log.d("MD_PARSE",
                            "CParser: parsedata Status.FIELD_COMPLETE,  m_BytesExtracted =  " + m_BytesExtracted + " DataSize = " + nDataSize);
                    // Only an exactly consumed buffer ends the loop here; otherwise the next pass
                    // parses the header that follows.
                    if (m_BytesExtracted == nDataSize) {
                        m_State = ParserState.HEADER;
                        m_BytesExtracted = lastIndexParsed;
                        lastIndexParsed = 0;
                        m_BytesRemaining = 0;
                        m_ExtractResult.setLastIndexParsed(lastIndexParsed);
                        bExitWhile = true;
                        Log.d("MD_PARSE",
                                "CParser: parsedata ExtractResult = " +m_ExtractResult.getStatus() + " , m_BytesExtracted =  " + m_BytesExtracted + " DataSize = " + nDataSize + " m_BytesRemaining = " +m_BytesRemaining + " bNoMoreData = " +bExitWhile);
                    }
                }
            } else if (m_ExtractResult.getStatus() == Status.FIELD_INCOMPLETE) {
                // Records where the unparsed bytes start so the caller can keep them; m_State is
                // left as it is, so the next call resumes at the same field.
                m_BytesRemaining = nDataSize - lastIndexParsed;
                m_ExtractResult.setLastIndexParsed(lastIndexParsed);
                Log.d("MD_PARSE",
                        "CParser: parsedata Status.FIELD_COMPLETE,  m_BytesExtracted =  " + m_BytesExtracted + " DataSize = " + nDataSize + " m_BytesRemaining = " +m_BytesRemaining + " bNoMoreData = true");
                bExitWhile = true;
            }
            // Caps the work per call at 11 body extractions, after which the loop exits with the
            // status of the last one.
            if (Count > 10)
                break;
        }
        Log.d("MD_PARSE",
                "CParser: parsedata exit while ExtractResult = " +m_ExtractResult.getStatus() + " DataSize =  " + nDataSize + " lastIndexRead = " + lastIndexParsed + " bNoMoreData = " + bExitWhile);
        return m_ExtractResult;
    }

    /**
     * Needs at least 12 bytes from lastIndexRead; fewer bytes, or a null buffer, give
     * FIELD_INCOMPLETE and leave every header field unchanged. Otherwise it decodes the header
     * into the m_ fields and returns FIELD_COMPLETE with the index moved 12 bytes on, or
     * ERROR_IN_PROCESS on a wrong magic number. Example: at offset 20 with 12 bytes left, the
     * result index is 32.
     */
    CParseResult ExtractHeader(byte[] pData, int nDataSize, int lastIndexRead) {
        CParseResult m_ExtractHeaderResult = new CParseResult();
        m_ExtractHeaderResult.setStatus(Status.FIELD_INCOMPLETE);
        Log.d("MD_PARSE",
                "ExtractHeader: offset = " + lastIndexRead + "  BytesRead = " + nDataSize);
        if (pData != null && nDataSize >= common_header_struct_size) {
            CommonHeader.ReadObject(pData, lastIndexRead);
            m_MagicNo = CommonHeader.magic;
            m_MsgTyp = CommonHeader.msg_type;
            m_BodyLen = CommonHeader.body_lth;
            m_IsEncrypted = CommonHeader.bIsAES_Encrypted;
            m_Reserved = CommonHeader.reserved;
            LoggingThread.getLogger().LogProtocol(
                    "CParser.ExtractHeader",
                    "CParser.ExtractHeader PROTOCOL PKT Receive Start:  m_MsgTyp = "
                            + m_MsgTyp + " m_BodyLen = " + m_BodyLen + " m_IsEncrypted =  " + m_IsEncrypted);
            // The index is set before the magic check, but parseData discards it when the status
            // is an error.
            m_ExtractHeaderResult.setLastIndexParsed(lastIndexRead
                    + common_header_struct_size);
            Log.d("MD_PARSE",
                    "ExtractHeader: magic_no=" + m_MagicNo + ", msg_type=" + m_MsgTyp
                            + ", body_len=" + m_BodyLen + ", IsEncrypt=" + m_IsEncrypted + " set LastIndexParsed =  " + m_ExtractHeaderResult.getLastIndexParsed());
            // Compared with the same value COMMON_HEADER_STRUCT presets as its magic.
            if (-17909 != m_MagicNo) {
                Log.d("MD_PARSE",
                        "ExtractHeader: Status.ERROR_IN_PROCESS magic no mismatch Constants.MAGIC_NUMBER = -17909 m_MagicNo = " + m_MagicNo);
                m_ExtractHeaderResult.setStatus(Status.ERROR_IN_PROCESS);
                return m_ExtractHeaderResult;
            }
            // The body length read here is the amount ExtractMessageBody waits for.
            m_FieldSize = m_BodyLen;
            Log.d("MD_PARSE",
                    "ExtractHeader: m_FieldSize = m_BodyLen = " + m_FieldSize);
            m_ExtractHeaderResult.setStatus(Status.FIELD_COMPLETE);
            Log.d("MD_PARSE",
                    "ExtractHeader: Status.FIELD_COMPLETE");
        } else {
            Log.d("MD_PARSE",
                    "ExtractHeader: Status.FIELD_INCOMPLETE BytesRead < common_header_struct_size " + common_header_struct_size);
            m_ExtractHeaderResult.setStatus(Status.FIELD_INCOMPLETE);
        }
        return m_ExtractHeaderResult;
    }

    /**
     * Completes only when nDataSize, the bytes left in the buffer, covers m_FieldSize. It then
     * places the body in m_chPtrToMsgReceived, runs CommandHandler and maps its status. Short data
     * gives FIELD_INCOMPLETE and keeps m_FieldSize for the next call.
     */
    CParseResult ExtractMessageBody(byte[] pData, int nDataSize, int lastIndexParsed) {
        CParseResult m_ExtractMessageBodyResult = new CParseResult();
        m_ExtractMessageBodyResult.setStatus(Status.FIELD_INCOMPLETE);
        // The body follows its header; one that comes in the next read is put in after the header at 12
        int bodyStart = lastIndexParsed == 0 ? common_header_struct_size : lastIndexParsed;
        Log.d("MD_PARSE",
                "ExtractMessageBody: offset = " + lastIndexParsed + "  BytesRead = " + nDataSize + " m_FieldSize =  " + m_FieldSize);
        // A zero-length body passes at once, and CommandHandler runs with nothing new copied.
        if (nDataSize >= m_FieldSize) {
            LoggingThread.getLogger().LogProtocol(
                    "CParser.ExtractMessageBody",
                    "CParser.ExtractMessageBody PROTOCOL PKT Receive End:  m_MsgTyp = "
                            + m_MsgTyp + " m_BodyLen = " + m_BodyLen + " m_IsEncrypted =  " + m_IsEncrypted);
            LoggingThread.getLogger().LogProtocol(
                    "CParser.ExtractMessageBody",
                    "CParser.ExtractMessageBody PROTOCOL PKT Process Start:  m_MsgTyp = "
                            + m_MsgTyp + " m_BodyLen = " + m_BodyLen + " m_IsEncrypted =  " + m_IsEncrypted);
            // Example: a 16-byte body after a header at 12 ends at 28.
            m_ExtractMessageBodyResult.setLastIndexParsed(bodyStart + m_FieldSize);
            // Only the value 1 means encrypted; any other flag copies the body as it is.
            if (m_IsEncrypted == 1) {
                try {
                    //Decode the data sent by the server
                    Log.d("MD_PARSE", "Message received is encrypted need decryption");
                    // A null m_SecMgr or cipher, or a length the NoPadding cipher rejects (not a
                    // multiple of 16), throws here and is caught below. doFinal resets the cipher
                    // to its initialized state, so each body is decrypted from the same IV.
                    byte[] RcvdBuff = m_SecMgr.m_cipherDecrypt.doFinal(pData, bodyStart, m_BodyLen);
                    //Copy it to member buffer
                    System.arraycopy(RcvdBuff, 0, m_chPtrToMsgReceived, 0, m_BodyLen);
                } catch (Exception e) {
                    Log.d("", "ExtractMessageBody Decrypt data  - Exception:" + e.toString());
                    m_ExtractMessageBodyResult.setStatus(Status.ERROR_IN_PROCESS);
                    return m_ExtractMessageBodyResult;
                }
            } else {
                Log.d("MD_PARSE", "Message received is not encrypted");
                System.arraycopy(pData, bodyStart, m_chPtrToMsgReceived, 0, m_BodyLen);
            }
            // Runs only after the body is in m_chPtrToMsgReceived and the header fields are set.
            m_CommandHanderResult = CommandHandler();
            LoggingThread.getLogger().LogProtocol(
                    "CParser.ExtractMessageBody",
                    "CParser.ExtractMessageBody PROTOCOL PKT Process End:  m_MsgTyp = "
                            + m_MsgTyp + " m_BodyLen = " + m_BodyLen + " m_IsEncrypted =  " + m_IsEncrypted);
            Log.d("MD_PARSE",
                    "ExtractMessageBody: m_CommandHanderResult = " + m_CommandHanderResult);
            if (m_CommandHanderResult == Status.MESSAGE_COMPLETE) {
                m_ExtractMessageBodyResult.setStatus(Status.MESSAGE_COMPLETE);
                Log.d("MD_PARSE",
                        "ExtractMessageBody: m_CommandHanderResult = Status.MESSAGE_COMPLETE");
            } else if (m_CommandHanderResult == Status.MESSAGE_HAP_AUTH_ERROR) {
                m_ExtractMessageBodyResult.setStatus(Status.MESSAGE_HAP_AUTH_ERROR);
                Log.d("MD_PARSE",
                        "ExtractMessageBody: m_CommandHanderResult = Status.MESSAGE_HAP_AUTH_ERROR");
            } else if (m_CommandHanderResult == Status.MESSAGE_SHARECODE_AUTH_ERROR) {
                m_ExtractMessageBodyResult.setStatus(Status.MESSAGE_SHARECODE_AUTH_ERROR);
                Log.d("MD_PARSE",
                        "ExtractMessageBody: m_CommandHanderResult = Status.MESSAGE_SHARECODE_AUTH_ERROR");
            } else {
                m_ExtractMessageBodyResult.setStatus(Status.FIELD_COMPLETE);
                Log.d("MD_PARSE",
                        "ExtractMessageBody: Status.MESSAGE_COMPLETE");
            }
            // Cleared once the body is handled; ExtractHeader sets it again for the next frame.
            m_FieldSize = 0;
            Log.d("MD_PARSE",
                    "ExtractMessageBody: m_FieldSize = " + m_FieldSize);
        } else // If data is incomplete
        {

            m_CommandHanderResult = Status.FIELD_INCOMPLETE;
            m_ExtractMessageBodyResult.setStatus(Status.FIELD_INCOMPLETE);
            Log.d("MD_PARSE",
                    "ExtractMessageBody: Status.FIELD_INCOMPLETE");
        }
        Log.d("MD_PARSE",
                "ExtractMessageBody: RetVal = " + m_ExtractMessageBodyResult.getStatus());
        return m_ExtractMessageBodyResult;
    }

    /**
     * Implemented by subclasses to act on the body now in m_chPtrToMsgReceived. MESSAGE_COMPLETE
     * and the two auth errors pass through to parseData unchanged, and any other value becomes
     * FIELD_COMPLETE.
     */
    abstract Status CommandHandler();


    void Reset() {
        m_bResetParser = true;
    }

    /**
     * Mirrors the 12-byte header, every field big-endian: magic, message type, body length,
     * encryption flag and reserved. As an inner class it uses the enclosing parser's byte helpers.
     */
    public class COMMON_HEADER_STRUCT {
        private short magic;
        private short msg_type;
        private int body_lth;
        private short bIsAES_Encrypted;
        private short reserved;

        /**
         * Presets the magic so WriteObject emits it without an explicit assignment; the other
         * fields start at 0.
         */
        public COMMON_HEADER_STRUCT() {
            magic = -17909;
        }

        /**
         * A plain method, not a constructor; calling it restores every field to its default.
         */
        public void COMMON_HEADER() {
            magic = -17909;
            msg_type = 0;
            body_lth = 0;
            bIsAES_Encrypted = 0;
            reserved = 0;
        }

        /**
         * Reads the fields in wire order from a stream; ReadShort and ReadInt catch their own
         * errors, so a failing read gives 0 for that field.
         */
        public void ReadObject(InputStream s) {
            try {
                magic = ReadShort(s);
                msg_type = ReadShort(s);
                body_lth = ReadInt(s);
                bIsAES_Encrypted = ReadShort(s);
                reserved = ReadShort(s);

                Log.d("", "msg_type:" + msg_type + "" + body_lth + ", bIsAES_Encrypted:" + bIsAES_Encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Decodes the same layout from a buffer at offsets +0, +2, +4, +8 and +10; for example,
         * bytes 00 03 at offset+2 give msg_type 3.
         */
        public void ReadObject(byte[] pBuffer, int byteOffSet) {
            try {
                magic = ReadShortFromByteArray(pBuffer, byteOffSet);
                byteOffSet += 2;
                msg_type = ReadShortFromByteArray(pBuffer, byteOffSet);
                byteOffSet += 2;
                body_lth = ReadIntFromByteArray(pBuffer, byteOffSet);
                byteOffSet += 4;
                bIsAES_Encrypted = ReadShortFromByteArray(pBuffer, byteOffSet);
                byteOffSet += 2;
                reserved = ReadShortFromByteArray(pBuffer, byteOffSet);
                Log.d("", "msg_type:" + msg_type + "" + body_lth + ", bIsAES_Encrypted:" + bIsAES_Encrypted);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Takes type, length and flag from the arguments and writes the 12-byte header in the
         * order ReadObject expects; magic and reserved come from the current fields.
         */
        public void WriteObject(OutputStream os, short msgType, int bodylen,
                                short bIsAES) {
            try {
                Log.d("DhKey Exchange", "Write Object Assign");
                msg_type = msgType;
                body_lth = bodylen;
                bIsAES_Encrypted = bIsAES;
                Log.d("DhKey Exchange", "Write magic");
                WriteShort(os, magic);
                Log.d("DhKey Exchange", "Write msg");
                WriteShort(os, msg_type);
                Log.d("DhKey Exchange", "Write bodylth");
                WriteInt(os, body_lth);
                Log.d("DhKey Exchange", "Write bisencrypt");
                WriteShort(os, bIsAES_Encrypted);
                Log.d("DhKey Exchange", "Write reserved");
                WriteShort(os, reserved);
                Log.d("DhKey Exchange", "Write End");
            } catch (Exception e) {
                Log.d("DhKey Exchange", "Catch Block");
                e.printStackTrace();
            }
        }

    }

    /**
     * Holds the AES key, the IV and two ciphers set up together, one for each direction.
     */
    public class SecurityManager {

        Cipher m_cipherDecrypt;
        public Cipher m_cipherEncrypt;
        SecretKeySpec m_skeyspec;
        IvParameterSpec m_iv;

        /**
         * A void method, not a constructor, and it does nothing; the class relies on the default
         * constructor.
         */
        public void SecurityManager() {

        }

        /**
         * Builds an AES key from all of byKey and an IV from its first lengthkey bytes, then
         * creates and initializes both CBC ciphers without padding. Returns 1 on success, or 0 if
         * any step throws, as when lengthkey exceeds byKey's length, the IV is not 16 bytes or the
         * key is not 16, 24 or 32 bytes.
         */
        public int InitializeEncryptDecryptKey(byte[] byKey, int lengthkey) {
            int bReturnStatus = 1;
            try {
                byte[] bytekey = new byte[lengthkey];
                System.arraycopy(byKey, 0, bytekey, 0, lengthkey);
                if (m_skeyspec != null)
                    m_skeyspec = null;
                m_skeyspec = new SecretKeySpec(byKey, "AES");
                if (m_iv != null)
                    m_iv = null;
                m_iv = new IvParameterSpec(bytekey);

                m_cipherDecrypt = Cipher.getInstance("AES/CBC/NoPadding");
                m_cipherEncrypt = Cipher.getInstance("AES/CBC/NoPadding");
                m_cipherEncrypt.init(Cipher.ENCRYPT_MODE, m_skeyspec, m_iv);
                m_cipherDecrypt.init(Cipher.DECRYPT_MODE, m_skeyspec, m_iv);
            } catch (Exception e) {
                bReturnStatus = 0;
                Log.d("", "InitializeEncryptDecryptKey()- Exception:" + e.toString());
            }
            return bReturnStatus;
        }
    }

    /**
     * Writes the value as 4 bytes, most significant first, so 258 becomes 00 00 01 02; write
     * errors are printed, not thrown.
     */
    public void WriteInt(OutputStream os, int value) {
        try {
            byte[] buffer = new byte[4];

            buffer[0] = (byte) (0xff & (value >> 24));
            buffer[1] = (byte) (0xff & (value >> 16));
            buffer[2] = (byte) (0xff & (value >> 8));
            buffer[3] = (byte) (0xff & (value >> 0));
            os.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reverses WriteInt; each read() yields 0 to 255, so no masking is needed, and bytes 00 00 01
     * 02 give 258.
     */
    public int ReadInt(InputStream s) {
        int read = 0;
        try {
            int buffer[] = new int[4];
            buffer[0] = s.read();
            buffer[1] = s.read();
            buffer[2] = s.read();
            buffer[3] = s.read();
            read +=  ((buffer[0] << 24) + (buffer[1] << 16)
                    + (buffer[2] << 8) + (buffer[3] << 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return read ;
    }

    /**
     * Masks each byte with 0xFF so negative Java bytes do not sign-extend; a byte of -1
     * contributes 255. An out-of-range index is caught and gives 0.
     */
    public int ReadIntFromByteArray(byte[] pBuffer, int offset) {
        int read = 0;
        try {
            byte buffer[] = new byte[4];

            buffer[0] = pBuffer[offset + 0];
            buffer[1] = pBuffer[offset + 1];
            buffer[2] = pBuffer[offset + 2];
            buffer[3] = pBuffer[offset + 3];

            read +=  (((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16)
                    + ((buffer[2] & 0xFF) << 8) + ((buffer[3] & 0xFF) << 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return read ;
    }

    /**
     * Same byte order as WriteInt, stored at offset in pBuffer; without 4 bytes of room the copy
     * throws and is caught, leaving pBuffer unchanged.
     */
    public void WriteIntToByteArray(byte[] pBuffer, int offset, int value) {
        try {
            byte[] buffer = new byte[4];

            buffer[0] = (byte) (0xff & (value >> 24));
            buffer[1] = (byte) (0xff & (value >> 16));
            buffer[2] = (byte) (0xff & (value >> 8));
            buffer[3] = (byte) (0xff & (value >> 0));

            System.arraycopy(buffer, 0, pBuffer, offset, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the high byte's sign and masks the low byte, so FF FE reads as -2 and 00 0C as 12.
     */
    public short ReadShortFromByteArray(byte[] pBuffer, int offset) {
        short read = 0;
        try {
            byte buffer[] = new byte[2];

            buffer[0] = pBuffer[offset + 0];
            buffer[1] = pBuffer[offset + 1];

            read =  (short)((((short)buffer[0]) << 8 )
                    + (short)((buffer[1] & 0xFF) << 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return read ;
    }

    /**
     * Writes the low 16 bits, high byte first, so -2 becomes FF FE.
     */
    public void WriteShort(OutputStream os, short value) {
        try {
            byte[] buffer = new byte[2];

            buffer[0] = (byte) (0xff & (value >> 8));
            buffer[1] = (byte) (0xff & (value >> 0));
            os.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Combines two read() values and casts to short, so FF FE gives 65534 and then -2, matching
     * ReadShortFromByteArray.
     */
    public short ReadShort(InputStream s) {
        int read = 0;
        try {
            int buffer[] = new int[2];
            buffer[0] = s.read();
            buffer[1] = s.read();
           read =  ((buffer[0] << 8)
                    + (buffer[1] << 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return (short) read;
    }

    /**
     * Writes an 8-byte big-endian field: toByteArray's minimal bytes are right-aligned in a zeroed
     * buffer, keeping at most the last 8. Example: 300 gives 01 2C, which is written as six zero
     * bytes followed by 01 2C.
     */
    public void WriteBigInt(OutputStream os, BigInteger value) {
        try {
            byte[] buffer = new byte[8];
            byte[] buffBig = value.toByteArray();
            // a positive value with its top bit set has a leading sign byte, which the field leaves out
            int length = Math.min(buffBig.length, 8);
            System.arraycopy(buffBig, buffBig.length - length, buffer, 8 - length,
                    length);
            os.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads 8 bytes, high byte first, into a long; bytes 00 00 00 00 00 00 01 2C give 300.
     */
    public BigInteger ReadBigInt(InputStream s) {
        BigInteger read = BigInteger.valueOf(0);
        try {
            int buffer[] = new int[8];
            buffer[0] = s.read();
            buffer[1] = s.read();
            buffer[2] = s.read();
            buffer[3] = s.read();
            buffer[4] = s.read();
            buffer[5] = s.read();
            buffer[6] = s.read();
            buffer[7] = s.read();
            read =
                    BigInteger.valueOf(((long) buffer[0] << 56) + ((long) buffer[1] << 48)
                            + ((long) buffer[2] << 40)
                            + ((long) buffer[3] << 32)
                            + ((long) buffer[4] << 24)
                            + (buffer[5] << 16)
                            + (buffer[6] << 8)
                            + (buffer[7] << 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return read;
    }

    /**
     * Writes a fixed 100-byte field: the string's bytes in the platform default charset, followed
     * by zero padding, so "abc" is sent as 3 bytes and 97 zeros.
     */
    public void WriteString(OutputStream os, String strData) {
        try {
            byte[] buffer = null;
            buffer = new byte[100];

            byte[] strsend = strData.getBytes();
            System.arraycopy(strsend, 0, buffer, 0, strsend.length);
            os.write(buffer, 0, buffer.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the first nLength bytes of strData; errors are printed and not passed on.
     */
    public void WriteByteArray(OutputStream os, byte[] strData, int nLength) {
        try {
            os.write(strData, 0, nLength);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
