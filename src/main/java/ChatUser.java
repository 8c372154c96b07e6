/*
 * Extends the base user with chat state: a user type, last chat time, a lazily made send-to item,
 * FAQ contact details and a guest ID. When ChatUtil enables user types, setRoleSet derives the
 * type from the role and setUserType derives the role from the type. Users sharing a nonzero guest
 * ID can be bound into this one, and the ID lookups check this user first, then the bound users in
 * the order they were added.
 */
import java.util.List;
import java.util.Vector;

class ChatUser extends WbxUser {

    private int m_scUserType;
    private long m_time;
    private ChatUtil m_util;
    private ChatSendToItem m_sendToItem;
    private ChatFaqUserInfo _faqUI;
    private int _guest_id;
    private List m_usersBoundIn = null;

    public ChatUser(ChatUtil util, int userNodeId, String name, int userId,
                    int userRoleSet) {
        super(userId, userNodeId, name);
        // m_util must be set before setRoleSet runs, because that override asks it whether user
        // types are in use.
        m_util = util;
        setRoleSet(userRoleSet);
        _faqUI = new ChatFaqUserInfo();
        m_usersBoundIn = new Vector();
    }

    public boolean setRoleSet(int roleSet) {
        DumpMsg(1, "Old User Role: " + this);
        boolean result = super.setRoleSet(roleSet);
        // When user types are off, m_scUserType keeps its last value and only the role set
        // changes.
        if (m_util.isUseUserType()) {
            // map role set to user type: 16 -> main, 32 -> CSR, else customer
            if (roleSet == 16)
                m_scUserType = 1;
            else if (roleSet == 32) {
                m_scUserType = 2;
            } else {
                m_scUserType = 3;
            }
        }
        DumpMsg(1, "New User Role: " + this);
        return result;
    }

    public void setUserType(int userType) {
        DumpMsg(1, "user type = " + userType);
        if (!m_util.isUseUserType()) {
            return;
        }
        // Any type other than 1 or 2 falls to the customer role 8; for example type 5 sets role 8
        // while the stored type stays 5. Calling super.setRoleSet keeps this class's override, and
        // its type mapping, out of the path.
        int role;
        if (userType == 1) {
            DumpMsg(1, "user role = SC_MAIN_ROLE");
            role = 16;
        } else if (userType == 2) {
            DumpMsg(1, "user role = SC_CSR_ROLE");
            role = 32;
        } else {
            DumpMsg(1, "user role = SC_CUSTOMER_ROLE");
            role = 8;
        }

        // The assignment below runs after this call, so the stored type is the caller's value and
        // not one derived from the role.
        super.setRoleSet(role);
        m_scUserType = userType;
    }

    public int getUserType() {
        return m_scUserType;
    }

    public long lastChatTime() {
        return m_time;
    }

    public void recordLastChatTime() {
        DumpMsg(1, "recordLastChatTime for " + this);
        // Milliseconds since the epoch; lastChatTime returns 0 until this is first called.
        m_time = System.currentTimeMillis();
    }

    public ChatSendToItem getSendToItem() {
        if (m_sendToItem == null) {
            m_sendToItem = new ChatSendToItem(this, null);
        }
        return m_sendToItem;
    }

    public ChatFaqUserInfo getFaqInfo() {
        return _faqUI;
    }

    public void setFaqInfo(ChatFaqUserInfo fui) {
        _faqUI = fui;
    }

    public void setGuestID(int guest_id) {
        DumpMsg(1, "setGuestID " + guest_id);
        _guest_id = guest_id;
    }

    public int getGuestID() {
        return _guest_id;
    }

    public boolean isSameUser(ChatUser user) {
        if (user == null) {
            (new Exception(
                    "Assert failed: user cannot be null in isSameUser!"))
                    .printStackTrace();
            return false;
        }

        // A zero ID counts as unknown and never matches, and any one shared nonzero ID is enough:
        // two users both with node ID 0 but the same user ID 7 are the same user.
        boolean result = (node_id != 0 && user.node_id == node_id)
                || (user_id != 0 && user.user_id == user_id)
                || (_guest_id != 0 && user.getGuestID() == _guest_id);
        return result;
    }

    public boolean bindUser(ChatUser user) {
        // Only a different user with the same nonzero guest ID is added, and at most once, so a
        // repeated call returns false instead of adding a duplicate.
        if (_guest_id != 0 && _guest_id == user._guest_id
                && !this.equals(user) && !m_usersBoundIn.contains(user)) {
            DumpMsg(0, "The user: " + toString() + " bind the user: " + user);
            m_usersBoundIn.add(user);
            return true;
        }

        return false;
    }

    public boolean unbindUser(ChatUser user) {
        DumpMsg(0, "The user: " + toString() + " unbind the user: " + user);
        return m_usersBoundIn.remove(user);
    }

    public ChatUser getBoundUser(int position) {
        ChatUser user = null;

        if (position >= 0 && position < m_usersBoundIn.size())
            user = (ChatUser) m_usersBoundIn.get(position);

        return user;
    }

    public ChatUser getUserByNodeID(int nNodeID) {
        // Zero means no ID; otherwise this user wins over bound users, and among those the first
        // one added that matches is returned.
        if (nNodeID == 0) return null;

        if (node_id == nNodeID) {
            return this;
        }

        for (int i = 0; i < m_usersBoundIn.size(); i++) {
            ChatUser user = (ChatUser) m_usersBoundIn.get(i);
            if (user.node_id == nNodeID) return user;
        }

        return null;
    }

    public ChatUser getUserByUserID(int nUserID) {
        if (nUserID == 0) return null;

        if (user_id == nUserID) {
            return this;
        }

        for (int i = 0; i < m_usersBoundIn.size(); i++) {
            ChatUser user = (ChatUser) m_usersBoundIn.get(i);
            if (user.user_id == nUserID) return user;
        }

        return null;
    }

    public String toString() {
        return super.toString() + ", guest-id: " + _guest_id;
    }

    private void DumpMsg(int level, String strInfo) {
        if (level <= ChatUtil.LOG_LEVEL) {
            ChatUtil.DumpMsg("[ChatUser] " + strInfo);
        }
    }

}
