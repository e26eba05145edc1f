/*
 * Drives the real Control end to end. Each test starts a TrackerCamServer on a loopback port with
 * chosen settings, hosts the applet in an AppletViewer pointed at that port, then sends AWT events
 * to the applet or the LoginDialog on the event thread and checks the pan, tilt and zoom the
 * server holds. Private fields of Control are read by reflection to see what the panel shows.
 * startServer must come before host, since host needs the server's port. tearDown closes every
 * window and the server so each test starts from nothing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Robot;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

// Each test hosts the real Control as stubs/AppletViewer does, against a stubs/TrackerCamServer on
// a free port of this machine, and acts as a user: keys and clicks on the panel, the login dialog.
public class ControlTest
{
	/**
	 * Stays null in a test that starts no server, such as the one that logs in to a closed port,
	 * so tearDown checks for null.
	 */
	private TrackerCamServer m_Server;
	private AppletViewer m_Viewer;
	/**
	 * Set by the viewer's overridden showDocument to the URL and target joined by a space, so a
	 * page request is recorded instead of opened.
	 */
	private String m_strShown;

	@After
	public void tearDown() throws Exception
	{
		// Disposes every window in the JVM, the viewer's and any login dialog, so dialog() finds
		// none left over from an earlier test.
		for (Window aWindow : Window.getWindows())
			aWindow.dispose();
		if (m_Server != null)
			m_Server.close();
	}

	@Test
	public void panelDrawsItsButtonsAndLightsThemUnderTheMouse() throws Exception
	{
		startServer(true, null);
		host(m_Server.getPort());
		// Painting into an off-screen image checks colors without a screen; each point below lies
		// inside one drawn button.
		BufferedImage image = new BufferedImage(200, 165, BufferedImage.TYPE_INT_RGB);
		m_Viewer.m_Applet.paint(image.getGraphics());
		int iArrow = new Color(80, 80, 80).getRGB();
		// left, right, up, down and home arrows, then the +, magnifier and - zoom buttons
		int[][] points = {{50, 84}, {155, 84}, {100, 55}, {100, 114}, {100, 84}, {181, 12}, {189, 23}, {181, 34}};
		for (int[] point : points)
			assertEquals(iArrow, image.getRGB(point[0], point[1]));
		assertEquals(new Color(200, 200, 200).getRGB(), image.getRGB(173, 103));
		assertEquals(Color.white.getRGB(), image.getRGB(50, 131));
		assertEquals(Color.black.getRGB(), image.getRGB(50, 132));
		assertEquals(Color.white.getRGB(), image.getRGB(0, 50));

		// Robot reads real screen pixels, so this half of the test needs a display, and it waits
		// for the repaint instead of assuming it has happened.
		Robot robot = new Robot();
		Point origin = m_Viewer.m_Applet.getLocationOnScreen();
		waitFor(() -> robot.getPixelColor(origin.x + 50, origin.y + 84).equals(new Color(80, 80, 80)));
		// A mouse move over the left arrow should relight it from (80,80,80) to (100,200,100).
		onEdt(new MouseEvent(m_Viewer.m_Applet, MouseEvent.MOUSE_MOVED, 0, 0, 50, 84, 0, false));
		waitFor(() -> robot.getPixelColor(origin.x + 50, origin.y + 84).equals(new Color(100, 200, 100)));
	}

	@Test
	public void guestLoginLetsAKeyMoveTheCamera() throws Exception
	{
		hostAsGuest(null);
		press(KeyEvent.VK_LEFT);
		assertCamera(2, 0, 100);
	}

	@Test
	public void userLoginAnswersTheChallengeAndAWrongPasswordKeepsTheDialog() throws Exception
	{
		startServer(false, null);
		host(m_Server.getPort());
		// A wrong password puts the failure text into the first text field, the user ID one, and
		// leaves the dialog open; a key then moves nothing.
		submit("admin", "wrong");
		assertEquals("Failed to login", ((TextField) dialog().getComponent(1)).getText());
		press(KeyEvent.VK_LEFT);
		assertCamera(0, 0, 100);

		// With the right password the dialog closes and the same key now pans by 2.
		submit("admin", "secret");
		assertNull(dialog());
		press(KeyEvent.VK_LEFT);
		assertCamera(2, 0, 100);
	}

	@Test
	public void cancelClosesTheDialogAndNoButtonMovesTheCamera() throws Exception
	{
		startServer(false, null);
		host(m_Server.getPort());
		waitFor(() -> dialog() != null);
		pressButton(dialog(), "Cancel");
		assertNull(dialog());
		assertEquals("Refresh to login again!", field("m_strPan"));
		// The left arrow, the + zoom button and the Home key are all tried; after a cancel none of
		// them may reach the server.
		click(50, 84);
		click(185, 15);
		press(KeyEvent.VK_HOME);
		assertCamera(0, 0, 100);
	}

	@Test
	public void arrowButtonsAndKeysPanAndTiltInGrowingSteps() throws Exception
	{
		hostAsGuest(null);
		// Each press in one direction grows the step, 2 then 6 then 9, giving 2, 8 and 17. The
		// first step the other way is 2 again (17 to 15), then 6 and 9 bring pan back to 0. Tilt
		// works the same way, with up negative.
		click(50, 84);
		assertCamera(2, 0, 100);
		press(KeyEvent.VK_LEFT);
		assertCamera(8, 0, 100);
		press(KeyEvent.VK_NUMPAD4);
		assertCamera(17, 0, 100);
		click(155, 84);
		assertCamera(15, 0, 100);
		press(KeyEvent.VK_RIGHT);
		press(KeyEvent.VK_NUMPAD6);
		assertCamera(0, 0, 100);
		click(100, 55);
		press(KeyEvent.VK_UP);
		assertCamera(0, -8, 100);
		press(KeyEvent.VK_NUMPAD8);
		assertCamera(0, -17, 100);
		click(100, 114);
		press(KeyEvent.VK_DOWN);
		press(KeyEvent.VK_NUMPAD2);
		assertCamera(0, 0, 100);
	}

	@Test
	public void homeButtonAndKeysReturnTheCamera() throws Exception
	{
		hostAsGuest(null);
		// One press each way moves 2, so the home command has something to undo.
		press(KeyEvent.VK_LEFT);
		press(KeyEvent.VK_UP);
		assertCamera(2, -2, 100);
		click(100, 84);
		assertCamera(0, 0, 100);
		// Home, numpad 5 and numpad 7 must each return pan and tilt to 0.
		for (int iKey : new int[] {KeyEvent.VK_HOME, KeyEvent.VK_NUMPAD5, KeyEvent.VK_NUMPAD7})
		{
			press(KeyEvent.VK_DOWN);
			assertCamera(0, 2, 100);
			press(iKey);
			assertCamera(0, 0, 100);
		}
	}

	@Test
	public void zoomButtonsAndKeysZoomInGrowingStepsAndReset() throws Exception
	{
		hostAsGuest(null);
		// Zoom steps grow by 10 each time. + gives 110, then + and = add 20 and 30 for 160. - and
		// _ restart at 10 and take 10 and 20, leaving 130.
		click(185, 15);
		assertCamera(0, 0, 110);
		type('+');
		type('=');
		assertCamera(0, 0, 160);
		type('-');
		type('_');
		assertCamera(0, 0, 130);
		// The - button keeps the growing step: it takes 30 for 100, and the numpad pair takes 40
		// for 60. + then restarts at 10, giving 70.
		click(185, 37);
		// numpad - and + as AWT delivers them, the key pressed and then the character typed: one step each
		press(KeyEvent.VK_SUBTRACT);
		type('-');
		assertCamera(0, 0, 60);
		press(KeyEvent.VK_ADD);
		type('+');
		assertCamera(0, 0, 70);
		// The magnifier sets zoom to -1. End and numpad 1 do the same, whatever zoom the server
		// held.
		click(185, 26);
		assertCamera(0, 0, -1);
		for (int iKey : new int[] {KeyEvent.VK_END, KeyEvent.VK_NUMPAD1})
		{
			// The server's zoom is set directly, so each key must send -1 itself instead of
			// keeping an earlier value.
			m_Server.m_nZoom = 200;
			press(iKey);
			assertCamera(0, 0, -1);
		}
	}

	@Test
	public void positionDisplayShowsWhatTheServerReports() throws Exception
	{
		hostAsGuest(null);
		m_Server.m_nPan = 15;
		m_Server.m_nTilt = -7;
		m_Server.m_nZoom = 250;
		// Pan, tilt and zoom are polled from the server, and zoom is shown with a percent sign.
		waitFor(() -> "15".equals(field("m_strPan")) && "-7".equals(field("m_strTilt")) && "250%".equals(field("m_strZoom")));
		// the zoom shown is the one the next move sends
		press(KeyEvent.VK_LEFT);
		// 17 is 15 plus a first step of 2, sent with the displayed zoom of 250.
		assertCamera(17, -7, 250);
		m_Server.m_nZoom = -1;
		// A server zoom of -1 shows as Optical, yet the next move sends 100; pan 23 is 17 plus 6.
		waitFor(() -> "Optical".equals(field("m_strZoom")));
		press(KeyEvent.VK_LEFT);
		assertCamera(23, -7, 100);
		m_Server.m_nZoom = -2;
		// A zoom of -2 shows as N/A and is sent back unchanged; pan 32 is 23 plus 9.
		waitFor(() -> "N/A".equals(field("m_strZoom")));
		press(KeyEvent.VK_LEFT);
		assertCamera(32, -7, -2);
		// stopped, the applet's display thread ends; started again, the position is shown again
		Thread aTimer = (Thread) field("m_DisplayTimer");
		m_Viewer.m_Applet.stop();
		// join waits at most 3 s, so isAlive being false shows that stop ended the thread, not
		// that the join timed out.
		aTimer.join(3000);
		assertFalse(aTimer.isAlive());
		m_Viewer.m_Applet.start();
		m_Server.m_nPan = 40;
		waitFor(() -> "40".equals(field("m_strPan")));
	}

	@Test
	public void choosingAViewpointMovesTheCameraThere() throws Exception
	{
		// Viewpoints are given as name,x,y entries joined by ';', and each appears in the choice
		// as "name, x, y".
		hostAsGuest("Door,10,-5;Window,-30,20");
		Choice aChoice = choice();
		assertArrayEquals(new String[] {"Door, 10, -5", "Window, -30, 20"}, new String[] {aChoice.getItem(0), aChoice.getItem(1)});
		assertEquals(2, aChoice.getItemCount());
		aChoice.select(1);
		// Choice.select fires no ItemEvent by itself, so one is dispatched here as a user's pick
		// would produce.
		onEdt(new ItemEvent(aChoice, ItemEvent.ITEM_STATE_CHANGED, aChoice.getItem(1), ItemEvent.SELECTED));
		assertCamera(-30, 20, 100);
	}

	@Test
	public void noViewpointListOrAnEmptyOneShowsNoChoice() throws Exception
	{
		hostAsGuest(null);
		assertNull(choice());
		// tearDown is called by hand so a second host can run in the same test; @After then runs
		// it again on the second server.
		tearDown();
		// an empty list: the position is shown all the same
		hostAsGuest("");
		assertNull(choice());
	}

	@Test
	public void iconAsksTheHostToShowTheVendorsPage() throws Exception
	{
		hostAsGuest(null);
		click(180, 110);
		// A click in the icon area must hand the host the vendor page's URL and its target.
		assertEquals("http://www.vendor.example name", m_strShown);
	}

	@Test
	public void panStepsStopGrowingAtTheCap() throws Exception
	{
		hostAsGuest(null);
		// Step sizes are measured as the change in the server's pan: 2, 6, then 3 more each press
		// up to 24, where they stay.
		int[] steps = new int[10];
		for (int i = 0; i < steps.length; i++)
		{
			int iBefore = m_Server.m_nPan;
			press(KeyEvent.VK_LEFT);
			steps[i] = m_Server.m_nPan - iBefore;
		}
		assertArrayEquals(new int[] {2, 6, 9, 12, 15, 18, 21, 24, 24, 24}, steps);
	}

	@Test
	public void zoomStaysBetween10And500() throws Exception
	{
		hostAsGuest(null);
		// Fifteen presses are more than enough to reach either bound: going up from 100 zoom stops
		// at 500, and going down it stops at 10.
		for (int i = 0; i < 15; i++)
			type('+');
		assertCamera(0, 0, 500);
		for (int i = 0; i < 15; i++)
			type('-');
		assertCamera(0, 0, 10);
	}

	@Test
	public void serverNotAnsweringFailsTheLogin() throws Exception
	{
		// Binds a free port and closes it again, so nothing listens there and the connection is
		// refused.
		ServerSocket aSocket = new ServerSocket(0);
		int iPort = aSocket.getLocalPort();
		aSocket.close();
		host(iPort);
		submit("admin", "secret");
		assertEquals("Failed to login", ((TextField) dialog().getComponent(1)).getText());
	}

	private void startServer(boolean bGuest, String strViewpoints) throws Exception
	{
		Properties settings = new Properties();
		// Port 0 lets the server pick any free port. The user admin with password secret is the
		// account the login tests submit.
		settings.setProperty("port", "0");
		settings.setProperty("guest", String.valueOf(bGuest));
		settings.setProperty("user.admin", "secret");
		if (strViewpoints != null)
			settings.setProperty("viewpoints", strViewpoints);
		m_Server = new TrackerCamServer(settings);
		m_Server.start();
	}
	private void host(int iPort) throws Exception
	{
		// The viewer is subclassed only to capture showDocument.
		m_Viewer = new AppletViewer(new URL("http://localhost:" + iPort + "/"))
		{
			public void showDocument(URL url, String target)
			{
				m_strShown = url + " " + target;
			}
		};
	}
	private void hostAsGuest(String strViewpoints) throws Exception
	{
		startServer(true, strViewpoints);
		host(m_Server.getPort());
		// logged in, the viewpoints fetched and the position shown: the next poll is a second away
		waitFor(() -> !"".equals(field("m_strZoom")));
	}
	private void assertCamera(int iPan, int iTilt, int iZoom)
	{
		// Comparing one joined string reports all three values on a failure, not just the first
		// one that differs.
		assertEquals(iPan + ", " + iTilt + ", " + iZoom, m_Server.m_nPan + ", " + m_Server.m_nTilt + ", " + m_Server.m_nZoom);
	}
	private Object field(String strName)
	{
		try
		{
			// Private fields of Control are looked up by name, so renaming one there breaks these
			// tests at run time, not at compile time.
			Field aField = Control.class.getDeclaredField(strName);
			aField.setAccessible(true);
			return aField.get(m_Viewer.m_Applet);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}
	private LoginDialog dialog()
	{
		// Only a visible LoginDialog counts, so a disposed or hidden one gives null.
		for (Window aWindow : Window.getWindows())
			if (aWindow instanceof LoginDialog && aWindow.isVisible())
				return (LoginDialog) aWindow;
		return null;
	}
	private Choice choice()
	{
		for (Component aComponent : m_Viewer.m_Applet.getComponents())
			if (aComponent instanceof Choice)
				return (Choice) aComponent;
		return null;
	}
	private void submit(String strUserID, String strPwd) throws Exception
	{
		waitFor(() -> dialog() != null);
		LoginDialog aDialog = dialog();
		((TextField) aDialog.getComponent(1)).setText(strUserID);
		((TextField) aDialog.getComponent(3)).setText(strPwd);
		pressButton(aDialog, "Submit");
	}
	private void pressButton(LoginDialog aDialog, String strLabel) throws Exception
	{
		// Dispatches an action to every button whose label matches.
		for (Component aComponent : aDialog.getComponents())
			if (aComponent instanceof Button && ((Button) aComponent).getLabel().equals(strLabel))
				onEdt(new ActionEvent(aComponent, ActionEvent.ACTION_PERFORMED, strLabel));
	}
	private void press(int iKeyCode) throws Exception
	{
		// A KEY_PRESSED event with a key code and no character.
		onEdt(new KeyEvent(m_Viewer.m_Applet, KeyEvent.KEY_PRESSED, 0, 0, iKeyCode, KeyEvent.CHAR_UNDEFINED));
	}
	private void type(char c) throws Exception
	{
		// A KEY_TYPED event with a character and no key code, the shape AWT gives for typed
		// characters.
		onEdt(new KeyEvent(m_Viewer.m_Applet, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
	}
	private void click(int x, int y) throws Exception
	{
		// A press and then a release at the same point, with a click count of 1.
		onEdt(new MouseEvent(m_Viewer.m_Applet, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
		onEdt(new MouseEvent(m_Viewer.m_Applet, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
	}
	private static void onEdt(AWTEvent event) throws Exception
	{
		// invokeAndWait runs the dispatch on the event thread and blocks until the handler
		// returns, and the tests check server state right after that.
		EventQueue.invokeAndWait(() -> ((Component) event.getSource()).dispatchEvent(event));
	}
	private static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		// Polls every 20 ms and fails the test once 10 seconds have passed.
		long lEnd = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out waiting", System.currentTimeMillis() < lEnd);
			Thread.sleep(20);
		}
	}
}
