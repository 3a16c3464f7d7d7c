/*
 * Part of the STAND-IN host program (see HostStandIn.java): the keyboard and mouse the app
 * drives. Mouse events (131094: flags, aux, x, y) move the host's pointer –
 * absolute ones to x,y, relative ones (flag 0x8000) by x,y – and press its buttons; the screen is
 * redrawn where the pointer was and is (HostScreen). Key events (KbdEvent_New 131135: Windows
 * virtual-key code, flag 0xF0000000 down / 0x0F000000 up; VK 231 = the Unicode character in the
 * flag; code 1000 = the media key in the flag) and key combos (StuffKeyCombo 131103) are kept in a
 * log, and the text the keys type (US layout, Shift held or in the flag's low bits) is kept too.
 */
package stubs.host;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class HostInput {
    static final int DOWN = 0xF0000000, UP = 0x0F000000;
    static final int VK_SHIFT = 16, VK_CONTROL = 17, VK_MENU = 18, VK_LWIN = 91, VK_PACKET = 231, MEDIA = 1000;

    private final HostStandIn host;
    private final List<String> keys = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mouse = Collections.synchronizedList(new ArrayList<>());
    private final StringBuilder typed = new StringBuilder();
    private final Set<Integer> held = new HashSet<>();
    private volatile boolean leftDown, rightDown;

    HostInput(HostStandIn host) { this.host = host; }

    /** Key events and combos in the order received: "down Ctrl", "up F5", "combo Ctrl-Alt-Del", "media Mute". */
    public List<String> keyLog() { synchronized (keys) { return new ArrayList<>(keys); } }
    /** Mouse actions in order: "move 10,20", "left down 10,20", "right up 5,5", "wheel down". */
    public List<String> mouseLog() { synchronized (mouse) { return new ArrayList<>(mouse); } }
    /** The text the key events typed. */
    public String typedText() { synchronized (typed) { return typed.toString(); } }
    public boolean leftButtonDown() { return leftDown; }
    /** Keys pressed and not yet released, by name. */
    public List<String> heldKeys() {
        List<String> out = new ArrayList<>();
        synchronized (held) { for (int vk : held) out.add(keyName(vk)); }
        Collections.sort(out);
        return out;
    }

    static void register(HostStandIn host) {
        HostInput in = host.input;
        host.handle(Packets.MOUSE, (client, ch, p) -> in.mouse(client, ch, p.i(0), p.i(1), p.i(2), p.i(3)));
        host.handle(Packets.KBD_EVENT, (client, ch, p) -> in.key(p.i(0), p.i(1)));
        host.handle(Packets.STUFF_KEY_COMBO, (client, ch, p) -> in.combo(p.i(0)));
    }

    // ----- mouse -----------------------------------------------------------------------------------

    private void mouse(HostStandIn.Client client, HostConnection ch, int flags, int aux, int x, int y) throws java.io.IOException {
        HostScreen screen = host.screen;
        int oldX = screen.pointerX, oldY = screen.pointerY;
        boolean relative = (flags & 0x8000) != 0;
        int buttons = flags & 0x7FFF;
        if ((buttons & 1024) != 0) {
            mouse.add(aux != 0 ? "wheel down" : "wheel up");
            return;
        }
        int nx = relative ? oldX + x : x, ny = relative ? oldY + y : y;
        screen.pointerX = Math.max(0, Math.min(host.screenWidth - 1, nx));
        screen.pointerY = Math.max(0, Math.min(host.screenHeight - 1, ny));
        String at = screen.pointerX + "," + screen.pointerY;
        if (buttons == 0) mouse.add("move " + at);
        if ((buttons & 1) != 0) { leftDown = true; mouse.add("left down " + at); }
        if ((buttons & 2) != 0) { leftDown = false; mouse.add("left up " + at); }
        if ((buttons & 4) != 0) { rightDown = true; mouse.add("right down " + at); }
        if ((buttons & 8) != 0) { rightDown = false; mouse.add("right up " + at); }
        if (screen.pointerX != oldX || screen.pointerY != oldY)
            screen.pointerMoved(client, client != null && client.command != null ? client.command : ch, oldX, oldY);
    }

    // ----- keyboard --------------------------------------------------------------------------------

    private void key(int vk, int flag) {
        if (vk == VK_PACKET) {
            String c = new String(Character.toChars(flag));
            keys.add("char " + c);
            synchronized (typed) { typed.append(c); }
            return;
        }
        if (vk == MEDIA) {
            keys.add("media " + mediaName(flag));
            return;
        }
        boolean down = (flag & DOWN) == DOWN;
        boolean up = (flag & UP) == UP;
        String name = keyName(vk);
        StringBuilder mods = new StringBuilder();
        if ((flag & 0xF0) != 0) mods.append("Ctrl+");
        if ((flag & 0xF00) != 0) mods.append("Alt+");
        if ((flag & 0xF) != 0) mods.append("Shift+");
        if (down) {
            keys.add("down " + mods + name);
            boolean shift, other;
            synchronized (held) {
                held.add(vk);
                shift = held.contains(VK_SHIFT) || (flag & 0xF) != 0;
                other = held.contains(VK_CONTROL) || held.contains(VK_MENU) || held.contains(VK_LWIN) || (flag & 0xFF0) != 0;
            }
            char c = other ? 0 : character(vk, shift);
            synchronized (typed) {
                if (c == '\b') {
                    if (typed.length() > 0) typed.setLength(typed.length() - 1);
                } else if (c != 0) {
                    typed.append(c);
                }
            }
        } else if (up) {
            keys.add("up " + mods + name);
            synchronized (held) { held.remove(vk); }
        } else {
            keys.add("key " + name + " flag 0x" + Integer.toHexString(flag));
        }
    }

    private void combo(int code) {
        keys.add("combo " + comboName(code));
    }

    /** The combo codes of the app's system menu (Keyboard_tool). */
    static String comboName(int code) {
        switch (code) {
            case 3: return "Close Window";
            case 4: return "Ctrl-Alt-Del";
            case 5: return "Task Manager";
            case 6: return "Switch Window";
            case 9: return "Reboot";
            default: return "code " + code;
        }
    }

    static String mediaName(int code) {
        switch (code) {
            case 173: return "Mute";
            case 174: return "Volume Down";
            case 175: return "Volume Up";
            case 176: return "Next";
            case 177: return "Previous";
            case 178: return "Stop";
            case 179: return "Play/Pause";
            default: return "code " + code;
        }
    }

    /** Windows virtual-key names. */
    static String keyName(int vk) {
        if (vk >= 'A' && vk <= 'Z' || vk >= '0' && vk <= '9') return String.valueOf((char) vk);
        if (vk >= 112 && vk <= 135) return "F" + (vk - 111);
        if (vk >= 96 && vk <= 105) return "Num" + (vk - 96);
        switch (vk) {
            case 8: return "Backspace";
            case 9: return "Tab";
            case 13: return "Enter";
            case VK_SHIFT: return "Shift";
            case VK_CONTROL: return "Ctrl";
            case VK_MENU: return "Alt";
            case 19: return "Pause";
            case 20: return "CapsLock";
            case 27: return "Esc";
            case 32: return "Space";
            case 33: return "PageUp";
            case 34: return "PageDown";
            case 35: return "End";
            case 36: return "Home";
            case 37: return "Left";
            case 38: return "Up";
            case 39: return "Right";
            case 40: return "Down";
            case 44: return "PrintScreen";
            case 45: return "Insert";
            case 46: return "Delete";
            case VK_LWIN: return "Win";
            case 92: return "RWin";
            case 93: return "Apps";
            case 144: return "NumLock";
            case 145: return "ScrollLock";
            default: {
                char c = character(vk, false);
                return c > ' ' ? String.valueOf(c) : "VK" + vk;
            }
        }
    }

    /** The character a key types on a US keyboard, 0 for none, '\b' for Backspace. */
    static char character(int vk, boolean shift) {
        if (vk >= 'A' && vk <= 'Z') return shift ? (char) vk : Character.toLowerCase((char) vk);
        if (vk >= '0' && vk <= '9') return shift ? ")!@#$%^&*(".charAt(vk - '0') : (char) vk;
        if (vk >= 96 && vk <= 105) return (char) ('0' + vk - 96);
        switch (vk) {
            case 8: return '\b';
            case 9: return '\t';
            case 13: return '\n';
            case 32: return ' ';
            case 106: return '*';
            case 107: return '+';
            case 109: return '-';
            case 110: return '.';
            case 111: return '/';
            case 186: return shift ? ':' : ';';
            case 187: return shift ? '+' : '=';
            case 188: return shift ? '<' : ',';
            case 189: return shift ? '_' : '-';
            case 190: return shift ? '>' : '.';
            case 191: return shift ? '?' : '/';
            case 192: return shift ? '~' : '`';
            case 219: return shift ? '{' : '[';
            case 220: return shift ? '|' : '\\';
            case 221: return shift ? '}' : ']';
            case 222: return shift ? '"' : '\'';
            default: return 0;
        }
    }
}
