import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/** 
 * Inner class to handle <code>KeyEvent</code>s
 */
class ChatInputArea$2 extends KeyAdapter {
	private final ChatInputArea this$0;

	ChatInputArea$2(ChatInputArea this$0) {
		this.this$0 = this$0;
	}

	public void keyTyped(KeyEvent ke) {
		if(!this$0.isEnabled()) return;
		long currTime = System.currentTimeMillis();
		// send the typing indication at most every 3 seconds
		if ( (currTime - this$0.typingIndSentTime) > 3000L ){
			this$0.typingIndSentTime = currTime;
			this$0.m_parent.sendUserTypingIndPDU();
			this$0.m_util.updateActions();
		}
		if (ke.getKeyChar() == '\n') {
			if((ke.getModifiers() & InputEvent.CTRL_MASK)!=0) 
				return; // allow insert line feed
			// Plain Enter is swallowed by zeroing the character, so no newline is typed, and then
			// sends. Ctrl+Enter returns above.
			ke.setKeyChar((char)0);
			this$0.onSend();
		}
	}
	public void keyPressed(KeyEvent ke) {
		if(!this$0.isEnabled()) return;
		if(ke.getKeyCode() == '\n') {
			if((ke.getModifiers() & InputEvent.CTRL_MASK)!=0) {
				int caretPos = this$0.getCaretPosition();
				// Ctrl+Enter inserts the platform line separator at the caret.
				this$0.insert(Util.jLineSep(), caretPos);
				return; // allow insert line feed
			}
			// Consumed too: the toolkit's press keeps its extended key code, which still finds
			// the text area's own Enter binding.
			ke.setKeyCode((char)0);
			ke.consume();
			// On Mac OS X, Enter also sends from the key press.
			if(MySystem.IsMacOSX())
				this$0.onSend();
		}
	}
}
