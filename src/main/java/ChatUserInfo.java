/*
 * An XML PDU carrying a user ID and name: init sets them, fillDocument writes them as uid and un
 * tags, and parseDocument reads them back.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChatUserInfo extends ChatPDU
{
  // APE user ID
  int _apeUserID;
  // APE user name
  String _userName = "";

  public ChatUserInfo()
  {
    super("1.0", TYPE_UserInfo);
  }

  public void init(int userID, String userName)
  {
    _apeUserID = userID;
    _userName = userName;
  }

  public void fillDocument(Document doc)
  {
    super.fillDocument(doc);

    Element root = doc.getDocumentElement();
    UtilForXML.appendTag(doc, root, "uid", "" + _apeUserID, false);
    UtilForXML.appendTag(doc, root, "un", _userName, true);
  }

  protected boolean parseDocument(Document doc)
  {
    boolean result = true;

    Element root = doc.getDocumentElement();
    // A missing uid tag reads as 0.
    _apeUserID = UtilForXML.getTagInt(root, "uid", 0);
    _userName = UtilForXML.getTagText(root, "un");

    return result;
  }
}
