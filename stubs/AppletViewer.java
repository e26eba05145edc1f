// Stand-in for the applet host (an appletviewer or a browser's plug-in), which can't be had here.
// It hosts the real Control as an appletviewer did: java ... AppletViewer <code base URL>
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

class AppletViewer implements AppletStub, AppletContext
{
	URL m_Url;
	Control m_Applet;
	Frame m_Frame;

	public AppletViewer(URL aURL)
	{
		m_Url = aURL;
		m_Applet = new Control();
		m_Applet.setStub(this);
		m_Applet.setPreferredSize(new Dimension(200, 165));
		m_Frame = new Frame("TrackerCam Control");
		m_Frame.add(m_Applet);
		m_Frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				m_Applet.stop();
				m_Applet.destroy();
				System.exit(0);
			}
		});
		m_Frame.pack();
		m_Applet.init();
		m_Frame.setVisible(true);
		m_Applet.start();
		m_Applet.requestFocus();
	}
	public static void main(String[] args) throws Exception
	{
		new AppletViewer(new URL(args[0]));
	}

	/**
	 * Only prints the URL and target, where a browser would show the document.
	 */
	public void showDocument(URL url, String target)
	{
		System.out.println("showDocument " + url + " " + target);
	}

	public boolean isActive()
	{
		return true;
	}
	public URL getDocumentBase()
	{
		return m_Url;
	}
	public URL getCodeBase()
	{
		return m_Url;
	}
	/**
	 * Every parameter name gives null in this stub, unlike a real applet host, which returns the
	 * value of the matching param tag.
	 */
	public String getParameter(String name)
	{
		return null;
	}
	public AppletContext getAppletContext()
	{
		return this;
	}
	public void appletResize(int width, int height)
	{
	}
	public AudioClip getAudioClip(URL url)
	{
		return null;
	}
	public Image getImage(URL url)
	{
		return null;
	}
	public Applet getApplet(String name)
	{
		return null;
	}
	public Enumeration<Applet> getApplets()
	{
		return null;
	}
	public void showDocument(URL url)
	{
	}
	public void showStatus(String status)
	{
	}
	public void setStream(String key, InputStream stream)
	{
	}
	public InputStream getStream(String key)
	{
		return null;
	}
	public Iterator<String> getStreamKeys()
	{
		return null;
	}
}
