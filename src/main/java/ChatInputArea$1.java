import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/** 
 * Inner class to handle <code>FocusEvent</code>s
 */
class ChatInputArea$1 extends FocusAdapter {
	private final ChatInputArea this$0;

	ChatInputArea$1(ChatInputArea this$0) {
		this.this$0 = this$0;
	}

	public void focusGained(FocusEvent fe) {
		// The first focus clears the placeholder. setText also resets the flag, so this runs once.
		if(this$0.m_bSetTypeHereText)
			this$0.setText("");
		this$0.m_util.updateActions();
	}
	public void focusLost(FocusEvent fe) {
		this$0.m_util.updateActions();
	}
}
