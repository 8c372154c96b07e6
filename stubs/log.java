/*
 * Stand-in for the maker's utility library class "log": the chat's trace output.
 */
public class log
{
	public static void trace(String msg)
	{
		System.out.println(msg);
	}

	public static void traceException(Throwable t)
	{
		t.printStackTrace();
	}
}
