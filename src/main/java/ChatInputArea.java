/*
 * Swing text area for typing chat messages, which starts with greyed "type.here" placeholder text
 * that is cleared on first focus. Enter sends the text through onSend to the kernel, Ctrl+Enter
 * inserts a line break, and keystrokes send a typing indication at most once every 3 seconds. The
 * Send button also calls onSend through actionPerformed. Changes in focus or enablement, and mouse
 * releases, call the util's updateActions, whose state can be read from canCut, canPaste and
 * canSelect. A focus request made while the area is disabled is remembered and applied when it is
 * enabled again.
 */
import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTextArea;

class ChatInputArea extends JTextArea implements ActionListener {
	ChatKernel m_parent;
	private JButton		m_btnSend;
	ChatUtil m_util;
	/**
	 * Stays true while the placeholder is shown. The overriding setText clears it on its first
	 * call.
	 */
	boolean m_bSetTypeHereText = true; // by default, show the"type here" string
    public ChatInputArea(ChatKernel parent, LimitedDocument document, JButton btnSend) { 
		super(document);
		m_parent = parent;
		m_btnSend = btnSend;
		m_util = m_parent.getUtil();
		// Calls super.setText directly so the override does not clear the placeholder flag or turn
		// the text black.
		super.setText(ChatUtil.getString("type.here"));
    	setForeground(new Color(153, 153, 153));
		setSelectionColor(Util.DARK_BLUE);
		setSelectedTextColor(Color.WHITE);

		setEditable(true);
		setLineWrap(true);
		setWrapStyleWord(true);
		setTabSize(4);
				
		// Handles FocusEvents.
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent fe) {
				// The first focus goes through the overriding setText, which drops the flag and
				// switches to black text.
				if(m_bSetTypeHereText)
					setText("");
				m_util.updateActions();
			}
			public void focusLost(FocusEvent fe) {
				m_util.updateActions();
			}
		});
		// Handles KeyEvents.
		addKeyListener(new KeyAdapter() {
			public void keyTyped(KeyEvent ke) {
				if(!isEnabled()) return;
				long currTime = System.currentTimeMillis();
				// send the typing indication at most every 3 seconds
				if ( (currTime - typingIndSentTime) > TIME_DELAY_3000_MS ){
					typingIndSentTime = currTime;
					m_parent.sendUserTypingIndPDU();
					m_util.updateActions();
				}
				if (ke.getKeyChar() == '\n') {
					if((ke.getModifiers() & InputEvent.CTRL_MASK)!=0) 
						return; // allow insert line feed
					// Zeroing the character keeps the newline out of the text before the area is
					// cleared by onSend.
					ke.setKeyChar((char)0);
					onSend();
				}
			}
			public void keyPressed(KeyEvent ke) {
				if(!isEnabled()) return;
				// '\n' is 10, the same value as KeyEvent.VK_ENTER.
				if(ke.getKeyCode() == '\n') {
					if((ke.getModifiers() & InputEvent.CTRL_MASK)!=0) {
						int caretPos = getCaretPosition();
						insert(Util.jLineSep(), caretPos);
						return; // allow insert line feed
					}
					// Consumed too: the toolkit's press keeps its extended key code, which still finds
					// the text area's own Enter binding.
					ke.setKeyCode((char)0);
					ke.consume();
					// On Mac OS X the send happens here on key press; other platforms send from
					// keyTyped.
					if(MySystem.IsMacOSX())
						onSend();
				}
			}
		});
		// Handles MouseEvents.
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent me) {
				if(!isEnabled()) return;
				if(!hasFocus()) requestFocus();
			}
			public void mouseReleased(MouseEvent me) {
				if(!isEnabled()) return;
				m_util.updateActions();
				if(m_dragged)
					m_dragged = false;
				if(MySystem.isRightMouseClick(me.getModifiers()))
					m_util.popupMenu(me);
			}
			public void mouseClicked(MouseEvent me) {
				if(me.isAltDown() && me.isControlDown() &&
					me.getClickCount()==2
				) { // change log level
					// A Ctrl+Alt double-click cycles the log level 0, 1, 2, 3 and back to 0.
					ChatUtil.LOG_LEVEL = ((ChatUtil.LOG_LEVEL + 1) % 4);
					System.out.println("<atlchat>Chat log level:"+ChatUtil.LOG_LEVEL);
					return;
				}
			}
		});
		m_btnSend.addActionListener(this);
	}
	/**
	 * After the first call, later text counts as real input and is sent by onSend.
	 */
	public void setText(String s) {
		super.setText(s);
		if(m_bSetTypeHereText) {
			m_bSetTypeHereText = false;
			super.setForeground(Color.black);
		}
	}
	private boolean m_bReqFocus = false;
	/**
	 * While disabled, only the request is stored; setEnabled(true) replays it. The caret moves to
	 * the end of the existing text.
	 */
	public void setInputFocus() {
		if(!isEnabled()) { // pause message input
			m_bReqFocus = true;
			return;
		}
		requestFocus();
		setCaretPosition(getText().length());
	}
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if(enabled && m_bReqFocus) { // pause message input ended
			setInputFocus();
			m_bReqFocus = false;
		}
		m_util.updateActions();
	}
	public void actionPerformed(ActionEvent ae) {
		Object src = ae.getSource();
		if(	src.equals(m_btnSend) ){
			onSend();
		}
	}
	/**
	 * Does nothing when the Send button is disabled. Placeholder or empty text is not sent, but
	 * the area is still cleared and refocused.
	 */
	final void onSend(){
		if(!m_btnSend.isEnabled()) return;
		String s = this.getText();
		if(!m_bSetTypeHereText && s.length() > 0) {
			m_parent.onSend(s);
		}
		this.setText("");
		this.requestFocus();
	}
	public boolean canCut() {
		if(!hasFocus()) return false;
		String selText = getSelectedText();
		if(selText!=null && selText.length()>0)
			return true;
		return false;
	}
	/**
	 * True only when focused and the clipboard holds a non-empty string. Any exception, including
	 * IllegalStateException when the clipboard is unavailable, gives false.
	 */
	public boolean canPaste() {
		if(!hasFocus()) return false;
		boolean bRet = false;
		Transferable content = null;
		String s;
		Clipboard board = getToolkit().getSystemClipboard();
		try {
			content = board.getContents(this);
			if(content == null) 
				bRet =  false;
			else if(
				content.isDataFlavorSupported(
					DataFlavor.stringFlavor
				)
			) {
				s = (String)content.getTransferData(
					DataFlavor.stringFlavor
				);
				bRet =  s!=null && s.length()>0;
			}
		}
		catch (java.lang.IllegalStateException ise) { // cp was taken by others
			return false;
		}
		catch(Exception e) {
			return false;
		}
		return bRet;
	}
	/**
	 * True when there is text and not all of it is selected. For example, "abc" with "ab" selected
	 * gives 2 < 3, so true.
	 */
	public boolean canSelect() {
		if(!hasFocus()) return false;
		String s = getText();
		String selText = getSelectedText();
		if(s.length()>0 && (selText ==null || selText.length() < s.length()))
			return true;
		return false;
	}
	boolean m_dragged = false;
	private static final int TIME_DELAY_3000_MS = 3000;
    long typingIndSentTime;
	private void DumpMsg(int level_, String s) {
		if(level_ <= ChatUtil.LOG_LEVEL)
			ChatUtil.DumpMsg("[ChatInputArea] "+s);
	}
}
