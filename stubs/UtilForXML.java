/*
 * Stand-in for the maker's utility library class "UtilForXML": the chat PDUs' XML helper over the
 * JDK's DOM.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class UtilForXML
{
	private static DocumentBuilder newBuilder() throws Exception
	{
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		// a handler of its own keeps the parser from printing its errors
		builder.setErrorHandler(new DefaultHandler());
		return builder;
	}

	public static Document getEmptyDocument()
	{
		try
		{
			return newBuilder().newDocument();
		}
		catch (Exception e)
		{
			log.traceException(e);
			return null;
		}
	}

	/**
	 * The parsed document, or null when the bytes are not XML.
	 */
	public static Document getDocumentFromByteArrayEx(byte[] data, int start, int count)
	{
		try
		{
			return newBuilder().parse(new ByteArrayInputStream(data, start, count));
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static void write(Document doc, OutputStream out) throws Exception
	{
		Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.INDENT, "no");
		t.transform(new DOMSource(doc), new StreamResult(out));
	}

	public static byte[] toByteArray(Document doc)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			write(doc, out);
			return out.toByteArray();
		}
		catch (Exception e)
		{
			log.traceException(e);
			return null;
		}
	}

	public static void outputDocumentTo(Document doc, PrintStream out)
	{
		try
		{
			write(doc, out);
			out.println();
		}
		catch (Exception e)
		{
			log.traceException(e);
		}
	}

	/**
	 * Appends <tag> holding the value, as a CDATA section or as text; a null value leaves it empty.
	 */
	public static void appendTag(Document doc, Element parent, String tag, String value, boolean cdata)
	{
		Element e = doc.createElement(tag);
		parent.appendChild(e);
		if (value != null)
			e.appendChild(cdata ? (Node)doc.createCDATASection(value) : doc.createTextNode(value));
	}

	/**
	 * The text of the first element with that tag below parent, "" when there is none.
	 */
	public static String getTagText(Element parent, String tag)
	{
		NodeList list = parent.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return "";
		return list.item(0).getTextContent();
	}

	public static int getTagInt(Element parent, String tag, int def)
	{
		return Util.getDefInt(getTagText(parent, tag), def);
	}

	public static int intv(Node node, int def)
	{
		return Util.getDefInt(node.getTextContent(), def);
	}
}
