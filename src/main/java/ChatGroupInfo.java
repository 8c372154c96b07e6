import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tell client the current group states: group handle and group name
 */
class ChatGroupInfo extends ChatPDU {
	int 	_groupHandle;
	String 	_groupName = "unknown group";

	public ChatGroupInfo() {
		// Tag names written in fillDocument must match the ones parseDocument reads back, or the
		// value is lost in the round trip.
		super("1.0", TYPE_GroupInfo);
	}

    public void init(
		int groupHandle, String groupName // init the group
	) {
		_groupHandle = groupHandle; _groupName = groupName;
	}

	public void fillDocument(Document doc) { //fill the xml document
		super.fillDocument(doc);
		Element root = doc.getDocumentElement(); //root for the ChatGroupInfo
		UtilForXML.appendTag(doc, root, "grouphandle", ""+_groupHandle, false);
		UtilForXML.appendTag(doc, root, "groupname", _groupName, false);
	}

	//fill in the data fields by parsing the xml document
	protected boolean parseDocument(Document doc) {
		Element root = doc.getDocumentElement(); //root for the chat pdu
		_groupHandle = UtilForXML.getTagInt(root, "grouphandle", 0);
		_groupName = UtilForXML.getTagText(root, "groupname");
		// Always reports success, even when the tags are absent.
		return true;
	}
}
