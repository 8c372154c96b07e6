/*
 * Stand-in for the meeting framework's GCC_Resource_Update_Record: a session resource and what
 * happens to it.
 */
public class GCC_Resource_Update_Record
{
	public int action;
	public Resource rsc = new Resource();

	public static class Resource
	{
		public ResourceKey rsc_key = new ResourceKey();
		public int channel_id;
		public MCS_User_Data parameter;
	}

	public static class ResourceKey
	{
		public String rsc_id;
		public int rsc_type;
	}
}
