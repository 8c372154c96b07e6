/*
 * Stand-in for the maker's UI library class "NfPopupMenu": a popup menu built from actions.
 */
import javax.swing.Action;
import javax.swing.JPopupMenu;

public class NfPopupMenu extends JPopupMenu
{
	public void addMenuItem(Action action)
	{
		add(action);
	}
}
