/*
 * Turns modifier states, key presses and mouse input into command packets sent through
 * CCommonData.sendCommand. Ctrl, alt, shift, win and caps each hold an ezKeyEnum state. ON is
 * released again after the next key or mouse event; StickyON stays until it is set OFF.
 * sendHostKeyboardEventEx merges the modifier, caps, num-lock and extended bits into one flags
 * word and sends a down/up pair. The mouse methods send key-downs for ON modifiers, then the mouse
 * packet, then release those modifiers. One packet object per kind is reset before each send, so
 * concurrent calls on one instance would overwrite each other's packet.
 */
package OLQ;

import RenleZa.CEZCmdKbdEvent_New;
import RenleZa.CEZCmdMouseEvents;
import RenleZa.CEZCmdStuffKeyCombo;

import android.util.Log;

public class KeyBoardMouseManager {

        int m_lastCapsLockStatus;
        /**
         * One key packet object, refilled by sendKB on every call instead of being created per
         * key.
         */
        private CEZCmdKbdEvent_New m_KbEvent = null;
        private CEZCmdMouseEvents m_MouseEvent = null;
        private CEZCmdStuffKeyCombo m_StuffKeyCombo = null;

        /**
         * Case bits ORed into every keyboard word: 0x20000 while caps is off, 0x10000 once
         * setCapsEx(true) runs.
         */
        private int m_CharCase = 131072;
	/**
	 * Num-lock bits: 0x80000 when off, 0x40000 when setNumEx(true) runs.
	 */
	private int m_numlock = 524288;
        /**
         * 0x100000 after setExtEx(true), otherwise 0, so it adds nothing to the flags word.
         */
        private int m_extKey;
        private ezKeyEnum m_ctrl = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_win = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_alt = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_shift = ezKeyEnum.EZKE_OFF;
	private ezKeyEnum m_caps = ezKeyEnum.EZKE_OFF;
        /**
         * The switches below have no case for EZKE_None, so passing it sends nothing and changes
         * no state.
         */
        public enum ezKeyEnum				
	{
	   	EZKE_None,
		EZKE_ON,
		EZKE_OFF,
		EZKE_StickyON
	};
        boolean m_ShiftHardKey = false;
	
        /**
         * The three setters restore the same off values the fields start with, so a new instance
         * begins with caps, num-lock and extended bits cleared.
         */
        public KeyBoardMouseManager()
	{
            m_extKey =0;
            Boolean False = false;
                    
            m_KbEvent = new CEZCmdKbdEvent_New();	
            m_MouseEvent =  new CEZCmdMouseEvents();
            m_StuffKeyCombo = new CEZCmdStuffKeyCombo();
           setCapsEx(False);
            setNumEx(False);
            setExtEx(False);
	}

    // 0xF0000000 marks a key-down packet, 0x0F000000 a key-up packet
    public void sendHostStickyEventShift(ezKeyEnum eEvent) {  
        switch (eEvent) {
            case EZKE_OFF:
                setM_shift( ezKeyEnum.EZKE_OFF);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0x0F000000);
                Log.d("AB4", "Shift Off");
                break;
            case EZKE_ON:
                setM_shift( ezKeyEnum.EZKE_ON);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0xF0000000);
                Log.d("AB4", "Shift ON");
                break;
            case EZKE_StickyON:
                setM_shift( ezKeyEnum.EZKE_StickyON);
               CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0xF0000000);
                Log.d("AB4", "Shift Sticky");
                break;
        }      
    }
    
    
        /**
         * Same pattern as shift, using key code 18.
         */
        public void sendHostStickyEventAlt(ezKeyEnum eEvent) {
        switch (eEvent) {
            case EZKE_OFF:
                setM_alt( ezKeyEnum.EZKE_OFF);
                 CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(18, 0x0F000000);
                Log.d("AB4", "Alt Off");
                break;
            case EZKE_ON:
                setM_alt( ezKeyEnum.EZKE_ON);
                  CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(18, 0xF0000000);
                Log.d("AB4", "Alt On");
                break;
            case EZKE_StickyON:
                setM_alt( ezKeyEnum.EZKE_StickyON);
                  CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(18, 0xF0000000);
                Log.d("AB4", "Alt Sticky");
                break;
        }
    }
 
        /**
         * Same pattern as shift, using key code 17.
         */
        public void sendHostStickyEventCtrl(ezKeyEnum eEvent) {
        switch (eEvent) {
            case EZKE_OFF:
                setM_ctrl(ezKeyEnum.EZKE_OFF);
                 CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(17, 0x0F000000);
                Log.d("AB4", "Control Off");
                break;
            case EZKE_ON:
                 setM_ctrl( ezKeyEnum.EZKE_ON);
                  CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(17, 0xF0000000);
                Log.d("AB4", "Control On");
                break;
            case EZKE_StickyON:
                 setM_ctrl( ezKeyEnum.EZKE_StickyON);
                   CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(17, 0xF0000000);
                Log.d("AB4", "Control Sticky");
                break;
        }       
    }
    
  /**
   * Same pattern as shift, using key code 91.
   */
  public void sendHostStickyEventWin(ezKeyEnum eEvent) {
        switch (eEvent) {
            case EZKE_OFF:
                 setM_win( ezKeyEnum.EZKE_OFF);
                   CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(91, 0x0F000000);
                Log.d("AB4", "Win Off");
                break;
            case EZKE_ON:
                setM_win( ezKeyEnum.EZKE_ON);
                  CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(91, 0xF0000000);
                Log.d("AB4", "Control On");
                break;
            case EZKE_StickyON:
                 setM_win( ezKeyEnum.EZKE_StickyON);
                  CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(91, 0xF0000000);
                Log.d("AB4", "Control Sticky");
                break;
        }
    }
   /**
    * Caps sends no key packet; it only switches the case bits through setCapsEx. There is no
    * EZKE_ON case, so ON leaves both the state and the bits unchanged.
    */
   public void sendHostStickyEventCaps(ezKeyEnum eEvent) {
        switch (eEvent) {
            case EZKE_OFF:
                 setM_caps( ezKeyEnum.EZKE_OFF);
            	CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCapsEx(false);
                Log.d("AB5", "Caps Off");
                break;
               
            case EZKE_StickyON:
                 setM_caps( ezKeyEnum.EZKE_StickyON);
                CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.setCapsEx(true);
                Log.d("AB5", "Caps Sticky");
                break;
        }
    }
 
         public void setCapsEx(Boolean   bCapLock) {
		if (bCapLock)
			m_CharCase = 65536;
		else
			m_CharCase = 131072;    
     }
   public void setNumEx(Boolean bNumLock) {
		if (bNumLock)
			m_numlock = 262144;
		else
			m_numlock = 524288;	   
}
public void setExtEx(Boolean bCapLock) {
	if (bCapLock)
		m_extKey = 1048576;
	else
		m_extKey = 0;	  	
}  
    /**
     * Example: ctrl ON, shift StickyON, caps and num-lock off, ext 0 gives keyState
     * 0xF0|0xF|0x20000|0x80000 = 0xA00FF. The down packet is then 0xF00A00FF and the up packet
     * 0x0F0A00FF. Win adds no bit here, but an ON win is still released below.
     */
    public void sendHostKeyboardEventEx(int key) {
        int  keyState = 0;
        
        // modifier bits: ctrl 0xF0, alt 0xF00, shift 0xF
        if (getM_ctrl() == ezKeyEnum.EZKE_StickyON || getM_ctrl() == ezKeyEnum.EZKE_ON)
            keyState = keyState | 0xF0;
        if (getM_alt() == ezKeyEnum.EZKE_StickyON || getM_alt() == ezKeyEnum.EZKE_ON)
            keyState = keyState | 0xF00; 
        if (getM_shift() == ezKeyEnum.EZKE_StickyON || getM_shift() == ezKeyEnum.EZKE_ON)
            keyState = keyState | 0xF;  
        
        // The caps, num-lock and extended bits come from the last setCapsEx/setNumEx/setExtEx
        // calls and are added whatever the modifier states are.
        keyState = keyState | m_CharCase | m_numlock | m_extKey;
        
        sendKB(key, 0xF0000000 | keyState);
        sendKB(key, keyState | 0x0F000000);
        
        // one-shot modifiers are released after the key has been sent
        boolean bKeyEventSent = false;
        if (getM_ctrl() == ezKeyEnum.EZKE_ON) {
            setM_ctrl(ezKeyEnum.EZKE_OFF);
            bKeyEventSent = true;
            sendHostStickyEventCtrl(ezKeyEnum.EZKE_OFF);
        }

        if (getM_alt() == ezKeyEnum.EZKE_ON) {
            setM_alt(ezKeyEnum.EZKE_OFF);
            bKeyEventSent = true;
            sendHostStickyEventAlt(ezKeyEnum.EZKE_OFF);
        }

        if (getM_shift() == ezKeyEnum.EZKE_ON) {
            setM_shift(ezKeyEnum.EZKE_OFF);
            bKeyEventSent = true;
            sendHostStickyEventShift(ezKeyEnum.EZKE_OFF);
        }

        if (getM_win() == ezKeyEnum.EZKE_ON) {
            setM_win(ezKeyEnum.EZKE_OFF);
            bKeyEventSent = true;
            sendHostStickyEventWin(ezKeyEnum.EZKE_OFF);
        }
        
        // The modifier display is refreshed with 0 only if at least one modifier was released, so
        // a plain key press or held sticky modifiers trigger no update.
        if(bKeyEventSent)
		{
                     CCommonData.m_CInterface.UpdateKeyModifiers(0);    
		}
}
    
   
    
/**
 * flags carries the 0xF0000000 or 0x0F000000 direction marker ORed with any modifier or lock bits.
 * The keycode and flags are written into the shared m_KbEvent before it is queued.
 */
public void sendKB(int keycode, int flags) {
	m_KbEvent.resetPkt(flags,keycode);      
	 CCommonData.sendCommand(m_KbEvent, false);
}

/**
 * Each check is true only for an ON modifier, since StickyON is excluded by the second clause. An
 * ON modifier therefore gets a fresh key-down before the mouse packet, while a sticky one is
 * assumed to be held already.
 */
public void sendMouseEvent(int buttons, int GlobalX, int GlobalY,int wheel) {
      if( ( ( getM_ctrl() == ezKeyEnum.EZKE_StickyON) || ( getM_ctrl() == ezKeyEnum.EZKE_ON) ) && (getM_ctrl() != ezKeyEnum.EZKE_StickyON  ))
       CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(17, 0xF0000000);

      if(( getM_alt() == ezKeyEnum.EZKE_StickyON || getM_alt() == ezKeyEnum.EZKE_ON) && (getM_alt() != ezKeyEnum.EZKE_StickyON ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(18, 0xF0000000);

      if(( getM_shift() == ezKeyEnum.EZKE_StickyON || getM_shift() == ezKeyEnum.EZKE_ON) && (getM_shift() != ezKeyEnum.EZKE_StickyON  ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0xF0000000);

      if(( getM_win() == ezKeyEnum.EZKE_StickyON || getM_win() == ezKeyEnum.EZKE_ON) && (getM_win() != ezKeyEnum.EZKE_StickyON ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(91, 0xF0000000);
        
    
    // GlobalX alone does not cause a send. Example: buttons 0, x 5, y 0, wheel 0 sends nothing,
    // while buttons 1 with the same position sends flags 0x8001. The modifier release below runs
    // in both cases.
    if (GlobalY != 0 || wheel != 0 || buttons != 0)
  
	{
		// The 0x8000 bit is set on every packet from this method and is absent in
		// sendMouseEventForAbsolute, which passes buttons as the flags unchanged.
		int flags = 0x8000 | buttons;
       
		m_MouseEvent.resetPkt(flags, GlobalX, GlobalY,wheel);
		
                 CCommonData.sendCommand(m_MouseEvent, false);
	}
     
      boolean bKeyEventSent = false; // decides whether the modifier state must be refreshed
      if( getM_ctrl() == ezKeyEnum.EZKE_ON){
          
	  setM_ctrl(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
          sendHostStickyEventCtrl(ezKeyEnum.EZKE_OFF);
        }
    
        if(getM_alt() == ezKeyEnum.EZKE_ON ){
	  setM_alt(ezKeyEnum.EZKE_OFF);
         bKeyEventSent = true;
          sendHostStickyEventAlt(ezKeyEnum.EZKE_OFF);
        }
    
        if(getM_shift() == ezKeyEnum.EZKE_ON && getM_shift() == ezKeyEnum.EZKE_ON){
          setM_shift(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
           sendHostStickyEventShift(ezKeyEnum.EZKE_OFF);
        }

   	if(getM_win() == ezKeyEnum.EZKE_ON){
       	setM_win(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
          sendHostStickyEventWin(ezKeyEnum.EZKE_OFF);
     	}
      if(bKeyEventSent)
        { 
             CCommonData.m_CInterface.UpdateKeyModifiers(0);
        }
      
}


/**
 * Unlike sendMouseEvent, the packet is always sent, even when buttons, position and wheel are all
 * zero. Modifiers are pressed and released around it in the same way.
 */
public void sendMouseEventForAbsolute(int buttons,int GlobalX,int GlobalY,int wheel){
	 int flags = buttons;
        
      if( ( ( getM_ctrl() == ezKeyEnum.EZKE_StickyON) || ( getM_ctrl() == ezKeyEnum.EZKE_ON) ) && (getM_ctrl() != ezKeyEnum.EZKE_StickyON  ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(17, 0xF0000000);

      if(( getM_alt() == ezKeyEnum.EZKE_StickyON || getM_alt() == ezKeyEnum.EZKE_ON) && (getM_alt() != ezKeyEnum.EZKE_StickyON ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(18, 0xF0000000);

      if(( getM_shift() == ezKeyEnum.EZKE_StickyON || getM_shift() == ezKeyEnum.EZKE_ON) && (getM_shift() != ezKeyEnum.EZKE_StickyON  ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0xF0000000);

      if(( getM_win() == ezKeyEnum.EZKE_StickyON || getM_win() == ezKeyEnum.EZKE_ON) && (getM_win() != ezKeyEnum.EZKE_StickyON ))
        CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(91, 0xF0000000);

        
	m_MouseEvent.resetPkt(flags, GlobalX, GlobalY,wheel);
        
        CCommonData.sendCommand(m_MouseEvent, false);
    
     boolean bKeyEventSent = false; // decides whether the modifier state must be refreshed
      if( getM_ctrl() == ezKeyEnum.EZKE_ON){
	  setM_ctrl(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
          sendHostStickyEventCtrl(ezKeyEnum.EZKE_OFF);
      }
      if(getM_alt() == ezKeyEnum.EZKE_ON ){
	  setM_alt(ezKeyEnum.EZKE_OFF);
         bKeyEventSent = true;
          sendHostStickyEventAlt(ezKeyEnum.EZKE_OFF);
        }
      if(getM_shift() == ezKeyEnum.EZKE_ON && getM_shift() == ezKeyEnum.EZKE_ON){
	  setM_shift(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
           sendHostStickyEventShift(ezKeyEnum.EZKE_OFF);
        }
   	if(getM_win() == ezKeyEnum.EZKE_ON){
       	setM_win(ezKeyEnum.EZKE_OFF);
          bKeyEventSent = true;
          sendHostStickyEventWin(ezKeyEnum.EZKE_OFF);
     	}
        
      if(bKeyEventSent)
        { 
             CCommonData.m_CInterface.UpdateKeyModifiers(0);
        }
         
  
}








/**
 * Each shortcut sends down/up pairs directly through sendKB and ignores the stored modifier
 * states. The letter packets carry 0xA in their low bits, unlike the modifier packets. Win is
 * released after the letter so the host sees the combination.
 */
public void setOpenExplorerKey()
{
	// Win+E
	sendKB(91,0xF0000000);
        sendKB(69,0xF000000A);
	sendKB(69,0x0F00000A);
	sendKB(91,0x0F000000);
}
    
    
    /**
     * Same sequence as setOpenExplorerKey, with key code 68 in place of 69.
     */
    public void setShowDesktopKey()
	{
		// Win+D
		sendKB(91,0xF0000000); 
                sendKB(68,0xF000000A);
 		sendKB(68,0x0F00000A);
		sendKB(91,0x0F000000);	
	}
    
    
    
 /**
  * Ctrl down, letter 90 down and up, ctrl up; the stored ctrl state is not touched.
  */
 public void setUndoKey()
	{
		// Ctrl+Z
		sendKB(17,0xF0000000);    
                sendKB(90,0xF000000A);
 		sendKB(90,0x0F00000A);
		sendKB(17,0x0F000000);	
	}
    
    
 /**
  * Same Ctrl sequence as setUndoKey, with key code 88.
  */
 public void setCutKey()
	{
		// Ctrl+X
			sendKB(17,0xF0000000);    
        sendKB(88,0xF000000A);
 	sendKB(88,0x0F00000A);
	sendKB(17,0x0F000000);
      
	}
    
    
    
 /**
  * Same Ctrl sequence, with key code 67.
  */
 public void setCopyKey()
 {
	// Ctrl+C
			 sendKB(17,0xF0000000);    
        sendKB(67,0xF000000A);
 	sendKB(67,0x0F00000A);
	sendKB(17,0x0F000000);
      
 }
 
 
 /**
  * Same Ctrl sequence, with key code 86.
  */
 public void setPasteKey()
 {
	// Ctrl+V
          sendKB(17,0xF0000000);    
        sendKB(86,0xF000000A);
 	sendKB(86,0x0F00000A);
	sendKB(17,0x0F000000); 
 }
 
 
 /**
  * Sets the state only, with no key packet, unlike sendHostStickyEventCtrl. The next keyboard or
  * mouse event then includes ctrl without releasing it.
  */
 public void setCtrlKeyEx() {
		
	setM_ctrl(ezKeyEnum.EZKE_StickyON);	
	
	}

	/**
	 * State only, like setCtrlKeyEx. In the mouse methods a sticky win gets no key-down of its
	 * own.
	 */
	public void setWinKeyEx() {
		
		setM_win(ezKeyEnum.EZKE_StickyON);		
	}

	public void setShiftKeyEx() {
	
		setM_shift(ezKeyEnum.EZKE_StickyON);

	}

        public void setAltKeyEx() {
	
                setM_alt(ezKeyEnum.EZKE_StickyON);	
	}

        /**
         * Only the state changes. The case bits in m_CharCase stay as they were until setCapsEx
         * runs.
         */
        public void setCapsKeyEx() {
	
                setM_caps(ezKeyEnum.EZKE_StickyON);	
	}

	/**
	 * True only for one-shot ON; StickyON and OFF both give false.
	 */
	public  boolean  getShiftKey() {
                
                if(getM_shift()== ezKeyEnum.EZKE_ON)
                    return true;
                else
                    return false;
  	}
        
        /**
         * True for ON and for OFF, and false for StickyON and None.
         */
        public boolean  getShiftKeyEx() {  
                if(getM_shift()== ezKeyEnum.EZKE_ON || getM_shift()== ezKeyEnum.EZKE_OFF)
                    return true;
                else
                    return false;
	}

	public boolean  getCtrlKey() {
		if(getM_ctrl()== ezKeyEnum.EZKE_ON)
                    return true;
                else
                    return false;
	}

	/**
	 * Same test as getShiftKeyEx, applied to ctrl.
	 */
	public boolean  getCtrlKeyEx() {
		if(getM_ctrl()== ezKeyEnum.EZKE_ON || getM_ctrl()== ezKeyEnum.EZKE_OFF)
                    return true;
                else
                    return false;
	}

	public boolean  getWinKey() {
		if(getM_win()== ezKeyEnum.EZKE_ON)
                    return true;
                else
                    return false;
	}

	/**
	 * Same test as getShiftKeyEx, applied to win.
	 */
	public boolean  getWinKeyEx() {
		if(getM_win()== ezKeyEnum.EZKE_ON || getM_win()== ezKeyEnum.EZKE_OFF)
                    return true;
                else
                    return false;
	}

	public boolean  getAltKey() {
		if(getM_alt()== ezKeyEnum.EZKE_ON)
                    return true;
                else
                    return false;	
	}

	/**
	 * Same test as getShiftKeyEx, applied to alt.
	 */
	public boolean  getAltKeyEx() {
		if(getM_alt()== ezKeyEnum.EZKE_ON || getM_alt()== ezKeyEnum.EZKE_OFF)
                    return true;
                else
                    return false;              
	}
        
         /**
          * Same test as getShiftKeyEx, applied to caps.
          */
         public boolean  getCapsKeyEx() {
		if(getM_caps()== ezKeyEnum.EZKE_ON || getM_caps()== ezKeyEnum.EZKE_OFF)
                    return true;
                else
                    return false;              
	}
	
	 public void setM_shift(ezKeyEnum shift)
	{
		this.m_shift = shift;
	}
	
	public ezKeyEnum getM_shift()
	{
		return m_shift;
	}
   
	/**
	 * nKeyCombo is placed into the reused combo packet and sent as one command, not as separate
	 * key packets.
	 */
	public void stuffKeyCombo(int nKeyCombo) {
      m_StuffKeyCombo.resetPkt(nKeyCombo);
      CCommonData.sendCommand(m_StuffKeyCombo, false);
      Log.d("","CEZClient::StuffKeyCombo()Key event stuffed to host");
      
        
}
    
        /**
         * strcharIndex indexes both KeyMap tables, so an index outside them throws
         * ArrayIndexOutOfBoundsException before anything is sent. A shift-table entry of 15
         * switches shift to ON, even when it was StickyON.
         */
        public void  sendStringCharacter(int strcharIndex) {
      
         // characters needing shift are marked with 15 in the shift table
         if(KeyMap.shiftStringCharacterMapping [strcharIndex] == 15)
        {
          setM_shift(ezKeyEnum.EZKE_ON);
        }
            
         if( (getM_shift() == ezKeyEnum.EZKE_StickyON ) || (getM_shift() == ezKeyEnum.EZKE_ON) )
            {
                           CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16, 0xF0000000);
	 	   }

                // The character is sent as a bare down/up pair without modifier or lock bits,
                // unlike sendHostKeyboardEventEx.
                sendKB(KeyMap.serverStringCharacterMapping[strcharIndex] , 0xF0000000);
                sendKB(KeyMap.serverStringCharacterMapping[strcharIndex] , 0x0F000000);
                
           // Only ON shift is released and reset, so a sticky shift stays down and is pressed
           // again before each following character.
           if( getM_shift() == ezKeyEnum.EZKE_ON )
		   {
               CCommonData.m_OlqManager.m_Kb_Mouse_Mgr.sendKB(16 , 0x0F000000);
		  setM_shift( ezKeyEnum.EZKE_OFF);
		   
		   }
                  
    }





public void setM_ctrl(ezKeyEnum m_ctrl)
{
	this.m_ctrl = m_ctrl;
}

public ezKeyEnum getM_ctrl() 
{
	return m_ctrl;
}

public void setM_win(ezKeyEnum m_win)
{
	this.m_win = m_win;
}

public void setM_caps(ezKeyEnum m_caps)
{
	this.m_caps = m_caps;
}

public ezKeyEnum getM_win()
{
	return m_win;
}

public void setM_alt(ezKeyEnum m_alt)
{
	this.m_alt = m_alt;
}

public ezKeyEnum getM_alt()
{
	return m_alt;
}

public ezKeyEnum getM_caps()
{
	return m_caps;
}






/**
 * Key code 1000 is sent with the caller's flags unchanged, so the caller must supply the direction
 * marker itself.
 */
public void SendSpecialKeys(int  iKeysFlag)
{
    sendKB(1000, iKeysFlag);
}

	
        
}
