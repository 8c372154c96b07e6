/*
 * Stand-in for the maker's UI library class "TypeSet": breaks text into rows that fit a width in
 * a component's font.
 */
import java.awt.Component;
import java.awt.FontMetrics;
import java.util.Vector;

public class TypeSet
{
	private Component m_comp;

	public TypeSet(Component c)
	{
		m_comp = c;
	}

	private FontMetrics metrics()
	{
		return m_comp.getFontMetrics(m_comp.getFont());
	}

	public int getHeight()
	{
		return metrics().getHeight();
	}

	/**
	 * The text's lines, word-wrapped to width pixels; rows after a line's first are narrowed by
	 * indent. A word longer than a row is split.
	 */
	public Vector getRows(String text, int width, int indent)
	{
		FontMetrics fm = metrics();
		Vector rows = new Vector();
		String[] lines = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			String rest = lines[i];
			int w = width;
			do
			{
				int n = rest.length();
				while (n > 1 && fm.stringWidth(rest.substring(0, n)) > w)
					n--;
				int space = rest.lastIndexOf(' ', n);
				if (n < rest.length() && space > 0)
					n = space;
				rows.add(rest.substring(0, n));
				rest = rest.substring(n);
				if (rest.startsWith(" "))
					rest = rest.substring(1);
				w = width - indent;
			} while (rest.length() > 0);
		}
		return rows;
	}
}
