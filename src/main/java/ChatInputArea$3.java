import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** 
 * Inner class to handle <code>MouseEvent</code>s
 */
class ChatInputArea$3 extends MouseAdapter {
	private final ChatInputArea this$0;

	ChatInputArea$3(ChatInputArea this$0) {
		this.this$0 = this$0;
	}

	public void mousePressed(MouseEvent me) {
		if(!this$0.isEnabled()) return;
		if(!this$0.hasFocus()) this$0.requestFocus();
	}
	public void mouseReleased(MouseEvent me) {
		if(!this$0.isEnabled()) return;
		this$0.m_util.updateActions();
		if(this$0.m_dragged)
			this$0.m_dragged = false;
		// The right-button menu opens after the edit actions are refreshed.
		if(MySystem.isRightMouseClick(me.getModifiers()))
			this$0.m_util.popupMenu(me);
	}
	public void mouseClicked(MouseEvent me) {
		if(me.isAltDown() && me.isControlDown() &&
			me.getClickCount()==2
		) { // change log level
			// A Ctrl+Alt double click cycles the log level 0, 1, 2, 3, 0; for example, 3 becomes
			// 0.
			ChatUtil.LOG_LEVEL = ((ChatUtil.LOG_LEVEL + 1) % 4);
			System.out.println("<atlchat>Chat log level:"+ChatUtil.LOG_LEVEL);
			return;
		}
	}
}
