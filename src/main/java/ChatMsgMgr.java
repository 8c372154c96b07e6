/*
 * Keeps an ordered list of chat items and mirrors each one into an attached HTML document as it is
 * added, so `attach` must run before any item is added. Items come in one at a time, as a list, or
 * parsed from a saved chat file by `appendMessagesFrom`, which reads line by line through
 * `nextMsgItem` and adds the whole batch only after every line has parsed. Sorting re-renders
 * every item into the document, and only chat messages are written back out when saving. Methods
 * that touch the list are synchronized on this manager.
 */
import java.io.BufferedReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.html.HTMLDocument;

class ChatMsgMgr
{
	/**
	 * Holds `ChatAbstractItem` objects in display order; positions start at 0, while cache IDs
	 * (see `getMsgItemBy`) start at 1.
	 */
	protected ArrayList m_msgs;
    private HTMLDocument m_doc;
    private ChatUtil _util;
	
    public ChatMsgMgr(ChatUtil util)
    {
        _util = util;
        m_msgs = new ArrayList();
    }
    
    public void attach(HTMLDocument doc)
    {
        m_doc = doc;
    }

    
    public synchronized void addMsgItem(ChatAbstractItem msg)
    {
        m_msgs.add(msg);
        // `m_doc` is null until `attach` runs.
        msg.addParasToHtmlDoc(m_doc);
    }
    
    public synchronized void addMsgList(List list)
    {
    	m_msgs.addAll(list);
    	for(int i=0; i<list.size(); i++)
            ((ChatAbstractItem)list.get(i)).addParasToHtmlDoc(m_doc);
    }
    
    public synchronized void sortMessages()
	{
    	DumpMsg(1, "### sortMessages count = " + m_msgs.size());
    	// Needs the items to be mutually Comparable. Each item's paragraphs are then appended
    	// again, so the caller must empty the document first, as `ChatMsgPaneEx.sortMessages`
    	// does.
    	Collections.sort(m_msgs);
    	for(int i=0; i<m_msgs.size(); i++)
            ((ChatAbstractItem)m_msgs.get(i)).addParasToHtmlDoc(m_doc);
	}
	
    public synchronized void clearAllMessages()
	{
    	// Only the list is emptied; the document text is cleared by the pane.
    	m_msgs.clear();
        
	}
	
    public synchronized void saveMessagesTo(Writer writer) throws Exception
	{
        for(int i=0; i<m_msgs.size(); i++)
        {
        	ChatAbstractItem cai = getMsgItemAt(i);
        	if(! cai.isChatMsg()) continue;  //only chat messages are saved.
        	cai.writeMessageTo(writer);
        }
	}
    
    /*
     * Parses one line of a saved chat file (old fixed-width or new tab-separated format).
     * Returns a new message item, or null when the line continues the current message.
     */
    private ChatMsgItem nextMsgItem(String line, ChatMsgItem curItem, List newList) throws Exception
    {
        DumpMsg(0, "New content line = " + line);
        ChatMsgItem newMsg = null;
        String oldTimeColumn = ChatAbstractItem.TIMEFORMAT_FOR_EN_US;  //old chat format
        String newColumnSep = "\t    ";                        //new chat format column separator
        
        int iColumnIndex = 0; 
        // Old format: dates with '/' at 2 and 5, times with ':' at 16 and 19, an am/pm marker at
        // 23–24, and runs of four spaces, so the time column has the fixed length of
        // `oldTimeColumn`.
        if(line.length() > oldTimeColumn.length() 
                && line.charAt(2) == '/' && line.charAt(5) == '/' && line.substring(10, 14).compareTo("    ") == 0
                && line.charAt(16) == ':' && line.charAt(19) == ':'
                && ("ampm".indexOf(line.substring(23, 25).toLowerCase()) >= 0) && line.substring(25, 29).compareTo("    ")==0)
        {
            DumpMsg(0, "Old chat format...");
            iColumnIndex = oldTimeColumn.length(); 
        }
        else
        {
            int iFirstTabIndex = line.indexOf(newColumnSep);
            // A line counts as continuation text when the first separator is at index 6 or
            // earlier, or the second one is missing or at index 12 or earlier.
            if((iFirstTabIndex <= 6) || (line.indexOf(newColumnSep, iFirstTabIndex + 5) <= 12))
            {
                if(curItem == null)  //not formatted chat file...
                    throw new Exception("Not chat file format!");
                //just add a new line
                curItem.appendMessageNewLine(line);
                return null;
            }
            DumpMsg(0, "New chat format...");
            // The time column ends just past the second five-character separator. For example,
            // with separators at 10 and 20 the time is chars 0–24 and the name field starts at 25.
            iColumnIndex = line.indexOf(newColumnSep, iFirstTabIndex + 1) + 5; 
        }
        
        String strTime = line.substring(0, iColumnIndex);  //set time.
        String strName,strLabelFormat,strGroup;
        
        strName=strLabelFormat=strGroup="";
        int iBegin, iEnd, iNextSpace, iTab1is, iTab2es, iParen;
        iBegin = iColumnIndex;
        
        // The name field ends at the character with code 11.
        iEnd = line.indexOf(11, iBegin);  //end of name.
        if(line.length() <= iBegin)
            throw new Exception("Bad chat file format #1!");
        if(iEnd < 0)
            throw new Exception("Bad chat file format #2! iBegin = " + iBegin);
        
        iNextSpace = line.indexOf(' ', iBegin+1);
        // A space inside the name field splits a label prefix from the name. For example, "From
        // Alice" gives the name "Alice" and the format "From {0}".
        if(iNextSpace >= iBegin + 1 && iNextSpace < iEnd)
        {   //has name!
            strName = line.substring(iNextSpace + 1, iEnd).trim();
            strLabelFormat = line.substring(iBegin, iNextSpace) + " {0}";
        }

        iBegin = iEnd + 1;
        iTab1is = iBegin;
        iEnd = line.indexOf('\t', iBegin);   //end 
        if(iEnd < 0)
            throw new Exception("Bad chat file format #3!");
        
        // Searching from two characters before the tab finds a ':' that ends the field; when the
        // ':' is not there, the tab itself ends the field.
        iTab2es = line.indexOf(':', iEnd - 2);  //find ':' before tab.
        if((iTab2es < 0) || (iTab2es > iEnd))
            iTab2es = iEnd;
        
        iNextSpace = line.indexOf(' ', iTab1is+1);
        // A '(' after the field start, together with ')' at the field end, selects the {1} {2} or
        // {2} format, with the group taken from between the space and the '('.
        iParen = line.indexOf('(', iTab1is);
        if((iParen > iTab1is)
                && (line.charAt(iTab2es - 1) == ')'))
        {
            // For example, "to Team (x):" takes the group "Team" and appends "to {1} {2}", while
            // "(x):" with no earlier space appends only "{2}".
            strLabelFormat = strLabelFormat + " ";
            if((iNextSpace > 0) && (iNextSpace < iParen))
            {
                strGroup = line.substring(iNextSpace + 1, iParen).trim();
                strLabelFormat = strLabelFormat + line.substring(iTab1is, iNextSpace).trim() + " {1} {2}";
            }
            else
            {
                strLabelFormat = strLabelFormat + "{2}";
            }
        }
        else
        {
            // Without parentheses, "to Team:" gives the group "Team" and appends " to {1}".
            if((iNextSpace > 0) && (iNextSpace < iTab2es))
            {
                strGroup = line.substring(iNextSpace + 1, iTab2es).trim();
                strLabelFormat = strLabelFormat + " ";
                strLabelFormat = strLabelFormat + line.substring(iTab1is, iNextSpace).trim() + " {1}";
            }
        }
        
        strLabelFormat = strLabelFormat + ": ";

        // Whatever follows the tab is the message text; a line that ends at the tab yields empty
        // text.
        if((iEnd + 1) < line.length())
            line = line.substring(iEnd+1);
        else
            line = "";
        
        // The flag is true whenever a '(' was found anywhere from the second field onward.
        newMsg = new ChatMsgItem(_util, strName, strGroup, line, iParen > 0, strLabelFormat); 
        newMsg.setTimeString(strTime);
        
        return newMsg;  
    }

    /**
     * Continuation lines are appended to the last parsed item. A first line that is not in chat
     * format makes the whole read fail.
     */
    public List appendMessagesFrom(BufferedReader reader) throws Exception
    {
        ChatMsgItem curItem = null;  
        ChatMsgItem newItem = null;  
        String line = null;
        List newList = new ArrayList();
        try{
	        while( (line=reader.readLine()) != null )
	        {
	            newItem = nextMsgItem(line, curItem, newList);
	            if(newItem != null)
	            {
	            	curItem = newItem;
	            	newList.add(curItem);
	            }
	        }
	        // Nothing reaches `m_msgs` or the document until the entire file has parsed.
	        addMsgList(newList);
        }
        catch(Exception e)
        {
            DumpMsg(0, "Exception message = " + e.getMessage());
            DumpMsg(0, "Failed to read chat file at message index = " + newList.size());
            newList.clear();  
            // Any failure discards the batch and rethrows without the original message, so the
            // stored messages stay as they were.
            throw new Exception();
        }
        return newList;
    }
    
    public String getText()
    {
        String sText = "";
        
        try
        {
            sText = m_doc.getText(0, m_doc.getLength());
        }catch(Throwable t)
        {
            t.printStackTrace();
        }
        
        return sText;
    }

    //note: message cache ID is from 1 to n.
    
    public synchronized int getMsgItemCount()
    {
        return m_msgs.size();
    }
    
    public synchronized ChatAbstractItem getMsgItemAt(int iPoz)
	{
        ChatAbstractItem msg = null;
        
        if((iPoz >= 0) && (iPoz < m_msgs.size()))
            msg = (ChatAbstractItem)m_msgs.get(iPoz);
            
        return msg;
    }	
	
    public synchronized ChatAbstractItem getMsgItemBy(int cacheID)
	{
        ChatAbstractItem msg = null;
        
        // ID 0 never matches; otherwise the first item with that cache ID is returned after a
        // linear scan, or null when none matches.
        if(cacheID == 0)  //index start from 1.
            return null;
            
        for(int i=0; i<m_msgs.size(); i++)
        {
        	msg = getMsgItemAt(i);
        	if(msg.getCacheID() == cacheID) break;
        	msg = null;  //not found.
        }
        
        return msg;
    }

    private void DumpMsg(int iLevel, String strMsg)
    {
        if(iLevel <= ChatUtil.LOG_LEVEL)
            ChatUtil.DumpMsg("[ChatMsgMgr] " + strMsg);
    }
}
