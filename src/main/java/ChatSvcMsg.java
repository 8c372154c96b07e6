/*
 * Wraps a service chat message: the constructor stores the raw text and hands it to parseMsgParas,
 * which splits it into lines and adds each one as a dark-blue HTML paragraph for display. getText
 * returns the raw text unchanged, while writeMessageTo writes it to a stream with its line breaks
 * rewritten as Util.lineSep.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;

public class ChatSvcMsg extends ChatAbstractItem
{
  private int m_target_nid;
  private int m_stype;
  private String m_msg;

  public ChatSvcMsg( ChatUtil chat, int target_nid, int stype, String msg )
  {
    super( TYPE_SVC_MSG, chat );
    m_target_nid = target_nid;
    m_stype = stype;
    m_msg = msg;
    parseMsgParas( m_msg );
  }

  public void parseMsgParas( String s )
  {
    try
    {
      BufferedReader reader = new BufferedReader( new StringReader( s ));
      String line;
      while( (line=reader.readLine())!=null )
      {
		HtmlParagraph htmlString = getHtmlParagraph( line, new Color( 0,0,158 ) );
	  	addParagraph( htmlString );
      }
    }
    catch( Throwable t )
    {
      t.printStackTrace();
    }
  }

  public String getText()
  {
    return m_msg;
  }

  public void writeMessageTo( Writer writer )
    throws IOException
  {
    String result = "";
    try
    {
      BufferedReader reader = new BufferedReader( new StringReader( m_msg ));
      String line;
      boolean isFirstLine = true;
      while( (line=reader.readLine())!=null )
      {
        // Joining with Util.lineSep turns any \n, \r or \r\n ending into one separator; for
        // example "a\r\nb" becomes "a", separator, "b".
        if( !isFirstLine )
          result += Util.lineSep;
        result += line;
        isFirstLine = false;
      }
    }
    catch( Throwable t )
    {
      t.printStackTrace();
    }
    // Each message ends with one separator, so an empty message writes just that separator.
    writer.write( result + Util.lineSep );
  }
}
