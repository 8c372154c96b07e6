import java.awt.Color;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextArea;

/**
 * Input box that shows a grey placeholder until its first setText. It sends on the send button or
 * Enter and answers the edit-menu queries canCut, canPaste and canSelect.
 */
class ChatInputArea extends JTextArea implements ActionListener {
	ChatKernel m_parent;
	private JButton		m_btnSend;
	ChatUtil m_util;
	boolean m_bSetTypeHereText = true; // by default, show the"type here" string
    public ChatInputArea(ChatKernel parent, LimitedDocument document, JButton btnSend) { 
		super(document);
		m_parent = parent;
		m_btnSend = btnSend;
		m_util = m_parent.getUtil();
		// Uses super.setText so the placeholder is shown without clearing m_bSetTypeHereText.
		super.setText(ChatUtil.getString("type.here"));
    	setForeground(new Color(153, 153, 153));
		setSelectionColor(Util.DARK_BLUE);
		setSelectedTextColor(Color.WHITE);

		setEditable(true);
		setLineWrap(true);
		setWrapStyleWord(true);
		setTabSize(4);
				
		addFocusListener(new ChatInputArea$1(this));
		addKeyListener(new ChatInputArea$2(this));
		addMouseListener(new ChatInputArea$3(this));
		m_btnSend.addActionListener(this);
	}
	public void setText(String s) {
		super.setText(s);
		// The first setText through this class, including the clear on focus, drops the
		// placeholder state and turns the text black. Later calls change only the text.
		if(m_bSetTypeHereText) {
			m_bSetTypeHereText = false;
			super.setForeground(Color.black);
		}
	}
	private boolean m_bReqFocus = false;
	/**
	 * While disabled, the request is remembered and replayed by setEnabled(true).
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
	final void onSend(){
		if(!m_btnSend.isEnabled()) return;
		String s = this.getText();
		// The placeholder and empty input are never sent, but the box is still cleared.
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
	public boolean canPaste() {
		if(!hasFocus()) return false;
		boolean bRet = false;
		Transferable content = null;
		String s;
		// Reading the clipboard can throw while another application holds it. Any failure counts
		// as nothing to paste.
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
	public boolean canSelect() {
		if(!hasFocus()) return false;
		String s = getText();
		String selText = getSelectedText();
		// Select all is offered only when not all text is already selected.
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
