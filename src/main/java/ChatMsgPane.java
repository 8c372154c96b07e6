/*
 * Read-only HTML text pane that shows the messages of a `ChatMsgMgr`. The constructor hands the
 * pane's document to the manager, and its mouse and hyperlink handlers route focus, popup menus,
 * action refreshes and link opening to `ChatUtil`.
 */
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

public class ChatMsgPane extends JTextPane 
{
	ChatUtil _util;
    
    public ChatMsgPane(ChatUtil util, ChatMsgMgr mgr)
    {
    	_util = util;
        // `setContentType` installs a new HTML document, so the manager must be attached after
        // this call to get the document that is actually displayed.
        this.setContentType("text/html");
        mgr.attach((HTMLDocument)getStyledDocument());
        
        this.setEditable(false);
        this.setSelectedTextColor(Color.white);
        this.setEventHandlers();
       
       	// Shares the pane's font name with every item through a static field.
       	ChatAbstractItem.font_name = getFont().getFontName();
    }
    
    private void setEventHandlers()
    {
        Util.useCommonFocusHandler(this);

        addMouseListener(new MouseAdapter() {
          public void mousePressed(MouseEvent e) {
            if(!isEnabled())
                return;
        	// A press focuses and repaints the pane and refreshes actions, so copy and select-all
        	// states follow the focus.
        	e.getComponent().requestFocus();
          	e.getComponent().repaint();
            _util.updateActions();
          }

          public void mouseReleased(MouseEvent e) {
            if(!isEnabled())
                return;

            // The popup menu opens on the release of a right click.
            if (MySystem.isRightMouseClick(e.getModifiers()))
            	_util.popupMenu(e);
          }
        });
        
        addHyperlinkListener(new HyperlinkListener()
        {
        	public void hyperlinkUpdate(HyperlinkEvent e)
        	{
    	    	if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
    	    	{
    	            // Frame link events are ignored; only ordinary links are opened.
    	            if (e instanceof HTMLFrameHyperlinkEvent) 
    	            {
    	            } 
    	            else 
    	            {
    	            	// The URL is rebuilt from protocol, host, port, path and query, so the
    	            	// fragment is not carried over.
    	            	String strURL = e.getURL().getProtocol() + "://" + e.getURL().getHost()
    	            		+ (e.getURL().getPort() != -1 ? ":" + e.getURL().getPort() : "") + e.getURL().getPath();
    	            	String strQuery = e.getURL().getQuery();
    	            	if (strQuery != null && strQuery.length() > 0)
    	            		strURL = strURL + "?" + e.getURL().getQuery();
    	            	_util.showURL(strURL);
    	            }
    	        }
        	}
        });
    }
    
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Shows a disabled pane with a light gray background and an enabled one with white.
        if(!enabled)
        	setBackground(Color.lightGray);
        else
        	setBackground(Color.white);
        _util.updateActions();
    }
    
    private void DumpMsg(int igLevel, String what)
    {
        if(igLevel <= ChatUtil.LOG_LEVEL)
            ChatUtil.DumpMsg("[ChatMsgPane] " + what);
    }
}
