package com.fenvafen.filemanager;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;

// Class RTSPMessages builds the RTSP M messages and writes them out
public class RTSPMessages {
    public static final String TAG = "TERAMiracastApp" ;
    String[] lines;

    // Used to keep track of which message to create/send. Starts at 1
    int whichMtoSend = 1;

    /**
     * M1 sets cseqFirst to "1" and M2 sets cseqSecond to "1". Each later message adds one to its
     * set first, so M3, M4, M5 carry CSeq 2, 3, 4 and M6, M7, M8 carry 2, 3, 4.
     */
    String cseqFirst, cseqSecond; // CSeq counters for sequence set 1 and sequence set 2
    String ceaRes, vesaRes;

    BufferedWriter bufferedWriter;

    Long timeout; // Used to help store the timeout value needed to encode in M16
    String presentationURL; // Used to store the presentationURL for M6, M7, M8, M9
    String sessionId; // Used to store the sessionID to be sent with M7, M8, M9

    RTSPMessages(BufferedWriter bufferedWriter){
        this.bufferedWriter = bufferedWriter;
    }



    /**
     * Sends the message for whichMtoSend, then moves to the next number. Numbers with no case,
     * such as 6, 10, 11 and 13 to 15, send nothing but still advance the counter. Case 50 is
     * reached only through setWhichMtoSend.
     */
    public void send(){
        switch (whichMtoSend){
            // Sequence Set 1
            case 1: //M1
                new M1(bufferedWriter).subSend();
                cseqFirst = "1";
                break;
            case 2://M2
                new M2(bufferedWriter).subSend();
                cseqSecond = "1";
                break;
            case 3://M3
                // increment on a null counter throws NumberFormatException, so M1 must go out
                // before M3, M4, M5 or M16, and M2 before any set 2 message.
                cseqFirst = increment(cseqFirst); // increments the sequence for Set 1
                new M3(bufferedWriter, cseqFirst, ceaRes, vesaRes).subSend();
                Log.d(TAG, "Sent M3");
                break;
            case 4:// M4
                cseqFirst = increment(cseqFirst); // increments the sequence for Set 1
                new M4(bufferedWriter, cseqFirst).subSend();
                Log.d(TAG, "Sent M4");
                break;
            case 5://M5
                cseqFirst = increment(cseqFirst); // increments the sequence for Set 1
                new M5(bufferedWriter, cseqFirst).subSend();
                Log.d(TAG, "Sent M5");
                // Together with the step at the end, this takes whichMtoSend from 5 to 7, so case
                // 6 never runs and M6 is not sent twice.
                whichMtoSend++; // M6 is sent right after M5
                cseqSecond = increment(cseqSecond); // increments the sequence for Set 2
                new M6(bufferedWriter, presentationURL, cseqSecond).subSend();
                Log.d(TAG, "Sent M6");
                break;
            case 7: // M7
                cseqSecond = increment(cseqSecond);
                new M7(bufferedWriter, presentationURL, sessionId, cseqSecond).subSend();
                Log.d(TAG, "Sent M7");
                break;
            case 8:// M8
                cseqSecond = increment(cseqSecond);
                new M8(bufferedWriter, presentationURL, sessionId, cseqSecond).subSend();
                Log.d(TAG, "Sent M8");
                break;
            case 9:// M9
                cseqSecond = increment(cseqSecond);
                new M9(bufferedWriter, presentationURL, sessionId, cseqSecond).subSend();
                Log.d(TAG, "Sent M9");
                break;
            case 12://M12
                cseqSecond = increment(cseqSecond);
                new M12(bufferedWriter, cseqSecond).subSend();
                Log.d(TAG, "Sent M12");
                break;
            case 16: // M16
                cseqFirst = increment(cseqFirst); // increments the sequence for Set 1
                new M16(bufferedWriter, timeout, cseqFirst).subSend();
                Log.d(TAG, " Sent M16, timeout = " + timeout);
                break;
            case 50: // changeRes is not part of the normal message sequence
                cseqSecond = increment(cseqSecond); // increments the sequence for Set 2
                new changeRes(bufferedWriter, cseqSecond, ceaRes, vesaRes).subSend();
                Log.d(TAG, "Changed Res");
                break;

        }
        // After case 50 this gives 51, which matches no case.
        whichMtoSend++; // set up for the next case when next called
    }

    // function that increments cseq
    String increment(String _cseq){
        // Works on decimal text, so "4" becomes "5". A null or non-numeric value throws
        // NumberFormatException.
        return Integer.toString(Integer.parseInt(_cseq)+ 1);
    }

    public int getWhichMtoSend(){
        return whichMtoSend;
    }

    void setWhichMtoSend(int i){
        whichMtoSend = i;
    }

    void setPresentationURL(String _presentationURL){
        presentationURL = _presentationURL;
        Log.d(TAG, "presentationURL = " + presentationURL);
    }

    void setTimeout(Long _timeout){
        // Stores the argument times 500, so 60 becomes 30000. A null argument throws
        // NullPointerException on unboxing.
        timeout = _timeout * 500;
    }

    void setSessionId(String _sessionId){
        sessionId = _sessionId;
    }


    void setCeaRes(String _ceaRes){
        ceaRes = _ceaRes;
    }
    void setVesaRes(String _vesaRes){
        vesaRes = _vesaRes;
    }

    // Writes every line of this message and flushes the writer
    void subSend(){
        try {
            for (String line : lines) {
                bufferedWriter.write(line);
                Log.d(TAG, line);
            }
            bufferedWriter.flush();
        } catch (IOException e) {
            Log.d(TAG, "Error sending RTSPMessages message");
        }
    }


    // subclasses below
    private class M16 extends RTSPMessages{

        private M16(BufferedWriter _bufferedWriter, Long _timeout, String _cseq){
            super(_bufferedWriter);

            timeout = _timeout;
            // Sent as part of sequence set 1
            lines = new String[]{
                    "RTSP/1.0 200 OK\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M12 extends RTSPMessages{

        /**
         * Content-Length 13 is the body "wfd_standby\r\n": 11 characters plus CR LF.
         */
        private M12(BufferedWriter _bufferedWriter, String _cseq){
            super(_bufferedWriter);

            // Sent as part of sequence set 2
            lines = new String[]{
                    "SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Content-Type: text/parameters\r\n" +
                            "Content-Length: 13\r\n" +
                            "\r\n" +
                            "wfd_standby\r\n"
            };
        }
    }

    private class M9 extends RTSPMessages{

        private M9(BufferedWriter _bufferedWriter, String _presentationURL, String _sessionId, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 2
            lines = new String[]{
                    "PAUSE " + _presentationURL + " RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Session: " + _sessionId + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M8 extends RTSPMessages{

        private M8(BufferedWriter _bufferedWriter, String _presentationURL, String _sessionId, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 2
            lines = new String[]{
                    "TEARDOWN " + _presentationURL + " RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Session: " + _sessionId + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M7 extends RTSPMessages{

        private M7(BufferedWriter _bufferedWriter, String _presentationURL, String _sessionId, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 2
            lines = new String[]{
                    "PLAY " + _presentationURL +" RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Session: " + _sessionId + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M6 extends RTSPMessages{

        /**
         * client_port 1028 matches the RTP port announced in M3's wfd_client_rtp_ports line.
         */
        private M6(BufferedWriter _bufferedWriter, String _presentationURL, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 2
            lines = new String[]{
                    "SETUP " + _presentationURL + " RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Transport: RTP/AVP/UDP;unicast;client_port=1028\r\n" +
                            "\r\n"
            };
        }
    }



    private class M5 extends RTSPMessages{

        private M5(BufferedWriter _bufferedWriter, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 1
            lines = new String[]{
                    "RTSP/1.0 200 OK\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M4 extends RTSPMessages {
        private M4(BufferedWriter _bufferedWriter, String _cseq){
            super(_bufferedWriter);

            // It's typically sent as part of sequence set 1
            lines = new String[]{
                    "RTSP/1.0 200 OK\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "\r\n"
            };
        }
    }

    private class M3 extends RTSPMessages {

        /**
         * The body is fixed text. Content-Length 505 has to be kept equal to its byte count
         * whenever a parameter line changes.
         */
        private M3(BufferedWriter _bufferedWriter, String _cseq, String _ceaRes, String _vesaRes){
            super(_bufferedWriter);
            Log.d(TAG, "I is " + _cseq);
            // Sent as part of sequence set 1
            lines = new String[]{
                    "RTSP/1.0 200 OK\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Content-Length: 505\r\n" +                 //TODO hard-coded
                            "Content-Type: text/parameters\r\n" +
                            "\r\n" +
                            "wfd_video_formats: 31 00 01 01 000017A1 14455045 00000000 00 0000 0000 00 none none\r\n" +
                            "wfd_audio_codecs: LPCM 00000003 00\r\n" +//TODO hard-coded
                            "wfd_content_protection: none\r\n" +
                            "wfd_display_edid: none\r\n" +
                            "wfd_connector_type: 00\r\n" +
                            "wfd_uibc_capability: none\r\n" +
                            "wfd_idr_request_capability: 0\r\n" +
                            "microsoft_latency_management_capability: none\r\n" +
                            "microsoft_format_change_capability: none\r\n" +
                            "microsoft_diagnostics_capability: none\r\n" +
                            "microsoft_cursor: none\r\n" +
                            "microsoft_rtcp_capability: none\r\n" +
                            // Session communication information parameters
                            "wfd_client_rtp_ports: RTP/AVP/UDP;unicast 1028 0 mode=play\r\n" +  //TODO hard-coded
                            "\r\n"
            };
        }
    }

    private class M2 extends RTSPMessages {

        private M2(BufferedWriter _bufferedWriter){
            super(_bufferedWriter);

            // Sent with CSeq 1; starts sequence set 2
            lines = new String[]{
                    "OPTIONS * RTSP/1.0\r\n" +
                            "CSeq: 1\r\n" +
                            "Require: org.wfa.wfd1.0\r\n" + //TODO hard-coded
                            "\r\n"
            };
        }
    }

    private class M1 extends RTSPMessages {

        /**
         * M1 and M2 always carry CSeq 1, and send() sets the matching counter to "1" after each.
         */
        private M1(BufferedWriter _bufferedWriter){
            super(_bufferedWriter);
            lines = new String[]{
                    "RTSP/1.0 200 OK\r\n" +
                            "CSeq: 1\r\n" +
                            "Public: org.wfa.wfd1.0, GET_PARAMETER, SET_PARAMETER\r\n" + //TODO hard-coded
                            "\r\n"
            };

        }
    }

    private class changeRes extends RTSPMessages{

        /**
         * Content-Length 85 holds for 8-character ceaRes and vesaRes: 31 characters before them, 8
         * plus a space plus 8, then 37 after, including CR LF. Other lengths leave the header out
         * of step with the body.
         */
        private changeRes(BufferedWriter _bufferedWriter, String _cseq, String _ceaRes, String _vesaRes){
            super(_bufferedWriter);
            // Sent as part of sequence set 2
            lines = new String[]{
                    "SET_PARAMETER rtsp://localhost/wfd1.0 RTSP/1.0\r\n" +
                            "CSeq: " + _cseq + "\r\n" +
                            "Content-Type: text/parameters\r\n" +
                            "Content-Length: 85\r\n" +
                            "\r\n" +
                            "wfd_video_formats: 51 00 01 01 "+_ceaRes+" "+_vesaRes+" 00000000 00 0000 0000 00 none none\r\n"
            };
        }
    }

}
