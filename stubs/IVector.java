/*
 * Stand-in for the maker's utility library class "IVector": a growable list of int.
 */
import java.util.Vector;

public class IVector
{
	private Vector m_items = new Vector();

	public void append(int value)
	{
		m_items.add(new Integer(value));
	}

	public int indexOf(int value)
	{
		return m_items.indexOf(new Integer(value));
	}

	public void removeElementAt(int index)
	{
		m_items.removeElementAt(index);
	}
}
