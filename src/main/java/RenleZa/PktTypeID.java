/*
 * Maps integer packet type codes to printable labels for display or logging. The constants fall
 * into several numeric bands: negative values for special packets, 0 to 89 for the Drv calls, the
 * single value 216, multiples of 65536 plus a path call offset for the ellipse and line variants,
 * 131089 upward for commands counted from RENLEZA_CMD_BASE, and 132088 for TYPE_STRING. Name
 * switches on a code and returns its label padded with a space on each side. Unmatched codes fall
 * back to INDEX_Cmd_UNKNOWN. No state is held. Every constant is a compile-time value, so it can
 * serve as a case label, and the compiler rejects two cases with equal values.
 */
package RenleZa;

/**
 * Packet type identifiers and their printable names.
 */
class PktTypeID {
	
	
	
	/**
	 * Negative codes sit below INDEX_FIRST and outside the Drv numbering, so they cannot collide
	 * with any call offset; Name(-2) returns " INDEX_DUMMY " and Name(-1) returns " INDEX_ERROR ".
	 */
	public static final int INDEX_DUMMY = -2;
	public static final int INDEX_ERROR = -1;
	/**
	 * INDEX_FIRST is the origin for the Drv offsets below, and because it is 0 each Drv constant
	 * equals its offset. Changing it would shift every Drv constant but not the literal values
	 * further down, such as 65550 and 131086, which are written out in full.
	 */
	public static final int INDEX_FIRST = 0;

	/**
	 * These four special codes continue the negative run from -3 to -6. Name gives each its own
	 * case, so a new special code must take a value no existing case uses, or the switch will not
	 * compile.
	 */
	public static final int INDEX_FD_PKT = -3;
	public static final int INDEX_FLUSH_PKT = -4;
	public static final int INDEX_DrvSuperWindowPkt = -5;
	public static final int INDEX_DrvApplSharingStatus = -6;
	
	/**
	 * The offsets are not contiguous: 6, 8, 9, 21, 36, 39 and 63 have no constant, so Name returns
	 * " INDEX_Cmd_UNKNOWN " for those values.
	 */
	public static final int INDEX_DrvEnablePDEV = (INDEX_FIRST + 0);
	public static final int INDEX_DrvCompletePDEV = (INDEX_FIRST + 1);
	public static final int INDEX_DrvDisablePDEV = (INDEX_FIRST + 2);
	public static final int INDEX_DrvEnableSurface = (INDEX_FIRST + 3);
	public static final int INDEX_DrvDisableSurface = (INDEX_FIRST + 4);
	public static final int INDEX_DrvAssertMode = (INDEX_FIRST + 5);
	public static final int INDEX_DrvResetPDEV = (INDEX_FIRST + 7);
	public static final int INDEX_DrvCreateDeviceBitmap = (INDEX_FIRST + 10);
	public static final int INDEX_DrvDeleteDeviceBitmap = (INDEX_FIRST + 11);
	public static final int INDEX_DrvRealizeBrush = (INDEX_FIRST + 12);
	public static final int INDEX_DrvDitherColor = (INDEX_FIRST + 13);
	public static final int INDEX_DrvStrokePath = (INDEX_FIRST + 14);
	public static final int INDEX_DrvFillPath = (INDEX_FIRST + 15);
	public static final int INDEX_DrvStrokeAndFillPath = (INDEX_FIRST + 16);
	public static final int INDEX_DrvPaint = (INDEX_FIRST + 17);
	public static final int INDEX_DrvBitBlt = (INDEX_FIRST + 18);
	public static final int INDEX_DrvCopyBits = (INDEX_FIRST + 19);
	public static final int INDEX_DrvStretchBlt = (INDEX_FIRST + 20);
	/**
	 * Offset 21 is skipped here, so INDEX_DrvSetPalette is 22 and INDEX_DrvTextOut is 23.
	 */
	public static final int INDEX_DrvSetPalette = (INDEX_FIRST + 22);
	public static final int INDEX_DrvTextOut = (INDEX_FIRST + 23);
	public static final int INDEX_DrvEscape = (INDEX_FIRST + 24);
	public static final int INDEX_DrvDrawEscape = (INDEX_FIRST + 25);
	public static final int INDEX_DrvQueryFont = (INDEX_FIRST + 26);
	public static final int INDEX_DrvQueryFontTree = (INDEX_FIRST + 27);
	public static final int INDEX_DrvQueryFontData = (INDEX_FIRST + 28);
	public static final int INDEX_DrvSetPointerShape = (INDEX_FIRST + 29);
	public static final int INDEX_DrvMovePointer = (INDEX_FIRST + 30);
	public static final int INDEX_DrvLineTo = (INDEX_FIRST + 31);
	public static final int INDEX_DrvSendPage = (INDEX_FIRST + 32);
	public static final int INDEX_DrvStartPage = (INDEX_FIRST + 33);
	public static final int INDEX_DrvEndDoc = (INDEX_FIRST + 34);
	public static final int INDEX_DrvStartDoc = (INDEX_FIRST + 35);
	public static final int INDEX_DrvGetGlyphMode = (INDEX_FIRST + 37);
	public static final int INDEX_DrvSynchronize = (INDEX_FIRST + 38);
	public static final int INDEX_DrvSaveScreenBits = (INDEX_FIRST + 40);
	public static final int INDEX_DrvGetModes = (INDEX_FIRST + 41);
	public static final int INDEX_DrvFree = (INDEX_FIRST + 42);
	public static final int INDEX_DrvDestroyFont = (INDEX_FIRST + 43);
	public static final int INDEX_DrvQueryFontCaps = (INDEX_FIRST + 44);
	public static final int INDEX_DrvLoadFontFile = (INDEX_FIRST + 45);
	public static final int INDEX_DrvUnloadFontFile = (INDEX_FIRST + 46);
	public static final int INDEX_DrvFontManagement = (INDEX_FIRST + 47);
	public static final int INDEX_DrvQueryTrueTypeTable = (INDEX_FIRST + 48);
	public static final int INDEX_DrvQueryTrueTypeOutline = (INDEX_FIRST + 49);
	public static final int INDEX_DrvGetTrueTypeFile = (INDEX_FIRST + 50);
	public static final int INDEX_DrvQueryFontFile = (INDEX_FIRST + 51);
	/**
	 * INDEX_UNUSED5 still takes offset 52 and has its own case in Name, so Name(52) yields "
	 * INDEX_UNUSED5 " rather than the unknown label.
	 */
	public static final int INDEX_UNUSED5 = (INDEX_FIRST + 52);
	public static final int INDEX_DrvQueryAdvanceWidths = (INDEX_FIRST + 53);
	public static final int INDEX_DrvSetPixelFormat = (INDEX_FIRST + 54);
	public static final int INDEX_DrvDescribePixelFormat = (INDEX_FIRST + 55);
	public static final int INDEX_DrvSwapBuffers = (INDEX_FIRST + 56);
	public static final int INDEX_DrvStartBanding = (INDEX_FIRST + 57);
	public static final int INDEX_DrvNextBand = (INDEX_FIRST + 58);
	public static final int INDEX_DrvGetDirectDrawInfo = (INDEX_FIRST + 59);
	public static final int INDEX_DrvEnableDirectDraw = (INDEX_FIRST + 60);
	public static final int INDEX_DrvDisableDirectDraw = (INDEX_FIRST + 61);
	public static final int INDEX_DrvQuerySpoolType = (INDEX_FIRST + 62);
	public static final int INDEX_DrvIcmCreateColorTransform = (INDEX_FIRST + 64);
	public static final int INDEX_DrvIcmDeleteColorTransform = (INDEX_FIRST + 65);
	public static final int INDEX_DrvIcmCheckBitmapBits = (INDEX_FIRST + 66);
	public static final int INDEX_DrvIcmSetDeviceGammaRamp = (INDEX_FIRST + 67);
	public static final int INDEX_DrvGradientFill = (INDEX_FIRST + 68);
	public static final int INDEX_DrvStretchBltROP = (INDEX_FIRST + 69);
	public static final int INDEX_DrvPlgBlt = (INDEX_FIRST + 70);
	public static final int INDEX_DrvAlphaBlend = (INDEX_FIRST + 71);
	public static final int INDEX_DrvSynthesizeFont = (INDEX_FIRST + 72);
	public static final int INDEX_DrvGetSynthesizedFontFiles = (INDEX_FIRST + 73);
	public static final int INDEX_DrvTransparentBlt = (INDEX_FIRST + 74);
	public static final int INDEX_DrvQueryPerBandInfo = (INDEX_FIRST + 75);
	public static final int INDEX_DrvQueryDeviceSupport = (INDEX_FIRST + 76);
	/**
	 * The eight reserved entries hold offsets 77 through 84, and each has a case in Name, so they
	 * print by name like any other call.
	 */
	public static final int INDEX_DrvReserved1 = (INDEX_FIRST + 77);
	public static final int INDEX_DrvReserved2 = (INDEX_FIRST + 78);
	public static final int INDEX_DrvReserved3 = (INDEX_FIRST + 79);
	public static final int INDEX_DrvReserved4 = (INDEX_FIRST + 80);
	public static final int INDEX_DrvReserved5 = (INDEX_FIRST + 81);
	public static final int INDEX_DrvReserved6 = (INDEX_FIRST + 82);
	public static final int INDEX_DrvReserved7 = (INDEX_FIRST + 83);
	public static final int INDEX_DrvReserved8 = (INDEX_FIRST + 84);
	public static final int INDEX_DrvDeriveSurface = (INDEX_FIRST + 85);
	public static final int INDEX_DrvQueryGlyphAttrs = (INDEX_FIRST + 86);
	public static final int INDEX_DrvNotify = (INDEX_FIRST + 87);
	public static final int INDEX_DrvSynchronizeSurface = (INDEX_FIRST + 88);
	/**
	 * At 89, INDEX_DrvSuperWindowRect is the highest Drv offset. INDEX_CEZCmdSuperWindowRect in
	 * the command band is a separate code, 131130, with its own label.
	 */
	public static final int INDEX_DrvSuperWindowRect = (INDEX_FIRST + 89);

	/**
	 * INDEX_FD_BTTBLT is a literal 216, above the Drv offsets and below the ellipse band, so it
	 * cannot collide with either; Name gives it its own case.
	 */
	public static final int INDEX_FD_BTTBLT = 216;

	/** Ellipse and line variants of the path calls */
	public static final int INDEX_DrvStrokePath_Ellipse = 65550;
	/**
	 * Each ellipse value is 65536 plus the matching path call's offset: 65550 = 65536 + 14
	 * (INDEX_DrvStrokePath), 65551 = 65536 + 15 and 65552 = 65536 + 16, so value & 0xFFFF gives
	 * back the base offset.
	 */
	public static final int INDEX_DrvFillPath_Ellipse = 65551;
	public static final int INDEX_DrvStrokeAndFillPath_Ellipse = 65552;
	/**
	 * INDEX_DrvBltCopy follows the same rule with offset 18, the value of INDEX_DrvBitBlt: 65554 =
	 * 65536 + 18. The value 65553 is not defined.
	 */
	public static final int INDEX_DrvBltCopy = 65554;
	/**
	 * Line variants use 2 × 65536 = 131072 in place of 65536: 131086 = 131072 + 14, 131087 =
	 * 131072 + 15 and 131088 = 131072 + 16.
	 */
	public static final int INDEX_DrvStrokePath_Line = 131086;
	public static final int INDEX_DrvFillPath_Line = 131087;
	public static final int INDEX_DrvStrokeAndFillPath_Line = 131088;

	/**
	 * definition of RenleZa command base
	 */
	public static final int RENLEZA_CMD_BASE = 131088;

	/**
	 * The base 131088 equals INDEX_DrvStrokeAndFillPath_Line, so both this constant and
	 * RENLEZA_CMD_BASE resolve in Name to that variant's label. Commands begin one past it, and
	 * changing the base renumbers every command below.
	 */
	public static final int INDEX_LAST_DRV_CALL = RENLEZA_CMD_BASE;

	/**
	 * Commands count up from INDEX_LAST_DRV_CALL, so INDEX_CmdBlank is 131089. Each constant
	 * carries an explicit offset, so reusing an offset would give two names one value, and Name's
	 * switch would then fail to compile if both had cases.
	 */
	public static final int INDEX_CmdBlank = INDEX_LAST_DRV_CALL + 1;
	public static final int INDEX_CmdConnect = INDEX_LAST_DRV_CALL + 2;
	public static final int INDEX_CmdDisconnect = INDEX_LAST_DRV_CALL + 3;
	public static final int INDEX_CmdErrorInfo = INDEX_LAST_DRV_CALL + 4;
	public static final int INDEX_CmdKBDEvents = INDEX_LAST_DRV_CALL + 5;
	public static final int INDEX_CmdMouseEvents = INDEX_LAST_DRV_CALL + 6;
	public static final int INDEX_CmdRefresh = INDEX_LAST_DRV_CALL + 7;
	public static final int INDEX_CmdResponse = INDEX_LAST_DRV_CALL + 8;
	public static final int INDEX_CmdSessionPause = INDEX_LAST_DRV_CALL + 9;
	public static final int INDEX_CmdSessionResume = INDEX_LAST_DRV_CALL + 10;
	public static final int INDEX_CmdSessionStart = INDEX_LAST_DRV_CALL + 11;
	public static final int INDEX_CmdSessionStop = INDEX_LAST_DRV_CALL + 12;
	public static final int INDEX_CmdSystemInfo = INDEX_LAST_DRV_CALL + 13;
	public static final int INDEX_CmdUserSettings = INDEX_LAST_DRV_CALL + 14;
	public static final int INDEX_CmdStuffKeyCombo = INDEX_LAST_DRV_CALL + 15;
	public static final int INDEX_CmdFileTransfer = INDEX_LAST_DRV_CALL + 16;
	public static final int INDEX_CmdFileTransferData = INDEX_LAST_DRV_CALL + 17;
	public static final int INDEX_CmdFileTransferEnd = INDEX_LAST_DRV_CALL + 18;
	/**
	 * INDEX_JPEG, INDEX_ZLIBCOMPRESS and INDEX_PRIMARY share the command numbering even without a
	 * Cmd prefix, taking 131107, 131108 and 131109.
	 */
	public static final int INDEX_JPEG = INDEX_LAST_DRV_CALL + 19;
	public static final int INDEX_ZLIBCOMPRESS = INDEX_LAST_DRV_CALL + 20;
	public static final int INDEX_PRIMARY = INDEX_LAST_DRV_CALL + 21;
	public static final int INDEX_CmdFileTransferCanceled = INDEX_LAST_DRV_CALL + 22;
	public static final int INDEX_CmdClientCount = INDEX_LAST_DRV_CALL + 23;
	public static final int INDEX_CmdMultiMonInfo = INDEX_LAST_DRV_CALL + 24;
	public static final int INDEX_CmdMultiMonSettings = INDEX_LAST_DRV_CALL + 25;
	public static final int INDEX_CmdDesktopDisplayProfilesInfo = INDEX_LAST_DRV_CALL + 26;
	public static final int INDEX_CmdDesktopDisplayProfiles = INDEX_LAST_DRV_CALL + 27;

	/**
	 * INDEX_CmdSyncPkt is 131116. The blank lines around it do not start a new band; the numbering
	 * runs on unbroken from +27 to +29.
	 */
	public static final int INDEX_CmdSyncPkt = INDEX_LAST_DRV_CALL + 28;

	public static final int INDEX_CmdSessionStartAuthentication = INDEX_LAST_DRV_CALL + 29;
	public static final int INDEX_CmdSecurityType = INDEX_LAST_DRV_CALL + 30;
	public static final int INDEX_CmdClipboardData = INDEX_LAST_DRV_CALL + 31;

	/**
	 * CEZCmd constants use the same offset sequence as the Cmd ones, starting here at +32
	 * (131120). The prefix does not reset the count, and Cmd and CEZCmd names interleave later, as
	 * at +43 and +53.
	 */
	public static final int INDEX_CEZCmdClipboardInfo = INDEX_LAST_DRV_CALL + 32;

	public static final int INDEX_CEZCmdNonSharedRect = INDEX_LAST_DRV_CALL + 33;

	public static final int INDEX_CEZCmdApplicationSharingFlag = INDEX_LAST_DRV_CALL + 34;

	public static final int INDEX_CEZCmdMeetingAttendeeName = INDEX_LAST_DRV_CALL + 35;

	public static final int INDEX_CEZCmdShareFileName = INDEX_LAST_DRV_CALL + 36;

	public static final int INDEX_CEZCmdMeetingInfo = INDEX_LAST_DRV_CALL + 37;

	public static final int INDEX_CEZCmdMeetingStop = INDEX_LAST_DRV_CALL + 38;

	public static final int INDEX_CEZCmdFileListQuery = INDEX_LAST_DRV_CALL + 39;

	public static final int INDEX_CEZCmdMirrorDriverStatus = INDEX_LAST_DRV_CALL + 40;
	public static final int INDEX_CEZCmdApplSharingStatus = INDEX_LAST_DRV_CALL + 41;
	public static final int INDEX_CEZCmdSuperWindowRect = INDEX_LAST_DRV_CALL + 42;

	/**
	 * The file transfer start, response and X codes take offsets 43 to 45 (131131 to 131133). They
	 * are separate from the earlier file transfer codes at offsets 16 to 18 and 22.
	 */
	public static final int INDEX_CmdFileTransferStart = INDEX_LAST_DRV_CALL + 43;
	public static final int INDEX_CmdFileTransferResponse = INDEX_LAST_DRV_CALL + 44;
	public static final int INDEX_CmdFileTransferX = INDEX_LAST_DRV_CALL + 45;
	
	public static final int INDEX_CmdKeepAlive = INDEX_LAST_DRV_CALL + 46;
	/**
	 * INDEX_CmdKbdEvents_New (131135) is a different code from INDEX_CmdKBDEvents (131093), and
	 * Name prints each under its own label.
	 */
	public static final int INDEX_CmdKbdEvents_New = INDEX_LAST_DRV_CALL + 47;
	public static final int INDEX_CmdHostUnlock = INDEX_LAST_DRV_CALL + 48;

	public static final int INDEX_CmdWinUserDetails = INDEX_LAST_DRV_CALL + 49;
	public static final int INDEX_CmdReqHostForWinUserDetails = INDEX_LAST_DRV_CALL + 50;
	public static final int INDEX_CmdStartStopFileManagerOnHost = INDEX_LAST_DRV_CALL + 51;
	public static final int INDEX_CmdDisconnectOLQGuests = INDEX_LAST_DRV_CALL + 52;

	public static final int INDEX_CEZCmdVersion = INDEX_LAST_DRV_CALL + 53;

	public static final int INDEX_CEZCmdApplicationList = INDEX_LAST_DRV_CALL + 54;
	public static final int INDEX_CEZCmdMeetingManagerActionResponse = INDEX_LAST_DRV_CALL + 55;
	public static final int INDEX_CEZCmdMeetingManagerAction = INDEX_LAST_DRV_CALL + 56;
	public static final int INDEX_CEZCmdGenericPacket= INDEX_LAST_DRV_CALL + 57;
	/**
	 * Name prints this code as "INDEX_CmdSessionStartAuthentication_Extended", which is longer
	 * than the constant's own name, so text matched against Name's output must use that longer
	 * form.
	 */
	public static final int INDEX_CmdSessionStartAuthentication_Ext= INDEX_LAST_DRV_CALL + 58;
	public static final int INDEX_CEZCmdVersion1 = INDEX_LAST_DRV_CALL + 59;
	/**
	 * INDEX_CmdSessionStartAuthentication1 takes offset 60, value 131148, the largest command
	 * offset in the list.
	 */
	public static final int INDEX_CmdSessionStartAuthentication1= INDEX_LAST_DRV_CALL + 60;

	/**
	 * INDEX_LAST is bound to INDEX_CEZCmdVersion1, so it evaluates to 131147. It moves only when
	 * that constant's offset changes, not when new commands are appended.
	 */
	public static final int INDEX_LAST = INDEX_CEZCmdVersion1;
	/** NOTE: Whenever a new index name is added above, it must be added below **/

	public static final int TYPE_STRING = 132088;


	/**
	 * Returns the constant name for a packet type, padded with a space on each side;
	 * unmapped values yield "INDEX_Cmd_UNKNOWN".
	 */
	static String Name(int hTblNum)
	{
		// The builder assembles the padded result once the label is chosen; the switch itself only
		// selects str.
		StringBuilder sb = new StringBuilder();

		// Any code without a case, such as offset 6 or 65553, keeps this default, so Name never
		// returns null.
		String str = "INDEX_Cmd_UNKNOWN";
		// The switch works on the raw int with no range check. Negative, very large or gap values
		// simply match no case and leave str at its default.
		switch (hTblNum)
		{
		// Cases are grouped loosely by band, but their order does not affect the result, since
		// each value matches at most one label.
		case INDEX_DUMMY:
			str = "INDEX_DUMMY";
			break;
		case INDEX_ERROR:
			str = "INDEX_ERROR";
			break;

		// Because INDEX_FIRST is also 0, a call with INDEX_FIRST lands here and prints "
		// INDEX_DrvEnablePDEV ".
		case INDEX_DrvEnablePDEV:
			str = "INDEX_DrvEnablePDEV";
			break;

		case INDEX_DrvCompletePDEV:
			str = "INDEX_DrvCompletePDEV";
			break;

		case INDEX_DrvDisablePDEV:
			str = "INDEX_DrvDisablePDEV";
			break;

		case INDEX_DrvEnableSurface:
			str = "INDEX_DrvEnableSurface";
			break;

		case INDEX_DrvDisableSurface:
			str = "INDEX_DrvDisableSurface";
			break;

		case INDEX_DrvAssertMode:
			str = "INDEX_DrvAssertMode";
			break;

		case INDEX_DrvResetPDEV:
			str = "INDEX_DrvResetPDEV";
			break;

		case INDEX_DrvCreateDeviceBitmap:
			str = "INDEX_DrvCreateDeviceBitmap";
			break;

		case INDEX_DrvDeleteDeviceBitmap:
			str = "INDEX_DrvDeleteDeviceBitmap";
			break;

		case INDEX_DrvRealizeBrush:
			str = "INDEX_DrvRealizeBrush";
			break;

		case INDEX_DrvDitherColor:
			str = "INDEX_DrvDitherColor";
			break;

		case INDEX_DrvStrokePath:
			str = "INDEX_DrvStrokePath";
			break;

		case INDEX_DrvFillPath:
			str = "INDEX_DrvFillPath";
			break;

		case INDEX_DrvStrokeAndFillPath:
			str = "INDEX_DrvStrokeAndFillPath";
			break;

		case INDEX_DrvPaint:
			str = "INDEX_DrvPaint";
			break;

		case INDEX_DrvBitBlt: 
			str = "INDEX_DrvBitBlt";
			break;

		case INDEX_DrvCopyBits:
			str = "INDEX_DrvCopyBits";
			break;

		case INDEX_DrvStretchBlt:
			str = "INDEX_DrvStretchBlt";
			break;

		case INDEX_DrvSetPalette:
			str = "INDEX_DrvSetPalette";
			break;

		case INDEX_DrvTextOut:
			str = "INDEX_DrvTextOut";
			break;

		case INDEX_DrvEscape:
			str = "INDEX_DrvEscape";
			break;

		case INDEX_DrvDrawEscape:
			str = "INDEX_DrvDrawEscape";
			break;

		case INDEX_DrvQueryFont:
			str = "INDEX_DrvQueryFont";
			break;

		case INDEX_DrvQueryFontTree:
			str = "INDEX_DrvQueryFontTree";
			break;

		case INDEX_DrvQueryFontData:
			str = "INDEX_DrvQueryFontData";
			break;

		case INDEX_DrvSetPointerShape:
			str = "INDEX_DrvSetPointerShape";
			break;

		case INDEX_DrvMovePointer:
			str = "INDEX_DrvMovePointer";
			break;

		case INDEX_DrvLineTo:
			str = "INDEX_DrvLineTo";
			break;

		case INDEX_DrvSendPage:
			str = "INDEX_DrvSendPage";
			break;

		case INDEX_DrvStartPage:
			str = "INDEX_DrvStartPage";
			break;

		case INDEX_DrvEndDoc:
			str = "INDEX_DrvEndDoc";
			break;

		case INDEX_DrvStartDoc:
			str = "INDEX_DrvStartDoc";
			break;

		case INDEX_DrvGetGlyphMode:
			str = "INDEX_DrvGetGlyphMode";
			break;
		case INDEX_DrvSynchronize:
			str = "INDEX_DrvSynchronize";
			break;

		case INDEX_DrvSaveScreenBits:
			str = "INDEX_DrvSaveScreenBits";
			break;

		case INDEX_DrvGetModes:
			str = "INDEX_DrvGetModes";
			break;

		case INDEX_DrvFree:
			str = "INDEX_DrvFree";
			break;

		case INDEX_DrvDestroyFont:
			str = "INDEX_DrvDestroyFont";
			break;

		case INDEX_DrvQueryFontCaps:
			str = "INDEX_DrvQueryFontCaps";
			break;

		case INDEX_DrvLoadFontFile:
			str = "INDEX_DrvLoadFontFile";
			break;

		case INDEX_DrvUnloadFontFile:
			str = "INDEX_DrvUnloadFontFile";
			break;

		case INDEX_DrvFontManagement:
			str = "INDEX_DrvFontManagement";
			break;

		case INDEX_DrvQueryTrueTypeTable:
			str = "INDEX_DrvQueryTrueTypeTable";
			break;

		case INDEX_DrvQueryTrueTypeOutline:
			str = "INDEX_DrvQueryTrueTypeOutline";
			break;

		case INDEX_DrvGetTrueTypeFile:
			str = "INDEX_DrvGetTrueTypeFile";
			break;

		case INDEX_DrvQueryFontFile:
			str = "INDEX_DrvQueryFontFile";
			break;

		case INDEX_UNUSED5:
			str = "INDEX_UNUSED5";
			break;

		case INDEX_DrvQueryAdvanceWidths:
			str = "INDEX_DrvQueryAdvanceWidths";
			break;

		case INDEX_DrvSetPixelFormat:
			str = "INDEX_DrvSetPixelFormat";
			break;

		case INDEX_DrvDescribePixelFormat:
			str = "INDEX_DrvDescribePixelFormat";
			break;

		case INDEX_DrvSwapBuffers:
			str = "INDEX_DrvSwapBuffers";
			break;

		case INDEX_DrvStartBanding:
			str = "INDEX_DrvStartBanding";
			break;

		case INDEX_DrvNextBand:
			str = "INDEX_DrvNextBand";
			break;

		case INDEX_DrvGetDirectDrawInfo:
			str = "INDEX_DrvGetDirectDrawInfo";
			break;

		case INDEX_DrvEnableDirectDraw:
			str = "INDEX_DrvEnableDirectDraw";
			break;

		case INDEX_DrvDisableDirectDraw:
			str = "INDEX_DrvDisableDirectDraw";
			break;

		case INDEX_DrvQuerySpoolType:
			str = "INDEX_DrvQuerySpoolType";
			break;

		case INDEX_DrvIcmCreateColorTransform:
			str = "INDEX_DrvIcmCreateColorTransform";
			break;

		case INDEX_DrvIcmDeleteColorTransform:
			str = "INDEX_DrvIcmDeleteColorTransform";
			break;

		case INDEX_DrvIcmCheckBitmapBits:
			str = "INDEX_DrvIcmCheckBitmapBits";
			break;

		case INDEX_DrvIcmSetDeviceGammaRamp:
			str = "INDEX_DrvIcmSetDeviceGammaRamp";
			break;

		case INDEX_DrvGradientFill:
			str = "INDEX_DrvGradientFill";
			break;

		case INDEX_DrvStretchBltROP:
			str = "INDEX_DrvStretchBltROP";
			break;

		case INDEX_DrvPlgBlt:
			str = "INDEX_DrvPlgBlt";
			break;

		case INDEX_DrvAlphaBlend:
			str = "INDEX_DrvAlphaBlend";
			break;

		case INDEX_DrvSynthesizeFont:
			str = "INDEX_DrvSynthesizeFont";
			break;

		case INDEX_DrvGetSynthesizedFontFiles:
			str = "INDEX_DrvGetSynthesizedFontFiles";
			break;

		case INDEX_DrvTransparentBlt:
			str = "INDEX_DrvTransparentBlt";
			break;

		case INDEX_DrvQueryPerBandInfo:
			str = "INDEX_DrvQueryPerBandInfo";
			break;

		case INDEX_DrvQueryDeviceSupport:
			str = "INDEX_DrvQueryDeviceSupport";
			break;

		case INDEX_DrvReserved1:
			str = "INDEX_DrvReserved1";
			break;

		case INDEX_DrvReserved2:
			str = "INDEX_DrvReserved2";
			break;

		case INDEX_DrvReserved3:
			str = "INDEX_DrvReserved3";
			break;

		case INDEX_DrvReserved4:
			str = "INDEX_DrvReserved4";
			break;

		case INDEX_DrvReserved5:
			str = "INDEX_DrvReserved5";
			break;

		case INDEX_DrvReserved6:
			str = "INDEX_DrvReserved6";
			break;

		case INDEX_DrvReserved7:
			str = "INDEX_DrvReserved7";
			break;

		case INDEX_DrvReserved8:
			str = "INDEX_DrvReserved8";
			break;

		case INDEX_DrvDeriveSurface:
			str = "INDEX_DrvDeriveSurface";
			break;

		case INDEX_DrvQueryGlyphAttrs:
			str = "INDEX_DrvQueryGlyphAttrs";
			break;

		case INDEX_DrvNotify:
			str = "INDEX_DrvNotify";
			break;

		case INDEX_DrvSynchronizeSurface:
			str = "INDEX_DrvSynchronizeSurface";
			break;

		case INDEX_DrvSuperWindowRect:
			str = "INDEX_DrvSuperWindowRect";
			break;

		// Command cases begin here at 131089, one past the command base, and follow the offset
		// order of the declarations.
		case INDEX_CmdBlank:
			str = "INDEX_CmdBlank";
			break;

		case INDEX_CmdConnect:
			str = "INDEX_CmdConnect";
			break;

		case INDEX_CmdDisconnect:
			str = "INDEX_CmdDisconnect";
			break;

		case INDEX_CmdErrorInfo:
			str = "INDEX_CmdErrorInfo";
			break;

		case INDEX_CmdKBDEvents:
			str = "INDEX_CmdKBDEvents";
			break;

		case INDEX_CmdMouseEvents:
			str = "INDEX_CmdMouseEvents";
			break;

		case INDEX_CmdRefresh:
			str = "INDEX_CmdRefresh";
			break;

		case INDEX_CmdResponse:
			str = "INDEX_CmdResponse";
			break;

		case INDEX_CmdSessionPause:
			str = "INDEX_CmdSessionPause";
			break;

		case INDEX_CmdSessionResume:
			str = "INDEX_CmdSessionResume";
			break;

		case INDEX_CmdSessionStart:
			str = "INDEX_CmdSessionStart";
			break;

		case INDEX_CmdSessionStop:
			str = "INDEX_CmdSessionStop";
			break;

		case INDEX_CmdSystemInfo:
			str = "INDEX_CmdSystemInfo";
			break;

		case INDEX_CmdUserSettings:
			str = "INDEX_CmdUserSettings";
			break;

		case INDEX_CmdStuffKeyCombo:
			str = "INDEX_CmdStuffKeyCombo";
			break;

		case INDEX_CmdFileTransfer:
			str = "INDEX_CmdFileTransfer";
			break;

		case INDEX_CmdFileTransferData:
			str = "INDEX_CmdFileTransferData";
			break;

		case INDEX_CmdFileTransferEnd:
			str = "INDEX_CmdFileTransferEnd";
			break;

		case INDEX_JPEG:
			str = "INDEX_JPEG";
			break;
		case INDEX_ZLIBCOMPRESS:
			str = "INDEX_ZLIBCOMPRESS";
			break;
		case INDEX_PRIMARY:
			str = "INDEX_PRIMARY";
			break;
		case INDEX_CmdFileTransferCanceled:
			str = "INDEX_CmdFileTransferCanceled";
			break;

		case INDEX_CmdClientCount:
			str = "INDEX_CmdClientCount";
			break;
		case INDEX_CmdMultiMonInfo:
			str = "INDEX_CmdMultiMonInfo";
			break;
		case INDEX_CmdMultiMonSettings:
			str = "INDEX_CmdMultiMonSettings";
			break;
		case INDEX_CmdDesktopDisplayProfilesInfo:
			str = "INDEX_CmdDesktopDisplayProfilesInfo";
			break;
		case INDEX_CmdDesktopDisplayProfiles:
			str = "INDEX_CmdDesktopDisplayProfiles";
			break;
		case INDEX_CmdSyncPkt:
			str = "INDEX_CmdSyncPkt";
			break;

		case INDEX_CmdSessionStartAuthentication:
			str = "INDEX_CmdSessionStartAuthentication";
			break;
		case INDEX_CmdSecurityType:
			str = "INDEX_CmdSecurityType";
			break;
		case INDEX_CmdClipboardData:
			str = "INDEX_CmdClipboardData";
			break;
		case INDEX_CEZCmdClipboardInfo:
			str = "INDEX_CEZCmdClipboardInfo";
			break;
		case INDEX_CEZCmdNonSharedRect:
			str = "INDEX_CEZCmdNonSharedRect";
			break;
		case INDEX_CEZCmdApplicationSharingFlag:
			str = "INDEX_CEZCmdApplicationSharingFlag";
			break;
		case INDEX_CEZCmdMeetingAttendeeName:
			str = "INDEX_CEZCmdMeetingAttendeeName";
			break;
		case INDEX_CEZCmdShareFileName:
			str = "INDEX_CEZCmdShareFileName";
			break;
		case INDEX_CEZCmdMeetingInfo:
			str = "INDEX_CEZCmdMeetingInfo";
			break;
		case INDEX_CEZCmdMeetingStop:
			str = "INDEX_CEZCmdMeetingStop";
			break;
		case INDEX_CEZCmdFileListQuery:
			str = "INDEX_CEZCmdFileListQuery";
			break;
		case INDEX_CEZCmdMirrorDriverStatus:
			str = "INDEX_CEZCmdMirrorDriverStatus";
			break;
		case INDEX_CEZCmdApplSharingStatus:
			str = "INDEX_CEZCmdApplSharingStatus";
			break;
		case INDEX_CEZCmdSuperWindowRect:
			str = "INDEX_CEZCmdSuperWindowRect";
			break;
		case INDEX_CmdFileTransferStart:
			str = "INDEX_CmdFileTransferStart";
			break;
		case INDEX_CmdFileTransferResponse:
			str = "INDEX_CmdFileTransferResponse";
			break;
		case INDEX_CmdFileTransferX:
			str = "INDEX_CmdFileTransferX";
			break;
		case INDEX_CmdKeepAlive:
			str = "INDEX_CmdKeepAlive";
			break;
		case INDEX_CmdKbdEvents_New:
			str = "INDEX_CmdKbdEvents_New";
			break;
		case INDEX_CmdHostUnlock:
			str = "INDEX_CmdHostUnlock";
			break;
		case INDEX_CmdWinUserDetails:
			str = "INDEX_CmdWinUserDetails";
			break;
		case INDEX_CmdReqHostForWinUserDetails:
			str = "INDEX_CmdReqHostForWinUserDetails";
			break;
		case INDEX_CmdStartStopFileManagerOnHost:
			str = "INDEX_CmdStartStopFileManagerOnHost";
			break;
		case INDEX_CmdDisconnectOLQGuests:
			str = "INDEX_CmdDisconnectOLQGuests";
			break;
		case INDEX_CEZCmdVersion:
			str = "INDEX_CEZCmdVersion";
			break;
		case INDEX_CEZCmdApplicationList:
			str = "INDEX_CEZCmdApplicationList";
			break;
		case INDEX_CEZCmdMeetingManagerActionResponse:
			str = "INDEX_CEZCmdMeetingManagerActionResponse";
			break;
		case INDEX_CEZCmdMeetingManagerAction:
			str = "INDEX_CEZCmdMeetingManagerAction";
			break;
		case INDEX_CEZCmdGenericPacket:
			str = "INDEX_CEZCmdGenericPacket";
			break;
		case INDEX_CmdSessionStartAuthentication_Ext:
			str = "INDEX_CmdSessionStartAuthentication_Extended";
			break;
		case INDEX_CEZCmdVersion1:
			str = "INDEX_CEZCmdVersion1";
			break;
		case INDEX_CmdSessionStartAuthentication1:
			str = "INDEX_CmdSessionStartAuthentication1";
			break;
		// The remaining cases cover codes outside the Drv and command runs: 216, the ellipse and
		// line variants, TYPE_STRING and the negative special codes. Placing them after the
		// commands has no effect on matching.
		case INDEX_FD_BTTBLT:
			str = "INDEX_FD_BTTBLT";
			break;
		case INDEX_DrvStrokePath_Line:
			str = "INDEX_DrvStrokePath_Line";
			break;

		case INDEX_DrvFillPath_Line:
			str = "INDEX_DrvFillPath_Line";
			break;

		// RENLEZA_CMD_BASE and INDEX_LAST_DRV_CALL share this value, so Name reports both of them
		// under this label.
		case INDEX_DrvStrokeAndFillPath_Line:
			str = "INDEX_DrvStrokeAndFillPath_Line";
			break;

		case INDEX_DrvStrokePath_Ellipse:
			str = "INDEX_DrvStrokePath_Ellipse";
			break;

		case INDEX_DrvFillPath_Ellipse:
			str = "INDEX_DrvFillPath_Ellipse";
			break;

		case INDEX_DrvStrokeAndFillPath_Ellipse:
			str = "INDEX_DrvStrokeAndFillPath_Ellipse";
			break;

		// TYPE_STRING is 132088, exactly 1000 above the command base 131088 and past the highest
		// command 131148, so it matches no other case.
		case TYPE_STRING:
			str = "TYPE_STRING";
			break;

		// The value 65554 lands here and prints " INDEX_DrvBltCopy ", while the neighbouring 65553
		// has no case and prints the unknown label.
		case INDEX_DrvBltCopy:
			str = "INDEX_DrvBltCopy";
			break;

		// The negative special codes are matched last; for example, -3 yields " INDEX_FD_PKT ".
		case INDEX_FD_PKT:
			str = "INDEX_FD_PKT";
			break;

		case INDEX_FLUSH_PKT:
			str = "INDEX_FLUSH_PKT";
			break;

		case INDEX_DrvSuperWindowPkt:
			str = "INDEX_DrvSuperWindowPkt";
			break;

		case INDEX_DrvApplSharingStatus:
			str = "INDEX_DrvApplSharingStatus";
			break;
		}

		// One space is added on each side after the label is chosen, so every result, the unknown
		// label included, is two characters longer than the bare label. For example, Name(18)
		// returns " INDEX_DrvBitBlt ", and callers that compare or parse the text must allow for
		// this padding.
		sb.append(" ").append(str).append(" ");

		// A new String is built on every call, and nothing is cached between calls.
		return (sb.toString());
	}
}
