package OLQ;

import android.view.KeyEvent;

/**
 * Static tables that turn Android input into host (Windows virtual-key) key codes, for a US
 * keyboard layout on the host.
 *
 * Key code tables, indexed by the Android key code (KeyEvent.KEYCODE_*):
 *   serverKeyMapping[keyCode] is the host VK code, 0 when the key has no host equivalent.
 *   shiftKeyMapping[keyCode] is 15 when the host must hold Shift for the key (KEYCODE_AT is
 *   Shift+2), 0 otherwise.
 * Both have KEY_LAST_ENTRY + 1 entries. shiftKeyMapping is read before the KEY_LAST_ENTRY check,
 * so the size is well above the largest key code Android defines.
 *
 * Character tables, indexed by the char itself:
 *   serverStringCharacterMapping[c] is the VK code of the key that types c, 0 when none.
 *   shiftStringCharacterMapping[c] is 15 when c needs Shift ('A', '!', '{' ...), 0 otherwise.
 * They only cover ASCII (length 128). A char at or above the length is sent by the caller as a
 * unicode character, so '£' or 'é' still reach the host unchanged.
 */
public class KeyMap
{
	/**
	 * Marker in the shift tables for "press Shift with this key". The callers compare against
	 * 15 and '\u000f'.
	 */
	private static final int SHIFT = 15;

	/**
	 * Last valid index of serverKeyMapping and shiftKeyMapping.
	 */
	public static final int KEY_LAST_ENTRY = 511;

	private static final int CHAR_TABLE_SIZE = 128;

	/**
	 * Android key codes of the function keys, used as indexes into serverKeyMapping.
	 */
	public static final int KEY_F1 = KeyEvent.KEYCODE_F1;
	public static final int KEY_F2 = KeyEvent.KEYCODE_F2;
	public static final int KEY_F3 = KeyEvent.KEYCODE_F3;
	public static final int KEY_F4 = KeyEvent.KEYCODE_F4;
	public static final int KEY_F5 = KeyEvent.KEYCODE_F5;
	public static final int KEY_F6 = KeyEvent.KEYCODE_F6;
	public static final int KEY_F7 = KeyEvent.KEYCODE_F7;
	public static final int KEY_F8 = KeyEvent.KEYCODE_F8;
	public static final int KEY_F9 = KeyEvent.KEYCODE_F9;
	public static final int KEY_F10 = KeyEvent.KEYCODE_F10;
	public static final int KEY_F11 = KeyEvent.KEYCODE_F11;
	public static final int KEY_F12 = KeyEvent.KEYCODE_F12;

	public static final int[] serverKeyMapping = new int[KEY_LAST_ENTRY + 1];
	public static final int[] shiftKeyMapping = new int[KEY_LAST_ENTRY + 1];
	public static final int[] serverStringCharacterMapping = new int[CHAR_TABLE_SIZE];
	public static final int[] shiftStringCharacterMapping = new int[CHAR_TABLE_SIZE];

	static
	{
		// ---------- Android key codes ----------

		// letters and the digit row
		for (int i = 0; i < 26; i++)
			key(KeyEvent.KEYCODE_A + i, 0x41 + i);
		for (int i = 0; i < 10; i++)
			key(KeyEvent.KEYCODE_0 + i, 0x30 + i);

		// editing and whitespace
		key(KeyEvent.KEYCODE_ENTER, 0x0D);           // VK_RETURN
		key(KeyEvent.KEYCODE_NUMPAD_ENTER, 0x0D);
		key(KeyEvent.KEYCODE_DPAD_CENTER, 0x0D);     // OlqCanvas treats these like Enter
		key(KeyEvent.KEYCODE_BUTTON_A, 0x0D);
		key(KeyEvent.KEYCODE_BUTTON_SELECT, 0x0D);
		key(KeyEvent.KEYCODE_DEL, 0x08);             // VK_BACK
		key(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);     // VK_DELETE
		key(KeyEvent.KEYCODE_INSERT, 0x2D);          // VK_INSERT
		key(KeyEvent.KEYCODE_TAB, 0x09);             // VK_TAB
		key(KeyEvent.KEYCODE_SPACE, 0x20);           // VK_SPACE
		key(KeyEvent.KEYCODE_ESCAPE, 0x1B);          // VK_ESCAPE
		key(KeyEvent.KEYCODE_CLEAR, 0x0C);           // VK_CLEAR

		// navigation
		key(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);       // VK_LEFT
		key(KeyEvent.KEYCODE_DPAD_UP, 0x26);         // VK_UP
		key(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);      // VK_RIGHT
		key(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);       // VK_DOWN
		key(KeyEvent.KEYCODE_PAGE_UP, 0x21);         // VK_PRIOR
		key(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);       // VK_NEXT
		key(KeyEvent.KEYCODE_MOVE_HOME, 0x24);       // VK_HOME
		key(KeyEvent.KEYCODE_MOVE_END, 0x23);        // VK_END

		// function keys F1..F12 -> VK_F1..VK_F12
		for (int i = 0; i < 12; i++)
			key(KeyEvent.KEYCODE_F1 + i, 0x70 + i);

		// modifiers and locks (the generic VK codes, as used for the sticky modifiers)
		key(KeyEvent.KEYCODE_SHIFT_LEFT, 0x10);      // VK_SHIFT
		key(KeyEvent.KEYCODE_SHIFT_RIGHT, 0x10);
		key(KeyEvent.KEYCODE_CTRL_LEFT, 0x11);       // VK_CONTROL
		key(KeyEvent.KEYCODE_CTRL_RIGHT, 0x11);
		key(KeyEvent.KEYCODE_ALT_LEFT, 0x12);        // VK_MENU
		key(KeyEvent.KEYCODE_ALT_RIGHT, 0x12);
		key(KeyEvent.KEYCODE_META_LEFT, 0x5B);       // VK_LWIN
		key(KeyEvent.KEYCODE_META_RIGHT, 0x5C);      // VK_RWIN
		key(KeyEvent.KEYCODE_MENU, 0x5D);            // VK_APPS
		key(KeyEvent.KEYCODE_CAPS_LOCK, 0x14);       // VK_CAPITAL
		key(KeyEvent.KEYCODE_NUM_LOCK, 0x90);        // VK_NUMLOCK
		key(KeyEvent.KEYCODE_SCROLL_LOCK, 0x91);     // VK_SCROLL
		key(KeyEvent.KEYCODE_SYSRQ, 0x2C);           // VK_SNAPSHOT (Print Screen)
		key(KeyEvent.KEYCODE_BREAK, 0x13);           // VK_PAUSE
		key(KeyEvent.KEYCODE_HELP, 0x2F);            // VK_HELP

		// punctuation keys of a US keyboard
		key(KeyEvent.KEYCODE_SEMICOLON, 0xBA);       // VK_OEM_1      ;
		key(KeyEvent.KEYCODE_EQUALS, 0xBB);          // VK_OEM_PLUS   =
		key(KeyEvent.KEYCODE_COMMA, 0xBC);           // VK_OEM_COMMA  ,
		key(KeyEvent.KEYCODE_MINUS, 0xBD);           // VK_OEM_MINUS  -
		key(KeyEvent.KEYCODE_PERIOD, 0xBE);          // VK_OEM_PERIOD .
		key(KeyEvent.KEYCODE_SLASH, 0xBF);           // VK_OEM_2      /
		key(KeyEvent.KEYCODE_GRAVE, 0xC0);           // VK_OEM_3      `
		key(KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB);    // VK_OEM_4      [
		key(KeyEvent.KEYCODE_BACKSLASH, 0xDC);       // VK_OEM_5      backslash
		key(KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD);   // VK_OEM_6      ]
		key(KeyEvent.KEYCODE_APOSTROPHE, 0xDE);      // VK_OEM_7      '

		// Android keys for shifted symbols: the host types them as Shift + base key
		shiftedKey(KeyEvent.KEYCODE_AT, 0x32);       // @ = Shift+2
		shiftedKey(KeyEvent.KEYCODE_POUND, 0x33);    // # = Shift+3
		shiftedKey(KeyEvent.KEYCODE_STAR, 0x38);     // * = Shift+8
		shiftedKey(KeyEvent.KEYCODE_PLUS, 0xBB);     // + = Shift+=
		shiftedKey(KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN, 0x39);   // ( = Shift+9
		shiftedKey(KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN, 0x30);  // ) = Shift+0

		// numeric keypad: NUMPAD_0..9 -> VK_NUMPAD0..9
		for (int i = 0; i < 10; i++)
			key(KeyEvent.KEYCODE_NUMPAD_0 + i, 0x60 + i);
		key(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A); // VK_MULTIPLY
		key(KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B);      // VK_ADD
		key(KeyEvent.KEYCODE_NUMPAD_COMMA, 0x6C);    // VK_SEPARATOR
		key(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D); // VK_SUBTRACT
		key(KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E);      // VK_DECIMAL
		key(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F);   // VK_DIVIDE
		key(KeyEvent.KEYCODE_NUMPAD_EQUALS, 0xBB);   // = on the main block

		// media keys of an attached keyboard. The phone's own volume buttons are left unmapped,
		// so pressing them does not also change the host's volume.
		key(KeyEvent.KEYCODE_VOLUME_MUTE, 0xAD);     // VK_VOLUME_MUTE
		key(KeyEvent.KEYCODE_MEDIA_NEXT, 0xB0);      // VK_MEDIA_NEXT_TRACK
		key(KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0xB1);  // VK_MEDIA_PREV_TRACK
		key(KeyEvent.KEYCODE_MEDIA_STOP, 0xB2);      // VK_MEDIA_STOP
		key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0xB3);// VK_MEDIA_PLAY_PAUSE

		// ---------- characters ----------

		for (int i = 0; i < 26; i++)
		{
			chr((char) ('a' + i), 0x41 + i);
			shiftedChr((char) ('A' + i), 0x41 + i);
		}
		for (int i = 0; i < 10; i++)
			chr((char) ('0' + i), 0x30 + i);

		chr(' ', 0x20);
		chr('\n', 0x0D);
		chr('\r', 0x0D);
		chr('\t', 0x09);
		chr('\b', 0x08);
		chr('\u001b', 0x1B);     // ESC
		chr('\u007f', 0x2E);     // DEL -> VK_DELETE

		// digit row symbols
		shiftedChr('!', 0x31);
		shiftedChr('@', 0x32);
		shiftedChr('#', 0x33);
		shiftedChr('$', 0x34);
		shiftedChr('%', 0x35);
		shiftedChr('^', 0x36);
		shiftedChr('&', 0x37);
		shiftedChr('*', 0x38);
		shiftedChr('(', 0x39);
		shiftedChr(')', 0x30);

		// OEM keys: plain character, then its Shift character
		chr(';', 0xBA);  shiftedChr(':', 0xBA);     // VK_OEM_1
		chr('=', 0xBB);  shiftedChr('+', 0xBB);     // VK_OEM_PLUS
		chr(',', 0xBC);  shiftedChr('<', 0xBC);     // VK_OEM_COMMA
		chr('-', 0xBD);  shiftedChr('_', 0xBD);     // VK_OEM_MINUS
		chr('.', 0xBE);  shiftedChr('>', 0xBE);     // VK_OEM_PERIOD
		chr('/', 0xBF);  shiftedChr('?', 0xBF);     // VK_OEM_2
		chr('`', 0xC0);  shiftedChr('~', 0xC0);     // VK_OEM_3
		chr('[', 0xDB);  shiftedChr('{', 0xDB);     // VK_OEM_4
		chr('\\', 0xDC); shiftedChr('|', 0xDC);     // VK_OEM_5
		chr(']', 0xDD);  shiftedChr('}', 0xDD);     // VK_OEM_6
		chr('\'', 0xDE); shiftedChr('"', 0xDE);     // VK_OEM_7
	}

	private static void key(int androidKeyCode, int vk)
	{
		serverKeyMapping[androidKeyCode] = vk;
		shiftKeyMapping[androidKeyCode] = 0;
	}

	private static void shiftedKey(int androidKeyCode, int vk)
	{
		serverKeyMapping[androidKeyCode] = vk;
		shiftKeyMapping[androidKeyCode] = SHIFT;
	}

	private static void chr(char c, int vk)
	{
		serverStringCharacterMapping[c] = vk;
		shiftStringCharacterMapping[c] = 0;
	}

	private static void shiftedChr(char c, int vk)
	{
		serverStringCharacterMapping[c] = vk;
		shiftStringCharacterMapping[c] = SHIFT;
	}
}
