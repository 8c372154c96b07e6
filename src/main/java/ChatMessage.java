/*
 * Chat PDU that carries message items from one node id to a target id. fillDocument adds, after
 * the base class content, a messages element with from/to attributes and one item child per
 * message, holding a type attribute and CDATA text. parseDocument reads the first messages element
 * back and appends its items to the same vector, so items already present are kept.
 */
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * This chat PDU is used to represent chat message.
 * 
 * <messages from="1" to="2">
 *   <item type="0">Hello, everybody.</item>
 *   <item type="0">Nice to see you.</item>
 * </messages>
 */
class ChatMessage extends ChatPDU {
	private static final String TAG_MESSAGES = "messages";
	private static final String ATTR_FROM = "from";
	private static final String ATTR_TO = "to";
	private static final String TAG_ITEM = "item";
	private static final String ATTR_TYPE = "type";
	
	int _from_nid;
	int _target_id; // message target ID
	private Vector _msgs;

	public ChatMessage() {
		super("1.0", TYPE_ChatMessage);
		_msgs = new Vector();
	}

    public void init(int from_nid_, int to_id__) {
		_from_nid = from_nid_;
		_target_id = to_id__;
	}
	public void addMsgItem(ChatSvcMsgItem msg_ ) {
		_msgs.add(msg_);
	}
	public int getMsgItemCount() {
		return  _msgs.size();
	}
	/**
	 * An out-of-range index returns a new empty item of type 0 instead of throwing.
	 */
	public ChatSvcMsgItem getMsgItemAt(int i) {
		if(i < 0 || i >= _msgs.size())
			return new ChatSvcMsgItem(0, "");
		return (ChatSvcMsgItem)_msgs.get(i);
	}
	public void fillDocument(Document doc) { //fill the xml document
		super.fillDocument(doc);
		Element root = doc.getDocumentElement(); //root for the ChatMessage
		Element elMsgs =  doc.createElement(TAG_MESSAGES);
		root.appendChild( elMsgs );
		elMsgs.setAttribute(ATTR_FROM, ""+_from_nid);
		elMsgs.setAttribute(ATTR_TO, ""+_target_id );
		Element item; ChatSvcMsgItem itemData;
		for(int i=0; i< getMsgItemCount(); i++ ){
			itemData = getMsgItemAt(i);
			item = doc.createElement(TAG_ITEM);
			elMsgs.appendChild( item );
			item.setAttribute(ATTR_TYPE, (itemData.stype()+""));
			item.appendChild( doc.createCDATASection(itemData.getMessage() ) );
		}
	}
	//fill in the data fields by parsing the xml document
	protected boolean parseDocument(Document doc) {
		Element root = doc.getDocumentElement(); //root for the ChatMessage
		// getElementsByTagName searches all descendants of the root and the first match is used.
		// The method returns false when there is none.
		NodeList elMsgs =  root.getElementsByTagName(TAG_MESSAGES);
		if(elMsgs == null || elMsgs.getLength()<1){
			return false;
		}
		Element elMessages = (Element)elMsgs.item(0);
		String valStr = elMessages.getAttribute(ATTR_FROM);
		// Missing or unparsable ids fall back to 0 through the default passed to Util.getDefInt.
		_from_nid = Util.getDefInt(valStr, 0);
		DumpMsg(1, "attribute: from = "+_from_nid);

		valStr = elMessages.getAttribute(ATTR_TO);
		_target_id = Util.getDefInt(valStr, 0);
		DumpMsg(1, "attribute: to = "+_target_id);

		NodeList items =  elMessages.getChildNodes();
		Element item; ChatSvcMsgItem itemData; int type=0;
		// Every child node is cast to Element and read through its first child node. Whitespace
		// text between items would throw ClassCastException, and an empty item would throw
		// NullPointerException.
		for(int i=0; i< items.getLength(); i++ ){
			item = (Element)items.item(i);
			valStr = item.getAttribute(ATTR_TYPE);
			type  = Util.getDefInt(valStr, 0);
			DumpMsg(1, "attribute: item type = "+type);
			String content = item.getChildNodes().item(0).getNodeValue();
			DumpMsg(1, "item content ="+content);
			itemData = new ChatSvcMsgItem(type, content);
			_msgs.add(itemData);
		}
		return true;
	}

	private void DumpMsg(int level_, String s) {
			if(level_ <= ChatUtil.LOG_LEVEL)
				ChatUtil.DumpMsg("[ChatMessage]"+s);
	}
}
