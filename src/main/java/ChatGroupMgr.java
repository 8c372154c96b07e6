/**
 * Keeps an ordered list of chat groups and finds one by id, "all roleset" value, cache name or
 * cache handle, each by a linear scan that returns the first match or null. getSendToList walks
 * the groups in list order to build the flat send-to list of group titles, members and separator
 * items, passing a pending separator from one group to the next. That same walk sets the flag that
 * hasMruGroup reports, so the flag is false until getSendToList has run. modifyGroup changes one
 * attribute of the group with a given id, picked by a numeric code. getGroupList returns the live
 * list, not a copy, and initAllGroupCaches and adjustGroupCachesSubscription are not synchronized.
 */
public class ChatGroupMgr {
	private ChatKernel m_chat;
	private ChatUserMgr m_userMgr;
	private java.util.List m_groups;
	private boolean m_removeDimmed = false;
	private boolean m_bMRU = false;

    public ChatGroupMgr(ChatKernel chat_) {
		m_chat = chat_;
		m_userMgr = m_chat.getUserMgr();
		m_groups = new java.util.ArrayList();
	}

	/**
	 * Passes the clearDisplay_ flag to every group's own reset, in list order.
	 */
	public synchronized void reset(boolean clearDisplay_) {
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup g = (ChatGroup)m_groups.get(i);
			g.reset(clearDisplay_);
		}
	}

	public synchronized ChatGroup getGroupByAllRoleset(int roleset) {
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup g = (ChatGroup)m_groups.get(i);
			if(g.allRoleSet() == roleset) {
				return g;
			}
		}
		return null;
	}

	public synchronized void addGroup(ChatGroup group) {
		m_groups.add(group);
	}
	/**
	 * Returns -1 when no group has the id, or when code 1 (title) or 6 (menu header) gets null;
	 * otherwise returns 0, even for unknown codes, which change nothing. For codes 2, 3 and 4 null
	 * means false, for code 5 null means count 0, and code 7 ignores null and non-Integer values.
	 * A value of the wrong type throws ClassCastException.
	 */
	public synchronized int modifyGroup(
		int groupID_,
		short attr_,
		Object val_
	) {
		ChatGroup g = getGroupByGroupId(groupID_);
		if(g == null) {
			DumpMsg(0,"XXX Group does not exist!");
			return -1; // group notFound
		}
		switch(attr_) {
		case 1: // title
				if(val_ == null) return -1; //val_ is null
				g.setTitle((String)val_);
				break;
			case 2: // visible
				g.setVisible(val_ == null? false:((Boolean)val_).booleanValue());
				break;
			case 5: // MRU max count
				int newcount = 0;
				if(val_ !=null)
					newcount = ((Integer)val_).intValue();
				g.setMruMaxCount(newcount);
				break;
			case 6: // menu header
				if(val_ == null) return -1; //val_ is null
				g.setToLabelFormat((String)val_);
				break;
			case 3: // title visible
				g.setTitleEnabled(val_ == null? false:((Boolean)val_).booleanValue());
				break;
			case 4: // member visible
				g.setMemberVisible(val_ == null? false:((Boolean)val_).booleanValue());
				break;
			case 7: // line separator
				if(val_ == null) break;				
				if(val_ instanceof Integer) {
					g.setLineSep(((Integer)val_).intValue());
				}
				break;
			default:
				break;
				
		};
		return 0;
	}
	public void setRemoveDimmed(boolean removeDimmed__) {
		m_removeDimmed = removeDimmed__;
	}

	
	public synchronized boolean hasMruGroup() {
		return m_bMRU;
	}
	
	public synchronized java.util.List getGroupList() {
		return m_groups;
	}
	
	public synchronized ChatGroup getGroupByGroupId(int groupId_) {
		ChatGroup group = null;
		for(int i=0; i< m_groups.size(); i++) {
			group = (ChatGroup)m_groups.get(i);
			if(group.ID() == groupId_)
				break;
			// Clearing group makes the method return null when no ID matches, instead of the last
			// group scanned.
			group = null;
		}
		return group;
	}
	
	/**
	 * lastSepItem_ is a separator waiting to be placed before the next visible title. A group with
	 * a line-separator title replaces it with a fresh one. An invisible group hands it on
	 * unchanged, and a placed title leaves a new one pending only if the group separates its
	 * member list. Otherwise it clears the pending separator.
	 */
	private ChatSendToItem loadSendToForGroup(java.util.List list_, ChatGroup group, ChatSendToItem lastSepItem_) {
		ChatSendToItem si = group.getSendToItem();
		si.setEnabled(group.isTitleVisible());
		if(group.hasLineSepTitle())
			lastSepItem_ = new ChatSendToItem(null, null);

		if(!group.isVisible())
			return lastSepItem_;
		// dimmed titles are left out only when removeDimmed is set
		if(si.isEnabled() || !m_removeDimmed) {
			// add pending separator before the title
			if(lastSepItem_ != null && list_.size()>0)
				list_.add(lastSepItem_);
			if(!group.hasLineSepMemberList())
				lastSepItem_ = null;
			else
				lastSepItem_ = new ChatSendToItem(null, null);
			// add title to the list
			list_.add(si);
		}
		if(!group.isMemberVisible())
			return lastSepItem_; // don't show group member list
		//add group members to the list
		return m_userMgr.addSendToForGroup(list_, group, lastSepItem_);
	}
	/**
	 * m_bMRU is cleared first so it reflects only the groups scanned in this call. Null entries
	 * are skipped, and the pending separator carries across groups.
	 */
	public synchronized java.util.List getSendToList() {
		m_bMRU = false;
		java.util.ArrayList sends = new java.util.ArrayList();
		ChatGroup g;
		ChatSendToItem lastSepItem = null;
		for(int i=0; i< m_groups.size(); i++) {
			g = (ChatGroup)m_groups.get(i);
			if(g == null) continue;
			if(g.getMruMaxCount()>0)
				m_bMRU = true;
			lastSepItem = loadSendToForGroup(sends, g, lastSepItem);
		}
		return sends;
	}
	/**
	 * cacheName must not be null, because compareTo on it would throw NullPointerException.
	 */
	public synchronized ChatGroup getGroupByCacheName(String cacheName) {
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup group = (ChatGroup)m_groups.get(i);
			if(cacheName.compareTo(group.getCacheHandle().handle_name) ==0)
				return group;
		}
		return null;
	}
	public synchronized ChatGroup getGroupByCacheHandle(int cacheHandle) {
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup group = (ChatGroup)m_groups.get(i);
			if(cacheHandle == group.getCacheHandle().handle_value)
				return group;
		}
		return null;
	}

	public void initAllGroupCaches() {
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup group = (ChatGroup)m_groups.get(i);
			group.initNameCache(m_chat);
		}
	}
	/**
	 * Returns false when not connected. Otherwise it returns only the result of the last group's
	 * subscribe or unsubscribe call, or false if there are no groups. Groups that include the
	 * local user are subscribed with bOn, and the others are unsubscribed.
	 */
	public boolean adjustGroupCachesSubscription(boolean bOn) {
		if(!m_chat.isConnected())
			return false;
		boolean ret = false;
		for(int i=0; i< m_groups.size(); i++) {
			ChatGroup group = (ChatGroup)m_groups.get(i);
			if(group.isMember(m_userMgr.m_me)) {
				ret = group.subscribe(m_chat, bOn);
			}
			else {
				ret  = group.unsubscribe(m_chat);
			}
		}
		return ret;
	}
	/**
	 * A message prints only when level_ is at or below ChatUtil.LOG_LEVEL, so level 0 messages
	 * appear at every non-negative log level.
	 */
	private void DumpMsg(int level_, String s) {
			if(level_ <= ChatUtil.LOG_LEVEL)
				ChatUtil.DumpMsg("[ChatGroupMgr] "+s);
	}

}
