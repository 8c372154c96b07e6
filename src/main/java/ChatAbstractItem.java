/*
 * Base for chat log entries that hold a creation time, a kind byte (chat or service message), an
 * ordering ID and a list of HTML paragraphs built by the static factory helpers. Subclasses supply
 * the plain text and the writer output. addParasToHtmlDoc appends the stored paragraphs to the end
 * of a Swing HTMLDocument one after another and gives each zero spacing above and below. The
 * formatted time is computed once and then cached, unless setTimeString supplied it first.
 */
import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

public abstract class ChatAbstractItem implements Comparable {

    /**
     * The trailing spaces are part of the pattern, so every formatted time string ends with its
     * own gap before whatever text follows it.
     */
    public final static String TIMEFORMAT_FOR_EN_US = "MM/dd/yyyy    hh:mm:ss aa    ";

    static final byte TYPE_CHAT_MSG = 1;
    static final byte TYPE_SVC_MSG = 2;

    private byte _type;
    private Date _time;
    private String _strDataTime;

    ChatUtil _util = null;

    /**
     * Document length at the start of the latest addParasToHtmlDoc call; it is written there and
     * not read anywhere else in this class.
     */
    private int _offset;

    private Vector _para_list;

    /**
     * Ordering key for compareTo; zero means unset.
     */
    private int _cacheID;

    public static String font_name="Arial";

    /**
     * Constructor
     */
    public ChatAbstractItem(byte type, ChatUtil u) {
	_type = type;
        _util = u;
	_time = new Date();
	_para_list = new Vector();
    }

    public void setCacheID(int id) {
	_cacheID = id;
    }

    public int getCacheID() {
	return _cacheID;
    }

    /**
     * Orders by cacheID only when both IDs are non-zero and differ: 5 against 9 gives -1, while 0
     * against 9 or 7 against 7 gives 0, so an item without an ID ties with every item. A non-item
     * argument fails the cast with ClassCastException.
     */
    public int compareTo(Object obj) {
	ChatAbstractItem comparedItem;

	comparedItem = (ChatAbstractItem) obj;

	if ((_cacheID != 0 && comparedItem._cacheID != 0) && _cacheID != comparedItem._cacheID) {
	    return (_cacheID > comparedItem._cacheID) ? 1 : -1;
	}
	else {
	    return 0;
	}
    }

    public boolean isChatMsg() {
	return _type == TYPE_CHAT_MSG;
    }

    public boolean isSvcMsg() {
	return _type == TYPE_SVC_MSG;
    }

    public String getTimeString() {
	// A cached string wins, so a value given to setTimeString is returned as is and _time is not
	// formatted.
	if (_strDataTime != null) return _strDataTime;

	String pattern = TIMEFORMAT_FOR_EN_US; 
	// The fixed en_US locale keeps the AM/PM marker in English whatever the default locale is.
	Locale local = new Locale("en", "US");
	SimpleDateFormat sdf = new SimpleDateFormat(pattern, local);
	_strDataTime = sdf.format(_time);
	return _strDataTime;
    }

    public void setTimeString(String strDataTime) {
	_strDataTime = strDataTime;
    }

    public void addParagraph(HtmlParagraph pr) {
	_para_list.add(pr);
    }

    public int paragraphCount() {
	return _para_list.size();
    }

    public String htmlParagraphAt(int index) {
	return ((HtmlParagraph) _para_list.get(index)).getHtmlContent();
    }

    public abstract String getText();


    public void addParasToHtmlDoc(HTMLDocument doc){
int i;
     _offset=doc.getLength();
 SimpleAttributeSet pAttr=new SimpleAttributeSet();
 
      StyleConstants.setSpaceAbove(pAttr, 0.0f);
      StyleConstants.setSpaceBelow(pAttr, 0.0f);
      StyleConstants.setLineSpacing(pAttr, 2.0f);
      StyleConstants.setLeftIndent(pAttr, 0.0f);

      // iPar marks the end of the text inserted so far. Each paragraph goes after the paragraph
      // element at that position, the growth in length becomes the range that gets the spacing,
      // and iPar then moves past it. For example, with a document length of 40 and a paragraph
      // adding 12 characters, the range 40 to 52 is styled and the next insert follows the element
      // at 52.
      int iPar=_offset;
     for (i=0;i<paragraphCount();i++) {

	String content=htmlParagraphAt(i);
        try {

          doc.insertAfterEnd(doc.getParagraphElement(iPar),  content);

            //setting paragraph obj
            int paraLen=doc.getLength()-iPar;
            // replace=false merges these spacing attributes into the attributes already on the
            // range instead of replacing them.
            doc.setParagraphAttributes(iPar,  paraLen, pAttr, false);

            //setting paragraph obj finished
              iPar+=paraLen;

           }catch (Exception e){
                        // A failure skips only this paragraph; iPar is not advanced, so the next
                        // paragraph is inserted at the same position.
                        e.printStackTrace();
           }



     }

DumpMsg(1,"End of addParasToHtmlDoc()");
    }

    public static String getHtmlColorString(Color color) {
	// toHexString gives one or two lowercase digits for 0 to 255; with padding, (5, 200, 16)
	// becomes "#05c810".
	String red = Integer.toHexString(color.getRed());
	String green = Integer.toHexString(color.getGreen());
	String blue = Integer.toHexString(color.getBlue());

	/**
	 * make a length-2 string
	 */
	if (red.length() < 2) {
	    red = "0" + red;
	}
	if (green.length() < 2) {
	    green = "0" + green;
	}
	if (blue.length() < 2) {
	    blue = "0" + blue;
	}

	return "#" + red + green + blue;
    }

    public static HtmlParagraph getHtmlParagraph(String sentense) {
    	// font_name is read at call time, so changing the static font affects only paragraphs
    	// built afterwards; HtmlParagraph fills {0} from the arguments.
    	String fmt = "<P><FONT size=\"3\" face=\""+font_name+"\">{0}</P>";
		String[] arguments = {sentense};
		return new HtmlParagraph(fmt, arguments );
    }

    public static HtmlParagraph getHtmlParagraph(String line, Color color) {
		String fmt = "<P><FONT size=\"3\" face=\""+font_name+"\" color=\"";
		String[] arguments = {line};
		fmt += getHtmlColorString(color);
		fmt += "\" >{0}</FONT></P>";
		return new HtmlParagraph(fmt, arguments );
    }

    public static HtmlParagraph getChatMsgHtmlParagraph(String from_fmt, String msg_body) {
	String fmt;

	// A sender alone yields a bold blue line, and a sender with a body puts the body after the
	// bold sender. A null sender falls back to a plain paragraph of the body.
	if (from_fmt != null && msg_body == null) {
		fmt = "<P><FONT size=\"3\" face=\""+font_name+"\" color=\"#0066CC\"><B>{0}</B></FONT></P>";
		String[] arguments1 = {from_fmt};
	    return new HtmlParagraph(fmt, arguments1 );
	}
	else if (from_fmt != null && msg_body != null) {
		fmt = "<P><FONT size=\"3\" face=\""+font_name+"\" color=\"#0066CC\"><B>{0}</B></FONT>{1}</P>";
		String[] arguments2 = {from_fmt, msg_body};
	    return new HtmlParagraph(fmt, arguments2 );
	}
	else {
	    return getHtmlParagraph(msg_body);
	}
    }

    public abstract void writeMessageTo(Writer out) throws IOException;

    private void DumpMsg(int level, String msg) {
        // Only messages whose level is at or below ChatUtil.LOG_LEVEL are printed, so level 0
        // messages show up more often than level 1.
        if (level <= ChatUtil.LOG_LEVEL) {	
            ChatUtil.DumpMsg("[ChatAbstractItem] " + msg);		
        }
    }

}
