package com.fenvafen.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import OLQ.CCommonData;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.util.List;

/**
 * The rules the display and keyboard jobs rest on, against the stand-in host, each from the app's
 * start through the real screens (RemoteDisplayTest and KeyboardMouseTest open them): tiles at 16
 * bits per pixel, a host with one monitor, and the KeyMap tables deciding where Shift is sent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayKeyboardBranchesTest {
	private RemoteDisplayTest display;
	private KeyboardMouseTest keyboard;

	@After
	public void close() {
		if (display != null)
			display.stopHost();
		if (keyboard != null)
			keyboard.stopHost();
	}

	/** A host colour as RGB565 tiles carry it, widened back to 8 bits a channel. */
	private static int rgb565(int rgb) {
		int r = (rgb >> 19) & 0x1F, g = (rgb >> 10) & 0x3F, b = (rgb >> 3) & 0x1F;
		return ((r << 3 | r >> 2) << 16) | ((g << 2 | g >> 4) << 8) | (b << 3 | b >> 2);
	}

	private static boolean shows565(BufferedImage expected, Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() != expected.getWidth() || bitmap.getHeight() != expected.getHeight())
			return false;
		for (int y = 5; y < expected.getHeight(); y += 37)
			for (int x = 3; x < expected.getWidth(); x += 41)
				if ((bitmap.getPixel(x, y) & 0xFFFFFF) != rgb565(expected.getRGB(x, y)))
					return false;
		return true;
	}

	@Test
	public void tilesAt16BitsPerPixelShowTheHostsPicture() throws Exception {
		display = new RemoteDisplayTest();
		display.startHost();
		display.host.screen.bitsPerPixel(16);
		display.connectDisplay();
		RemoteDisplayTest.waitFor("the host's desktop in RGB565", () -> display.host.screen.log().stream().anyMatch(s -> s.startsWith("full screen"))
				&& shows565(display.host.screen.picture(), CCommonData.m_offScreenBuffer.readBitmapData()));
		// The title bar's colour, through the canvas too.
		OLQ.OffScreenBuffer a = CCommonData.m_offScreenBuffer;
		int x = 600, y = 96 + 12;
		Bitmap drawn = display.drawnCanvas();
		assertEquals(Integer.toHexString(rgb565(display.host.screen.picture().getRGB(x, y))),
				Integer.toHexString(drawn.getPixel(a.m_left + (int) ((x + 0.5f) * a.m_scale), a.m_top + (int) ((y + 0.5f) * a.m_scale)) & 0xFFFFFF));
	}

	@Test
	public void aHostWithOneMonitorOffersNoMonitorSwitch() throws Exception {
		display = new RemoteDisplayTest();
		display.startHost();
		display.host.screen.monitors(1);
		display.openDisplay();
		assertNotNull(display.toolbar("Refresh"));
		assertNull(display.toolbar("M1"));
		assertNull(display.toolbar("M2"));

		// Two fingers flick left across the canvas (the gesture for the next monitor): the only
		// monitor stays on.
		long selections = display.host.screen.log().stream().filter(s -> s.startsWith("monitor")).count();
		long down = SystemClock.uptimeMillis(), t = down;
		display.touchCanvas(down, t, MotionEvent.ACTION_DOWN, new float[][] { { 315, 200 } });
		display.touchCanvas(down, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { 315, 200 }, { 315, 250 } });
		for (int x = 284; x >= 5; x -= 31)
			display.touchCanvas(down, t += 20, MotionEvent.ACTION_MOVE, new float[][] { { x, 200 }, { x, 250 } });
		display.touchCanvas(down, t += 20, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[][] { { 5, 200 }, { 5, 250 } });
		display.touchCanvas(down, t += 10, MotionEvent.ACTION_UP, new float[][] { { 5, 200 } });
		RemoteDisplayTest.waitFor("the monitor selection", () -> display.host.screen.log().stream().filter(s -> s.startsWith("monitor")).count() > selections);
		List<String> log = display.host.screen.log();
		assertEquals("monitor 1 shown", log.stream().filter(s -> s.startsWith("monitor")).reduce((x, y) -> y).get());
		assertEquals(1, display.host.screen.shownMonitor().number);
		assertEquals(1, CCommonData.getCurrentMonitorNo());
		assertNull(display.toolbar("M2"));
	}

	@Test
	public void charactersTheKeyMapMarksAreSentWithShiftAround() throws Exception {
		keyboard = new KeyboardMouseTest();
		keyboard.startHost();
		keyboard.openKeyboardMouse();
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) keyboard.tool
				.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(android.content.ClipData.newPlainText("note", "a!Z{€\uD83D\uDE00"));
		int n = keyboard.host.input.keyLog().size();
		keyboard.menu(R.id.button_Sys, "Send Clipboard Text to PC");
		// Plain keys alone; '!', 'Z' and '{' inside Shift; characters beyond the tables (one of
		// them a surrogate pair) as one Unicode character each.
		assertEquals("[down A, up A, down Shift, down 1, up 1, up Shift, down Shift, down Z, up Z, up Shift,"
				+ " down Shift, down [, up [, up Shift, char €, char \uD83D\uDE00]", keyboard.keyLogAfter(n, 16).toString());
		assertEquals("a!Z{€\uD83D\uDE00", keyboard.host.input.typedText());
	}
}
