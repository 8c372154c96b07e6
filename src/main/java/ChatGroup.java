/**
 * Ties a chat group to a named cache whose handle value serves as the group's channel id, and
 * tracks that cache in cache_usage_count: -1 until a handle is allocated, 0 once
 * setNamedCacheHandle or initNameCache runs, 1 while subscribed. subscribe and unsubscribe move
 * between 0 and 1 through a ComponentBase, and reset(true) returns to -1. Separately, the MRU
 * start time runs only while the group and its members are visible and the MRU limit is positive.
 * m_ginfo_sent lets group info go into the cache at most once per reset.
 */
class ChatGroup extends WbxGroup {

    /**
     * Bit flags read by hasLineSepTitle and hasLineSepMemberList; a setting of 3 turns on both.
     */
    public static final int LINE_BEFORE_TITLE = 1;
    public static final int LINE_BEFORE_MEMBERLIST = 2;

    private NameHandle cache_handle;
    private int cache_usage_count = -1;
    private int m_mruMaxCount = 0;
    /**
     * 0 while MRU is off; otherwise the time MRU was last switched on.
     */
    private long m_mruBeginTime = 0;
    private boolean m_ginfo_sent = false;
    /**
     * Default only; the constructor overwrites it with its argument.
     */
    private String m_toLabelFormat = "from {0} to {1}:";
    private ChatSendToItem m_sendToItem;
    private int m_iLineSepSetting = 0;

    public ChatGroup(int id, int type, String title, String toLabelFormat) {
        super(id, type, title);

        setToLabelFormat(toLabelFormat);

        cache_handle = new NameHandle();
        cache_handle.handle_name = null;
        cache_handle.handle_value = 0;

        // Passing 0 leaves MRU off: the count is already 0, so no recheck runs.
        setMruMaxCount(0); //disabled MRU feature by default
    }

    public void modify(String title, boolean visible,
                       boolean titleEnabled, boolean memberVisible,
                       int mruMaxCount, String toLabelFormat) {
        setTitle(title);
        setVisible(visible);
        setTitleEnabled(titleEnabled);
        setMemberVisible(memberVisible);
        setMruMaxCount(mruMaxCount);
        setToLabelFormat(toLabelFormat);
    }

    /**
     * MRU is on only when the group is visible, its members are visible and the limit is positive.
     */
    private void checkAndResetMruFeature() {
        boolean enableMRU = (isVisible() && isMemberVisible() &&
                (m_mruMaxCount > 0));
        if (enableMRU) {
            // An existing start time is kept, so repeated checks while MRU stays on don't restart
            // it.
            if (m_mruBeginTime == 0) {
                m_mruBeginTime = System.currentTimeMillis();
            }
        } else {
            if (m_mruBeginTime != 0) {
                m_mruBeginTime = 0;
            }
        }
    }

    public void setMruMaxCount(int mruMaxCount) {
        // MRU state is recomputed only when the limit actually changes.
        if (m_mruMaxCount != mruMaxCount) {
            m_mruMaxCount = mruMaxCount;
            checkAndResetMruFeature();
        }
    }

    public int getMruMaxCount() {
        return m_mruMaxCount;
    }

    public long getMruBeginTime() {
        return m_mruBeginTime;
    }

    public void setVisible(boolean visible) {
        super.setVisible(visible);
        checkAndResetMruFeature();
    }

    public void setMemberVisible(boolean memberVisible) {
        super.setMemberVisible(memberVisible);
        checkAndResetMruFeature();
    }

    /**
     * Clears the group-info flag so the next send writes it again; with clearCache, subscribe and
     * unsubscribe return false until a handle is set again.
     */
    public void reset(boolean clearCache) {
        m_ginfo_sent = false;
        if (clearCache) {
            cache_usage_count = -1;
        }
    }

    public boolean handleAllocated() {
        return (cache_usage_count >= 0) ? true : false;
    }

    public boolean isSubscribed() {
        return (cache_usage_count > 0) ? true : false;
    }

    /**
     * Example: export id 7 and ID() returning 3 give "7_chat_cache_3"; the handle value is left as
     * it was.
     */
    public void createGroupCacheHandle(int from_export_id) {
        cache_handle.handle_name =
                from_export_id + "_chat_cache_" + ID();
    }

    /**
     * Expects createGroupCacheHandle to have run, since comparing with a null name throws. A
     * different incoming name replaces the local one, the value is always copied, and the handle
     * counts as allocated but not subscribed.
     */
    public void setNamedCacheHandle(NameHandle handle) {
        if (handle.handle_name.compareTo(cache_handle.handle_name) != 0) {
            /* this should never occur  */
            DumpMsg(0, "### cannot go here !!!");
            cache_handle.handle_name = handle.handle_name;
        }
        cache_handle.handle_value = handle.handle_value;
        cache_usage_count = 0;
    }

    /**
     * Asks the component to set up the cache for the current channel_id(), which is 0 until a
     * handle value is set, then marks the handle allocated whatever that call did.
     */
    public void initNameCache(ComponentBase component) {
        component.initNamedCache(
                channel_id(),
                null,
                0,
                0,
                false,
                0
        );
        cache_usage_count = 0;
    }

    public NameHandle getCacheHandle() {
        return cache_handle;
    }

    public int channel_id() {
        return cache_handle.handle_value;
    }

    /**
     * Returns false without a handle and true at once when already subscribed; otherwise returns
     * the component's result and moves to subscribed only on success.
     */
    public boolean subscribe(ComponentBase component, boolean retrieveAll) {
        if (!handleAllocated()) {
            return false;
        }

        if (isSubscribed()) {
            return true;
        }

        DumpMsg(0, "subscribe..." + getTitle() + ", retrieve all=" + retrieveAll);
        boolean subResult = component.requestNamedCache(cache_handle.handle_value,
                true,
                retrieveAll);
        if (subResult) {
            cache_usage_count = 1;
        }

        DumpMsg(0, "END of subscribe..." + getTitle());
        return subResult;
    }

    /**
     * Mirrors subscribe: false without a handle, true when not subscribed, otherwise the
     * component's result, dropping back to allocated only on success.
     */
    public boolean unsubscribe(ComponentBase component) {
        if (!handleAllocated()) {
            return false;
        }

        if (!isSubscribed()) {
            return true;
        }

        DumpMsg(0, "unsubscribe..." + getTitle());
        boolean unsubResult =
                component.unsubscribeNamedCache(cache_handle.handle_value);
        if (unsubResult) {
            cache_usage_count = 0;
        }

        DumpMsg(0, "END of unsubscribe..." + getTitle());
        return unsubResult;
    }

    public ChatSendToItem getSendToItem() {
        // Created on first use and reused afterwards.
        if (m_sendToItem == null) {
            m_sendToItem = new ChatSendToItem(null, this);
        }
        return m_sendToItem;
    }

    public void setLineSep(int iLineSep) {
        m_iLineSepSetting = iLineSep;
    }

    public boolean hasLineSepTitle() {
        return ((m_iLineSepSetting & LINE_BEFORE_TITLE) == LINE_BEFORE_TITLE);
    }

    public boolean hasLineSepMemberList() {
        return ((m_iLineSepSetting & LINE_BEFORE_MEMBERLIST)
                == LINE_BEFORE_MEMBERLIST);
    }

    public void setToLabelFormat(String toLabelFormat) {
        m_toLabelFormat = toLabelFormat;
    }

    public String getToLabelFormat() {
        return m_toLabelFormat;
    }

    public void afterReceivingGroupMessage(ComponentBase component) {
        // Once the flag is set, beforeSendingGroupMessage stops writing group info until reset.
        boolean needParseGinfo = component.isConnected()
                && !m_ginfo_sent
                && (component.isNBR2Status()
                || component.isReportStatus());
        // The flag is set only when connected, not yet set, and in NBR2 or report status; nothing
        // else changes here.
        if (needParseGinfo) {
            m_ginfo_sent = true;
        }
    }

    public void beforeSendingGroupMessage(ComponentBase component) {
        // A zero recording option means no group info is written.
        int recording_opt = component.getRecordingOption2(true, false);

        boolean needSendGinfo = component.isConnected()
                && !m_ginfo_sent
                && (recording_opt != 0);
        if (needSendGinfo) {
            // The flag is set before the append and the append's result isn't checked, so only one
            // attempt is made per reset.
            m_ginfo_sent = true;
            ChatGroupInfo info = new ChatGroupInfo();
            info.init(channel_id(), getTitle());
            byte[] data = info.toByteArray();
            DumpMsg(1, "Sends group-info into group-cache by design...");
            component.appendNamedCacheData(channel_id(),
                    (short) 2,    // message type
                    data, 0, data.length,
                    false,
                    recording_opt);
        }
    }

    /**
     * Prints only messages whose level is at most ChatUtil.LOG_LEVEL, tagged with the class name.
     */
    private void DumpMsg(int level, String msg) {
        if (level <= ChatUtil.LOG_LEVEL) {
            ChatUtil.DumpMsg("[ChatGroup] " + msg);
        }
    }
}
