/*
 * Stand-in for the maker's utility library class "Util": text, file and dialog helpers.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class Util
{
	public static String lineSep = System.getProperty("line.separator");
	public static String fileSep = File.separator;
	public static Color DARK_BLUE = new Color(0, 0, 139);

	private static final Pattern ARG = Pattern.compile("\\{(\\d+)\\}");

	/**
	 * The line break inside Swing text.
	 */
	public static String jLineSep()
	{
		return "\n";
	}

	/**
	 * Each "{i}" becomes args[i] as plain text, null as "". An index past the arguments stays.
	 */
	public static String getFormatString(String format, Object[] args)
	{
		Matcher m = ARG.matcher(format);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			int i = Integer.parseInt(m.group(1));
			String value = m.group();
			if (args != null && i < args.length)
				value = (args[i] == null) ? "" : args[i].toString();
			m.appendReplacement(sb, Matcher.quoteReplacement(value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static int getDefInt(String s, int def)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return def;
		}
	}

	public static String convertToWindowsString(String s)
	{
		return s.replaceAll("\r?\n|\r", "\r\n");
	}

	public static String convertToJavaString(String s)
	{
		return s.replaceAll("\r\n?", "\n");
	}

	/**
	 * True when the file starts with a UTF-16 byte-order mark, in either byte order.
	 */
	public static boolean isUTF16File(String path)
	{
		try
		{
			InputStream in = new FileInputStream(path);
			int b0 = in.read();
			int b1 = in.read();
			in.close();
			return (b0 == 0xFE && b1 == 0xFF) || (b0 == 0xFF && b1 == 0xFE);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static String getDefaultPath()
	{
		return System.getProperty("user.home");
	}

	/**
	 * A modal box with the given buttons; type -2 shows an error icon. Returns the index of the
	 * button pressed, -1 when the box is closed.
	 */
	public static int MessageBox(JFrame parent, byte type, String title, String message, String[] buttons)
	{
		int icon = (type == -2) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.DEFAULT_OPTION, icon,
		                                    null, buttons, buttons[0]);
	}

	public static void setComponentSize(JComponent c, int minW, int minH, int prefW, int prefH,
	                                    int maxW, int maxH)
	{
		c.setMinimumSize(new Dimension(minW, minH));
		c.setPreferredSize(new Dimension(prefW, prefH));
		c.setMaximumSize(new Dimension(maxW, maxH));
	}

	/**
	 * Repaints the component when it gains or loses focus, so its selection shows.
	 */
	public static void useCommonFocusHandler(final JComponent c)
	{
		c.addFocusListener(new FocusListener()
		{
			public void focusGained(FocusEvent e)
			{
				c.repaint();
			}

			public void focusLost(FocusEvent e)
			{
				c.repaint();
			}
		});
	}
}
