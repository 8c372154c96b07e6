/*
 * An XML PDU telling that a sender node is typing to a target: init sets both IDs, fillDocument
 * writes them as sendid and recid tags, and parseDocument reads them back.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChatUserTypingInd extends ChatPDU
{
  // Sender node ID
  int _senderNodeID;
  // Target user ID.
  int _targetID;

  public ChatUserTypingInd()
  {
    super("1.0", TYPE_TypingInd);
  }

  public void init(int senderNodeID, int targetID)
  {
    _senderNodeID = senderNodeID;
    _targetID = targetID;
  }

  public void fillDocument(Document doc)
  {
    super.fillDocument(doc);

    Element root = doc.getDocumentElement();
    UtilForXML.appendTag(doc, root, "sendid", "" + _senderNodeID, false);
    UtilForXML.appendTag(doc, root, "recid", "" + _targetID, false);
  }

  protected boolean parseDocument(Document doc)
  {
    boolean result = true;

    Element root = doc.getDocumentElement();
    // A document without a root element fails the parse and leaves both IDs at their previous
    // values.
    if(root != null)
    {
      _senderNodeID = UtilForXML.getTagInt(root, "sendid", 0);
      _targetID = UtilForXML.getTagInt(root, "recid", 0);
    }
    else
      result = false;

    return result;
  }
}
