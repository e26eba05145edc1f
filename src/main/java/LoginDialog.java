/*
 * Modal AWT dialog that asks for a user ID and password and passes them to
 * LoginThread.Login_As_NameAndPwd. It stays open until a login succeeds or the user cancels.
 * Because it is modal, the caller's setVisible(true) blocks until this dialog hides itself.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LoginDialog extends Dialog implements ActionListener
{
  private TextField m_TextPassword;
  private TextField m_TextUserID;
  private LoginThread m_LoginThreadRef;
  public LoginDialog(Frame aparent, LoginThread aLoginThreadRef)
  {
     super(aparent, "Remote User Login", true);
     m_LoginThreadRef = aLoginThreadRef;
     setSize(250, 150);
     // With no layout manager, every component needs its own setBounds call, shifted by the insets
     // so it clears the window border.
     setLayout(null);
     Insets insets = getInsets();
	  Label aLabel = new Label("User ID: ");
	  add(aLabel);
	  aLabel.setBounds(5+insets.left, 40+insets.top, 60, 20);
	  m_TextUserID =new TextField(10);
	  add(m_TextUserID);
	  m_TextUserID.setBounds(70+insets.left, 40+insets.top, 150, 20);
	  aLabel = new Label("Password: ");
	  add(aLabel);
	  aLabel.setBounds(5+insets.left, 65+insets.top, 60, 20);
	  m_TextPassword =new TextField(10);
	  m_TextPassword.setEchoChar('*');
	  add(m_TextPassword);
	  m_TextPassword.setBounds(70+insets.left, 65+insets.top, 150, 20);
	 	Button aButton =new Button("Submit");
	  add(aButton);
	  aButton.setBounds(60+insets.left, 100+insets.top, 60, 20);
	  aButton.addActionListener(this);
     aButton =new Button("Cancel");
     add(aButton);
     aButton.setBounds(140+insets.left, 100+insets.top, 60, 20);
     aButton.addActionListener(this);
  	  addWindowListener( new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        // closing the window is ignored; the dialog is left via Submit or Cancel
	  }});
   }

	/**
	 * Both buttons share this listener, and each button's action command is its label, so the
	 * label strings and these checks must stay equal.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String whichAction = e.getActionCommand();
      if (whichAction.equals("Submit"))
      {
	   	  String userID      =m_TextUserID.getText();
	   	  String userPwd     =m_TextPassword.getText();
	   	  // The login runs on the event thread, so the dialog does not respond until the server
	   	  // replies.
	   	  if (m_LoginThreadRef.Login_As_NameAndPwd(userID, userPwd))
	   	  	 setVisible(false);
	   	  else	   	  
	   	  {
	   	  	 // The message goes into the user ID field itself, so the user must overwrite it
	   	  	 // before submitting again.
	   	  	 m_TextUserID.setText("Failed to login");
	   	  	 m_TextPassword.setText("");
	   	  }
      }
      if (whichAction.equals("Cancel"))
      {
	   	 setVisible(false);
	   	 // Hiding first releases the blocked setVisible(true) in LoginThread.run, which then
	   	 // disposes the dialog.
	   	 m_LoginThreadRef.setLoginFalse();
	  }
   }
}
