/*
 * Manages the named caches for chat: a status cache, a user-info cache, an optional
 * switch-recovery cache and one cache per chat group. The call order is createCacheHandles,
 * optionally createSwitchCache, then allocateAllCacheHandles. The kernel answers in
 * onNamedCacheHandleAllocateConfirm, which stores the handle values by matching names and requests
 * the caches. onNamedCacheDataChanged then initializes all caches when the status cache fails
 * before readiness. On the first success it marks the caches ready, publishes this user's info and
 * adjusts group subscriptions, and after that it routes data by handle.
 */
import java.util.List;

class ChatCacheMgr {

    private static final String BASE_NAME_STATUS = "_chat_status";
    private static final String BASE_NAME_USERINFO = "_Chat_User_Info";
    private static final String BASE_NAME_SWITCH = "switch_cache_";

    private ChatKernel m_knl;

    /**
     * Set by the first successful data callback and cleared by reset; it gates the one-time
     * sending of user info.
     */
    private boolean m_cache_ready;
    private NameHandle m_status_cache;
    private NameHandle m_userinfo_cache;
    private NameHandle m_switch_cache;

    /**
     * Flags read by the callbacks. Retrieve-history is cleared when group subscriptions adjust or
     * the status cache fails; reconnection is cleared when the switch cache has to be initialized.
     */
    private boolean m_retrieve_history = false;
    private boolean m_reconnection = false;

    public ChatCacheMgr(ChatKernel knl) {
	m_knl = knl;
    }

    public boolean isCacheReady() { return m_cache_ready; }

    public void setRetrieveHistoryStatus(boolean b) { m_retrieve_history = b; }
    public void setReconnectionStatus(boolean b) { m_reconnection = b; }

    public void createSwitchCache() {
	// The name depends on the local user's guest ID, so the user manager must already hold that
	// user.
	String strName = BASE_NAME_SWITCH + m_knl.getUserMgr().m_me.getGuestID();

        DumpMsg( 1, "Switch-Recovery cache name = " + strName);
	m_switch_cache = new NameHandle();
        m_switch_cache.handle_name = strName;
    }

    public int getSwitchCacheHandle() {
	// Returns 0 when no switch cache was created.
	if (m_switch_cache != null)
	    return m_switch_cache.handle_value;
	return 0;
    }

    /**
     * Must run before allocateAllCacheHandles, which reads these handles. Names are the guest ID
     * plus a suffix; guest 42 gives "42_chat_status".
     */
    public void createCacheHandles(int guestID) {
	m_status_cache = new NameHandle();
	m_userinfo_cache = new NameHandle();

        String base_name = "" + guestID;
        m_status_cache.handle_name = base_name + BASE_NAME_STATUS;
        m_userinfo_cache.handle_name = base_name + BASE_NAME_USERINFO;

	List list = m_knl.getGroupMgr().getGroupList();
	for (int i = 0; i < list.size(); ++i) {
	    ((ChatGroup) list.get(i)).createGroupCacheHandle(guestID);
	}
    }

    public void reset() {
	DumpMsg( 1, "clear cache-handle allocated status.");
	m_cache_ready = false;
    }

    public void allocateAllCacheHandles() {
	DumpMsg( 1, "allocateAllCacheHandles ...");

	// Layout: status at 0, user info at 1, switch at 2 if present, then the groups from n. Four
	// groups plus a switch cache give 7 entries, with the groups at 3 to 6.
	int n = 2;
	if (m_switch_cache != null)
	    ++n;

	List list = m_knl.getGroupMgr().getGroupList();
	NameHandle[] a_cache_handles = new NameHandle[list.size() + n];

	a_cache_handles[0] = m_status_cache;
	a_cache_handles[1] = m_userinfo_cache;
	if (m_switch_cache != null)
	    a_cache_handles[2] = m_switch_cache;

	for (int i = 0; i < list.size(); ++i) {
	    a_cache_handles[i+n] = ((ChatGroup) list.get(i)).getCacheHandle();
	}
    	
	m_knl.allocateNamedCacheHandles(a_cache_handles);
    }

    public void adjustGroupCachesSubscription() {
	// The history flag is cleared only when the group manager reports success, so a failed attempt
	// is tried again with the flag still set.
	if (m_knl.getGroupMgr().adjustGroupCachesSubscription(m_retrieve_history)) {
	    if (m_retrieve_history) {
		DumpMsg( 1, "### Retrieve public chat history ...");
		m_retrieve_history = false;
	    }
	}
    }

    public void onNamedCacheHandleAllocateConfirm(int result, NameHandle[] a_handles) {
	for (int i = 0; i < a_handles.length; ++i) {
	    int handle = a_handles[i].handle_value;
	    String name = a_handles[i].handle_name;

	    DumpMsg( 0, "chat cache name: " + name + ", handle: " + handle);

	    // Handles are matched by name, not by position. The status cache is requested at once, and
	    // any name that is not one of the fixed caches is looked up as a group cache.
	    if (name.equals(m_status_cache.handle_name)) {
		m_status_cache.handle_value = handle;
		m_knl.requestNamedCache(m_status_cache.handle_value, false, true);
	    } 
	    else if (name.equals(m_userinfo_cache.handle_name)) {
		m_userinfo_cache.handle_value = handle;
		// The user-info cache is requested only while reconnecting or retrieving history.
		if (m_reconnection || m_retrieve_history) {
		    m_knl.requestNamedCache(m_userinfo_cache.handle_value, false, true);
		}
	    } 
	    else if (m_switch_cache != null && name.equals(m_switch_cache.handle_name)) {
		m_switch_cache.handle_value = handle;
		DumpMsg( 1, "### Retrieve switch cache ...");
		m_knl.requestNamedCache(m_switch_cache.handle_value, false, true);
	    }
	    else {
		ChatGroup group = m_knl.getGroupMgr().getGroupByCacheName(name);
		if (group == null) {
		    DumpMsg( 0, "XXX Fatal ERROR !!!!!!");
		}
		else {
		    group.setNamedCacheHandle(a_handles[i]);
		}
	    }
	}
    }

    public void onNamedCacheActionConfirm(int cache, byte type, short result) {
	DumpMsg( 1, "onNamedCacheActionConfirm cache=" + cache + " in action " + type);


	// A failed action is only logged; nothing is retried.
	if (result != 0) {
	    DumpMsg( 0, "### Why the cache " + cache + " action " + type + " failed?");
	}		
    }

    /**
     * Serializes the local user's ID and name into the user-info cache, so its handle must already
     * be allocated.
     */
    private void sendMyUserInfo() {
	int self_handle = m_userinfo_cache.handle_value;
	ChatUser me = m_knl.getUserMgr().m_me;

	ChatUserInfo info = new ChatUserInfo();
	info.init(me.user_id, me.name());

	byte[] data = info.toByteArray();
	DumpMsg( 1, "Inits and sends UserInfo cache ...");
	m_knl.appendNamedCacheData(self_handle, (short) 2, data, 0, data.length, false, 0);
    }

    /**
     * Group caches are set first, then user info, then status.
     */
    private void initAllCaches() {
        DumpMsg( 1, "initAllGroupCaches()...");

	/**
	 *  init history chat caches
	 */
	m_knl.getGroupMgr().initAllGroupCaches();

	/**
	 *  init user list cache
	 */
	m_knl.initNamedCache(m_userinfo_cache.handle_value, null, 0, 0, false, 0);

	/**
	 *  init status cache
	 */
	m_knl.initNamedCache(m_status_cache.handle_value, null, 0, 0, true, 0);
    }

    /**
     *  GET an empty-data cache means INIT that cache!
     */
    public void onNamedCacheDataChanged(int handle, int attnID, byte bits, short result, byte[] data, int length) {

	DumpMsg( 1, "onNamedCacheDataChanged handle=" + handle + ", data-length=" + length + ", result=" + result);

	// A non-zero result on the status cache while not ready triggers initialization of every cache
	// except the switch cache; the same failure on the user-info cache is ignored.
	if (result != 0) {
	    if (handle == m_status_cache.handle_value) {
		if (!m_cache_ready) {
		    DumpMsg( 1, "I must to set all caches except switch cache!");
		    initAllCaches();
		}

		m_retrieve_history = false;
	    }
	    else if (m_switch_cache != null && handle == m_switch_cache.handle_value) {
                DumpMsg( 0, "Init switch cache...!");
		m_knl.initNamedCache(m_switch_cache.handle_value, null, 0, 0, false, 0);
		m_reconnection = false;
	    }
	    else if (handle != m_userinfo_cache.handle_value) {
		DumpMsg( 0, "### It should be an issue or bug in WebEx meeting server !!! ");
	    }
	    return;
	}

	// The first successful callback from any cache marks the caches ready and sends the user info
	// exactly once.
	if (!m_cache_ready) {
	    m_cache_ready = true;
	    DumpMsg( 0, "cache ready: I must send my user-inf... ");
	    sendMyUserInfo();

	    adjustGroupCachesSubscription();
	}

	// Status data is only logged; data of two bytes or fewer on the other caches counts as empty
	// and is skipped.
	if (handle == m_status_cache.handle_value) {
	    DumpMsg( 1, "Status_cache data coming...");
	}
	else if (length <= 2) {
	    // nothing to do with the empty data cache
	}
	else if (handle == m_userinfo_cache.handle_value) {
	    DumpMsg( 1, "UserInfo_cache data coming...");
	    receiveUserInfo(data, length);		
	}
	else if (m_switch_cache != null && handle == m_switch_cache.handle_value) {
	    DumpMsg( 1, "Recover_cache data coming...");
	    // Switch-cache data is replayed with the flag set to true only during reconnection;
	    // otherwise it is dropped.
	    if (m_reconnection) {
		m_knl.onDataIndication(attnID, data, 0, length, true);
	    } 
	}
	else {
	    DumpMsg( 1, "Group-message cache-data coming ... handle = " + handle);

	    // The lookup only checks that the handle belongs to a known group; the data itself goes to
	    // the kernel.
	    ChatGroup group = m_knl.getGroupMgr().getGroupByCacheHandle(handle);
	    if (group == null) {
		DumpMsg( 0, "Who send the unknown group-message data?");
		return;
	    }

	    m_knl.onDataIndication(attnID, data, 0, length, false);
	}

    }

    private void receiveUserInfo(byte[] data, int length) {
	/**
	 *  receive another user's info
         */
        ChatPDU pdu = ChatPDU.fromByteArray(data, 0, length);

        // Only UserInfo PDUs for users that the user manager lacks are added; known users are left
        // unchanged.
        if (pdu != null && pdu.type() == ChatPDU.TYPE_UserInfo) {
	    ChatUserInfo info = (ChatUserInfo) pdu;
	    ChatUser user = m_knl.getUserMgr().getUserByUserID(info._apeUserID);	    
	    if (user == null) {
		/**
		 * adds the user-info which is not found(ON-LINE) in user-manager.
		 */
		m_knl.getUserMgr().addChatUserInfo(info);
            }
	} else {
	    DumpMsg( 0, "XXX Who send the unknown UserInfo data?");
	}
    }

    private void DumpMsg(int level, String msg) {
        if (level <= ChatUtil.LOG_LEVEL) {	
            ChatUtil.DumpMsg("[ChatCacheMgr] " + msg);		
        }
    }

}
