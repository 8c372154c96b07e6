/*
 * Stand-in for the maker's UI library class "WbxComboBox": a combo box of WbxCbxItem entries
 * that draws separators, bold and dimmed items, and never selects one that cannot be selected.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSeparator;

public class WbxComboBox extends JComboBox
{
	public WbxComboBox()
	{
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index,
			                                              boolean isSelected, boolean hasFocus)
			{
				if (value instanceof WbxCbxItem && ((WbxCbxItem)value).isSeparator())
					return new JSeparator();
				Component c = super.getListCellRendererComponent(list, value, index, isSelected, hasFocus);
				if (value instanceof WbxCbxItem)
				{
					WbxCbxItem item = (WbxCbxItem)value;
					if (item.isBoldFont())
						c.setFont(c.getFont().deriveFont(Font.BOLD));
					if (!item.isEnabled())
						c.setForeground(Color.GRAY);
				}
				return c;
			}
		});
	}

	private static boolean canBeSelected(Object item)
	{
		return !(item instanceof WbxCbxItem) || ((WbxCbxItem)item).canSelected();
	}

	/**
	 * Appends the items. The model selects the first item it gets; a separator or a dimmed item
	 * gives way to the first item that can be selected.
	 */
	public void addList(List items)
	{
		for (int i = 0; i < items.size(); i++)
			addItem(items.get(i));
		for (int i = 0; i < getItemCount() && !canBeSelected(getSelectedItem()); i++)
			setSelectedItem(getItemAt(i));
	}

	public void setSelectedItem(Object item)
	{
		if (canBeSelected(item))
			super.setSelectedItem(item);
	}
}
