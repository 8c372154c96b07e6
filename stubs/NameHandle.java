/*
 * Stand-in for the meeting framework's NameHandle: a named cache and its handle.
 */
public class NameHandle
{
	public String handle_name;
	public int handle_value;
}
