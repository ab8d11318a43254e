/*
 * Tests the image converter started as main starts it: choosing samples, drawing a figure in the
 * CAD dialog, reading a file scaled to the maximum height, feeding a result back in, pixel
 * conversions, the quadrilateral and cylinder mappings, Sobel edges, JPEG saving, the text image
 * and the YIQ round trip. Clicks run on the event thread through edt. A click that opens a modal
 * dialog or a file chooser is queued with later, and its flag is awaited after window or choose
 * has acted on the dialog.
 */
import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import org.junit.After;
import org.junit.Test;

/** 統合画像変換 and 文字画像変換, started as main starts them. */
public class ImageProcTest extends Driver {
	/**
	 * Opaque ARGB values, as pxa and getRGB return them.
	 */
	static final int RED = 0xffff0000, GREEN = 0xff00ff00, BLUE = 0xff0000ff, WHITE = 0xffffffff;

	@After
	public void close() {
		closeAll();
	}

	@Test
	public void startLoadsTheSixSamplesAndShowsTheBigArch() throws Exception {
		ImageProc ip = start("0");
		for (int i = 0; i < 6; i++) assertNotNull(ip.fimg[i], ip.imgS[i]);
		assertSame(ip.imgS[4], ip.img);
		assertTrue(ip.rb1[4].isSelected());
		// The size label is set after start, so the test polls it.
		waitFor(() -> ip.lab11.getText().contains("320 x 240"));
	}

	@Test
	public void choosingASampleMakesItTheInput() throws Exception {
		ImageProc ip = start("0");
		edt(() -> ip.rb1[1].doClick());
		assertSame(ip.imgS[1], ip.img);
	}

	@Test
	public void figureDrawnInTheDialogBecomesTheInputAndIsSaved() throws Exception {
		ImageProc ip = start("0");
		// Choice 6 opens the modal CAD dialog, so the click is queued.
		later(() -> ip.rb1[6].doClick());
		ImageProc.MyDialogCAD cad = window(ImageProc.MyDialogCAD.class);
		// The test waits until the drawing panel has its size before clicking in it.
		waitFor(() -> cad.w > 0);
		edt(() -> { cad.btn[4].doClick(); cad.clickP(20, 20); cad.clickP(60, 50); });	//--- 長方形(塗りつぶし)
		// The two clicks at (20, 20) and (60, 50) make one figure.
		assertEquals(1, cad.n);
		File out = new File(Files.createTempDirectory("cad").toFile(), "cad.jpg");
		AtomicBoolean done = later(() -> cad.btn[7].doClick());	//--- 終了: asks where to save
		choose(out);
		waitFor(done::get);
		assertSame(cad.offi, ip.img);
		BufferedImage b = (BufferedImage) ip.img;
		// (40, 35) lies inside the rectangle and (100, 100) lies outside it.
		assertEquals(RED, b.getRGB(40, 35));
		assertNotEquals(RED, b.getRGB(100, 100));
		// The chosen file must hold a readable image.
		assertNotNull(ImageIO.read(out));
	}

	@Test
	public void fileChosenBecomesTheInputScaledToMaxh() throws Exception {
		ImageProc ip = start("0");
		File f = new File(Files.createTempDirectory("in").toFile(), "tall.png");
		ImageIO.write(image(200, 700, (x, y) -> x < 100 ? 0xff0000 : 0x0000ff), "png", f);
		AtomicBoolean done = later(() -> ip.rb1[7].doClick());
		choose(f);
		waitFor(done::get);
		assertEquals(700, ip.pgho);
		// pgho and pgwo keep the file's own size.
		assertEquals(200, ip.pgwo);
		waitFor(() -> ip.img.getHeight(null) == 600);
		// 700 is scaled to 600, so the width 200 becomes 200 * 600 / 700 = 171.4, which is cut to
		// 171.
		assertEquals(171, ip.img.getWidth(null));
		int[] p = pixels(ip.img);
		assertEquals(RED, p[300 * 171 + 10]);
		// The right half, blue, starts near x = 86 after scaling, so x = 160 is blue.
		assertEquals(BLUE, p[300 * 171 + 160]);
		File t = new File(f.getParentFile(), "note.txt");	//--- not an image: the program goes on
		Files.writeString(t.toPath(), "not an image");
		AtomicBoolean read = later(() -> ip.rb1[7].doClick());
		choose(t);
		waitFor(read::get);
		edt(() -> { ip.rbc1[0].doClick(); ip.rb1[1].doClick(); });	//--- a conversion with no image, then a sample
		assertSame(ip.imgS[1], ip.img);
		// The sample chosen after the failed read still converts.
		assertNotNull(ip.img2);
	}

	@Test
	public void convertedImageBecomesTheInput() throws Exception {
		ImageProc ip = start("0");
		BufferedImage in = image(40, 30, (x, y) -> x * 6 << 16 | y * 8);
		// Choice 8 makes the negated result the new input.
		edt(() -> { ip.img = in; ip.rbc1[0].doClick(); ip.rb1[8].doClick(); });
		int[] p = pixels(ip.img);
		for (int y = 0; y < 30; y++) for (int x = 0; x < 40; x++)
			assertEquals(0xff000000 | ~in.getRGB(x, y), p[y * 40 + x]);
	}

	@Test
	public void negativeAndThresholdGiveTheirPixels() throws Exception {
		ImageProc ip = start("0");
		// Row 1 is a gray ramp: x = 100 gives 0x646464.
		BufferedImage in = image(256, 2, (x, y) -> y == 0 ? x << 16 | (255 - x) << 8 | x / 2 : x * 0x10101);
		edt(() -> { ip.img = in; ip.rbc1[0].doClick(); });	//--- ネガ反転
		for (int x = 0; x < 256; x++) assertEquals(0xff000000 | ~in.getRGB(x, 0), ip.pxa[x]);
		edt(() -> { ip.rbc1[4].doClick(); ip.slTh.setValue(100); });	//--- ２値化 against the slider
		// Row 1 starts at offset 256: gray 100 turns black and gray 101 turns white.
		for (int x = 0; x < 256; x++) assertEquals(x <= 100 ? 0xff000000 : WHITE, ip.pxa[256 + x]);
	}

	/** 任意４辺形: four clicks, the image in the quadrilateral. */
	@Test
	public void quadrilateralTakesFourClicks() throws Exception {
		ImageProc ip = counterclockwise();
		int w = ip.w, h = ip.h;
		// pxa covers the whole panel and not just the image.
		assertEquals(w * h, ip.pxa.length);
		assertEquals(RED, ip.pxa[30 * w + 30]);
		assertEquals(GREEN, ip.pxa[30 * w + w - 30]);
		assertEquals(BLUE, ip.pxa[(h - 30) * w + 30]);
		assertEquals(WHITE, ip.pxa[(h - 30) * w + w - 30]);
		// The corner outside the quadrilateral stays 0.
		assertEquals(0, ip.pxa[10 * w + 10]);
		assertNotNull(ip.img2);
	}

	/** Clockwise clicks are turned round; four that make no convex quadrilateral draw nothing. */
	@Test
	public void quadrilateralOrderAndConvexity() throws Exception {
		ImageProc ip = counterclockwise();
		int w = ip.w, h = ip.h;
		int[] ccw = ip.pxa;
		press(ip.p12c, 1, 1);	//--- a fifth click starts anew
		// The same corners clicked clockwise must give the same pixels.
		click4(ip, 20, h - 20, 20, 20, w - 20, 20, w - 20, h - 20);
		assertArrayEquals(ccw, ip.pxa);
		press(ip.p12c, 1, 1);
		click4(ip, 20, h - 20, w - 20, 20, w - 20, h - 20, 20, 20);	//--- crossed
		// Nothing is drawn for the crossed order.
		for (int v : ip.pxa) assertEquals(0, v);
	}

	/** 任意４辺形 on four quadrants (red, green / blue, white), clicked counterclockwise from the lower left. */
	static ImageProc counterclockwise() throws Exception {
		ImageProc ip = start("0");
		edt(() -> { ip.img = image(64, 48, (x, y) -> y < 24 ? (x < 32 ? 0xff0000 : 0x00ff00) : (x < 32 ? 0x0000ff : 0xffffff)); ip.rbc2[1].doClick(); });
		click4(ip, 20, ip.h - 20, ip.w - 20, ip.h - 20, ip.w - 20, 20, 20, 20);
		return ip;
	}

	static void click4(ImageProc ip, int... xy) throws Exception {
		// np counts the corner clicks; it must be 0 before and 4 after.
		assertEquals(0, ip.np);
		for (int i = 0; i < 8; i += 2) press(ip.p12c, xy[i], xy[i + 1]);
		assertEquals(4, ip.np);
	}

	/** 円筒側面 at full tilt on a panel taller than wide: the side shrinks to a line. */
	@Test
	public void cylinderAtFullTiltOnANarrowPanel() throws Exception {
		ImageProc ip = start("0");
		// Making the window taller than wide makes the panel narrow.
		edt(() -> SwingUtilities.getWindowAncestor(ip).setSize(400, 700));
		waitFor(() -> ip.w < 250);
		// Slider 255 sets the full tilt.
		edt(() -> { ip.img = image(64, 48, (x, y) -> 0xff0000); ip.rbc2[5].doClick(); ip.slTh.setValue(255); });
		// The calculation has finished, and some red is still drawn.
		assertEquals(0, ip.calcFlag);
		assertTrue(Arrays.stream(ip.pxa).anyMatch(v -> v == RED));
	}

	@Test
	public void edgeDetectorMarksTheStepAndLeavesFlatPartsWhite() throws Exception {
		ImageProc ip = start("0");
		edt(() -> { ip.img = image(64, 32, (x, y) -> x < 32 ? 0 : 0xffffff); ip.rbc3[4].doClick(); });	//--- Sobel
		// Both columns beside the step, 31 and 32, are marked black.
		assertEquals(0xff000000, ip.pxa[16 * 64 + 31]);
		assertEquals(0xff000000, ip.pxa[16 * 64 + 32]);
		assertEquals(WHITE, ip.pxa[16 * 64 + 10]);
		assertEquals(WHITE, ip.pxa[16 * 64 + 50]);
	}

	@Test
	public void convertedImageIsSavedAsJpeg() throws Exception {
		ImageProc ip = start("0");
		// 0xc86432 is (200, 100, 50), so its negative is (55, 155, 205).
		edt(() -> { ip.img = image(40, 30, (x, y) -> 0xc86432); ip.rbc1[0].doClick(); });
		File out = new File(Files.createTempDirectory("save").toFile(), "out.jpg");
		AtomicBoolean done = later(() -> ip.btnSave.doClick());
		choose(out);
		waitFor(done::get);
		BufferedImage b = ImageIO.read(out);
		assertEquals(40, b.getWidth());
		assertEquals(30, b.getHeight());
		Color c = new Color(b.getRGB(20, 15));
		// JPEG is lossy, so each component is allowed to differ by 8.
		assertEquals(55, c.getRed(), 8);
		assertEquals(155, c.getGreen(), 8);
		assertEquals(205, c.getBlue(), 8);
	}

	/** 文字画像変換: the text, in its colour and size, is the input; a new text makes it anew. */
	@Test
	public void textMakesTheInputImage() throws Exception {
		ImageProc ip = start("1");
		assertEquals(1, ImageProc.param0);
		// The text image is drawn after start, so the test polls for red.
		waitFor(() -> count(ip, RED) > 0);
		int small = count(ip, RED);
		edt(() -> { ip.cbC.setSelectedIndex(2); ip.cbS.setSelectedItem("100"); });	//--- Green, 100%
		waitFor(() -> count(ip, GREEN) > small);
		// The colour change leaves no red pixels.
		assertEquals(0, count(ip, RED));
		int[] before = pixels(ip.img);
		edt(() -> ip.tfM.setText("ImageProc"));
		// A new text rebuilds the input, so the test waits for both moji and the pixels to change.
		waitFor(() -> "ImageProc".equals(ip.moji) && !Arrays.equals(before, pixelsOf(ip)));
	}

	@Test
	public void yiqRoundTrip() throws Exception {
		ImageProc ip = start("0");
		int[] p = { 0xff000000, 0xffffffff, 0xffff0000, 0xff00ff00, 0xff0000ff, 0xff804020, 0xff13579b };
		int[] q = p.clone();
		ip.RGBtoYIQ(q);
		ip.YIQtoRGB(q);
		for (int i = 0; i < p.length; i++) for (int s = 0; s < 24; s += 8)
			assertEquals(p[i] >> s & 0xff, q[i] >> s & 0xff, 2);
		int[] untouched = { 0 };	//--- outside the 8x8 blocks: left as it is
		ip.YIQtoRGB(untouched);
		assertEquals(0, untouched[0]);
	}
}
