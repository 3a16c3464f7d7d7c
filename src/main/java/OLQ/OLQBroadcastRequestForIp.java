/*
 * Discovers peers on the local network by broadcasting UDP requests to port 50620 and collecting
 * their replies. Each of the three entry points closes any socket left in the shared m_olqSocket
 * field, binds a fresh broadcast socket to that port, and works out the broadcast address through
 * getCodecIpAddress and getBroadcastAddress. Each then alternates blocking reads with
 * re-broadcasts whenever a read times out. RequestandRecv builds its own packets and parses
 * replies in getData, recording machines in m_PrArrayDiscoveryServerTemp; the other two hand
 * packets to protocol message classes and report through an OlqMachineCallbackInterface.
 * CleanupSocket closes the shared socket from outside, which makes a blocked read throw and ends
 * that loop.
 */
package OLQ;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Class that broadcasts discovery requests over the local network over UDP
 * and hands the responses back to the application layer.
 */
public class OLQBroadcastRequestForIp {

    public CallbackInterface obj;
    /**
     * Machines found by RequestandRecv; it is replaced by a new empty list at the start of every
     * RequestandRecv call, so results from an earlier run are dropped.
     */
    public ArrayList<ProfileRecord> m_PrArrayDiscoveryServerTemp = null;
    /**
     * Message type codes written at byte offset 8 of each packet: requests 1 and 2, and their
     * matching responses 3 and 4. getData accepts only the response paired with the request sent.
     */
    final int RA_REQUEST = 1;
    final int MEETING_REQUEST = RA_REQUEST + 1;
    final int RA_RESPONSE = MEETING_REQUEST + 1;
    final int MEETING_RESPONSE = RA_RESPONSE + 1;
    /**
     * Read timeouts in milliseconds. FIRST is the initial wait, NEXT applies after the first
     * timeout, and LATER applies from the fourth timeout on; SHARECODE is the fixed wait used by
     * the share-code search.
     */
    final int FIRST_TIMEOUT = 3000;
    final int NEXT_TIMEOUT = 5000;
    final int LATER_TIMEOUT = 15000;
    final int SHARECODE_TIMEOUT = 2000;
    /**
     * Used both as the local port every entry point binds to and as the destination port of each
     * broadcast. A second socket cannot bind it while one is open, which is why each entry point
     * closes m_olqSocket first.
     */
    static final int DEFAULT_UDP_PORT = 50620;
    /**
     * Most recent socket opened by an entry point; it is shared so CleanupSocket or the next call
     * can close it and unblock a pending receive.
     */
    DatagramSocket m_olqSocket = null;
    /**
     * Count of timeouts in the current loop. It is reset to 0 each time a socket is bound, chooses
     * the next read timeout, and for share codes sets the stop point.
     */
    int m_broadcastCount = 0;
    /**
     * Last order number handed out by getData. Unlike the list, it is never reset, so numbers keep
     * rising across RequestandRecv calls.
     */
    public int m_Counter = 0;
	Context m_context = null;
	/**
	 * Receives each record getData parses for RA requests; the two callback-based entry points
	 * overwrite it with the instance they are given.
	 */
	public OlqMachineCallbackInterface mCallBackDiscoveryMachine = null;

	/**
     * Constructor taking the context used to reach the WiFi and connectivity services.
     */
	public OLQBroadcastRequestForIp(Context context) {
		LoggingThread.getLogger().LogDebug("OLQBroadcastRequestForIp", "Constructor");
		m_context = context;
    }

    public void setObj(CallbackInterface obj) {
        this.obj = obj;
    }

	public void setDiscoveryCallBackObj(OlqMachineCallbackInterface discoverycallbackInstance ) {
		this.mCallBackDiscoveryMachine = discoverycallbackInstance;
	}

    /*
     * Broadcasts a request of the given type (1 RA request, 2 meeting request)
     * and keeps re-broadcasting on every read timeout until a matching
     * response has been handled.
     */
    public void RequestandRecv(String controllerName, String userName, int requestType, String meetingID, String joinParams, AsyncTask task_discovery) {
        // Null arguments become empty strings, so each string field the request carries is still
        // written with its terminator.
        String tmpMeetingID = "";
        String tmpUserName = "";
        String tmpJoinParams = "";
		String tmpControllerName = "";

		Log.d("BCAST", "Broadcast Thread Disco IN" );
        try {
            if (joinParams != null) {
                tmpJoinParams = joinParams;
            }
            if (meetingID != null) {
                tmpMeetingID = meetingID;
            }
            if (userName != null) {
                tmpUserName = userName;
            }
            if (controllerName != null) {
                tmpControllerName = controllerName;
            }
			m_PrArrayDiscoveryServerTemp = new ArrayList<ProfileRecord>();

            // Receive buffer shared by every read in the loop; getData parses each reply in place
            // from offset 0.
            byte e[] = new byte[1024];
            byte sendData[] = null;

            // Fetch ReqType as byte array, then add to buffer.
            byte reqTypeArr[] = intToByteArray(requestType);

            // Fetch Zero int for ID and for status as byte arrays.
            byte zeroINTArr[] = intToByteArray(0);
            byte IDintArr[] = intToByteArray(0);
            // Packet layout: three big-endian ints (status 0, ID 0, type) fill the first 12 bytes.
            // Each string follows as two bytes per char, high byte first, then a two-byte zero
            // terminator.
            if (requestType == RA_REQUEST) {
                /*
                 * RA request: controller name and user name.
                 */
                int bufferSize = zeroINTArr.length + IDintArr.length
                        + reqTypeArr.length;
                if (tmpControllerName != null) {
					// Each string takes two bytes per char plus two for its terminator. For
					// controller "ab" and user "c" the size is 12 + 6 + 4 = 22 bytes.
					bufferSize += (tmpControllerName.length() + 1) * 2;

                }
                if (tmpUserName != null) {
                    bufferSize += (tmpUserName.length() + 1) * 2;
                }

				// Construct buffer and add INTs and STRINGS.
                sendData = new byte[bufferSize];

				// Add IDs and STATUS as empty.
				int atIndex = 0;
				// AddInttoBuffer returns the next free index, so these three calls fill offsets 0,
				// 4 and 8.
				atIndex = AddInttoBuffer(sendData, atIndex, 0); // Status.
				atIndex = AddInttoBuffer(sendData, atIndex, 0); // ID.
				atIndex = AddInttoBuffer(sendData, atIndex, requestType); // Request Type.

				if (tmpControllerName != null) {
					// The terminator bytes are never written: they stay zero because the new array
					// is zero-filled and AddStringtoBuffer only skips past them.
					atIndex = AddStringtoBuffer(sendData, atIndex, tmpControllerName);
                }
                if (tmpUserName != null) {
					atIndex = AddStringtoBuffer(sendData, atIndex, tmpUserName);
                }
            } else {
                /*
                 * Meeting request: controller name, join parameters and meeting ID.
                 */
                int bufferSize = zeroINTArr.length + IDintArr.length
                        + reqTypeArr.length;
                // Meeting requests carry controller name, join parameters and meeting ID in that
                // order. The size summed here must cover every string written below, or
                // AddStringtoBuffer writes past the array end.
                if (tmpControllerName != null) {
                    bufferSize += (tmpControllerName.length() + 1) * 2;
                }
                if (tmpJoinParams != null) {
                    bufferSize += (tmpJoinParams.length() + 1) * 2;
                }

                if (tmpMeetingID != null) {
                    bufferSize += (tmpMeetingID.length() + 1) * 2;
                }
                sendData = new byte[bufferSize];

                int atIndex = 0;
                atIndex = AddInttoBuffer(sendData, atIndex, 0); // Status.
                atIndex = AddInttoBuffer(sendData, atIndex, 0); // ID.
                atIndex = AddInttoBuffer(sendData, atIndex, requestType); // Request Type.

                if (tmpControllerName != null) {
                    atIndex = AddStringtoBuffer(sendData, atIndex, tmpControllerName);
                }

                if (tmpJoinParams != null) {
                    atIndex = AddStringtoBuffer(sendData, atIndex, tmpJoinParams);
                }

                if (tmpMeetingID != null) {
                    atIndex = AddStringtoBuffer(sendData, atIndex, tmpMeetingID);
                }
            }

            DatagramPacket sendPkt = null;
            // The receive packet wraps the whole 1024-byte buffer, so a longer reply is cut off at
            // that size.
            DatagramPacket recvPkt = new DatagramPacket(e, 0, e.length);
            DatagramSocket ownSocket = null;
            try {

                // A socket left by an earlier or still-running call must be closed first, since
                // binding a second socket to the fixed port fails. Closing it also ends that
                // call's blocked receive.
                if (m_olqSocket != null) {
                    LoggingThread
                            .getLogger()
                            .LogDebug("OLQBroadcastRequestforIp", "m_olqSocket Closed");
                    m_olqSocket.close();
                    m_olqSocket = null;
                }
                // The local is what this call reads from and closes, so another call replacing the
                // shared field does not change which socket this loop uses.
                m_olqSocket = ownSocket = new DatagramSocket(DEFAULT_UDP_PORT);
                LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
                        "m_olqSocket Bound to " + DEFAULT_UDP_PORT);
                m_broadcastCount = 0;
                ownSocket.setBroadcast(true);

                WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
                ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo infos = connManager.getActiveNetworkInfo();
                // type holds either the WiFi address as an int, or 13 or 0 when not connected;
                // getBroadcastAddress handles both cases.
                int type = getCodecIpAddress(wifiManager, infos);

                // One packet object is built once and resent on every timeout.
                sendPkt = new DatagramPacket(sendData, sendData.length,
                        getBroadcastAddress(wifiManager, type), DEFAULT_UDP_PORT);

	            Log.d("BCAST", "Broadcasting Discovery Packet" );
                ownSocket.send(sendPkt);
                ownSocket.setSoTimeout(FIRST_TIMEOUT);
                boolean bExitFromDiscovery = false;

				/*
				 * Listens for responses until getData reports that discovery is done;
				 * a read timeout only re-broadcasts the request.
				 */
                while (!bExitFromDiscovery) {
                    // If recv Exception, Keep recieving, till u get a packet.
                    boolean flagval = true;
                    // The inner loop repeats until a packet actually arrives. A timeout never
                    // leaves it; only an exception from receive or send does.
                    while (flagval) {
                        try {
	                        Log.d("BCAST", "Going to wait for read" );
                            ownSocket.receive(recvPkt);
	                        Log.d("BCAST", "Received Response" );
                        } catch (SocketTimeoutException eb) {
	                        Log.d("BCAST", "Exception in Read: " + eb.toString() );
							// Timeout schedule: after timeout 1 the wait becomes 5 s, and timeouts
							// 2 and 3 keep 5 s. From timeout 4 on, each wait is 15 s, and every
							// timeout rebroadcasts the same packet.
							m_broadcastCount++;
                            if (m_broadcastCount == 1)
                                ownSocket.setSoTimeout(NEXT_TIMEOUT);
                            else if (m_broadcastCount >= 4) {
                                ownSocket.setSoTimeout(LATER_TIMEOUT);
                            }
	                        Log.d("BCAST", "Broadcasting Discovery Packet" );
                            ownSocket.send(sendPkt);

                            flagval = true;
                            continue;
                        }

                        // The sender address comes from the packet, not the payload, and becomes
                        // the record's host name.
                        String hostIP = recvPkt.getAddress().getHostAddress();
	                    Log.d("BCAST", "Discovery Response Received from: " + hostIP );

                        // getData returns true only for a valid meeting reply. RA replies always
                        // yield false, so an RA search keeps listening until the socket is closed
                        // or fails.
                        bExitFromDiscovery = getData(e, hostIP, requestType, task_discovery);
                        flagval = false;
                    }
                }

            } catch (SocketException se) {
                Log.d("BCAST", "OLQBroadcastRequestforIp SocketException 1: "
                        + se.toString());

            } catch (IOException ex) {
                Log.d("BCAST", "OLQBroadcastRequestforIp IOException 2: "
                        + ex.toString());
            }

            // Close only this call's socket, and clear the shared field only if it still refers to
            // it, so a socket opened meanwhile by another call stays in place.
            if (ownSocket != null) {
                LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
                        "m_olqSocket Closed");
                ownSocket.close();
                if (m_olqSocket == ownSocket) m_olqSocket = null;
            }
        } catch (Exception ex)
        {
            Log.d("BCAST", "OLQBroadcastRequestforIp Exception 3: "
                    + ex.toString());
        }

	    Log.d("BCAST", "Exiting Discovery Thread" );
    }

	/**
	 * Meant to be called from another thread: a loop blocked in receive on this socket then gets a
	 * SocketException and runs its own cleanup.
	 */
	public void CleanupSocket() {
		if (m_olqSocket != null) {
			LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp", "m_olqSocket Closed");
			m_olqSocket.close();
			m_olqSocket = null;
		}
	}

    private static int inetAddressToInt(Inet4Address inetAddr) {

        byte[] addr = inetAddr.getAddress();

        return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16)
                | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
    }

    /**
     * Find the Broadcast Address to send to; uses the 192.168.43.0/24
     * subnet if WiFi is in AP mode.
     */
    private InetAddress getBroadcastAddress(WifiManager wm, int type) throws IOException {
        if (type == 13) {
            int codec = inetAddressToInt((Inet4Address) InetAddress
                    .getByName("192.168.43.1"));
            int netmask = inetAddressToInt((Inet4Address) InetAddress
                    .getByName("255.255.255.0"));
            // Bits under the mask are kept and all others set: (0x012BA8C0 & 0x00FFFFFF) |
            // 0xFF000000 = 0xFF2BA8C0.
            int broadcast = (codec & netmask) | ~netmask;
            byte[] quads = new byte[4];
            // Shifting by 0, 8, 16 and 24 takes the lowest byte first, so 0xFF2BA8C0 yields
            // 192.168.43.255.
            for (int k = 0; k < 4; k++) {
                quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
            }
            return InetAddress.getByAddress(quads);
        }

        DhcpInfo dhcp = wm.getDhcpInfo();
        if (dhcp == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        // Here type is the address int from getCodecIpAddress, or 0, masked with the DHCP netmask
        // the same way as above.
        int broadcast = (type & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++) {
            quads[k] = (byte) ((broadcast >> k * 8) & 0xff);
        }
        return InetAddress.getByAddress(quads);
    }

    /**
     * Returns Codec Address, if WiFi in AP mode, returns 13, otherwise 0.
     */
    public static int getCodecIpAddress(WifiManager wm, NetworkInfo info) {

        // When the active network reports connected, the WiFi address int is returned. Otherwise
        // the access-point state decides between 13 and 0.
        WifiInfo wifiInfo = wm.getConnectionInfo();
        if (info != null && info.isConnected()) {
            return wifiInfo.getIpAddress();
        }
        else {// Check whether WiFi AP is enabled or disabled

            // getWifiApState is looked up by reflection. If it is missing or the call fails, state
            // stays -1 and the method returns 0.
            Method method = null;
            try {
                method = wm.getClass()
                        .getDeclaredMethod("getWifiApState");
            } catch (NoSuchMethodException ex) {

                ex.printStackTrace();

            }

            if (method != null) {

                // setAccessible lets the invoke below proceed even when the method is not public.
                method.setAccessible(true);
            }
            int state = -1;
            try {
                if (method != null) {
                    state = (Integer) method.invoke(wm);
                }
            } catch (IllegalArgumentException ex) {

                ex.printStackTrace();

            } catch (IllegalAccessException ex) {

                ex.printStackTrace();

            } catch (InvocationTargetException ex) {

                ex.printStackTrace();

            }
            if (state == 13) {
                Log.d("DISCOVERY", "wifiAP is enabled");
                return 13;
            }

        }

        return 0;
    }

    /**
     * Treats byte 0 as the lowest-order octet. {192,168,43,1} gives 192 + 168·256 + 43·65536 +
     * 1·16777216 = 19638464, the same value inetAddressToInt produces.
     */
    public static int convertIP2Int(byte[] ipaddrArr) {
        double result = 0;
        for (int i = 3; i >= 0; i--) {
            int count = i;
            int num = Integer.valueOf(ipaddrArr[i] & 0xff);
            result = result + num * Math.pow(256, count);
        }
        // Narrowing through long keeps the low 32 bits, so sums of 2^31 or more wrap to negative
        // ints. A direct double-to-int cast would clamp them at Integer.MAX_VALUE instead.
        return (int) (long) result;
    }

    /**
     * Big-endian: the highest byte goes first, so 3 becomes {0, 0, 0, 3}. byteArrayToInt reads it
     * back the same way.
     */
    private static byte[] intToByteArray(int value) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int offset = (b.length - 1 - i) * 8;
            b[i] = (byte) ((value >>> offset) & 0xFF);
        }
        return b;
    }

    /**
     * Fetch a NUL-terminated string from Buffer; returns null if no terminator is found.
     */
    private String getStringFromByteBuffer(ByteBuffer buffer) {
        String stringFromByteBuffer = null;
        StringBuilder tempBuffer = new StringBuilder();
        // Reads two-byte chars in the buffer's default big-endian order, matching
        // AddStringtoBuffer, and stops at the first zero char. It yields null if fewer than two
        // bytes remain before one is found, and an empty string if the first char is zero.
        while (buffer != null && buffer.remaining() >= 2) {
            char tempChar = buffer.getChar();
            if (tempChar == '\0') {
                stringFromByteBuffer = tempBuffer.toString();
                break;
            } else
                tempBuffer.append(tempChar);
        }
        return stringFromByteBuffer;
    }

    private boolean getData(byte[] e, String hostIP, int reqType,
                            AsyncTask task_discovery) {
        boolean retFlag = false;
        ProfileRecord profileRecordObject = null;
        // Bytes 8 to 11 hold the message type, in the same layout the request uses.
        int responseType = byteArrayToInt(e, 8);
        // Only a reply paired with the request type (1 with 3, 2 with 4) is parsed; any other
        // packet leaves the record null.
        if ((reqType == RA_REQUEST && responseType == RA_RESPONSE)
                || (reqType == MEETING_REQUEST && responseType == MEETING_RESPONSE)) {
            // Payload: "host:port", machine name, machine ID.
            ByteBuffer buffer = ByteBuffer.allocate(e.length);
            buffer.put(e);
            // Skipping 12 bytes passes the status, ID and type ints, so string reading starts at
            // the payload.
            buffer.position(12);

            String address = getStringFromByteBuffer(buffer);
            // The first string must have the form host:port with a numeric port, or the reply is
            // dropped and false returned. Only the port is kept; the host comes from hostIP.
            String[] wrapper = (address != null) ? address.split(":") : new String[0];
            if (wrapper.length < 2) {
                return retFlag;
            }
            int hostPort;
            try {
                hostPort = Integer.parseInt(wrapper[1]);
            } catch (NumberFormatException nfe) {
                return retFlag;
            }

            profileRecordObject = new ProfileRecord();

            profileRecordObject.m_HostName = hostIP;
            profileRecordObject.m_HostPort = hostPort;

            // The machine name may be null if unterminated. The machine ID must be present, since
            // it is the key used for de-duplication below.
            profileRecordObject.m_MachineName = getStringFromByteBuffer(buffer);
            profileRecordObject.m_MachineId = getStringFromByteBuffer(buffer);
            if (profileRecordObject.m_MachineId == null) {
                return retFlag;
            }

            profileRecordObject.m_Mode = 8;
            profileRecordObject.m_HostGroup = 2;

			// Check if it still exists and fetch order NO.
            boolean pMode = true;
            // A known machine ID is replaced by the new record, which keeps the old order number
            // but moves to the end of the list.
            if (m_PrArrayDiscoveryServerTemp != null) {
                for (int i = 0; i < m_PrArrayDiscoveryServerTemp.size(); i++) {
                    // If the entry exists, replace it and keep its order number.
                    if (profileRecordObject.m_MachineId
                            .equals(m_PrArrayDiscoveryServerTemp.get(i).m_MachineId)) {
                        profileRecordObject.m_OrderNO = m_PrArrayDiscoveryServerTemp
                                .get(i).m_OrderNO;
                        m_PrArrayDiscoveryServerTemp.remove(i);
                        m_PrArrayDiscoveryServerTemp.add(profileRecordObject);
                        pMode = false;
                        break;
                    }
                }
            }

            // If no machine entry exists, add it with a new order number.
            if (pMode) {
                // New machines get the next counter value, so the first machine seen gets 1, the
                // next 2, and so on.
                m_Counter++;
                profileRecordObject.m_OrderNO = m_Counter;
                m_PrArrayDiscoveryServerTemp.add(profileRecordObject);
            }

            // A valid meeting reply ends the search by returning true.
            if (reqType == MEETING_REQUEST) {
                return true;
            }
        }

        // For RA requests, a parsed record goes to the callback, and false is returned either way
        // so listening continues.
        if (reqType == RA_REQUEST) {
			Log.d("NEW", "CAllBack triggered");
			if (mCallBackDiscoveryMachine != null && profileRecordObject != null) {
				mCallBackDiscoveryMachine.CallBackDiscoveryMachine(profileRecordObject);
			}
			return retFlag;
		}
        return retFlag;
    }

    /**
     * Reads four bytes big-endian starting at offset. Each byte lands in its own 8-bit slot, so
     * the additions never carry.
     */
    private static int byteArrayToInt(byte[] b, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = (4 - 1 - i) * 8;
            value += (b[i + offset] & 0x000000FF) << shift;
        }
        return value;
    }

    /**
     * Writes each char high byte first and returns an index two bytes past the last char, leaving
     * the terminator slot untouched. The buffer must already be zero there and large enough, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private int AddStringtoBuffer(byte[] buffer, int startIndex, String string) {
        char[] tmpCharArr = string.toCharArray();
        for (int i = 0; i < tmpCharArr.length; i++) {
            buffer[startIndex + (2 * i)] = (byte) ((tmpCharArr[i] >> 8) & 0xFF);
            buffer[startIndex + (2 * i) + 1] = (byte) (tmpCharArr[i] & 0xFF);
        }
        startIndex += (tmpCharArr.length + 1) * 2;
        return startIndex;
    }

    /**
     * Copies the four big-endian bytes to startIndex and returns startIndex + 4.
     */
    private int AddInttoBuffer(byte[] buffer, int startIndex, int Integer) {
        byte intArr[] = intToByteArray(Integer);
        java.lang.System
                .arraycopy(intArr, 0, buffer, startIndex, intArr.length);
        startIndex += intArr.length;
        return startIndex;
    }

// ------------------------------------------------------- V1 & V2 Methods / Functions

	/**
	 * Broadcasts an RA request in the subnet of the node and hands every response to the callback.
	 */
	public void RABroadcast_FetchAllViaCallback(String machineName, OlqMachineCallbackInterface machineCallBackInstance) {
		Log.d("DISCOX", "RA Discovery Thread Start" );
		String tmpUserName = "";

		// Stored in the shared field as well as passed along with each received packet below.
		this.mCallBackDiscoveryMachine = machineCallBackInstance;

		if (machineName != null) {
			tmpUserName = machineName;
		}

		try {
			byte e[] = new byte[1024];
			byte sendData[] = null;

			// The request bytes come from the protocol message class, after PopulateData and
			// Serialize.
			CDiscoveryProtocolV1RequestRA Message = new CDiscoveryProtocolV1RequestRA();
			Message.PopulateData(tmpUserName);
			Message.Serialize();

			sendData = Message.FetchWriteData();

			DatagramPacket sendPkt = null;

			DatagramPacket recvPkt = new DatagramPacket(e, 0, e.length);
			DatagramSocket ownSocket = null;

			try {
				if (m_olqSocket != null) {
					LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp", "m_olqSocket Closed");
					m_olqSocket.close();
					m_olqSocket = null;
				}
				m_olqSocket = ownSocket = new DatagramSocket(DEFAULT_UDP_PORT);
				LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
						"m_olqSocket Bound to " + DEFAULT_UDP_PORT);
				m_broadcastCount = 0;
				ownSocket.setBroadcast(true);

				WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
				ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo infos = connManager.getActiveNetworkInfo();
				int ipAddress = getCodecIpAddress(wifiManager, infos);
				sendPkt = new DatagramPacket(sendData, sendData.length,
						getBroadcastAddress(wifiManager, ipAddress), DEFAULT_UDP_PORT);

				Log.d("DISCOX", "BC Discovery Sending");
				ownSocket.send(sendPkt);
				// The timeouts follow the same 3 s, 5 s, 15 s schedule as RequestandRecv.
				ownSocket.setSoTimeout(FIRST_TIMEOUT);

				/*
				 * Listens for responses until the socket fails or is closed;
				 * a read timeout only re-broadcasts the request.
				 */
				while (true) {
					// If recv Exception, Keep receiving, till u get a packet.
					try {
						// Nothing in this loop breaks it. It ends only when receive or send
						// throws, for example after CleanupSocket or a later call closes the
						// socket.
						ownSocket.receive(recvPkt);
					} catch (SocketTimeoutException eb) {
						Log.d("DISCOX", "Discovery Timeout");
						m_broadcastCount++;
						if (m_broadcastCount == 1)
							ownSocket.setSoTimeout(NEXT_TIMEOUT);
						else if (m_broadcastCount >= 4) {
							ownSocket.setSoTimeout(LATER_TIMEOUT);
						}
						Log.d("DISCOX", "BC Discovery Sending");
						ownSocket.send(sendPkt);

						continue;
					}

					String hostIP = recvPkt.getAddress().getHostAddress();
					Log.d("DISCOX", "BC Discovery Received from: " + hostIP);

					// Parsing is delegated with a two-item context list: index 0 holds the sender
					// address and index 1 the callback. The parser's return value is ignored here.
					ArrayList<Object> tmpList = new ArrayList<Object>(2);
					tmpList.add(0, hostIP);
					tmpList.add(1, machineCallBackInstance);
					// The full 1024 bytes are passed, not the received length.
					CDiscoveryProtocolBase.CreateAndProcessPacketBasedOnType(e, 1024, tmpList);
				}

			} catch (SocketException se) {
				Log.d("DISCOX", "OLQBroadcastRequestforIp SocketException 4: " + se.toString());
			} catch (IOException ex) {
				Log.d("DISCOX", "OLQBroadcastRequestforIp IOException: " + ex.toString());
			}

			if (ownSocket != null) {
				LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
						"m_olqSocket Closed");
				ownSocket.close();
				if (m_olqSocket == ownSocket) m_olqSocket = null;
			}
		} catch (Exception ex) {
			Log.d("DISCOX", "OLQBroadcastRequestforIp Exception: " + ex.toString());
		}

		Log.d("DISCOX", "RA Discovery Thread END");
	}


	// Broadcast for share code
	public void ShareCodeBroadcast_FetchViaCallback(String shareCode, OlqMachineCallbackInterface machineCallBackInstance) {

		LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback : Start", "");
		this.mCallBackDiscoveryMachine = machineCallBackInstance;

		// A null share code sends nothing and reports a single null to the callback, the same end
		// signal sent after a search.
		if (shareCode == null) {
			if (machineCallBackInstance != null) {
				machineCallBackInstance.CallBackDiscoveryMachine(null);
			}
			return;
		}

		try {
			byte[] buffer = new byte[1024];
			byte[] sendData = null;

			CDiscoveryProtocolV2RequestShareCode message = new CDiscoveryProtocolV2RequestShareCode();
			message.PopulateData(0, 16777216, shareCode);
			message.Serialize();

			sendData = message.FetchWriteData();

			DatagramPacket sendPkt = null;

			DatagramPacket recvPkt = new DatagramPacket(buffer, 0, buffer.length);
			DatagramSocket ownSocket = null;

			try {
				if (m_olqSocket != null) {
					LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp", "m_olqSocket Closed");
					m_olqSocket.close();
					m_olqSocket = null;
				}
				m_olqSocket = ownSocket = new DatagramSocket(DEFAULT_UDP_PORT);
				LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
						"m_olqSocket Bound to " + DEFAULT_UDP_PORT);
				m_broadcastCount = 0;
				ownSocket.setBroadcast(true);

				WifiManager wifiManager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
				ConnectivityManager connManager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo infos = connManager.getActiveNetworkInfo();
				int ipAddress = getCodecIpAddress(wifiManager, infos);
				sendPkt = new DatagramPacket(sendData, sendData.length,
						getBroadcastAddress(wifiManager, ipAddress), DEFAULT_UDP_PORT);

				LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback", "Broadcast 1");
				ownSocket.send(sendPkt);
				// Unlike the other loops, this timeout stays at 2 s throughout.
				ownSocket.setSoTimeout(SHARECODE_TIMEOUT);

				while (true) {

					// Zeroing before each read keeps bytes from a longer earlier reply from being
					// parsed along with a shorter one.
					Arrays.fill(buffer, (byte) 0);
					try {
						ownSocket.receive(recvPkt);
					} catch (SocketTimeoutException tse) {
						// The search gives up on the fifth timeout: five broadcasts in total,
						// about 10 s when nothing answers.
						m_broadcastCount++;

						if (m_broadcastCount == 5) {
							break;
						}
						LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback", "Broadcast 2");

						ownSocket.send(sendPkt);
						continue;
					}


					String hostIP = recvPkt.getAddress().getHostAddress();
					Log.d("ASD5", "Host Address: " +  hostIP);
					LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback : Received from", hostIP);

					ArrayList<Object> tmpList = new ArrayList<>(2);
					tmpList.add(0, hostIP);
					tmpList.add(1, machineCallBackInstance);
					int responseCode = CDiscoveryProtocolBase.CreateAndProcessPacketBasedOnType(buffer, buffer.length, tmpList);
					// Only a parser result of 106 stops the loop early; other replies are
					// processed and listening continues.
					if (responseCode == 106) {
						// Stop listening once the share code response has been processed.
						break;
					}
				}

			} catch (SocketException se) {
				Log.d("ASTEST", "OLQBroadcastRequestforIp SocketException 5: " + se.toString());
				LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback : SocketException",  se.getMessage());
			} catch (IOException ex) {
				Log.d("ASTEST", "OLQBroadcastRequestforIp IOException: " + ex.toString());
				LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback : IOException",  ex.getMessage());
			}

			if (ownSocket != null) {
				LoggingThread.getLogger().LogDebug("OLQBroadcastRequestforIp",
						"m_olqSocket Closed");
				ownSocket.close();
				if (m_olqSocket == ownSocket) m_olqSocket = null;
			}
		} catch (Exception ex) {
			Log.d("ASTEST", "OLQBroadcastRequestforIp Exception: " + ex.toString());
			LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback : Exception",  ex.getMessage());
		}

		// Runs after the loop ends or an exception is caught, so the callback gets a final null
		// once the search is over.
		if (machineCallBackInstance != null) {
			machineCallBackInstance.CallBackDiscoveryMachine(null);
		}
		LoggingThread.getLogger().LogError("DEBUG LOG ShareCodeBroadcast_FetchViaCallback",  "Done");
	}
}
