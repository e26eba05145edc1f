// Stand-in for the TrackerCam camera server (a device's server, which can't be had here), written
// from the callers in src/main/java: java ... TrackerCamServer <settings file>
// It keeps the camera's pan, tilt and zoom and answers the logins, moves, position and viewpoints.
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import java.util.Properties;

class TrackerCamServer extends Thread
{
	private ServerSocket m_ServerSocket;
	private Properties m_Settings;
	private String m_strChallenge = "";
	volatile int m_nPan = 0, m_nTilt = 0, m_nZoom = 100;

	// settings: port (0 for any free one), guest (true or false), user.<ID>=<password>,
	// viewpoints=<name>,<x>,<y>;<name>,<x>,<y>... (left out: no list, 404; empty: an empty list)
	public TrackerCamServer(Properties settings) throws IOException
	{
		m_Settings = settings;
		int iPort = Integer.parseInt(settings.getProperty("port", "0"));
		m_ServerSocket = new ServerSocket(iPort, 50, InetAddress.getLoopbackAddress());
	}
	public static void main(String[] args) throws IOException
	{
		Properties settings = new Properties();
		settings.load(new FileReader(args[0]));
		TrackerCamServer aServer = new TrackerCamServer(settings);
		System.out.println("TrackerCam stand-in listening on port " + aServer.getPort());
		aServer.start();
	}
	public int getPort()
	{
		return m_ServerSocket.getLocalPort();
	}
	public void close() throws IOException
	{
		m_ServerSocket.close();
	}
	public void run()
	{
		while (!m_ServerSocket.isClosed())
		{
			try
			{
				Socket aSocket = m_ServerSocket.accept();
				new Thread(() -> Answer(aSocket)).start();
			}
			catch (IOException e)
			{
			}
		}
	}
	// one request a connection, each on its own thread: a caller that never closes holds up no other
	private void Answer(Socket aSocket)
	{
		try (aSocket)
		{
			aSocket.setSoTimeout(5000);
			InputStream in = aSocket.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			String strRequestLine = reader.readLine();
			if (strRequestLine == null)
				return;
			int iLength = 0;
			String strHeader;
			while ((strHeader = reader.readLine()) != null && !strHeader.isEmpty())
			{
				if (strHeader.toLowerCase().startsWith("content-length:"))
					iLength = Integer.parseInt(strHeader.substring(15).trim());
			}
			char[] postData = new char[iLength];
			int iRead = 0, n;
			while (iRead < iLength && (n = reader.read(postData, iRead, iLength - iRead)) > 0)
				iRead = iRead + n;
			String[] parts = strRequestLine.split(" ");
			System.out.println(strRequestLine);
			String strResponse = Respond(parts[0], parts[1], ParseForm(new String(postData)));

			OutputStream out = aSocket.getOutputStream();
			out.write(strResponse.getBytes("ISO-8859-1"));
			out.flush();
			// the caller reads to the end of the stream: end it, then let the caller close first
			aSocket.shutdownOutput();
			while (in.read() != -1)
			{
			}
		}
		catch (IOException e)
		{
		}
	}
	private synchronized String Respond(String strMethod, String strPath, Map<String, String> form)
	{
		if (strPath.equals("/applet/applet/appletlogin.login.something"))
		{
			if (Boolean.parseBoolean(m_Settings.getProperty("guest", "false")))
				return Ok("userID=guest&Group=guest");
			return Ok("guest login refused");
		}
		if (strPath.equals("/applet/applet/appletlogin.md5var.tml"))
		{
			byte[] random = new byte[8];
			new SecureRandom().nextBytes(random);
			m_strChallenge = HexFormat.of().formatHex(random);
			return Ok("trackercam_md5var=" + m_strChallenge);
		}
		if (strPath.equals("/login.php3") && strMethod.equals("POST"))
		{
			String strUserID = form.get("userID");
			String strPwd = m_Settings.getProperty("user." + strUserID);
			if (strPwd != null && Md5(Md5(strUserID + ":" + strPwd) + ":" + Md5(strPwd + "=" + m_strChallenge)).equals(form.get("password")))
				return Ok("userID=" + strUserID + "&Group=user");
			return Ok("login failed");
		}
		if (strPath.equals("/RemoteProcessN.trackercamcontrol") && strMethod.equals("POST"))
		{
			if ("move".equals(form.get("RequestType")))
				Move(form);
			return Ok("ResponseMoveRequest('" + form.get("UserID") + "','" + m_nPan + "','" + m_nTilt + "','" + m_nZoom + "','')");
		}
		if (strPath.startsWith("/image/video/trackercamvideo/viewpoints.lst?"))
		{
			String strViewpoints = m_Settings.getProperty("viewpoints");
			if (strViewpoints == null)
				return "HTTP/1.0 404 Not Found\r\n\r\n";
			String strBody = "";
			for (String strViewpoint : strViewpoints.split(";"))
			{
				if (strViewpoint.isEmpty())
					continue;
				String[] fields = strViewpoint.split(",");
				strBody = strBody + "\001" + fields[0].trim() + "\001" + fields[1].trim() + "\001" + fields[2].trim();
			}
			return Ok(strBody);
		}
		return "HTTP/1.0 404 Not Found\r\n\r\n";
	}
	private void Move(Map<String, String> form)
	{
		String strX = form.get("XPos");
		String strY = form.get("YPos");
		if ("H".equals(strX))
		{
			m_nPan = 0;
			m_nTilt = 0;
		}
		else if ("Absolute".equals(form.get("PixelMove")))
		{
			m_nPan = Integer.parseInt(strX);
			m_nTilt = Integer.parseInt(strY);
		}
		else
		{
			m_nPan = m_nPan + Integer.parseInt(strX);
			m_nTilt = m_nTilt + Integer.parseInt(strY);
		}
		if (form.get("ZPos") != null)
			m_nZoom = Integer.parseInt(form.get("ZPos"));
		System.out.println("pan " + m_nPan + ", tilt " + m_nTilt + ", zoom " + m_nZoom);
	}
	private static String Ok(String strBody)
	{
		return "HTTP/1.0 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + strBody.length() + "\r\n\r\n" + strBody;
	}
	private static Map<String, String> ParseForm(String strData)
	{
		Map<String, String> form = new HashMap<String, String>();
		for (String strPair : strData.trim().split("&"))
		{
			int i = strPair.indexOf('=');
			if (i > 0)
				form.put(strPair.substring(0, i), strPair.substring(i + 1));
		}
		return form;
	}
	private static String Md5(String str)
	{
		try
		{
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(str.getBytes()));
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
