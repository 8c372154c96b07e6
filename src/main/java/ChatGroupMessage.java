import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This chat PDU is used to represent group message
 */
class ChatGroupMessage extends ChatPDU {
	int 	_senderID;
	int 	_groupID;
	String 	_message;
	String 	_senderName;
	String 	_targetName;

	public ChatGroupMessage() {
		super("1.0", TYPE_GroupMsg);
		// Until init is called, both names stay null and the message is empty.
		_message = ""; _senderName=null;_targetName = null;
	}

    public void init(int nodeID, String senderName, int groupID, String groupName, String mesg) {
		_senderID = nodeID; _senderName = senderName;
		// The group name is kept as the target name and travels under the ReceiverName tag.
		_groupID = groupID; _targetName = groupName;
		_message = mesg;
	}

	public void fillDocument(Document doc) { //fill the xml document
		super.fillDocument(doc);
		Element root = doc.getDocumentElement(); //root for the chat pdu
		// Tag names, including their mixed case, must match those read in parseDocument. Names and
		// message pass true to appendTag, IDs pass false.
		UtilForXML.appendTag(doc, root, "sendid", ""+_senderID, false);
		UtilForXML.appendTag(doc, root, "SenderName", _senderName, true);
		UtilForXML.appendTag(doc, root, "groupid", ""+_groupID, false);
		UtilForXML.appendTag(doc, root, "ReceiverName", _targetName, true);
		UtilForXML.appendTag(doc, root, "message", _message, true);
	}

	//fill in the data fields by parsing the xml document
	protected boolean parseDocument(Document doc) {
		Element root = doc.getDocumentElement(); //root for the chat pdu
		_senderID = UtilForXML.getTagInt(root, "sendid", 0);
		_senderName = UtilForXML.getTagText(root, "SenderName");
		_groupID = UtilForXML.getTagInt(root, "groupid", 0);
		_targetName = UtilForXML.getTagText(root, "ReceiverName");
		_message = UtilForXML.getTagText(root, "message");
		// Returns true whatever tags were present.
		return true;
	}
}
