/*
 * Stand-in for the maker's UI library class "WbxGroup": a chat group of the users who share a bit
 * with its role set.
 */
public class WbxGroup
{
	private int m_id;
	private int m_allRoleSet;
	private String m_title;
	private boolean m_visible = true;
	private boolean m_titleVisible = true;
	private boolean m_memberVisible = false;

	public WbxGroup(int id, int allRoleSet, String title)
	{
		m_id = id;
		m_allRoleSet = allRoleSet;
		m_title = title;
	}

	public int ID()
	{
		return m_id;
	}

	public int allRoleSet()
	{
		return m_allRoleSet;
	}

	public String getTitle()
	{
		return m_title;
	}

	public void setTitle(String title)
	{
		m_title = title;
	}

	public boolean isVisible()
	{
		return m_visible;
	}

	public void setVisible(boolean visible)
	{
		m_visible = visible;
	}

	public boolean isTitleVisible()
	{
		return m_titleVisible;
	}

	public void setTitleEnabled(boolean enabled)
	{
		m_titleVisible = enabled;
	}

	public boolean isMemberVisible()
	{
		return m_memberVisible;
	}

	public void setMemberVisible(boolean visible)
	{
		m_memberVisible = visible;
	}

	public boolean isMember(WbxUser u)
	{
		return (u.roleSet() & m_allRoleSet) != 0;
	}

	/**
	 * The group of one person: the host's or the presenter's.
	 */
	public boolean onePersonGroup()
	{
		return m_allRoleSet == 1 || m_allRoleSet == 2;
	}
}
