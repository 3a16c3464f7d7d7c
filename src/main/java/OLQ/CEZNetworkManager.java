/*
 * Connects a guest to a host over two TCP channels, a data channel and a command channel, and then
 * sends session, authentication, file manager, version and monitor commands over them. networkInit
 * opens each channel in turn: it sends a hand-built handshake packet, checks the ConnectionParser
 * status, reads the stream's first five bytes, and exchanges a CEZCmdConnect request and response.
 * After that, most commands go out through CCommonData.sendCommand, while a few are written
 * straight to m_CmdOutStream. The monitor helpers read and update the static shared and attached
 * arrays of CEZCmdMultiMonInfo and send the updated object back. The inner classes serialize
 * fixed-layout big-endian handshake packets one byte at a time, and the DH methods fill the shared
 * encryption key and m_DHStruct, which the encrypted version-ack packet needs. Sockets, streams
 * and m_bConnected belong to each instance, while connection settings, modes and client IDs are
 * read from static CCommonData fields.
 */
package OLQ;

import RenleZa.CEZCmdBase;
import RenleZa.CEZCmdConnect;
import RenleZa.CEZCmdDisconnect;
import RenleZa.CEZCmdMultiMonInfo;
import RenleZa.CEZCmdReqHostForWinUserDetails;
import RenleZa.CEZCmdSessionPause;
import RenleZa.CEZCmdSessionResume;
import RenleZa.CEZCmdSessionStart;
import RenleZa.CEZCmdSessionStartAuthentication;
import RenleZa.CEZCmdSessionStartAuthentication1;
import RenleZa.CEZCmdSessionStartAuthenticationExt;
import RenleZa.CEZCmdShareFileName;
import RenleZa.CEZCmdStartStopFileManagerOnHost;
import RenleZa.CEZCmdSystemInfo;
import RenleZa.CEZCmdVersion;
import RenleZa.CEZCmdVersion1;
import RenleZa.CompressedInputStream;
import RenleZa.CompressedOutputStream;
import RenleZa.Constants;
import RenleZa.DHKeyExchange;
import RenleZa.EZDHAlgo;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Each instance holds one guest connection. Call networkInit before any command is sent, because
 * queryLogins, getMultimonitorDetails and the monitor selectors write to m_CmdOutStream, which
 * only networkInit creates. Call networkClose, or the close helpers, to release both sockets.
 */
public class CEZNetworkManager {

    /**
     * Starts as the constructor's host. networkInit replaces it with the external host when UPNP
     * port forwarding succeeds, and the new value is then used by both sockets and by any later
     * pass of the retry loop.
     */
    private String m_serverHostName;
    /**
     * networkInit opens both the data socket and the command socket on this port. It is replaced
     * by the UPNP external port in the same step that replaces the host name.
     */
    private int    m_serverDataPort;
    /**
     * Set only by the constructor. networkInit connects both channels to m_serverDataPort and
     * tells them apart by the channel type it sends: 1 for data and 0 for command.
     */
    private int    m_serverCommandPort;
    /**
     * Becomes true only at the very end of a successful networkInit. While it is true, networkInit
     * does nothing, and networkClose runs only while it is true.
     */
    private boolean m_bConnected;
    /**
     * The data channel's streams and socket are created in networkInit and set back to null by
     * closeDataResources, so null means the channel is not open.
     */
    CompressedInputStream  m_DataInStream;//Data Channel
    CompressedOutputStream m_DataOutStream;//Data Channel
    /**
     * The command channel's streams are created after the data channel's. Several methods write to
     * m_CmdOutStream directly, so they depend on it being non-null.
     */
    CompressedInputStream  m_CmdInStream;//Command Channel
    CompressedOutputStream m_CmdOutStream;//Command Channel

    public int 		GuestType =1;
    private Socket  m_DataSock;
    private Socket  m_CmdSock;

    // Key storage Structure for DH_Algo
    private DHKeyExchange m_DHStruct  = null;
    // Local IP of the connection and model name of the device
    String m_AndroidDeviceIpOnWhichConnectionEstablished  = null;
    /**
     * Set by setClient from the connected socket's local address and the device name. If still
     * null when startAuthentication runs, it is replaced with the placeholder "#EMPTY_ADDRESS#".
     */
    String m_AndroidMachineName                           = null;
    // added for client information to show in authention dialog box.
    String m_GuestName						              = null;
    /**
     * Overwritten from the app settings by setClientProfile on every startAuthentication call,
     * then replaced with the placeholder when null.
     */
    String m_GuestEmailId					              = null;
    /**
     * Assigned only in getMultimonitorDetails, which runs in RA mode. selectNextMonitor and
     * selectPreviousMonitor dereference it, so they need that call to have happened first.
     */
    CEZCmdMultiMonInfo m_multi_monitor_info;



    /**
     * Only stores the address and ports and marks the instance as disconnected. No socket is
     * opened until networkInit runs.
     */
    public CEZNetworkManager(String serverName, int dataPort, int command_port) {
        this.m_serverHostName = serverName;
        this.m_serverDataPort = dataPort;
        this.m_serverCommandPort = command_port;
        m_bConnected = false;
    }

    /**
     * Opens and negotiates both channels, data first and then command. Each pass of the while loop
     * builds fresh sockets. A HAP authentication error closes the channels and starts another pass
     * with hapPopup raised by one. Any other failure, or the user cancelling, throws. The catch
     * closes everything and rethrows, so a caller sees either a fully connected instance or an
     * exception with no sockets left open.
     */
    public void networkInit (boolean Lan_Connection,boolean isShareCodeAuth) throws Exception {
        //Data Channel Status Structures
        CParser.Status status;
        // Counts HAP authentication errors seen so far; it is 0 on the first pass. Once it reaches
        // 1, the next pass shows the HAP dialog instead of connecting.
        int hapPopup=0;
        String HostPwd;
        // Set to 1 only for share-code authentication. Its only use is as an argument to
        // GetExternalLink.
        int VersionMode = 0;
        // Set to 1 for share-code authentication. It is passed as the first argument of both
        // applet-message senders, where it ends up in the packet's mode field.
        int Cookie_Flag	= 0;
        // Always 1. It goes into the DH key exchange flag of the LAN handshake packet; the ENS
        // sender sets that flag to 1 itself.
        int DHRequired = 1;
        // Mirrors Lan_Connection as an int. Together with Lan_Connection it decides whether the
        // 0x200000 bit is added to GuestType for direct connections.
        int LANConnection = 0;
        String m_shareCode;
        String m_mach_id;

        // The share code doubles as the ConnectionId written into every handshake packet and as
        // the key passed to GetClientIndex.
        m_shareCode = CCommonData.m_genid;
        m_mach_id = CCommonData.m_OlqManager.m_ProfRecd.m_MachineId;
        String m_machinename=CCommonData.m_OlqManager.m_ProfRecd.m_MachineName;

        // For share-code authentication, the machine ID sent to GetExternalLink is replaced by the
        // share code, and the cookie flag is turned on.
        if(isShareCodeAuth){
            VersionMode = 1;
            Log.d("NetworkInitNew","Sharecode connection. version_mode = "+VersionMode);
            LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "NetworkInitNew: Sharecode connection. version_mode = "+VersionMode);
            m_mach_id = m_shareCode;
            Cookie_Flag = 1;
        }
        // On the LAN path, ConnectionType 2 only changes the log text here. The UPNP handling for
        // type 2 happens later, inside the loop.
        if(Lan_Connection){
            if ( CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 2){
                Log.d("NetworkInitNew","Connecting to Host over WAN");
                LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "NetworkInitNew: Connecting to Host over WAN");
            }
            else{
                Log.d("NetworkInitNew","Connecting to Host over LAN");
                LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "NetworkInitNew: Connecting to Host over LAN");
            }
            LANConnection = 1;
        }
        else
        {
            Log.d("NetworkInitNew","Connecting to Host via ENS");
            LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "NetworkInitNew: Connecting to Host via ENS");
        }

        Log.d("NetworkInitNew","Connecting to IP:Port = "+m_serverHostName+":"+m_serverDataPort);
        LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "NetworkInitNew: Connecting to IP:Port = "+m_serverHostName+":"+m_serverDataPort);
        Log.d("NetworkInitNew"," m_bConnected = "+ m_bConnected);
        LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "MachineNme: "+m_machinename+" MachineId: "+m_mach_id);
        // When already connected, the method returns at once with no I/O and no exception, so
        // calling it twice keeps the existing channels.
        if(!m_bConnected)  {
            try {
                String hostPassword = CCommonData.m_OlqManager.m_ProfRecd.m_HostPassword;
                // Leaves the loop only through the return after the command channel succeeds, or
                // by throwing. A continue after a HAP error reconnects from the top with the
                // updated hapPopup.
                while (true) {
                    // This branch always ends by throwing: either the user pressed Cancel, or the
                    // new password has been stored in the reconnect profile and a reconnect has
                    // been requested. So the new password is not tried in this call; the catch
                    // cleans up and the reconnect carries on from there.
                    if(hapPopup==1) {
                        Log.d("NetworkInitNew","Show the HAP Dialog - Attempt = "+hapPopup);
                        // With hapPopup equal to 1, the inner hapPopup > 0 test is always true. A
                        // stored non-empty host password therefore selects code 71, and no stored
                        // password selects code 69.
                        if ((hostPassword != null) && (!hostPassword.isEmpty())){
                            if(hapPopup > 0)//this is not the first attempt
                                CCommonData.m_CInterface.hapValidationThroughSocket(hapPopup, 71);
                            else    //this is first time
                                CCommonData.m_CInterface.hapValidationThroughSocket(hapPopup, 69);
                        }
                        else{
                            CCommonData.m_CInterface.hapValidationThroughSocket(hapPopup, 69);
                        }

                        // Index 0 of the returned array is compared with "0" to detect Cancel, and
                        // index 1 is taken as the password the user entered.
                        String[] hap = CCommonData.m_client.waitHAPDialog();
                        Log.d("NetworkInitNew","HAP received hap[0]"+hap[0]);
                        if("0".equals(hap[0])) {
                            Log.d("NetworkInitNew", "HAP Dialog - User is pressed 'Cancel' button  ----------");
                            LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit", "HAP Dialog - User is pressed 'Cancel' button  ----------");
                            throw new Exception();
                        }
                        HostPwd = hap[1];
                        CCommonData.m_OlqManager.m_reconnectData.m_rcProfile.m_HostPassword=HostPwd;
                        CCommonData.m_OlqManager.m_reconnectData.m_reconnect=true;
                        CCommonData.m_CInterface.triggerReconnectAfterHAPError();
                        throw new Exception();
                    }
                    // Runs on every pass for ConnectionType 1. Only result 414 is accepted; any
                    // other result throws. The index returned is stored in the profile's
                    // m_ClientIndex, which sendAppletMessageToEns later sends as the ENS client
                    // index.
                    if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 1 ) {
                        Log.d("NetworkInitNew","GetClientIndex API calling...");
                        ArrayList<Object> getClientIndexResp = CCommonData.m_OlqManager.GetClientIndex(m_shareCode);
                        // The list is read by position: 0 is the result code and 1 is the client
                        // index, both cast to Integer. Any other element type throws
                        // ClassCastException, which the outer catch handles.
                        int result 				= (Integer) getClientIndexResp.get(0);
                        int client_index 		= (Integer)getClientIndexResp.get(1);
                        if(result != 414){
                            Log.d("NetworkInitNew","GetClientIndex API failed...");
                            LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: GetClientIndex API failed...");
                            throw new Exception();
                        }
                        CCommonData.m_OlqManager.m_ProfRecd.m_ClientIndex = client_index;
                        Log.d("NetworkInitNew","GetClientIndex successful,  client_index ="+client_index);

                    }
                    // Runs only for ConnectionType 2 and only when hapPopup is above zero. Only
                    // result 401 is accepted. Positions 2 and 3 of the response replace the host
                    // and data port that both sockets connect to.
                    if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 2 && hapPopup > 0) {
                        Log.d("NetworkInitNew", "NetworkInitNew: Attempting UPNP port forwarding.........................................");
                        ArrayList<Object> upnpResp = CCommonData.m_client.GetExternalLink(VersionMode,m_mach_id);
                        int result = (Integer) upnpResp.get(0);
                        if(result != 401){
                            Log.d("NetworkInitNew","UPNP port forwarding failed...");
                            LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: UPNP port forwarding failed...");
                            throw new Exception();
                        }

                        String external_ip 		= (String) upnpResp.get(1);
                        String external_host 	= (String) upnpResp.get(2);
                        int external_port 		= (Integer) upnpResp.get(3);
                        m_serverHostName  = external_host;
                        m_serverDataPort  = external_port;
                        Log.d("NetworkInitNew", "UPNP port forwarding successful...");
                        String msg = "UPNP external_ip = "+external_host+", external_port = "+ external_port;
                        Log.d("NetworkInitNew",msg);
                        LoggingThread.getLogger().LogInfo("CEZNetworkManager.networkInit","CEZNetworkManager: "+ msg);
                    }
                    Log.d("ATD","First Connection start...........................");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First Connection start....");
                    // A separate parser is created for each channel, and its status is checked
                    // before any stream wrapper is made on that socket.
                    ConnectionParser m_PacketParser = new ConnectionParser();

                    // Setting TCP_NODELAY turns off Nagle buffering, so the small handshake
                    // packets written byte by byte go out without waiting to be merged.
                    m_DataSock = new Socket(m_serverHostName, m_serverDataPort);
                    m_DataSock.setTcpNoDelay(true);

                    // Records the local address this socket is bound to, together with the device
                    // name. startAuthentication later sends both to the host.
                    setClient(m_DataSock.getLocalAddress().getHostAddress());
                    Log.d("NetworkInitNew"," LANConnection = "+ Lan_Connection);
                    if(Lan_Connection) {
                        // Channel type 1 marks the data channel. The LAN packet sets the DH,
                        // version-check and HAP flags to 1, sends the cookie flag as the mode
                        // field, and uses 1 for the key exchange list.
                        sendAppletMessageToLAN(m_DataSock, (short) 1, m_shareCode, (short) DHRequired, (short) 1, (short) 1, (short) Cookie_Flag, 1);
                        Log.d("NetworkInitNew", " datasocket sendAppletMessageToLAN SNET to HOST :) ");
                    }
                    else {
                        sendAppletMessageToEns(m_DataSock, (short) 1,m_shareCode,(short)Cookie_Flag);
                    }

                    // The status chooses what happens next. A HAP error retries, a share-code
                    // error or ERROR_IN_PROCESS throws, and any other status carries on with the
                    // stream setup below.
                    status = m_PacketParser.ConnectionParser(m_DataSock);
                    if(status == CParser.Status.MESSAGE_HAP_AUTH_ERROR) {
                        Log.d("NetworkInitNew","First connection: On MESSAGE_HAP_AUTH_ERROR close the connection");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First connection: On MESSAGE_HAP_AUTH_ERROR close the connection");
                        closeDataResources();
                        // The attempt cap is checked before the counter is raised. A HAP error
                        // with hapPopup at 3 or more throws; a lower count is raised by one and
                        // the loop goes round again.
                        if(hapPopup >= 3){
                            Log.d("NetworkInitNew","First connection: Max HAP attempt exceeded. Exit connection");
                            LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First connection: Max HAP attempt exceeded. Exit connection");
                            throw new Exception();
                        }
                        hapPopup++;
                        continue;
                    } else if(status == CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR) {
                        Log.d("NetworkInitNew","First connection: On MESSAGE_SHARECODE_AUTH_ERROR close the connection");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "First connection: On MESSAGE_SHARECODE_AUTH_ERROR close the connection");
                        closeDataResources();
                        closeCmdResources();
                        throw new Exception();
                    } else if(status == CParser.Status.ERROR_IN_PROCESS) {
                        Log.d("NetworkInitNew","First connection: On ERROR_IN_PROCESS close existing connection...");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First connection: On ERROR_IN_PROCESS close existing connection...");
                        // This throw skips the local close calls. The outer catch still closes
                        // both channels, and closing twice does no harm because the close helpers
                        // set each field to null.
                        throw new Exception();
                    }
                    Log.d("ATD","First Connection initial protocol completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First connectioninitial protocol completed...");
                    m_DataInStream  = new CompressedInputStream(m_DataSock.getInputStream(), 2, null, 1);
                    if(CCommonData.m_ens) {
                        Log.d("ATD", "if(StartDiffThreadToReadFrNet == Constants.USE_DIFF_THREAD_ENC_AES) Starting..");
                    }
                    else {
                        if(Lan_Connection && LANConnection == 1) {
                            Log.d("ATD", "if(StartDiffThreadToReadFrNet == Constants.USE_DIFF_THREAD_ENC_AES) Starting..");
                        }
                    }
                    Log.d("Network Manager","Start Reading Five Bytes....");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First Connection Start Reading Five Bytes....");
                    // This read has to finish before m_DataOutStream is built, because the output
                    // stream takes its compression type and byte order from values this input
                    // stream has just read.
                    m_DataInStream.ReadFirstFivebytes();
                    Log.d("ATD","Reading Five Bytes Completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: First Connection Reading Five Bytes Completed...");
                    Log.d("ATD","First Pass Completed...");

                    m_DataOutStream = new CompressedOutputStream(m_DataSock.getOutputStream(), m_DataInStream.GetCompressiontype(),  m_DataInStream.GetByteOrder(), 0, 2);
                    Log.d("ATD","Preparing firstConnectRequest packet...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Preparing firstConnectRequest packet...");
                    // The request carries the channel type, the reconnect state and the GuestType
                    // bit mask, and is answered by one object read from m_DataInStream.
                    CEZCmdConnect firstConnectRequest = new CEZCmdConnect();
                    firstConnectRequest.channelType = 1; //1 for the data connection
                    // reconnect is set to 1, with the saved user ID, only when m_reconnect is set,
                    // the mode is not TOOLS and m_keepalivePcktAfter3Minutes is off. In every
                    // other case it is 0 and UserID keeps the request's default.
                    if(CCommonData.m_reconnect && CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ) {
                        if(CCommonData.m_keepalivePcktAfter3Minutes) {
                            firstConnectRequest.reconnect = 0;
                        } else {
                            firstConnectRequest.UserID = CCommonData.m_userIdForReconnect;
                            firstConnectRequest.reconnect = 1;
                        }
                    } else {
                        firstConnectRequest.reconnect = 0;
                    }
                    // Worked example: a direct UPNP connection (ConnectionType 2, not LAN) in
                    // MEETING mode gives 1 | 0x100000 | 0x5000000 | 0x40000 = 0x5140001. An ENS
                    // connection in TOOLS keyboard-mouse mode gives 2 | 0x100 | 0x4000000 |
                    // 0x40000 = 0x4040102.
                    if (CCommonData.m_ens){
                        firstConnectRequest.GuestType= 2;
                    }
                    else{
                        firstConnectRequest.GuestType= 1;//Direct Connections
                        if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 2){
                            Log.d("MD", "Set firstConnectRequest.GuestType to UPNP_GUEST");
                            firstConnectRequest.GuestType |= 0x100000;
                        }
                        if(Lan_Connection && LANConnection == 1){
                            firstConnectRequest.GuestType |= 0x200000;
                        }
                    }

                    //Modify the value of GuestType for various OLQ function
                    if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) {
                        // Inside TOOLS mode, keyboard-mouse adds 0x100, while backup and file
                        // manager both add 0x200. Each then adds its own high-order value, and any
                        // other functionality adds nothing here.
                        if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
                        {
                            firstConnectRequest.GuestType |= 0x100;
                            firstConnectRequest.GuestType |= 0x4000000;
                        }
                        else if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP)
                        {
                            firstConnectRequest.GuestType |= 0x200;
                            firstConnectRequest.GuestType |= 0x3000000;
                        }
                        else if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM)
                        {
                            firstConnectRequest.GuestType |= 0x200;
                            firstConnectRequest.GuestType |= 0x2000000;
                        }
                    }
                    else if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING) {
                        firstConnectRequest.GuestType |= 0x5000000;
                    } else if(CCommonData.m_OlqAppType==3 ||
                            CCommonData.m_OlqAppType==6
                            ||CCommonData.m_OlqAppType==7) {
                        // The app-type branch applies only when the mode is neither TOOLS nor
                        // MEETING. Setting 0x80000000 sets the sign bit, so GuestType becomes a
                        // negative int.
                        firstConnectRequest.GuestType |= 0x80;
                        firstConnectRequest.GuestType |= 0x1000000;
                        firstConnectRequest.GuestType |= 0x80000000;
                    }
                    // This bit is added after every branch, so it is set on every connect request
                    // whatever the mode or connection kind.
                    firstConnectRequest.GuestType |= 0x40000;
                    Log.d("ATD","Sending firstConnectRequest packet...");
                    // The request is written and flushed before being added to the queue, so it is
                    // already on the wire by the time addCmdToQ sees it.
                    m_DataOutStream.writeObject( firstConnectRequest);
                    m_DataOutStream.flush();
                    Log.d("ATD","firstConnectRequest sent...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Preparing firstConnectRequest sent...");
                    CCommonData.m_OlqManager.addCmdToQ(firstConnectRequest);

                    Log.d("ATD","Pass2");

                    Log.d("ATD","Going to Read Response firstConnectResponse...");
                    // This read blocks until the host answers on the data channel. The reply must
                    // be a CEZCmdBase, otherwise the cast throws, and it is then processed through
                    // its own handler with a null argument.
                    CEZCmdBase resp = (CEZCmdBase) m_DataInStream.readObject();
                    Log.d("ATD","firstConnectResponse Read");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: firstConnectResponse Read");
                    resp.handler(null);
                    Log.d("ATD","Read Response firstConnectResponse completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Read Response firstConnectResponse completed..");

                    Log.d("ATD","Second Connection start...........................");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Second Connection start.....");
                    ConnectionParser m_PacketParser1 = new ConnectionParser();
                    // The command socket goes to the same host and port as the data socket, which
                    // may be the UPNP-replaced ones. Only the channel type in the handshake
                    // differs.
                    m_CmdSock = new Socket(m_serverHostName,m_serverDataPort);
                    m_CmdSock.setTcpNoDelay(true);
                    Log.d("NetworkInitNew"," LANConnection = "+ Lan_Connection);
                    if(Lan_Connection ) {
                        // Channel type 0 marks the command channel. Every other handshake field
                        // matches the data channel's packet.
                        sendAppletMessageToLAN(m_CmdSock, (short) 0, m_shareCode, (short) DHRequired, (short) 1, (short) 1,(short) Cookie_Flag, 1);
                        Log.d("NetworkInitNew"," commandsocket sendAppletMessageToLAN Sent to HOST :) ");
                    }
                    else{
                        sendAppletMessageToEns(m_CmdSock,(short)0,m_shareCode,(short)Cookie_Flag);
                    }
                    // On a HAP error here both channels are closed, because the data channel is
                    // already fully open at this point. The count check and retry then work the
                    // same way as on the first channel.
                    status = m_PacketParser1.ConnectionParser(m_CmdSock);
                    if(status == CParser.Status.MESSAGE_HAP_AUTH_ERROR) {
                        Log.d("NetworkInitNew","Second connection: On MESSAGE_HAP_AUTH_ERROR close the connection");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "Second connection: On MESSAGE_HAP_AUTH_ERROR close the connection");
                        closeDataResources();
                        closeCmdResources();
                        if(hapPopup >= 3){
                            Log.d("NetworkInitNew","Second connection: Max HAP attempt exceeded. Exit connection");
                            LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: Second connection: Max HAP attempt exceeded. Exit connection");
                            throw new Exception();
                        }
                        hapPopup++;
                        continue;
                    }
                    else if(status == CParser.Status.MESSAGE_SHARECODE_AUTH_ERROR) {
                        Log.d("NetworkInitNew","Second connection: On MESSAGE_SHARECODE_AUTH_ERROR close the connection");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "Second connection: On MESSAGE_SHARECODE_AUTH_ERROR close the connection");
                        closeDataResources();
                        closeCmdResources();
                        throw new Exception();
                    } else if(status == CParser.Status.ERROR_IN_PROCESS) {
                        Log.d("NetworkInitNew","Second connection: On ERROR_IN_PROCESS close existing connection...");
                        LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "Second connection: On ERROR_IN_PROCESS close existing connection...");
                        throw new Exception();
                    }
                    Log.d("ATD","Second Connection initial protocol completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew:Second Connection initial protocol completed...");
                    // The command channel's input stream goes through the same five-byte read, and
                    // the output stream is built from its compression type and byte order, in the
                    // same order as on the data channel.
                    m_CmdInStream  = new CompressedInputStream(m_CmdSock.getInputStream(), 2, null, 0);

                    if(CCommonData.m_ens) {
                        Log.d("ATD", "Pass2-if(StartDiffThreadToReadFrNet == Constants.USE_DIFF_THREAD_ENC_AES) Starting..");
                    }
                    else {
                        if(Lan_Connection && LANConnection == 1) {
                            Log.d("ATD", "Pass2-if(StartDiffThreadToReadFrNet == Constants.USE_DIFF_THREAD_ENC_AES) Starting..");
                        }
                    }
                    Log.d("Network Manager","Start Reading Five Bytes....");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew:Second Connection Start Reading Five Bytes...");
                    m_CmdInStream.ReadFirstFivebytes();
                    Log.d("ATD","Reading Five Bytes Completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew:Second Connection Reading Five Bytes Completed...");
                    m_CmdOutStream =  new CompressedOutputStream(m_CmdSock.getOutputStream(),m_CmdInStream.GetCompressiontype(),  m_CmdInStream.GetByteOrder(), 0, 2);
                    Log.d("ATD","Second Pass Completed...");

                    Log.d("ATD","Preparing secondConnectRequest packet...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Preparing secondConnectRequest packet...");
                    CEZCmdConnect secondConnectRequest = new CEZCmdConnect();

                    secondConnectRequest.channelType = 0; //for second connection 0 for command
                    // UserID is always set on this request. The saved m_userIdForReconnect is
                    // reused only on a non-TOOLS reconnect without the keepalive flag. Every other
                    // path sends m_clientID and saves it as m_userIdForReconnect for a later
                    // reconnect.
                    if(CCommonData.m_reconnect) {
                        if(CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ) {
                            if(CCommonData.m_keepalivePcktAfter3Minutes) {
                                secondConnectRequest.UserID = CCommonData.m_clientID;
                                secondConnectRequest.reconnect = 0;
                                CCommonData.m_userIdForReconnect = CCommonData.m_clientID;
                            } else {
                                secondConnectRequest.UserID = CCommonData.m_userIdForReconnect;
                                secondConnectRequest.reconnect = 1;
                            }
                        } else {
                            secondConnectRequest.UserID = CCommonData.m_clientID;
                            secondConnectRequest.reconnect = 0;
                            CCommonData.m_userIdForReconnect = CCommonData.m_clientID;
                        }
                    } else {
                        secondConnectRequest.UserID = CCommonData.m_clientID;
                        secondConnectRequest.reconnect = 0;
                        CCommonData.m_userIdForReconnect = CCommonData.m_clientID;
                    }

                    // GuestType is built from the same inputs and in the same way as on the data
                    // request, so the two requests always carry the same mask.
                    if(CCommonData.m_ens) {
                        secondConnectRequest.GuestType = 2;
                    } else {
                        secondConnectRequest.GuestType = 1;//Direct Connections
                        if(CCommonData.m_OlqManager.m_ProfRecd.m_ConnectionType == 2)
                        {
                            Log.d("MD", "Set secondConnectRequest.GuestType to UPNP_GUEST");
                            secondConnectRequest.GuestType |= 0x100000;
                        }
                        if(Lan_Connection && LANConnection == 1){
                            secondConnectRequest.GuestType |= 0x200000;
                        }
                    }

                    //Modify the value of GuestType for various OLQ function

                    if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS) {
                        if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE)
                        {
                            secondConnectRequest.GuestType |= 0x100;
                            secondConnectRequest.GuestType |= 0x4000000;
                        }
                        else if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_BKP)
                        {
                            secondConnectRequest.GuestType |= 0x200;
                            secondConnectRequest.GuestType |= 0x3000000;
                        }
                        else if(CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_FM)
                        {
                            secondConnectRequest.GuestType |= 0x200;
                            secondConnectRequest.GuestType |= 0x2000000;
                        }
                    }
                    else if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING) {
                        secondConnectRequest.GuestType |= 0x5000000;
                    }
                    else if(CCommonData.m_OlqAppType==3 ||
                            CCommonData.m_OlqAppType==6
                            ||CCommonData.m_OlqAppType==7) {
                        secondConnectRequest.GuestType |= 0x80;
                        secondConnectRequest.GuestType |= 0x1000000;
                        secondConnectRequest.GuestType |= 0x80000000;
                    }

                    secondConnectRequest.GuestType |= 0x40000;
                    Log.d("ATD","Sending secondConnectRequest packet...");
                    // Unlike the data request, this one is added to the queue before the flush.
                    // Either way, the request is complete before the response is read.
                    m_CmdOutStream.writeObject(secondConnectRequest);
                    Log.d("ATD","secondConnectRequest Sent...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: secondConnectRequest Sent...");
                    CCommonData.m_OlqManager.addCmdToQ(secondConnectRequest);
                    m_CmdOutStream.flush();

                    Log.d("ATD","Going to Read Response secondConnectResponse...");

                    // The command channel's reply is read and handled like the data channel's. The
                    // connection flag below is only set once this handler returns.
                    CEZCmdBase resp1 = (CEZCmdBase) m_CmdInStream.readObject();
                    Log.d("ATD","secondConnectResponse Response Received.");
                    resp1.handler(null);
                    Log.d("ATD","Read Response secondConnectResponse completed...");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Read Response secondConnectResponse completed...");
                    // Both responses have been handled at this point. This is the only place
                    // m_bConnected becomes true.
                    m_bConnected = true;

                    Log.d("DCON", "Guest Connected successfully to server............................................");
                    LoggingThread.getLogger().LogDebug("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Guest Connected successfully to server..");

                    return;
                }
            }
            catch(Throwable  exc)
            {
                // Catches Throwable, so errors as well as exceptions lead to cleanup. Both
                // channels are closed, the progress bar is dismissed, and the original throwable
                // is rethrown to the caller.
                LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: NetworkInitNew: Exception "+ exc.toString());

                //If socket exist then close it
                closeDataResources();
                closeCmdResources();

                Log.d("DCON", "NetworkInitNew() - Network Manager :Catch- connection socket cleanup done:");
                LoggingThread.getLogger().LogError("CEZNetworkManager.networkInit", "CEZNetworkManager: Network Manager :Catch- connection socket cleanup done");

                //If already progress dialog is created then close it.
                CCommonData.m_CInterface.closeConnectionProgressBar();

                throw exc;
            }
        }
    }


 /**
 * This ithread be called whenever we want to start OLQ Client for connection with Host.
 */
    public void startSession(){

        // Sends CEZCmdSessionStart wrapping a CEZCmdSystemInfo built from fixed values, not from
        // the device. Any exception is only logged, so the caller gets no sign of failure.
        try{

            CEZCmdSystemInfo systemInfo = new CEZCmdSystemInfo();
            systemInfo.SetSystemInfo(1024, 768, 0, 24);

            CEZCmdSessionStart sendCommand = new CEZCmdSessionStart(systemInfo);
            CCommonData.sendCommand(sendCommand,true);
            Log.d("startSession","1");
        }
        catch(Exception exc)
        {
            Log.d("Start Session exception",exc.toString());
        }
    }

    //This function can be used to start file manager from android
    public void sendFileManagerStartRequest(String m_userName,String m_userPassword){
        // Action 1 carries the user name and password to the host. Any exception is dropped
        // without logging, so a failed send cannot be seen by the caller.
        try {
            CEZCmdStartStopFileManagerOnHost startStopFileManager=new CEZCmdStartStopFileManagerOnHost();
            startStopFileManager.m_Action=1;
            startStopFileManager.m_UserName=m_userName;
            startStopFileManager.m_Password=m_userPassword;
            CCommonData.sendCommand(startStopFileManager,true);
            Log.d("NET","sendFileMAnagerStartRequestUSerNAme: "+startStopFileManager.m_UserName);
        }catch(Exception e){}
    }
    //This function can be used to stop file manager from android
    public void sendFileManagerStopRequest(){
        // Action 0 is sent with no credentials. As with the start request, any exception is
        // dropped.
        try {
            CEZCmdStartStopFileManagerOnHost startStopFileManager=new CEZCmdStartStopFileManagerOnHost();
            startStopFileManager.m_Action=0;
            CCommonData.sendCommand(startStopFileManager,true);
        }catch(Exception e){

        }
    }

    /**
     * This function can be used to send CommandVersion command and CommandVersion2 to c4 or RCMA
     */
    public void CommandVersionRequest(){
        // Sends two version commands, CEZCmdVersion first and then CEZCmdVersion1, both with false
        // as the second sendCommand argument. If the first send throws, the second is not
        // attempted.
        try {
            CEZCmdVersion commandVersion=new CEZCmdVersion();
            CEZCmdVersion1 commandVersion2=new CEZCmdVersion1();
            CCommonData.sendCommand(commandVersion,false);
            CCommonData.sendCommand(commandVersion2,false);
            Log.d("CommandVersionRequest","called");
        }catch(Exception e){

        }
    }


    /**
     * Asks the host for its Windows user list, with the tile images only when isRequestedImage is
     * true.
     */
    public void queryLogins(boolean isRequestedImage)
    {
        Log.d("WIN", "With Image== "+isRequestedImage);
        try {
            CEZCmdReqHostForWinUserDetails cmd_queryUserList=new CEZCmdReqHostForWinUserDetails();
            if(isRequestedImage)
            cmd_queryUserList.m_GetUserTileImageAlso = 1;
            else
            cmd_queryUserList.m_GetUserTileImageAlso = 0;
            // This command is written to m_CmdOutStream directly, bypassing
            // CCommonData.sendCommand and its queue. The flush pushes it out at once. Any failure,
            // including a null stream before networkInit, is swallowed.
            m_CmdOutStream.writeObject(cmd_queryUserList);
            m_CmdOutStream.flush();
        } catch (Exception e) {
        }
    }

    /**
     * Sends the mode-specific authentication commands using the given id and password. Any
     * exception is printed and not rethrown.
     */
    public void startAuthentication(String id,String password)
    {
        try{

        // Guest name and email are reloaded from the app settings on every call, so changed
        // settings show up at the next authentication.
        setClientProfile(CCommonData.m_AppSetting.OLQSettingsLoggedUserName,CCommonData.m_AppSetting.OLQSettingsUserEmailId);

        // Each of the four identity fields is replaced with the placeholder when null. A field
        // that already holds the placeholder is assigned the same value again, so in effect only
        // null is changed.
        if (m_AndroidMachineName == null || m_AndroidMachineName.equals("#EMPTY_ADDRESS#")) {
            m_AndroidMachineName = "#EMPTY_ADDRESS#";
        }
        if(m_AndroidDeviceIpOnWhichConnectionEstablished == null || m_AndroidDeviceIpOnWhichConnectionEstablished.equals("#EMPTY_ADDRESS#")) {
            m_AndroidDeviceIpOnWhichConnectionEstablished = "#EMPTY_ADDRESS#";
        }
        if(m_GuestName == null || m_GuestName.equals("#EMPTY_ADDRESS#")) {
            m_GuestName = "#EMPTY_ADDRESS#";
        }
        if(m_GuestEmailId == null || m_GuestEmailId.equals("#EMPTY_ADDRESS#")) {
            m_GuestEmailId = "#EMPTY_ADDRESS#";
        }
        /***User is connecting c4 for attended access so send CEZCmdSessionStartAuthentication command to server*****/

            if((CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING || CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA )){
                // MEETING and RA both use the plain authentication command, which itself picks the
                // older or newer form from the host's frontLine.
                sendSessionStartAuthenticationCommand(id, password);
            }

        /***User is connecting tools: keyboard mouse uses the plain command, other functions the extended one.*****/
        if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ) {
            if (CCommonData.m_OLQFunctionality == CCommonData.m_OLQFunctionalityEnum.OLQ_FUNC_KEYBOARD_MOUSE) {
                sendSessionStartAuthenticationCommand(id, password);
            } else {
                sendSessionStartAuthenticationCommandExt(id, password);
            }
            }
            // RA mode also requests the host's monitor list. This is the only path that assigns
            // m_multi_monitor_info, which the monitor selectors later reuse.
            if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_RA) {
                getMultimonitorDetails();
            }

        /****User is connecting for meeting so send the share file name command *******/
        if(CCommonData.m_OLQMode == CCommonData.OLQModeEnumType.OLQ_MODE_MEETING){
            // In meeting mode, one CEZCmdShareFileName is sent with action value 5, an empty file
            // name and this client's ID.
            CEZCmdShareFileName cmd_share_filename = new CEZCmdShareFileName();
            cmd_share_filename.m_iFileAddorDelete = 5;
            cmd_share_filename.m_sShareFileName = "";
            cmd_share_filename.m_iClientId = CCommonData.m_clientID;
            System.out.println("Writing cmdShareFilename data");
            CCommonData.sendCommand(cmd_share_filename,false);
        }

        }
        catch(Exception exception){
            exception.printStackTrace();
        }
    }




    /**
     * The id arrives as pass and the password as pass1. A host with frontLine below 3 gets
     * CEZCmdSessionStartAuthentication, which carries only pass1. Otherwise it gets
     * CEZCmdSessionStartAuthentication1, which adds pass, pass1 again, the client type and the
     * unique client ID. For example, frontLine 2 selects the first form.
     */
    private void sendSessionStartAuthenticationCommand(String pass,String pass1)
    {
        int frontLine = CCommonData.m_OlqManager.m_VersionInfo.getFrontLine();
        System.out.println("CEZNetworkManager ::  frontline = "+frontLine);
        if (frontLine < 3) {
            CEZCmdSessionStartAuthentication cmd_session_start_authentcation = new CEZCmdSessionStartAuthentication(pass1,m_AndroidDeviceIpOnWhichConnectionEstablished,m_AndroidMachineName,m_GuestName,m_GuestEmailId,0,CCommonData.m_clientID);
			System.out.println("Sending cmd=> CEZCmdSessionStartAuthentication to RCMA.");
            CCommonData.sendCommand(cmd_session_start_authentcation,true);
        } else {
            CEZCmdSessionStartAuthentication1 cmd_session_start_authentcation = new CEZCmdSessionStartAuthentication1(pass1,m_AndroidDeviceIpOnWhichConnectionEstablished,m_AndroidMachineName,m_GuestName,m_GuestEmailId,0,CCommonData.m_clientID,pass,pass1,CCommonData.m_OlqClientType,CCommonData.m_ClientUniqueId);
            System.out.println("Sending cmd=> CEZCmdSessionStartAuthentication1 to RCMA.");
            CCommonData.sendCommand(cmd_session_start_authentcation,true);
        }
    }

    /**
     * Below frontLine 3 this sends the same older command as the plain method. From 3 upward it
     * sends CEZCmdSessionStartAuthenticationExt, which has no leading password argument and no
     * client type or unique ID.
     */
    private void sendSessionStartAuthenticationCommandExt(String pass, String pass1) {
        int frontLine = CCommonData.m_OlqManager.m_VersionInfo.getFrontLine();
        System.out.println("CEZNetworkManager ::  frontline = "+frontLine);
        if (frontLine < 3) {
            CEZCmdSessionStartAuthentication cmd_session_start_authentcation = new CEZCmdSessionStartAuthentication(pass1,m_AndroidDeviceIpOnWhichConnectionEstablished,m_AndroidMachineName,m_GuestName,m_GuestEmailId,0,CCommonData.m_clientID);
            System.out.println("Sending cmd=> CEZCmdSessionStartAuthentication to RCMA.");
            CCommonData.sendCommand(cmd_session_start_authentcation,true);
        } else {
            CEZCmdSessionStartAuthenticationExt cmd_session_start_authentcation = new CEZCmdSessionStartAuthenticationExt(m_AndroidDeviceIpOnWhichConnectionEstablished, m_AndroidMachineName, m_GuestName, m_GuestEmailId, 0, CCommonData.m_clientID, pass, pass1);
            System.out.println("Sending cmd=> CEZCmdSessionStartAuthenticationExt to RCMA.");
            CCommonData.sendCommand(cmd_session_start_authentcation,true);
        }
    }

    /**
     * Creates the shared monitor-info object with operation 1 and writes it straight to the
     * command stream. When that stream is null, the object is still created but not sent.
     */
    private void getMultimonitorDetails() {
        short operation = 1;  //first time always read operation
        m_multi_monitor_info = new CEZCmdMultiMonInfo(operation);
        try {
            if(m_CmdOutStream != null)
                m_CmdOutStream.writeObject(m_multi_monitor_info);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }   //end of getMultimonitorDetails


    /**
     * Moves the shared flag to the next attached monitor and sends the update. With a negative
     * origin the scan starts just after the currently shared index; otherwise it starts at
     * origin_monitor_no itself. The return value is the attached-array entry at the index that is
     * shared afterwards.
     */
    public int selectNextMonitor(int origin_monitor_no) {

        int currentConnectedMonitor = 0,
                totalMonitors = 16;

      /**1. Get the status of currently shared monitor**/
        for(int i=0; i < totalMonitors; i++){
            // The first index whose shared flag is 1 is taken as current. If no flag is set,
            // current stays 0.
            if(CEZCmdMultiMonInfo.m_iSharedMonitors[i] == 1){
                currentConnectedMonitor = i;
                break;
            }
        }

      /**2. Check the next monitor on active link**/
        int nextPreSelectIndex=0;
        // currentConnectedMonitor is always between 0 and 15, so the first branch is the one that
        // runs. Current 15 gives 16, which skips the scan entirely and leaves the shares
        // unchanged.
        if(origin_monitor_no<0) {

            if(currentConnectedMonitor < totalMonitors){
                nextPreSelectIndex =
                        1 + currentConnectedMonitor;
            }
            else{
                nextPreSelectIndex = 0;
                totalMonitors =
                        currentConnectedMonitor;
            }
        }
        else{
            nextPreSelectIndex = origin_monitor_no;
        }
        // Worked example: shared index 2, attached entries 0 at index 3 and 1 at index 4. The scan
        // starts at 3, skips it, and at 4 clears shared[2] and sets shared[4]. An unattached index
        // 15 wraps the scan back to 0.
        for(int i=  nextPreSelectIndex; i<totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] >= 1){//CONNECTED

                /**First disconnect the current shared link**/
                CEZCmdMultiMonInfo.m_iSharedMonitors[currentConnectedMonitor] = 0;

				/**Now connect the current active link**/
                CEZCmdMultiMonInfo.m_iSharedMonitors[i] = 1;
                Log.d("FLICK", "selectNextMonitor: New preSelectIdx = "+ i);
                currentConnectedMonitor = i;
                break;
            }
            else{
               int left  =  CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i];
                if(i + 1 >= totalMonitors)
                    i = -1 ;// wrap around to the first monitor
            }

        }//for

		/**Proceed to send MSG_ID_MULTI_MON_INFO**/
		m_multi_monitor_info.m_OperationType = 3;
		/**Write the Host only when commensurate IO Streams are active**/

        ArrayList<MonitorInfo> monitorList = m_multi_monitor_info.getAttachedMonitorList();
        int j = 0;
        for(j=0; j<monitorList.size(); j++){
            MonitorInfo info = monitorList.get(j);
            Log.d("DODOMON", "[" + j+ "]" + " Name: " + info.m_monitorName + " Wireless: " + info.m_IsWiresess  + " Index: " + info.m_monitorIndex + " Mon No: " + info.m_monitorNo   + " Shared: " + info.m_SharedMonitor);
        }
        // The object that getMultimonitorDetails first sent with operation 1 is sent again, now
        // with operation type 3, and only when the command stream exists.
        try {
            if(m_CmdOutStream != null)
                m_CmdOutStream.writeObject(m_multi_monitor_info);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the attached-array entry at the index shared now. If the scan made no change,
        // that is still the old index.
        return CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[currentConnectedMonitor];

    }//end of selectNextMonitor


    //**********************************************************************************************************************
    public int selectPreviousMonitor(int origin_monitor_no) {

        // The downward mirror of selectNextMonitor. It moves the shared flag to the previous
        // attached monitor, wrapping from index 0 to 15, sends the update with operation type 3,
        // and returns the attached-array entry at the index shared afterwards.
        int currentConnectedMonitor = 0,
                totalMonitors = 16;

		/**1. Get the status of currently shared monitor**/
        for(int i=0; i < totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iSharedMonitors[i] == 1){
                currentConnectedMonitor = i;
                break;
            }
        }

		/**2. Check the previous monitor on active link**/
        int nextPreSelectIndex = 0;
        if (origin_monitor_no < 0) {

            // A negative origin starts one below the current index, and current 0 starts at 15. A
            // non-negative origin starts at that index itself.
            if (currentConnectedMonitor > 0) {
                nextPreSelectIndex =
                        currentConnectedMonitor   -  1;
            } else {
                nextPreSelectIndex = 15;
            }
        }
        else {
            nextPreSelectIndex = origin_monitor_no;
        }
        // Worked example: shared index 3, attached entry 0 at index 2 and 1 at index 1. The scan
        // clears shared[3] and sets shared[1]. When index 0 is unattached, i becomes 16 and the
        // loop's decrement resumes the scan at 15.
        for(int i = nextPreSelectIndex ; i>=0 ; i--){
            try {
                if(CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] < 1 ){//DISCONNECTED
                    int left  =  CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i];
                    if(i <= 0)
                        i = 16;
                }
                else{
				    /**First disconnect the current shared link**/
                    CEZCmdMultiMonInfo.m_iSharedMonitors[currentConnectedMonitor] = 0;
				    /**Now connect the current active link**/
                    CEZCmdMultiMonInfo.m_iSharedMonitors[i] = 1;
                    currentConnectedMonitor = i;
                    Log.d("FLICK", "selectPreviousMonitor: New preSelectIdx = "+ i);
                    break;
                }
            }
            catch (Exception e){
                // An origin of 16 or more indexes past the arrays. The exception is logged and the
                // scan stops, leaving the shared flags unchanged.
                Log.d("FLICK", "selectPreviousMonitor: exception = "+ e.getMessage());
                e.printStackTrace();
                break;
            }

        }//for

	    /**Proceed to send MSG_ID_MULTI_MON_INFO**/
        m_multi_monitor_info.m_OperationType = 3;
        try {
            if(m_CmdOutStream != null)
                m_CmdOutStream.writeObject(m_multi_monitor_info);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the attached-array entry at the current index, whether or not the scan moved it.
        return CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[currentConnectedMonitor];

    }   //end of selectPreviousMonitor


    //*********************************************************
    public int GetNextMonitorNo(){

        // Runs the same forward search as selectNextMonitor with a negative origin, but changes no
        // shared flag and sends nothing. It only reports the attached-array entry of the monitor
        // that would come next.
        int currentConnectedMonitor = 0,
                totalMonitors = 16;

      /**1. Get the status of currently shared monitor**/
        for(int i=0; i < totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iSharedMonitors[i] == 1){
                currentConnectedMonitor = i;
                break;
            }
        }

      /**2. Check the next monitor on active link**/
        int nextPreSelectIndex = 0;
        {

            if(currentConnectedMonitor < totalMonitors){
                nextPreSelectIndex =
                        1 + currentConnectedMonitor;
            }
            else
                totalMonitors = currentConnectedMonitor;
        }
        // If the current index is 15, the start becomes 16 and the loop is skipped, so the current
        // monitor's entry is returned. Otherwise unattached entries are skipped, wrapping at 16.
        for(int i=  nextPreSelectIndex; i<totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] >= 1){//CONNECTED
                currentConnectedMonitor = i;
                break;
            }
            else{
                int left  =  CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i];
                if(i + 1 >= totalMonitors)
                    i = -1 ;// wrap around to the first monitor
            }

        }//for
        return CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[currentConnectedMonitor];

    }//end of GetNextMonitorNo

//**********************************************************************************************************

    public int GetTotalSharableMonitors(){
        // Counts the entries of the 16 attached slots that are 1 or higher. For example, entries
        // 1, 0, 2 and 0 in the first four slots, with the rest 0, give 2.
        int totalMonitors = 16;
        int sharableMonitors_cnt = 0;
        for(int i=0; i<totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] >= 1)
                sharableMonitors_cnt++;
        }
        return sharableMonitors_cnt;
    }
//********************************************************************************************************************
    public int Get_SharedMonitors_ArrayIndex(){
        // Returns the first index that is both attached (entry at least 1) and shared (flag 1).
        // When no index meets both conditions, 1 is returned.
        int totalMonitors = 16;
        for(int i=0; i<totalMonitors; i++){
            if(CEZCmdMultiMonInfo.m_iIsAttachedToDesktop[i] >= 1){
                if(CEZCmdMultiMonInfo.m_iSharedMonitors [i] == 1)
                    return i;
            }
        }

        return 1/*not found*/;

    }

    /**
     * Uses a fresh CEZCmdMultiMonInfo from the no-argument constructor, so it does not need
     * m_multi_monitor_info to have been set.
     */
    public ArrayList<MonitorInfo> getAttachedMonitorList(){
        CEZCmdMultiMonInfo m_multi_monitor_info_temp = new CEZCmdMultiMonInfo();   /**As it is Not about Operation it will write to any Host**/
        return m_multi_monitor_info_temp.getAttachedMonitorList();
    }
    //********************************************************************************************************************
    public int changeMonitorByNo(int MonitorNo) {
        // Looks for monitors whose m_monitorNo equals MonitorNo and, for each match, calls
        // selectNextMonitor with that monitor's index as the origin, so the scan starts at that
        // monitor itself. The result of the last match is returned, or 1 when nothing matches.
        Log.d("CHMON", "changeMonitorByNo: MonNo = "+ MonitorNo );
        int ret = 1;
        ArrayList<MonitorInfo> attachedMonitorList = new CEZCmdMultiMonInfo().getAttachedMonitorList();
        attachedMonitorList.size();
        for(MonitorInfo mon :attachedMonitorList){
            Log.d("CHMON", "changeMonitorByNo: Mon.m_monitorNo = "+ mon.m_monitorNo );
            if(mon.m_monitorNo == MonitorNo){
                ret = selectNextMonitor(mon.m_monitorIndex);
                Log.d("CHMON", "changeMonitorByNo: Call selectNextMonitor() for Mon.m_monitorIndex = " + mon.m_monitorIndex + "  Mon.m_monitorNo = " + mon.m_monitorNo );
                Log.d("CHMON", "------------------------------");
            }
        }

        return ret;

    }//end of changeMonitorByNo
    //*******************************************************************
    /********Function to Set the Monitor Resolution*********/
    public void SetAddMonitorResolution(String ActualMonitorResulotion)
    {
        // Passes the resolution string to a fresh CEZCmdMultiMonInfo and does not touch
        // m_multi_monitor_info.
        CEZCmdMultiMonInfo m_multi_monitor_info_temp = new CEZCmdMultiMonInfo();   /**As it is Not about Operation it will write to any Host**/
        m_multi_monitor_info_temp.SetAddMonitorResolution(ActualMonitorResulotion);
    }

    // stores the local IP of the connection and the device's model name
    public void setClient(String hostIp) {
        // The device name is the configured m_androidDeviceName when it is non-empty. When it is
        // null or empty, the model name from localDeviceModelName is used instead.
        m_AndroidDeviceIpOnWhichConnectionEstablished = hostIp;
        // to get Model name of devices
        if(CCommonData.m_androidDeviceName==null || CCommonData.m_androidDeviceName.isEmpty())
            this.m_AndroidMachineName 				      = CCommonData.localDeviceModelName();
        else
            this.m_AndroidMachineName = CCommonData.m_androidDeviceName;
    }

    // to get the client information on which we are running
    public void setClientProfile(String name, String email)
    {
        // Both values are stored as given, even null. startAuthentication replaces null with the
        // placeholder before sending.
        m_GuestName      					= name;
        m_GuestEmailId 						= email;
    }

    /**
     * Sends CEZCmdSessionPause with false as the second sendCommand argument. Failures are only
     * logged.
     */
    public void pauseSession(){

        try{
            Log.d("startpausesession","inside");
            CCommonData.sendCommand(new CEZCmdSessionPause(), false);
            Log.d("startpausesession","complete");
        }
        catch(Exception exc)
        {
            Log.d("NET", "Start Pause Session Exception: "+exc.toString());
        }
    }

    /**
     * Sends CEZCmdSessionResume built with the fixed arguments 1, 0 and 1. Failures are only
     * logged.
     */
    public void resumeSession(){
        try{
            Log.d("startresumesession","inside");
            CCommonData.sendCommand(new CEZCmdSessionResume(1,0,1), false);
            Log.d("startresumesession","complete");
        }
        catch(Exception exc){
            Log.d("NET", "Start Pause Session Exception: "+exc.toString());
        }
    }


     /**
     * This method can be called from the app to close the connection with server.
     */

    public void StopSession(){
        // Only sends CEZCmdDisconnect. The sockets stay open and m_bConnected is unchanged until
        // networkClose or the close helpers run.
        try{
            Log.d("DCON", "StopSession() called");

            CCommonData.sendCommand(new CEZCmdDisconnect(), true);
        }
        catch(Exception exc)
        {
            Log.d("DCON","StopSession() Exception = " + exc.toString());
        }
    }

    public boolean getConnectionState(){
        return m_bConnected;
    }

    /**
     * Lets outside code clear the flag. Once it is false, networkClose skips its cleanup.
     */
    public void setConnectionState(boolean bConnectedState){
        m_bConnected = bConnectedState;
    }

    /**
     * Acts only while connected. It clears the flag first, then closes both channels and drops the
     * key-exchange state, so a second call does nothing.
     */
    public void networkClose(){
        if (getConnectionState()){

            Log.d("DCON", "networkClose() called");
            setConnectionState(false);
            closeDataResources();
            closeCmdResources();
            m_DHStruct = null;
        }
    }

    /**
     * Closes the output stream, then the input stream, then the socket. Each field is set to null
     * in a finally block, so a failed close still clears it and repeated calls are harmless.
     * IOExceptions from close are ignored.
     */
    public void closeDataResources() {
        if(m_DataOutStream != null) {
            try{
                m_DataOutStream.close();
            }
            catch(IOException e) {}
            finally {
                m_DataOutStream = null;
            }
        }
        if(m_DataInStream != null) {
            try{
                m_DataInStream.close();
            }
            catch(IOException e) {}
            finally {
                m_DataInStream = null;
            }
        }

        if(m_DataSock != null) {
            try{
                m_DataSock.close();
            }
            catch(IOException e) {}
            finally {
                m_DataSock = null;
            }
        }

    }

    /**
     * Same order and rules as closeDataResources, applied to the command channel's streams and
     * socket.
     */
    public void closeCmdResources() {
        if(m_CmdOutStream != null) {
            try{
                m_CmdOutStream.close();
            }
            catch(IOException e) {}
            finally {
                m_CmdOutStream = null;
            }
        }
        if(m_CmdInStream != null) {
            try{
                m_CmdInStream.close();
            }
            catch(IOException e) {}
            finally {
                m_CmdInStream = null;
            }
        }

        if(m_CmdSock != null) {
            try{
                m_CmdSock.close();
            }
            catch(IOException e) {}
            finally {
                m_CmdSock = null;
            }
        }

    }

    /**
     * Runs the older key exchange on the given socket and returns at once when it is null. The
     * first 16 key slots are reset, the sender's DH message is read, the local intermediate key is
     * sent and the encryption key derived only when DhEnable is 1, and a session key message is
     * then read in both cases.
     */
    public void DHKeyExchange(Socket Local_DataSock) throws Exception {

        if (Local_DataSock == null)
        {
            return;
        }

        EZDHAlgo algo = new EZDHAlgo();
        // initial key, replaced when the DH exchange is enabled
        Constants.ENCRYPTION_KEY[0] ='K';
        Constants.ENCRYPTION_KEY[1] ='E';
        Constants.ENCRYPTION_KEY[2] ='Y';
        Constants.ENCRYPTION_KEY[3] ='_';
        Constants.ENCRYPTION_KEY[4] ='P';
        Constants.ENCRYPTION_KEY[5] ='L';
        Constants.ENCRYPTION_KEY[6] ='A';
        Constants.ENCRYPTION_KEY[7] ='C';
        Constants.ENCRYPTION_KEY[8] ='E';
        Constants.ENCRYPTION_KEY[9] ='H';
        Constants.ENCRYPTION_KEY[10] ='O';
        Constants.ENCRYPTION_KEY[11] ='L';
        Constants.ENCRYPTION_KEY[12] ='D';
        Constants.ENCRYPTION_KEY[13] ='E';
        Constants.ENCRYPTION_KEY[14] ='R';
        Constants.ENCRYPTION_KEY[15] ='_';

        try {
            InputStream i_ReadSoc = Local_DataSock.getInputStream();
            OutputStream o_WriSoc = Local_DataSock.getOutputStream();

            m_DHStruct = new DHKeyExchange();
            m_DHStruct.RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT(i_ReadSoc);

            if(m_DHStruct.DhEnable ==1) {
                // The local intermediate key comes from the sender's generator and modulus and is
                // sent back before the shared key is derived into Constants.ENCRYPTION_KEY from
                // the sender's intermediate key.
                m_DHStruct.RECIVERINTRIM = algo.CreateRecipientInterKey(m_DHStruct.GENERATOR, m_DHStruct.MODULUS);
                m_DHStruct.SEND_MSG_DH_RECEIVER_INTRIM_KEY_STRUCT(o_WriSoc, m_DHStruct.RECIVERINTRIM);
                algo.CreateRecipientEncryptionKey(Constants.ENCRYPTION_KEY, m_DHStruct.SENDERINTRIM);
            }
            // This read happens whether or not DH was enabled, with 16 as the key length, the same
            // number of slots reset above.
            m_DHStruct.RECV_MSG_ID_SESSION_KEY_APPLET(i_ReadSoc, Constants.ENCRYPTION_KEY, 16);

        } catch (Exception ex) {
            // The exception is printed and rethrown, so the caller still sees the failure.
            // m_DHStruct may by then hold a partly filled exchange.
            System.out.println(ex);
            throw ex;
        }
    }

    /**
     * Like DHKeyExchange, but it sends the KEY2 form of the receiver's intermediate key, sets up
     * the cipher keys with InitializeEncryptDecryptKey, and reads no session key message. When
     * DhEnable is not 1, only the sender's message is read.
     */
    public void DHKeyExchangeNew(Socket Local_DataSock) throws Exception {
        if (Local_DataSock == null)
        {
            return;
        }
        Log.d("ATD", "DHKeyExchangeNew()-Start");
        EZDHAlgo algo = new EZDHAlgo();
        // initial key, replaced when the DH exchange is enabled
        Constants.ENCRYPTION_KEY[0] ='K';
        Constants.ENCRYPTION_KEY[1] ='E';
        Constants.ENCRYPTION_KEY[2] ='Y';
        Constants.ENCRYPTION_KEY[3] ='_';
        Constants.ENCRYPTION_KEY[4] ='P';
        Constants.ENCRYPTION_KEY[5] ='L';
        Constants.ENCRYPTION_KEY[6] ='A';
        Constants.ENCRYPTION_KEY[7] ='C';
        Constants.ENCRYPTION_KEY[8] ='E';
        Constants.ENCRYPTION_KEY[9] ='H';
        Constants.ENCRYPTION_KEY[10] ='O';
        Constants.ENCRYPTION_KEY[11] ='L';
        Constants.ENCRYPTION_KEY[12] ='D';
        Constants.ENCRYPTION_KEY[13] ='E';
        Constants.ENCRYPTION_KEY[14] ='R';
        Constants.ENCRYPTION_KEY[15] ='_';

        try {
            InputStream i_ReadSoc = Local_DataSock.getInputStream();
            OutputStream o_WriSoc = Local_DataSock.getOutputStream();
            Log.d("ATD", "RECV- MSG_ID_DH_PUBLIC_SENDER_INTRIM_KEY_APPLET");
            m_DHStruct = new DHKeyExchange();
            m_DHStruct.RECV_MSG_DH_PUBLIC_SENDER_INTRIM_KEY_STRUCT(i_ReadSoc);

            if(m_DHStruct.DhEnable ==1) {
                Log.d("ATD", "DHKeyExchangeNew:DhEnable-True");
                Log.d("ATD", "CreateRecipientInterKey-Start");
                m_DHStruct.RECIVERINTRIM = algo.CreateRecipientInterKey(m_DHStruct.GENERATOR, m_DHStruct.MODULUS);
                Log.d("ATD", "CreateRecipientInterKey-End");
                Log.d("ATD", "Command-SEND-MSG_ID_DH_RECEIVER_INTRIM_KEY2-Start");
                m_DHStruct.SEND_MSG_DH_RECEIVER_INTRIM_KEY2_STRUCT(o_WriSoc, m_DHStruct.RECIVERINTRIM);
                Log.d("ATD", "Command-SEND-MSG_ID_DH_RECEIVER_INTRIM_KEY2-End");

                Log.d("ATD", "CreateRecipientEncryptionKey-Start");
                algo.CreateRecipientEncryptionKey(Constants.ENCRYPTION_KEY, m_DHStruct.SENDERINTRIM);
                Log.d("ATD", "CreateRecipientEncryptionKey-End");
                // This runs only after Constants.ENCRYPTION_KEY holds the derived key.
                // MSG_VERSION_ACK_STRUCT's encrypted path later uses m_DHStruct's m_cipherEncrypt.
                m_DHStruct.InitializeEncryptDecryptKey();
            }
            else{
                Log.d("ATD", "DHKeyExchangeNew:DhEnable-False");
            }
            Log.d("ATD", "DHKeyExchangeNew()-End");
        } catch (Exception ex) {
            Log.d("ATD", "DHKeyExchangeNew()- Exception:"+ex.toString());
            throw ex;
        }
    }

    /**
     * Builds and writes the handshake packet used for ENS connections. The version_mode argument,
     * which networkInit fills with Cookie_Flag, becomes the packet's mode field. Version-check,
     * HAP and DH flags are always 1. Failures are printed and swallowed, with no result returned.
     */
    public void sendAppletMessageToEns(Socket LanSocket,short channelType,String genid, short version_mode) {

        Log.d("Network Manager","sendApplettoEns genid"+genid+" m_clientID"+CCommonData.m_clientID);
        short bIsVersionCheckingRequire = 1;
        short bIsHAPAuthenticationRequire = 1;
        int ens_client_flag = 0;

        int m_ENS_Client_Index;
        try {
            // The client ID flag is 1 only when a positive client ID is already known, for example
            // on a reconnect after an earlier session.
            if (CCommonData.m_clientID>0) {
                ens_client_flag = 1;
            }
            // The ENS client index comes from the profile. For ConnectionType 1, networkInit fills
            // it from GetClientIndex before this call.
            m_ENS_Client_Index = CCommonData.m_OlqManager.m_ProfRecd.m_ClientIndex;
            InputStream i_ReadSoc = LanSocket.getInputStream();
            OutputStream o_WriSoc = LanSocket.getOutputStream();
            MSG_APPLET_CONNCT4_STRUCT msg_applet_conn = new MSG_APPLET_CONNCT4_STRUCT();
            // The same rule as the first connect request: the saved reconnect user ID is sent only
            // on a non-TOOLS reconnect without the keepalive flag, and m_clientID is sent
            // otherwise.
            if(CCommonData.m_reconnect && CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ) {
                if(CCommonData.m_keepalivePcktAfter3Minutes) {
                    msg_applet_conn.setData(version_mode, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_clientID, (short) ens_client_flag, channelType, (short) 1,
                            bIsVersionCheckingRequire, bIsHAPAuthenticationRequire, 1, o_WriSoc, i_ReadSoc);
                } else {
                    msg_applet_conn.setData(version_mode, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_userIdForReconnect, (short) ens_client_flag, channelType, (short) 1,
                            bIsVersionCheckingRequire, bIsHAPAuthenticationRequire, 1, o_WriSoc, i_ReadSoc);
                }
            } else {
                msg_applet_conn.setData(version_mode, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_clientID, (short) ens_client_flag, channelType, (short) 1,
                        bIsVersionCheckingRequire, bIsHAPAuthenticationRequire, 1, o_WriSoc, i_ReadSoc);
            }

            msg_applet_conn.writeData();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The LAN form of the handshake. The ENS client index is always 0, and the DH, version-check
     * and HAP flags come from the caller. It returns 1 when writeData returns and 0 when an
     * exception escapes, and networkInit does not check that value.
     */
    public int sendAppletMessageToLAN(Socket LanSocket,short channelType,String genid, short dhKeyExchangeRequire, short versionCheckRequire, short hapRequire, short cookieFlag, int isSessionKeyNegotiationRequired) {

        Log.d("ATD", "sendAppletMessageToLAN()- Start");
        Log.d("ATD", "sendAppletMessageToLAN- genid:"+genid+", m_clientID:"+CCommonData.m_clientID);

        int result = 1;
        int ens_client_flag = 0;

        int m_ENS_Client_Index;
        try {
            if (CCommonData.m_clientID>0) {
                ens_client_flag = 1;
            }

            m_ENS_Client_Index = 0;
            InputStream i_ReadSoc = LanSocket.getInputStream();
            OutputStream o_WriSoc = LanSocket.getOutputStream();
            MSG_APPLET_CONNCT4_STRUCT msg_applet_conn = new MSG_APPLET_CONNCT4_STRUCT();
            Log.d("ATD", "sendAppletMessageToLAN: Prepare MSG_APPLET_CONNCT4_STRUCT Msg");
            if(CCommonData.m_reconnect && CCommonData.m_OLQMode != CCommonData.OLQModeEnumType.OLQ_MODE_TOOLS ) {
                if(CCommonData.m_keepalivePcktAfter3Minutes) {
                    msg_applet_conn.setData(cookieFlag, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_clientID, (short) ens_client_flag, channelType, dhKeyExchangeRequire,
                            versionCheckRequire, hapRequire, isSessionKeyNegotiationRequired, o_WriSoc, i_ReadSoc);
                } else {
                    msg_applet_conn.setData(cookieFlag, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_userIdForReconnect, (short) ens_client_flag, channelType, dhKeyExchangeRequire,
                            versionCheckRequire, hapRequire, isSessionKeyNegotiationRequired, o_WriSoc, i_ReadSoc);
                }
            } else {
                msg_applet_conn.setData(cookieFlag, (short) 0, (short) 0, (short) 0, (short) 0, genid, m_ENS_Client_Index, CCommonData.m_clientID, (short) ens_client_flag, channelType, dhKeyExchangeRequire,
                        versionCheckRequire, hapRequire, isSessionKeyNegotiationRequired, o_WriSoc, i_ReadSoc);
            }

            msg_applet_conn.writeData();
            Log.d("ATD", "sendAppletMessageToLAN: MSG_APPLET_CONNCT4_STRUCT-Sent");
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("ATD", "sendAppletMessageToLAN: Exception:"+e.toString());
            // Since writeData catches its own exceptions, this branch is reached only by failures
            // before it, such as getting the socket's streams.
            result = 0;
        }
        Log.d("ATD", "sendAppletMessageToLAN(): End, Return:"+result);
        return result;
    }


    /**
     * Wraps MSG_VERSION_ACK_STRUCT and writes it to outStream, returning 1 or 0. Because setData
     * and writeData catch their own exceptions, a failed write inside them still yields 1.
     */
    public int sendVersionInfo(OutputStream outStream, short bIsAESEncrypted, short ProtocolVersionStatus, short ProtocolMajorVersion, short ProtocolMinorVersion,
                               short Version2Status, short Version2MajorVersion, short Version2MinorVersion,
                               short Version3Status, short Version3MajorVersion, short Version3MinorVersion,
                               short Version4Status, short Version4MajorVersion, short Version4MinorVersion) {
        Log.d("ATD", "sendVersionInfo()-Start Version No:"+ProtocolVersionStatus);
        int result;
        try {

            Log.d("ATD", "sendVersionInfo()-Version No:"+ProtocolVersionStatus);
            MSG_VERSION_ACK_STRUCT msg_versionAck = new MSG_VERSION_ACK_STRUCT();
            msg_versionAck.setData(outStream, bIsAESEncrypted, ProtocolVersionStatus, ProtocolMajorVersion, ProtocolMinorVersion,
                    Version2Status, Version2MajorVersion, Version2MinorVersion,
                    Version3Status, Version3MajorVersion, Version3MinorVersion,
                    Version4Status, Version4MajorVersion, Version4MinorVersion);
            msg_versionAck.writeData();

            result = 1;
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.d("ATD", "sendVersionInfo(): Exception:"+e.toString());
            result = 0;
        }
        Log.d("ATD", "sendVersionInfo()-End, Return:"+result);
        return result;
    }

    /**
     * The oldest handshake layout: a 12-byte header (magic, type, body length, AES flag, reserved)
     * followed by a 268-byte body (256-byte ConnectionId, ENS index, client ID, ID flag, channel
     * type). All values are big-endian.
     */
    public class MSG_APPLET_CONNCT_STRUCT {

        /**
         * Written as two bytes, high byte first, like every short in these packets. The same value
         * starts every packet class here.
         */
        short magic 			 		= -17909;
        short  msg_type 			 		= 51;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		 	= 0;
        short  reserved 			 	= 1;
        short  bIs_Encrypted 			 	= 0;
        short  bIs_AESKey 				= 0;
        short  bIs_IVParam 					= 0;
        int bIs_ENS_Client_Index		 	= 0;
        int bIs_Client_ID 				= 0;
        short  bIs_Client_ID_Flg 			 	= 0;
        short  bIs_Channel_Type 		 	= 0;
        String  ConnectionId 		 	= "ConnectionId_Not_Set****";
        OutputStream outStream			= null;
        InputStream inStream			= null;


        public void setData(short bIs_Encrypted,short bIsAES_Encrypted, short  bIs_AESKey, short  bIs_IVParam, String  ConnectionId, int bIs_ENS_Client_Index,
                            int bIs_Client_ID,short bIs_Client_ID_Flg,short bIs_Channel_Type,OutputStream outStream, InputStream inStream) {
            this.bIs_Encrypted              = bIs_Encrypted;
            this.bIs_AESKey                 = bIs_AESKey;
            this.bIs_IVParam                = bIs_IVParam;
            this.ConnectionId               = ConnectionId;
            this.outStream					= outStream;
            this.inStream					= inStream;
            this.bIsAES_Encrypted			= bIsAES_Encrypted;
            this.bIs_ENS_Client_Index       = bIs_ENS_Client_Index;
            this.bIs_Client_ID              = bIs_Client_ID;
            this.bIs_Client_ID_Flg          = bIs_Client_ID_Flg;
            this.bIs_Channel_Type           = bIs_Channel_Type;

            // Fixed at 256 + 4 + 4 + 2 + 2 = 268, the size of the body that writeData emits after
            // the 12-byte header.
            body_lth = 268;
        }

        /**
         * Writes only the low 8 bits of b and logs every byte. Callers pass values already masked
         * with 0xFF.
         */
        public void outwrite(int b) throws Exception {
            Log.d("ATD:","MSG_APPLET_CONNCT_STRUCT Writing: "+ Integer.valueOf(b).toString());
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }

        public void writeData()
        {
            try {
                // Worked example: body_lth 268 is 0x0000010C, so the four length bytes go out as
                // 00 00 01 0C.
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));
                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));
                byte[] b = new byte[256];
                Log.d("NET", "NetworkMgr connid.length1  ->"+ 256);
                // The ID is encoded with the platform default charset and copied into a
                // zero-filled 256-byte buffer, so shorter IDs are padded with zeros. An ID longer
                // than 256 bytes makes arraycopy throw after the header is sent, and the catch
                // below handles it.
                b = ConnectionId.getBytes();
                byte[] buffer = new byte[256];

                System.arraycopy(b, 0, buffer, 0, b.length);

                Log.d("NET", "b.length: "+ Integer.valueOf(b.length).toString());
                Log.d("NET", "NetworkMgr connid.length2  ->"+ 256);
                outStream.write(buffer,0,256);

                outwrite((int)((bIs_ENS_Client_Index >>> 24) & 0xFF));
                outwrite((int)((bIs_ENS_Client_Index >>> 16) & 0xFF));
                outwrite((int)((bIs_ENS_Client_Index >>>  8) & 0xFF));
                outwrite((int)((bIs_ENS_Client_Index >>>  0) & 0xFF));

                Log.d("NET", "NetworkMgr NS_Client_Index:  ->"+ bIs_ENS_Client_Index);

                outwrite((int) ((bIs_Client_ID >>> 24) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 16) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 0) & 0xFF));

                outwrite((int) ((bIs_Client_ID_Flg >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID_Flg >>> 0) & 0xFF));

                outwrite((int) ((bIs_Channel_Type >>> 8) & 0xFF));
                outwrite((int) ((bIs_Channel_Type >>> 0) & 0xFF));


            } catch (Exception e) {
                // Any failure is printed and swallowed, so the caller cannot tell a partial packet
                // from a complete one.
                System.out.println("Network Manager Code Error...Jordan");
                e.printStackTrace();
            }
        }

    }



    /**
     * Extends the first layout with DH, version-check and HAP flags and a mode field, two bytes
     * each, written after channel type.
     */
    public class MSG_APPLET_CONNCT3_STRUCT {

        short magic 			 		= -17909;
        short  msg_type 			 		= 53;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		 	= 0;
        short  reserved 			 	= 1;
        short  bIs_Encrypted 			 	= 0;
        short  bIs_AESKey 				= 0;
        short  bIs_IVParam 					= 0;
        int bIs_ENS_Client_Index		 	= 0;
        int bIs_Client_ID 				= 0;
        short  bIs_Client_ID_Flg 			 	= 0;
        short  bIs_Channel_Type 		 	= 0;
        String  ConnectionId 		 	= "ConnectionId_Not_Set****";
        OutputStream outStream			= null;
        InputStream inStream			= null;
        short bIsDHKeyExchangeRequire	= 0;
        short bIsVersionCheckingRequire	= 0;
        short bIsHAPAuthenticationRequire	= 0;
        short mode = 0;



        public void setData(short VersionMode, short bIs_Encrypted,short bIsAES_Encrypted, short  bIs_AESKey, short  bIs_IVParam, String  ConnectionId, int bIs_ENS_Client_Index,
                            int bIs_Client_ID,short bIs_Client_ID_Flg,short bIs_Channel_Type,short bIsDHKeyExchangeRequire,short bIsVersionCheckingRequire,
                            short bIsHAPAuthenticationRequire,OutputStream outStream, InputStream inStream) {
            this.bIs_Encrypted              = bIs_Encrypted;
            this.bIs_AESKey                 = bIs_AESKey;
            this.bIs_IVParam                = bIs_IVParam;
            this.ConnectionId               = ConnectionId;
            this.outStream					= outStream;
            this.inStream					= inStream;
            this.bIsAES_Encrypted			= bIsAES_Encrypted;
            this.bIs_ENS_Client_Index       = bIs_ENS_Client_Index;
            this.bIs_Client_ID              = bIs_Client_ID;
            this.bIs_Client_ID_Flg          = bIs_Client_ID_Flg;
            this.bIs_Channel_Type           = bIs_Channel_Type;
            this.bIsDHKeyExchangeRequire	= bIsDHKeyExchangeRequire;
            this.bIsVersionCheckingRequire	= bIsVersionCheckingRequire;
            this.bIsHAPAuthenticationRequire	= bIsHAPAuthenticationRequire;

            // 268 + 4 × 2 = 276 bytes of body.
            body_lth = 276;
            this.mode = VersionMode;
        }

        public void outwrite(int b) throws Exception {
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }

        public void writeData()
        {

            try {
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));
                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));
                byte[] b = new byte[256];
                Log.d("NET", "NetworkMgr connid.length1  ->"+ 256);
                b = ConnectionId.getBytes();
                byte[] buffer = new byte[256];

                System.arraycopy(b, 0, buffer, 0, b.length);
                Log.d("NET", "b.length: "+ Integer.valueOf(b.length).toString());
                Log.d("NET", "NetworkMgr connid.length2  ->"+ 256);
                outStream.write(buffer,0,256);

                outwrite(((int)((bIs_ENS_Client_Index >>> 24) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>> 16) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  8) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  0) & 0xFF)));


                Log.d("NET", "NetworkMgr NS_Client_Index:  ->"+ bIs_ENS_Client_Index);

                outwrite((int) ((bIs_Client_ID >>> 24) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 16) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>>  8) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>>  0) & 0xFF));

                outwrite((int) ((bIs_Client_ID_Flg >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID_Flg >>> 0) & 0xFF));

                outwrite((int) ((bIs_Channel_Type >>> 8) & 0xFF));
                outwrite((int) ((bIs_Channel_Type >>> 0) & 0xFF));

                outwrite((int) ((bIsDHKeyExchangeRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsDHKeyExchangeRequire >>> 0) & 0xFF));

                outwrite((int) ((bIsVersionCheckingRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsVersionCheckingRequire >>> 0) & 0xFF));

                outwrite((int) ((bIsHAPAuthenticationRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsHAPAuthenticationRequire >>> 0) & 0xFF));

                // The mode field holds the VersionMode argument of setData and is the last field
                // of the body.
                outwrite((int) ((mode >>> 8) & 0xFF));
                outwrite((int) ((mode >>> 0) & 0xFF));


            } catch (Exception e) {
                System.out.println("Network Manager Code Error...Jordan");
                e.printStackTrace();
            }
        }

    }

        /**
         * The layout both senders use. It inserts a 4-byte key exchange list after channel type
         * and keeps the three flags and mode after it. The body totals 280 bytes.
         */
        public class MSG_APPLET_CONNCT4_STRUCT {

        short magic 			 		= -17909;
        short  msg_type 			 		= 93;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		 	= 0;
        short  reserved 			 	= 1;

        short  bIs_Encrypted 			 	= 0;
        short  bIs_AESKey 				= 0;
        short  bIs_IVParam 					= 0;
        int bIs_ENS_Client_Index		 	= 0;
        int bIs_Client_ID 				= 0;
        short  bIs_Client_ID_Flg 			 	= 0;
        short  bIs_Channel_Type 		 	= 0;
        String  ConnectionId 		 	= "ConnectionId_Not_Set****";
        OutputStream outStream			= null;
        InputStream inStream			= null;

        short bIsDHKeyExchangeRequire	= 0;
        short bIsVersionCheckingRequire	= 0;
        short bIsHAPAuthenticationRequire	= 0;
        /**
         * Defaults to 1, and both senders in this class also pass 1.
         */
        int KeyExchangeProtocol_SessionKeyLen_List	= 1;
        short mode = 0;



        public void setData(short VersionMode, short bIs_Encrypted,short bIsAES_Encrypted, short  bIs_AESKey, short  bIs_IVParam, String  ConnectionId, int bIs_ENS_Client_Index,
                            int bIs_Client_ID,short bIs_Client_ID_Flg,short bIs_Channel_Type,short bIsDHKeyExchangeRequire,short bIsVersionCheckingRequire,short bIsHAPAuthenticationRequire,
                            int KeyExchangeProtocol_SessionKeyLen_List,OutputStream outStream, InputStream inStream) {
            this.bIs_Encrypted              = bIs_Encrypted;
            this.bIs_AESKey                 = bIs_AESKey;
            this.bIs_IVParam                = bIs_IVParam;
            this.ConnectionId               = ConnectionId;
            this.outStream					= outStream;
            this.inStream					= inStream;
            this.bIsAES_Encrypted			= bIsAES_Encrypted;
            this.bIs_ENS_Client_Index       = bIs_ENS_Client_Index;
            this.bIs_Client_ID              = bIs_Client_ID;
            this.bIs_Client_ID_Flg          = bIs_Client_ID_Flg;
            this.bIs_Channel_Type           = bIs_Channel_Type;
            this.bIsDHKeyExchangeRequire	= bIsDHKeyExchangeRequire;
            this.bIsVersionCheckingRequire	= bIsVersionCheckingRequire;
            this.bIsHAPAuthenticationRequire	= bIsHAPAuthenticationRequire;
            this.KeyExchangeProtocol_SessionKeyLen_List	= KeyExchangeProtocol_SessionKeyLen_List;

            // 256 + 4 + 4 + 2 + 2 + 4 + 2 + 2 + 2 + 2 = 280. For example, the length field is sent
            // as 00 00 01 18.
            body_lth = 280;
            this.mode = VersionMode;
        }

        public void outwrite(int b) throws Exception {
            Log.d("ATD:","MSG_APPLET_CONNCT4_STRUCT Writing: "+ Integer.valueOf(b).toString());
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }

        public void writeData()
        {
            try {
                // Logged at protocol level before the first byte. The end log after the catch runs
                // even when the write fails.
                LoggingThread.getLogger().LogProtocol("MSG_APPLET_CONNCT4_STRUCT.writeData", "PROTOCOL PKT Send Start: MSG_ID = " + msg_type + " MSG_ID_APPLET_CONNCT4  Size= "+ body_lth + " Encrypted = " + bIsAES_Encrypted);
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));
                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));
                byte[] b = new byte[256];
                Log.d("NET", "NetworkMgr connid.length1  ->"+ 256);
                b = ConnectionId.getBytes();
                byte[] buffer = new byte[256];

                System.arraycopy(b, 0, buffer, 0, b.length);
                Log.d("NET", "b.length: "+ Integer.valueOf(b.length).toString());
                Log.d("NET", "NetworkMgr connid.length2  ->"+ 256);
                outStream.write(buffer,0,256);

                outwrite(((int)((bIs_ENS_Client_Index >>> 24) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>> 16) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  8) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  0) & 0xFF)));


                Log.d("NET", "NetworkMgr NS_Client_Index:  ->"+ bIs_ENS_Client_Index);

                outwrite((int) ((bIs_Client_ID >>> 24) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 16) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>>  8) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>>  0) & 0xFF));

                outwrite((int) ((bIs_Client_ID_Flg >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID_Flg >>> 0) & 0xFF));

                outwrite((int) ((bIs_Channel_Type >>> 8) & 0xFF));
                outwrite((int) ((bIs_Channel_Type >>> 0) & 0xFF));

                Log.d("MD1", "KeyExchangeProtocol_SessionKeyLen_List:  ->"+ KeyExchangeProtocol_SessionKeyLen_List);

                // The 4-byte list goes between channel type and the DH flag; in the CONNCT3 layout
                // the flags follow channel type directly.
                outwrite(((int)((KeyExchangeProtocol_SessionKeyLen_List >>> 24) & 0xFF)));
                outwrite(((int)((KeyExchangeProtocol_SessionKeyLen_List >>> 16) & 0xFF)));
                outwrite(((int)((KeyExchangeProtocol_SessionKeyLen_List >>>  8) & 0xFF)));
                outwrite(((int)((KeyExchangeProtocol_SessionKeyLen_List >>>  0) & 0xFF)));

                Log.d("MD1", "KeyExchangeProtocol_SessionKeyLen_List:  ->"+ KeyExchangeProtocol_SessionKeyLen_List);

                outwrite((int) ((bIsDHKeyExchangeRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsDHKeyExchangeRequire >>> 0) & 0xFF));

                outwrite((int) ((bIsVersionCheckingRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsVersionCheckingRequire >>> 0) & 0xFF));

                outwrite((int) ((bIsHAPAuthenticationRequire >>> 8) & 0xFF));
                outwrite((int) ((bIsHAPAuthenticationRequire >>> 0) & 0xFF));

                outwrite((int) ((mode >>> 8) & 0xFF));
                outwrite((int) ((mode >>> 0) & 0xFF));


            } catch (Exception e) {
                System.out.println("Network Manager Code Error...Jordan");
                e.printStackTrace();
            }
            LoggingThread.getLogger().LogProtocol("MSG_APPLET_CONNCT4_STRUCT.writeData", "Main Thread - PROTOCOL PKT Send End: MSG_ID = " + msg_type + " MSG_ID_APPLET_CONNCT4  Size= "+ body_lth + " Encrypted = " + bIsAES_Encrypted);

        }

    }



    /**
     * The common header and body, followed by a 2-byte key type, a 2-byte key size and the raw key
     * bytes.
     */
    public class MSG_SENDER_PUBLIC_KEY_STRUCT {

        short magic 			 		= -17909;
        short  msg_type 			 		= 97;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		 	= 0;
        short  reserved 			 	= 1;
        short  bIs_Encrypted 			 	= 0;
        short  bIs_AESKey 				= 0;
        short  bIs_IVParam 					= 0;
        int bIs_ENS_Client_Index		 	= 0;
        int bIs_Client_ID 				= 0;
        short  bIs_Client_ID_Flg 			 	= 0;
        short  bIs_Channel_Type 		 	= 0;
        String  ConnectionId 		 	= "ConnectionId_Not_Set****";
        OutputStream outStream			= null;
        InputStream inStream			= null;

        short publicKeyType;
        short publicKeySize;
        byte[] publicKey;


        public void setData(short bIs_Encrypted,short bIsAES_Encrypted, short  bIs_AESKey, short  bIs_IVParam, String  ConnectionId, int bIs_ENS_Client_Index,
                            int bIs_Client_ID,short bIs_Client_ID_Flg,short bIs_Channel_Type,short publicKeyType,short publicKeySize,byte [] publicKey,
                            OutputStream outStream, InputStream inStream) {
            this.bIs_Encrypted              = bIs_Encrypted;
            this.bIs_AESKey                 = bIs_AESKey;
            this.bIs_IVParam                = bIs_IVParam;
            this.ConnectionId               = ConnectionId;
            this.outStream					= outStream;
            this.inStream					= inStream;
            this.bIsAES_Encrypted			= bIsAES_Encrypted;
            this.bIs_ENS_Client_Index       = bIs_ENS_Client_Index;
            this.bIs_Client_ID              = bIs_Client_ID;
            this.bIs_Client_ID_Flg          = bIs_Client_ID_Flg;
            this.bIs_Channel_Type           = bIs_Channel_Type;

            // body_lth is fixed at 273 and is not worked out from the length of publicKey.
            body_lth = 273;
        }

        public void outwrite(int b) throws Exception {
            Log.d("ATD:","MSG_SENDER_PUBLIC_KEY_STRUCT Writing: "+ Integer.valueOf(b).toString());
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }

        public void writeData()
        {
            try {
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));
                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));
                byte[] b = new byte[256];
                Log.d("NET", "NetworkMgr connid.length1  ->"+ 256);
                b = ConnectionId.getBytes();
                byte[] buffer = new byte[256];

                System.arraycopy(b, 0, buffer, 0, b.length);
                Log.d("NET", "b.length: "+ Integer.valueOf(b.length).toString());
                Log.d("NET", "NetworkMgr connid.length2  ->"+ 256);
                outStream.write(buffer,0,256);

                outwrite(((int)((bIs_ENS_Client_Index >>> 24) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>> 16) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  8) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  0) & 0xFF)));

                Log.d("NET", "NetworkMgr NS_Client_Index:  ->"+ bIs_ENS_Client_Index);

                outwrite((int) ((bIs_Client_ID >>> 24) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 16) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 0) & 0xFF));

                outwrite((int) ((bIs_Client_ID_Flg >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID_Flg >>> 0) & 0xFF));

                outwrite((int) ((bIs_Channel_Type >>> 8) & 0xFF));
                outwrite((int) ((bIs_Channel_Type >>> 0) & 0xFF));


                // Type and size go out big-endian, two bytes each, and the key bytes follow
                // unchanged.
                outwrite((int) ((publicKeyType >>> 8) & 0xFF));
                outwrite((int) ((publicKeyType >>> 0) & 0xFF));
                outwrite((int) ((publicKeySize >>> 8) & 0xFF));
                outwrite((int) ((publicKeySize >>> 0) & 0xFF));

                outStream.write(publicKey,0,publicKey.length);

            } catch (Exception e) {
                System.out.println("Network Manager Code Error...Jordan");
                e.printStackTrace();
            }
        }
    }


    /**
     * The same layout and fixed body length as the sender's public key packet, but with message
     * type 98.
     */
    public class MSG_RECEIVER_PUBLIC_KEY_STRUCT {

        short magic 			 		= -17909;
        short  msg_type 			 		= 98;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		 	= 0;
        short  reserved 			 	= 1;
        short  bIs_Encrypted 			 	= 0;
        short  bIs_AESKey 				= 0;
        short  bIs_IVParam 					= 0;
        int bIs_ENS_Client_Index		 	= 0;
        int bIs_Client_ID 				= 0;
        short  bIs_Client_ID_Flg 			 	= 0;
        short  bIs_Channel_Type 		 	= 0;
        String  ConnectionId 		 	= "ConnectionId_Not_Set****";
        OutputStream outStream			= null;
        InputStream inStream			= null;

        short publicKeyType;
        short publicKeySize;
        byte[] publicKey;


        public void setData(short bIs_Encrypted,short bIsAES_Encrypted, short  bIs_AESKey, short  bIs_IVParam, String  ConnectionId, int bIs_ENS_Client_Index,
                            int bIs_Client_ID,short bIs_Client_ID_Flg,short bIs_Channel_Type,short publicKeyType,short publicKeySize,byte [] publicKey,
                            OutputStream outStream, InputStream inStream) {
            this.bIs_Encrypted              = bIs_Encrypted;
            this.bIs_AESKey                 = bIs_AESKey;
            this.bIs_IVParam                = bIs_IVParam;
            this.ConnectionId               = ConnectionId;
            this.outStream					= outStream;
            this.inStream					= inStream;
            this.bIsAES_Encrypted			= bIsAES_Encrypted;
            this.bIs_ENS_Client_Index       = bIs_ENS_Client_Index;
            this.bIs_Client_ID              = bIs_Client_ID;
            this.bIs_Client_ID_Flg          = bIs_Client_ID_Flg;
            this.bIs_Channel_Type           = bIs_Channel_Type;

            body_lth = 273;
        }

        public void outwrite(int b) throws Exception {
            Log.d("ATD:","MSG_RECEIVER_PUBLIC_KEY_STRUCT Writing: "+ Integer.valueOf(b).toString());
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }

        public void writeData()
        {
            try {
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));
                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));
                byte[] b = new byte[256];
                Log.d("NET", "NetworkMgr connid.length1  ->"+ 256);
                b = ConnectionId.getBytes();
                byte[] buffer = new byte[256];

                System.arraycopy(b, 0, buffer, 0, b.length);
                Log.d("NET", "b.length: "+ Integer.valueOf(b.length).toString());
                Log.d("NET", "NetworkMgr connid.length2  ->"+ 256);
                outStream.write(buffer,0,256);

                outwrite(((int)((bIs_ENS_Client_Index >>> 24) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>> 16) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  8) & 0xFF)));
                outwrite(((int)((bIs_ENS_Client_Index >>>  0) & 0xFF)));

                Log.d("NET", "NetworkMgr NS_Client_Index:  ->"+ bIs_ENS_Client_Index);

                outwrite((int) ((bIs_Client_ID >>> 24) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 16) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID >>> 0) & 0xFF));

                outwrite((int) ((bIs_Client_ID_Flg >>> 8) & 0xFF));
                outwrite((int) ((bIs_Client_ID_Flg >>> 0) & 0xFF));

                outwrite((int) ((bIs_Channel_Type >>> 8) & 0xFF));
                outwrite((int) ((bIs_Channel_Type >>> 0) & 0xFF));


                outwrite((int) ((publicKeyType >>> 8) & 0xFF));
                outwrite((int) ((publicKeyType >>> 0) & 0xFF));
                outwrite((int) ((publicKeySize >>> 8) & 0xFF));
                outwrite((int) ((publicKeySize >>> 0) & 0xFF));

                outStream.write(publicKey,0,publicKey.length);

            } catch (Exception e) {
                System.out.println("Network Manager Code Error...Jordan");
                e.printStackTrace();
            }
        }
    }

    /**
     * A 12-byte header followed by twelve shorts: a status, major and minor version for each of
     * four version groups. When bIsAES_Encrypted is 1, the body is prebuilt in byteDataArray and
     * encrypted as one block.
     */
    public class MSG_VERSION_ACK_STRUCT {

        short magic 			 	    = -17909;
        short  msg_type 			 	= 23;
        int body_lth 			 		= 0;
        short  bIsAES_Encrypted 		= 0;
        short  reserved 			 	= 1;
        OutputStream outStream		    = null;
        byte[] byteDataArray;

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


        public void setData(OutputStream outStream, short bIsAESEncrypted, short ProtocolVersionStatus, short ProtocolMajorVersion, short ProtocolMinorVersion,
                            short Version2Status, short Version2MajorVersion, short Version2MinorVersion,
                            short Version3Status, short Version3MajorVersion, short Version3MinorVersion,
                            short Version4Status, short Version4MajorVersion, short Version4MinorVersion) {

            this.bIsAES_Encrypted           = bIsAESEncrypted;
            this.outStream					= outStream;

            this.ProtocolVersionStatus      = ProtocolVersionStatus;
            this.ProtocolMajorVersion       = ProtocolMajorVersion;
            this.ProtocolMinorVersion       = ProtocolMinorVersion;

            this.Version2Status             = Version2Status;
            this.Version2MajorVersion       = Version2MajorVersion;
            this.Version2MinorVersion       = Version2MinorVersion;

            this.Version3Status             = Version3Status;
            this.Version3MajorVersion       = Version3MajorVersion;
            this.Version3MinorVersion       = Version3MinorVersion;

            this.Version4Status             = Version4Status;
            this.Version4MajorVersion       = Version4MajorVersion;
            this.Version4MinorVersion       = Version4MinorVersion;


            // Twelve shorts of 2 bytes each make a 24-byte body.
            body_lth                        = 24;

            // Worked example: 24 % 16 is 8, so body_lth becomes 24 / 16 × 16 + 16 = 32. The buffer
            // is 32 bytes, and its last 8 bytes stay zero.
            if (bIsAES_Encrypted == 1)
            {
                // pad the body to a whole number of 16 byte cipher blocks
                if ((body_lth % 16) != 0)
                    body_lth = (body_lth / 16) *
                            16 + 16;
                Log.d("ATD", "sendVersionInfo body_lth:"+body_lth);

                byteDataArray = new byte[body_lth];

                try {
                    //Prepare the Buffer
                    int index = 0;
                    // Each call fills two bytes starting at index, so the twelve calls cover bytes
                    // 0 to 23 in the same order the plain path writes them.
                    WriteByteArray(index, ProtocolVersionStatus); index += 2;
                    WriteByteArray(index, ProtocolMajorVersion);  index += 2;
                    WriteByteArray(index, ProtocolMinorVersion);  index += 2;

                    WriteByteArray(index, Version2Status);        index += 2;
                    WriteByteArray(index, Version2MajorVersion);  index += 2;
                    WriteByteArray(index, Version2MinorVersion);  index += 2;

                    WriteByteArray(index, Version3Status);        index += 2;
                    WriteByteArray(index, Version3MajorVersion);  index += 2;
                    WriteByteArray(index, Version3MinorVersion);  index += 2;

                    WriteByteArray(index, Version4Status);        index += 2;
                    WriteByteArray(index, Version4MajorVersion);  index += 2;
                    WriteByteArray(index, Version4MinorVersion);  index += 2;

                } catch (Exception ex)
                {
                    Log.d("ATD", "sendVersionInfo()- setData Exception:"+ex.toString());
                }
            }
        }

        public void outwrite(int b) throws Exception {
            try
            {
                outStream.write((byte)b);
            }
            catch(Exception e){
                throw e;
            }
        }
        /**
         * Stores data high byte first at start and start + 1. For example, 0x0102 becomes 01 02.
         * The byte casts keep only the low 8 bits of each shift.
         */
        public void WriteByteArray(int start, short data) {
            try{

                byteDataArray[start++]   = (byte) (data >>8);
                byteDataArray[start++]   = (byte) (data >>0);
            }catch(Exception exception){
                throw exception;
            }
        }

        public void writeData()
        {
            try {
                outwrite((int) ((magic >>> 8) & 0xFF));
                outwrite((int) ((magic >>> 0) & 0xFF));
                outwrite((int) ((msg_type >>> 8) & 0xFF));
                outwrite((int) ((msg_type >>> 0) & 0xFF));

                // In encrypted mode this length is the padded value, for example 32, not 24.
                outwrite((int) ((body_lth >>> 24) & 0xFF));
                outwrite((int) ((body_lth >>> 16) & 0xFF));
                outwrite((int) ((body_lth >>> 8) & 0xFF));
                outwrite((int) ((body_lth >>> 0) & 0xFF));

                outwrite((int) ((bIsAES_Encrypted >>> 8) & 0xFF));
                outwrite((int) ((bIsAES_Encrypted >>> 0) & 0xFF));

                outwrite((int) ((reserved >>> 8) & 0xFF));
                outwrite((int) ((reserved >>> 0) & 0xFF));


                // The whole padded buffer goes through m_cipherEncrypt, and body_lth bytes of the
                // output are written, so the cipher must return at least that many. If no key
                // exchange has filled m_DHStruct, the null access is caught below.
                if (bIsAES_Encrypted == 1)
                {
                    Log.d("ATD", "sedndVersionInfo()- Write Encrypted Mode");
                    byte[] cypherData = CEZNetworkManager.this.m_DHStruct.m_cipherEncrypt.doFinal(byteDataArray, 0, body_lth);
                    outStream.write(cypherData,0,body_lth);
                } else
                {
                    Log.d("ATD", "sedndVersionInfo()- Write Without Encryption");
                    // The plain path writes the same twelve shorts directly, and body_lth stays 24
                    // because no padding was applied.
                    outwrite((int) ((ProtocolVersionStatus >>> 8) & 0xFF));
                    outwrite((int) ((ProtocolVersionStatus >>> 0) & 0xFF));
                    outwrite((int) ((ProtocolMajorVersion >>> 8) & 0xFF));
                    outwrite((int) ((ProtocolMajorVersion >>> 0) & 0xFF));
                    outwrite((int) ((ProtocolMinorVersion >>> 8) & 0xFF));
                    outwrite((int) ((ProtocolMinorVersion >>> 0) & 0xFF));

                    outwrite((int) ((Version2Status >>> 8) & 0xFF));
                    outwrite((int) ((Version2Status >>> 0) & 0xFF));
                    outwrite((int) ((Version2MajorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version2MajorVersion >>> 0) & 0xFF));
                    outwrite((int) ((Version2MinorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version2MinorVersion >>> 0) & 0xFF));

                    outwrite((int) ((Version3Status >>> 8) & 0xFF));
                    outwrite((int) ((Version3Status >>> 0) & 0xFF));
                    outwrite((int) ((Version3MajorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version3MajorVersion >>> 0) & 0xFF));
                    outwrite((int) ((Version3MinorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version3MinorVersion >>> 0) & 0xFF));

                    outwrite((int) ((Version4Status >>> 8) & 0xFF));
                    outwrite((int) ((Version4Status >>> 0) & 0xFF));
                    outwrite((int) ((Version4MajorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version4MajorVersion >>> 0) & 0xFF));
                    outwrite((int) ((Version4MinorVersion >>> 8) & 0xFF));
                    outwrite((int) ((Version4MinorVersion >>> 0) & 0xFF));
                }
            } catch (Exception e) {
                // Write and cipher failures are logged here and not passed up, so sendVersionInfo
                // still returns 1.
                Log.d("ATD", "sendVersionInfo()- Exception:"+e.toString());
                e.printStackTrace();
            }
        }
    }


}//end of class CEZNetworkManager
