/*
 * Carries a chat user's state as an XML PDU. init copies a ChatUser into the fields, fillDocument
 * writes them as tags under the root, parseDocument reads them back on the receiving side, and
 * updateUser applies them to a local ChatUser. Whether the role set or the user type travels is
 * chosen by the useUserType flag given to init and to updateUser.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChatUserApeInfo extends ChatPDU
{
  // NodeID
  int _nodeID;
  // Name
  String _userName = "";
  // Visible
  boolean _isVisible;
  // UserType
  boolean _useUserType;
  // Role
  int _roleSet;
  // User Type
  int _userType;
  // Optional GuestID
  int _guestID;
  // User Info.
  String _uiFName = "";
  String _uiLName = "";
  String _uiPhone = "";
  String _uiEmail = "";

  public ChatUserApeInfo()
  {
    super("1.0", TYPE_ApeInfo);
  }

  public void init(ChatUser user, boolean useUserType)
  {
    _nodeID = user.node_id;
    _userName =  user.name();
    _isVisible = user.isVisible();
    _useUserType = useUserType;
    _roleSet = user.roleSet();
    _userType = user.getUserType();
    _guestID = user.getGuestID();
    ChatFaqUserInfo fui = user.getFaqInfo();
    _uiFName = fui._fname;
    _uiLName = fui._lname;
    _uiPhone = fui._phone;
    _uiEmail = fui._email;
  }

  public void fillDocument(Document doc)
  {
    super.fillDocument(doc);

    Element root = doc.getDocumentElement();
    UtilForXML.appendTag(doc, root, "NodeID", "" + _nodeID, false);
    UtilForXML.appendTag(doc, root, "UserName", _userName, true);
    UtilForXML.appendTag(doc, root, "Visible", _isVisible ? "1" : "0", false);

    // Only one of RoleSet or UserType is written, so the receiver must pass the same flag to
    // updateUser to apply the value that was actually sent.
    if(!_useUserType)
      UtilForXML.appendTag(doc, root, "RoleSet", "" + _roleSet, false);
    else
      UtilForXML.appendTag(doc, root, "UserType", "" + _userType, false);

    // Guest IDs 0 and -1 are left out, and a reader that finds no tag gets 0.
    if(_guestID != 0 && _guestID != -1)
      UtilForXML.appendTag(doc, root, "GuestID", "" + _guestID, false);

    // An empty contact field produces no tag at all.
    if(_uiFName.length() > 0)
      UtilForXML.appendTag(doc, root, "FName", _uiFName, true);
    if(_uiLName.length() > 0)
      UtilForXML.appendTag(doc, root, "LName", _uiLName, true);
    if(_uiPhone.length() > 0)
      UtilForXML.appendTag(doc, root, "Phone", _uiPhone, false);
    if(_uiEmail.length() > 0)
      UtilForXML.appendTag(doc, root, "Email", _uiEmail, true);
  }

  protected boolean parseDocument(Document doc)
  {
    boolean result = true;

    Element root = doc.getDocumentElement();
    _nodeID = UtilForXML.getTagInt(root, "NodeID", 0);
    _userName = UtilForXML.getTagText(root, "UserName");
    _isVisible = "1".equals(UtilForXML.getTagText(root, "Visible"));
    _roleSet = UtilForXML.getTagInt(root, "RoleSet", 0);
    // Both tags are read whatever was sent; a missing UserType defaults to 3, which setUserType
    // maps to the customer role 8.
    _userType = UtilForXML.getTagInt(root, "UserType", 3);
    _guestID = UtilForXML.getTagInt(root, "GuestID", 0);
    _uiFName = UtilForXML.getTagText(root, "FName");
    _uiLName = UtilForXML.getTagText(root, "LName");
    _uiPhone = UtilForXML.getTagText(root, "Phone");
    _uiEmail = UtilForXML.getTagText(root, "Email");

    return result;
  }

  public void updateUser(ChatUser user, boolean useUserType)
  {
    user.setName( _userName );
    user.setVisible( _isVisible );
    // The argument replaces any flag set by init, so the caller alone decides which of the two
    // parsed values is applied.
    _useUserType = useUserType;
    if(!_useUserType)
    {
      user.setRoleSet( _roleSet );
    }
    else
    {
      user.setUserType( _userType );
    }
    user.setGuestID( _guestID);
    user.getFaqInfo().init(_uiFName, _uiLName, _uiPhone, _uiEmail );
  }
}
