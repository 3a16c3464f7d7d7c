package RenleZa;

import OLQ.CAppSettings;
import OLQ.CCommonData;
import OLQ.LoggingThread;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdDrvZLIBCompress extends CEZCmdDrvBitBlt {
    public CEZCmdDrvZLIBCompress() {
        iType = PktTypeID.INDEX_ZLIBCOMPRESS;
    }

	public void readState(InputStream is) throws IOException {
		super.readState(is);
		
      // The base readState skips leftovers only for type 18, so the unread rest of this packet is
      // discarded here.
      if(m_iSize > m_iActualPktSize && iType == PktTypeID.INDEX_ZLIBCOMPRESS) // Get only the remaining data for the packet that is just read and leave al others
    	    {
      		skipRemaining(is, m_iSize- m_iActualPktSize);
    	    }
	}

    private static void skipRemaining(InputStream is, int count) throws IOException {
        byte tempbuf [] = new byte[Math.min(count, 8192)];
        while (count > 0) {
            int n = is.read(tempbuf, 0, Math.min(count, tempbuf.length));
            if (n <= 0) {
                break;
            }
            count -= n;
        }
    }

	public void writeState(OutputStream os) throws IOException {
		super.writeState(os);
	}
	
	public void releaseAll() {
		super.releaseAll();
	}
	
    // Draws the ZLIB compressed screen update packet and, when enabled,
    // records screen update performance
    public Object handler(Object param) throws Exception {
        // Drawing needs the display window; the logging below runs whether or not it exists.
        if (CCommonData.m_offScreenBuffer != null) {

            // draw the packet onto the display window
            CCommonData.m_offScreenBuffer.DrawPkt(this);
            // Notify that the first display packet arrived
            CCommonData.m_CInterface.FirstDispalyPktArrived();
        }

        // This check to ensure to perform the logging activity when AppSetting
        // property ie m_LogScreenUpdateOn flag is set
        if (CAppSettings.m_LogScreenUpdateOn) {
            processPerformanceLogging();
        }
        return null;
    }

    /**
     * Tracks passes in the shared CCommonData pass. The first packet starts one, a packet at an
     * end-of-pass position logs and resets it, and any other packet is added to it.
     */
    private void processPerformanceLogging() {

        // Errors are logged and swallowed, so performance logging never makes the handler fail.
        try {
            if (CCommonData.m_displayScreenUpdateCurrentPass == null) {
                // Create a new pass
                createNewPass();
                // Update the pass with current cmd info
                CCommonData.m_displayScreenUpdateCurrentPass.updateCurrentPass(m_iX, m_iY, CurrentCmdNo);

            }
            // Check for End of Pass condition
            else if (CCommonData.m_displayScreenUpdateCurrentPass.isEndOfPass(m_iX, m_iY)) {
                logAndResetCurrentPass();
                // Update the new pass with current cmd info
                CCommonData.m_displayScreenUpdateCurrentPass.updateCurrentPass(m_iX, m_iY, CurrentCmdNo);

            }
            // Not end of pass simply update the screen info
            else {
                CCommonData.m_displayScreenUpdateCurrentPass.updateCurrentPass(m_iX, m_iY, CurrentCmdNo);

            }

        } catch (Exception e) {

            LoggingThread.getLogger().LogScreenUpdateDebug("Exception occurred while processingperformade logging.Exception is: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Does nothing when either the user settings or the current pass is missing.
     */
    private void logAndResetCurrentPass() {

        CEZSetting settings = CCommonData.m_OlqManager != null ? CCommonData.m_OlqManager.m_UserSettings
                : null;

        if (null != settings && null != CCommonData.m_displayScreenUpdateCurrentPass) {
            CCommonData.m_displayScreenUpdateCurrentPass.logAndResetCurrentPass(settings.m_iHeight, settings.m_iWidth, m_iHeight, m_iWidth,
                    CurrentCmdNo);
        }
    }

    /**
     * Returns false and leaves the current pass untouched when there is no manager or no user
     * settings.
     */
    private boolean createNewPass() {

        boolean isNewPassCreated = false;

        CEZSetting settings = CCommonData.m_OlqManager != null ? CCommonData.m_OlqManager.m_UserSettings
                : null;

        if (null != settings) {
            CCommonData.m_displayScreenUpdateCurrentPass = new DisplayScreenUpdatePass(settings.m_iHeight, settings.m_iWidth,
                    m_iHeight, m_iWidth, CurrentCmdNo);
            isNewPassCreated = true;
        }

        return isNewPassCreated;
    }
}
