import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;
import java.util.function.Supplier;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Drives ImageProc as its users do: started as main starts it, clicked on the event thread. */
class Driver {

	/** Starts ImageProc as main does and waits until its panels are painted. */
	static ImageProc start(String param0) throws Exception {
		// main runs on the calling thread; started() then waits for the result.
		ImageProc.main(new String[] { param0 });
		return started();
	}

	/** The ImageProc in the visible frame, once painted and its first thread is done. */
	static ImageProc started() throws Exception {
		AtomicReference<ImageProc> found = new AtomicReference<>();
		// The frame must be showing, with ImageProc as its first component, and w > 0 once it has
		// been painted.
		waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f.isShowing() && f instanceof JFrame
						&& ((JFrame) f).getContentPane().getComponent(0) instanceof ImageProc)
					found.set((ImageProc) ((JFrame) f).getContentPane().getComponent(0));
			return found.get() != null && found.get().w > 0;
		});
		// Waits at most 5 s for the first thread; after that it returns anyway.
		found.get().th.join(5000);
		return found.get();
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T get(Supplier<T> s) throws Exception {
		AtomicReference<T> v = new AtomicReference<>();
		// The supplier runs on the event thread, so Swing state is read there.
		edt(() -> v.set(s.get()));
		return v.get();
	}

	/** Clicks later, for a click that opens a modal dialog; the flag tells when it has returned. */
	static AtomicBoolean later(Runnable r) {
		AtomicBoolean done = new AtomicBoolean();
		SwingUtilities.invokeLater(() -> { r.run(); done.set(true); });
		return done;
	}

	static void waitFor(BooleanSupplier done) throws Exception {
		// 30 s limit, polled every 20 ms; on timeout the assertion fails the test.
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T window(Class<T> c) throws Exception {
		AtomicReference<Window> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (c.isInstance(w) && w.isShowing()) found.set(w);
			return found.get() != null;
		});
		return (T) found.get();
	}

	/** Chooses the file in the open file chooser. */
	static void choose(File f) throws Exception {
		AtomicReference<JFileChooser> fc = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser)
					fc.set((JFileChooser) ((JDialog) w).getContentPane().getComponent(0));
			return fc.get() != null;
		});
		// Approving on the event thread closes the chooser as if its button had been pressed.
		edt(() -> { fc.get().setSelectedFile(f); fc.get().approveSelection(); });
	}

	static void press(Component c, int x, int y) throws Exception {
		// A single button-1 press at (x, y) in c's coordinates, click count 1; no release is sent.
		edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	/** Waits until a DCT run on its thread has ended. */
	static void dctDone(ImageProc ip) throws Exception {
		// Both must hold: calcFlag back at 0 and the kind buttons enabled again.
		waitFor(() -> ip.calcFlag == 0 && ip.rbc4[0].isEnabled());
	}

	static BufferedImage image(int w, int h, IntBinaryOperator rgb) {
		// TYPE_INT_RGB has no alpha, so getRGB always reports 0xff in the top byte.
		BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setRGB(x, y, rgb.applyAsInt(x, y));
		return b;
	}

	static int[] pixels(Image img) {
		// -1, -1 grabs the whole image; true forces default ARGB ints.
		PixelGrabber pg = new PixelGrabber(img, 0, 0, -1, -1, true);
		try {
			pg.grabPixels();
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		return (int[]) pg.getPixels();
	}

	/** Pixels of the input image in that colour. */
	static int count(ImageProc ip, int argb) {
		int n = 0;
		for (int v : pixelsOf(ip)) if (v == argb) n++;
		return n;
	}

	/** Pixels of the input image, made anew as the panel paints (none before the first paint). */
	static int[] pixelsOf(ImageProc ip) {
		// Read once, so the null check and the grab see the same image.
		Image img = ip.img;
		return img == null ? new int[0] : pixels(img);
	}

	static void closeAll() {
		// Disposes dialogs too, so the next test finds only its own windows.
		for (Window w : Window.getWindows()) w.dispose();
	}
}
