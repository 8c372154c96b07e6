/*
 * Adapts a chat kernel to the hosting service. The service calls the IAtlChat methods, which
 * forward to the IChatKernel built in the constructor, and the kernel calls back through the
 * IChatKernel_Sink methods such as OnChatEvent, base_role and canSelectAttendee. initAtlChat must
 * run first: it stores the service sink, sets the role set, gets the kernel panel and builds the
 * send-to groups that later code reaches by array index. Each role, privilege or setting change
 * ends in modifyGroups, which enables or hides each group from the meeting type and the
 * m_chatPrivilege bit mask, then reloads the kernel's send-to list. Open and save share one
 * FileSON dialog and remember the last opened and saved files to choose a starting folder.
 */
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class simpleChat implements IAtlChat, IChatKernel_Sink
{
	/**
	 * Set once by initAtlChat; while it is non-null a second initAtlChat call is refused.
	 */
	private IAtlChat_Sink      m_chatSink      = null;
	/**
	 * Refers to the same object as m_chatSink only when that sink also implements the extended
	 * interface; otherwise it stays null and the events forwarded only through it are dropped.
	 */
	private IAtlChat_Sink_Ex   m_chatSink_Ex   = null;
	private IChatKernel        m_kernel        = null;

	/**
	 * Stays -1, and ALL_ROLE_SET stays 0, until initRoleSet runs for one of the meeting types 1 to
	 * 5.
	 */
	private        int         BASE_ROLE       = -1;
	private        int         ALL_ROLE_SET    = 0;
	private        JPanel      m_chatPanel     = null;
	private ChatAgentUtil      m_sautil        = null;
	/**
	 * Bit mask read by the canChatTo* checks: 1 attendees, 2 host, 4 presenter, 8 private chat,
	 * 0x40 panelists, 0x80 public chat (only for $C). The default 0x01FF has all nine low bits
	 * set.
	 */
	private        int         m_chatPrivilege = 0x01FF;//default: chat with all
	/**
	 * The modifyGroupsFor* methods address entries by fixed index, so the order createGroups
	 * returns for each meeting type must match those indexes.
	 */
	private        ChatGroup[] m_groups        = null;

	/*service features*/
	private boolean            m_showSendTo = true;
	/**
	 * Written by configChat id 22 and modifyGroup field 8; it is one of three conditions in
	 * canSelectAttendee.
	 */
	private        boolean     m_canSelAA   = false;

	/*chat file operations*/
	private        FileSON     m_fSON       = null;
	/**
	 * The last saved file and the last opened file; each one supplies the default folder for the
	 * other dialog.
	 */
	private        File        m_sFile      = null;
	private        File        m_oFile      = null;
	/**
	 * Only the first pattern is used for a default name, taking its text after the last dot, so
	 * "*.txt" gives "chat.txt".
	 */
	private        String[]    m_saveFilter = {"*.txt"};
	private        String[]    m_openFilter = {"*.txt"};

  public simpleChat()
	{
		// The kernel exists before initAtlChat so getPanel can fall back to it when called too
		// early.
		m_kernel = new ChatKernel();
		System.out.println("chat component version = 2009.06.05.1000");
	}

	//////////////////////////////////////////////////////////////////////////
	// IAtlChat implementation
	//////////////////////////////////////////////////////////////////////////
	public void initAtlChat(IAtlChat_Sink atlChatSink, int iMeetingType)
	{
		DumpMsg(1, "initAtlChat...");

		if (m_chatSink != null)
		{
			DumpMsg(0,
			        "### Fatal error will occur! Service-client should not invoke this twice!");
			return;
		}

		// Storing the sink first also marks this component as initialized for the guard above.
		m_chatSink = atlChatSink;

		if (m_chatSink instanceof IAtlChat_Sink_Ex)
			m_chatSink_Ex = (IAtlChat_Sink_Ex)m_chatSink;

		m_sautil = new ChatAgentUtil(m_chatSink, iMeetingType);
		// The role set is filled before m_kernel.init receives this object as its sink, so
		// base_role and all_roleset already hold the meeting-type values by then.
		initRoleSetForMeetingType(iMeetingType);
		m_chatPanel = m_kernel.init(this);
		initServiceFeatures();

		// Groups are registered with the kernel in creation order, the same order the fixed
		// indexes in modifyGroupsFor* rely on.
		m_groups = m_sautil.createGroups();
		for (int ii = 0; ii < m_groups.length; ii++)
			m_kernel.getGroupMgr().addGroup(m_groups[ii]);

		// Labels start outside sender mode; configChat id 6 can switch both the group and the
		// private labels later.
		m_sautil.initGroupsStatus(m_groups);
    m_sautil.initGroupsLabelFormat(m_groups, false);
		initPrivateLabelFormats(false);

		DumpMsg(1, "END of initAtlChat.");
	}

	public JPanel getPanel()
	{
		if (m_chatPanel == null)
		{
			DumpMsg(0,
			        "XXX Service client invokes IAtlChat.getPanel() before initAtlChat(...)! ");
			// This fallback only works when the kernel object is itself a JPanel.
			m_chatPanel = (JPanel)m_kernel;
		}
		return m_chatPanel;
	}

	public boolean isModified()
	{
		return m_kernel.isModified();
	}
	public int getChatFileMenuStatus()
	{
		DumpMsg(1, "getChatFileMenuStatus ...");
		// Bit 1 is always set, 2 is added when modified and 0xc (4 and 8) when there is any text;
		// modified text gives 15. Whatever the bits, the result is 0 while chat is disabled.
		int iStatus = 1;
		if (m_kernel.isModified())
			iStatus |= 2;
		if (m_kernel.getText().length() > 0)
			iStatus |= 0xc;
		if (m_kernel.isChatEnabled())
			return iStatus;

		DumpMsg(1, "END of getChatFileMenuStatus.");
		return 0;
	}

	public void enableChat(boolean bFlag)
	{
		DumpMsg(0, "Chat enable changed=" + bFlag);
		m_kernel.enableChat(bFlag);
		DumpMsg(1, "END of Chat enable changed.");
	}

	public void configChat(int iCtrlId)
	{
		DumpMsg(0, "configChat ...");

		// Ids 0 and 1 turn the practice session off and on; 256 and 257 pass false and true as
		// kernel option 2. Any other id changes nothing and skips the group rebuild.
		switch (iCtrlId)
		{
			case 0:
				m_sautil.setPracticeSession(false);
				modifyGroups(true);
			break;
			case 1:
				m_sautil.setPracticeSession(true);
				modifyGroups(true);
			break;
			case 256:
				m_kernel.configChat(2, new Boolean(false));
				modifyGroups(true);
			break;
			case 257:
				m_kernel.configChat(2, new Boolean(true));
				modifyGroups(true);
			break;
		}
		DumpMsg(0, "END of configChat ...");
	}

	public int configChat(int iCtrlId, Object   ctrlData)
	{
		DumpMsg(0, "configChat 2 id = " + iCtrlId);

		switch (iCtrlId)
		{
			case 1:
				// A null value counts as false; any non-Boolean value would fail the cast.
				m_sautil.setPracticeSession(ctrlData != null && (Boolean)ctrlData);
				modifyGroups(true);
			break;
			case 2:
				m_kernel.configChat(2, ctrlData);
				modifyGroups(true);
			break;
			case 6:
				boolean bSender = ctrlData != null && (Boolean)ctrlData;
				m_sautil.initGroupsLabelFormat(m_groups, bSender);
				initPrivateLabelFormats(bSender);
				m_kernel.configChat(6, ctrlData);
			break;
			case 7:
				m_sautil.setTcShow20Attendees(ctrlData != null && (Boolean)ctrlData);
				modifyGroups(false);
			break;
			case 18:
				// One filter string replaces both the save and the open filter lists.
				if (ctrlData != null && ctrlData instanceof String)
				{
					String sFilter = (String)ctrlData;
					m_saveFilter = new String[]{sFilter};
					m_openFilter = new String[]{sFilter};
				}
			break;
			case 20:
				// The value is inverted: null or false shows the send-to list, true hides it.
				m_showSendTo = (ctrlData == null || !((Boolean)ctrlData).booleanValue());
				m_kernel.configChat(20, ctrlData);
			break;
      case 22:
        m_canSelAA = (ctrlData != null && (Boolean)ctrlData);
        m_kernel.reloadSendToItems(false);
        break;
			case 23:
				if (ctrlData != null && ctrlData instanceof String[])
					m_saveFilter = (String[])ctrlData;
			break;
			case 24:
				if (ctrlData != null && ctrlData instanceof String[])
					m_openFilter = (String[])ctrlData;
			break;
			// Ids not handled above reach the kernel unchanged, and the method returns 0 for every
			// id.
			default: //pass to kernel
				m_kernel.configChat(iCtrlId, ctrlData);
			break;
		}
		DumpMsg(0, "END of configChat 2 ...");
		return 0;
	}

	public int getGroupIdByIndex(int index)
	{
		// Returns -1 before initAtlChat or for an index outside the group array.
		if (m_groups != null && index >= 0 && index < m_groups.length)
			return m_groups[index].ID();

		DumpMsg(0, "XXX Fatal Coding ERROR!!!");
		return -1;
	}

	public void modifyGroup(int g_id, short gf_id, Object gf_data)
	{
		DumpMsg(0, "modifyGroup: g_id = " +
			g_id + ", gf_id = " + gf_id + ", data=" + gf_data);
    // Field 8 is handled here like configChat id 22 and is not passed to the kernel.
    if (gf_id == 8)
    {
      m_canSelAA = (gf_data != null && (Boolean)gf_data);
      m_kernel.reloadSendToItems(false);
      return;
    }
		m_kernel.modifyGroup(g_id, gf_id, gf_data);
	}

	public int transferMessage(int dest, int port, Object msg, int len)
	{
		DumpMsg(0, "transferMessage ...");
		return m_kernel.transferMessage(dest, port, msg, len);
	}

	public void SetRosterStatus(int node_id, int userOption, int criticalOptFlags)
	{
		DumpMsg(0, "SetRosterStatus ...");
		m_kernel.setRosterOption(node_id, userOption);
		DumpMsg(0, "END of SetRosterStatus.");
	}

	public void host_presenter_changed(int newHostId, int newPresenterId)
	{
		DumpMsg(0, "host_presenter_changed: new host = " + newHostId
			+ ", new presenter = " + newPresenterId);

		ChatUserMgr um = m_kernel.getUserMgr();
		if (um == null) return;
		ChatUser oldHost = um.getHost();
		ChatUser host = null;
		ChatUser oldPresenter = um.getPresenter();
		ChatUser presenter = null;
		boolean b_panelist_changed = false;

		// An id of 0 means no change. Role bit 1 moves from the old host to the new one, for
		// example from node 5 to node 7; an unchanged id does nothing, so no regroup happens.
		if (newHostId != 0 && (oldHost == null || oldHost.node_id != newHostId))
		{
			b_panelist_changed = true;
			if (oldHost != null)
				m_kernel.changeUserRoleBit(oldHost.node_id, 1, false);
			m_kernel.changeUserRoleBit(newHostId, 1, true);
		}

		// The presenter works the same way with role bit 2, and both changes together cause only
		// one modifyGroups call.
		if (newPresenterId != 0 && (oldPresenter == null || oldPresenter.node_id != newPresenterId))
		{
			b_panelist_changed = true;
			if (oldPresenter != null)
				m_kernel.changeUserRoleBit(oldPresenter.node_id, 2, false);
			m_kernel.changeUserRoleBit(newPresenterId, 2, true);
		}
		if (b_panelist_changed) modifyGroups(true);
		DumpMsg(0, "END of host_presenter_changed.");
	}

	public void setPanelist(int node_id, boolean bFlag)
	{
		DumpMsg(0, "SetPanelist: nodeId=" + String.valueOf(node_id) + ", panelist=" + bFlag);
		ChatUserMgr um = m_kernel.getUserMgr();
		if (um == null || node_id == 0)
		{
			DumpMsg(1, "SetPanelist: return");
			return;
		}
		boolean b_panelist_changed = false;
		ChatUser me = um.getUserByNodeID(node_id);
		// Role bit 4 is set only when it is missing and cleared only when present, so repeating
		// the same call does not rebuild the groups.
		if (bFlag && (me == null || !me.isRole(4)))
		{
			b_panelist_changed = true;
			m_kernel.changeUserRoleBit(node_id, 4, true);
		}
		else if (!bFlag && me != null && me.isRole(4))
		{
			b_panelist_changed = true;
			m_kernel.changeUserRoleBit(node_id, 4, false);
		}
		if (b_panelist_changed) modifyGroups(true);
		DumpMsg(0, "END of SetPanelist.");
	}

	public void showUserList(int show)
	{
		DumpMsg(0, "showUserList ...iPermission = " + show);
		modifyGroups(false);
		DumpMsg(0, "END of showUserList.");
	}

	public void chatPrivilegeChanged(int privilege)
	{
		DumpMsg(0, "chat privilege = " + Integer.toBinaryString(privilege));
		// An unchanged value returns at once, skipping the dialog check and the regroup.
		if (m_chatPrivilege == privilege) return;
		else m_chatPrivilege = privilege;

		// Only users holding the base role, or panelists in EC, get their groups rebuilt; the
		// select-attendee dialog is closed when that permission no longer holds.
		if (m_kernel.getUserMgr().m_me.isRole(base_role()) ||
		    (m_sautil.isEC() && m_kernel.getUserMgr().m_me.isPanelist()))
		{
      if (!canSelectAttendee())
        m_kernel.closeSelectAttendeeDialog();
			modifyGroups(true);
		}
		DumpMsg(0, "END of chat privilege");
  }

	public void setUserType(int userType)
	{
		m_kernel.getUserMgr().m_me.setUserType(userType);
		// As for any change to my own roles: resubscribe the group caches and enroll again.
		m_kernel.getCacheMgr().adjustGroupCachesSubscription();
		m_kernel.enrollChatSession();

		// User type 3 also turns on kernel option 3 before the groups are rebuilt.
		if (userType == 3)
			m_kernel.configChat(3, new Boolean(true));
		modifyGroups(true);
	}

	public void InformChatSessionReady(GCC_Node_Controller_SAP appSAP,
	                                   int service_id,
																		 int attendees_count,
	                                   String p_Channel_Name,
	                                   String p_ChatHostAppKey,
	                                   int chat_list_count,
																		 int from_svc,
																		 int to_svc)
	{
		DumpMsg(0, "InformChatSessionReady ...");
		m_kernel.initChatSession(appSAP, chat_list_count, p_Channel_Name,
		                         service_id, p_ChatHostAppKey, from_svc);
		// Enrolls right away and rebuilds the groups with a send-to reload.
		ConnectToServer();
		DumpMsg(0, "END of InformChatSessionReady ...");
	}

	public int	ConnectToServer()
	{
		int ret = m_kernel.enrollChatSession();

		modifyGroups(true);
		return ret;
	}

	public void	DisconnectFromServer(boolean canChatLater)
	{
		// Leaves the session before tearing down the kernel.
		m_kernel.leaveChatSession(canChatLater);
		Destruction(canChatLater);
	}

	public void	InformChatSessionClosed()
	{
		// No leave call here; the kernel is destroyed directly.
		Destruction(true);
	}

	public void open()
	{
		/*File Operations*/
		DumpMsg(1, "open ...");
		if (m_oFile == null)
		{
			// Default open target is chat.<ext> in the last saved file's folder, or else in the
			// default path; a save to /x/a.txt gives /x/chat.txt.
			String ext = m_openFilter[0].substring(m_openFilter[0].lastIndexOf('.') + 1);
			String dir = Util.getDefaultPath() + Util.fileSep;
			if (m_sFile != null)
			{
				dir = m_sFile.getParentFile().getAbsolutePath();
				if (!dir.endsWith(Util.fileSep))
					dir += Util.fileSep;
			}
			m_oFile = new File(dir + "chat." + ext);
		}
		if (m_fSON == null)
			m_fSON = new FileSON();
		// The shared dialog is cleared and its filters rebuilt each time, so filters from a save
		// do not carry into an open.
		m_fSON.clear();
		m_fSON.setAllFilter(true);
		m_fSON.appendFileFilter(m_openFilter, ChatUtil.getString("webex.chat.files"));
		m_fSON.setTitle(ChatUtil.getString("open.chat.file"));
		File[] files = m_fSON.openFile(m_chatSink.GetMainFrame(), m_oFile.getParentFile());
		// On cancel m_oFile keeps its previous value and no file is opened.
		if (files == null || files.length == 0)
			return;

		m_oFile = files[0];

		open(m_oFile);
	}

	public void	open(File file)
	{
		m_kernel.open(file);
	}
	public void saveAs()
	{
		if (m_sFile == null)
		{
			// Mirrors open: the default save name uses the save filter's extension and the last
			// opened file's folder.
			String ext = m_saveFilter[0].substring(m_saveFilter[0].lastIndexOf('.') + 1);
			String dir = Util.getDefaultPath() + Util.fileSep;
			if (m_oFile != null)
			{
				dir = m_oFile.getParentFile().getAbsolutePath();
				if (!dir.endsWith(Util.fileSep))
					dir += Util.fileSep;
			}
			m_sFile = new File(dir + "chat." + ext);
		}
		if (m_fSON == null)
			m_fSON = new FileSON();
		m_fSON.clear();
		m_fSON.setAllFilter(true);
		m_fSON.appendFileFilter(m_saveFilter, ChatUtil.getString("webex.chat.files"));
		m_fSON.setTitle(ChatUtil.getString("save.chat.as"));
		// A null result from the dialog clears m_sFile, so the next save() asks again.
		m_sFile = m_fSON.saveAsFile(m_chatSink.GetMainFrame(), m_sFile);
		if (m_sFile == null)
			return;

		save(m_sFile);
	}
	public void	save(String file)
	{
		File f = new File(file);
		// A folder path is turned into chat.<ext> inside that folder.
		if (f.isDirectory())
		{
			String ext = m_saveFilter[0].substring(m_saveFilter[0].lastIndexOf('.') + 1);
			f = new File(file + Util.fileSep + "chat." + ext);
		}
		save(f);
	}
	public void	save(File file)
	{
		// A failed save clears m_sFile, so the next save() opens the dialog instead of writing to
		// the same file.
		if (!m_kernel.save(file))
			m_sFile = null;
	}
	public void	save()
	{
		/*File Operations*/
		DumpMsg(1, "Save chat ....");
		if (m_sFile == null)
			saveAs();
		else
			save(m_sFile);
	}
	public void	print()
	{
		DumpMsg(1, "print ...");
		m_kernel.print();
	}
	public void	reloadSendToItems()
	{
		DumpMsg(0, "### service should not invoke reloadSendToItems() directly now!");
		m_kernel.reloadSendToItems(false);
	}

	public void selectUser(int userId)
	{
		DumpMsg(1, "selectUser ...");
		ChatUser u = m_kernel.getUserMgr().getUserByNodeID(userId);
		if (u == null || m_kernel.getUserMgr().isMe(u))
		{
			DumpMsg(0, "Sorry! Cannot select myself in send-to list!");
			return;
		}
		// The user's own id is the default channel; a host or presenter target is routed to the
		// matching host or presenter group when allowed, with the host checked first.
		int channel_id = u.user_id;
		ChatGroup g = null;
		if (!m_kernel.getUserMgr().m_me.isHost() && u.isHost() && canChatToHost())
			g = m_kernel.getGroupMgr().getGroupByAllRoleset(1);
		else if (!m_kernel.getUserMgr().m_me.isPresenter() && u.isPresenter() && canChatToPresenter())
			g = m_kernel.getGroupMgr().getGroupByAllRoleset(2);
		if (g != null) channel_id = g.channel_id();
		m_kernel.selectChatChannel(channel_id, false);
		DumpMsg(1, "END of selectUser.");
	}

	public void selectGroup(int groupId)
	{
		DumpMsg(1, "selectGroup ...");
		if (m_kernel.getGroupMgr().getGroupByGroupId(groupId) == null)
		{
			DumpMsg(0, "Sorry! Cannot select the group by ID = " + groupId);
			return;
		}
		// The group id is used as the channel id, with the flag marking it as a group.
		m_kernel.selectChatChannel(groupId, true);
		DumpMsg(1, "END of selectGroup.");
	}

	public int WbxSetNBRStatus(int iStatus, int nbr_id)
	{
		return m_kernel.WbxSetNBRStatus(iStatus, nbr_id);
	}

	public boolean canCopy()
	{
		return m_kernel.getEditStatus(IChatKernel.EDIT_ACTION_COPY);
	}
	public boolean canCut()
	{
		return m_kernel.getEditStatus(IChatKernel.EDIT_ACTION_CUT);
	}
	public boolean canPaste()
	{
		return m_kernel.getEditStatus(IChatKernel.EDIT_ACTION_PASTE);
	}
	public void onCut()
	{
		m_kernel.doEditAction(IChatKernel.EDIT_ACTION_CUT);
	}
	public void onCopy()
	{
		m_kernel.doEditAction(IChatKernel.EDIT_ACTION_COPY);
	}
	public void onPaste()
	{
		m_kernel.doEditAction(IChatKernel.EDIT_ACTION_PASTE);
	}

	//////////////////////////////////////////////////////////////////////////
	// End of IAtlChat implementation
	//////////////////////////////////////////////////////////////////////////

	public void initRoleSet(int base_role, int all_roleset)
	{
		BASE_ROLE = base_role;
 	  ALL_ROLE_SET = all_roleset;
		// Both tests hold only when every base-role bit lies in the role set; 8 with 15, 56, 12 or
		// 11 passes, since 8 & 56 is 8.
		if (   (ALL_ROLE_SET & BASE_ROLE) != BASE_ROLE
		    || (ALL_ROLE_SET | BASE_ROLE) != ALL_ROLE_SET
		   )
	  {
			DumpMsg(0, "###::Fatal Error in ChatUtil.Init(...)!!!");
		}
	}

	private void initRoleSetForMeetingType(int iMeetingType)
	{
		// Other meeting types leave BASE_ROLE at -1 and ALL_ROLE_SET at 0.
		switch (iMeetingType)
		{
			case 1:
				{
					initRoleSet(8, 15);
				}
			break;
			case 2:
				{
					initRoleSet(8, 15);
				}
			break;
			case 3:
				{
					initRoleSet(8, 56);
				}
			break;
			case 4:
				{
					initRoleSet(8, 12);
				}
			break;
			case 5:
				{
					initRoleSet(8, 11);
				}
			break;
		}
	}

	private void initServiceFeatures()
	{
		// Only meeting type 2 turns on kernel option 21; every other type leaves it unchanged.
		if (!(m_sautil.getMeetingType() == 3) &&
				!(m_sautil.getMeetingType() == 5))
		{
			if (m_sautil.getMeetingType() == 2)
			{
				m_kernel.configChat(21, new Boolean(true));
			}
		}
	}

	private void initPrivateLabelFormats(boolean bSenderMode)
	{
		if (bSenderMode)
		{
			// In sender mode both options 5 and 4 get the sender label, and the meeting-type
			// overrides below are skipped.
			m_kernel.configChat(5, ChatAgentUtil.LABEL_SENDER);
			m_kernel.configChat(4, ChatAgentUtil.LABEL_SENDER);
			return;
		}

		// Out of sender mode both labels start again from ChatUtil's first format.
		m_kernel.configChat(5, ChatAgentUtil.LABEL_FROM_TO_PRIV);
		m_kernel.configChat(4, ChatAgentUtil.LABEL_FROM_TO_PRIV);
		// Type 2 overrides only option 5; types 3 and 5 override both options.
		switch (m_sautil.getMeetingType())
		{
  		default:
  			break;
  		case 2: //no "to:" here
  			m_kernel.configChat(5, ChatAgentUtil.LABEL_FROM_PRIV);
  		break;
			case 3:
			case 5:
				m_kernel.configChat(5, ChatAgentUtil.LABEL_FROM_PRIV);
				m_kernel.configChat(4, ChatAgentUtil.LABEL_TO_PRIV);
		break;
  	}
	}

	public boolean isConnected()
	{
		return m_kernel.isConnected();
	}

	public boolean canSelectAll()
	{
		return m_kernel.getEditStatus(IChatKernel.EDIT_ACTION_SELALL);
	}

	// whether this user may chat with anyone regardless of the privilege bits
	private boolean canChatWithAny()
  {
		// Any meeting type not tested here gets true, so the privilege bits only restrict the EC,
		// MC, TC and $C types.
		if (m_sautil.isEC() || m_sautil.isMC())
			return m_kernel.getUserMgr().ImHP();

		if (m_sautil.isTC())
			return m_kernel.getUserMgr().ImHPP();

		if (m_sautil.is$C())
			return m_kernel.getUserMgr().m_me.isPanelist();

		return true;
  }

	private boolean canChatToAttendees()
  {
		if (canChatWithAny()) return true;
		// In TC and EC the target bit also needs bit 8; in TC, privilege 0x01 gives false and 0x09
		// gives true.
		boolean toAttend = (m_chatPrivilege & 1)
		                 != 0;
		if (m_sautil.isTC() || m_sautil.isEC())
		{
			toAttend &= (m_chatPrivilege & 8)
			          != 0;
		}
		return toAttend;
  }

	private boolean canChatToHost()
  {
		// Without a host this is false, even for users who may chat with anyone.
		if (m_kernel.getUserMgr().getHost() == null)
			return false;
		if (canChatWithAny()) return true;
		boolean toHost = (m_chatPrivilege & 2)
		               != 0;
		if (m_sautil.isTC() || m_sautil.isEC())
		{
			toHost &= (m_chatPrivilege & 8)
			       != 0;
		}
		return toHost;
  }
	private boolean canChatToPresenter()
  {
		if (m_kernel.getUserMgr().getPresenter() == null)
			return false;
		if (canChatWithAny()) return true;
		boolean toPresenter = (m_chatPrivilege & 4)
		                    != 0;
		if (m_sautil.isTC() || m_sautil.isEC())
		{
			toPresenter &= (m_chatPrivilege & 8)
			            != 0;
		}
		return toPresenter;
  }
	private boolean canChatToPanelists()
  {
		if (canChatWithAny()) return true;
		boolean toPanelist = (m_chatPrivilege & 0x40)
		                   != 0;
		if (m_sautil.isTC() || m_sautil.isEC())
		{
			toPanelist &= (m_chatPrivilege & 8)
			           != 0;
		}
		return toPanelist;
  }
	private boolean canChatToHostPresenter()
  {
		// False only when both host and presenter are absent; otherwise the privilege must hold
		// both bit 2 and bit 4.
		if (m_kernel.getUserMgr().getHost() == null &&
		    m_kernel.getUserMgr().getPresenter() == null)
			return false;
		if (canChatWithAny()) return true;
		boolean toHost = (m_chatPrivilege & 2)
		               != 0;
		boolean toPresenter = (m_chatPrivilege & 4)
		                    != 0;
		toHost &= toPresenter;
		if (m_sautil.isTC() || m_sautil.isEC())
		{
			toHost &= (m_chatPrivilege & 8)
			       != 0;
		}
		return toHost;
  }

	private boolean canChatToHostPresenterPanelist()
  {
		if (canChatWithAny()) return true;
		// Needs all four bits whatever the meeting type, unlike the checks above that apply bit 8
		// only in TC and EC.
		return (m_chatPrivilege & 2) != 0 &&
			     (m_chatPrivilege & 4) != 0 &&
		       (m_chatPrivilege & 0x40) != 0 &&
		       (m_chatPrivilege & 8) != 0;
  }

	private boolean canPrivateChat()
  {
		if (canChatWithAny()) return true;
		return (m_chatPrivilege & 8) != 0;
  }

	private boolean canChatToAll()
  {
		if (canChatWithAny()) return true;
		// Types not listed keep true. $C uses bit 0x80 alone; TC, EC and MC need host-presenter
		// chat plus bit 1, and TC and EC also need bits 8 and 0x40.
		boolean toPublic = true;
		if (m_sautil.is$C())
		{
			toPublic = (m_chatPrivilege & 0x80) != 0;
		}
		else if (m_sautil.isTC() || m_sautil.isEC() || m_sautil.isMC())
		{
			toPublic = canChatToHostPresenter() &&
				         (m_chatPrivilege & 1) != 0;
			if (m_sautil.isTC() || m_sautil.isEC())
			{
				toPublic &= (m_chatPrivilege & 8) != 0;
				toPublic &= (m_chatPrivilege & 0x40) != 0;
			}
		}
		return toPublic;
  }

	private void modifyGroupsForTC(boolean hasPanelistsOrPresenter)
	{
		m_groups[0].setTitleEnabled(canChatToHost());

		m_groups[1].setTitleEnabled(canChatToPresenter());

		m_groups[2].setTitleEnabled(canChatToHostPresenter());

		// Panelist groups need panelists or a presenter present as well as the privilege.
		m_groups[3].setTitleEnabled(hasPanelistsOrPresenter && canChatToHostPresenterPanelist());

		m_groups[4].setTitleEnabled(canChatToAll());

		m_groups[5].setTitleEnabled(hasPanelistsOrPresenter && canChatToPanelists());
		m_groups[5].setMemberVisible(hasPanelistsOrPresenter && canChatToPanelists());

		m_groups[6].setTitleEnabled(canChatToAttendees());
		m_groups[6].setMemberVisible(canChatToAttendees());

		// Attendee group keeps 20 recent entries when configChat id 7 asked for it, otherwise 0.
		if (m_sautil.getTcShow20Attendees())
		{
			m_groups[6].setMruMaxCount(20);
		}
		else
		{
			m_groups[6].setMruMaxCount(0);
		}
	}

	private void modifyGroupsForEC(boolean hasPanelistsOrPresenter)
	{
		boolean bPS = m_sautil.isPracticeSession();
		// During a practice session, users who fail ImHPP lose every group but the attendee group,
		// index 3.
		boolean bIgnorePS = !m_kernel.getUserMgr().ImHPP() && bPS;

		m_groups[0].setTitleEnabled(!bIgnorePS && canChatToHost());

		m_groups[1].setTitleEnabled(!bIgnorePS && canChatToPresenter());

		m_groups[2].setTitleEnabled(!bIgnorePS && canChatToHostPresenter());

		m_groups[3].setTitleEnabled(canChatToAttendees());

		m_groups[4].setTitleEnabled(hasPanelistsOrPresenter && !bIgnorePS && canChatToPanelists());
		m_groups[4].setMemberVisible(hasPanelistsOrPresenter && !bIgnorePS && canChatToPanelists());

		if (!bIgnorePS)
		{
			m_groups[5].setTitleEnabled(canChatToAll());
			// Members of group 5 show only outside a practice session with attendee chat allowed;
			// they are hidden only if currently visible.
			if (!bPS && canChatToAttendees())
			{
				m_groups[5].setMemberVisible(true);
			}
			else
			{
				if (m_groups[5].isMemberVisible())
				{
					m_groups[5].setMemberVisible(false);
				}
			}
		}
		else
		{
			m_groups[5].setTitleEnabled(false);
			m_groups[5].setMemberVisible(false);
		}
	}

	private void modifyGroupsFor$C()
	{
		m_groups[0].setTitleEnabled(canChatToAll());

		m_groups[1].setTitleEnabled(canChatToPanelists());
		// Member visibility here follows panelist status, not a privilege bit.
		m_groups[1].setMemberVisible(m_kernel.getUserMgr().m_me.isPanelist());

		m_groups[2].setTitleEnabled(canChatToAttendees());
		m_groups[2].setMemberVisible(m_kernel.getUserMgr().m_me.isPanelist() || canPrivateChat());
	}

	private void modifyGroupsForMC()
	{
		m_groups[0].setTitleEnabled(canChatToHost());

		m_groups[1].setTitleEnabled(canChatToPresenter());

		m_groups[2].setTitleEnabled(canChatToHostPresenter());

		m_groups[3].setTitleEnabled(canChatToAll());

		m_groups[4].setTitleEnabled(canChatToAttendees());
		m_groups[4].setMemberVisible(canPrivateChat());
	}

	private void modifyGroups(boolean reloadSendToItem)
	{
		DumpMsg(1, "modifyGroups ......");
		// Before initAtlChat there are no groups, so nothing is changed or reloaded.
		if (m_groups == null)
		{
			DumpMsg(0, "XXX Service-client must invoke initAtlChat(...) at first!");
			return;
		}
		// Type 3 has no case, so its groups keep their state but the send-to list is still
		// reloaded.
		switch (m_sautil.getMeetingType())
		{
			case 1: //TC
				modifyGroupsForTC(m_kernel.getUserMgr().hasPanelistsHP());
			break;
			case 2: //EC
				modifyGroupsForEC(m_kernel.getUserMgr().hasPanelistsHP());
			break;
			case 4:
				modifyGroupsFor$C();
			break;
			case 5: //MC
				modifyGroupsForMC();
			break;
		}
		m_kernel.reloadSendToItems(reloadSendToItem);
		DumpMsg(1, "END of modifyGroups.");
	}

	private void Destruction(boolean canChatLater)
	{
		DumpMsg(1, "*** Destruction");
		m_kernel.destruction();
		// Clearing the shared dialog is queued to run later on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (m_fSON != null)
					m_fSON.clear();
			}
		});
	}

	public int      base_role() { return BASE_ROLE; }
	public int      all_roleset() { return ALL_ROLE_SET; }
	public JFrame   GetMainFrame() { return m_chatSink.GetMainFrame(); }
	public void     OnChatEvent(int iEventId, Object oEventData)
	{
		// Received messages are reported with no delay.
		int iDelay = 0;

		switch (iEventId)
		{
			case CHAT_EVT_MsgReceived:
				m_chatSink.onReceiveMessage(iDelay);
				if (m_chatSink_Ex != null)
					m_chatSink_Ex.OnChatEvent(iEventId, oEventData);
			break;
			case CHAT_EVT_EditShortcutChanged:
				// This event reaches the sink, with a 2000 ms delay, only for $C; other types do
				// nothing.
				iDelay = 2000; //2 seconds
				if (!m_sautil.is$C())
					break;
				m_chatSink.onReceiveMessage(iDelay);
			break;
			case CHAT_EVT_UserIsTyping:
				if (m_chatSink_Ex != null)
					m_chatSink_Ex.OnChatEvent(iEventId, oEventData);
			break;
			case CHAT_EVT_UserTypingStopped:
				if (m_chatSink_Ex != null)
					m_chatSink_Ex.OnChatEvent(iEventId, oEventData);
			break;
			case CHAT_EVT_NeedModifyGroups:
				// A null value counts as false, so no send-to reload.
				modifyGroups((oEventData != null) && (Boolean)oEventData);
			break;
			case CHAT_EVT_EnrollConfirmed:
				modifyGroups(false);
				// After enrollment is confirmed, channel 15 is selected as a group.
				m_kernel.selectChatChannel(15, true);
			break;
			default:
			break;
		}
	}
	public void     showURL(String url) { m_sautil.showURL(url); }
	public boolean  isUseUserType()     { return m_sautil.isSC(); }
	public boolean  is$C()              { return m_sautil.is$C(); }
	public boolean  isTC()              { return m_sautil.isTC(); }
	public boolean  isShowSendTo()      { return m_showSendTo; }
  /**
   * All three conditions are needed: the flag from configChat id 22 or modifyGroup field 8,
   * attendee chat, and ImHPP.
   */
  public boolean  canSelectAttendee() {
    return m_canSelAA && canChatToAttendees()
    && m_kernel.getUserMgr().ImHPP();
  }


	/**
	 * Debug routines
	 */
	private void DumpMsg(int level, String msg)
	{
		// Messages print only when their level is at or below ChatUtil.LOG_LEVEL, so level 0 shows
		// whenever that level is 0 or more.
		if (level <= ChatUtil.LOG_LEVEL)
		{
			ChatUtil.DumpMsg("[simpleChat] " + msg);
		}
	}
}
