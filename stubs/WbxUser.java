/*
 * Stand-in for the maker's UI library class "WbxUser": a meeting user with its node id, APE user
 * id, name, visibility and role bits.
 */
public class WbxUser
{
	public int node_id;
	public int user_id;
	private String m_name;
	private boolean m_visible = true;
	private int m_roleSet;

	public WbxUser(int nodeId, int userId, String name)
	{
		node_id = nodeId;
		user_id = userId;
		m_name = name;
	}

	public String name()
	{
		return m_name;
	}

	public void setName(String name)
	{
		m_name = name;
	}

	public boolean isVisible()
	{
		return m_visible;
	}

	public void setVisible(boolean visible)
	{
		m_visible = visible;
	}

	public int roleSet()
	{
		return m_roleSet;
	}

	/**
	 * True when the role set changed.
	 */
	public boolean setRoleSet(int roleSet)
	{
		boolean changed = (m_roleSet != roleSet);
		m_roleSet = roleSet;
		return changed;
	}

	public boolean changeRoleBit(int bit, boolean set)
	{
		int old = m_roleSet;
		m_roleSet = set ? (m_roleSet | bit) : (m_roleSet & ~bit);
		return old != m_roleSet;
	}

	/**
	 * True when one of role's bits is set.
	 */
	public boolean isRole(int role)
	{
		return (m_roleSet & role) != 0;
	}

	public boolean isHost()
	{
		return isRole(1);
	}

	public boolean isPresenter()
	{
		return isRole(2);
	}

	public boolean isPanelist()
	{
		return isRole(4);
	}

	public String toString()
	{
		return m_name + ", node-id: " + node_id + ", user-id: " + user_id + ", roles: " + m_roleSet;
	}
}
