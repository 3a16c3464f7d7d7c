/*
 * Handles handshake messages that a peer sends over m_nPeerSock. CommandHandler dispatches on the
 * already parsed m_MsgTyp, and each handler reads the body from m_chPtrToMsgReceived. Each handler
 * then replies on the same socket with a version-info ack, HAP or sharecode credentials, an ECDH
 * public key, or a session key ack. Cipher state lives in m_SecMgr: it is first keyed from
 * Constants.ENCRYPTION_KEY and re-keyed after an ECDH exchange, so any encrypted reply uses
 * whichever key was set last. Replies write a CommonHeader before their body, except the version
 * ack, whose inner class writes its own header byte by byte.
 */
package OLQ;

import RenleZa.Constants;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * The SEND_ helpers follow a 1 = sent, 0 = failed convention, while each OnMsg handler turns its
 * outcome into a CParser.Status for CommandHandler to return.
 */
class CmdHandler extends CParser {

    int hap_send_attempt = 3;
    boolean m_IsSessionkeyRecv = false;
    boolean m_IsHAPAuthRequire = false;
    boolean m_IsDHKeyExchangeRequire = false;
    boolean m_IsVersionCheckingRequire = false;

    char[] m_SessionKey;
    boolean m_IsLANConnEstablish = false;

    CmdHandler() {

        m_IsLANConnEstablish = false;
        // The handler starts keyed with the static 16-byte Constants.ENCRYPTION_KEY, so anything
        // encrypted before a key exchange uses that shared array, which OnMsgSessionKeyApplet2
        // overwrites in place.
        m_SecMgr = new CParser.SecurityManager();

        m_SecMgr.InitializeEncryptDecryptKey(Constants.ENCRYPTION_KEY, 16);
    }

    @Override
    CParser.Status CommandHandler() {
        Log.d("CommandHandler", " m_MsgTyp = " + m_MsgTyp);
        CParser.Status status;

        // Each case logs and delegates, and the Status is returned unchanged. An unknown message
        // type gets STATUS_ERROR without its body being read.
        switch (m_MsgTyp) {
            //----- Send by Applet ----------

            case 73: // version info

                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgVersionInfo()");
                status = OnMsgVersionInfo();
                break;

            case 72: // session key applet 2

                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgSessionKeyApplet2()");
                status = OnMsgSessionKeyApplet2();
                break;

            case 69: // HAP authentication
                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgHAPAutentication()");
                status = OnMsgHAPAutentication();
                break;
            case 71: // HAP authentication error
                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgHAPAuthError()");
                status = OnMsgHAPAuthError();
                break;
            case 97: // DH public key of the sender applet
                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgDHPublicKeySenderKeyApplet()");
                status = OnMsgDHPublicKeySenderKeyApplet();
                break;
            case 74: // sharecode authentication

                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgSharecodeAutentication()");
                status = OnMsgSharecodeAutentication();
                break;
            case 76: // sharecode authentication error

                LoggingThread.getLogger().LogInfo("CommandHandler.CommandHandler", "CommandHandler: OnMsgSharecodeAuthError()");
                status = OnMsgSharecodeAuthError();
                break;

            default:
                status = CParser.Status.STATUS_ERROR;
                LoggingThread.getLogger().LogError("CommandHandler.CommandHandler", "CommandHandler: Unknown packet");
                break;
        }

        Log.d("MD_PARSE", "CommandHandler: m_MsgTyp = " + m_MsgTyp + " status = " + status);

        return status;
    }

    /**
     * Runs the guest side of an ECDH exchange. It reads the host's key from the body, sends a
     * freshly generated public key back, computes the shared secret and re-keys m_SecMgr with a
     * 128-bit key derived from it. It returns ERROR_IN_PROCESS if any step inside the try fails.
     */
    private CParser.Status OnMsgDHPublicKeySenderKeyApplet() {
        Log.d("CommandHandler", " OnMsgDHPublicKeySenderKeyApplet sending STATUS_OK  ");

        // The body holds the key type as a short at offset 0, the key length as a short at offset
        // 2 and the key bytes from offset 4. These reads and the copy sit outside the try, so a
        // negative length or a body shorter than 4 + PublicKeySize throws out of this method
        // instead of returning a Status.
        short PublicKeyType = ReadShortFromByteArray(m_chPtrToMsgReceived, 0);
        short PublicKeySize = ReadShortFromByteArray(m_chPtrToMsgReceived, 2);
        byte[] PublicKey = new byte[PublicKeySize];
        System.arraycopy(m_chPtrToMsgReceived, 4, PublicKey, 0, PublicKeySize);
        Log.d("ATD", "PublicKeyType = " + PublicKeyType + " PublicKeySize = " + PublicKeySize);
        Log.d("ATD", "PublicKey received from Host to Guest = " + byteArrayToHex(PublicKey));
        YlqSecureLibrary keyGen;
        try {
            keyGen = new YlqSecureLibrary();
            keyGen.KeyExchangeInit(YlqSecureLibraryInterface.KeyExchangeAlgoTypes.KEYEXCHANGE_ECDH_ANDROID_NATIVE_256);
            byte[] GuestPublicKey = keyGen.KeyExchangeGetPublicKey(YlqSecureLibraryInterface.KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
            // The guest key is sent before the agreement is computed. If sending fails, the
            // RuntimeException lands in the catch below and m_SecMgr keeps its previous key.
            SEND_RECEIVER_PUBLIC_KEY_APPLET(GuestPublicKey, PublicKeySize, PublicKeyType); // Send Guest to Host
            keyGen.KeyExchangeSetOtherPartyPublicKey(PublicKey, YlqSecureLibraryInterface.KeyExchangePublicKeyTypes.PUBLICKEY_FORMAT_RAW_EC_XY);
            keyGen.KeyExchangeAgreement();
            byte[] key = keyGen.KeyExchangeGetSymmetricKey(YlqSecureLibraryInterface.KeyExchangeSymetricKeyTypes.SYMMETRIC_KEY_FORMAT_128);
            Log.d("ATD", "GuestEncryptionKey generated after key exchange");
            LoggingThread.getLogger().LogDebug("CEZNetworkManager.OnMsgDHPublicKeySenderKeyApplet", "" + "GuestEncryptionKey generated after key exchange");
            // From here on, every encrypted reply from this handler uses the derived key instead
            // of the constructor key.
            m_SecMgr.InitializeEncryptDecryptKey(key, 16);
        } catch (Exception e) {
            e.printStackTrace();
            LoggingThread.getLogger().LogError("CmdHandler.OnMsgDHPublicKeySenderKeyApplet", "OnMsgDHPublicKeySenderKeyApplet()-Exception:" + e.toString());
            return CParser.Status.ERROR_IN_PROCESS;
        }
        return CParser.Status.STATUS_OK;
    }

    /**
     * Sends message 98 carrying the peer's own type and length values, followed by PublicKeySize
     * bytes of our key. The declared body length is fixed at 68, which fits two shorts plus a
     * 64-byte raw X/Y key.
     */
    public void SEND_RECEIVER_PUBLIC_KEY_APPLET(byte[] publicKey, short PublicKeySize, short PublicKeyType) {
        try {
            DataOutputStream mesgOutStream = new DataOutputStream(m_nPeerSock.getOutputStream());

            int size = 68;
            LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_RECEIVER_PUBLIC_KEY_APPLET", "PROTOCOL PKT Send Start: Msg_Id = 98 MSG_ID_RECEIVER_PUBLIC_KEY_APPLET Size = " + size);
            CommonHeader.WriteObject(mesgOutStream, (short) 98, size, (short) 0);
            WriteShort(mesgOutStream, PublicKeyType);
            WriteShort(mesgOutStream, PublicKeySize);
            WriteByteArray(mesgOutStream, publicKey, PublicKeySize);
            Log.d("ATD", "PublicKey send from Guest to Host");
            LoggingThread.getLogger().LogInfo("CmdHandler.SEND_RECEIVER_PUBLIC_KEY_APPLET", "PublicKey send from Guest to Host");
            LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_RECEIVER_PUBLIC_KEY_APPLET", "PROTOCOL PKT Send End: Msg_Id = 98 MSG_ID_RECEIVER_PUBLIC_KEY_APPLET Size = " + size);

        } catch (Exception e) {
            e.printStackTrace();
            // Failures are rethrown unchecked so the caller's catch turns them into
            // ERROR_IN_PROCESS.
            throw new RuntimeException(e);
        }
    }

    /**
     * Answers a HAP authentication request by sending the stored host password. A send result of 0
     * becomes ERROR_IN_PROCESS.
     */
    private CParser.Status OnMsgHAPAutentication() {
        Log.d("MD_PARSE", " OnMsgHAPAutentication sending STATUS_OK  ");

        if (GetAndSendMsgHAPAuthentication() == 0) {
            Log.d("MD_PARSE", " OnMsgHAPAuthError sending ERROR_IN_PROCESS  ");

            return CParser.Status.ERROR_IN_PROCESS;
        }

        return CParser.Status.STATUS_OK;
    }

    /**
     * Reads no body and just returns MESSAGE_HAP_AUTH_ERROR, leaving the reaction to the caller.
     */
    private CParser.Status OnMsgHAPAuthError() {
        Log.d("MD_PARSE", " OnMsgHAPAuthError sending STATUS_OK  ");
        return CParser.Status.MESSAGE_HAP_AUTH_ERROR;
    }

    private int GetAndSendMsgHAPAuthentication() {
        Log.d("MD_PARSE", " GetAndSendMsgHAPAutentication called");

        String value = "";
        try {
            value = CCommonData.m_OlqManager.m_ProfRecd.m_HostPassword;
            // A null or empty password is replaced by one space, so SEND_MSG_ID_HAP_AUTH's
            // non-empty check passes and a packet is still sent.
            if (value == null || value.length() == 0) {
                value = " ";
            }
            DataOutputStream networkOutStream = new DataOutputStream(m_nPeerSock.getOutputStream());

            {
                Log.d("ATD", "Sending Message for HAP Validation");
                // Always passes encryption flag 1, so the password is ciphered with m_SecMgr's
                // current key.
                return SEND_MSG_ID_HAP_AUTH(m_nPeerSock.getOutputStream(), value, (short) 1);
            }


        } catch (Exception e) {
            // Any failure here, such as a missing profile record, falls through to return 0.
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * Writes message 70 with the value in a zero-filled, fixed-size body. It returns 1 once
     * written, or 0 for a null or empty value or any exception. IsEncryption goes into the header
     * and picks the body form: 1 gives a 112-byte ciphered body, anything else a 100-byte plain
     * body.
     */
    public int SEND_MSG_ID_HAP_AUTH(OutputStream networkOutStream, String value, short IsEncryption) {

        Log.d("MD_PARSE", " SEND_MSG_ID_HAP_AUTH()  called  ");
        Log.d("ATD", "SEND_MSG_ID_HAP_AUTH()-Start");
        int status = 0;
        byte[] byteDataArray;
        byte[] encryptedPackArray;

        try {
            Log.d("MD_PARSE", "SEND_MSG_ID_HAP_AUTH() - Value received");
            if (value != null && value.length() > 0) {
                // Length is measured in bytes of the default charset but the cut is by characters.
                // For example, a 150-byte value keeps its first 20 characters, while a value of
                // 100 bytes or fewer is sent whole.
                int length = value.getBytes().length;
                // values longer than 100 bytes are cut to 20 characters
                if (length > 100) {
                    value = value.substring(0, Math.min(value.length(), 20));
                }
                byte[] valueInByte = value.getBytes();

                if (IsEncryption == 1) // 1 Means true
                {
                    // 112 is 7 × 16, a whole number of cipher blocks, and leaves room for the up
                    // to 100 bytes copied below; the trailing bytes stay zero.
                    int packetSize = 112;

                    LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_MSG_ID_HAP_AUTH", "PROTOCOL PKT Send Start: Msg_Id = 70 MSG_ID_HAP_AUTH Size = " + packetSize);
                    CommonHeader.WriteObject(networkOutStream, (short) 70, packetSize, IsEncryption);
                    byteDataArray = new byte[packetSize];
                    System.arraycopy(valueInByte, 0, byteDataArray, 0, valueInByte.length);
                    int bytesToSend = byteDataArray.length;
                    Log.d("ATD", "SEND_MSG_ID_HAP_AUTH()- Encrypted data - BytesToSend =" + bytesToSend);

                    encryptedPackArray = m_SecMgr.m_cipherEncrypt.doFinal(byteDataArray, 0, bytesToSend);
                    // Only packetSize bytes of the cipher output are written, matching the length
                    // declared in the header.
                    networkOutStream.write(encryptedPackArray, 0, packetSize);
                    LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_MSG_ID_HAP_AUTH", "PROTOCOL PKT Send End: Msg_Id = 70 MSG_ID_HAP_AUTH Size = " + packetSize);

                } else // Sending Non Encrypted Data
                {
                    // The plain body is exactly 100 bytes: for "abc", bytes 0-2 are filled and the
                    // other 97 stay zero.
                    int packetSize = 100;

                    CommonHeader.WriteObject(networkOutStream, (short) 70, packetSize, IsEncryption);
                    byteDataArray = new byte[packetSize];
                    System.arraycopy(valueInByte, 0, byteDataArray, 0, valueInByte.length);
                    Log.d("ATD", "SEND_MSG_ID_HAP_AUTH() - Non Encrypted data - BytesToSend =" + valueInByte.length);
                    networkOutStream.write(byteDataArray, 0, byteDataArray.length);

                }


                Log.d("MD_PARSE", "SEND_MSG_ID_HAP_AUTH() - Sent");

                LoggingThread.getLogger().LogDebug("CmdHandler.SEND_MSG_ID_HAP_AUTH", "SEND_MSG_ID_HAP_AUTH() - Sent");
                status = 1;
            } else {
                Log.d("MD_PARSE", "SEND_MSG_ID_HAP_AUTH() - HAP-NULL");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ATD", "SEND_MSG_ID_HAP_AUTH()-Exception:" + e.toString());
            LoggingThread.getLogger().LogError("CmdHandler.SEND_MSG_ID_HAP_AUTH", "SEND_MSG_ID_HAP_AUTH()-Exception:" + e.toString());
        }
        Log.d("ATD", "SEND_MSG_ID_HAP_AUTH()-End, Return:" + status);
        return status;
    }

    /**
     * Answers a sharecode authentication request. It maps a send result of 0 to ERROR_IN_PROCESS
     * and anything else to STATUS_OK.
     */
    private CParser.Status OnMsgSharecodeAutentication() {
        Log.d("MD_PARSE", " OnMsgSharecodeAutentication sending STATUS_OK  ");

        if (GetAndSendMsgSharecodeAuthentication() == 0) {
            Log.d("MD_PARSE", " OnMsgSharecodeAutentication sending ERROR_IN_PROCESS  ");

            return CParser.Status.ERROR_IN_PROCESS;
        }

        return CParser.Status.STATUS_OK;
    }

    /**
     * Reads no body and just returns MESSAGE_SHARECODE_AUTH_ERROR for the caller to act on.
     */
    private CParser.Status OnMsgSharecodeAuthError() {
        Log.d("MD_PARSE", " OnMsgSharecodeAuthError sending MESSAGE_SHARECODE_AUTH_ERROR  ");
        return CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR;
    }

    private int GetAndSendMsgSharecodeAuthentication() {
        Log.d("MD_PARSE", " GetAndSendMsgSharecodeAuthentication called");

        String sharecode = "";
        String value = "";
        try {

            // The machine id is sent as the sharecode. If it is null or empty,
            // SEND_MSG_ID_SHARECODE_AUTH returns 0 and the handler reports ERROR_IN_PROCESS.
            sharecode = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId;
            value = CCommonData.m_OlqManager.m_ProfRecd.m_HostPassword;
            // A blank password becomes one space, as in the HAP path, so the value field is never
            // empty.
            if (value == null || value.length() == 0) {
                value = " ";
            }
            DataOutputStream networkOutStream = new DataOutputStream(m_nPeerSock.getOutputStream());

            {
                Log.d("ATD", "Sending Message for HAP Validation");
                // Maps the app type to the host_type int sent at body offset 200: 1 gives 1, 4
                // gives 2, 3, 6 or 7 give 3, and any other type gives 0.
                String host = "0";
                if (CCommonData.m_OlqAppType == 1) {
                    host = "1";
                } else if (CCommonData.m_OlqAppType == 4) {
                    host = "2";
                } else if (CCommonData.m_OlqAppType == 3 || CCommonData.m_OlqAppType == 6 || CCommonData.m_OlqAppType == 7) {
                    host = "3";
                }
                return SEND_MSG_ID_SHARECODE_AUTH(m_nPeerSock.getOutputStream(), sharecode, value, Integer.parseInt(host), (short) 1);
            }


        } catch (Exception e) {
            e.printStackTrace();
            LoggingThread.getLogger().LogError("CmdHandler.GetAndSendMsgSharecodeAuthentication", "GetAndSendMsgSharecodeAuthentication()-Exception:" + e.toString());
        }
        return 0;
    }


    /**
     * Writes message 75, whose body holds the sharecode in bytes 0-99, the password in bytes
     * 100-199 and host_type as an int at offset 200, zero-filled elsewhere. It returns 1 once
     * written, or 0 for a null or empty sharecode or any exception. A null value throws inside the
     * try and so also yields 0.
     */
    public int SEND_MSG_ID_SHARECODE_AUTH(OutputStream networkOutStream, String sharecode, String value, int host_type, short IsEncryption) {

        Log.d("MD_PARSE", " SEND_MSG_ID_HAP_AUTH()  called  ");
        Log.d("ATD", "SEND_MSG_ID_HAP_AUTH()-Start");
        int status;
        byte[] byteDataArray;
        byte[] encryptedPackArray;

        try {
            // Starts at 1 and is cleared on the empty-sharecode and exception paths.
            status = 1;
            if (sharecode != null && sharecode.length() > 0) {
                // values longer than 100 bytes are cut to 20 characters
                int length = sharecode.getBytes().length;
                if (length > 100) {
                    sharecode = sharecode.substring(0, Math.min(sharecode.length(), 20));
                }
                int length1 = value.getBytes().length;
                if (length1 > 100) {
                    value = value.substring(0, Math.min(value.length(), 20));
                }
                byte[] valueInByte_sharecode = sharecode.getBytes();

                byte[] valueInByte_value = value.getBytes();

                if (IsEncryption == 1) // 1 Means true
                {
                    // 208 is 13 cipher blocks of 16, so the 204 used bytes are followed by four
                    // zero pad bytes at offsets 204-207.
                    int packetSize = 4 * (50 + 2);  // total 208 bytes

                    LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "PROTOCOL PKT Send Start: Msg_Id = 75 MSG_ID_SHARECODE_AUTH Size = " + packetSize);
                    CommonHeader.WriteObject(networkOutStream, (short) 75, packetSize, IsEncryption);
                    byteDataArray = new byte[packetSize];
                    System.arraycopy(valueInByte_sharecode, 0, byteDataArray, 0, valueInByte_sharecode.length);
                    // Each text field is at most 100 bytes after the cut above, so the value ends
                    // by offset 199 and the host_type write at 200 does not overlap it.
                    System.arraycopy(valueInByte_value, 0, byteDataArray, 100, valueInByte_value.length);
                    WriteIntToByteArray(byteDataArray, 200, host_type);
                    int bytesToSend = byteDataArray.length;
                    Log.d("MD_PARSE", "SEND_MSG_ID_SHARECODE_AUTH() Encrypted bytesToSend =" + bytesToSend);
                    LoggingThread.getLogger().LogInfo("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "SEND_MSG_ID_SHARECODE_AUTH() Encrypted bytesToSend =" + bytesToSend);

                    encryptedPackArray = m_SecMgr.m_cipherEncrypt.doFinal(byteDataArray, 0, bytesToSend);
                    networkOutStream.write(encryptedPackArray, 0, packetSize);
                    LoggingThread.getLogger().LogProtocol("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "PROTOCOL PKT Send End: Msg_Id = 75 MSG_ID_SHARECODE_AUTH Size = " + packetSize);

                } else // Sending Non Encrypted Data
                {
                    // 204 is the two 100-byte text fields plus the 4-byte host_type, with no
                    // padding since nothing is ciphered.
                    int packetSize = 200 + 4;  // total 204 bytes

                    CommonHeader.WriteObject(networkOutStream, (short) 75, packetSize, IsEncryption);
                    byteDataArray = new byte[packetSize];
                    System.arraycopy(valueInByte_sharecode, 0, byteDataArray, 0, valueInByte_sharecode.length);
                    System.arraycopy(valueInByte_value, 0, byteDataArray, 100, valueInByte_value.length);
                    WriteIntToByteArray(byteDataArray, 200, host_type);
                    int bytesToSend = byteDataArray.length;
                    Log.d("MD_PARSE", "SEND_MSG_ID_SHARECODE_AUTH() without Encryption bytesToSend =" + bytesToSend);
                    LoggingThread.getLogger().LogInfo("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "SEND_MSG_ID_SHARECODE_AUTH() without Encryption bytesToSend =" + bytesToSend);

                    networkOutStream.write(byteDataArray, 0, byteDataArray.length);

                }


                Log.d("MD_PARSE", "SEND_MSG_ID_SHARECODE_AUTH() - Sent");

                LoggingThread.getLogger().LogInfo("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "MSG_ID_SHARECODE_AUTH - Sent");
            } else {
                status = 0;
                Log.d("MD_PARSE", "SEND_MSG_ID_SHARECODE_AUTH() failed - Sharecode-NULL");
                LoggingThread.getLogger().LogError("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "MSG_ID_SHARECODE_AUTH Send failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ATD", "SEND_MSG_ID_SHARECODE_AUTH()-Exception:" + e.toString());
            LoggingThread.getLogger().LogError("CmdHandler.SEND_MSG_ID_SHARECODE_AUTH", "SEND_MSG_ID_SHARECODE_AUTH()-Exception:" + e.toString());
            status = 0;
        }
        Log.d("ATD", "SEND_MSG_ID_SHARECODE_AUTH()-End, Return:" + status);
        return status;
    }


    /**
     * Reads the host status from the version-info message and acts on it; only status 0 gets a
     * reply. Statuses 2 and 3 are passed on to m_CInterface as they are, and any other value,
     * including -2 from an unreadable body, is passed on as -1. All of these still return
     * STATUS_OK.
     */
    private CParser.Status OnMsgVersionInfo() {
        Log.d("CommandHandler", " OnMsgVersionInfo sending STATUS_OK  ");
        int HostStatus = RECV_MSG_ID_VERSION_INFO();
        switch (HostStatus) {
            case 0: // host ready
                // Only when m_ShareCode is false is saveUserInputstoDB called, and the profile is
                // inserted into m_database only if that call returns false. Both run before the
                // interface is told the host is ready.
                if ((CCommonData.m_OlqManager.m_ProfRecd.m_ShareCode == false) && (CCommonData.m_DBMgr.saveUserInputstoDB(CCommonData.m_OlqManager.m_ProfRecd) == false))   ////Accesing the global data here
                    CCommonData.m_database.insertMachines(CCommonData.m_OlqManager.m_ProfRecd);

                CCommonData.m_CInterface.hapValidationThroughSocket(0, 0);
                Log.d("ATD", "HOST-STATUS: Host is Ready to Accept Connection");
                try {
                    // Advertised versions are protocol 1, lite 0.0 and VDI 0.3; the version 2 and
                    // 3 slots and the version 4 status are sent as zero.
                    int m_ProtocolVersion = 1;

                    int m_ProtocolMajorVersion_NDAppletLite = 0;
                    int m_ProtocolMinorVersion_NDAppletLite = 0;

                    int m_ProtocolMajorVersion_NDAppletVDI = 0;
                    int m_ProtocolMinorVersion_NDAppletVDI = 3;


                    Log.d("ATD", "Sending Version Info: protocolVersion: " + m_ProtocolVersion + ", ProtocolMajorVersion: " + m_ProtocolMajorVersion_NDAppletLite + ", ProtocolMinorVersion: " + m_ProtocolMinorVersion_NDAppletLite
                            + ", Version4MajorVersion: " + m_ProtocolMajorVersion_NDAppletVDI + ", Version4MinorVersion: " + m_ProtocolMinorVersion_NDAppletVDI);
                    // Whether the ack is encrypted follows m_IsEncrypted rather than a fixed flag,
                    // and a send result of 0 aborts with ERROR_IN_PROCESS.
                    if (sendVersionInfo(m_nPeerSock.getOutputStream(), m_IsEncrypted, (short) m_ProtocolVersion,
                            (short) m_ProtocolMajorVersion_NDAppletLite, (short) m_ProtocolMinorVersion_NDAppletLite,
                            (short) 0, (short) 0, (short) 0,
                            (short) 0, (short) 0, (short) 0,
                            (short) 0, (short) m_ProtocolMajorVersion_NDAppletVDI, (short) m_ProtocolMinorVersion_NDAppletVDI) == 0) {
                        return CParser.Status.ERROR_IN_PROCESS;
                    }

                } catch (Exception e) {
                    Log.d("ATD", "disconnect the connection if code enter in this area.");
                    LoggingThread.getLogger().LogError("CmdHandler.OnMsgVersionInfo", "Exception: disconnect the connection if code enter in this area." + e.toString());
                    return CParser.Status.ERROR_IN_PROCESS;
                }

                break;
            case 2: // external connection disabled
                Log.d("ATD", "HOST-STATUS: External Connection Disabled");
                CCommonData.m_CInterface.hapValidationThroughSocket(0, 2);
                break;
            case 3: // not activated
                Log.d("ATD", "HOST-STATUS: Not Activated");
                CCommonData.m_CInterface.hapValidationThroughSocket(0, 3);
                break;
            default:
                CCommonData.m_CInterface.hapValidationThroughSocket(0, -1);
                Log.d("ATD", "HOST-STATUS: Default Case ");
                break;
        }
        return CParser.Status.STATUS_OK;
    }

    /**
     * Parses the version-info body and returns the host status int at offset 16, or -2 when the
     * body cannot be read. The body needs at least 20 bytes: eight shorts at offsets 0-14, then
     * the int. The version fields are only logged.
     */
    public int RECV_MSG_ID_VERSION_INFO() {
        Log.d("ATD", "RECV_MSG_ID_VERSION_INFO()-Start");

        int status = -2;

        try {

            // Alloc temporary buffer
            Log.d("ATD", "RECV_MSG_ID_VERSION_INFO- m_BodyLen = " + m_BodyLen + " bytes");

            // Copies m_BodyLen bytes first. If the received buffer is shorter, or m_BodyLen is
            // below 20, a read throws and the catch returns -2.
            byte[] byteDataArray = new byte[m_BodyLen];
            System.arraycopy(m_chPtrToMsgReceived, 0, byteDataArray, 0, m_BodyLen);

            short ProtocolMajorVersion = ReadShortFromByteArray(byteDataArray, 0);
            short ProtocolMinorVersion = ReadShortFromByteArray(byteDataArray, 2);
            short Version2MajorVersion = ReadShortFromByteArray(byteDataArray, 4);
            short Version2MinorVersion = ReadShortFromByteArray(byteDataArray, 6);
            short Version3MajorVersion = ReadShortFromByteArray(byteDataArray, 8);
            short Version3MinorVersion = ReadShortFromByteArray(byteDataArray, 10);
            short Version4MajorVersion = ReadShortFromByteArray(byteDataArray, 12);
            short Version4MinorVersion = ReadShortFromByteArray(byteDataArray, 14);
            status = ReadIntFromByteArray(byteDataArray, 16);

            Log.d("ATD", "Receive Version Info: ProtocolMajorVersion:" + ProtocolMajorVersion + ", ProtocolMinorVersion:" + ProtocolMinorVersion + ", Version4MajorVersion:" + Version4MajorVersion + ", Version4MinorVersion:" + Version4MinorVersion + ", HostStatus:" + status);
        } catch (Exception e) {
            Log.d("ATD", "RECV_MSG_ID_VERSION_INFO-Exception:" + e.toString());
            LoggingThread.getLogger().LogError("CmdHandler.RECV_MSG_ID_VERSION_INFO", "RECV_MSG_ID_VERSION_INFO-Exception:" + e.toString());
            status = -2;
        }
        Log.d("ATD", "RECV_MSG_ID_VERSION_INFO-End: Return=" + status);
        return status;
    }

    /**
     * Builds the version ack struct and writes it straight away. It returns 1 on success, or 0
     * when writeData's RuntimeException or any other exception is caught.
     */
    public int sendVersionInfo(OutputStream networkOutStream, short IsEncryption, short ProtocolVersionStatus,
                               short ProtocolMajorVersion, short ProtocolMinorVersion,
                               short Version2Status, short Version2MajorVersion, short Version2MinorVersion,
                               short Version3Status, short Version3MajorVersion, short Version3MinorVersion,
                               short Version4Status, short Version4MajorVersion, short Version4MinorVersion) {
        Log.d("ATD", "sendVersionInfo()-Start Version No:" + ProtocolVersionStatus);
        int status;

        try {
            Log.d("ATD", "sendVersionInfo()-Version No:" + ProtocolVersionStatus);

            MSG_VERSION_ACK_STRUCT versionInfo = new MSG_VERSION_ACK_STRUCT();
            versionInfo.setData(networkOutStream, IsEncryption, ProtocolVersionStatus, ProtocolMajorVersion, ProtocolMinorVersion, Version2Status, Version2MajorVersion, Version2MinorVersion, Version3Status, Version3MajorVersion, Version3MinorVersion, Version4Status, Version4MajorVersion, Version4MinorVersion);
            versionInfo.writeData();
            LoggingThread.getLogger().LogDebug("CmdHandler.sendVersionInfo", "VersionInfoAck - Sent");
            status = 1;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ATD", "sendVersionInfo(): Exception:" + e.toString());
            LoggingThread.getLogger().LogError("CmdHandler.sendVersionInfo", "sendVersionInfo(): Exception:" + e.toString());

            status = 0;
        }
        Log.d("ATD", "sendVersionInfo()-End, Return:" + status);
        return status;
    }


    /**
     * Takes the host session key from body bytes 0-15 and an int flag from offset 16, stores the
     * key, sends the ack and returns MESSAGE_COMPLETE whatever the ack's result.
     */
    CParser.Status OnMsgSessionKeyApplet2() {
        Log.d("CommandHandler", " OnMsgAppletSessionKey sending MESSAGE_COMPLETE  ");
        String msg;

        byte[] sesionKey = new byte[16];
        System.arraycopy(m_chPtrToMsgReceived, 0, sesionKey, 0, 16);
        int isEncrypted = ReadIntFromByteArray(m_chPtrToMsgReceived, 16);
        msg = "OnMsgSessionKeyApplet2() - IsEncrypted = " + isEncrypted + " HostSessionKey Received ";
        Log.d("ATD", msg);
        LoggingThread.getLogger().LogDebug("CmdHandler.OnMsgSessionKeyApplet2", msg);
        // The key is copied into the static array in place, but m_SecMgr is not re-keyed here, so
        // the ack below is encrypted with the key m_SecMgr already holds.
        System.arraycopy(sesionKey, 0, Constants.ENCRYPTION_KEY, 0, 16);
        SEND_MSG_ID_SESSION_KEY_ACK_APPLET(isEncrypted);
        Log.d("CommandHandler", " Connection parser flow completed ----------------------------------------------------  ");
        return CParser.Status.MESSAGE_COMPLETE;
    }

    /**
     * Sends message 64 with an empty payload: 16 zero bytes ciphered when isEncrypted is 1,
     * otherwise one plain zero byte. It returns 1 on success and 0 on any exception.
     */
    public int SEND_MSG_ID_SESSION_KEY_ACK_APPLET(int isEncrypted) {

        Log.d("ATD", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET()-Start");
        int status = 1;
        try {
            DataOutputStream mesgOutStream = new DataOutputStream(m_nPeerSock.getOutputStream());
            if (isEncrypted == 1) {
                byte[] gbuff = new byte[16];
                int bytesToSend = gbuff.length;
                Log.d("ATD", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET() - Encrypted packet BytesToSend =" + bytesToSend);
                CommonHeader.WriteObject(mesgOutStream, (short) 64, bytesToSend, (short) isEncrypted);
                byte[] encryptedPack = m_SecMgr.m_cipherEncrypt.doFinal(gbuff, 0, bytesToSend);
                // Exactly 16 bytes of the cipher output are written, matching the length given in
                // the header.
                mesgOutStream.write(encryptedPack, 0, bytesToSend);
            } else {
                byte[] gbuff = new byte[1];
                int bytesToSend = gbuff.length;
                Log.d("ATD", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET() - Non Encrypted packet,  fixed_length =" + bytesToSend);
                CommonHeader.WriteObject(mesgOutStream, (short) 64, bytesToSend, (short) isEncrypted);
                mesgOutStream.write(gbuff, 0, bytesToSend);
            }

            LoggingThread.getLogger().LogDebug("CmdHandler.SEND_MSG_ID_SESSION_KEY_ACK_APPLET", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET - Sent");
        } catch (Exception e) {
            Log.d("ATD", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET-Exception:" + e.toString());
            e.printStackTrace();
            LoggingThread.getLogger().LogDebug("CmdHandler.SEND_MSG_ID_SESSION_KEY_ACK_APPLET", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET-Exception:" + e.toString());
            status = 0;
        }
        Log.d("ATD", "SEND_MSG_ID_SESSION_KEY_ACK_APPLET()-End, Return:" + status);
        return status;

    }

    /**
     * Formats each byte as lowercase hex followed by ", ". Formatter treats negative bytes as
     * unsigned and adds no leading zero, so -1 gives "ff" and 5 gives "5". Here it only feeds a
     * log line.
     */
    public static String byteArrayToHex(byte[] a) {
        StringBuilder sb = new StringBuilder(a.length * 4);
        for (byte b : a)
            sb.append(String.format("%x, ", b));
        return sb.toString();
    }

    /**
     * Version-info ack (message 99) with its own 12-byte header: magic, msg_type, a 4-byte body
     * length, the encryption flag and reserved = 1, all big-endian. setData must run before
     * writeData, because writeData relies on the fields, and in encrypted mode on the buffer, that
     * setData fills.
     */
    public class MSG_VERSION_ACK_STRUCT {
        short magic = (short) 0xBA0B;
        short msg_type = 99;
        int body_lth = 0;
        short bIsAES_Encrypted = 0;
        short reserved = 1;
        byte[] byteDataArray;
        OutputStream outStream = null;

        short ProtocolVersionStatus;
        short ProtocolMajorVersion;
        short ProtocolMinorVersion;
        short Version2Status;
        short Version2MajorVersion;
        short Version2MinorVersion;
        short Version3Status;
        short Version3MajorVersion;
        short Version3MinorVersion;
        short Version4Status;
        short Version4MajorVersion;
        short Version4MinorVersion;

        public MSG_VERSION_ACK_STRUCT() {
        }

        public void setData(OutputStream networkOutStream, short IsEncryption, short ProtocolVersionStatus,
                            short ProtocolMajorVersion, short ProtocolMinorVersion,
                            short Version2Status, short Version2MajorVersion, short Version2MinorVersion,
                            short Version3Status, short Version3MajorVersion, short Version3MinorVersion,
                            short Version4Status, short Version4MajorVersion, short Version4MinorVersion) {

            bIsAES_Encrypted = IsEncryption;
            outStream = networkOutStream;
            this.ProtocolVersionStatus = ProtocolVersionStatus;
            this.ProtocolMajorVersion = ProtocolMajorVersion;
            this.ProtocolMinorVersion = ProtocolMinorVersion;
            this.Version2Status = Version2Status;
            this.Version2MajorVersion = Version2MajorVersion;
            this.Version2MinorVersion = Version2MinorVersion;
            this.Version3Status = Version3Status;
            this.Version3MajorVersion = Version3MajorVersion;
            this.Version3MinorVersion = Version3MinorVersion;
            this.Version4Status = Version4Status;
            this.Version4MajorVersion = Version4MajorVersion;
            this.Version4MinorVersion = Version4MinorVersion;
            // 24 bytes is twelve 2-byte fields.
            body_lth = 24;

            // Alloc temporary buffer, padded to the 16 byte cipher block size
            if (bIsAES_Encrypted == 1) {
                int pkt_size = body_lth;
                // Rounds up to a multiple of 16: 24 becomes (24/16)*16 + 16 = 32, so the ciphered
                // body carries zero pad bytes at offsets 24-31. A length that is already a
                // multiple of 16 is left as it is.
                if (pkt_size % 16 != 0) {
                    pkt_size = (pkt_size / 16) * 16;
                    pkt_size += 16;

                }

                body_lth = pkt_size;
                Log.d("ATD", "sendVersionInfo body_lth:" + body_lth);
                // The buffer exists only on the encrypted path. In plain mode writeData sends the
                // fields directly and byteDataArray stays null.
                byteDataArray = new byte[body_lth];

                try {
                    // The buffer layout matches the order in which the plain path writes the
                    // fields: two bytes each at offsets 0 to 22.
                    WriteByteArray(0, ProtocolVersionStatus);
                    WriteByteArray(2, ProtocolMajorVersion);
                    WriteByteArray(4, ProtocolMinorVersion);
                    //
                    WriteByteArray(6, Version2Status);
                    WriteByteArray(8, Version2MajorVersion);
                    WriteByteArray(10, Version2MinorVersion);
                    //
                    WriteByteArray(12, Version3Status);
                    WriteByteArray(14, Version3MajorVersion);
                    WriteByteArray(16, Version3MinorVersion);
                    //
                    WriteByteArray(18, Version4Status);
                    WriteByteArray(20, Version4MajorVersion);
                    WriteByteArray(22, Version4MinorVersion);

                } catch (Exception e) {
                    Log.d("ATD", "sendVersionInfo()- setData Exception:" + e.toString());

                }
            }
        }

        /**
         * Writes the low 8 bits of b as one byte per call to the stream; failures propagate to
         * writeData.
         */
        public void outwrite(int b) throws Exception {
            Integer.valueOf(b);

            try {
                outStream.write((byte) b);
            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Stores value big-endian at pos and pos+1; pos + 1 must fall inside byteDataArray, which
         * setData sized to body_lth.
         */
        public void WriteByteArray(int pos, short value) {
            try {

                byteDataArray[pos] = (byte) (value >> 8);
                byteDataArray[pos + 1] = (byte) (value >> 0);

            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * Sends the header, then the body. In encrypted mode the whole padded buffer is ciphered
         * and body_lth bytes of the result are written; otherwise the twelve fields go out
         * big-endian in buffer order. Any failure is rethrown unchecked, which sendVersionInfo
         * turns into 0.
         */
        public void writeData() {
            try {
                LoggingThread.getLogger().LogProtocol("MSG_VERSION_ACK_STRUCT.writeData", "PROTOCOL PKT Send Start: Msg_Id = 99 MSG_ID_VERSION_INFO_ACK Size = " + body_lth + " Encrypted = " + bIsAES_Encrypted);
                outwrite((magic >>> 8) & 0xFF);
                outwrite((magic >>> 0) & 0xFF);
                outwrite((msg_type >>> 8) & 0xFF);
                outwrite((msg_type >>> 0) & 0xFF);
                outwrite((body_lth >>> 24) & 0xFF);
                outwrite((body_lth >>> 16) & 0xFF);
                outwrite((body_lth >>> 8) & 0xFF);
                outwrite((body_lth >>> 0) & 0xFF);
                outwrite((bIsAES_Encrypted >>> 8) & 0xFF);
                outwrite((bIsAES_Encrypted >>> 0) & 0xFF);
                outwrite((reserved >>> 8) & 0xFF);
                outwrite((reserved >>> 0) & 0xFF);
                if (bIsAES_Encrypted == 1) {
                    Log.d("ATD", "sending VersionInfo- Write Encrypted Mode");
                    byte[] encryptedPack = m_SecMgr.m_cipherEncrypt.doFinal(byteDataArray, 0, body_lth);
                    // Writing body_lth bytes, 32 here, keeps the sent body equal to the length
                    // given in the header.
                    outStream.write(encryptedPack, 0, body_lth);
                } else {
                    Log.d("ATD", "sending VersionInfo - Write Without Encryption");
                    outwrite((ProtocolVersionStatus >>> 8) & 0xFF);
                    outwrite((ProtocolVersionStatus >>> 0) & 0xFF);
                    outwrite((ProtocolMajorVersion >>> 8) & 0xFF);
                    outwrite((ProtocolMajorVersion >>> 0) & 0xFF);
                    outwrite((ProtocolMinorVersion >>> 8) & 0xFF);
                    outwrite((ProtocolMinorVersion >>> 0) & 0xFF);
                    outwrite((Version2Status >>> 8) & 0xFF);
                    outwrite((Version2Status >>> 0) & 0xFF);
                    outwrite((Version2MajorVersion >>> 8) & 0xFF);
                    outwrite((Version2MajorVersion >>> 0) & 0xFF);
                    outwrite((Version2MinorVersion >>> 8) & 0xFF);
                    outwrite((Version2MinorVersion >>> 0) & 0xFF);
                    outwrite((Version3Status >>> 8) & 0xFF);
                    outwrite((Version3Status >>> 0) & 0xFF);
                    outwrite((Version3MajorVersion >>> 8) & 0xFF);
                    outwrite((Version3MajorVersion >>> 0) & 0xFF);
                    outwrite((Version3MinorVersion >>> 8) & 0xFF);
                    outwrite((Version3MinorVersion >>> 0) & 0xFF);
                    outwrite((Version4Status >>> 8) & 0xFF);
                    outwrite((Version4Status >>> 0) & 0xFF);
                    outwrite((Version4MajorVersion >>> 8) & 0xFF);
                    outwrite((Version4MajorVersion >>> 0) & 0xFF);
                    outwrite((Version4MinorVersion >>> 8) & 0xFF);
                    outwrite((Version4MinorVersion >>> 0) & 0xFF);
                }
                LoggingThread.getLogger().LogProtocol("MSG_VERSION_ACK_STRUCT.writeData", "PROTOCOL PKT Send End: Msg_Id = 99 MSG_ID_VERSION_INFO_ACK Size = " + body_lth + " Encrypted = " + bIsAES_Encrypted);
            } catch (Exception e) {
                Log.d("ATD", "sendVersionInfo()- Exception:" + e.toString());
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
    }


}
