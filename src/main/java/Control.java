/*
 * Runs a browser applet that draws a camera control pad and turns clicks and key presses into pan,
 * tilt and zoom requests for the host it was loaded from. init scales the stored outlines, sets
 * the counters and starts a LoginThread with the code base. Until OnLoginSucc sets the login flag,
 * OnButton sends nothing and the one-second loop in run does no work. Mouse and key handlers map
 * each control to a button number. OnButton turns that number and the press counters into a
 * form-encoded request that HttpClient sends to one fixed path. Once logged in, run fetches the
 * viewpoint list once to build a Choice, then each second asks for the current position and shows
 * the parsed pan, tilt and zoom in the text area.
 */
import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Polygon;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Vector;

/**
 * The applet is its own listener for mouse, motion, key and Choice events, and its own Runnable
 * for the polling thread created in start.
 */
public class Control extends Applet
  implements Runnable, MouseListener, MouseMotionListener,
      KeyListener, ItemListener
{

  /**
   * Source centre of the outline tables (254, 247), target centre on screen, and the factor that
   * initArrowButton uses to map each table point onto the applet.
   */
  private int m_xco, m_yco, m_newxc, m_newyc;
  private double m_scale;

  /**
   * Outline tables for left, right, up, down and home, drawn in a larger source frame; each X
   * table pairs with the Y table on the next line, and initArrowButton sizes its output from the X
   * table, so each Y table must be at least as long.
   */
  private int m_LFX[] = {20, 160, 160, 154, 144, 134, 124, 116, 113, 116, 124, 134, 144, 154, 160, 160, 20};
  private int m_LFY[] = {247, 194, 202, 205, 213, 222, 232, 242, 247, 252, 262, 272, 281, 289, 292, 300, 247};

  private int m_RTX[] = {488, 349, 349, 354, 364, 375, 384, 393, 396, 396, 393, 384, 375, 364, 354, 349, 349, 488};
  private int m_RTY[] = {247, 194, 202, 205, 213, 222, 232, 242, 247, 247, 252, 262, 272, 281, 289, 292, 300, 247};

  private int m_UPX[] = {254, 170, 170, 184, 197, 205, 211, 219, 231, 241, 254, 267, 277, 289, 297, 303, 311, 324, 338, 338, 254};
  private int m_UPY[] = {121, 188, 196, 189, 184, 182, 180, 179, 177, 176, 175, 176, 177, 179, 180, 182, 184, 189, 196, 188, 121};

  private int m_DNX[] = {254, 170, 170, 180, 191, 199, 208, 216, 223, 230, 240, 254, 254, 268, 278, 285, 292, 300, 309, 317, 328, 338, 338, 254};
  private int m_DNY[] = {373, 306, 298, 303, 308, 311, 313, 315, 316, 317, 318, 320, 320, 318, 317, 316, 315, 313, 311, 308, 303, 298, 306, 373};

  private int m_HMX[] = {214, 215, 216, 217, 218, 219, 222, 223, 227, 231, 236, 241, 244, 248, 254, 260, 264, 267, 272, 277, 281, 285, 286, 289, 290, 291, 292, 293, 294, 294, 293, 292, 291, 290, 289, 286, 285, 281, 277, 272, 267, 264, 260, 254, 248, 244, 241, 236, 231, 227, 223, 222, 219, 218, 217, 216, 215, 214};
  private int m_HMY[] = {247, 241, 237, 234, 232, 229, 224, 222, 218, 215, 212, 210, 209, 208, 207, 208, 209, 210, 212, 215, 218, 222, 224, 229, 232, 234, 237, 241, 247, 247, 253, 257, 260, 262, 265, 270, 272, 276, 279, 282, 284, 285, 286, 287, 286, 285, 284, 282, 279, 276, 272, 270, 265, 262, 260, 257, 253, 247};

  /**
   * Screen-space polygons filled by initArrowButton; drawing and hit-testing both use these, so
   * the shapes that are drawn are the shapes that are clicked.
   */
  private int m_left_x[], m_left_y[], m_right_x[], m_right_y[],
      m_up_x[], m_up_y[], m_down_x[], m_down_y[], m_home_x[], m_home_y[];

  private Color m_Arrow_normal_color, m_Arrow_over_color, m_Arrow_down_color;
  /**
   * Index of the control currently under the pointer, or -1 for none; arrows use 0 to 4, zoom
   * buttons 0 to 2, and the icon only uses 0.
   */
  private int m_active_button_index;
  private int m_active_zoom_index;
  private int m_active_icon_index;

  /**
   * Off-screen buffer for the text area; null in the Graphics field means ShowTextArea draws
   * straight to the applet.
   */
  private Image m_TextSwapImage;
  private Graphics m_TextSwapScreen;

  private final int m_TextAreaCx = 168;
  private final int m_TextAreaCy = 34;
  private final int m_TextAreaLeft = 10;
  private final int m_TextAreaTop = 10;

  private final int m_ZoomCx = 12;
  private final int m_ZoomCy = 11;
  /**
   * The zoom column starts one pixel right of the text area, at x = 10 + 168 + 1 = 179, and its
   * three 12 by 11 cells stack down from y = 10.
   */
  private final int m_ZoomLeft = m_TextAreaLeft + m_TextAreaCx + 1;
  private final int m_ZoomTop = m_TextAreaTop;

  private final int m_IconLeft = 170;
  private final int m_IconTop = 100;

  /**
   * Consecutive press counts per direction and per zoom sense; any other button resets them, so
   * holding one direction speeds it up until another is used.
   */
  private int m_nStepL, m_nStepR, m_nStepU, m_nStepD, m_nZoomStepIn, m_nZoomStepOut;
  private int m_nStep, m_nZoomStep;
  /**
   * Current zoom percentage sent with moves, kept between 10 and 500 by zoom buttons and
   * overwritten by each parsed server reply.
   */
  private int m_nZoom;
  private URL m_Url;
  private String m_UserID;
  /**
   * Last pan, tilt and zoom strings shown, so paint can redraw them after the area is exposed.
   */
  private String m_strPan, m_strTilt, m_strZoom;

  private boolean m_bIsLoginSucc = false;

  /**
   * The run loop keeps going only while this field holds its own thread; volatile so stop's null
   * is seen by the polling thread.
   */
  private volatile Thread m_DisplayTimer = null;

  private Label m_cViewpointLabel;
  private Choice m_cViewpointChoice;
  /**
   * Seq entries in the same order as the items of m_cViewpointChoice, so a selected index looks up
   * its entry directly.
   */
  private Vector m_SeqVector;

  private int m_AppletWidth, m_AppletHeight;

  public Control()
  {
    super();
  }

  private void drawTM(Graphics g)
  {
    // Draws the "TM" mark at a fixed spot beside the arrow pad.
    Font TheFont = new Font("Helvetica", Font.BOLD, 11);
    g.setFont(TheFont);

    g.setColor(new Color(80, 80, 80));
    g.drawString("TM", 131, 120);
  }

  private boolean IsInIcon(int x, int y)
  {
    int left = m_IconLeft;
    int right = left + 20;
    int top = m_IconTop;
    int bottom = top + 20;

    // Strict comparisons make the hit area the 19 by 19 interior of the icon square at (170, 100),
    // excluding its edges.
    if (x <= left || x >= right || y <= top || y >= bottom)
    {
      return false;
    }
    else
    {
      return true;
    }
  }

  private void drawIcon(int state, Graphics g)
  {
    // Pixel offsets for one quadrant of the icon pattern; the four loops below reflect each point
    // about the icon centre on one or both axes.
    int xx[] = {2, 2, 3, 3, 4, 7, 8, 9, 10, 10, 10, 9, 9, 8, 10, 9, 8, 8, 10, 9, 10, 9};
    int yy[] = {9, 10, 8, 9, 8, 6, 5, 4, 3, 4, 5, 5, 6, 6, 8, 8, 9, 10, 9, 9, 10, 10};
    int xx2[] = {1, 1, 19, 19};
    int yy2[] = {8, 12, 8, 12};
    // A null Graphics means the call comes from an event handler, so the applet's current graphics
    // is fetched.
    if (g == null)
    {
      g = this.getGraphics();
    }
    int left = m_IconLeft;
    int top = m_IconTop;

    g.setColor(Color.black);
    g.drawRect(left - 1, top - 1, 22, 22);

    Color EdgeColor = new Color(200, 200, 200);

    // State 0 gives a grey face for normal, any other state gives white for hover or pressed.
    if (state == 0)
    {
      g.setColor(EdgeColor);
    }
    else
    {
      g.setColor(Color.white);
    }
    g.fillRect(left, top, 20, 20);
    g.setColor(new Color(52, 1, 205));
    g.drawRect(left, top, 20, 20);
    g.drawRect(left + 1, top + 1, 18, 18);

    // the same pixel pattern mirrored into all four quadrants
    for (int i = 0; i < xx.length; i++)
    {
      g.fillRect(m_IconLeft + xx[i], m_IconTop + yy[i], 1, 1);
    }
    for (int i = 0; i < xx.length; i++)
    {
      g.fillRect(m_IconLeft + 20 - xx[i], m_IconTop + yy[i], 1, 1);
    }
    for (int i = 0; i < xx.length; i++)
    {
      g.fillRect(m_IconLeft + xx[i], m_IconTop + 20 - yy[i], 1, 1);
    }
    for (int i = 0; i < xx.length; i++)
    {
      g.fillRect(m_IconLeft + 20 - xx[i], m_IconTop + 20 - yy[i], 1, 1);
    }

    if (state == 0)
    {
      g.setColor(EdgeColor);
    }
    else
    {
      g.setColor(Color.white);
    }
    // These four points are repainted in the face colour after the pattern, clearing those pixels
    // of the mirrored figure.
    for (int i = 0; i < xx2.length; i++)
    {
      g.fillRect(m_IconLeft + xx2[i], m_IconTop + yy2[i], 1, 1);
    }
  }

  private void initTextArea()
  {
    try
    {
      // If the buffer cannot be made, for example createImage yields null before the applet is
      // shown, the exception leaves the swap graphics null and ShowTextArea falls back to direct
      // drawing.
      m_TextSwapImage = createImage(m_TextAreaCx, m_TextAreaCy);
      m_TextSwapScreen = m_TextSwapImage.getGraphics();
    }
    catch (Exception e)
    {
      m_TextSwapScreen = null;
    }
  }

  /**
   * Redraws the pan, tilt and zoom panel with the given strings; public so code outside this class
   * can post status text.
   */
  public void ShowTextArea(String strPan, String strTilt, String strZoom)
  {
    int xx, yy;

    Graphics g;
    // With a buffer the panel is drawn at (0, 0) in the image and copied to (10, 10) afterwards,
    // avoiding flicker; without one it is drawn in place at (10, 10).
    if (m_TextSwapScreen == null)
    {
      xx = m_TextAreaLeft;
      yy = m_TextAreaTop;
      g = this.getGraphics();
    }
    else
    {
      xx = 0;
      yy = 0;
      g = m_TextSwapScreen;
    }

    // The outline spans 168 by 34 pixels, so the drawRect size is one less than the area.
    int cx = m_TextAreaCx - 1;
    int cy = m_TextAreaCy - 1;

    g.setColor(Color.black);
    g.drawRect(xx, yy, cx, cy);

    g.setColor(new Color(0, 107, 99));
    g.fillRect(xx + 1, yy + 1, cx - 1, cy - 1);

    Font TheFont = new Font("Helvetica", Font.BOLD, 11);
    g.setFont(TheFont);
    g.setColor(new Color(0, 247, 255));

    g.drawString("Pan", xx + 20, yy + 12);
    g.drawString("Tilt", xx + 65, yy + 12);
    g.drawString("Zoom", xx + 120, yy + 12);

    g.setColor(Color.green);
    g.drawString(strPan, xx + 20, yy + 26);
    g.drawString(strTilt, xx + 65, yy + 26);
    g.drawString(strZoom, xx + 120, yy + 26);

    // Only the buffered path needs this copy to the screen; the direct path has already drawn
    // there.
    if (m_TextSwapScreen != null && m_TextSwapImage != null)
    {
      Graphics TheScreen = this.getGraphics();
      if (TheScreen != null)
      {
        TheScreen.drawImage(m_TextSwapImage, m_TextAreaLeft, m_TextAreaTop, this);
      }
    }
  }

  private boolean IsInZoom(int i, int x, int y)
  {
    int left = m_ZoomLeft;
    int right = left + m_ZoomCx;
    // Cell i starts 11 pixels below cell i - 1; for i = 1 the hit band is x in (179, 191) and y in
    // (21, 32), edges excluded.
    int top = m_ZoomTop + m_ZoomCy * i;
    int bottom = top + m_ZoomCy;

    if (x <= left || x >= right || y <= top || y >= bottom)
    {
      return false;
    }
    else
    {
      // Entering a cell that is not already active repaints it in the hover colour as a side
      // effect of the hit test.
      if (m_active_zoom_index != i)
      {
        drawZoom(i, 1, null);
      }
      return true;
    }
  }

  private void drawZoom(int option, int state, Graphics g)
  {
    // Callers pass -1 when nothing was active, which makes this a no-op.
    if (option < 0)
    {
      return;
    }
    if (g == null)
    {
      g = this.getGraphics();
    }
    // State 0 is normal, 1 hover, 2 pressed; any other value leaves the previous colour in place.
    if (state == 0)
    {
      g.setColor(m_Arrow_normal_color);
    }
    if (state == 1)
    {
      g.setColor(m_Arrow_over_color);
    }
    if (state == 2)
    {
      g.setColor(m_Arrow_down_color);
    }
    g.fillRect(m_ZoomLeft, m_ZoomTop + m_ZoomCy * option, m_ZoomCx, m_ZoomCy);
    g.setColor(Color.black);
    g.drawRect(m_ZoomLeft, m_ZoomTop + m_ZoomCy * option, m_ZoomCx, m_ZoomCy);
    if (state == 0)
    {
      g.setColor(new Color(180, 180, 180));
    }
    else
    {
      g.setColor(new Color(255, 255, 255));
    }

    // option 0 is "+", option 2 is "-", option 1 is the magnifier
    if (option == 0 || option == 2)
    {
      int xl, xr, yl;
      xl = m_ZoomLeft + 4;
      xr = xl + 4;
      yl = m_ZoomTop + m_ZoomCy * option + 5;
      g.drawLine(xl, yl, xr, yl);
    }

    if (option == 0)
    {
      int xl, yu, yd;
      xl = m_ZoomLeft + 6;
      yu = m_ZoomTop + 3;
      yd = yu + 5;
      g.drawLine(xl, yu, xl, yd);
    }

    if (option == 1)
    {

      int xl, xr, yu, yd;
      xl = m_ZoomLeft + 2;
      int EdgeDistance = 2;
      g.drawOval(xl, m_ZoomTop + m_ZoomCy * option + EdgeDistance, 4, 4);
      xl = xl + 3;
      xr = xl + 4;
      yu = m_ZoomTop + m_ZoomCy * option + 5;
      yd = yu + 4;
      g.drawLine(xl, yu, xr, yd);

    }
  }

  private void initArrowButton()
  {
    m_xco = 254;
    m_yco = 247;

    // Integer division places the pad centre at (100, 84).
    m_newxc = 400 / 4;
    m_newyc = 337 / 4;

    m_scale = 0.30;


    m_left_x = new int[m_LFX.length ];
    m_left_y = new int[m_LFX.length ];

    // Each point is offset from the source centre, scaled and cast; the cast truncates toward
    // zero, so the left tip (20, 247) maps to 100 + (int)(-70.2) = 30 and y 84, giving (30, 84).
    for (int i = 0; i < m_LFX.length; i++)
    {
      m_left_x[i] = m_newxc + (int) ((m_LFX[i] - m_xco) * m_scale);
      m_left_y[i] = m_newyc + (int) ((m_LFY[i] - m_yco) * m_scale);
    }

    m_right_x = new int[m_RTX.length ];
    m_right_y = new int[m_RTX.length ];
    for (int i = 0; i < m_RTX.length; i++)
    {
      m_right_x[i] = m_newxc + (int) ((m_RTX[i] - m_xco) * m_scale);
      m_right_y[i] = m_newyc + (int) ((m_RTY[i] - m_yco) * m_scale);
    }

    m_up_x = new int[m_UPX.length ];
    m_up_y = new int[m_UPX.length ];
    for (int i = 0; i < m_UPX.length; i++)
    {
      m_up_x[i] = m_newxc + (int) ((m_UPX[i] - m_xco) * m_scale);
      m_up_y[i] = m_newyc + (int) ((m_UPY[i] - m_yco) * m_scale);
    }

    m_down_x = new int[m_DNX.length ];
    m_down_y = new int[m_DNX.length ];
    for (int i = 0; i < m_DNX.length; i++)
    {
      m_down_x[i] = m_newxc + (int) ((m_DNX[i] - m_xco) * m_scale);
      m_down_y[i] = m_newyc + (int) ((m_DNY[i] - m_yco) * m_scale);
    }

    m_home_x = new int[m_HMX.length ];
    m_home_y = new int[m_HMX.length ];
    for (int i = 0; i < m_HMX.length; i++)
    {
      m_home_x[i] = m_newxc + (int) ((m_HMX[i] - m_xco) * m_scale);
      m_home_y[i] = m_newyc + (int) ((m_HMY[i] - m_yco) * m_scale);
    }
    m_Arrow_normal_color = new Color(80, 80, 80);
    m_Arrow_over_color = new Color(100, 200, 100);
    m_Arrow_down_color = new Color(0, 255, 0);
  }

  /**
   * Applet entry point; the outlines must be scaled before any paint or hit test uses them.
   */
  public void init()
  {
    setBackground(new Color(132, 132, 132));
    initArrowButton();
    initTextArea();

    this.addMouseListener(this);
    this.addMouseMotionListener(this);
    this.addKeyListener(this);
    // No control starts highlighted, so the first mouse move repaints nothing stale.
    m_active_button_index = -1;
    m_active_zoom_index = -1;
    m_active_icon_index = -1;
    m_strPan = "";
    m_strTilt = "";
    m_strZoom = "";
    // Pans move in multiples of 3 and zoom in multiples of 10, starting from 100 percent.
    m_nStep = 3;
    m_nStepL = 0;
    m_nStepR = 0;
    m_nStepU = 0;
    m_nStepD = 0;
    m_nZoomStepIn = 0;
    m_nZoomStepOut = 0;
    m_nZoomStep = 10;
    m_nZoom = 100;

    bGotViewpoints = false;

    // Size is read once here, so drawBorder and drawSeparator keep using the initial size after a
    // resize.
    m_AppletWidth = this.getSize().width;
    m_AppletHeight = this.getSize().height;

    m_Url = this.getCodeBase();
    // Login runs on its own thread with the code base URL; this object is handed over so it can be
    // called back through OnLoginSucc or OnLoginCanceled.
    new LoginThread(this, m_Url).start();
  }

  private void drawArrow(int x[], int y[], int state, Graphics g)
  {
    if (g == null)
    {
      g = this.getGraphics();
    }

    if (state == 0)
    {
      g.setColor(m_Arrow_normal_color);
    }
    if (state == 1)
    {
      g.setColor(m_Arrow_over_color);
    }
    if (state == 2)
    {
      g.setColor(m_Arrow_down_color);
    }

    // Fills in the state colour and then outlines in black, so every state keeps a visible edge.
    Polygon p = new Polygon(x, y, x.length);
    g.fillPolygon(p);
    g.setColor(Color.black);
    g.drawPolygon(p);
  }

  private void drawArrowButton(int option, int state, Graphics g)
  {
    // Option 0 to 4 picks left, right, up, down or home; any other value, such as -1 for no active
    // button, draws nothing.
    switch (option)
    {
      case 0:
        drawArrow(m_left_x, m_left_y, state, g);
        break;
      case 1:
        drawArrow(m_right_x, m_right_y, state, g);
        break;
      case 2:
        drawArrow(m_up_x, m_up_y, state, g);
        break;
      case 3:
        drawArrow(m_down_x, m_down_y, state, g);
        break;
      case 4:
        drawArrow(m_home_x, m_home_y, state, g);
        break;
    }
  }

  private boolean IsPtInArrow(int i, int x, int y, int m[], int n[])
  {
    Polygon p = new Polygon(m, n, m.length);
    // Polygon.contains uses the same outline as drawArrow, so the hit area matches what is shown.
    if (p.contains(x, y))
    {
      // Entering a different arrow paints it in the hover colour here rather than in the caller.
      if (m_active_button_index != i)
      {
        Graphics g = this.getGraphics();
        g.setColor(m_Arrow_over_color);

        g.fillPolygon(p);
        g.setColor(Color.black);
        g.drawPolygon(p);
      }
      return true;
    }
    else
    {
      return false;
    }
  }

  private boolean IsPointInArrowButton(int i, int x, int y)
  {
    switch (i)
    {
      case 0:
        if (IsPtInArrow(i, x, y, m_left_x, m_left_y))
        {
          return true;
        }
        break;
      case 1:
        if (IsPtInArrow(i, x, y, m_right_x, m_right_y))
        {
          return true;
        }
        break;
      case 2:
        if (IsPtInArrow(i, x, y, m_up_x, m_up_y))
        {
          return true;
        }
        break;
      case 3:
        if (IsPtInArrow(i, x, y, m_down_x, m_down_y))
        {
          return true;
        }
        break;
      case 4:
        if (IsPtInArrow(i, x, y, m_home_x, m_home_y))
        {
          return true;
        }
        break;
    }
    return false;
  }

  /**
   * Redraws every part in its normal state; the text area is drawn through its own graphics path,
   * not through g.
   */
  public void paint(Graphics g)
  {
    for (int i = 0; i < 5; i++)
    {
      drawArrowButton(i, 0, g);
    }

    for (int i = 0; i < 3; i++)
    {
      drawZoom(i, 0, g);
    }
    ShowTextArea(m_strPan, m_strTilt, m_strZoom);

    drawTM(g);

    drawIcon(0, g);

    drawSeparator(g);

    drawBorder(g);
  }

  /**
   * Draws a white outline at the cached size, then black bottom and right lines over it.
   */
  private void drawBorder(Graphics g)
  {
    int left, top, right, bottom;

    left = 0;
    top = 0;
    right = m_AppletWidth;
    bottom = m_AppletHeight;

    g.setColor(Color.white);
    g.drawRect(left, top, right, bottom);

    g.setColor(Color.black);
    g.drawLine(left, bottom, right, bottom);
    g.drawLine(right, top, right, bottom);
  }

  private void drawSeparator(Graphics g)
  {
    if (g == null)
    {
      g = this.getGraphics();
    }

    int left, bottom, right;
    left = 2;
    right = m_AppletWidth - 1 - 1;
    // The double line sits at y 131 and 132, just above the viewpoint controls placed at y 135.
    bottom = 107 + 24;

    g.setColor(Color.white);
    g.drawLine(left, bottom, right, bottom);

    g.setColor(Color.black);
    g.drawLine(left, bottom + 1, right, bottom + 1);
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  /**
   * A press runs one button per group: the first arrow hit, the first zoom cell hit and the icon;
   * arrows map to buttons 1 to 5, zoom cells to 6 to 8 and the icon to 9.
   */
  public void mousePressed(MouseEvent e)
  {

    int x, y;
    x = e.getX();
    y = e.getY();
    for (int i = 0; i < 5; i++)
    {
      if (IsPointInArrowButton(i, x, y))
      {
        // Shows the pressed colour before the request goes out, since OnButton blocks on the
        // network.
        drawArrowButton(i, 2, null);
        OnButton(i + 1);
        break;
      }
    }
    for (int i = 0; i < 3; i++)
    {
      if (IsInZoom(i, x, y))
      {
        drawZoom(i, 2, null);
        OnButton(i + 6);
        break;
      }
    }
    if (IsInIcon(x, y))
    {
      drawIcon(1, null);
      OnButton(9);
    }

  }

  public void mouseReleased(MouseEvent e)
  {
    int x, y;
    x = e.getX();
    y = e.getY();

    int found = -1;
    for (int i = 0; i < 5; i++)
    {
      if (IsPointInArrowButton(i, x, y))
      {
        found = i;
        break;
      }
    }
    if (found != -1)
    {
      // Releasing on the button already active returns all arrows to normal; releasing on another
      // repaints the old one in hover colour and makes the new one active.
      if (m_active_button_index == found)
      {
        for (int i = 0; i < 5; i++)
        {
          drawArrowButton(i, 0, null);
        }
      }
      else
      {
        drawArrowButton(m_active_button_index, 1, null);
        m_active_button_index = found;
      }
    }

    found = -1;
    for (int i = 0; i < 3; i++)
    {
      if (IsInZoom(i, x, y))
      {
        found = i;
        break;
      }
    }
    if (found != -1)
    {
      if (m_active_zoom_index == found)
      {
        for (int i = 0; i < 3; i++)
        {
          drawZoom(i, 0, null);
        }
      }
      else
      {
        // m_active_zoom_index may be -1, in which case drawZoom returns at once.
        drawZoom(m_active_zoom_index, 1, null);
        m_active_zoom_index = found;
      }
    }

    if (IsInIcon(x, y))
    {
      // The icon returns to its normal face on release over it.
      drawIcon(0, null);
      m_active_icon_index = -1;
    }

  }

  public void mouseDragged(MouseEvent e)
  {
  }

  public void mouseMoved(MouseEvent e)
  {
    int x, y;
    x = e.getX();
    y = e.getY();

    // Each group records the control under the pointer; when that changes, the old one is
    // repainted normal, while the new one was already painted hover by the hit test.
    int overButton = -1;
    for (int i = 0; i < 5; i++)
    {
      if (IsPointInArrowButton(i, x, y))
      {
        overButton = i;
        break;
      }
    }

    if (m_active_button_index != overButton)
    {
      drawArrowButton(m_active_button_index, 0, null);
      m_active_button_index = overButton;
    }

    overButton = -1;
    for (int i = 0; i < 3; i++)
    {
      if (IsInZoom(i, x, y))
      {
        overButton = i;
        break;
      }
    }
    if (m_active_zoom_index != overButton)
    {
      drawZoom(m_active_zoom_index, 0, null);
      m_active_zoom_index = overButton;
    }

    overButton = -1;
    // The icon is painted highlighted only on entry, and normal only when the pointer has left it,
    // so repeated moves inside repaint nothing.
    if (IsInIcon(x, y))
    {
      overButton = 0;
      if (m_active_icon_index != overButton)
      {
        drawIcon(1, null);
        m_active_icon_index = overButton;
      }
    }
    if (m_active_icon_index != overButton)
    {
      drawIcon(0, null);
      m_active_icon_index = overButton;
    }

  }

  /**
   * Stores the user ID placed in every request and sets the flag that OnButton and run test before
   * doing any work.
   */
  public synchronized void OnLoginSucc(String strUserID)
  {
    m_UserID = strUserID;
    m_bIsLoginSucc = true;

  }

  /**
   * Clears the login flag and puts a prompt in the text area in place of the pan value.
   */
  public void OnLoginCanceled()
  {
    m_bIsLoginSucc = false;

    m_strPan = "Refresh to login again!";
    m_strTilt = "";
    m_strZoom = "";
    ShowTextArea(m_strPan, m_strTilt, m_strZoom);

  }

  // 1-4: left/right/up/down, 5: home, 6-8: zoom in/reset/out, 9: icon link
  public void OnButton(int iButtonNo)
  {

    // Before login no request is sent and no counter changes.
    if (!m_bIsLoginSucc)
    {
      return;
    }


    if (iButtonNo == 9)
    {
      try
      {
        // Button 9 opens a fixed external page in a named browser window and sends nothing to the
        // camera host; a malformed URL is ignored.
        getAppletContext().showDocument(new URL("http://www.vendor.example"), "name");
      }
      catch (MalformedURLException e)
      {}
      return;
    }
    String strHostname;
    int iServerPort;
    // URL.getPort returns -1 when the code base names no port, so 80 is used, matching the default
    // for http.
    strHostname = m_Url.getHost();

    iServerPort = m_Url.getPort();
    if (iServerPort < 0)
    {
      iServerPort = 80;
    }
    HttpClient myClient = new HttpClient(strHostname, iServerPort);
    String strRequestMessage = "";
    // Home resets every counter and sends "H" for both axes with step size 1 and no zoom field.
    if (iButtonNo == 5)
    {
      m_nStepL = 0;
      m_nStepR = 0;
      m_nStepU = 0;
      m_nStepD = 0;
      m_nZoomStepIn = 0;
      m_nZoomStepOut = 0;
      strRequestMessage = "XPos=H&YPos=H&UserID="
          + m_UserID
          + "&RequestType=move&StepSize=1&WhereIsTheFunctions=unknown";
    }

    int nValueX = 0;
    int nValueY = 0;
    if (iButtonNo >= 1 && iButtonNo <= 4)
    {
      if (iButtonNo == 1)
      {
        m_nStepL++;
        m_nStepR = 0;
        m_nStepU = 0;
        m_nStepD = 0;
        m_nZoomStepIn = 0;
        m_nZoomStepOut = 0;

        // Step size grows with repeated presses; the first press sends 2 in place of 3, and
        // because the clamp runs after the value is computed the sequence is 2, 6, 9, 12, 15, 18,
        // 21, 24, then 24 each time after.
        nValueX = m_nStepL * m_nStep;
        if (m_nStepL == 1)
        {
          nValueX = 2;
        }
        if (m_nStepL >= 7)
        {
          m_nStepL = 7;
        }
        nValueY = 0;
      }

      if (iButtonNo == 2)
      {
        m_nStepL = 0;
        m_nStepR++;
        m_nStepU = 0;
        m_nStepD = 0;
        m_nZoomStepIn = 0;
        m_nZoomStepOut = 0;

        // Right, up and down mirror left with their own counters; right and up send negative
        // values and down positive ones.
        nValueX = -m_nStepR * m_nStep;
        if (m_nStepR == 1)
        {
          nValueX = -2;
        }
        if (m_nStepR >= 7)
        {
          m_nStepR = 7;
        }
        nValueY = 0;
      }

      if (iButtonNo == 3)
      {
        m_nStepL = 0;
        m_nStepR = 0;
        m_nStepU++;
        m_nStepD = 0;
        m_nZoomStepIn = 0;
        m_nZoomStepOut = 0;

        nValueX = 0;
        nValueY = -m_nStepU * m_nStep;
        if (m_nStepU == 1)
        {
          nValueY = -2;
        }
        if (m_nStepU >= 7)
        {
          m_nStepU = 7;
        }
      }

      if (iButtonNo == 4)
      {
        m_nStepL = 0;
        m_nStepR = 0;
        m_nStepU = 0;
        m_nStepD++;
        m_nZoomStepIn = 0;
        m_nZoomStepOut = 0;

        nValueX = 0;
        nValueY = m_nStepD * m_nStep;
        if (m_nStepD == 1)
        {
          nValueY = 2;
        }
        if (m_nStepD >= 7)
        {
          m_nStepD = 7;
        }
      }
      strRequestMessage = "XPos="
          + String.valueOf(nValueX)
          + "&YPos="
          + String.valueOf(nValueY)
          + "&ZPos="
          + String.valueOf(m_nZoom)
          + "&UserID="
          + m_UserID
          + "&RequestType=move&StepSize="
          + String.valueOf(m_nStep)
          + "&WhereIsTheFunctions=unknown";
    }

    if (iButtonNo >= 6 && iButtonNo <= 8)
    {
      if (iButtonNo == 6)
      {
        m_nStepL = 0;
        m_nStepR = 0;
        m_nStepU = 0;
        m_nStepD = 0;

        m_nZoomStepOut = 0;
        m_nZoomStepIn++;

        // The count is clamped before use, so zoom rises by 10, 20, 30, 40 and then 40 per press:
        // from 100 that gives 110, 130, 160, 200, 240, capped at 500.
        if (m_nZoomStepIn >= 4)
        {
          m_nZoomStepIn = 4;
        }
        m_nZoom += m_nZoomStep * m_nZoomStepIn;
        if (m_nZoom > 500)
        {
          m_nZoom = 500;
        }
      }

      if (iButtonNo == 7)
      {
        m_nStepL = 0;
        m_nStepR = 0;
        m_nStepU = 0;
        m_nStepD = 0;
        m_nZoomStepIn = 0;
        m_nZoomStepOut = 0;

        // Button 7 sends -1 as the zoom value; a reply of -1 is later shown as "Optical" and
        // stored as 100.
        m_nZoom = -1;
        strRequestMessage =
            "XPos=0&YPos=0&ZPos="
            + String.valueOf(m_nZoom)
            + "&UserID="
            + m_UserID
            + "&RequestType=move&StepSize="
            + String.valueOf(m_nStep)
            + "&WhereIsTheFunctions=unknown";
      }

      if (iButtonNo == 8)
      {
        m_nStepL = 0;
        m_nStepR = 0;
        m_nStepU = 0;
        m_nStepD = 0;

        m_nZoomStepIn = 0;
        m_nZoomStepOut++;

        if (m_nZoomStepOut >= 4)
        {
          m_nZoomStepOut = 4;
        }
        // Zooming out from 100 gives 90, 70, 40, then 0, which the floor below raises to 10.
        m_nZoom -= m_nZoomStep * m_nZoomStepOut;
        if (m_nZoom < 10)
        {
          m_nZoom = 10;
        }
      }
      // All three zoom buttons send their zoom value with no pan or tilt movement.
      strRequestMessage =
          "XPos=0&YPos=0&ZPos="
          + String.valueOf(m_nZoom)
          + "&UserID="
          + m_UserID
          + "&RequestType=move&StepSize="
          + String.valueOf(m_nStep)
          + "&WhereIsTheFunctions=unknown";
    }

    // The request is sent on the event thread, so the mouse or key handler returns only after
    // HttpClient finishes.
    myClient.REQUEST("/RemoteProcessN.trackercamcontrol", strRequestMessage, true);

  }

  /**
   * A new thread is made each time start runs; stop only clears the field, and the old loop ends
   * after its current sleep.
   */
  public void start()
  {
    m_DisplayTimer = new Thread(this);
    m_DisplayTimer.start();
  }

  /**
   * Expects the marker, then some text up to a comma, then pan, tilt and zoom fields each ended by
   * a comma; any missing part leaves the shown values unchanged.
   */
  private void parsePanTiltZoomValue(String strResult)
  {

    String str = "ResponseMoveRequest";
    int i = strResult.indexOf(str);
    if (i < 0)
    {
      return;
    }
    i = i + str.length();

    strResult = strResult.substring(i);

    str = ",";
    i = strResult.indexOf(str);
    if (i < 0)
    {
      return;
    }
    i = i + str.length();

    strResult = strResult.substring(i);

    str = ",";
    i = strResult.indexOf(str);
    if (i < 0)
    {
      return;
    }
    i = i + str.length();

    // The index includes the comma, so substring(0, i - 1) keeps the field without it; for "'12',"
    // the pan field is "'12'".
    String strPan = strResult.substring(0, i - 1);
    strResult = strResult.substring(i);
    str = ",";
    i = strResult.indexOf(str);
    if (i < 0)
    {
      return;
    }
    i = i + str.length();

    String strTilt = strResult.substring(0, i - 1);
    strResult = strResult.substring(i);

    str = ",";
    i = strResult.indexOf(str);
    if (i < 0)
    {
      return;
    }
    i = i + str.length();

    String strZoom = strResult.substring(0, i - 1);

    m_strPan = stripValue(strPan);
    m_strTilt = stripValue(strTilt);
    m_strZoom = stripValue(strZoom);
    // Parsing the stripped zoom text updates the value used by later moves, so server-side zoom
    // changes carry into the next request.
    m_nZoom = Integer.parseInt(m_strZoom);

    m_strZoom = m_strZoom + "%";

    // Special codes replace the percent text: -2 shows "N/A", and -1 shows "Optical" and is stored
    // as 100 so later zoom steps start from 100.
    if (m_nZoom == -2)
    {
      m_strZoom = "N/A";
    }
    if (m_nZoom == -1)
    {
      m_strZoom = "Optical";
      m_nZoom = 100;
    }

    ShowTextArea(m_strPan, m_strTilt, m_strZoom);
  }

  private void updateTextArea()
  {
    String strHostname = m_Url.getHost();
    int iServerPort = m_Url.getPort();
    if (iServerPort < 0)
    {
      iServerPort = 80;
    }

    HttpClient myClient = new HttpClient(strHostname, iServerPort);
    // The position query uses request type zoompos; its reply goes to the same parser as move
    // replies.
    String strRequestMessage =
        "XPos=0&YPos=0&ZPos=100&UserID=" + m_UserID;

    String strResult = myClient.REQUEST("/RemoteProcessN.trackercamcontrol",
                                        strRequestMessage + "&RequestType=zoompos&StepSize=1&WhereIsTheFunctions=unknown", true);

    parsePanTiltZoomValue(strResult);
  }

  // returns the text between the first pair of single quotes
  private String stripValue(String str)
  {
    // Given " '12'" it returns "12"; with no quote, or only one, it returns the text "null".
    int i = 0;

    String temp = "'";
    i = str.indexOf(temp);
    if (i < 0)
    {
      return "null";
    }

    i = i + temp.length();

    str = str.substring(i);

    temp = "'";
    i = str.indexOf(temp);
    if (i < 0)
    {
      return "null";
    }

    i = i + temp.length();

    return str.substring(0, i - 1);
  }

  /**
   * Set after the first viewpoint fetch whatever its result, so the list is requested only once
   * per applet instance.
   */
  private boolean bGotViewpoints = false;

  public void run()
  {
    // Looping only while this thread is the current one lets stop or a new start end it without an
    // explicit interrupt.
    while (m_DisplayTimer == Thread.currentThread())
    {
      try
      {
        // Polling waits one second between position queries; an interrupt just starts the next
        // pass early.
        Thread.sleep(1000);

        if (m_bIsLoginSucc)
        {
          if (!bGotViewpoints)
          {
            this.GetViewpoints();
            // The separator is redrawn right after the viewpoint controls are added below it.
            drawSeparator(null);
            bGotViewpoints = true;
          }

          updateTextArea();
        }
      }

      catch (InterruptedException e)
      {
      }
    }
  }

  public void stop()
  {
    m_DisplayTimer = null;
  }

  public void keyTyped(KeyEvent e)
  {
    // Both characters of each key pair map to one zoom direction, so the shifted and unshifted
    // forms act alike.
    if (e.getKeyChar() == ('-') || e.getKeyChar() == ('_'))
    {
      OnButton(8);
    }
    else
    if (e.getKeyChar() == '+' || e.getKeyChar() == ('='))
    {
      OnButton(6);
    }
  }

  public void keyPressed(KeyEvent e)
  {
    int key = e.getKeyCode();

    // Keys follow the numeric keypad layout: 4, 6, 8 and 2 pan, 1 resets zoom, 5 and 7 go home;
    // each key matches at most one branch.
    if (key == KeyEvent.VK_END ||
        key == KeyEvent.VK_NUMPAD1)
    {
      OnButton(7);
    }
    if (key == KeyEvent.VK_LEFT ||
        key == KeyEvent.VK_NUMPAD4)
    {
      OnButton(1);
    }
    if (key == KeyEvent.VK_RIGHT ||
        key == KeyEvent.VK_NUMPAD6)
    {
      OnButton(2);
    }
    if (key == KeyEvent.VK_UP ||
        key == KeyEvent.VK_NUMPAD8)
    {
      OnButton(3);
    }
    if (key == KeyEvent.VK_DOWN ||
        key == KeyEvent.VK_NUMPAD2)
    {
      OnButton(4);
    }
    if (key == KeyEvent.VK_HOME ||
        key == KeyEvent.VK_NUMPAD5 ||
        key == KeyEvent.VK_NUMPAD7)
    {
      OnButton(5);
    }

  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void itemStateChanged(ItemEvent e)
  {
    if (e.getSource() == m_cViewpointChoice)
    {
      // The selected index is also the index of its Seq in m_SeqVector, since both were filled in
      // the same loop.
      int i = m_cViewpointChoice.getSelectedIndex();
      Seq oSeq;
      oSeq = (Seq) m_SeqVector.elementAt(i);
      OnViewpointSelect(oSeq.x, oSeq.y);
    }
  }

  private boolean GetViewpoints()
  {

    // A new empty list is made on each call, before any network work, so a failed fetch still
    // leaves an empty vector.
    m_SeqVector = new Vector();

    String strHostname = m_Url.getHost();
    int iServerPort = m_Url.getPort();
    if (iServerPort < 0)
    {
      iServerPort = 80;
    }

    try
    {
      Socket s = new Socket(strHostname, iServerPort);
      BufferedInputStream in = new BufferedInputStream(s.getInputStream());
      BufferedOutputStream out =
          new BufferedOutputStream(s.getOutputStream());

      // Sends a bare HTTP/1.0 GET over a raw socket; under HTTP/1.0 the server closes the
      // connection, which ends the read loop below.
      String strRequest = "GET /image/video/trackercamvideo/viewpoints.lst?userID=" + m_UserID + " HTTP/1.0" + "\r\n" + "\r\n";
      out.write(strRequest.getBytes(), 0, strRequest.length());

      out.flush();
      String str = "";
      int nIn;
      while ( (nIn = in.read()) != (-1))
      {
        str += (char) nIn;
      }

      // A 404 or a reply with no char 1 separator returns true with an empty list and without
      // adding the viewpoint controls.
      if (str.indexOf("HTTP/1.0 404 Not Found") >= 0 || str.indexOf((char) 1) < 0)
      {
        return true;
      }

      // entries are name, x and y, each preceded by a (char) 1 separator
      str = str.substring(str.indexOf((char) 1));

      int k;
      for (k = 0; k < 1024; k++)
      {
        str = str.substring(1);
        int l = str.indexOf((char) 1);
        String strVP = str.substring(0, l);
        str = str.substring(l).substring(1);

        l = str.indexOf((char) 1);
        String strX = str.substring(0, l);
        str = str.substring(l).substring(1);

        boolean bIsLast = false;
        l = str.indexOf((char) 1);
        String strY;
        // A y followed by another separator keeps that separator for the next pass to drop; a y
        // with none after it is the last entry.
        if (l >= 0)
        {
          strY = str.substring(0, l);
          str = str.substring(l);
        }
        else
        {
          strY = str;
          bIsLast = true;
        }

        // Integer.parseInt accepts no surrounding spaces, so x and y must be bare integers.
        int nPanPosition = Integer.parseInt(strX);
        int nTiltPosition = Integer.parseInt(strY);
        Seq oSeq = new Seq(nPanPosition, nTiltPosition, 0, strVP);
        m_SeqVector.addElement(oSeq);

        if (bIsLast)
        {
          break;
        }

      }

      // With no layout manager, the label and Choice sit at fixed positions below the separator,
      // offset by the insets.
      this.setLayout(null);
      Insets insets = this.getInsets();

      m_cViewpointLabel = new Label("Viewpoint");
      add(m_cViewpointLabel);
      m_cViewpointLabel.setBounds(
          insets.left + 2,
          135 + insets.top, 60, 20);
      m_cViewpointChoice = new Choice();


      for (int i = 0; i < m_SeqVector.size(); i++)
      {
        Seq oSeq = (Seq) m_SeqVector.elementAt(i);
        // Items read "name, x, y" so the target position is visible in the list.
        m_cViewpointChoice.add(oSeq.VP_Name + ", "
                               + oSeq.x + ", " + oSeq.y);
      }
      add(m_cViewpointChoice);
      m_cViewpointChoice.setBounds(
          insets.left + 65,
          135 + insets.top, 130, 20);

      // Registering after the items are added means building the list fires no selections.
      m_cViewpointChoice.addItemListener(this);


    }
    catch (UnknownHostException e)
    {
      return false;
    }
    catch (IOException e)
    {
      return false;
    }

    return true;
  }

  /**
   * Moves straight to a stored viewpoint: PixelMove=Absolute with step size 5 and the current
   * zoom, unlike the relative steps OnButton sends.
   */
  public void OnViewpointSelect(int x, int y)
  {
    String strHostname = m_Url.getHost();
    int iServerPort = m_Url.getPort();
    if (iServerPort < 0)
    {
      iServerPort = 80;
    }
    HttpClient myClient = new HttpClient(strHostname, iServerPort);

    String strRequest = "XPos="
        + x
        + "&YPos="
        + y
        + "&ZPos="
        + m_nZoom
        + "&UserID="
        + m_UserID
        +
        "&RequestType=move&StepSize=5&WhereIsTheFunctions=unknown&PixelMove=Absolute";
    myClient.REQUEST("/RemoteProcessN.trackercamcontrol",
                     strRequest, true);

  }
}
