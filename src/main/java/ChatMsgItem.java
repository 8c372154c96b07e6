import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

/**
 * ChatMsgItem holds a chat message together with its from/to label
 */
class ChatMsgItem extends ChatAbstractItem {
	public static final byte LABEL_TYPE_DISPLAY = 0;
	public static final byte LABEL_TYPE_PRINT = 1;
	public static final byte LABEL_TYPE_SAVE = 2;
	
	private String _from;
	private String _to;
	private String m_msg;
	private boolean _isPriv = false;
	private String _label_format_d;
	private String d_from_to = "";

    public ChatMsgItem(ChatUtil util_, String from_, String to_, String mesg, boolean bPriv_, String label_format_) {
		super(TYPE_CHAT_MSG, util_);
		_from = from_; _to= to_;_isPriv = bPriv_;
		_label_format_d = label_format_;
		m_msg = mesg;
		d_from_to = getFromToLabel(LABEL_TYPE_DISPLAY);
		if(!d_from_to.endsWith(" "))
			d_from_to += " ";
		parseMsgParas();
	}
	public void parseMsgParas() {
		try {
			BufferedReader lineReader =  
				new BufferedReader(new StringReader(m_msg));
			String line;
			boolean bHead = true;
			while ((line = lineReader.readLine()) != null) {
				if(bHead) {
					bHead = false;
					
					if(_util.isMessageFormatCompact())
						addParagraph(getChatMsgHtmlParagraph(
							d_from_to, line
						));
					else{
						addParagraph(getChatMsgHtmlParagraph(
							d_from_to, null
						));
						addParagraph(getChatMsgHtmlParagraph(
							null, line
						));
					}
				}
				else
					addParagraph(getChatMsgHtmlParagraph(
						null, line
					));
			}
		} catch (Throwable t) {
		  t.printStackTrace();
		}
	}
	public void appendMessageNewLine(String appendMsg_) {
		m_msg += Util.jLineSep() + appendMsg_;
		addParagraph(getChatMsgHtmlParagraph(null, appendMsg_));
	}
	public void writeMessageTo(Writer dbgOut_) throws IOException {
		String s =  getTimeString();
		s +=getFromToLabel(LABEL_TYPE_SAVE);

		s+= "\u0009"; boolean b = false;

		try {
			BufferedReader lineReader =  
				new BufferedReader(new StringReader(m_msg));
			String line;
			while ((line = lineReader.readLine()) != null) {
				if(b)
					s += Util.lineSep;
				s+=line;
				b= true;
			}
		} catch (Throwable t) {
		  t.printStackTrace();
		}
		s+=Util.lineSep;
		dbgOut_.write(s);
	}

	public String getFromToLabel(byte labelType_ ) {
		String[] vals = {_from, _to, _util.getPrivatelyLabel() };
		String ret="";
		switch(labelType_) {
			case LABEL_TYPE_DISPLAY :
				ret = _label_format_d;
				break;
			case LABEL_TYPE_PRINT :
				String key = 
					"label.from.to";
				if(_isPriv)
					key = "label.from.to.priv";
				ret = _util.getString(key);
				break;
			case LABEL_TYPE_SAVE :
				String s = _label_format_d;
				int indxTarget = _label_format_d.indexOf("{0}");
				if(indxTarget == 0){ // {0}, > to {1}
					key = "from {0}\u000b to {1}";
					if(_isPriv)
						key += " {2}";
					key += ":";
					ret = key;
				}
				else if(indxTarget > 0){ //to {0}: {1}
					String prefix = s.substring(0, indxTarget+3);
					String suffix = s.substring(indxTarget+3);
					ret = prefix + '\u000b' + suffix;
				}
				else{ // what ever
					ret = "\u000b"+s;
				}
				break;
			default:
				break;
		}
		return  Util.getFormatString(ret, vals);
	}

	public String getMessage() {
		return m_msg;
	}
	public String getText() {
		String chatMsg;
		if(!_util.isMessageFormatCompact()) {
			chatMsg = d_from_to
				+ Util.jLineSep() + m_msg;
		} else {
			chatMsg = d_from_to + m_msg;
		}
		return chatMsg;
	}
	public String toString() {
		return getText();
	}
	private void DumpMsg(int level_, String s) {
			if(level_ <= ChatUtil.LOG_LEVEL)
				ChatUtil.DumpMsg("[ChatMsgItem] "+s);
	}
}
