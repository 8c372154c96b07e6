/*
 * Carries a list of quick phrases as an XML PDU. fillDocument writes one faq element per item
 * under the root, holding the item's list position, name and text. parseDocument reads every faq
 * element back into a new item and appends it to the list.
 */
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ChatFaqData extends ChatPDU{
    private static final String TAG_FAQ = "faq";
    private static final String TAG_INDEX = "index";
    private static final String TAG_FAQN = "faqn";
    private static final String TAG_FAQC = "faqc";
    /**
     * Live list returned by getItems; both addItem and parseDocument append to it.
     */
    private Vector _faqs;

    public ChatFaqData(){
        super("1.0", TYPE_FaqData);
        _faqs = new Vector();
    }

    public Vector getItems(){
        return _faqs;
    }

    public void addItem(ChatFaqItem faqItem){
        _faqs.add(faqItem);
    }

    public void fillDocument(Document doc) {
        super.fillDocument(doc);
        Element root = doc.getDocumentElement();

        for (int i = 0; i < _faqs.size(); i++) {
            Element faqElement = doc.createElement(TAG_FAQ);
            root.appendChild(faqElement);

            ChatFaqItem faqItem = (ChatFaqItem) _faqs.get(i);
            // The index written is the item's position in the list, not its _index field.
            UtilForXML.appendTag(doc, faqElement, TAG_INDEX, "" + i, false);
            UtilForXML.appendTag(doc, faqElement, TAG_FAQN, faqItem._name, true);
            UtilForXML.appendTag(doc, faqElement, TAG_FAQC, faqItem._value, true);
        }
    }

    protected boolean parseDocument(Document doc) {
        Element root = doc.getDocumentElement();
        NodeList faqNodeList = root.getElementsByTagName(TAG_FAQ);
        // Only a null node list counts as failure; a document with no faq elements returns true
        // and adds no items.
        if(faqNodeList == null){
            return false;
        }
        
        for(int i = 0; i < faqNodeList.getLength(); i++){
            ChatFaqItem faqItem = new ChatFaqItem();
            Element faqElement = (Element) faqNodeList.item(i);
            // A missing index reads as 0.
            faqItem._index = UtilForXML.getTagInt(faqElement, TAG_INDEX, 0);
            faqItem._name = UtilForXML.getTagText(faqElement, TAG_FAQN);
            faqItem._value = UtilForXML.getTagText(faqElement, TAG_FAQC);
            addItem(faqItem);
        }

        return true;
    }
}
