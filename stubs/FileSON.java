/*
 * Stand-in for the maker's UI library class "FileSON": the open and save-as file dialogs.
 */
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

public class FileSON
{
	private List m_filters = new Vector();
	private boolean m_allFilter;
	private String m_title;

	public void clear()
	{
		m_filters.clear();
		m_title = null;
	}

	public void setAllFilter(boolean b)
	{
		m_allFilter = b;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	/**
	 * Patterns like "*.txt", matched without regard to case.
	 */
	public void appendFileFilter(final String[] patterns, final String description)
	{
		m_filters.add(new FileFilter()
		{
			public boolean accept(File f)
			{
				if (f.isDirectory())
					return true;
				for (int i = 0; i < patterns.length; i++)
				{
					String regex = patterns[i].toLowerCase().replace(".", "\\.").replace("*", ".*").replace("?", ".");
					if (f.getName().toLowerCase().matches(regex))
						return true;
				}
				return false;
			}

			public String getDescription()
			{
				return description;
			}
		});
	}

	private JFileChooser chooser(File folder)
	{
		JFileChooser fc = new JFileChooser(folder);
		fc.setAcceptAllFileFilterUsed(m_allFilter);
		for (int i = 0; i < m_filters.size(); i++)
			fc.addChoosableFileFilter((FileFilter)m_filters.get(i));
		if (m_filters.size() > 0)
			fc.setFileFilter((FileFilter)m_filters.get(0));
		fc.setDialogTitle(m_title);
		return fc;
	}

	/**
	 * The chosen file in a one-element array, null when cancelled.
	 */
	public File[] openFile(JFrame parent, File folder)
	{
		JFileChooser fc = chooser(folder);
		if (fc.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return new File[] {fc.getSelectedFile()};
	}

	/**
	 * The chosen file, null when cancelled.
	 */
	public File saveAsFile(JFrame parent, File preset)
	{
		JFileChooser fc = chooser(preset == null ? null : preset.getParentFile());
		fc.setSelectedFile(preset);
		if (fc.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return fc.getSelectedFile();
	}
}
