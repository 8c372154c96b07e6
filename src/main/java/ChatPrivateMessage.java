/*
 * Private chat message PDU that carries sender and receiver IDs, their names and the text.
 * fillDocument writes these as child tags under the root element that the base class set up.
 * parseDocument reads them back from a received document.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChatPrivateMessage extends ChatPDU {

    int _senderID;
    int _targetID;
    String _message; 
    String _senderName;
    String _targetName;

    /**
     * The text starts empty and the names start null until init is called.
     */
    public ChatPrivateMessage() {
        super("1.0", TYPE_PrivateMsg);
        _message = "";
        _senderName   = null;
        _targetName  = null;
    }

    public void init(int senderID, String senderName, int targetID, String targetName, String msg) {
        _senderID    = senderID;
        _senderName  = senderName;
        _targetID    = targetID;
        _targetName  = targetName;
        _message       = msg;
    }

    public void fillDocument(Document doc) {
        super.fillDocument(doc);
        Element elem = doc.getDocumentElement();
        // IDs are written as decimal text with the last flag false; names and message text use
        // true.
        UtilForXML.appendTag(doc, elem, "sendid", "" + _senderID, false); 
        UtilForXML.appendTag(doc, elem, "SenderName", _senderName, true); 
        UtilForXML.appendTag(doc, elem, "recid", "" + _targetID, false); 
        UtilForXML.appendTag(doc, elem, "ReceiverName", _targetName, true); 
        UtilForXML.appendTag(doc, elem, "message", _message, true); 
    }

    protected boolean parseDocument(Document doc) {
        Element elem = doc.getDocumentElement();
        // A missing ID tag reads as 0. Parsing always reports success.
        _senderID   = UtilForXML.getTagInt(elem, "sendid", 0);
        _senderName = UtilForXML.getTagText(elem, "SenderName");  
        _targetID    = UtilForXML.getTagInt(elem, "recid", 0);
        _targetName = UtilForXML.getTagText(elem, "ReceiverName");  
        _message = UtilForXML.getTagText(elem, "message");              
        return true;
    }

}
