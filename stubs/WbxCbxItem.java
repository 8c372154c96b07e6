/*
 * Stand-in for the maker's UI library interface "WbxCbxItem": an item of a WbxComboBox.
 */
public interface WbxCbxItem
{
	boolean isBoldFont();
	boolean isEnabled();
	void setEnabled(boolean b);
	boolean isSeparator();
	boolean canSelected();
}
