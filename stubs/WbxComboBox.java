/*
 * Stand-in for the maker's UI library class "WbxComboBox": a combo box of WbxCbxItem entries
 * that draws separators, bold and dimmed items, and never selects one that cannot be selected.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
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
	 * Appends the items without announcing a selection: the filled model selects the first item
	 * that can be selected before the combo gets it.
	 */
	public void addList(List items)
	{
		DefaultComboBoxModel model = new DefaultComboBoxModel();
		for (int i = 0; i < getItemCount(); i++)
			model.addElement(getItemAt(i));
		for (int i = 0; i < items.size(); i++)
			model.addElement(items.get(i));
		if (getSelectedItem() != null)
			model.setSelectedItem(getSelectedItem());
		for (int i = 0; i < model.getSize() && !canBeSelected(model.getSelectedItem()); i++)
			model.setSelectedItem(model.getElementAt(i));
		setModel(model);
	}

	public void setSelectedItem(Object item)
	{
		if (canBeSelected(item))
			super.setSelectedItem(item);
	}
}
