package OLQ;

import RenleZa.CEZCmdKbdEvent_New;
import RenleZa.CEZCmdStuffKeyCombo;

import android.util.Log;
import android.view.KeyEvent;

/**
 * Helper class to send native keyboard events to the server
 *
 */
public class KeyBoardMgrNativeForDA_DM_KBM {
	private CEZCmdKbdEvent_New m_KbEvent = null;
	private CEZCmdStuffKeyCombo m_StuffKeyCombo = null;	
	private ezKeyEnum m_ctrl = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_win = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_alt = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_shift = ezKeyEnum.EZKE_OFF;
	boolean m_ShiftHardKey = false;
	int m_lastCapsLockStatus;
	
	public enum ezKeyEnum {
		EZKE_None,
		EZKE_ON,
		EZKE_OFF,
		EZKE_StickyON,
	}
	
    public KeyBoardMgrNativeForDA_DM_KBM()
	{
		m_KbEvent = new CEZCmdKbdEvent_New();
		m_StuffKeyCombo = new CEZCmdStuffKeyCombo();
	}
    
    public void SendText(CharSequence str){
        for (int i = 0; i < str.length(); i++) {
        		char c = str.charAt(i);       		
        		int c1 = str.toString().codePointAt(i);
        		
        		// a surrogate pair was sent, skip its second char
        		if(SendChar(c, c1) == 2){
        			i++;
        		}
        }
    }
    
    public int SendChar(char c, int c1)
	{
		if (c >= KeyMap.serverStringCharacterMapping.length || c >= KeyMap.shiftStringCharacterMapping.length)
		{
			char [] chars = Character.toChars(c1);
			SendKB(231 /* 0xE7 */, c1); //unicode character
			return chars.length;
		}
		else
		{
			if (KeyMap.shiftStringCharacterMapping[c] == '\u000f' && getM_shift() != ezKeyEnum.EZKE_StickyON)
				SendKB(16, 240 << 24);
			SendKB(KeyMap.serverStringCharacterMapping[c], 240 << 24);
			SendKB(KeyMap.serverStringCharacterMapping[c], 15 << 24);
			
			if (KeyMap.shiftStringCharacterMapping[c] == '\u000f' && getM_shift() != ezKeyEnum.EZKE_StickyON)
				SendKB(16, 15 << 24);
		return 1;
		}
	}
	
	/**
	 * Handle a key event on the server side
	 * @param keyCode of the key Android is going to send to the server
	 * @param flag meaning a key is pressed, or a key is released
	 */
    public void SendHostKeyboardEventNative(final int   keyCode,final boolean flag,boolean multiModified, KeyEvent event )
    {
    	boolean keyBoardShift = false;
    	
    	if(keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT 
    		)
    	{
    		// Shift keys themselves are not forwarded
    	}
    	else
    	{
    		boolean isAndroidShiftPresed = false;
			if(event != null && event.isShiftPressed()) {
				isAndroidShiftPresed = true;
			}
			
			int modifiers = 0;
    		if( getM_ctrl() == ezKeyEnum.EZKE_StickyON || 
					getM_ctrl() == ezKeyEnum.EZKE_ON){
   
				modifiers |= 240; // Ctrl
			}
			if( getM_alt() == ezKeyEnum.EZKE_StickyON || 
					getM_alt() == ezKeyEnum.EZKE_ON){
				modifiers |= 3840; // Alt
			}
			
		
			if( getM_shift() == ezKeyEnum.EZKE_StickyON || 
					getM_shift() == ezKeyEnum.EZKE_ON ||
					isAndroidShiftPresed){ 
					
				modifiers |= 15; // Shift
			}
		    if( getM_win() == ezKeyEnum.EZKE_StickyON || 
					getM_win() == ezKeyEnum.EZKE_ON){
				// do nothing - the Win key adds no modifier bits
			}
		    
	    	modifiers |= 2 << 16;
	    	modifiers |= 8 << 16;
	    	
	    	if((isAndroidShiftPresed || (keyCode < KeyMap.shiftKeyMapping.length && KeyMap.shiftKeyMapping[keyCode] == '\u000f')) && flag)
	    	{
	    		
				SendKB(16, 240 << 24 );
	    	}
	    	if(multiModified)//unicode
	    	{
	    		
	    		if(flag)
					SendKB(keyCode, modifiers | 240 << 24);
	    		else
	    			SendKB(keyCode, modifiers | 15 << 24);
	    	}
	    	else
	    	{
				if(keyCode <= KeyMap.KEY_LAST_ENTRY)
				{
					if(flag)
						SendKB(KeyMap.serverKeyMapping[keyCode], 240 << 24 );
					else
						SendKB(KeyMap.serverKeyMapping[keyCode], 15 << 24);
				}
	    	}
			if( getM_ctrl() == ezKeyEnum.EZKE_ON){ // set to OFF as it was applied now to this event
				setM_ctrl(ezKeyEnum.EZKE_OFF);
				SendHostStickyEventCtrl(ezKeyEnum.EZKE_OFF);
					keyBoardShift =true;
			}
			if( getM_alt() == ezKeyEnum.EZKE_ON){ // set to OFF as it was applied now to this event
				setM_alt(ezKeyEnum.EZKE_OFF);
				SendHostStickyEventAlt(ezKeyEnum.EZKE_OFF);
					keyBoardShift =true;
			}
			if( getM_shift() == ezKeyEnum.EZKE_ON
					&& getM_shift() == ezKeyEnum.EZKE_ON ){ // set to OFF as it was applied now to this event
				setM_shift(ezKeyEnum.EZKE_OFF);
				SendHostStickyEventShift(ezKeyEnum.EZKE_OFF);
					keyBoardShift =true;
			}
			if( getM_win() == ezKeyEnum.EZKE_ON){ // set to OFF as it was applied now to this event
				setM_win(ezKeyEnum.EZKE_OFF);
				SendHostStickyEventWin(ezKeyEnum.EZKE_OFF);
				keyBoardShift =true;
			}
			if(keyBoardShift)
			{
				CCommonData.m_CInterface.UpdateKeyModifiers(0); 
			}
			
			// release Shift after the modifiers were reset
				if((isAndroidShiftPresed || (keyCode < KeyMap.shiftKeyMapping.length && KeyMap.shiftKeyMapping[keyCode] == '\u000f')) && !flag)
				{
					SendKB(16, 15 << 24);
				}
    	}
    }
    
    /**
     * Set the Shift state and send the matching press or release to the server
     */
    public void SendHostStickyEventShift(ezKeyEnum keyStatus)
    {
        switch(keyStatus)
        {
			case EZKE_OFF:// release
				setM_shift(ezKeyEnum.EZKE_OFF);
				SendKB(16, 15 << 24  );
				break;
			case EZKE_ON://SingleTap
				setM_shift(ezKeyEnum.EZKE_ON);
				SendKB(16, 240 << 24  );
				break;
			case EZKE_StickyON://DoubleTap
				setM_shift(ezKeyEnum.EZKE_StickyON);
				SendKB(16, 240 << 24  );
				break;

			case EZKE_None:
				break;
			default:
				break;
	   }
}
    
    /**
     * Set the Alt state and send the matching press or release to the server
     */
    public void SendHostStickyEventAlt(ezKeyEnum  keyStatus)
    {
        switch(keyStatus)
        {
			case EZKE_OFF:// release
				setM_alt(ezKeyEnum.EZKE_OFF);
				SendKB(18, 15 << 24  );
				break;
			case EZKE_ON://SingleTap
				setM_alt(ezKeyEnum.EZKE_ON);
				SendKB(18, 240 << 24  );
				break;
			case EZKE_StickyON://DoubleTap
				setM_alt(ezKeyEnum.EZKE_StickyON);
				SendKB(18, 240 << 24  );
				break;

			case EZKE_None:
				break;
			default:
				break;
	   }
	}
    /**
     * Set the Ctrl state and send the matching press or release to the server
     */
    public void SendHostStickyEventCtrl(ezKeyEnum keyStatus)
    {
        switch(keyStatus)
        {
			case EZKE_OFF:// release
				setM_ctrl(ezKeyEnum.EZKE_OFF);
				SendKB(17, 15 << 24 /* keyFlag */  );
				break;
			case EZKE_ON://SingleTap
				setM_ctrl(ezKeyEnum.EZKE_ON);
				SendKB(17, 240 << 24 /* keyFlag */  );
				break;
			case EZKE_StickyON://DoubleTap
				setM_ctrl(ezKeyEnum.EZKE_StickyON);
				SendKB(17, 240 << 24 /* keyFlag */  );
				break;
			case EZKE_None:
				break;
			default:
				break;
	   }
	}
    /**
     * Set the Win state and send the matching press or release to the server
     */
    public void SendHostStickyEventWin(ezKeyEnum keyStatus)
    {
        switch(keyStatus)
        {
			case EZKE_OFF:// release
				setM_win(ezKeyEnum.EZKE_OFF);
				SendKB(91, 15 << 24 );
				break;
			case EZKE_ON://SingleTap
				setM_win(ezKeyEnum.EZKE_ON);
				SendKB(91, 240 << 24 );
				break;
			case EZKE_StickyON://DoubleTap
				setM_win(ezKeyEnum.EZKE_StickyON);
				SendKB(91, 240 << 24 );
				break;
			case EZKE_None:
				break;
			default:
				break;
	   }
	}
    
    /**
     * Send a KeyBoard event to server with
     *      @param keyCode - keyCode to send
     *      flag - of the key board already cooked by us with platform specific bits 
     */
    public void SendKB(int keyCode, int flag)
    {
    	Log.d("KEY", "SendKB");
    		m_KbEvent.resetPkt(flag, keyCode);
    		CCommonData.sendCommand(m_KbEvent, false);
    	}
    
    /**
     * Special routines to mimic the Win+E and Win+D shortcuts
     */
    public void setOpenExplorerKey()
    {
    	SendKB(91, 240 << 24  );
    	SendKB(69, (240 << 24) | 0x0A );
    	SendKB(69, (15 << 24) | 0x0A );
    	SendKB(91, 15 << 24 );
    }
 
    public void setShowDesktopKey() 
    {
    	SendKB(91, 240 << 24 );
    	SendKB(68, (240 << 24) | 0x0A );
    	SendKB(68, (15 << 24) | 0x0A );
    	SendKB(91, 15 << 24 );
    }
    /**
     * Special routine to mimic Undo Key Shortcut
     */
    public void setUndoKey()
    {
        int keyflag = 240 << 24 ;
        int keyCode = 17;
        SendKB(keyCode/* VK_CONTROL */, keyflag );
        int K1 = 0x5A; 
        SendKB(K1, keyflag | 0x0A); 
        keyflag &=0x00FFFFFF;
        keyflag |= 15<< 24;// release key
        SendKB(K1, keyflag | 0x0A);
        keyflag &=0x00FFFFFF;
        keyflag |= 15 << 24;
        SendKB(keyCode  /* VK_CONTROL */, keyflag ); 
     }

    /**
     * Special routine to mimic Cut Key Shortcut
     */
    public void setCutKey()
    {
        int keyflag = 240 << 24 ;
        int keyCode = 17;
        SendKB(keyCode/* VK_CONTROL */, keyflag );
        int K1 = 0x58;  // X
        SendKB(K1, keyflag | 0x0A); 
        keyflag &=0x00FFFFFF;
        keyflag |= 15<< 24;// release key
        SendKB(K1, keyflag | 0x0A);
        keyflag &=0x00FFFFFF;
        keyflag |= 15 << 24;
        SendKB(keyCode  /* VK_CONTROL */, keyflag );
    }
    /**
     * Special routine to mimic Copy Key Shortcut
     */
    public void setCopyKey()
    {
        int keyflag = 240 << 24 ;
        int keyCode = 17;
        SendKB(keyCode/* VK_CONTROL */, keyflag );
        int K1 = 0x43;
        SendKB(K1, keyflag | 0x0A); 
        keyflag &=0x00FFFFFF;
        keyflag |= 15<< 24;// release key
        SendKB(K1, keyflag | 0x0A);
        keyflag &=0x00FFFFFF;
        keyflag |= 15 << 24;
        SendKB(keyCode  /* VK_CONTROL */, keyflag );
    }

    /**
     * Special routine to mimic Paste Key Shortcut
     */
	public void setPasteKey()
	{
        int keyflag = 240 << 24 ;
        int keyCode = 17;
        SendKB(keyCode/* VK_CONTROL */, keyflag );
        int K1 = 0x56; 
        SendKB(K1, keyflag | 0x0A); 
        keyflag &=0x00FFFFFF;
        keyflag |= 15<< 24;// release key
        SendKB(K1, keyflag | 0x0A);
        keyflag &=0x00FFFFFF;
        keyflag |= 15 << 24;
        SendKB(keyCode  /* VK_CONTROL */, keyflag );
        
	}
	
	/**
     * Special routine(s) to mimic Key Shortcut based on 
     * 	SingleTap and DoubleTap KeyBoard modifiers (Ctrl, Shift, Win, Alt )
     * 		id - 1 == SingleTap pass 1
     * 		id - 2 == SingleTap pass 2
     *		id - 3 == DoubleTap 
     */
	public void setCtrlKey_DM_SingleTap1()
	{
        setM_ctrl(ezKeyEnum.EZKE_ON);
        SendKB(17, 240 << 24 );
        
	}
	public void setCtrlKey_DM_SingleTap2()
	{
		setM_ctrl(ezKeyEnum.EZKE_OFF);
    	SendKB(17, 15 << 24 );
	}
	
	public void setWinKey_DM_SingleTap1()
	{
		setM_win(ezKeyEnum.EZKE_ON);
    	SendKB(91, 240 << 24  );
	}
	public void setWinKey_DM_SingleTap2()
	{
		setM_win(ezKeyEnum.EZKE_OFF);
    	SendKB(91, 15 << 24 );
	}
	
	public void setShiftKey_DM_SingleTap1()
	{
		
		// turn on the shift state
		setM_shift(ezKeyEnum.EZKE_ON);
		SendKB(16, 240 << 24  );       
         
	}
	public void setShiftKey_DM_SingleTap2()
	{
		setM_shift(ezKeyEnum.EZKE_OFF);
    	SendKB(16, 15 << 24 );
    	
	}
public void setAltKey_DM_DoubleTapDn()
{
	setM_alt(ezKeyEnum.EZKE_StickyON);
	SendKB(18, 240 << 24  );
	
}
public void setShiftKey_DM_DoubleTapDn()
{
	setM_shift(ezKeyEnum.EZKE_StickyON);
	SendKB(16, 240 << 24  );
	
}
public void setCtrlKey_DM_DoubleTapDn()
{
	setM_ctrl(ezKeyEnum.EZKE_StickyON);
	SendKB(17, 240 << 24  );
	
}
public void setWinKey_DM_DoubleTapDn()
{
	setM_win(ezKeyEnum.EZKE_StickyON);
	SendKB(91, 240 << 24  );
	
}
public void setAltKey_DM_SingleTapUp()
{
	setM_alt(ezKeyEnum.EZKE_OFF);
	SendKB(18, 15 << 24  );
	
}
public void setShiftKey_DM_SingleTapUp()
{
	setM_shift(ezKeyEnum.EZKE_OFF);
	SendKB(16, 15 << 24 );
	
}
public void setCtrlKey_DM_SingleTapUp()
{
	setM_ctrl(ezKeyEnum.EZKE_OFF);
	SendKB(17, 15 << 24  );
	
}
public void setWinKey_DM_SingleTapUp()
{
	setM_win(ezKeyEnum.EZKE_OFF);
	SendKB(91, 15 << 24);
	
}
	public void setAltKey_DM_SingleTap1()
	{
	
		// turn on the alt flag
		setM_alt(ezKeyEnum.EZKE_ON);
		SendKB(18, 240 << 24  );
        
	}
	public void setAltKey_DM_SingleTap2()
	{
		setM_alt(ezKeyEnum.EZKE_OFF);
		SendKB(18, 15 << 24  );
      
	}
	
	/**
	 * Get the current Shift key status based on EZKE_ON (Single Tap)
	 */
	public boolean getShiftKey() 
	{
		return getM_shift() == ezKeyEnum.EZKE_ON;
	}
	
	/**
	 * Whether the Shift key is in the EZKE_ON or EZKE_OFF state
	 */
	public boolean getShiftKey_DM_DoubleTap() 
	{
		return getM_shift() == ezKeyEnum.EZKE_ON || 
			   getM_shift() == ezKeyEnum.EZKE_OFF;
	}
    
	public boolean getShiftKey_DM_SingleTap1() 
	{
		return getM_shift() == ezKeyEnum.EZKE_OFF;
	}
	     
	public boolean getShiftKey_DM_SingleTap3() 
	{
		return getM_shift() == ezKeyEnum.EZKE_StickyON;
	}
	 
	public boolean getCtrlKey_DM_SingleTap3() 
	{
		return getM_ctrl() == ezKeyEnum.EZKE_StickyON;
	}
	 
	public boolean getWinKey_DM_SingleTap3() 
	{
		return getM_win() == ezKeyEnum.EZKE_StickyON;
	}
	 
	public boolean getAltKey_DM_SingleTap3() 
	{
		return getM_alt() == ezKeyEnum.EZKE_StickyON;
	}
    
	public boolean getCtrlKey() 
	{
		return getM_ctrl() == ezKeyEnum.EZKE_ON;
	}
	
	public boolean getCtrlKey_DM_DoubleTap() 
	{
		return getM_ctrl() == ezKeyEnum.EZKE_ON || 
			   getM_ctrl() == ezKeyEnum.EZKE_OFF;
	}

	public boolean getCtrlKey_DM_SingleTap1() 
	{
		return getM_ctrl() == ezKeyEnum.EZKE_OFF;
	}
    
	public boolean getWinKey() 
	{
		return getM_win() == ezKeyEnum.EZKE_ON;
	}

	public boolean getWinKey_DM_DoubleTap() 
	{
		return getM_win() == ezKeyEnum.EZKE_ON ||
			   getM_win() == ezKeyEnum.EZKE_OFF;
	}
	
	public boolean getWinKey_DM_SingleTap1() 
	{
		return getM_win() == ezKeyEnum.EZKE_OFF;
	}
    
	public boolean getAltKey() 
	{
		return getM_alt() == ezKeyEnum.EZKE_ON;
	}

	public boolean getAltKey_DM_DoubleTap() 
	{
		return getM_alt() == ezKeyEnum.EZKE_ON ||
			   getM_alt() == ezKeyEnum.EZKE_OFF;
	}
	
	public boolean getAltKey_DM_SingleTap1() 
	{
		return getM_alt() == ezKeyEnum.EZKE_OFF;
	}
	
	/**
	 * Getter/Setters for m_<get|set>Shift
	 */
	public void setM_shift(ezKeyEnum mShift) {
		m_shift = mShift;
	}

	public ezKeyEnum getM_shift() {
		return m_shift;
	}

    public void StuffKeyCombo(int KeyComboState)
    {
    	m_StuffKeyCombo.resetPkt(KeyComboState);
		CCommonData.sendCommand(m_StuffKeyCombo, false);
    }

	/**
	 * Getter/Setter for m_<get|set>Ctrl
	 */
	public void setM_ctrl(ezKeyEnum mCtrl) {
		m_ctrl = mCtrl;
	}

	public ezKeyEnum getM_ctrl() {
		return m_ctrl;
	}
	
	/**
	 * Getter / Setter for m_<get|set>Win
	 */
	public void setM_win(ezKeyEnum mWin) {
		m_win = mWin;
	}

	public ezKeyEnum getM_win() {
		return m_win;
	}

	/**
	 * Getter/Setter for m_<get|set>Alt
	 */
	public void setM_alt(ezKeyEnum mAlt) {
		m_alt = mAlt;
	}

	public ezKeyEnum getM_alt() {
		return m_alt;
	}
}
