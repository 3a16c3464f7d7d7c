/*
 * A packet command that sends a whole CEZSetting record across the connection as 82 ints in one
 * fixed order. writeState refreshes the size, writes the base part, and then writes each field.
 * readState reads the base part and stores each following int directly into m_Setting, so the read
 * list and the write list must stay in step field for field. When a received packet is handled,
 * the filled m_Setting goes to CCommonData.m_OlqManager.updateUserSettings. Both directions cast
 * the stream to the compressed stream types, so any other stream type fails with
 * ClassCastException.
 */
package RenleZa;

import OLQ.CCommonData;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CEZCmdUserSettings extends CEZCmdBase
{
    /**
     * The record that is read into and written from. The no-argument constructor creates a fresh
     * CEZSetting for readState to fill. The other constructor keeps the caller's object, so reads
     * and writes use that same object.
     */
    public CEZSetting m_Setting;
    
    public CEZCmdUserSettings()
    {
        super();
        m_Setting = new CEZSetting();
        iType = PktTypeID.INDEX_CmdUserSettings;
    }
    
    /**
     * If Setting is null, readState and writeState throw NullPointerException at their first field
     * access.
     */
    public CEZCmdUserSettings(CEZSetting Setting)
    {
        super();
        iType = PktTypeID.INDEX_CmdUserSettings;
        m_Setting = Setting;
    }

    public void calculateSize()
    {
        super.calculateSize();
        // 328 bytes is 82 ints of 4 bytes each. Adding or removing a field in readState and
        // writeState means changing this number as well; otherwise the counted size no longer
        // matches the bytes written.
        m_iActualPktSize += 328;
    }

    public void readState(InputStream stream)throws  IOException
    {
        // The base part is read first. Each field after it sits at a fixed offset, 4 bytes per
        // field, counted from the end of the base part.
        super.readState(stream);
        
        // The first five fields are session depth, session alignment, visible X, visible Y and
        // width, at offsets 0, 4, 8, 12 and 16.
        m_Setting.m_iSessionDepth = ((CompressedInputStream)stream).readInt();        
        m_Setting.m_iSessionAlign = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iVisibleX = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iVisibleY = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iWidth = ((CompressedInputStream)stream).readInt();       
        m_Setting.m_iHeight = ((CompressedInputStream)stream).readInt();
        // m_iMaxSzOfImg is at offset 24, and the two queue lengths that follow it are at 28 and
        // 32.
        m_Setting.m_iMaxSzOfImg = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iKMQLength = ((CompressedInputStream)stream).readInt();       
        m_Setting.m_iUMQLength = ((CompressedInputStream)stream).readInt();
        // m_iFrameDrop, m_iMaxCallsInQToStartFD and m_iMinCallsInQToStopFD sit at offsets 36, 40
        // and 44.
        m_Setting.m_iFrameDrop = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iMaxCallsInQToStartFD = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMinCallsInQToStopFD = ((CompressedInputStream)stream).readInt();
        // The fields from m_iCaching at offset 48 through m_iServerDisplay at offset 64 are five
        // consecutive ints.
        m_Setting.m_iCaching = ((CompressedInputStream)stream).readInt();     
        m_Setting.m_iCacheSize = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iServerKBD = ((CompressedInputStream)stream).readInt();  
        m_Setting.m_iServerMouse = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iServerDisplay = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iCompression = ((CompressedInputStream)stream).readInt();     
        // m_iEncryption is the 19th int, at offset 72. The fields read so far cover 19 × 4 = 76
        // bytes.
        m_Setting.m_iEncryption = ((CompressedInputStream)stream).readInt();
        
        // The second group starts at offset 76, index 19, with m_iErrorLogLevelNo.
        m_Setting.m_iErrorLogLevelNo= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iForceLogOff = ((CompressedInputStream)stream).readInt();
        // m_iTimeout is at offset 84 and m_iIdleTimeout at 88 (indexes 21 and 22).
        m_Setting.m_iTimeout = ((CompressedInputStream)stream).readInt();  
        m_Setting.m_iIdleTimeout = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iStartType = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iImgDepthSelctMode = ((CompressedInputStream)stream).readInt();     
        // m_iPasswordFlag is index 25, at offset 100.
        m_Setting.m_iPasswordFlag = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iConnectionSpeed= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iWallPaper = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iShowWindowContent = ((CompressedInputStream)stream).readInt();  
        m_Setting.m_iManuToolTipAnimation = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iScreenSaver = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iGradientEffect = ((CompressedInputStream)stream).readInt();
        // m_iUpdateOnlyVisibleArea is index 32, at offset 128.
        m_Setting.m_iUpdateOnlyVisibleArea = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iConnectionRequest = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iServerEnableHotkey = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iPowerSaverMode = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iPriorityClass = ((CompressedInputStream)stream).readInt();
        // The three port fields m_iCustomPort, m_iSessionPort and m_iCustomHTTPSPort are indexes
        // 37 to 39, at offsets 148, 152 and 156.
        m_Setting.m_iCustomPort = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iSessionPort= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iCustomHTTPSPort = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iDisableRenleZa = ((CompressedInputStream)stream).readInt();  
        // m_iMaxAllowedClient is index 41, at offset 164, and the meeting-guest limit follows at
        // 168.
        m_Setting.m_iMaxAllowedClient = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMaxMeetingGuests = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iActionAtConnect = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iRemoteKBDMouse = ((CompressedInputStream)stream).readInt(); 
        // m_iHTTPPort and m_iHTTPSPort are at offsets 180 and 184, followed by m_iSessionWidth and
        // m_iSessionHeight at 188 and 192.
        m_Setting.m_iHTTPPort = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iHTTPSPort = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iSessionWidth = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iSessionHeight = ((CompressedInputStream)stream).readInt();
        // m_iFrequency is index 49, at offset 196. The run of flags after it ends with
        // m_iTogglekeys at index 57, offset 228.
        m_Setting.m_iFrequency = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iCursorShadow = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iFontsmotthing= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMousetrail = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iSnaptodefbutton = ((CompressedInputStream)stream).readInt();  
        m_Setting.m_iSounds = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iSoundsentry= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iStickykeys = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iTogglekeys = ((CompressedInputStream)stream).readInt(); 
        // m_iDisableComponents is index 58, at offset 232.
        m_Setting.m_iDisableComponents = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iShowMouPtrOnRemote = ((CompressedInputStream)stream).readInt();
        // m_iTimeToFlushNetwork is index 60, at offset 240. The values from here run to
        // m_iWaitTimeBefStartNewPass at index 71, offset 284.
        m_Setting.m_iTimeToFlushNetwork = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iTimeToCheckDisplayData= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iAlwaysGenerateDisplayAct = ((CompressedInputStream)stream).readInt();
        // m_iMaxDataPerTimeSlice is index 63, at offset 252.
        m_Setting.m_iMaxDataPerTimeSlice = ((CompressedInputStream)stream).readInt();  
        m_Setting.m_iMiliSecPerSliceInUM = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMaxSlicePerSec= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMaxRectsPerSlice = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iProcessMoreThenOneRectPerPass= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iProcessMoreThenOneRowPerPass = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iUseCountToControlFDInKM = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iProcessDrpRectInAllDDI = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iWaitTimeBefStartNewPass = ((CompressedInputStream)stream).readInt();
        // m_iPktCompinEZCTRL is index 72, at offset 288, and m_iMinPktSizetoCompress follows at
        // 292.
        m_Setting.m_iPktCompinEZCTRL = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMinPktSizetoCompress = ((CompressedInputStream)stream).readInt();  
        // m_iMonitorSelected is index 74, at offset 296.
        m_Setting.m_iMonitorSelected = ((CompressedInputStream)stream).readInt();
        m_Setting.m_iCompInstalled= ((CompressedInputStream)stream).readInt();
        m_Setting.m_iMailAccess= ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iBrowserScreenMode = ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iEZMirrorDynamicLoad= ((CompressedInputStream)stream).readInt(); 
        m_Setting.m_iExtractDrvXXX= ((CompressedInputStream)stream).readInt();
        // m_iMaxNoOfHandouts is index 80, at offset 320.
        m_Setting.m_iMaxNoOfHandouts = ((CompressedInputStream)stream).readInt();
        // The last field, index 81, at offset 324, is read with readInt like every other field.
        // Its 4 bytes end at offset 328, which matches the count in calculateSize.
        m_Setting.m_lMaxSizeHandout = ((CompressedInputStream)stream).readInt();
     }

    public void writeState(OutputStream stream) throws IOException
    {
        // The size is refreshed first, so m_iActualPktSize already includes the 328 payload bytes
        // when the base part is written. readState does not call calculateSize.
        calculateSize();
        // After the base part, the same 82 fields follow in readState's order. A field written out
        // of place moves every later field by 4 bytes as the receiver reads it, so every later
        // value lands in the wrong member.
        super.writeState(stream);

        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSessionDepth); 
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSessionAlign);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iVisibleX);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iVisibleY);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iWidth);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iHeight);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxSzOfImg);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iKMQLength);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iUMQLength);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iFrameDrop);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxCallsInQToStartFD);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMinCallsInQToStopFD);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCaching);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCacheSize);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iServerKBD);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iServerMouse);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iServerDisplay);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCompression);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iEncryption);
        
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iErrorLogLevelNo);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iForceLogOff);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iTimeout);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iIdleTimeout);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iStartType);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iImgDepthSelctMode);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iPasswordFlag);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iConnectionSpeed);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iWallPaper);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iShowWindowContent);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iManuToolTipAnimation);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iScreenSaver);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iGradientEffect);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iUpdateOnlyVisibleArea);  
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iConnectionRequest);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iServerEnableHotkey);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iPowerSaverMode);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iPriorityClass);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCustomPort);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSessionPort);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCustomHTTPSPort);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iDisableRenleZa); 
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxAllowedClient);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxMeetingGuests);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iActionAtConnect);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iRemoteKBDMouse);  
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iHTTPPort);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iHTTPSPort);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSessionWidth);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSessionHeight);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iFrequency);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCursorShadow);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iFontsmotthing);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMousetrail); 
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSnaptodefbutton);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSounds);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iSoundsentry);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iStickykeys);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iTogglekeys);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iDisableComponents);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iShowMouPtrOnRemote);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iTimeToFlushNetwork);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iTimeToCheckDisplayData);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iAlwaysGenerateDisplayAct);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxDataPerTimeSlice);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMiliSecPerSliceInUM);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxSlicePerSec);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxRectsPerSlice);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iProcessMoreThenOneRectPerPass);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iProcessMoreThenOneRowPerPass);  
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iUseCountToControlFDInKM);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iProcessDrpRectInAllDDI);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iWaitTimeBefStartNewPass);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iPktCompinEZCTRL);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMinPktSizetoCompress);   
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMonitorSelected);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iCompInstalled);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMailAccess);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iBrowserScreenMode);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iEZMirrorDynamicLoad);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iExtractDrvXXX);
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_iMaxNoOfHandouts);  
        ((CompressedOutputStream)stream).writeInt(m_Setting.m_lMaxSizeHandout);
    }

    public Object handler(Object obj) throws Exception
    {
        Log.d("2 ####USer Settings####","received and updated.");
       
        // The m_Setting object itself is passed. For a packet made with the no-argument
        // constructor, that is the record readState just filled.
        CCommonData.m_OlqManager.updateUserSettings(m_Setting);

		// The handler returns null after the update call.
		return null;
    }
    
    public void UpdateCurrentSessionRes()
    { 
    }

}
