/*
 * Sends one HTTP/1.0 request over a new socket per call and returns the server's whole raw reply
 * (status line, headers and body) as one string, or "failed" on any I/O error. With bPost the
 * first argument is the request path and the second the form body; without it only the second
 * argument is used, as the GET path.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

class HttpClient
{
	private String m_Server;
	private int m_Port;
	HttpClient(String server, int port)
	{
		m_Server = server;
		m_Port = port;
	}
	public String REQUEST (String strPostCommand, String strPostData, boolean bPost)
	{
		try{
			Socket socket = new Socket(m_Server,m_Port);
			BufferedInputStream inputstream = new BufferedInputStream (socket.getInputStream());
			BufferedOutputStream outputstream = new BufferedOutputStream (socket.getOutputStream ());
			int bytefromServer;
			String strRequest = "";
			if (bPost)
			{
				strRequest = strRequest + "POST " + strPostCommand + " HTTP/1.0\r\n";
				strRequest = strRequest + "User-Agent: TrackerCamHttp/1.0\r\n" +
										  "Accept: www/source; text/html; image/gif; */*\r\n";
				strRequest = strRequest + "Content-type:application/x-www-form-urlencoded\r\n";
				strRequest = strRequest + "Content-length: " + strPostData.length() + "\r\n\r\n";
				strRequest = strRequest + strPostData + "\r\n";
			}
			else
			{
				strRequest = strRequest + "GET " + strPostData + " HTTP/1.0" + "\r\n\r\n";
			}
			// The request is sent as one block and flushed before any reading starts.
			outputstream.write(strRequest.getBytes(),0,strRequest.length());
			outputstream.flush();

			String strGetData = "";

			// Reads byte by byte until the server closes the connection, which ends an HTTP/1.0
			// exchange; each byte becomes one char with the same 0-255 value.
			while ((( bytefromServer = inputstream.read() ) != -1))
			{
				 strGetData = strGetData + (char)bytefromServer;
			}
			socket.close();
			inputstream.close();
			outputstream.close();

			return strGetData;
		}
		catch (UnknownHostException e){
			// Callers search the reply for markers that "failed" lacks, so a network error shows
			// up to them as a refused login.
			return "failed";
		}
		catch (IOException e){
			return "failed";
		}
	}

}
