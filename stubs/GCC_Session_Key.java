/*
 * Stand-in for the meeting framework's GCC_Session_Key: names the session of a reply.
 */
public class GCC_Session_Key
{
	public int session_id;
}
