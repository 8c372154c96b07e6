/*
 * Stand-in for the maker's UI library class "NfPopupMenu": a popup menu built from actions. It
 * takes no focus, so the actions act on the box or pane that had it.
 */
import javax.swing.Action;
import javax.swing.JPopupMenu;

public class NfPopupMenu extends JPopupMenu
{
	public NfPopupMenu()
	{
		setFocusable(false);
	}

	public void addMenuItem(Action action)
	{
		add(action);
	}
}
