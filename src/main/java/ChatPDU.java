/*
 * Base class for chat protocol data units exchanged as XML whose root element is `chat`, carrying
 * a `ver` attribute and an `mtype` element. `fromByteArray` parses the bytes, uses `parseHead` to
 * check the root and version and read the type, creates the matching subclass, and lets it read
 * its own fields through `parseDocument`. Serialization goes the other way: `fillDocument` writes
 * the shared header into an empty document and `toByteArray` turns it into bytes.
 */
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class ChatPDU
{
    public static final String TAG_CHAT = "chat";
    public static final String ATTR_VER = "ver";
    
    public static final String TAG_MTYPE = "mtype";
    public static final String TAG_GROUPHANDLE = "grouphandle";
    public static final String TAG_GROUPNAME = "groupname";
    public static final String TAG_SENDID = "sendid";
    public static final String TAG_RECID = "recid";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_GROUPID = "groupid";
    public static final String TAG_UID = "uid";
    public static final String TAG_UN = "un";
    public static final String TAG_NODE_ID = "NodeID";
    public static final String TAG_USER_NAME = "UserName";
    public static final String TAG_ROLE_SET = "RoleSet";
    public static final String TAG_VISIBLE = "Visible";
    public static final String TAG_USER_TYPE = "UserType";
    public static final String TAG_AUI_FNAME = "FName";
    public static final String TAG_AUI_LNAME = "LName";
    public static final String TAG_AUI_PHONE = "Phone";
    public static final String TAG_AUI_EMAIL = "Email";
    public static final String TAG_GUEST_ID = "GuestID";
    public static final String TAG_SENDERNAME = "SenderName";
    public static final String TAG_TARGETNAME = "ReceiverName";
    
    /**
     * The error codes are negative, so `parseHead` can return either a type or an error in one int
     * without a clash with the positive type codes.
     */
    public static final int ERR_NonXmlData = -1;
    public static final int ERR_NotChatPdu = -2;
    public static final int ERR_VersionError = -3;
    public static final int ERR_PduTypeError = -4;
    public static final int ERR_PduDataError = -5;
    public static final int ERR_FatalError = -6;
    
    public static final int TYPE_GroupInfo = 1;
    public static final int TYPE_PrivateMsg = 2;
    public static final int TYPE_GroupMsg = 3;
    public static final int TYPE_UserInfo = 4;
    public static final int TYPE_ApeInfo = 5;
    public static final int TYPE_TypingInd = 6;
    public static final int TYPE_FaqData = 7;
    public static final int TYPE_FaqUserInfo = 8;
    public static final int TYPE_ServiceMsg = 9;
    public static final int TYPE_ChatMessage = 21;
    
    private String m_ver;
    private int m_type;
    
    int _cacheID;
    boolean _bSwitchData;
    
	public ChatPDU(String ver, int type)
	{
	    m_ver = ver;
	    m_type = type;
	}
	
    public String version()
    {
        return m_ver;
    }

    public int type()
    {
        return m_type;
    }

    //for derived class
	protected abstract boolean parseDocument(Document doc);
	
	/**
	 * Returns null when the bytes are not XML, the header is invalid, the type is unknown, or
	 * reading throws.
	 */
	public static ChatPDU fromByteArray(byte[] data, int iStart, int iCount)
	{
		Document doc = UtilForXML.getDocumentFromByteArrayEx(data, iStart, iCount);
        if (doc == null)
            return null;
        
        ChatPDU pdu = null;
        //compose a PDU by type...
        try
        {
	        int nResult = parseHead(doc);
	        // Every negative error code and every unlisted type falls to the default case and
	        // yields null.
	        switch(nResult)
	        {
	        case TYPE_GroupInfo:
	            pdu = new ChatGroupInfo();
	            break;
	        
	        case TYPE_PrivateMsg:
	            pdu = new ChatPrivateMessage();
	            break;
	            
	        case TYPE_GroupMsg:
	            pdu = new ChatGroupMessage();
	            break;
	            
	        case TYPE_UserInfo:
	            pdu = new ChatUserInfo();
	            break;
	            
	        case TYPE_ApeInfo:
	            pdu = new ChatUserApeInfo();
	            break;
	            
	        case TYPE_TypingInd:
	            pdu = new ChatUserTypingInd();
	            break;
	            
	        case TYPE_FaqData:
	            pdu = new ChatFaqData();
	            break;
	            
	        case TYPE_FaqUserInfo:
	            pdu = new ChatFaqUserInfo();
	            break;
	            
	        case TYPE_ServiceMsg:
	            pdu = new ChatServiceMessage();
	            break;
	            
	        case TYPE_ChatMessage:
	            pdu = new ChatMessage();
	            break;
	            
	        //error codes..
	        default:
	            pdu = null;
	        }
        }catch(Exception e)
        {
            log.trace("[ChatPDU]XXX Fatal Error in read PDU!");
            return null;
        }
        
        if(pdu != null)
        	pdu.parseDocument(doc);
        
        return pdu;
	}

	//@return the PDU type, or one of the error codes.
    private static int parseHead(Document doc)
    {
        int nResult = ERR_NonXmlData;
        // The do/while(false) block lets each failed check `break` straight to the single return.
        do
        {
            Element e_root = doc.getDocumentElement();
            if (e_root == null || !TAG_CHAT.equals(e_root.getNodeName()))
            {
                nResult = ERR_NonXmlData;
                break;
            }
            
            String ver = e_root.getAttribute(ATTR_VER);
            // Any prefix of "1.0" is accepted, such as "1" or "1.0", while "1.1" or "2.0" gives
            // ERR_VersionError.
            if (ver == null || !"1.0".startsWith(ver))
            {
            	log.trace("[ChatPDU]XXX Version error: " + e_root.getAttribute(ATTR_VER));
                nResult = ERR_VersionError;
                break;
            }

            // now we know, it's a chat PDU, get type
            NodeList mtype_list = e_root.getElementsByTagName(TAG_MTYPE);
            // Only the first `mtype` element is read; a value that cannot be read as an int
            // becomes ERR_PduTypeError.
            if(mtype_list != null && mtype_list.getLength() >= 1)
            	nResult = UtilForXML.intv(mtype_list.item(0), ERR_PduTypeError);
            else
            {
            	log.trace("[ChatPDU]XXX Type error! ");
            	nResult = ERR_PduTypeError;
            }
        }while (false);

        return nResult;
    }

    /**
     * Writes `<chat ver=...><mtype>N</mtype></chat>` as the document root, so it needs an empty
     * document.
     */
    public void fillDocument(Document doc)
    {
        Element e_root = doc.createElement(TAG_CHAT);
        e_root.setAttribute(ATTR_VER, m_ver);
        doc.appendChild(e_root);
        Element e_child = doc.createElement(TAG_MTYPE);
        e_root.appendChild(e_child);
        e_child.appendChild(doc.createTextNode("" + m_type));
    }

    public byte[] toByteArray()
    {
    	DumpMsg(1, "toByteArray(): " + System.currentTimeMillis());
    	
        Document doc = UtilForXML.getEmptyDocument();
        // Returns null when no empty document can be created.
        if (doc == null)
            return null;

        fillDocument(doc);

        return UtilForXML.toByteArray(doc);
    }
    
    public void dumpDocument()
    {
    	DumpMsg(1, "dumpDocument(): " + System.currentTimeMillis());
    	
        Document doc = UtilForXML.getEmptyDocument();
        if (doc == null)
            return;
        
        fillDocument(doc);
        
        // Prints the same XML that `toByteArray` would produce to standard output.
        UtilForXML.outputDocumentTo(doc, System.out);   
    }

    private void DumpMsg(int iLevel, String strMsg)
    {
        if(iLevel <= ChatUtil.LOG_LEVEL) 
            ChatUtil.DumpMsg("[ChatPDU]" + strMsg); 
    }
}
