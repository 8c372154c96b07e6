/*
 * Stand-in for the maker's UI library class "HtmlParagraph": one HTML paragraph of the message
 * pane, built from a format and its arguments.
 */
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlParagraph
{
	private static final Pattern LINK = Pattern.compile("(https?://|www\\.)[^\\s<>\"]+");

	private String m_format;
	private String[] m_args;

	public HtmlParagraph(String format, String[] args)
	{
		m_format = format;
		m_args = args;
	}

	/**
	 * The format with each {i} replaced by args[i], HTML-escaped, its web addresses made links.
	 */
	public String getHtmlContent()
	{
		String[] html = new String[m_args.length];
		for (int i = 0; i < m_args.length; i++)
			html[i] = toHtml(m_args[i]);
		return Util.getFormatString(m_format, html);
	}

	private static String toHtml(String text)
	{
		if (text == null)
			return "";
		StringBuffer sb = new StringBuffer();
		Matcher m = LINK.matcher(text);
		int last = 0;
		while (m.find())
		{
			String address = m.group();
			String href = address.startsWith("www.") ? "http://" + address : address;
			sb.append(escape(text.substring(last, m.start())));
			sb.append("<a href=\"").append(escape(href)).append("\">").append(escape(address)).append("</a>");
			last = m.end();
		}
		sb.append(escape(text.substring(last)));
		return sb.toString();
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
