/*
 * Tests DCT compression as a user drives it: the input image and cut order are set, a kind button
 * is clicked, and dctDone waits until calcFlag is 0 and the buttons are enabled again. The results
 * are checked in pxa, in the compression-ratio label and in the text of the Pixel/DCT dialogs,
 * parsed row by row. DCT, IDCT and cutDCT are also called directly on one 8x8 block. After each
 * test, every window is disposed so that the next start finds its own frame.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import javax.swing.JButton;
import org.junit.After;
import org.junit.Test;

/** DCT compression on its thread, and the Pixel/DCT dialogs. */
public class DctTest extends Driver {
	/** 64x48, sides that are multiples of 8; red grows with x only. */
	static final BufferedImage IN = image(64, 48, (x, y) -> (x * 4) << 16 | (y * 5) << 8 | (128 + (x * y) % 100));

	@After
	public void close() {
		closeAll();
	}

	/** DCT kind 0: RGB, 1: モノクロ, 2: YIQ, with the カット次数 cut. */
	static ImageProc run(int kind, int cut) throws Exception {
		ImageProc ip = start("0");
		// One event-thread task sets the image and the cut before the click starts the run.
		edt(() -> { ip.img = IN; ip.cbTh.setSelectedIndex(cut); ip.rbc4[kind].doClick(); });
		dctDone(ip);
		return ip;
	}

	/**
	 * Luma with 0.299/0.587/0.114 weights, rounded by adding 0.5; pure red gives 76.245 + 0.5, so
	 * 76.
	 */
	static int gray(int rgb) {
		return (int) (0.299 * (rgb >> 16 & 0xff) + 0.587 * (rgb >> 8 & 0xff) + 0.114 * (rgb & 0xff) + 0.5);
	}

	/** The largest difference over all pixels and the three components. */
	static int maxDiff(int[] a, BufferedImage b, boolean mono) {
		int d = 0;
		for (int y = 0; y < b.getHeight(); y++) for (int x = 0; x < b.getWidth(); x++) {
			int v = b.getRGB(x, y), u = a[y * b.getWidth() + x];
			// Multiplying by 0x10101 copies the gray level into all three bytes; gray 100 gives
			// 0x646464.
			if (mono) v = gray(v) * 0x10101;
			// Shifts 0, 8 and 16 cover blue, green and red; the alpha byte is ignored.
			for (int s = 0; s < 24; s += 8) d = Math.max(d, Math.abs((v >> s & 0xff) - (u >> s & 0xff)));
		}
		return d;
	}

	@Test
	public void cut14GivesBackTheInput() throws Exception {
		for (int kind = 0; kind < 3; kind++) {
			ImageProc ip = run(kind, 14);
			assertTrue("kind " + kind, maxDiff(ip.pxa, IN, kind == 1) <= (kind == 2 ? 2 : 1));	//--- YIQ: its own rounding
			assertTrue(ip.lab12.getText().contains("圧縮率：100 / 100"));
			// Closes this kind's frame before the next kind starts its own.
			closeAll();
		}
	}

	@Test
	public void lowCutKeepsTheMeanAndHighPassDropsIt() throws Exception {
		ImageProc ip = run(0, 0);	//--- ０次: each block its mean
		assertTrue(ip.lab12.getText().contains("圧縮率：2 / 100"));
		assertTrue(maxDiff(ip.pxa, IN, false) > 10);
		// Each pixel must equal its block's top-left pixel; (x, y) = (13, 10) maps to index 8 * 64
		// + 8 = 520.
		for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++)
			assertEquals(ip.pxa[y / 8 * 8 * 64 + x / 8 * 8], ip.pxa[y * 64 + x]);
		// Changing the cut starts a new run, so dctDone must follow it.
		edt(() -> { ip.img = image(64, 48, (x, y) -> 0x808080); ip.cbTh.setSelectedIndex(1); });
		dctDone(ip);
		edt(() -> ip.chkH.doClick());	//--- High pass filter
		dctDone(ip);
		assertTrue(ip.lab12.getText().contains("圧縮率：98 / 100"));
		// A flat image has only its mean term, so dropping that term leaves every pixel black.
		for (int v : ip.pxa) assertEquals(0xff000000, v);
	}

	/** YIQ with a low cut: what overshoots below black stays black, not spilled into the other fields. */
	@Test
	public void yiqLowCutKeepsBlackBlack() throws Exception {
		ImageProc ip = start("0");
		// Within each 8-wide block, columns 0–3 are black and columns 4–7 are white.
		edt(() -> { ip.img = image(64, 48, (x, y) -> x % 8 < 4 ? 0 : 0xffffff); ip.cbTh.setSelectedIndex(1); ip.rbc4[2].doClick(); });
		dctDone(ip);
		// Only the first column of each block is checked.
		for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x += 8) assertEquals(0xff000000, ip.pxa[y * 64 + x]);
	}

	@Test
	public void clickOnCancelStopsTheRun() throws Exception {
		ImageProc ip = start("0");
		// An 800x800 image at full order runs long enough to be cancelled.
		edt(() -> { ip.img = image(800, 800, (x, y) -> x * y); ip.cbTh.setSelectedIndex(14); ip.rbc4[0].doClick(); });
		// The kind button turns disabled once the run has begun.
		waitFor(() -> !ip.rbc4[0].isEnabled());
		press(ip.p12c, ip.w / 2, ip.h / 2 + 40);	//--- 中止
		dctDone(ip);
		assertEquals(1, ip.np);
		assertNull(ip.img2);
		// The last pixel of pxa is still 0, so the run stopped before it reached the last block.
		assertEquals(0, ip.pxa[800 * 800 - 1]);
	}

	static ImageProc.MyDialogDCT open(JButton b) throws Exception {
		// The dialog is modal, so the click is queued and not awaited; window waits until the
		// dialog shows.
		later(b::doClick);
		return window(ImageProc.MyDialogDCT.class);
	}

	/** Row i of the block shown last. */
	static int[] row(ImageProc.MyDialogDCT d, int i) throws Exception {
		String t = get(() -> d.ta.getText());
		// For i = 3 the label is "   3: ", six characters, and the numbers follow it up to the end
		// of the line.
		String r = t.substring(t.lastIndexOf(String.format("%4d: ", i)) + 6);
		return Arrays.stream(r.substring(0, r.indexOf('\n')).trim().split(" +")).mapToInt(Integer::parseInt).toArray();
	}

	/** Component s (16: red, 8: green) of row y, x from x0, of an image. */
	static int[] imageRow(BufferedImage b, int x0, int y, int s) {
		int[] v = new int[8];
		// A shift of 16 takes red and a shift of 8 takes green.
		for (int j = 0; j < 8; j++) v[j] = b.getRGB(x0 + j, y) >> s & 0xff;
		return v;
	}

	@Test
	public void dialogsShowTheBlockNumbers() throws Exception {
		// Order 14 keeps every coefficient, so the after pixels equal the before pixels.
		ImageProc ip = run(0, 14);
		ImageProc.MyDialogDCT d = open(ip.btn0);	//--- Pixel(before)
		assertArrayEquals(imageRow(IN, 0, 0, 16), row(d, 0));
		edt(() -> d.btnNext.doClick());
		assertTrue(get(() -> d.ta.getText()).contains("X方向block No. = 2    Y方向block No. = 1[ Red ]"));
		// Block 2 in X starts at x = 8.
		assertArrayEquals(imageRow(IN, 8, 3, 16), row(d, 3));
		edt(() -> { d.btnRGB[1].doClick(); d.btnPrev.doClick(); });
		assertTrue(get(() -> d.ta.getText()).contains("X方向block No. = 1    Y方向block No. = 1[ Green ]"));
		assertArrayEquals(imageRow(IN, 0, 3, 8), row(d, 3));
		edt(() -> d.btnEnd.doClick());

		ImageProc.MyDialogDCT c = open(ip.btn1);	//--- DCT係数: red grows with x only
		assertEquals(448, row(c, 0)[0]);	//--- DC: (0+4+...+28)*8/2
		// Red is the same down each column, so every row after the first is zero.
		for (int i = 1; i < 8; i++) assertArrayEquals(new int[8], row(c, i));
		edt(() -> c.btnEnd.doClick());

		ImageProc.MyDialogDCT a = open(ip.btn2);	//--- Pixel(after)
		assertArrayEquals(imageRow(IN, 0, 5, 16), row(a, 5));
		edt(() -> a.btnEnd.doClick());

		ImageProc.MyDialogDCT b = open(ip.btn3);	//--- before / DCT / after
		int[] r = row(b, 0);
		// The combined row holds the before, DCT and after values side by side at 0–7, 8–15 and
		// 16–23.
		assertArrayEquals(imageRow(IN, 0, 0, 16), Arrays.copyOfRange(r, 0, 8));
		assertEquals(448, r[8]);
		assertArrayEquals(imageRow(IN, 0, 0, 16), Arrays.copyOfRange(r, 16, 24));
	}

	/** モノクロ化して圧縮: Pixel(before) shows the gray levels that were compressed, not zeros. */
	@Test
	public void monochromePixelBeforeShowsTheGrayLevels() throws Exception {
		ImageProc ip = run(1, 8);
		int[] g = new int[8];
		for (int j = 0; j < 8; j++) g[j] = gray(IN.getRGB(j, 2));
		ImageProc.MyDialogDCT d = open(ip.btn0);
		assertArrayEquals(g, row(d, 2));
		edt(() -> d.btnEnd.doClick());
		ImageProc.MyDialogDCT b = open(ip.btn3);
		assertArrayEquals(g, Arrays.copyOfRange(row(b, 2), 0, 8));
	}

	@Test
	public void dctOfAFlatBlockIsItsDcTermAndIdctClampsWithCheckPixel() throws Exception {
		ImageProc ip = start("0");
		int[] px = new int[64], c = new int[64], back = new int[64];
		Arrays.fill(px, 75);
		ip.DCT(px, c, 0, 0, 8, 8);
		assertEquals(2400, c[0]);	//--- 64*75/2
		for (int i = 1; i < 64; i++) assertEquals(0, c[i]);
		// The inverse of the flat block gives back 75 in every cell.
		ip.IDCT(back, c, 0, 0, 8, 8);
		assertArrayEquals(px, back);
		// 300 is beyond the 8-bit range, which the checked chkP box clips.
		Arrays.fill(px, 300);
		ip.DCT(px, c, 0, 0, 8, 8);
		ip.IDCT(back, c, 0, 0, 8, 8);
		assertEquals(255, back[9]);	//--- Check Pixel
		ip.chkP.setSelected(false);
		ip.IDCT(back, c, 0, 0, 8, 8);
		assertEquals(300, back[9]);
	}

	@Test
	public void cutDctKeepsLowOrHighOrders() throws Exception {
		ImageProc ip = start("0");
		// Sets the cut order directly, without the combo box.
		ip.thVal3 = 3;
		int[] p = new int[64];
		Arrays.fill(p, 1);
		ip.cutDCT(p, 0, 0, 8, 8);
		// The low pass keeps cells with i + j ≤ 3; (2, 1) is kept and (2, 2) is zeroed.
		for (int j = 0; j < 8; j++) for (int i = 0; i < 8; i++) assertEquals(i + j <= 3 ? 1 : 0, p[j * 8 + i]);
		Arrays.fill(p, 1);
		ip.chkH.setSelected(true);
		ip.cutDCT(p, 0, 0, 8, 8);
		// The high pass keeps i + j ≥ 3, so the order-3 diagonal survives both passes.
		for (int j = 0; j < 8; j++) for (int i = 0; i < 8; i++) assertEquals(i + j >= 3 ? 1 : 0, p[j * 8 + i]);
	}
}
