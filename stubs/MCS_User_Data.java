/*
 * Stand-in for the meeting framework's MCS_User_Data: a block of user data.
 */
public class MCS_User_Data
{
	public byte[] data;
	public int length;
}
