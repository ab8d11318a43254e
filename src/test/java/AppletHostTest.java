/*
 * Tests the applet start without calling the host's main from a shell: the host source is compiled
 * at class setup, its main is called by reflection, and the running applet is then found as Driver
 * finds any ImageProc. The two tests check what param0 values 0 and 1 switch on.
 */
import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The applet start through examples/AppletHost.java, the host's stand-in; main is not called. */
public class AppletHostTest extends Driver {
	/**
	 * Set once in compileHost and shared by every test.
	 */
	static Class<?> host;

	@BeforeClass
	public static void compileHost() throws Exception {
		Path out = Files.createTempDirectory("host");
		// The classpath and source path are relative to the working directory, so the tests must
		// run two levels below the repository root, where ImageProc's classes lie.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				"-cp", ".", "-d", out.toString(), "../../examples/AppletHost.java"));
		// ImageProc's loader is the parent, so the host uses the same ImageProc class, and the
		// same statics, as the test.
		host = new URLClassLoader(new URL[] { out.toUri().toURL() }, ImageProc.class.getClassLoader())
				.loadClass("AppletHost");
	}

	@After
	public void close() {
		closeAll();
	}

	static ImageProc startApplet(String param0) throws Exception {
		// The cast passes the array as main's one argument instead of spreading it as varargs.
		host.getMethod("main", String[].class).invoke(null, (Object) new String[] { param0 });
		return started();
	}

	@Test
	public void param0ZeroLoadsTheSamplesFromTheDocumentBaseWithoutFileInputOrSave() throws Exception {
		ImageProc ip = startApplet("0");
		assertEquals(1, ImageProc.appletMode);
		for (int i = 0; i < 6; i++) assertNotNull(ip.fimg[i], ip.imgS[i]);
		// The file-input choice and the save button are left out in applet mode.
		assertFalse(Arrays.asList(ip.p0.getComponents()).contains(ip.rb1[7]));
		assertFalse(Arrays.asList(ip.p2.getComponents()).contains(ip.btnSave));
		edt(() -> ip.rbc1[0].doClick());	//--- ネガ反転 of the white sample
		for (int v : pixels(ip.img2)) assertEquals(0xff000000, v);
	}

	@Test
	public void param0OneMakesTheTextImage() throws Exception {
		ImageProc ip = startApplet("1");
		assertEquals(1, ImageProc.param0);
		assertTrue(Arrays.asList(ip.p0.getComponents()).contains(ip.tfM));
		// The text image is drawn after start, so the test polls for red pixels.
		waitFor(() -> count(ip, 0xffff0000) > 0);
	}
}
