/*
 * Opens a TCP connection to a Miracast sink's RTSP control port and answers the sink's messages
 * line by line on the thread that runs it. The constructor may prepare an append-mode log file in
 * the public Documents folder. run() connects, creates an RTSPMessages around the socket writer,
 * then loops, reading one line per pass. Each line is matched against RTSP headers and WFD
 * parameters, and a match updates the session id, timeout, presentation URL or selected message
 * number on RTSPMessages and triggers send(). An exception or an interrupt of the thread closes
 * the socket and reports through the MiracastInterface callback that the session is no longer
 * alive.
 */
package com.fenvafen.filemanager;

import OLQ.LoggingThread;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Connects to the sink's RTSP port and drives the Miracast message exchange.
 */
public class MiracastProtocol implements Runnable {

    public static final String TAG = "OLQMiracast";
    /**
     * Target sink address; when it is null, run() skips connecting and goes on with no socket or
     * streams.
     */
    private InetAddress inetAddress = null;
    private Socket clientSocket;
    /**
     * Created in run() around the socket writer, so it stays null until the thread has reached
     * that point.
     */
    RTSPMessages messages;
    private BufferedReader input;
    private BufferedWriter output;
    /**
     * Most recent line from the sink; the Session: branches overwrite it with the next line before
     * later checks in the same pass look at it.
     */
    String read;
    MiracastInterface mainActivity = null;
    /**
     * file and fileWriter stay null when file storage is not permitted, or when creating the file
     * throws.
     */
    File file;
    FileWriter fileWriter;

    MiracastProtocol(InetAddress inetAddress, MiracastInterface mainActivity){
        this.inetAddress = inetAddress;
        this.mainActivity = mainActivity;
        boolean permitted = mainActivity.isFileStoragePermitted();
        if(permitted) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MiracastLogs.txt");
            try {
                // mkdir creates only the Documents folder itself, not missing ancestors;
                // createNewFile leaves an existing file untouched, and the true flag makes the
                // writer append instead of truncating.
                file.getParentFile().mkdir();
                file.createNewFile();
                fileWriter = new FileWriter(file, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void run() {
        Thread.currentThread().setName("MiracastProtocol");
        if (this.inetAddress != null) {
            Log.d(TAG, "Miracast Protocol: Trying to connect to:" + this.inetAddress.toString());
            LoggingThread.getLogger().LogDebug("MiracastProtocol.run", "Trying to connect to:" + this.inetAddress.toString());
            try {
                // 7236 is the Wi-Fi Display RTSP control port; this side connects to the sink as a
                // client.
                int clientPort = 7236;
                this.clientSocket = new Socket(this.inetAddress, clientPort);
                // If wrapping the streams fails, the error is only logged and run() continues with
                // null streams, so the first read inside the loop throws and the catch ends the
                // session.
                try {
                    input = new BufferedReader(new InputStreamReader(this.clientSocket.getInputStream()));
                    output = new BufferedWriter(new OutputStreamWriter(this.clientSocket.getOutputStream()));
                } catch (Exception e) {
                    LoggingThread.getLogger().LogError("MiracastProtocol.run", "Failed to create a reader from new incoming client socket. exception: " + e.toString());
                    Log.d(TAG, "Failed to create a reader from new incoming client socket. exception: " + e.toString());
                }
            } catch (Exception e) {
                Log.d(TAG, "Failed to connect to server socket on port " + 7236 + ". socket exception: " + e.toString());
                LoggingThread.getLogger().LogError("MiracastProtocol.run", "Failed to connect to server socket on port " + 7236 + ". socket exception: " + e.toString());
                // Returning here happens before the session is marked alive, so the callback never
                // sees it start.
                return;
            }
            Log.d(TAG, "Socket is connected");
            LoggingThread.getLogger().LogInfo("MiracastProtocol.run"," Thread - Miracast Protocol: Connected to host");
        }
        // The session is flagged alive before any RTSP exchange; the catch block and the interrupt
        // path below both set it back to false.
        mainActivity.setmiracastsessionAlive(true);
        messages = new RTSPMessages(output);

        // 0 means the opening handshake has not run yet; it becomes 1 after the first two sends
        // and never changes again.
        int state = 0;
        // Counts down the body bytes still expected: -1 means no body is tracked, a positive value
        // is bytes remaining, and -2 means the body and its blank separator line were consumed
        // exactly.
        int contentLength = -1;
        // Set by the first Content-Length header and never cleared; GET_PARAMETER lines are only
        // answered after that.
        boolean m3passed = false;
        String timeStamp = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
        LoggingThread.getLogger().LogInfo("MiracastProtocol.run"," Thread -  Beginning new streaming session: " + timeStamp);
        while (!Thread.currentThread().isInterrupted()) {
            Log.d(TAG,"Connected");
            LoggingThread.getLogger().LogInfo("MiracastProtocol.run"," Thread -  MiracastProtocol Connected: " + timeStamp);
            try {
                if (state == 0) {
                    // Read the first three lines from the peer before sending M1 and M2
                    for (int i = 0; i < 3; i++) {
                        read = this.input.readLine();
                        Log.d(TAG,read);
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread -  MiracastProtocol " + TAG + read);
                    }
                    // send() takes no argument, so what goes out is whatever message RTSPMessages
                    // currently has selected.
                    this.messages.send(); /// Sends M1
                    Log.d(TAG, "Sent M1");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread -  MiracastProtocol Sent M1");
                    this.messages.send(); /// Sends M2
                    Log.d(TAG, "Sent M2");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread -  MiracastProtocol Sent M2");
                    state = 1;
                }
                read = input.readLine();
                Log.d(TAG,"read = " + read);
                LoggingThread.getLogger().LogDebug("MiracastProtocol.run", "Thread - MiracastProtocol read = " + read);
                // At end of stream readLine returns null, and this contains call then throws,
                // which the catch below treats as a disconnect.
                if(read.contains("Content-Length:")) {
                    Log.d(TAG,"m3passed = true");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - MiracastProtocol m3passed = true");
                    m3passed = true;
                    // substring(16) skips "Content-Length: " (15 characters plus one space), so
                    // "Content-Length: 120" gives 120.
                    contentLength = Integer.parseInt(read.substring(16));
                }
                if (contentLength > 0) {
                    Log.d(TAG,"contentLength > 0");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - MiracastProtocol contentLength > 0");
                    // Lines holding Content or CSeq: are not counted; each other line, including
                    // the empty line that ends the headers, costs its length plus 2 for the CRLF
                    // that readLine strips. Example: Content-Length 23 with one 21-character body
                    // line goes 23, then 21 after the blank line, then 21 - 23 = -2.
                    if (!read.contains("Content")) {
                        if(!read.contains("CSeq:")) {
                            Log.d(TAG,"contentLength > 0  No Content and No CSeq:");
                            LoggingThread.getLogger().LogDebug("MiracastProtocol.run", "Thread - MiracastProtocol contentLength > 0  No Content and No CSeq:" );
                            contentLength = contentLength - (read.length() + 2);
                        }
                    }
                }
                if(m3passed == true) {
                    // A GET_PARAMETER request is answered by selecting message 16 and sending it
                    // at once.
                    if (read.contains("GET_PARAMETER")) {
                        Log.d(TAG, "GET_PARAMETER  Send M16");
                        messages.setWhichMtoSend(16); /// Sends M16
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run",
                                "Thread - RTSPMessages: Received GET_PARAMETER, sending M16");
                        this.messages.send(); /// Sends M16
                    }
                }
                if(read.contains("wfd_av_format_change_timing:")) {
                    Log.d(TAG,"wfd_av_format_change_timing:  Send M4");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - wfd_av_format_change_timing:  Send M4");
                    messages.setWhichMtoSend(4); /// Sends M4
                    messages.send(); /// Sends M4
                }

                // A teardown trigger is turned into an exception so it shares the catch block's
                // cleanup; it is ignored while the selected message number is 5 or lower.
                if (read.contains("wfd_trigger_method: TEARDOWN")) {
                    if (messages.getWhichMtoSend() > 5) {
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run", "Thread - wfd_trigger_method: TEARDOWN:" + " " +
                                " Throw exception: Source initiated Teardown");
                        throw new Exception("Source initiated Teardown");
                    }
                }

                if (read.contains("Session:")) {
                    if (read.contains(";")) {
                        Log.d(TAG,"Session: and ; Send " + messages.getWhichMtoSend());
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - Session: and ; Send M" + messages.getWhichMtoSend());
                        int semiColon = read.indexOf(";");
                        // Index 9 skips "Session: ", and the timeout starts 9 characters past the
                        // semicolon, after ";timeout=". Example: "Session: 12345678;timeout=60"
                        // gives id 12345678 and timeout 60.
                        messages.setSessionId(read.substring(9, semiColon));
                        long timeoutReceived = Long.parseLong(read.substring(semiColon + 9));
                        Log.d(TAG,"setTimeout timeoutReceived = " + timeoutReceived);
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - setTimeout timeoutReceived = " + timeoutReceived);
                        messages.setTimeout(timeoutReceived);
                        // The next line is read before sending and is not examined by this branch;
                        // later checks in this pass that look at read see it instead of the
                        // Session: line.
                        read = input.readLine();
                        messages.send();
                    } else if (messages.getWhichMtoSend() == 7) {
                        Log.d(TAG,"Session: and  messages.getWhichMtoSend() == 7");
                        LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - Session: and  messages.getWhichMtoSend() == 7");
                        messages.setSessionId(read.substring(9, read.length()));
                        read = input.readLine();
                        messages.send(); /// Sends M7
                        Log.d(TAG,"call MiraCastSessionStarted() .............");
                        LoggingThread.getLogger().LogInfo("MiracastProtocol.run","Thread - call MiraCastSessionStarted() .............");

                        LoggingThread.getLogger().LogInfo("MiracastProtocol.run","Thread - Setting Add Monitor Status to Available.");
                        mainActivity.MiraCastSessionStarted();
                    }
                }
                //wfd_presentation_URL:
                if (read.contains("wfd_presentation_URL:")) {
                    Log.d(TAG,"wfd_presentation_URL:");
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run","Thread - wfd_presentation_URL:");
                    int space = read.indexOf("none");
                    // Index 22 skips "wfd_presentation_URL: ", and the URL ends one character
                    // before the word none, dropping the space in between.
                    messages.setPresentationURL(read.substring(22, space -1));
                }
                // The countdown above lands on -2 after the last body line, so a response with a
                // body is answered once; the counter then returns to -1 until the next
                // Content-Length.
                if(contentLength == -2) {
                    LoggingThread.getLogger().LogDebug("MiracastProtocol.run"," Thread -  contentLength == -2  Send M" + messages.getWhichMtoSend());
                    messages.send();
                    contentLength = -1;
                }
            } catch (Exception e) {
                // Any exception, whether from a closed stream, a parse error or a requested
                // teardown, closes the socket, clears both interface flags and leaves the loop.
                LoggingThread.getLogger().LogError("MiracastProtocol.run","Thread - Miracast Protocol: Disconnecting, Client socket read threw an exception:" + e.toString());
                Log.d(TAG, "Client socket read threw an exception: " + e.toString());
                LoggingThread.getLogger().LogError("MiracastProtocol.run", "Transient error, so keeping the Add Monitor Status unchanged.\r\n");
                try {
                    this.clientSocket.close();
                    Log.d(TAG,"Socket closed");
                    String time = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());
                    LoggingThread.getLogger().LogError("MiracastProtocol.run","Thread - Miracast Protocol: Ending streaming session: " + time);
                } catch (IOException ex) {
                    Log.d(TAG,"Socket not closed");
                    ex.printStackTrace();
                    LoggingThread.getLogger().LogError("MiracastProtocol.run", " Thread - Miracast Protocol: Socket not closed: threw an exception: " + ex.toString());
                }
                mainActivity.setmiracastsessionAlive(false);
                mainActivity.setPreventp2pRestart(false);
                break;
            }
        }
        // An interrupt ends the loop without entering the catch, so the socket is closed and the
        // session flag cleared here; clientSocket is null when no address was given.
        if (Thread.currentThread().isInterrupted()) {
            try {
                if (this.clientSocket != null) {
                    this.clientSocket.close();
                }
            } catch (IOException ex) {
                Log.d(TAG,"Socket not closed");
                ex.printStackTrace();
            }
            mainActivity.setmiracastsessionAlive(false);
        }

    }

    /**
     * Returns null until run() has connected and created the messages object, and stays null if
     * connecting failed.
     */
    public RTSPMessages getMessages() {
        return this.messages;
    }
}
