/*
 * Lays out a chat history for printing and draws it page by page. The constructor keeps only the
 * ChatMsgItem entries from the manager. beforePrinting has to run before print, because print and
 * getPageCount both read the page list it builds. It wraps each message to the imageable width and
 * records where each page begins, as a message index plus a line within that message. print then
 * wraps the same text again and draws from its page's start record up to the start record of the
 * next page.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.Vector;

import javax.swing.JPanel;

class ChatPrintable extends JPanel implements Printable {
	/**
	 * Pairs a message with its wrapped rows; each layout or print pass overwrites m_vtLines.
	 */
	class PrintableMsg {
		private ChatMsgItem m_msgItem;
		Vector m_vtLines;
		
		public PrintableMsg(ChatMsgItem msgItem) {
			m_vtLines = new Vector();
			m_msgItem = msgItem;
		}
	}
	
	/**
	 * Start point of one page: the message it opens with and the first wrapped row of that message
	 * drawn on it.
	 */
	class PrintingPage {
		int m_pageIndex;
		int m_firstMsgIndex;
		int m_firstMsgLineIndex;
		
		PrintingPage(int pageIndex, int firstMsgIndex, int firstMsgLineIndex) {
			m_pageIndex = pageIndex;
			m_firstMsgIndex = firstMsgIndex;
			m_firstMsgLineIndex = firstMsgLineIndex;
		}
	}
		
	/**
	 * Printable messages in manager order; page records index into this list.
	 */
	private Vector m_pMIs;
	private Vector m_pages;
	private TypeSet m_typeSet;
	/**
	 * Pixels added after each message; the split test subtracts it so the trailing gap alone never
	 * pushes a message onto a new page.
	 */
	private static final int LINE_GAP = 20;
	
	public ChatPrintable(ChatMsgMgr msgMgr) {
		m_pMIs = new Vector();
		m_pages = new Vector();
		m_typeSet = new TypeSet(this);
		int nMsgCount = msgMgr.getMsgItemCount();
		for (int i = 0; i < nMsgCount; i++) {
			ChatAbstractItem msg = msgMgr.getMsgItemAt(i);
			if (msg instanceof ChatMsgItem) {
				PrintableMsg pMsg = new PrintableMsg((ChatMsgItem)msg);
				m_pMIs.add(pMsg);
			}
		}
	}

	protected void beforePrinting(PageFormat pf) {
		int nCurHeight = 0;
		PrintingPage cur = null;
		Dimension pageSize = new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight());
		// With no messages no page is recorded, so print answers NO_SUCH_PAGE for every index.
		if (m_pMIs.size() > 0) {
			cur = new PrintingPage(0, 0, 0);
			m_pages.add(cur);
		}
		for (int i = 0; i < m_pMIs.size(); i++) {
			PrintableMsg pMI = (PrintableMsg)m_pMIs.get(i);
			// Same text as print builds, so that both passes wrap to the same row count and the
			// recorded line indexes stay valid.
			StringBuffer strbMsg = new StringBuffer();
			strbMsg.append(pMI.m_msgItem.getTimeString());
			strbMsg.append(pMI.m_msgItem.getFromToLabel(ChatMsgItem.LABEL_TYPE_PRINT));
			strbMsg.append("    ");
			strbMsg.append(pMI.m_msgItem.getMessage());
			String strMsg = strbMsg.toString();
			pMI.m_vtLines = m_typeSet.getRows(strMsg, pageSize.width, 0);
			int firstMsgIndexLine = 0;
			int nCurMsgHeight = pMI.m_vtLines.size() * m_typeSet.getHeight() + LINE_GAP;
			// A message whose lines run past the page bottom is split, as often as it needs. Lines
			// that still fit = remaining height / line height, none when the gap above took it all.
			// For example, height 700 with 650 used and 20 per line gives 2, so the next page
			// starts two lines further into message i.
			while (nCurHeight + nCurMsgHeight - LINE_GAP > pageSize.height) {
				firstMsgIndexLine += Math.max(0, pageSize.height - nCurHeight) / m_typeSet.getHeight();
				cur = new PrintingPage(m_pages.size(), i, firstMsgIndexLine);
				m_pages.add(cur);
				// The part of the message that did not fit starts the new page.
				nCurHeight = 0;
				nCurMsgHeight = (pMI.m_vtLines.size() - firstMsgIndexLine) * m_typeSet.getHeight() + LINE_GAP;
			}
			nCurHeight += nCurMsgHeight;
		}
	}
	
	/**
	 * Draws one page, starting at its first message and skipping lines already printed on the
	 * previous page, and stopping where the next page starts.
	 */
	public int print(Graphics g, PageFormat pf, int page) {
		if (page < 0 || page >= m_pages.size()) {
			return Printable.NO_SUCH_PAGE;
		}
		
		g.setFont(getFont());
		g.setColor(Color.black);
		
		// Drawing starts at the top of the imageable area, not at zero.
		int nCurHeight = (int)pf.getImageableY();
		PrintingPage cur = (PrintingPage)m_pages.get(page);
		// The next page's start record tells this page where to stop; the last page has none and
		// draws to the end.
		PrintingPage next = (page + 1 < m_pages.size()) ? (PrintingPage)m_pages.get(page + 1) : null;
		Dimension pageSize = new Dimension((int)pf.getImageableWidth(), (int)pf.getImageableHeight());
		
		for (int i = cur.m_firstMsgIndex; i < m_pMIs.size(); i++) {
			PrintableMsg pMI = (PrintableMsg)m_pMIs.get(i);
			StringBuffer strbMsg = new StringBuffer();
			strbMsg.append(pMI.m_msgItem.getTimeString());
			strbMsg.append(pMI.m_msgItem.getFromToLabel(ChatMsgItem.LABEL_TYPE_PRINT));
			strbMsg.append("    ");
			strbMsg.append(pMI.m_msgItem.getMessage());
			String strMsg = strbMsg.toString();
			pMI.m_vtLines = m_typeSet.getRows(strMsg, pageSize.width, 0);
			// On the page's first message only the rows not yet printed count toward its height.
			int nCurMsgHeight = (pMI.m_vtLines.size() - (i == cur.m_firstMsgIndex ? cur.m_firstMsgLineIndex : 0)) * m_typeSet.getHeight() + LINE_GAP;
			int nCurMsgWidth = (int)pf.getImageableX();
			int nLineY = nCurHeight;
			int nLineIndex = 0;
			if (i == cur.m_firstMsgIndex) {
				nLineIndex = cur.m_firstMsgLineIndex;
			}
			// Example: if the next page starts at message 5, row 2, rows 0 and 1 of message 5 are
			// drawn here. Row 0 means no row of that message fit, so none of it is drawn here.
			int nEndLine = (next != null && i == next.m_firstMsgIndex) ? next.m_firstMsgLineIndex : pMI.m_vtLines.size();
			for (; nLineIndex < nEndLine; nLineIndex++) {
				// y is advanced before drawing because drawString takes a baseline, so the first
				// row sits one line height below the top.
				nLineY += m_typeSet.getHeight();
				String strLine = (String)pMI.m_vtLines.get(nLineIndex);
				g.drawString(strLine, nCurMsgWidth, nLineY);
			}
			// The message continues on the next page, so nothing after it belongs here.
			if (nEndLine < pMI.m_vtLines.size()) {
				break;
			}
			nCurHeight += nCurMsgHeight;
		}
		return Printable.PAGE_EXISTS;
	}
	
	/**
	 * Zero until beforePrinting has run.
	 */
	public int getPageCount() {
		return m_pages.size();
	}
	
	/**
	 * Logs with a class prefix only when nLevel is at or below ChatUtil.LOG_LEVEL.
	 */
	private void DumpMsg(int nLevel, String pszMsg) {
		if (nLevel <= ChatUtil.LOG_LEVEL) {
			String strMsg = "[ChatPrintable] ";
			strMsg += pszMsg;
			ChatUtil.DumpMsg(strMsg);
		}
	}

}
