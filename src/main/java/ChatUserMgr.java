import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/**
 * The chat's own user list: me, the users of the roster with the users bound to them, and the
 * users known only from the user-info cache.
 */
public class ChatUserMgr {
	public ChatUser m_me;
	private ChatUtil m_util;
	private List m_users = new ArrayList();
	private List m_infoUsers = new ArrayList();
	private int m_faqDefaultNodeId = 0;

	private static final Comparator BY_NAME = new Comparator() {
		public int compare(Object a, Object b) {
			return ((ChatUser)a).name().compareToIgnoreCase(((ChatUser)b).name());
		}
	};

	private static final Comparator MOST_RECENT_FIRST = new Comparator() {
		public int compare(Object a, Object b) {
			long ta = ((ChatUser)a).lastChatTime();
			long tb = ((ChatUser)b).lastChatTime();
			return (ta == tb) ? 0 : ((ta > tb) ? -1 : 1);
		}
	};

	public ChatUserMgr(ChatUtil util) {
		m_util = util;
		m_me = new ChatUser(util, 0, "", 0, util.base_role());
	}

	/**
	 * My node id and name, as the chat session was handed to me.
	 */
	public synchronized void onChatSessionReady(int nodeId, String userName) {
		DumpMsg(1, "onChatSessionReady node-id=" + nodeId + ", name=" + userName);
		m_me.node_id = nodeId;
		m_me.setName(userName);
	}

	public synchronized boolean isMe(ChatUser u) {
		return u == m_me || (u != null && m_me.isSameUser(u));
	}

	public synchronized ChatUser getUserByNodeID(int nodeId) {
		ChatUser u = m_me.getUserByNodeID(nodeId);
		for (int i = 0; u == null && i < m_users.size(); i++)
			u = ((ChatUser)m_users.get(i)).getUserByNodeID(nodeId);
		return u;
	}

	public synchronized ChatUser getUserByUserID(int userId) {
		ChatUser u = m_me.getUserByUserID(userId);
		for (int i = 0; u == null && i < m_users.size(); i++)
			u = ((ChatUser)m_users.get(i)).getUserByUserID(userId);
		return u;
	}

	/**
	 * A new user is listed, unless a listed user with the same guest id binds it.
	 */
	public synchronized void onUserChanged(ChatUser u) {
		if (getUserByNodeID(u.node_id) == u)
			return;
		for (int i = 0; i < m_users.size(); i++) {
			if (((ChatUser)m_users.get(i)).bindUser(u))
				return;
		}
		DumpMsg(1, "new user: " + u);
		m_users.add(u);
	}

	public synchronized void removeTheUser(ChatUser u) {
		if (u == null || m_users.remove(u))
			return;
		for (int i = 0; i < m_users.size(); i++) {
			if (((ChatUser)m_users.get(i)).unbindUser(u))
				return;
		}
	}

	public synchronized void removeAllUsers() {
		m_users.clear();
		m_infoUsers.clear();
	}

	/**
	 * A user known only by node and role stays invisible until its roster record names it.
	 */
	public synchronized ChatUser addUnknownUser(int nodeId, int roleSet) {
		ChatUser u = new ChatUser(m_util, 0, "Unknown NodeID=" + nodeId, nodeId, roleSet);
		u.setVisible(false);
		m_users.add(u);
		return u;
	}

	private ChatUser getUserByRole(int role) {
		if (m_me.isRole(role))
			return m_me;
		for (int i = 0; i < m_users.size(); i++) {
			ChatUser u = (ChatUser)m_users.get(i);
			if (u.isRole(role))
				return u;
		}
		return null;
	}

	public synchronized ChatUser getHost() {
		return getUserByRole(1);
	}

	public synchronized ChatUser getPresenter() {
		return getUserByRole(2);
	}

	public synchronized boolean ImHP() {
		return m_me.isHost() || m_me.isPresenter();
	}

	public synchronized boolean ImHPP() {
		return ImHP() || m_me.isPanelist();
	}

	/**
	 * Some user, me included, is a panelist or the presenter.
	 */
	public synchronized boolean hasPanelistsHP() {
		return getUserByRole(4 | 2) != null;
	}

	public synchronized int getUserRoleSet(int nodeId) {
		ChatUser u = getUserByNodeID(nodeId);
		return (u == null) ? 0 : u.roleSet();
	}

	/**
	 * The visible users other than me who have the role, by name.
	 */
	public synchronized Vector getUserListBy(int role) {
		Vector list = new Vector();
		for (int i = 0; i < m_users.size(); i++) {
			ChatUser u = (ChatUser)m_users.get(i);
			if (u.isVisible() && !isMe(u) && u.isRole(role))
				list.add(u);
		}
		Collections.sort(list, BY_NAME);
		return list;
	}

	/**
	 * On while the typing maximum is above 0 and the meeting, me included, has no more users.
	 */
	public synchronized boolean isSupportTypingIndication() {
		int max = m_util.getTypingIndMax();
		return max > 0 && m_users.size() + 1 <= max;
	}

	/**
	 * Records the user's chat time; true when the user was not the most recent already.
	 */
	public synchronized boolean addUserToMRU(ChatUser u) {
		if (u == null || isMe(u))
			return false;
		ChatUser recent = null;
		for (int i = 0; i < m_users.size(); i++) {
			ChatUser l = (ChatUser)m_users.get(i);
			if (l.lastChatTime() != 0 && (recent == null || l.lastChatTime() > recent.lastChatTime()))
				recent = l;
		}
		u.recordLastChatTime();
		return recent != u;
	}

	/**
	 * Adds the send-to items of the group's members after its title: with an MRU count, those who
	 * chatted since its MRU began, most recent first; else all, by name. Returns the pending
	 * separator when no member was added, else null.
	 */
	public synchronized ChatSendToItem addSendToForGroup(List list, ChatGroup g, ChatSendToItem pendingSeparator) {
		List members = new ArrayList();
		for (int i = 0; i < m_users.size(); i++) {
			ChatUser u = (ChatUser)m_users.get(i);
			if (!u.isVisible() || isMe(u) || !g.isMember(u) || list.contains(u.getSendToItem()))
				continue;
			if (g.getMruMaxCount() > 0 && (u.lastChatTime() == 0 || u.lastChatTime() < g.getMruBeginTime()))
				continue;
			members.add(u);
		}
		if (g.getMruMaxCount() > 0) {
			Collections.sort(members, MOST_RECENT_FIRST);
			if (members.size() > g.getMruMaxCount())
				members = members.subList(0, g.getMruMaxCount());
		}
		else
			Collections.sort(members, BY_NAME);
		if (members.isEmpty())
			return pendingSeparator;
		if (pendingSeparator != null && list.size() > 0)
			list.add(pendingSeparator);
		for (int i = 0; i < members.size(); i++)
			list.add(((ChatUser)members.get(i)).getSendToItem());
		return null;
	}

	/**
	 * A user known from the user-info cache, with node id 0.
	 */
	public synchronized void addChatUserInfo(ChatUserInfo info) {
		m_infoUsers.add(new ChatUser(m_util, info._apeUserID, info._userName, 0, 8));
	}

	public synchronized ChatUser getUserFromInfoListByUID(int userId) {
		for (int i = 0; i < m_infoUsers.size(); i++) {
			ChatUser u = (ChatUser)m_infoUsers.get(i);
			if (u.user_id == userId)
				return u;
		}
		return null;
	}

	public synchronized void setFaqDefaultNodeId(int nodeId) {
		m_faqDefaultNodeId = nodeId;
	}

	public synchronized ChatUser getFaqDefaultUser() {
		return getUserByNodeID(m_faqDefaultNodeId);
	}

	private void DumpMsg(int level_, String s) {
		if(level_ <= ChatUtil.LOG_LEVEL)
			ChatUtil.DumpMsg("[ChatUserMgr] "+s);
	}
}
