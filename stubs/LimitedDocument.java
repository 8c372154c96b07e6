/*
 * Stand-in for the maker's UI library class "LimitedDocument": a text document with a maximum
 * length and a character filter.
 */
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class LimitedDocument extends PlainDocument
{
	private int m_maxLength;
	private String m_filter;

	public LimitedDocument(int maxLength)
	{
		m_maxLength = maxLength;
	}

	/**
	 * The characters in chars are kept out of inserted text; null keeps nothing out.
	 */
	public void setFilter(String chars, boolean b)
	{
		m_filter = chars;
	}

	public void insertString(int offset, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (m_filter == null || m_filter.indexOf(c) < 0)
				sb.append(c);
		}
		int room = m_maxLength - getLength();
		if (sb.length() > room)
			sb.setLength(Math.max(room, 0));
		if (sb.length() > 0)
			super.insertString(offset, sb.toString(), a);
	}
}
