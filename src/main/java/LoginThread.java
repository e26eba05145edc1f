/*
 * Background thread that logs the applet in against the host of the given URL. run first tries a
 * guest login and reports the user ID through Control.OnLoginSucc. If that fails, it shows
 * LoginDialog, which calls back into Login_As_NameAndPwd or setLoginFalse. Both login paths take
 * the user ID from the raw reply text between "userID=" and "&Group=" and keep it in m_UserID.
 */
import java.awt.Frame;
import java.net.URL;

class LoginThread extends Thread 
{
	private String m_UserID;
	private URL m_Url;
	private Control m_AppletRef;
	
	public LoginThread(Control theApplet, URL aURL)
	{
		m_AppletRef = theApplet;
		m_Url= aURL;
	}
	public void run()
	{
  		if (Login_As_Guest())
	 		m_AppletRef.OnLoginSucc(m_UserID);
		else
		{
  		Frame aframe = new Frame();
  		// The frame is never shown; it serves only as the parent the modal dialog needs.
  		LoginDialog adialog =new LoginDialog(aframe, this);
  		adialog.setVisible(true);
  		adialog.dispose();
  	}
	}
	public void setLoginFalse()
	{
		m_AppletRef.OnLoginCanceled();
	}
	private boolean Login_As_Guest()
	{
		String strHostname = m_Url.getHost();
		int iHostPort = m_Url.getPort();
		// URL.getPort gives -1 when the URL names no port, so the HTTP default of 80 is used.
		if (iHostPort < 0)
			iHostPort=80;
		HttpClient aHttpClient=new HttpClient(strHostname, iHostPort);
		String strResponse =aHttpClient.REQUEST("", "/applet/applet/appletlogin.login.something", false);
		int ibegin = strResponse.indexOf("userID=");
		int iend = strResponse.indexOf("&Group=");
		if (ibegin <0 || iend <0)
			return false;
		// 7 is the length of "userID=", so a reply containing "userID=bob&Group=x" yields "bob".
		m_UserID = strResponse.substring(ibegin+7, iend);
		return true;
	}
	public boolean Login_As_NameAndPwd(String userID, String userPwd)
	{
		String strHostname = m_Url.getHost();
		int iHostPort = m_Url.getPort();
		if (iHostPort < 0)
			iHostPort=80;
		HttpClient aHttpClient=new HttpClient(strHostname, iHostPort);
		String strResponse =aHttpClient.REQUEST("", "/applet/applet/appletlogin.md5var.tml", false);
		int ibegin = strResponse.indexOf("trackercam_md5var=");
		if (ibegin <0 )
			return false;
		// 18 skips the marker, so the challenge is everything after it to the end of the reply,
		// including any trailing line breaks.
		String strChallenge = strResponse.substring(ibegin+18);
		System.out.println(strChallenge);
		System.out.println(strResponse);
		// response = md5( md5(user:pwd) + ":" + md5(pwd=challenge) )
		MD5 first = new MD5();
		MD5 second = new MD5();
		MD5 third  = new MD5();
		// One 16-byte buffer serves all three digests; each md5final overwrites it, and dumpBytes
		// reads it before the next digest.
		byte[] encoded=new byte[16];
		String tmp = userID + ":" + userPwd;
		first.update(tmp.getBytes(), tmp.length());
		first.md5final(encoded);
		String strUserHash = MD5.dumpBytes(encoded);
		tmp = userPwd + "=" + strChallenge;
		second.update(tmp.getBytes(), tmp.length());
		second.md5final(encoded);
		String strPwdHash = MD5.dumpBytes(encoded);
		tmp = strUserHash+":"+strPwdHash;
		third.update(tmp.getBytes(), tmp.length());
		third.md5final(encoded);
		tmp  =MD5.dumpBytes(encoded);
		
		String strPostData = "whichbutton=RemoteControl&";
		strPostData = strPostData + "userID=" + userID;
		strPostData = strPostData + "&password=" + tmp;

		// REQUEST opens a fresh socket, so reusing the same client just targets the same host and
		// port.
		strResponse = aHttpClient.REQUEST("/login.php3", strPostData, true);
		ibegin = strResponse.indexOf("userID=");
		int iend = strResponse.indexOf("&Group=");
		if (ibegin <0 || iend <0)
			return false;
		m_UserID = strResponse.substring(ibegin+7, iend);
		// Unlike the guest path, where run reports success, this method notifies the applet
		// itself, and its true result lets the dialog close.
		m_AppletRef.OnLoginSucc(m_UserID);
		return true;
	}
}
