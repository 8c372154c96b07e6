/*
 * Declares what the host application provides to the chat code: role configuration, the main
 * frame, URL display, feature switches, and a single OnChatEvent callback keyed by the CHAT_EVT_
 * codes 1 to 6.
 */
import javax.swing.JFrame;

public interface IChatKernel_Sink
{
    // Config Api
    int  base_role();
    int  all_roleset();

    // UI相关
    JFrame  GetMainFrame();
    void    showURL(String url);
    boolean isUseUserType();

    static final int CHAT_EVT_MsgReceived           = 1;
    static final int CHAT_EVT_EditShortcutChanged   = 2;
    static final int CHAT_EVT_UserIsTyping          = 3;
    static final int CHAT_EVT_UserTypingStopped     = 4;
    static final int CHAT_EVT_NeedModifyGroups      = 5;
    static final int CHAT_EVT_EnrollConfirmed       = 6;
    
    void OnChatEvent(int event_code, Object data);
    
    // Feature Control
    boolean isShowSendTo(); 
    boolean canSelectAttendee();
}
