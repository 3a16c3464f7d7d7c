/*
 * Holds one full set of settings as public fields, with no accessors and no validation. Text
 * values live in fixed 256-byte buffers and every other value is a plain int. Callers fill the
 * fields directly. isEqual then checks two instances field by field, so a caller can tell whether
 * anything changed before acting on a new set.
 */
package RenleZa;

import java.util.Arrays;

public class CEZSetting {
	/**
	 * Text settings are raw byte buffers, not Strings, and each starts as 256 zero bytes. Whoever
	 * fills one decides the encoding and any terminator. isEqual compares the whole buffer, so
	 * "abc" followed by zeros and "abc" followed by leftover bytes count as different.
	 */
	public byte[] m_szUserName =new byte[256];
	public byte[] m_szSerialNumber =new byte[256];
	public byte[] m_szCompanyName =new byte[256];
	public byte[] m_szPassword =new byte[256];
	public byte[] m_szServerUnlockPassword =new byte[256];
	/**
	 * The int settings need no initialiser: Java starts each at 0, which is also what a fresh
	 * instance holds until a caller assigns it.
	 */
	public int m_iConnectionSpeed;
	public int m_iCustomPort;
	public int m_iTimeout;
	public int m_iIdleTimeout;
	public int m_iDisableRenleZa;
	public int m_iDisableComponents;
	public int m_iPowerSaverMode;
	public int m_iCompInstalled;
	public int m_iPasswordFlag;
	public int m_iServerKBD;
	public int m_iServerMouse;
	public int m_iRemoteKBDMouse;
	public int m_iErrorLogLevelNo;
	public int m_iMaxAllowedClient;
	public int m_iCompression;
	public int m_iProcessMoreThenOneRectPerPass;
	public int m_iAlwaysGenerateDisplayAct;
	public int m_iShowWindowContent;
	public int m_iGradientEffect;
	public int m_iProcessMoreThenOneRowPerPass;
	public int m_iCaching;
	public int m_iKMQLength;
	public int m_iUMQLength;
	/**
	 * These two text buffers sit among the ints but follow the same 256-byte rule, and isEqual
	 * compares them like the others.
	 */
	public byte[] m_szTitle =new byte[256];
	public byte[] m_szDisplayDevName =new byte[256];
	public int m_iTimeToCheckDisplayData;
	public int m_iProcessDrpRectInAllDDI;
	public int m_iForceLogOff;
	public int m_iConnectionRequest;
	public int m_iUseCountToControlFDInKM;
	public int m_iMaxNoOfHandouts;
	/**
	 * Despite its prefix this field is an int like its neighbours, and isEqual compares it with !=
	 * as well.
	 */
	public int m_lMaxSizeHandout;
	public int m_iMaxSlicePerSec;
	public int m_iTimeToFlushNetwork;
	public int m_iMinCallsInQToStopFD;
	public int m_iMaxCallsInQToStartFD;
	public int m_iFrequency;
	public int m_iVisibleX;
	public int m_iVisibleY;
	public int m_iEZMirrorDynamicLoad;
	public int m_iMaxDataPerTimeSlice;
	public int m_iEncryption;
	public int m_iImgDepthSelctMode;
	public int m_iMaxRectsPerSlice;
	public int m_iMaxSzOfImg;
	public int m_iCacheSize;
	public int m_iPriorityClass;
	public int m_iPktCompinEZCTRL;
	public int m_iMinPktSizetoCompress;
	public int m_iWaitTimeBefStartNewPass;
	public int m_iStartType;
	public int m_iUpdateOnlyVisibleArea;
	public int m_iMiliSecPerSliceInUM;
	public int m_iExtractDrvXXX;
	public int m_iHTTPPort;
	public int m_iCustomHTTPSPort;
	public int m_iHTTPSPort;
	public int m_iFrameDrop;
	public int m_iSessionWidth;
	public int m_iSessionHeight;
	public int m_iSessionDepth;
	public int m_iSessionAlign;
	public int m_iSessionPort;
	public int m_iOptimizeColor;
	public int m_iServerEnableHotkey;
	public int m_iMonitorSelected;
	public int m_iMaxENSGuests;
	public int m_iMaxLanGuests;
	public int m_iMaxMeetingGuests;
	public int m_iPacketGenerationInterval;
	public int m_iServerDisplay;
	public int m_iShowMouPtrOnRemote;
	public int m_iBrowserScreenMode;
	public int m_iCursorShadow;
	public int m_iStickykeys;
	public int m_iMousetrail;
	public int m_iSnaptodefbutton;
	public int m_iFontsmotthing;
	public int m_iSounds;
	public int m_iSoundsentry;
	public int m_iTogglekeys;
	public int m_iWallPaper;
	public int m_iScreenSaver;
	public int m_iManuToolTipAnimation;
	public int m_iActionAtConnect;
	public int m_iMailAccess;
	public int m_iWidth;
	public int m_iHeight;
	
	/**
	 * Sets nothing, so a new instance has all ints at 0 and all buffers zero-filled. Two fresh
	 * instances are therefore equal under isEqual.
	 */
	public CEZSetting()
	{
		
	}
	
	/**
	 * Returns false at the first field that differs and true only after every check passes, so the
	 * order of checks changes only how early it stops, never the answer. A null other throws
	 * NullPointerException at the first comparison. It does not override Object.equals, so
	 * collections and hashing do not use it.
	 */
	public boolean isEqual(CEZSetting other)
	{
        // This check comes first. The rest run in roughly alphabetical order of field name, which
        // makes a missing field easy to spot when a new setting is added.
        if (other.m_iMonitorSelected != this.m_iMonitorSelected)
			return false;

		if (other.m_iActionAtConnect != this.m_iActionAtConnect)
			return false;

		if (other.m_iAlwaysGenerateDisplayAct != this.m_iAlwaysGenerateDisplayAct)
			return false;

		if (other.m_iBrowserScreenMode != this.m_iBrowserScreenMode)
			return false;

		if (other.m_iCacheSize != this.m_iCacheSize)
			return false;

		if (other.m_iCaching != this.m_iCaching)
			return false;

		if (other.m_iCompInstalled != this.m_iCompInstalled)
			return false;

		if (other.m_iCompression != this.m_iCompression)
			return false;

		if (other.m_iConnectionRequest != this.m_iConnectionRequest)
			return false;

		if (other.m_iConnectionSpeed != this.m_iConnectionSpeed)
			return false;

		if (other.m_iCursorShadow != this.m_iCursorShadow)
			return false;

		if (other.m_iCustomHTTPSPort != this.m_iCustomHTTPSPort)
			return false;

		if (other.m_iCustomPort != this.m_iCustomPort)
			return false;

		if (other.m_iDisableComponents != this.m_iDisableComponents)
			return false;

		if (other.m_iDisableRenleZa != this.m_iDisableRenleZa)
			return false;

		if (other.m_iEncryption != this.m_iEncryption)
			return false;

		if (other.m_iErrorLogLevelNo != this.m_iErrorLogLevelNo)
			return false;

		if (other.m_iExtractDrvXXX != this.m_iExtractDrvXXX)
			return false;

		if (other.m_iEZMirrorDynamicLoad != this.m_iEZMirrorDynamicLoad)
			return false;

		if (other.m_iFontsmotthing != this.m_iFontsmotthing)
			return false;

		if (other.m_iForceLogOff != this.m_iForceLogOff)
			return false;

		if (other.m_iFrameDrop != this.m_iFrameDrop)
			return false;

		if (other.m_iFrequency != this.m_iFrequency)
			return false;

		if (other.m_iGradientEffect != this.m_iGradientEffect)
			return false;

		// Height and Width, and the separate Session and Visible sizes, are each compared on their
		// own. A change in any one dimension makes the sets unequal.
		if (other.m_iHeight != this.m_iHeight)
			return false;

		if (other.m_iHTTPPort != this.m_iHTTPPort)
			return false;

		if (other.m_iHTTPSPort != this.m_iHTTPSPort)
			return false;

		if (other.m_iIdleTimeout != this.m_iIdleTimeout)
			return false;

		if (other.m_iImgDepthSelctMode != this.m_iImgDepthSelctMode)
			return false;

		if (other.m_iKMQLength != this.m_iKMQLength)
			return false;

		if (other.m_iMailAccess != this.m_iMailAccess)
			return false;

		if (other.m_iManuToolTipAnimation != this.m_iManuToolTipAnimation)
			return false;

		if (other.m_iMaxAllowedClient != this.m_iMaxAllowedClient)
			return false;

		if (other.m_iMaxCallsInQToStartFD != this.m_iMaxCallsInQToStartFD)
			return false;

		if (other.m_iMaxDataPerTimeSlice != this.m_iMaxDataPerTimeSlice)
			return false;

		if (other.m_iMaxENSGuests != this.m_iMaxENSGuests)
			return false;

		if (other.m_iMaxLanGuests != this.m_iMaxLanGuests)
			return false;

		if (other.m_iMaxMeetingGuests != this.m_iMaxMeetingGuests)
			return false;

		if (other.m_iMaxNoOfHandouts != this.m_iMaxNoOfHandouts)
			return false;

		if (other.m_iMaxRectsPerSlice != this.m_iMaxRectsPerSlice)
			return false;

		if (other.m_iMaxSlicePerSec != this.m_iMaxSlicePerSec)
			return false;

		if (other.m_iMaxSzOfImg != this.m_iMaxSzOfImg)
			return false;

		if (other.m_iMiliSecPerSliceInUM != this.m_iMiliSecPerSliceInUM)
			return false;

		if (other.m_iMinCallsInQToStopFD != this.m_iMinCallsInQToStopFD)
			return false;

		if (other.m_iMinPktSizetoCompress != this.m_iMinPktSizetoCompress)
			return false;

		if (other.m_iMousetrail != this.m_iMousetrail)
			return false;

		if (other.m_iOptimizeColor != this.m_iOptimizeColor)
			return false;

		if (other.m_iPacketGenerationInterval != this.m_iPacketGenerationInterval)
			return false;

		// The password flag is compared as a number, separately from the password bytes checked
		// further down.
		if (other.m_iPasswordFlag != this.m_iPasswordFlag)
			return false;

		if (other.m_iPktCompinEZCTRL != this.m_iPktCompinEZCTRL)
			return false;

		if (other.m_iPowerSaverMode != this.m_iPowerSaverMode)
			return false;

		if (other.m_iPriorityClass != this.m_iPriorityClass)
			return false;

		if (other.m_iProcessDrpRectInAllDDI != this.m_iProcessDrpRectInAllDDI)
			return false;

		if (other.m_iProcessMoreThenOneRectPerPass != this.m_iProcessMoreThenOneRectPerPass)
			return false;

		if (other.m_iProcessMoreThenOneRowPerPass != this.m_iProcessMoreThenOneRowPerPass)
			return false;

		if (other.m_iRemoteKBDMouse != this.m_iRemoteKBDMouse)
			return false;

		if (other.m_iScreenSaver != this.m_iScreenSaver)
			return false;

		if (other.m_iServerDisplay != this.m_iServerDisplay)
			return false;

		if (other.m_iServerEnableHotkey != this.m_iServerEnableHotkey)
			return false;

		if (other.m_iServerKBD != this.m_iServerKBD)
			return false;

		if (other.m_iServerMouse != this.m_iServerMouse)
			return false;

		if (other.m_iSessionAlign != this.m_iSessionAlign)
			return false;

		if (other.m_iSessionDepth != this.m_iSessionDepth)
			return false;

		if (other.m_iSessionHeight != this.m_iSessionHeight)
			return false;

		if (other.m_iSessionPort != this.m_iSessionPort)
			return false;

		if (other.m_iSessionWidth != this.m_iSessionWidth)
			return false;

		if (other.m_iShowMouPtrOnRemote != this.m_iShowMouPtrOnRemote)
			return false;

		if (other.m_iShowWindowContent != this.m_iShowWindowContent)
			return false;

		if (other.m_iSnaptodefbutton != this.m_iSnaptodefbutton)
			return false;

		if (other.m_iSounds != this.m_iSounds)
			return false;

		if (other.m_iSoundsentry != this.m_iSoundsentry)
			return false;

		if (other.m_iStartType != this.m_iStartType)
			return false;

		if (other.m_iStickykeys != this.m_iStickykeys)
			return false;

		if (other.m_iTimeout != this.m_iTimeout)
			return false;

		if (other.m_iTimeToCheckDisplayData != this.m_iTimeToCheckDisplayData)
			return false;

		if (other.m_iTimeToFlushNetwork != this.m_iTimeToFlushNetwork)
			return false;

		if (other.m_iTogglekeys != this.m_iTogglekeys)
			return false;

		if (other.m_iUMQLength != this.m_iUMQLength)
			return false;

		if (other.m_iUpdateOnlyVisibleArea != this.m_iUpdateOnlyVisibleArea)
			return false;

		if (other.m_iUseCountToControlFDInKM != this.m_iUseCountToControlFDInKM)
			return false;

		if (other.m_iVisibleX != this.m_iVisibleX)
			return false;

		if (other.m_iVisibleY != this.m_iVisibleY)
			return false;

		if (other.m_iWaitTimeBefStartNewPass != this.m_iWaitTimeBefStartNewPass)
			return false;

		if (other.m_iWallPaper != this.m_iWallPaper)
			return false;

		if (other.m_iWidth != this.m_iWidth)
			return false;

		// This is the last int check. Every buffer comparison below runs only after all int
		// settings have matched.
		if (other.m_lMaxSizeHandout != this.m_lMaxSizeHandout)
			return false;

		// Arrays.equals checks length and then every byte. Two null references count as equal,
		// while one null and one array do not. Because the fields are public, a caller could
		// replace a buffer with one of another length, and that alone makes the sets unequal.
		if (!Arrays.equals(other.m_szCompanyName, this.m_szCompanyName))
			return false;

		if (!Arrays.equals(other.m_szDisplayDevName, this.m_szDisplayDevName))
			return false;

		// Password and unlock-password bytes take part in equality, so two sets that differ only
		// in a stored password are reported as different.
		if (!Arrays.equals(other.m_szPassword, this.m_szPassword))
			return false;

		if (!Arrays.equals(other.m_szSerialNumber, this.m_szSerialNumber))
			return false;

		if (!Arrays.equals(other.m_szServerUnlockPassword, this.m_szServerUnlockPassword))
			return false;

		if (!Arrays.equals(other.m_szTitle, this.m_szTitle))
			return false;

		if (!Arrays.equals(other.m_szUserName, this.m_szUserName))
			return false;

		// Reached only when no int differed and all seven buffers matched byte for byte.
		return true;
	}
}
