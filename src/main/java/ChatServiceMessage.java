/*
 * Service message PDU carrying sender and receiver IDs plus a list of items, each holding an stype
 * and a text. fillDocument writes the IDs and then one messageinfo element per item. parseDocument
 * reads the IDs and appends one item for each messageinfo element it finds. Items can also be
 * added directly with addMsgItem before filling.
 */
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ChatServiceMessage extends ChatPDU {

    int _sender_id;
    int _target_id;
    private Vector _msgs;
    private static final String TAG_MESSAGEINFO = "messageinfo"; 
    private static final String TAG_STYPE = "stype";

    public ChatServiceMessage() {
        super("1.0", TYPE_ServiceMsg);
        _msgs = new Vector();
    }

    public void init(int senderID, int targetID) {
        _sender_id = senderID;
        _target_id = targetID;
    }

    public void addMsgItem(ChatSvcMsgItem msgItem) {
        _msgs.add(msgItem);
    }
    
    public int getMsgItemCount() {
        return _msgs.size();
    }
    
    /**
     * An out-of-range index gives a new empty item with stype 0 rather than null.
     */
    public ChatSvcMsgItem getMsgItemAt(int i) {
        if(i >= 0 && i < _msgs.size())
            return (ChatSvcMsgItem)_msgs.get(i);
        else
            return new ChatSvcMsgItem(0, "");
    }

    public void fillDocument(Document doc) {
        super.fillDocument(doc);
        Element rootElem = doc.getDocumentElement();
        UtilForXML.appendTag(doc, rootElem, "sendid", "" + _sender_id, false); 
        UtilForXML.appendTag(doc, rootElem, "recid", "" + _target_id, false); 
        for(int i = 0; i < _msgs.size(); i++) {
            ChatSvcMsgItem msgItem = this.getMsgItemAt(i);
            Element thisElem = doc.createElement(TAG_MESSAGEINFO);
            rootElem.appendChild(thisElem);
            UtilForXML.appendTag(doc, thisElem, TAG_STYPE, "" + msgItem.stype(), false); 
            // Items with stype 6 are written with the last flag false; every other type uses true.
            boolean bURL = (msgItem.stype() == 6);
            UtilForXML.appendTag(doc, thisElem, "message", msgItem.getMessage(), (bURL==false) ); 
        }
    }

    protected boolean parseDocument(Document doc) {
        Element rootElem = doc.getDocumentElement();
        _sender_id  = UtilForXML.getTagInt(rootElem, "sendid", 0);
        _target_id   = UtilForXML.getTagInt(rootElem, "recid", 0);
        // getElementsByTagName matches messageinfo elements at any depth below the root.
        NodeList nodes = rootElem.getElementsByTagName(TAG_MESSAGEINFO);
        if(nodes == null)
            return false;
        int stype = 0;
        String s = "";
        for(int i = 0; i < nodes.getLength(); i++) {
            Element thisElem = (Element)nodes.item(i);
            stype = UtilForXML.getTagInt(thisElem, TAG_STYPE, 0);
            s = UtilForXML.getTagText(thisElem, "message");
            // Parsed items are appended, so any items already in the list stay in front of them.
            addMsgItem( new ChatSvcMsgItem(stype, s) );
        }
        return true;
    }

}
