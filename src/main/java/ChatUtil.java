/*
 * Bridges a chat kernel to its host UI sink: it reads English strings from a shared resource
 * bundle, keeps per-instance display and feature settings, owns the Cut, Copy, Paste and Select
 * All actions and their right-click popup, and turns kernel notifications into sink events. Most
 * events are wrapped in ChatEvent, so the sink receives them on the Swing event thread and only
 * while the kernel reports a connection. A few notifications call the sink directly on the
 * caller's thread instead. The constructor creates the actions, so it must finish before popupMenu
 * or updateActions is used.
 */
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class ChatUtil
{
    //###################################################################
    //	Chat External SinkÖ§³Ö
    //###################################################################
    ChatKernel	        m_chat;
    
    /**
     * Receives every outgoing event and answers the configuration queries; it is set only by the
     * constructor and is never checked for null here.
     */
    private IChatKernel_Sink m_chatSink = null;
    
    public ChatUtil(ChatKernel chat, IChatKernel_Sink sink)
    {
        m_chat = chat;
        m_chatSink = sink;
        // The labels are resolved once, at construction; if the bundle or a key is missing, they
        // hold the "Error ..." text from getString instead.
        m_privately = getString("chat.privately");
        
        label_to_xx_priv        = getString("label.from.to.priv");
        label_from_xx_priv      = getString("label.from.to.priv");
        
        // The actions are built only here, and popupMenu and updateActions depend on them
        // existing.
        createActions();
    }
    
    //###################################################################
    //	»ñÈ¡ChatEx Config½Ó¿Ú
    //###################################################################
    private static ResourceBundle m_res = null;
    /**
     * Loads the atlchat bundle for en_US regardless of the default locale. A failure is printed
     * and swallowed, leaving m_res null, so the next getString call tries to load it again.
     */
    private static void initRes()
    {
        Locale re = new Locale("en", "US");
        try
        {
            m_res = ResourceBundle.getBundle("atlchat", re);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Lookup failures become text rather than exceptions. With no bundle it returns "Error res for
     * <key>", and with a missing key or another exception it returns "Error key: <key>". For
     * example, getString("action.cut") with no bundle loaded yields "Error res for action.cut".
     */
    public static String getString(String key)
    {
        if(m_res == null)
            initRes();
        try
        {
            if(m_res == null)
                return (new StringBuffer()).append(
                    "Error res for ").append(key).toString();
            return m_res.getString(key);
        }
        catch(Exception e)
        {
            return (new StringBuffer()).append("Error key: ").append(key).toString();
        }
    }
    
    public static String getString(Object args[], String key)
    {
        String text = getString(key);
        // Both error texts start with "Error", so a failed lookup is returned as-is and never
        // reaches the formatter. Any real resource text that begins with "Error" is also returned
        // unformatted.
        if(text.startsWith("Error"))
            return text;
        else
            return Util.getFormatString(text, args);
    }
    
    public IChatKernel_Sink getSink()
    {
        return m_chatSink;
    }
    
    //###################################################################
    //	Ö°Äü»¯¶¨ÒåÔÝ¶¨Ê¹ÓÃConfigation / WbService£¨Index.html£©
    //###################################################################

    public int base_role()
    { 
        return m_chatSink.base_role(); 
    }
    
    public boolean isUseUserType()
    { 
        return m_chatSink.isUseUserType(); 
    }
    
    private String label_to_xx_priv;
    public String getLabelToOtherPriv()
    {
        return label_to_xx_priv;
    }
    public void setLabelToOtherPriv(String txt)
    {
        label_to_xx_priv = txt;
    } 
    
    private String label_from_xx_priv;
    public String getLabelFromOtherPriv()
    {
        return label_from_xx_priv;
    }

    public void setLabelFromOtherPriv(String txt)
    {
        label_from_xx_priv = txt;
    } 

    
    private String m_privately = "";
    public String getPrivatelyLabel()
    {
        return m_privately;
    }
    
    //////////////////////////////////////////////////////////////////////////
    // ÁÄÌì×ÖÌåÏÔÊ¾ÑùÊ½¸ñÊ½
    private boolean chatmsgformat_compact = false;
    public boolean isMessageFormatCompact()
    { 
        return chatmsgformat_compact;
    }
    
    public void setMessageFormatCompact(boolean compact)
    { 
        chatmsgformat_compact = compact; 
    }
    
    public String getChatMessageFormat()
    {
        // The bundle key follows the compact flag: true reads msg.format.compact and false reads
        // msg.format.common. The string is looked up on every call and is not cached.
        if(chatmsgformat_compact)
			return getString("msg.format.compact");
		else
            return getString("msg.format.common");
    }
    
	//////////////////////////////////////////////////////////////////////////
    public boolean  isChatEnabled()
    { 
        // Chat counts as enabled only when the kernel is connected and the local flag is set; the
        // flag alone cannot enable a disconnected chat.
        return (m_chat.isConnected() && m_bEnabled);
    }

    private boolean m_bEnabled = true;
    public void setChatEnabled(boolean bEnabled)
    {
        m_bEnabled = bEnabled;
        // Disabling also hides the edit popup, so no edit menu stays on screen while chat is off.
        if (!m_bEnabled)
            closePopupMenu();
    }
    
    private boolean m_inputEnabled = true;
    public boolean  isInputEnabled()
    { 
        // Follows the same rule as isChatEnabled, but uses a separate flag for input.
        return (m_chat.isConnected() && m_inputEnabled);
    }
    public void setInputEnabled(boolean bEnabled)
    {
        m_inputEnabled = bEnabled;
    }
    
    //###################################################################
    //	Edit Actios(Cut/Copy/Paste/...)  & popup menu
    //###################################################################
    public JFrame main_frame()
    {
        return m_chatSink.GetMainFrame();
    }

    private Action m_cut;
    private Action m_copy;
    private Action m_paste;
    private Action m_selectAll;
    private NfPopupMenu     m_popup = new NfPopupMenu();

    /**
     * Each action takes its name from the bundle and forwards to the matching kernel handler; its
     * enabled state is set later by updateActions.
     */
    private void createActions()
    {
        m_cut = new AbstractAction(getString("action.cut"), null) {
            public void actionPerformed(ActionEvent e) {
                m_chat.onCut();
            }            
        };

        m_copy = new AbstractAction(getString("action.copy"), null) {
            public void actionPerformed(ActionEvent e) {
                m_chat.onCopy();
            }            
        };

        m_paste = new AbstractAction(getString("action.paste"), null) {
            public void actionPerformed(ActionEvent e) {
                m_chat.onPaste();
            }            
        };

        m_selectAll = new AbstractAction(getString("action.sel.all"), null) {
            public void actionPerformed(ActionEvent e) {
                m_chat.onSelectAll();
            }            
        };
    }

    public void popupMenu(MouseEvent e)
    {
        // ÅÐ¶ÏÊÇ·ñ¸øParent£¬Èç¹ûÒÑÉèÖÃParent£¬Ôò¹Ø±Õ
        if (m_popup != null)
        {
            // The previous popup is detached from the container it was added to, so repeated
            // right-clicks do not pile up old menus in the component tree.
            Container parent = m_popup.getParent();
            if (parent != null)
                parent.remove(m_popup);            
        }
        // The event source must be a Container, or this cast throws ClassCastException.
        Container box = (Container)e.getSource();

        // A fresh menu is built on each call but reuses the same four Action objects, so their
        // enabled states carry over.
        m_popup = new NfPopupMenu();
        m_popup.addMenuItem(m_cut);
        m_popup.addMenuItem(m_copy);
        m_popup.addMenuItem(m_paste);
        m_popup.addSeparator();
        m_popup.addMenuItem(m_selectAll);

        box.add(m_popup);
        // The menu appears at the click point, in the source component's coordinates.
        m_popup.show(box, e.getX(), e.getY());
    }

    public void closePopupMenu()
    {
        // Does nothing unless the current popup is on screen; the hidden menu stays attached to
        // its container until the next popupMenu call removes it.
        if (m_popup != null && m_popup.isShowing())
            m_popup.setVisible(false);
    }

    public void updateActions()
    {
        // Each action's enabled flag mirrors the kernel's status for one edit flag. For example,
        // Paste is enabled only when getEditStatus(EDIT_ACTION_PASTE) returns true.
        m_copy.setEnabled(m_chat.getEditStatus(IChatKernel.EDIT_ACTION_COPY));
        m_cut.setEnabled(m_chat.getEditStatus(IChatKernel.EDIT_ACTION_CUT));
        m_paste.setEnabled(m_chat.getEditStatus(IChatKernel.EDIT_ACTION_PASTE));
        m_selectAll.setEnabled(m_chat.getEditStatus(IChatKernel.EDIT_ACTION_SELALL));

        // The event fires after all four flags are updated, so a sink handler that reads the
        // actions sees the new states.
        on_copy_cut_paste_status_changed();
    }

    public void showURL(String url)
    {
        m_chatSink.showURL(url);
    }

    //###################################################################
    //
    //###################################################################
    // use faq
    private boolean _use_faq;
    // use faq
    public void setUseFAQ(boolean use) 		
    { 
        _use_faq = use; 
    }
    public boolean isUseFAQ()               
    { 
        return _use_faq; 
    }

    // SERVICE: UserTypingIndMax
    private int _max_uti;
    // max user typing ind( s)
    public void setTypingIndMax(int time)	
    { 
        // The value is stored without any range check.
        _max_uti = time; 
    }
    public int getTypingIndMax()	
    { 
        return _max_uti; 
    }

    // srv recv msg
    private boolean _svc_recv_msg;
    // service recv msg
    public void setSvcRecvMsg(boolean svc_recv_msg) 	
    { 
        _svc_recv_msg = svc_recv_msg; 
    }
    public boolean isSvcRecvMsg()                       
    { 
        return _svc_recv_msg; 
    }

    //=================================================================================
    class ChatEvent implements Runnable
    {
        /**
         * The event code and its payload are passed unchanged to OnChatEvent.
         */
        int     _id;
        Object  _data;

        ChatEvent(int id, Object data)
        {
            _id     = id;
            _data   = data;
            
            // Construction dispatches the event. On the Swing event thread it is delivered at
            // once; from any other thread it is queued with invokeLater. Either way the sink is
            // called on the event thread, and callers just create the object and discard it.
            if(SwingUtilities.isEventDispatchThread())
            {
                run();
            }
            else
            {
                SwingUtilities.invokeLater(this);
            }
        }

        public void run()
        {
            // The connection is checked when the event runs, not when it is created, so a queued
            // event is dropped if the kernel disconnects in between.
            if(m_chat.isConnected())
            {
                m_chatSink.OnChatEvent(_id, _data);
            }
        }
    }

    public void on_enroll_confirmed()
    {
        // This is logged only if LOG_LEVEL is at least 1; with the default of 0 nothing is
        // written.
        DumpMsg(1, "### on_enroll_confirmed()");

        // Unlike the ChatEvent path, this reaches the sink synchronously on the caller's thread
        // and skips the connection check.
        m_chatSink.OnChatEvent(IChatKernel_Sink.CHAT_EVT_EnrollConfirmed, null);
    }



    public void on_chat_message_received(int id, Object data)
    {
        DumpMsg(1, "### on_chat_message_coming()");

        // The id is passed straight through, so the caller chooses the event code.
        new ChatEvent(id, data);
    }

    public void on_copy_cut_paste_status_changed()
    {
        new ChatEvent(IChatKernel_Sink.CHAT_EVT_EditShortcutChanged, null);
    }

    public void on_remote_user_typing(Integer nodeID)
    {
        DumpMsg(1, "### on_remote_user_typing()");

        // Fire ChatSink Event
        new ChatEvent(IChatKernel_Sink.CHAT_EVT_UserIsTyping, nodeID);
    }

    // ÓÉÓÚÏÔÊ¾Ê±¼äµÄÌØÊâÐÔ£¬²»ÄÜÓÃEventµÄ·½Ê½£¬ÄÇÑùÓÐ¿ÉÄÜÒÀ¸½µ½´ýÇ³µÄÏûÏ¢ÉÏ£¬Ê¹
    // ËùÓÐµÄÏûÏ¢ÑÓ³Ù£¬ÐèÒªÁ¢¼´Ö´ÐÐ
    public void notify_erase_typing_ind(Object nodeID)
    {
        DumpMsg(1, "### notify_erase_typing_ind()");
        // This is delivered at once on the calling thread rather than through ChatEvent. The
        // typing indicator is therefore cleared without waiting behind queued events, and even
        // when the kernel is not connected.
        m_chatSink.OnChatEvent(IChatKernel_Sink.CHAT_EVT_UserTypingStopped, nodeID);
    }

    public void notify_modify_groups(boolean bIgnoreRoster)
    {
        DumpMsg(1, "### notify_modify_groups()");
        // The flag is boxed because OnChatEvent takes an Object payload.
        m_chatSink.OnChatEvent(IChatKernel_Sink.CHAT_EVT_NeedModifyGroups, new Boolean(bIgnoreRoster));
    }

    //###################################################################
    //	Layout¶¨Òå
    //###################################################################
    private Insets msg_margin = new Insets(0,5,0,5);
    /**
     * Works with msg_margin to set message layout: the margins default to left and right 5, top
     * and bottom 0, and the indent starts at 20.
     */
    private int MSG_INDENT = 20;

    public void     setLeftMargin(int l)
    {
        msg_margin.left     = l;
    }

    public int      getLeftMargin()
    {
        return msg_margin.left;
    }
    
    public void     setRightMargin(int l)
    {
        msg_margin.right     = l;
    }

    public int      getRightMargin()
    {
        return msg_margin.right;
    }

    public Insets   getMsgMargin()
    {
        // Returns the live Insets object, so changes made by the caller also change what
        // getLeftMargin and getRightMargin report.
        return msg_margin;
    }
    
    public    void  setMsgIndent(int indent)
    {
        MSG_INDENT = indent;
    }
    
    public    int   getMsgIndent()
    {
        return MSG_INDENT;
    }

    //###################################################################
    //	Trace & Dump
    //###################################################################
    public static void DumpMsg(String msg)
    {
        log.trace(msg);
    }
       
    public static void DumpException(Throwable e)
    {
        log.traceException(e);
    }

    /**
     * Sets the threshold for the instance DumpMsg: a message is logged only when its level is at
     * most this value.
     */
    static int LOG_LEVEL = 0;
    
    private void DumpMsg(int level, String msg)
    {
        // For example, DumpMsg(1, ...) with LOG_LEVEL 0 tests 1 <= 0, which is false, so nothing
        // is traced.
        if(level <= LOG_LEVEL)
            DumpMsg("[ChatUtil] "+msg);
    }
}
