package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import OLQ.CCommonData;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;


import stubs.host.HostStandIn;

/**
 * The keyboard and mouse tool against the stand-in host: from the app's start, the
 * dashboard's Keyboard & Mouse button, the host list it opens (request 151) and the typed address
 * of the host; the host's pointer, mouse and key log show what the screen sent.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardMouseTest {
	HostStandIn host;
	private ActivityController<MachineListRecyclerView> listController;
	private ActivityController<Keyboard_tool> toolController;
	Keyboard_tool tool;
	private stubs.AccountService service;

	@Before
	public void startHost() throws Exception {
		host = new HostStandIn("STANDIN-PC", "STANDIN-0001").user("alice", "Alice Liddell", "wonderland", true);
		host.log = System.out;
		host.start("127.0.0.1", 0, -1);
		service = HostListTest.annsAccountService(host);
	}

	@After
	public void stopHost() {
		if (CCommonData.m_OlqManager != null && CCommonData.m_OlqManager.IsConnected())
			CCommonData.m_client.disconnect(true);
		if (listController != null)
			listController.pause().stop().destroy();
		if (toolController != null)
			toolController.pause().stop().destroy();
		host.stop();
		service.stop();
	}

	void openKeyboardMouse() throws Exception {
		MainOptionScreen dashboard = RemoteDisplayTest.startToDashboard();
		dashboard.findViewById(R.id.btn_dashboard_keyboard_mouse).performClick();
		Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		assertEquals(Keyboard_tool.class.getName(), intent.getComponent().getClassName());
		toolController = Robolectric.buildActivity(Keyboard_tool.class, intent).setup();
		tool = toolController.get();
		Intent toList = shadowOf(tool).getNextStartedActivityForResult().intent;
		assertEquals(MachineListRecyclerView.class.getName(), toList.getComponent().getClassName());
		listController = RemoteDisplayTest.connectFromHostList(toList, host);
		shadowOf(tool).receiveResult(toList, Activity.RESULT_OK, null);
		RemoteDisplayTest.waitFor("the keyboard/mouse session", () -> host.events().stream().anyMatch(e -> e.startsWith("session start")));
	}

	/** Waits until the host has logged at least n mouse actions. */
	private List<String> mouseLog(int n) throws InterruptedException {
		RemoteDisplayTest.waitFor(n + " mouse actions", () -> host.input.mouseLog().size() >= n);
		return host.input.mouseLog();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** One finger on the trackpad: down, moves by (dx, dy) in steps, up. */
	private void touch(float x, float y, float dx, float dy, int steps, long holdMillis) {
		long down = SystemClock.uptimeMillis();
		tool.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			idleFor(20);
			tool.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
					x + dx * i / steps, y + dy * i / steps, 0));
		}
		if (holdMillis > 0)
			idleFor(holdMillis);
		tool.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
				x + dx, y + dy, 0));
	}

	/** Two fingers on the trackpad moving by dy together. */
	private void twoFingerDrag(float x, float y, float dy, int steps) {
		long down = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		tool.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		tool.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x, y, 0));
		for (int i = 1; i <= steps; i++) {
			idleFor(20);
			tool.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, props, x, y, dy * i / steps));
		}
		tool.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), props, x, y, dy));
		tool.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	private static MotionEvent fingers(long down, int action, MotionEvent.PointerProperties[] props, float x, float y, float dy) {
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x + 40 * i;
			coords[i].y = y + dy;
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** A finger's tap on a view of the screen (the keys and buttons act on their touch listener). */
	static void press(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void trackpadMovesClicksAndScrollsTheHostsPointer() throws Exception {
		openKeyboardMouse();
		press(tool.findViewById(R.id.button_Switch_Mode)); // mouse only: the keys make way for the trackpad
		View pad = tool.findViewById(R.id.imageanim);
		float x = pad.getWidth() / 2f, y = pad.getHeight() / 2f;
		int startX = host.screen.pointerX(), startY = host.screen.pointerY();

		// Drag right and down: the host's pointer follows.
		touch(x, y, 40, 30, 8, 0);
		idleFor(500);
		mouseLog(1);
		assertTrue(host.screen.pointerX() > startX && host.screen.pointerY() > startY);

		touch(x, y, 0, 0, 0, 0); // tap: left click
		idleFor(400);
		touch(x, y, 0, 0, 0, 0); // double tap: two left clicks
		idleFor(100);
		touch(x, y, 0, 0, 0, 0);
		idleFor(400);
		touch(x, y, 0, 0, 0, 700); // long press: right click
		idleFor(400);
		press(tool.findViewById(R.id.button_rightClick)); // the right button: right click
		idleFor(400);
		twoFingerDrag(x, y, 60, 4); // two fingers down: the wheel
		idleFor(400);

		RemoteDisplayTest.waitFor("the clicks and the wheel", () -> host.input.mouseLog().stream()
				.filter(a -> !a.startsWith("move")).count() >= 11);
		// The clicks are where the drag left the pointer.
		String at = host.screen.pointerX() + "," + host.screen.pointerY();
		String left = "left down " + at + ",left up " + at;
		String rightClick = "right down " + at + ",right up " + at;
		String expected = String.join(",", left, left, left, rightClick, rightClick);
		List<String> actions = new java.util.ArrayList<>(host.input.mouseLog());
		actions.removeIf(a -> a.startsWith("move"));
		assertEquals(expected, String.join(",", actions.subList(0, 10)));
		assertTrue(actions.toString(), actions.subList(10, actions.size()).stream().allMatch("wheel down"::equals));
	}

	/** The key of the on-screen keyboard showing this label. */
	private View key(String label) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		tool.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(label) && v.isShown())
				return v;
		throw new AssertionError("no key " + label);
	}

	private void type(String... labels) {
		for (String l : labels)
			press(key(l));
	}

	/** A long press on a key (sticky modifiers). */
	private static void hold(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		idleFor(600);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the popup of a toolbar button (Fn, Sys) and picks the entry with that title. */
	void menu(int button, String title) {
		press(tool.findViewById(button));
		android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
		android.view.Menu m = popup.getMenu();
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title)) {
				m.performIdentifierAction(m.getItem(i).getItemId(), 0);
				popup.dismiss();
				return;
			}
		throw new AssertionError("no entry " + title);
	}

	List<String> keyLogAfter(int from, int n) throws InterruptedException {
		RemoteDisplayTest.waitFor(n + " key events", () -> host.input.keyLog().size() >= from + n);
		List<String> log = host.input.keyLog();
		return log.subList(from, log.size());
	}

	@Test
	public void keyboardTypesFunctionKeysModifiersCombosMediaAndClipboard() throws Exception {
		openKeyboardMouse();
		// Typed text, with a one-shot Shift.
		type("h", "i");
		press(tool.findViewById(R.id.my_custom_kb_r4_1));
		type("I", "1"); // the keys show the shifted layer until one is typed
		RemoteDisplayTest.waitFor("the typed text", () -> host.input.typedText().equals("hiI1"));
		// A touch that the system cancels types nothing and does not repeat.
		View h = key("h");
		long t = SystemClock.uptimeMillis();
		h.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		h.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
		idleFor(1200);
		type("j");
		RemoteDisplayTest.waitFor("the next key", () -> host.input.typedText().endsWith("j"));
		assertEquals("hiI1j", host.input.typedText());

		// F1-F12 from the Fn menu.
		int n = host.input.keyLog().size();
		for (int f = 1; f <= 12; f++)
			menu(R.id.button_Fn, "F" + f);
		List<String> fkeys = keyLogAfter(n, 24);
		for (int f = 1; f <= 12; f++)
			assertEquals("down F" + f + ",up F" + f, fkeys.get(2 * f - 2) + "," + fkeys.get(2 * f - 1));

		// Ctrl once: Ctrl+C, then Ctrl is off again; Alt held (sticky) for two keys.
		n = host.input.keyLog().size();
		type("Ctrl", "c", "v");
		hold(key("Alt"));
		type("a", "b");
		press(key("Alt")); // lets the sticky Alt go
		type("Win", "e");
		assertEquals("[down Ctrl, down Ctrl+C, up Ctrl+C, up Ctrl, down V, up V, down Alt, down Alt+A, up Alt+A,"
				+ " down Alt+B, up Alt+B, up Alt, down Win, down E, up E, up Win]", keyLogAfter(n, 16).toString());

		// The system combos and the media keys of the Sys menu.
		n = host.input.keyLog().size();
		for (String combo : new String[] { "Control-Alt-Del", "Start Task Manager", "Switch Window", "Close Current Window" })
			menu(R.id.button_Sys, combo);
		menu(R.id.button_Sys, "Show Media Toolbar");
		android.app.Dialog media = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.kb_popup_media_play_pause, R.id.kb_popup_media_next, R.id.kb_popup_media_prev,
				R.id.kb_popup_media_stop, R.id.kb_popup_media_vol_up, R.id.kb_popup_media_vol_down, R.id.kb_popup_media_mute })
			media.findViewById(id).performClick();
		media.dismiss();
		assertEquals("[combo Ctrl-Alt-Del, combo Task Manager, combo Switch Window, combo Close Window, media Play/Pause,"
				+ " media Next, media Previous, media Stop, media Volume Up, media Volume Down, media Mute]",
				keyLogAfter(n, 11).toString());

		// "Send Clipboard Text to PC": the phone's clipboard is typed on the host.
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) tool.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(android.content.ClipData.newPlainText("note", "Hello, PC! 42 €"));
		String before = host.input.typedText();
		menu(R.id.button_Sys, "Send Clipboard Text to PC");
		RemoteDisplayTest.waitFor("the clipboard text on the host", () -> host.input.typedText().equals(before + "Hello, PC! 42 €"));
	}

	/** The host pointer's move for a one-finger drag of dx pixels across the trackpad. */
	private int pointerMoveFor(int dx) throws InterruptedException {
		View pad = tool.findViewById(R.id.imageanim);
		int before = host.screen.pointerX(), n = host.input.mouseLog().size();
		touch(pad.getWidth() / 4f, pad.getHeight() / 2f, dx, 0, dx / 10, 0);
		idleFor(500);
		mouseLog(n + 1);
		Thread.sleep(300); // the rest of the drag's moves
		return host.screen.pointerX() - before;
	}

	@Test
	public void mouseSettingsChangeTheTrackpadsSpeedAndImage() throws Exception {
		openKeyboardMouse();
		press(tool.findViewById(R.id.button_Switch_Mode)); // mouse only
		// The app's start read the stored sensitivity (none yet: 5, shown as 0.5): the pointer moves
		// half the finger's way.
		assertEquals(40, pointerMoveFor(80));

		// The settings screen from the tool's settings button.
		press(tool.findViewById(R.id.button_mouse_setting));
		org.robolectric.shadows.ShadowActivity.IntentForResult toSettings = shadowOf(tool).getNextStartedActivityForResult();
		assertEquals(KeyBoardMouseSetting.class.getName(), toSettings.intent.getComponent().getClassName());
		KeyBoardMouseSetting settings = Robolectric.buildActivity(KeyBoardMouseSetting.class, toSettings.intent).setup().get();
		android.widget.SeekBar seek = settings.findViewById(R.id.seek);
		android.widget.TextView shown = settings.findViewById(R.id.progress);
		assertEquals(5, seek.getProgress());
		assertEquals("0.5", shown.getText().toString());
		// A tap at the far end of the bar: the fastest, 2.0.
		long t = SystemClock.uptimeMillis();
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seek.getWidth(), seek.getHeight() / 2f, 0));
		seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, seek.getWidth(), seek.getHeight() / 2f, 0));
		assertEquals(20, seek.getProgress());
		assertEquals("2.0", shown.getText().toString());

		// Change Trackpad Image → the options list → the green swatch.
		settings.findViewById(R.id.change_trackpad_image_btn).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult toOptions = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(MousepadOptions.class.getName(), toOptions.intent.getComponent().getClassName());
		assertEquals(174, toOptions.requestCode);
		ActivityController<MousepadOptions> optionsController = Robolectric.buildActivity(MousepadOptions.class, toOptions.intent).setup();
		MousepadOptions options = optionsController.get();
		assertEquals(8, options.getListView().getCount());
		shadowOf(options.getListView()).performItemClick(4);
		assertTrue(options.isFinishing());
		optionsController.pause().stop().destroy();
		shadowOf(settings).receiveResult(toOptions.intent, Activity.RESULT_CANCELED, null);
		android.widget.ImageView preview = settings.findViewById(R.id.trackpad_image);
		assertEquals(R.drawable.kbm_background_green, shadowOf(preview.getDrawable()).getCreatedFromResId());

		// Both are stored in the "Setting" preferences the app's start and the tool read.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		android.content.SharedPreferences stored = tool.getSharedPreferences("Setting", android.content.Context.MODE_PRIVATE);
		assertEquals(20f, stored.getFloat("MouseSensitivity", 0), 0);
		assertEquals(3, stored.getInt("TrackpadImageColorNum", 0));

		// Back on the tool: the trackpad shows the green image, and the same drag moves the
		// host's pointer four times as far.
		shadowOf(tool).receiveResult(toSettings.intent, Activity.RESULT_CANCELED, null);
		android.widget.ImageView pad = tool.findViewById(R.id.imageanim);
		assertEquals(R.drawable.kbm_background_green, shadowOf(pad.getDrawable()).getCreatedFromResId());
		assertEquals(160, pointerMoveFor(80));
	}
	/**
	 * The disconnect from the keyboard tool: Back asks first and Cancel keeps the session;
	 * the Disconnect button's Yes ends it on the host, shows "Disconnecting" and the screen closes
	 * (RESULT_OK) when that progress times out.
	 */
	@Test
	public void disconnectAsksFirstThenEndsTheSessionAndClosesTheTool() throws Exception {
		openKeyboardMouse();
		String question = tool.getString(R.string.STR_ASK_CONFIRMATION_TO_DISCONNECT_KB_MOUSE);
		tool.onBackPressed();
		android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getTitle().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(CCommonData.m_OlqManager.IsConnected());
		assertEquals(1, host.connectedClients());

		press(tool.findViewById(R.id.discon_kb_screen));
		ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(ask).getTitle().toString());
		ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		android.app.ProgressDialog progress = (android.app.ProgressDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(progress).getMessage().toString().startsWith("Disconnecting from"));
		RemoteDisplayTest.waitFor("the host to see the disconnect", () -> host.connectedClients() == 0 && !CCommonData.m_OlqManager.IsConnected());
		RemoteDisplayTest.waitFor("the tool to close", tool::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
	}
}
