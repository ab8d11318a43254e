// Stand-in for the applet host (a browser's Java plug-in or appletviewer): it does the host's part and no more.
// Start from the repository root: java -cp target/classes examples/AppletHost.java [param0]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[] args) throws Exception {
		String param0 = args.length > 0 ? args[0] : "0";
		URL codeBase = ImageProc.class.getProtectionDomain().getCodeSource().getLocation(); //--- target/classes/
		URL docBase = new URL(codeBase, "../../");	//--- repository root, where img/ lies
		ImageProc applet = new ImageProc();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			public URL getDocumentBase() { return docBase; }
			public URL getCodeBase() { return docBase; }
			public String getParameter(String name) { return "param0".equals(name) ? param0 : null; }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) { }
		});
		JFrame frame = new JFrame("ImageProc (applet)");
		frame.getContentPane().add(applet);
		frame.setSize(800, 700);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		applet.init();
		applet.start();
		frame.setVisible(true);
	}
}
