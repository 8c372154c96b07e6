/*
 * Stand-in for the meeting framework's GCC_APE_Record: one application entity of the session
 * roster.
 */
public class GCC_APE_Record
{
	public int node_id;
	public int ape_user_id;
	public byte[] ape_info;
	public int ape_info_length;
}
