import java.applet.AppletContext;

import javax.swing.JFrame;

/**
 * What the meeting client gives the chat: its main frame, its applet context for links, and the
 * notice of received messages.
 */
public interface IAtlChat_Sink
{
	JFrame GetMainFrame();
	AppletContext getAppletContext();
	void onReceiveMessage(int delayMillis);
}
