/*
 * Holds the meeting type (1 to 5) and builds the chat recipient groups for it. createGroups picks
 * one of five fixed ChatGroup arrays. initGroupsStatus then sets member visibility and MRU limits
 * by array index, so it must get an array from createGroups for the same type.
 * initGroupsLabelFormat sets the label of every group. The constructor loads the shared static
 * label strings and keeps the applet context that showURL uses to open a page in a new window on a
 * background thread.
 */
import java.applet.AppletContext;
import java.net.URL;
import java.util.ResourceBundle;

public class ChatAgentUtil {

    private int m_meeting_type = 1;
    private AppletContext m_appletContext;
    private ResourceBundle m_res = null;

    /**
     * These statics are reassigned by each constructor call, so all instances see the strings
     * loaded by the latest one; they stay null until an instance is built.
     */
    public static String LABEL_FROM_TO;
    public static String LABEL_FROM_TO_PRIV;
    public static String LABEL_FROM_PRIV;
    public static String LABEL_TO_PRIV;
    public static String LABEL_SENDER;

    public ChatAgentUtil(IAtlChat_Sink chatMgr, int meeting_type) {
	m_meeting_type = meeting_type;

	LABEL_FROM_TO = ChatUtil.getString("label.from.to");
	LABEL_FROM_TO_PRIV = ChatUtil.getString("label.from.to.priv");
	LABEL_FROM_PRIV = ChatUtil.getString("label.from.priv");
	LABEL_TO_PRIV = ChatUtil.getString("label.to.priv");
	LABEL_SENDER = ChatUtil.getString("label.sender");

        m_appletContext = chatMgr.getAppletContext();
    }

    public int getMeetingType() {
	return m_meeting_type;
    }

    public boolean isTC() { return m_meeting_type == 1; }
    public boolean isEC() { return m_meeting_type == 2; }
    public boolean isSC() { return m_meeting_type == 3; }
    public boolean is$C() { return m_meeting_type == 4; }
    public boolean isMC() { return m_meeting_type == 5; }

    public ChatGroup[] createGroups() {
        ChatGroup[] groups = null;

	// A type outside 1 to 5 matches no case and yields null.
	switch (m_meeting_type) {
	case 1:
	    groups = initGroupsForTC();
	    break;
	case 2:
	    groups = initGroupsForEC();
	    break;
	case 3:
	    groups = initGroupsForSC();
	    break;
	case 4:
	    groups = initGroupsFor$C();
	    break;
	case 5:
	    groups = initGroupsForMC();
	    break;
	}

	return groups;
    }

    /**
     * Indexes follow the array order in the initGroupsFor methods. For type 1, index 6 is the
     * all_attendees group, and it gets an MRU limit of 20 only when setTcShow20Attendees has
     * turned the flag on. For type 2, index 5 is all_participants. An array shorter than the one
     * for its type throws ArrayIndexOutOfBoundsException; any other type changes nothing.
     */
    public void initGroupsStatus(ChatGroup[] groups) {
	switch (m_meeting_type) {
	case 1:
	    groups[5].setMemberVisible(true);
	    groups[6].setMemberVisible(true);
	    if (getTcShow20Attendees()) {
		groups[6].setMruMaxCount(20);
	    }
	    break;
	case 2:
	    groups[4].setMemberVisible(true);
	    groups[5].setMruMaxCount(20);
	    break;
	case 3:
	    groups[1].setMemberVisible(true);
	    groups[2].setMemberVisible(true);
	    break;
	case 4:
	    groups[1].setMemberVisible(true);
	    groups[2].setMemberVisible(true);
	    break;
	case 5:
	    groups[4].setMemberVisible(true);
	    break;
	}

	return;
    }

    /**
     * Sender mode overrides everything; otherwise a group for one person gets the private label
     * and every other group gets the plain from/to label.
     */
    public void initGroupsLabelFormat(ChatGroup[] groups, boolean isSender) {
	for (int i = 0; i < groups.length; ++i) {
	    if (isSender) {
		groups[i].setToLabelFormat(LABEL_SENDER);
	    }
	    else if (groups[i].onePersonGroup()) {
		groups[i].setToLabelFormat(LABEL_FROM_TO_PRIV);
	    }
	    else {
		groups[i].setToLabelFormat(LABEL_FROM_TO);
	    }
	}
    }

    public ChatGroup[] initGroupsForTC() {
	// Array positions matter: initGroupsStatus addresses these groups by fixed index, so
	// reordering or inserting entries shifts which group it changes.
	ChatGroup[] groups = { new ChatGroup(1, 1, ChatUtil.getString("a_host"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(2, 2, ChatUtil.getString("a_presenter"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(3, 3, ChatUtil.getString("host_presenter"), LABEL_FROM_TO),
			       new ChatGroup(7, 7, ChatUtil.getString("ho_pr_panelists"), LABEL_FROM_TO),
			       new ChatGroup(15, 15, ChatUtil.getString("all_participants"), LABEL_FROM_TO),
			       new ChatGroup(4,  7, ChatUtil.getString("all_panelists"), LABEL_FROM_TO),
			       new ChatGroup(8, 8, ChatUtil.getString("all_attendees"), LABEL_FROM_TO)
	};

	// Separators before the last three entries set them apart from the first four in the list.
	groups[4].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[5].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[6].setLineSep(ChatGroup.LINE_BEFORE_TITLE);

	return groups;
    }

    /**
     * Read only by initGroupsStatus for type 1, so it has to be set before that call to take
     * effect.
     */
    private boolean TC_SHOW_20_ATTENDEES = false;
    public void setTcShow20Attendees(boolean b) { TC_SHOW_20_ATTENDEES = b; }
    public boolean getTcShow20Attendees() { return TC_SHOW_20_ATTENDEES; }

    public ChatGroup[] initGroupsForEC() {
	ChatGroup[] groups = { new ChatGroup(1, 1, ChatUtil.getString("a_host"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(2, 2, ChatUtil.getString("a_presenter"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(3, 3, ChatUtil.getString("host_presenter"), LABEL_FROM_TO),
			       new ChatGroup(8, 8, ChatUtil.getString("all_attendees"), LABEL_FROM_TO),
			       new ChatGroup(4,  7, ChatUtil.getString("all_panelists"), LABEL_FROM_TO),
			       new ChatGroup(15, 15, ChatUtil.getString("all_participants"), LABEL_FROM_TO),
	};

	groups[3].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[5].setLineSep(3);

	return groups;
    }

    /**
     * Stored and returned only; nothing else in this class reads it.
     */
    private boolean m_bPS = false;
    public void setPracticeSession(boolean bPS) { m_bPS = bPS; }
    public boolean isPracticeSession() { return m_bPS; }

    public ChatGroup[] initGroupsForSC() {
	ChatGroup[] groups = { new ChatGroup(15, 56, ChatUtil.getString("all_participants"), LABEL_FROM_TO),
			       new ChatGroup(3, 48, ChatUtil.getString("all_csr"), LABEL_FROM_TO),
			       new ChatGroup(4, 8, ChatUtil.getString("all_customers"), LABEL_FROM_TO)
	};

	// The first group, all_participants, stays without a separator; the two narrower groups after
	// it each get one.
	groups[1].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[2].setLineSep(ChatGroup.LINE_BEFORE_TITLE);

	return groups;
    }

    public ChatGroup[] initGroupsFor$C() {
	ChatGroup[] groups = { new ChatGroup(15, 12, ChatUtil.getString("all_participants"), LABEL_FROM_TO),
			       new ChatGroup(4, 4, ChatUtil.getString("all_sales_team"), LABEL_FROM_TO),
			       new ChatGroup(8, 8, ChatUtil.getString("all_attendees"), LABEL_FROM_TO)
	};

	groups[1].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[2].setLineSep(ChatGroup.LINE_BEFORE_TITLE);

	return groups;
    }

    public ChatGroup[] initGroupsForMC() {
	ChatGroup[] groups = { new ChatGroup(1, 1, ChatUtil.getString("a_host"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(2, 2, ChatUtil.getString("a_presenter"), LABEL_FROM_TO_PRIV),
			       new ChatGroup(3, 3, ChatUtil.getString("host_presenter"), LABEL_FROM_TO),
			       new ChatGroup(15, 11, ChatUtil.getString("all_participants"), LABEL_FROM_TO),
			       new ChatGroup(8, 8, ChatUtil.getString("all_attendees"), LABEL_FROM_TO),
	};

	groups[3].setLineSep(ChatGroup.LINE_BEFORE_TITLE);
	groups[4].setLineSep(ChatGroup.LINE_BEFORE_TITLE);

	return groups;
    }

    /**
     * Opens the given URL in a new browser window.
     */
    static class ShowUrlThread extends Thread
    {
	private String m_strURL;

	private final ChatAgentUtil owner;

	/**
	 * Keeps the owner so that run can reach its applet context.
	 */
	ShowUrlThread(ChatAgentUtil util, String url_string) {
	    owner = util;
	    m_strURL = url_string;
	}

	/**
	 * Any failure, including a malformed URL, is only printed and the thread ends; the caller is
	 * not told.
	 */
	public void run() {
	    try {
		URL url = new URL(m_strURL);
		owner.m_appletContext.showDocument(url, "_blank");
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }

    public void showURL(String url_string) {
	// Without an applet context or a URL, nothing happens and no thread starts.
	if (m_appletContext == null || url_string == null)
	    return;

	//launches a thread to show url
	new ShowUrlThread(this, url_string).start();
	DumpMsg( 1, "showURL thread start...");

    }


    /**
     * Messages print only when the level is at or below ChatUtil.LOG_LEVEL.
     */
    private void DumpMsg(int level, String msg) {
        if (level <= ChatUtil.LOG_LEVEL) {	
            ChatUtil.DumpMsg("[ChatAgentUtil] " + msg);		
        }
    }

}
