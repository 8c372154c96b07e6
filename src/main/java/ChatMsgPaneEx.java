/*
 * Scrollable wrapper around a `ChatMsgPane` that adds, loads, saves, sorts, clears and prints
 * messages through the shared `ChatMsgMgr`. Before changing content it records the selection, the
 * visible rectangle and whether the bottom was in view, then posts an `UpdateMsgPane` to the event
 * queue that restores the selection and either scrolls back to the old view or follows the end.
 * Files are written as UTF-16LE with a byte order mark and read back as UTF-16 or UTF-8.
 */
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.print.Book;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class ChatMsgPaneEx extends JScrollPane
{
	private ChatUtil _util;
    private ChatMsgPane _msgPanel = null;
    private ChatMsgMgr _msgMgr =null;
    
    public ChatMsgPaneEx(ChatUtil util,ChatMsgMgr mgr)
    {
        super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        _util = util;
        _msgMgr = mgr;
        this._msgPanel = new ChatMsgPane(_util, _msgMgr);
        setViewportView(_msgPanel);
        setPreferredSize(new Dimension(280, 200));
    }
    
    /**
     * The rectangle starts at the current vertical scroll offset and has the viewport's size.
     */
    public java.awt.Rectangle getViewportRect()
    {
        Point point = new Point(0, getVerticalScrollBar().getValue());
        return new java.awt.Rectangle(point, getViewport().getSize());
    }

    public ChatMsgPane getMsgPane()
    {
        return _msgPanel;
    }
    
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        _msgPanel.setEnabled(enabled);
        _msgPanel.invalidate();
        _msgPanel.repaint();
    }
    
    public boolean isEndVisible()
    {
        BoundedRangeModel m = getVerticalScrollBar().getModel();
        // For example, with maximum 1000, value 795 and extent 200 the gap is 5, which is within
        // the 10-pixel tolerance, so the end counts as visible. A hidden scrollbar means
        // everything is visible.
        int diff = (m.getMaximum() -  m.getValue()) - m.getExtent();
        return (!getVerticalScrollBar().isShowing()) || (Math.abs(diff) <= 10);
    }

    /**
     * Runs after the added content is laid out, so the scroll range already includes the new text.
     */
    private class UpdateMsgPane implements Runnable
    {
        int iSelStart0, iSelEnd0;
        java.awt.Rectangle _rect;
        boolean _bEnd;
        
        UpdateMsgPane(int iSelStart0, int iSelEnd0, java.awt.Rectangle rect, boolean bEnd)
        {
            this.iSelStart0 = iSelStart0;
            this.iSelEnd0 = iSelEnd0;
            _rect = rect;
            _bEnd = bEnd;
        }
        
        public void run()
        {
            BoundedRangeModel m = getVerticalScrollBar().getModel();
            //  adjust the selection
            if ((iSelStart0 >= 0) && (iSelStart0 < iSelEnd0))
                _msgPanel.select(iSelStart0, iSelEnd0);
            // A reader who was viewing older text keeps that view, while a reader at the bottom is
            // taken to the new bottom.
            if (!_bEnd)
                _msgPanel.scrollRectToVisible(_rect);
            else if (!isEndVisible())
                m.setValue(m.getMaximum());
            //reset all actions
            ChatMsgPaneEx.this._util.updateActions();
        }
    }

    public void appendMessages(List list)
    {
        int iSelStart0 = _msgPanel.getSelectionStart();
        int iSelEnd0 = _msgPanel.getSelectionEnd();
        java.awt.Rectangle rect = getViewportRect();

        // The scroll state has to be captured before adding, because afterwards the old bottom is
        // no longer the end.
        boolean toEnd = isEndVisible();
        DumpMsg(1, "toEnd = " + toEnd);
        _msgMgr.addMsgList(list);

        validate();
        repaint();

        SwingUtilities.invokeLater(new UpdateMsgPane(iSelStart0, iSelEnd0, rect, toEnd));
    }

    public void saveTo(File fileName) throws Exception
    {
        //store the message data from messages panel
        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-16LE");  //unicode!!!
        try
        {
            // Writing U+FEFF first lets `Util.isUTF16File` detect the encoding when the file is
            // read back.
            fw.write('\ufeff');  //byte order mark at the beginning of file
            _msgMgr.saveMessagesTo(fw);
        }
        finally
        {
            fw.close();
        }
    }
    
    public void getFrom(File fileName) throws Exception
    {
        int iSelStart0 = _msgPanel.getSelectionStart();
        int iSelEnd0 = _msgPanel.getSelectionEnd();
        java.awt.Rectangle rect = getViewportRect();

        boolean toEnd = isEndVisible();
        
        // The reader is reopened as UTF-16 when the file is detected as UTF-16; otherwise UTF-8 is
        // used.
        InputStreamReader isr = new InputStreamReader(new FileInputStream(fileName), "UTF-8");  
        if(Util.isUTF16File(fileName.getAbsolutePath()))
        {
        	isr.close();
        	isr = new InputStreamReader(new FileInputStream(fileName), "UTF-16");
        }
        BufferedReader reader = new BufferedReader(isr);

        try
        {
            // If parsing throws, the exception passes up after the reader is closed, and no scroll
            // restore is scheduled.
            _msgMgr.appendMessagesFrom(reader);
        }
        finally
        {
            reader.close();
        }

        validate();
        repaint();

        SwingUtilities.invokeLater(new UpdateMsgPane(iSelStart0, iSelEnd0, rect, toEnd));
    }
    
    public PrinterJob getPrinterJob()
    {
        PrinterJob pj = PrinterJob.getPrinterJob();
        ChatPrintable printable = new ChatPrintable(_msgMgr);
        // The printable is measured against the default page first, so that `getPageCount` is
        // known before the book is built.
        printable.beforePrinting(pj.defaultPage());
        Book book = new Book();
        book.append(printable, pj.defaultPage(), printable.getPageCount()); //only one printable
        pj.setPageable(book);

        return pj;
    }
    
    public void sortMessages()
	{
    	// The document is emptied first because sorting appends every item's paragraphs again.
    	_msgPanel.setText("");
    	_msgMgr.sortMessages();
        validate();
        repaint();
	}
    
    public void clearAllMessages()
	{
    	_msgMgr.clearAllMessages();
    	_msgPanel.setText("");  //clear all!!
        validate();
        repaint();
	}
    
    public boolean canCopy()
    {
        if(_msgPanel.hasFocus() && (_msgPanel.getSelectedText() != null))
        	return true;
        return false;
    }
    
    public boolean canSelect()
    {
        if(!_msgPanel.hasFocus())
            return false;
        
        String strText = _msgMgr.getText();
        String strSelText = _msgPanel.getSelectedText();
        
        // Select-all is offered only when there is text and less than all of it is already
        // selected.
        if((strText.length() > 0) && 
            ((strSelText == null) || (strSelText.length() < strText.length())))
            return true;
        
        return false;
    }
    
    public void onCopy()
    {
    	_msgPanel.copy();
    }
    
    public String getSelectedText()
    {
    	return _msgPanel.getSelectedText();
    }
    
    public void selectAll()
    {
    	_msgPanel.selectAll();
    	_msgPanel.repaint();
    }
    
    public String getText()
    {
    	return _msgMgr.getText();
    }

    private void DumpMsg(int iLevel, String strMsg)
    {
        if(iLevel <= ChatUtil.LOG_LEVEL)
            ChatUtil.DumpMsg("[ChatMsgPaneEx] " + strMsg);
    }
}
