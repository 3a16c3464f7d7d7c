/*
 * Defines a fixed on-screen keyboard layout as a table of OlqKeys entries. Each entry ties an
 * Android view id to labels and send strings for each state index, an optional drawable, and a
 * group word whose high byte marks a modifier key and whose low byte names its group. The
 * constructor builds the whole table and then clears the 256-slot state array. Most keys send '#'
 * followed by one char that carries a Windows virtual-key code. getKeyForId maps a view id back to
 * an array index, and because labels and send strings are parallel arrays, that one state index
 * picks both what a key shows and what it sends.
 */
package OLQ;

import com.youlinq.atv.R;

/**
 * One instance owns both the key table and the state array, and every OlqKeys it creates is an
 * inner object bound to it. Only the constants are static, so each new instance builds its own
 * copy of the table.
 */
public class OLQKeyboardStruct {

    /**
     * FLG_MASK selects the high byte of a group word, which marks Shift, Ctrl, Win, Alt or Caps
     * keys. These flag values are distinct numbers, not separate bits: FLG_WIN 0x0300 contains
     * both the FLG_SHF and the FLG_CTL bits. So (group & FLG_MASK) has to be compared for
     * equality, because a bit test for FLG_SHF would also match Win. Example: Ctrl's group is
     * FLG_CTL | GRP_CTL = 0x0201, and 0x0201 & FLG_MASK = 0x0200.
     */
    public final static int FLG_MASK = 0xFF00;
    public final static int FLG_CTL = 0x0200;
    public final static int FLG_WIN = 0x0300;
    public final static int FLG_ALT = 0x0400;
    public final static int FLG_CAPS = 0x0500;
    public final static int FLG_SHF = 0x0100;

    /**
     * GRP_MASK selects the low byte, which pairs a modifier with its group. The left and right
     * Ctrl keys both carry GRP_CTL, so 0x0201 & GRP_MASK gives 0x01 for either one. Ordinary keys,
     * and also Shift and Caps, have a low byte of GRP_GEN, which is zero.
     */
    public final static int GRP_MASK = 0xFF;
    public final static int GRP_CTL = 0x01;
    public final static int GRP_WIN = 0x02;
    public final static int GRP_ALT = 0x03;
    public final static int GRP_CAPS = 0x04;
    public final static int GRP_GEN = 0x00;

    // Virtual-key codes sent after the '#' prefix
    private final static int VK_BACK = 0x08;
    /**
     * Each value fits in one byte, which matters because charOf casts it to a single char that is
     * appended after '#'.
     */
    private final static int VK_TAB = 0x09;
    private final static int VK_RETURN = 0x0D;
    private final static int VK_ESCAPE = 0x1B;
    /**
     * Codes 0x20 to 0x28 become printable ASCII once cast, so their send strings look like
     * punctuation. VK_SPACE gives "# " with a trailing blank, so trimming a send string would
     * break it. VK_UP 0x26 gives "#&", and VK_END 0x23 gives "##", so a reader must take exactly
     * one char after the leading '#' rather than split on '#'.
     */
    private final static int VK_SPACE = 0x20;
    private final static int VK_PAGE_UP = 0x21;
    private final static int VK_PAGE_DOWN = 0x22;
    private final static int VK_END = 0x23;
    private final static int VK_HOME = 0x24;
    private final static int VK_LEFT = 0x25;
    private final static int VK_UP = 0x26;
    private final static int VK_RIGHT = 0x27;
    private final static int VK_DOWN = 0x28;
    private final static int VK_SNAPSHOT = 0x2C;
    private final static int VK_INSERT = 0x2D;
    private final static int VK_DELETE = 0x2E;
    /**
     * Digit and letter codes equal the ASCII codes of the characters themselves, so VK_7 produces
     * "#7" and VK_Q produces "#Q" in all four states. Letter case lives only in the label, never
     * in the send string.
     */
    private final static int VK_0 = 0x30;
    private final static int VK_1 = 0x31;
    private final static int VK_2 = 0x32;
    private final static int VK_3 = 0x33;
    private final static int VK_4 = 0x34;
    private final static int VK_5 = 0x35;
    private final static int VK_6 = 0x36;
    private final static int VK_7 = 0x37;
    private final static int VK_8 = 0x38;
    private final static int VK_9 = 0x39;
    private final static int VK_A = 0x41;
    private final static int VK_B = 0x42;
    private final static int VK_C = 0x43;
    private final static int VK_D = 0x44;
    private final static int VK_E = 0x45;
    private final static int VK_F = 0x46;
    private final static int VK_G = 0x47;
    private final static int VK_H = 0x48;
    private final static int VK_I = 0x49;
    private final static int VK_J = 0x4A;
    private final static int VK_K = 0x4B;
    private final static int VK_L = 0x4C;
    private final static int VK_M = 0x4D;
    private final static int VK_N = 0x4E;
    private final static int VK_O = 0x4F;
    private final static int VK_P = 0x50;
    private final static int VK_Q = 0x51;
    private final static int VK_R = 0x52;
    private final static int VK_S = 0x53;
    private final static int VK_T = 0x54;
    private final static int VK_U = 0x55;
    private final static int VK_V = 0x56;
    private final static int VK_W = 0x57;
    private final static int VK_X = 0x58;
    private final static int VK_Y = 0x59;
    private final static int VK_Z = 0x5A;
    private final static int VK_APPS = 0x5D;
    /**
     * The OEM punctuation codes run from 0xBA to 0xDE, above the ASCII range, so their send
     * strings carry a non-ASCII char after '#'. The printed characters, such as ';' and ':',
     * appear only in the label arrays.
     */
    private final static int VK_OEM_1 = 0xBA;
    private final static int VK_OEM_PLUS = 0xBB;
    private final static int VK_OEM_COMMA = 0xBC;
    private final static int VK_OEM_MINUS = 0xBD;
    private final static int VK_OEM_PERIOD = 0xBE;
    private final static int VK_OEM_2 = 0xBF;
    private final static int VK_OEM_3 = 0xC0;
    private final static int VK_OEM_4 = 0xDB;
    private final static int VK_OEM_5 = 0xDC;
    private final static int VK_OEM_6 = 0xDD;
    private final static int VK_OEM_7 = 0xDE;

    //Custom keyboard keys
    public OLQKeyboardStruct.OlqKeys[] m_keys;
    /**
     * Sized 256 so that any one-byte code, including every VK_ constant here, can index it. Within
     * this class only resetState writes to it.
     */
    public int[] m_keyboardState = new int[256];

    /**
     * Builds the complete key table and then zeroes the state. The arguments to each entry are, in
     * order: group word, Android view id, mode string, labels, send strings, and drawable ids or
     * null.
     */
    public OLQKeyboardStruct(boolean stockKeyboard) {
        // Rows run top to bottom, and getKeyForId returns positions in this array, so inserting or
        // reordering entries changes the index a view maps to. Most keys have four entries.
        // Letters show lowercase at 0 and 3 and uppercase at 1 and 2. Digit and punctuation keys
        // show their plain char at 0 and 2 and their shifted char at 1 and 3. Ctrl, Win and Alt
        // have only two entries, so indexing them with 2 or 3 throws
        // ArrayIndexOutOfBoundsException.
        m_keys = new OLQKeyboardStruct.OlqKeys[]
                {
                        //r1
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_1, "bt", new String[]{"Esc", "Esc", "Esc", "Esc"}, new String[]{"#" + charOf(VK_ESCAPE), "#" + charOf(VK_ESCAPE), "#" + charOf(VK_ESCAPE), "#" + charOf(VK_ESCAPE)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_2, "bt", new String[]{charOf(8593), charOf(8593), charOf(8593), charOf(8593)}, new String[]{"#" + charOf(VK_UP), "#" + charOf(VK_UP), "#" + charOf(VK_UP), "#" + charOf(VK_UP)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_3, "bt", new String[]{"Pr Sc", "Pr Sc", "Pr Sc", "Pr Sc"}, new String[]{"#" + charOf(VK_SNAPSHOT), "#" + charOf(VK_SNAPSHOT), "#" + charOf(VK_SNAPSHOT), "#" + charOf(VK_SNAPSHOT)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_4, "bt", new String[]{"Ins", "Ins", "Ins", "Ins"}, new String[]{"#" + charOf(VK_INSERT), "#" + charOf(VK_INSERT), "#" + charOf(VK_INSERT), "#" + charOf(VK_INSERT)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_5, "bt", new String[]{"Home", "Home", "Home", "Home"}, new String[]{"#" + charOf(VK_HOME), "#" + charOf(VK_HOME), "#" + charOf(VK_HOME), "#" + charOf(VK_HOME)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_6, "bt", new String[]{"Pg Up", "Pg Up", "Pg Up", "Pg Up"}, new String[]{"#" + charOf(VK_PAGE_UP), "#" + charOf(VK_PAGE_UP), "#" + charOf(VK_PAGE_UP), "#" + charOf(VK_PAGE_UP)}, null),
                        //r1 custom
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_7, "bt", new String[]{"₹", "₹", "₹", "₹"}, new String[]{"*r", "*r", "*r", "*r"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_8, "bt", new String[]{"€", "€", "€", "€"}, new String[]{"*e", "*e", "*e", "*e"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_9, "bt", new String[]{"Undo", "Undo", "Undo", "Undo"}, new String[]{"*u", "*u", "*u", "*u"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_10, "bt", new String[]{"Cut", "Cut", "Cut", "Cut"}, new String[]{"*x", "*x", "*x", "*x"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_11, "bt", new String[]{"Copy", "Copy", "Copy", "Copy"}, new String[]{"*c", "*c", "*c", "*c"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t1_12, "bt", new String[]{"Paste", "Paste", "Paste", "Paste"}, new String[]{"*p", "*p", "*p", "*p"}, null),
                        //r2
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_1, "bt", new String[]{charOf(8592), charOf(8592), charOf(8592), charOf(8592)}, new String[]{"#" + charOf(VK_LEFT), "#" + charOf(VK_LEFT), "#" + charOf(VK_LEFT), "#" + charOf(VK_LEFT)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_2, "bt", new String[]{charOf(8595), charOf(8595), charOf(8595), charOf(8595)}, new String[]{"#" + charOf(VK_DOWN), "#" + charOf(VK_DOWN), "#" + charOf(VK_DOWN), "#" + charOf(VK_DOWN)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_3, "bt", new String[]{charOf(8594), charOf(8594), charOf(8594), charOf(8594)}, new String[]{"#" + charOf(VK_RIGHT), "#" + charOf(VK_RIGHT), "#" + charOf(VK_RIGHT), "#" + charOf(VK_RIGHT)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_4, "bt", new String[]{"Del", "Del", "Del", "Del"}, new String[]{"#" + charOf(VK_DELETE), "#" + charOf(VK_DELETE), "#" + charOf(VK_DELETE), "#" + charOf(VK_DELETE)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_5, "bt", new String[]{"End", "End", "End", "End"}, new String[]{"#" + charOf(VK_END), "#" + charOf(VK_END), "#" + charOf(VK_END), "#" + charOf(VK_END)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_6, "bt", new String[]{"Pg Dn", "Pg Dn", "Pg Dn", "Pg Dn"}, new String[]{"#" + charOf(VK_PAGE_DOWN), "#" + charOf(VK_PAGE_DOWN), "#" + charOf(VK_PAGE_DOWN), "#" + charOf(VK_PAGE_DOWN)}, null),
                        //r2 custom
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_7, "bt", new String[]{"£", "£", "£", "£"}, new String[]{"*d", "*d", "*d", "*d"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_8, "bt", new String[]{"¥", "¥", "¥", "¥"}, new String[]{"*y", "*y", "*y", "*y"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_9, "bt", new String[]{"Desk", "Desk", "Desk", "Desk"}, new String[]{"*1", "*1", "*1", "*1"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_10, "bt", new String[]{"Expl", "Expl", "Expl", "Expl"}, new String[]{"*2", "*2", "*2", "*2"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_11, "bt", new String[]{"Close", "Close", "Close", "Close"}, new String[]{"*3", "*3", "*3", "*3"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_12, "bt", new String[]{"Task", "Task", "Task", "Task"}, new String[]{"*4", "*4", "*4", "*4"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_13, "it", new String[]{"0", "0", "0", "0"}, new String[]{"*5", "*5", "*5", "*5"}, new Integer[]{ R.drawable.ref_btn}),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.button_t2_14, "it", new String[]{"0", "0", "0", "0"}, new String[]{"*6", "*6", "*6", "*6"}, new Integer[]{ R.drawable.cad_btn}),
                        //r3
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_1, "bt", new String[]{"`", "~", "`", "~"}, new String[]{"#" + charOf(VK_OEM_3), "#" + charOf(VK_OEM_3), "#" + charOf(VK_OEM_3), "#" + charOf(VK_OEM_3)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_2, "bt", new String[]{"1", "!", "1", "!"}, new String[]{"#" + charOf(VK_1), "#" + charOf(VK_1), "#" + charOf(VK_1), "#" + charOf(VK_1)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_3, "bt", new String[]{"2", "@", "2", "@"}, new String[]{"#" + charOf(VK_2), "#" + charOf(VK_2), "#" + charOf(VK_2), "#" + charOf(VK_2)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_4, "bt", new String[]{"3", "#", "3", "#"}, new String[]{"#" + charOf(VK_3), "#" + charOf(VK_3), "#" + charOf(VK_3), "#" + charOf(VK_3)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_5, "bt", new String[]{"4", "$", "4", "$"}, new String[]{"#" + charOf(VK_4), "#" + charOf(VK_4), "#" + charOf(VK_4), "#" + charOf(VK_4)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_6, "bt", new String[]{"5", "%", "5", "%"}, new String[]{"#" + charOf(VK_5), "#" + charOf(VK_5), "#" + charOf(VK_5), "#" + charOf(VK_5)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_7, "bt", new String[]{"6", "^", "6", "^"}, new String[]{"#" + charOf(VK_6), "#" + charOf(VK_6), "#" + charOf(VK_6), "#" + charOf(VK_6)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_8, "bt", new String[]{"7", "&", "7", "&"}, new String[]{"#" + charOf(VK_7), "#" + charOf(VK_7), "#" + charOf(VK_7), "#" + charOf(VK_7)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_9, "bt", new String[]{"8", "*", "8", "*"}, new String[]{"#" + charOf(VK_8), "#" + charOf(VK_8), "#" + charOf(VK_8), "#" + charOf(VK_8)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_10, "bt", new String[]{"9", "(", "9", "("}, new String[]{"#" + charOf(VK_9), "#" + charOf(VK_9), "#" + charOf(VK_9), "#" + charOf(VK_9)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_11, "bt", new String[]{"0", ")", "0", ")"}, new String[]{"#" + charOf(VK_0), "#" + charOf(VK_0), "#" + charOf(VK_0), "#" + charOf(VK_0)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_12, "bt", new String[]{"-", "_", "-", "_"}, new String[]{"#" + charOf(VK_OEM_MINUS), "#" + charOf(VK_OEM_MINUS), "#" + charOf(VK_OEM_MINUS), "#" + charOf(VK_OEM_MINUS)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_13, "bt", new String[]{"=", "+", "=", "+"}, new String[]{"#" + charOf(VK_OEM_PLUS), "#" + charOf(VK_OEM_PLUS), "#" + charOf(VK_OEM_PLUS), "#" + charOf(VK_OEM_PLUS)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r1_14, "it", new String[]{"0", "0", "0", "0"}, new String[]{"#" + charOf(VK_BACK), "#" + charOf(VK_BACK), "#" + charOf(VK_BACK), "#" + charOf(VK_BACK)}, new Integer[]{ R.drawable.key_backspace_white}),
                        //r4
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_1, "bt", new String[]{"Tab", "Tab", "Tab", "Tab"}, new String[]{"#" + charOf(VK_TAB), "#" + charOf(VK_TAB), "#" + charOf(VK_TAB), "#" + charOf(VK_TAB)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_2, "bt", new String[]{"q", "Q", "Q", "q"}, new String[]{"#" + charOf(VK_Q), "#" + charOf(VK_Q), "#" + charOf(VK_Q), "#" + charOf(VK_Q)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_3, "bt", new String[]{"w", "W", "W", "w"}, new String[]{"#" + charOf(VK_W), "#" + charOf(VK_W), "#" + charOf(VK_W), "#" + charOf(VK_W)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_4, "bt", new String[]{"e", "E", "E", "e"}, new String[]{"#" + charOf(VK_E), "#" + charOf(VK_E), "#" + charOf(VK_E), "#" + charOf(VK_E)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_5, "bt", new String[]{"r", "R", "R", "r"}, new String[]{"#" + charOf(VK_R), "#" + charOf(VK_R), "#" + charOf(VK_R), "#" + charOf(VK_R)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_6, "bt", new String[]{"t", "T", "T", "t"}, new String[]{"#" + charOf(VK_T), "#" + charOf(VK_T), "#" + charOf(VK_T), "#" + charOf(VK_T)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_7, "bt", new String[]{"y", "Y", "Y", "y"}, new String[]{"#" + charOf(VK_Y), "#" + charOf(VK_Y), "#" + charOf(VK_Y), "#" + charOf(VK_Y)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_8, "bt", new String[]{"u", "U", "U", "u"}, new String[]{"#" + charOf(VK_U), "#" + charOf(VK_U), "#" + charOf(VK_U), "#" + charOf(VK_U)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_9, "bt", new String[]{"i", "I", "I", "i"}, new String[]{"#" + charOf(VK_I), "#" + charOf(VK_I), "#" + charOf(VK_I), "#" + charOf(VK_I)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_10, "bt", new String[]{"o", "O", "O", "o"}, new String[]{"#" + charOf(VK_O), "#" + charOf(VK_O), "#" + charOf(VK_O), "#" + charOf(VK_O)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_11, "bt", new String[]{"p", "P", "P", "p"}, new String[]{"#" + charOf(VK_P), "#" + charOf(VK_P), "#" + charOf(VK_P), "#" + charOf(VK_P)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_12, "bt", new String[]{"[", "{", "[", "{"}, new String[]{"#" + charOf(VK_OEM_4), "#" + charOf(VK_OEM_4), "#" + charOf(VK_OEM_4), "#" + charOf(VK_OEM_4)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_13, "bt", new String[]{"]", "}", "]", "}"}, new String[]{"#" + charOf(VK_OEM_6), "#" + charOf(VK_OEM_6), "#" + charOf(VK_OEM_6), "#" + charOf(VK_OEM_6)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r2_14, "bt", new String[]{"\\", "|", "\\", "|"}, new String[]{"#" + charOf(VK_OEM_5), "#" + charOf(VK_OEM_5), "#" + charOf(VK_OEM_5), "#" + charOf(VK_OEM_5)}, null),
                        //r5
                        new OLQKeyboardStruct.OlqKeys(FLG_CAPS, R.id.my_custom_kb_r3_1, "bt", new String[]{"Caps", "Caps", "Caps", "Caps"}, new String[]{"!2,%P", "!3,%P", "!0,$P", "!1,$P"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_2, "bt", new String[]{"a", "A", "A", "a"}, new String[]{"#" + charOf(VK_A), "#" + charOf(VK_A), "#" + charOf(VK_A), "#" + charOf(VK_A)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_3, "bt", new String[]{"s", "S", "S", "s"}, new String[]{"#" + charOf(VK_S), "#" + charOf(VK_S), "#" + charOf(VK_S), "#" + charOf(VK_S)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_4, "bt", new String[]{"d", "D", "D", "d"}, new String[]{"#" + charOf(VK_D), "#" + charOf(VK_D), "#" + charOf(VK_D), "#" + charOf(VK_D)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_5, "bt", new String[]{"f", "F", "F", "f"}, new String[]{"#" + charOf(VK_F), "#" + charOf(VK_F), "#" + charOf(VK_F), "#" + charOf(VK_F)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_6, "bt", new String[]{"g", "G", "G", "g"}, new String[]{"#" + charOf(VK_G), "#" + charOf(VK_G), "#" + charOf(VK_G), "#" + charOf(VK_G)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_7, "bt", new String[]{"h", "H", "H", "h"}, new String[]{"#" + charOf(VK_H), "#" + charOf(VK_H), "#" + charOf(VK_H), "#" + charOf(VK_H)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_8, "bt", new String[]{"j", "J", "J", "j"}, new String[]{"#" + charOf(VK_J), "#" + charOf(VK_J), "#" + charOf(VK_J), "#" + charOf(VK_J)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_9, "bt", new String[]{"k", "K", "K", "k"}, new String[]{"#" + charOf(VK_K), "#" + charOf(VK_K), "#" + charOf(VK_K), "#" + charOf(VK_K)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_10, "bt", new String[]{"l", "L", "L", "l"}, new String[]{"#" + charOf(VK_L), "#" + charOf(VK_L), "#" + charOf(VK_L), "#" + charOf(VK_L)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_11, "bt", new String[]{";", ":", ";", ":"}, new String[]{"#" + charOf(VK_OEM_1), "#" + charOf(VK_OEM_1), "#" + charOf(VK_OEM_1), "#" + charOf(VK_OEM_1)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_12, "bt", new String[]{"'", "\"", "'", "\""}, new String[]{"#" + charOf(VK_OEM_7), "#" + charOf(VK_OEM_7), "#" + charOf(VK_OEM_7), "#" + charOf(VK_OEM_7)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r3_13, "bt", new String[]{"Enter", "Enter", "Enter", "Enter"}, new String[]{"#" + charOf(VK_RETURN), "#" + charOf(VK_RETURN), "#" + charOf(VK_RETURN), "#" + charOf(VK_RETURN)}, null),
                        //r6
                        new OLQKeyboardStruct.OlqKeys(FLG_SHF, R.id.my_custom_kb_r4_1, "itl", new String[]{"0", "0", "0", "0"}, new String[]{"!1,@S", "!0,$S", "!3,@S", "!2,$S"}, new Integer[]{ R.drawable.key_shift}),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_2, "bt", new String[]{"z", "Z", "Z", "z"}, new String[]{"#" + charOf(VK_Z), "#" + charOf(VK_Z), "#" + charOf(VK_Z), "#" + charOf(VK_Z)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_3, "bt", new String[]{"x", "X", "X", "x"}, new String[]{"#" + charOf(VK_X), "#" + charOf(VK_X), "#" + charOf(VK_X), "#" + charOf(VK_X)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_4, "bt", new String[]{"c", "C", "C", "c"}, new String[]{"#" + charOf(VK_C), "#" + charOf(VK_C), "#" + charOf(VK_C), "#" + charOf(VK_C)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_5, "bt", new String[]{"v", "V", "V", "v"}, new String[]{"#" + charOf(VK_V), "#" + charOf(VK_V), "#" + charOf(VK_V), "#" + charOf(VK_V)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_6, "bt", new String[]{"b", "B", "B", "b"}, new String[]{"#" + charOf(VK_B), "#" + charOf(VK_B), "#" + charOf(VK_B), "#" + charOf(VK_B)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_7, "bt", new String[]{"n", "N", "N", "n"}, new String[]{"#" + charOf(VK_N), "#" + charOf(VK_N), "#" + charOf(VK_N), "#" + charOf(VK_N)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_8, "bt", new String[]{"m", "M", "M", "m"}, new String[]{"#" + charOf(VK_M), "#" + charOf(VK_M), "#" + charOf(VK_M), "#" + charOf(VK_M)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_9, "bt", new String[]{",", "<", ",", "<"}, new String[]{"#" + charOf(VK_OEM_COMMA), "#" + charOf(VK_OEM_COMMA), "#" + charOf(VK_OEM_COMMA), "#" + charOf(VK_OEM_COMMA)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_10, "bt", new String[]{".", ">", ".", ">"}, new String[]{"#" + charOf(VK_OEM_PERIOD), "#" + charOf(VK_OEM_PERIOD), "#" + charOf(VK_OEM_PERIOD), "#" + charOf(VK_OEM_PERIOD)}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r4_11, "bt", new String[]{"/", "?", "/", "?"}, new String[]{"#" + charOf(VK_OEM_2), "#" + charOf(VK_OEM_2), "#" + charOf(VK_OEM_2), "#" + charOf(VK_OEM_2)}, null),
                        new OLQKeyboardStruct.OlqKeys(FLG_SHF, R.id.my_custom_kb_r4_12, "itl", new String[]{"0", "0", "0", "0"}, new String[]{"!1,@S", "!0,$S", "!3,@S", "!2,$S"}, new Integer[]{ R.drawable.key_shift}),
                        //r7
                        new OLQKeyboardStruct.OlqKeys(FLG_CTL | GRP_CTL, R.id.my_custom_kb_r5_1, "btl", new String[]{"Ctrl", "Ctrl"}, new String[]{"!1,@C", "!0,$C"}, null),
                        new OLQKeyboardStruct.OlqKeys(FLG_WIN | GRP_WIN, R.id.my_custom_kb_r5_2, "btl", new String[]{"Win", "Win"}, new String[]{"!1,@W", "!0,$W"}, null),
                        new OLQKeyboardStruct.OlqKeys(FLG_ALT | GRP_ALT, R.id.my_custom_kb_r5_3, "btl", new String[]{"Alt", "Alt"}, new String[]{"!1,@A", "!0,$A"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r5_4, "bt", new String[]{"Space", "Space", "Space", "Space"}, new String[]{"#" + charOf(VK_SPACE), "#" + charOf(VK_SPACE), "#" + charOf(VK_SPACE), "#" + charOf(VK_SPACE)}, null),
                        new OLQKeyboardStruct.OlqKeys(FLG_ALT | GRP_ALT, R.id.my_custom_kb_r5_5, "btl", new String[]{"Alt", "Alt"}, new String[]{"!1,@A", "!0,$A"}, null),
                        new OLQKeyboardStruct.OlqKeys(FLG_WIN | GRP_WIN, R.id.my_custom_kb_r5_6, "btl", new String[]{"Win", "Win"}, new String[]{"!1,@W", "!0,$W"}, null),
                        new OLQKeyboardStruct.OlqKeys(GRP_GEN, R.id.my_custom_kb_r5_7, "it", new String[]{"0", "0", "0", "0"}, new String[]{"#" + charOf(VK_APPS), "#" + charOf(VK_APPS), "#" + charOf(VK_APPS), "#" + charOf(VK_APPS)}, new Integer[]{ R.drawable.key_app_white}),
                        new OLQKeyboardStruct.OlqKeys(FLG_CTL | GRP_CTL, R.id.my_custom_kb_r5_8, "btl", new String[]{"Ctrl", "Ctrl"}, new String[]{"!1,@C", "!0,$C"}, null),

                };
        // Java already zero-fills a new int array, so at this point the call leaves every slot at
        // 0. The method is public, so the state can be cleared later without rebuilding the table.
        resetState();
    }

    /**
     * Clears m_keyboardState in place and keeps the same array object, so any reference a caller
     * already holds sees the cleared values.
     */
    public void resetState() {
        // Loops to the array's own length rather than a fixed 256, so it still covers every slot
        // if the size changes.
        for (int i = 0; i < m_keyboardState.length; i++)
            m_keyboardState[i] = 0;
    }

    /**
     * Turns a code into a one-char string by a narrowing cast, which keeps only the low 16 bits.
     * No value passed in this class exceeds 0xFFFF, so none is cut. Example: VK_ESCAPE 0x1B
     * becomes the single char with value 0x1B.
     */
    private String charOf(int keycode) {
        return String.valueOf((char) keycode);
    }

    /**
     * Linear search for the entry whose m_button_id equals real_id. It returns the index in
     * m_keys, not the entry, so the caller can reach the matching entry and its label and send
     * arrays. If two entries share an id, the first one wins.
     */
    public int getKeyForId(int real_id) {
        // Scans from index 0 on every call; there is no id-to-index map, so the cost grows with
        // the table size.
        for (int i=0; i< m_keys.length; i++)
            if (m_keys[i].m_button_id == real_id)
                return  i;
        // -1 means the id belongs to no key in the table. Callers must check for it before
        // indexing m_keys, or they get ArrayIndexOutOfBoundsException.
        return -1;
    }

    /**
     * Describes a single key. It is a non-static inner class, so each instance holds a hidden
     * reference to the OLQKeyboardStruct that built it and can only be created through one. Its
     * constructor has package access.
     */
    public class OlqKeys {
        /**
         * Android view id from R.id, matched by getKeyForId; it is the only link between a tapped
         * view and this entry.
         */
        public int m_button_id;
        /**
         * Mode string, one of "bt", "it", "btl" or "itl" in this table. The "it" forms go with a
         * drawable in m_resources and placeholder "0" labels. The trailing "l" appears on Shift,
         * Ctrl, Win and Alt but not on Caps, which uses "bt" like a normal key.
         */
        public String m_touch_or_click;
        /**
         * Labels, one per state index and parallel to m_send. The array is stored as passed, not
         * copied, so writing into it changes what this key shows.
         */
        public String[] m_display;
        /**
         * Ordinary keys send '#' plus one code char, and the custom keys in the first two rows
         * send '*' plus one char. Modifier strings start with '!' and a digit. For Shift the digit
         * is the index with its 1 bit flipped (0 to 1, 1 to 0, 2 to 3, 3 to 2), for Caps the 2 bit
         * flipped, and for Ctrl, Win and Alt the other of 0 and 1. A '$' after the comma marks
         * entries whose flip clears the bit, while '@' or '%' marks those that set it.
         */
        public String[] m_send;
        /**
         * Drawable ids for image keys, with one element each in this table, or null for text keys.
         * Code that reads it has to null-check before indexing.
         */
        public Integer[] m_resources;
        /**
         * Combined group word, with the FLG_ value in the high byte and the GRP_ value in the low
         * byte; it is 0 for ordinary keys.
         */
        public int m_group;

        /**
         * Stores each array argument directly as the field, with no copy. No argument is checked,
         * so a null array, or labels and send strings of different lengths, are stored exactly as
         * given.
         */
        OlqKeys(
                int group,
                int button_id,
                String touch_or_click,
                String[] display,
                String[] send,
                Integer[] resources) {
            m_button_id = button_id;
            m_touch_or_click = touch_or_click;
            m_display = display;
            m_send = send;
            m_resources = resources;
            m_group = group;
        }
    }
}
