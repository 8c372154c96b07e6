/*
 * Carries a user's first name, last name, phone and e-mail as an XML PDU. fillDocument writes the
 * four values as tags under the root, and parseDocument reads them back from there.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ChatFaqUserInfo extends ChatPDU {
    private static final String TAG_FUI_FNAME = "fname";
    private static final String TAG_FUI_LNAME = "lname";
    private static final String TAG_FUI_PHONE = "phone";
    private static final String TAG_FUI_EMAIL = "email";

    /**
     * Fields start as empty strings; init overwrites all four, nulls included.
     */
    String _fname = ""; //first name
    String _lname = ""; //last name
    String _phone = ""; //phone
    String _email = ""; //email

    public ChatFaqUserInfo() {
        super("1.0", TYPE_FaqUserInfo);
    }

    public void init(String fname, String lname, String phone, String email) {
        _fname = fname;
        _lname = lname;
        _phone = phone;
        _email = email;
    }

    public void fillDocument(Document doc) {
        super.fillDocument(doc);

        Element root = doc.getDocumentElement();

        UtilForXML.appendTag(doc, root, TAG_FUI_FNAME, _fname, true);
        UtilForXML.appendTag(doc, root, TAG_FUI_LNAME, _lname, true);
        UtilForXML.appendTag(doc, root, TAG_FUI_PHONE, _phone, false);
        UtilForXML.appendTag(doc, root, TAG_FUI_EMAIL, _email, true);
    }

    /**
     * Overwrites all four fields with whatever getTagText returns for each tag, and always reports
     * success.
     */
    protected boolean parseDocument(Document doc) {
        Element root = doc.getDocumentElement();

        _fname = UtilForXML.getTagText(root, TAG_FUI_FNAME);
        _lname = UtilForXML.getTagText(root, TAG_FUI_LNAME);
        _phone = UtilForXML.getTagText(root, TAG_FUI_PHONE);
        _email = UtilForXML.getTagText(root, TAG_FUI_EMAIL);

        return true;
    }
}
