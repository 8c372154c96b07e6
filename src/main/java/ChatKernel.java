/*
 * Runs a chat panel that joins a conferencing session through its base class, turns roster, cache
 * and data callbacks into user, group and message updates, and sends typed text to a group channel
 * or a private user. Incoming PDUs are not shown at once: onDataIndication queues them as a
 * scheduled job, and a 200 ms Swing Timer calls actionPerformed, which ticks every ScheduledJob
 * and drops those whose onTimer returns a nonzero id. The same job list defers send-to reloads,
 * channel selection, typing-indicator erasure and message sorting, which wait while history
 * retrieval runs (m_isRetrieving) or the send-to popup is open. init must run before nearly every
 * other call, since it builds the managers and panes that the rest use.
 */
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The instance is both the panel that init returns and the listener for its own job timer.
 */
public class ChatKernel extends ComponentBase implements IChatKernel,  ActionListener 
{
	/**
	 * Used as the typing-indicator erase delay and, as 5000 / 5 * 3 = 3000 ms, as the delay before
	 * sorting once retrieval ends.
	 */
	private final static int TIME_DELAY_5000_MS = 5000;
	public final static short DEFAULT_PRIORITY = 2;

	private IChatKernel_Sink 	m_chatSink = null;
	private ChatUtil			m_util = null;
	private ChatUserMgr		m_userMgr;
	private ChatGroupMgr	m_groupMgr;
	private ChatMsgMgr		m_msgMgr;
	private ChatCacheMgr		m_cacheMgr;

	/**
	 * The output pane holds the displayed messages; the control pane holds the input area and the
	 * send-to combo box.
	 */
	private ChatMsgPaneEx		m_oPane = null;
	private ChatControlPane	m_sPane = null;
	/**
	 * When set, focus moves to an emptied input area both at once in configChat and again when
	 * enrollment is confirmed.
	 */
	private boolean			m_bInitInputFocus = false;
	/**
	 * Set when messages are appended or a file is opened; cleared by a successful save and by
	 * destruction.
	 */
	private boolean 			m_modified = false;
	/**
	 * Non-null only while the select-attendee dialog is open; checkComponents and reloadSendTo
	 * change their behavior on it.
	 */
	private ChatSelAnAttendee	m_selAA;
	/**
	 * While true, queued messages and sort jobs stay on the job list, and switch-cache data is
	 * accepted by onDataIndication.
	 */
	private boolean				m_isRetrieving = false;
	/**
	 * Highest switch-cache id seen during retrieval; non-switch data with a lower positive cache
	 * id is then dropped as already retrieved.
	 */
	private int					m_lastSwitchCacheID = 0;
	/**
	 * Each timer tick subtracts this from every job's counter, so a job with delay d fires on the
	 * first tick where d minus the ticks so far times 200 is zero or less.
	 */
	public final static int		TIMER_DELAY = 200; // 200 MS
	/**
	 * Created in init but started only by addScheduledJob, and stopped when the job list empties
	 * or in destruction.
	 */
	private Timer			m_timer = null;
	//////////////////////////////////////////////
	public final static byte SCHEDULE_MESSAGE_QUEUE = 0x1;
	/**
	 * Job ids must be nonzero, because onTimer returns 0 to mean "keep the job" and returns the id
	 * to mean "done".
	 */
	public final static byte SCHEDULE_RELOAD_SENDTO = 0x2;
	public final static byte SCHEDULE_ERASE_RUTI 	  = 0x3;//RemoteUserIsTyping
	public final static byte SCHEDULE_SELECT_CHANNEL= 0x4;
	public final static byte SCHEDULE_SORT_MESSAGES = 0x5;
	//////////////////////////////////////////////
	class ScheduledJob
	{
		/**
		 * _id selects the action, _data is its payload (a PDU list, a node id or a channel id),
		 * and _counter is the remaining wait in milliseconds.
		 */
		byte		_id;
		Object		_data;
		int			_counter;
		public ScheduledJob (byte id, Object data, int counter)
		{
			_id = id;
			_data = data;
			_counter = counter;
		}

		public void setCounter(int counter) 
		{
			_counter = counter;
		}

		/**
		 * Counts the wait down, then runs the action. Example: a counter of 3000 fires on the 15th
		 * tick, when it reaches 0; a counter of 0 fires on the first tick, at -200.
		 */
		public byte onTimer()
		{
			_counter -= TIMER_DELAY;
			if (_counter > 0)
				return 0;
			switch (_id)
			{
			// During retrieval the queue is kept untouched; otherwise up to three PDUs are handled
			// per tick, and the job stays until handleMessageQueue reports the list empty. Because
			// the counter is already spent, each following tick retries at once.
			case SCHEDULE_MESSAGE_QUEUE:
				if (!m_isRetrieving)
				{
					if (handleMessageQueue((List)_data))
						break;
				}
				return 0;
			case SCHEDULE_RELOAD_SENDTO:
				// reloadSendTo returns false while the combo popup is open, so the job is kept and
				// retried on the next tick.
				if (!reloadSendTo())
					return 0;
				break;
			case SCHEDULE_ERASE_RUTI:
				m_util.notify_erase_typing_ind(_data);
				break;
			case SCHEDULE_SELECT_CHANNEL:
				// The send-to list is rebuilt first so that the channel to select is among the
				// combo items.
				if (!reloadSendTo())
					return 0;
				int channelId = ((Integer)_data).intValue();
				m_sPane.selectChatChannel(channelId);
				break;
			case SCHEDULE_SORT_MESSAGES:
				// Sorting is held back until retrieval ends, since retrieved messages are still
				// arriving.
				if (m_isRetrieving)
					return 0;
				m_oPane.sortMessages();
				break;
			}
			// A nonzero return tells actionPerformed to remove this job.
			return (_id);
		}
	};
	///////////////////////////////////
	private List	m_scheduledJobs = new ArrayList();
	
	///////////////////////////////////
	private boolean			m_bEnrollNotConfirmed = false;
	/**
	 * m_bEnrollNotConfirmed is true from a successful enrollSession until its confirm; enroll
	 * requests made in between set m_bNeedReenroll, so the confirm triggers one more enrollment.
	 */
	private boolean			m_bNeedReenroll = false;
	/**
	 * receiveTypingIndPDU appends the sender on every indication, so a node can be listed more
	 * than once; eraseTypingIndication removes one entry at a time.
	 */
	private IVector		m_typingNodeList = new IVector(); //always remember the node-id

	////////////////////////////////////
	public ChatKernel ()
	{
		super();
		// Only the cache manager is built here; the user, group and message managers and both
		// panes are created in init.
		m_cacheMgr = new ChatCacheMgr(this); 
	}

	///////////////////////////////////////////////////////
	public void afterNewApeAttached (int appUserId)
	{
		// m_armApe comes from the base class; without an attached entity there is no user id to
		// copy.
		if (m_armApe == null)
			return;
		m_userMgr.m_me.user_id = m_armApe.get_ape_user_id();
		// The cache handles are created for the base component's channel id once my ape user id is
		// known.
		m_cacheMgr.createCacheHandles(super.getChannelId());
	}

	public byte[] getUserApeInfo()
	{
		// Serializes my user data as the same ApeInfo PDU type that onRosterChanged parses from
		// other nodes' roster records.
		ChatUserApeInfo obj = new ChatUserApeInfo();
		obj.init(m_userMgr.m_me, m_util.isUseUserType());
		return obj.toByteArray();
	}

	////////////////////////////////////////////////////////
	public GCC_Resource_Update_Record[] getSessionResources()
	{
		// Exactly one resource record is returned, keyed by the string "c_session_id" with a
		// zero-length parameter and no data.
		GCC_Resource_Update_Record[] rec = new GCC_Resource_Update_Record[1];
		rec[0] = new GCC_Resource_Update_Record();
		rec[0].action = 0;
		rec[0].rsc.rsc_key.rsc_id = "c_session_id";
		rec[0].rsc.rsc_key.rsc_type = 1;
		rec[0].rsc.channel_id = 0;
		rec[0].rsc.parameter = new MCS_User_Data();
		rec[0].rsc.parameter.data = null;
		rec[0].rsc.parameter.length = 0;

		return (rec);
	}
	////////////////////////////////////////////////////////
	public int on_session_enroll_confirm(GCC_Session_Key key, short result)
	{
		DumpMsg(1, "on_session_enroll_confirm, result=" + result + ", session_id=" + key.session_id);
		// Cleared before anything else so that the re-enroll below is not deferred again by
		// enrollChatSession.
		m_bEnrollNotConfirmed = false;
		// On failure the component is marked disconnected and returns without running the connect
		// setup or a pending re-enroll.
		if (result != 0)
		{
			DumpMsg(0, "ERROR, Failed to enroll chat session");
			super.setConnected(false);
			return 0;
		}

		// Connect setup (cache handle allocation, focus) runs only on the first successful
		// confirm, while the component is not yet connected.
		if (!super.isConnected())
			onApeEnrollConfirmMsg(result);

		// if one enroll, m_bEnrollNotConfirmed and m_bNeedReenroll will be true,
		// then, after confirm arrived, need enroll again
		if (m_bNeedReenroll)
			enrollChatSession();

		return 0;
	}

	//////////////////////////////////////////////////////////
	public int on_data_indication(GCC_Session_Key key, int cacheHandle, int channelID,
												 boolean bSwitchData, short priority, byte[] data, int offset, int length)
	{
		try
		{
			// All data from this callback is handled as non-switch data with cache id 0; the
			// session key, handle, channel and priority are not used. Any exception becomes -1.
			onDataIndication(0, data, offset, length, false);
		}
		catch (Exception e)
		{
			DumpMsg(0, "XXX Exception in onDataIndication ");
			return -1;
		}

		return 0;
	}

	////////////////////////////////////////////////////////
	public int on_applicaiton_roster_report_indication(GCC_Session_Key key, short nodeCount,
															short recordCount, 
															short changeCount, short removeCount, GCC_APE_Record[] records)
	{
		DumpMsg(0, "on_applicaiton_roster_report_indication, total entities:" + nodeCount);
		// Records arrive in three runs: changed ones, then removed ones, then modified ones.
		// Example: recordCount 10, changeCount 3, removeCount 2 gives indices 0-2 added, 3-4
		// removed, 5-9 modified.
		int start = 0;
		for (int i=0; i<changeCount; i++)
		{
			this.onRosterChanged(records[start + i], false);
		}

		start += changeCount;
		for (int i=0; i<removeCount; i++)
		{
			this.onRosterChanged(records[start + i], true);
		}

		start += removeCount;
		// The remaining count is what is left after the changed and removed runs, narrowed to
		// short.
		int modifyCount = (short)(recordCount - changeCount - removeCount);	
		for (int i=0; i<modifyCount; i++)
		{
			this.onRosterChanged(records[start + i], false);
		}

		// Group membership is refreshed once after the whole report rather than after each record.
		m_util.notify_modify_groups(true);
		return 0;
	}
	/////////////////////////////////////////////////////////
	public int on_namehandle_allocate_confirm(short result, NameHandle[] nameHandles, short count)
	{
		// After the handles are stored, group id 15 is selected as a group id, which schedules a
		// select-channel job or returns -1 when no such group exists.
		m_cacheMgr.onNamedCacheHandleAllocateConfirm(result, nameHandles);
		selectChatChannel(15, true);
		return 0;
	}

	///////////////////////////////////////////////////////
	public int on_cache_action_confirm_ex(int sessionID, int cacheID, byte action, int ownID, short result)
	{
		// Only the session id, action and result are passed on; the cache and owner ids are not
		// used.
		m_cacheMgr.onNamedCacheActionConfirm(sessionID, action, result);
		return 0;
	}

	/////////////////////////////////////////////////////////
	public int on_cache_retrieve_confirm_ex(int sessionID, int groupID, int ownID, int cacheID,
		byte action, short totalEntities, short data_length, byte[] data, int offset)
	{
		DumpMsg(1, "on_cache_retrieve_confirm_ex: result=" + totalEntities + ", cache-id=" + 
			cacheID + ", group-id=" + groupID);
		int nRet = 0;
		try
		{
			// Actions 4, 5 and 6 mark retrieval as running while the data is processed. Only
			// action 6 ends it, and that happens after the data has been applied or has failed,
			// which also schedules the delayed sort.
			if (action == 4 || 
				action == 5 || action == 6)
				setRetrieving(true);
			m_cacheMgr.onNamedCacheDataChanged(sessionID, cacheID, action, totalEntities,
											data, offset);
			if (action == 6)
				setRetrieving(false);
		}
		catch (Exception e)
		{
			// The exception is logged and reported to the caller as -1; the retrieval flag is
			// cleared only for action 6.
			e.printStackTrace();
			DumpMsg(0, "XXX Fatal Error in OnNamedCacheDataChanged(...)");
			if (action == 6)
				setRetrieving(false);
			nRet = -1;
		}
		return nRet;
	}

	///////////////////////////////////////////////////
	public JPanel init (IChatKernel_Sink chatSink)
	{
		DumpMsg(1, "init...");
		// Order matters: m_util is built first because the user manager, message manager and
		// output pane take it, the output pane needs m_msgMgr, and layoutIt needs both panes.
		m_chatSink = chatSink;
		m_util = new ChatUtil(this, m_chatSink);
		m_userMgr = new ChatUserMgr(m_util);
		m_groupMgr = new ChatGroupMgr(this);
		m_msgMgr	= new ChatMsgMgr(m_util);
		m_oPane = new ChatMsgPaneEx(m_util, m_msgMgr);
		m_sPane = new ChatControlPane(this);

		layoutIt();

		// The timer is created last and not started; until it exists, addScheduledJob only queues
		// jobs without starting it.
		m_timer = new Timer(TIMER_DELAY, this);
		DumpMsg(1, "END of init.");
		return (this);
	}

	/////////////////////////////////////////////////////
	public ChatUserMgr getUserMgr() 
	{
		return m_userMgr;
	}
	public ChatGroupMgr getGroupMgr()
	{
		return m_groupMgr;
	}
	public boolean isModified() 
	{
		return (m_modified);
	}

	public String getText()
	{
		// Before init there is no output pane, so an empty string is returned.
		if (m_oPane == null)
			return "";
		return (m_oPane.getText());
	}

	/////////////////////////////////////////////
	public void enableUserInput(boolean bInputEnable)
	{
		DumpMsg(1, "enableUserInput = " + bInputEnable);
		// Only marks the send-to list for reloading; no reload job is scheduled here.
		m_util.setInputEnabled(bInputEnable);
		reloadSendToItems(false);
	}
	public void enableChat(boolean bChatEnable)
	{
		// The previous state is read before the new one is stored, so the dialog close and
		// immediate reload happen only when the value really changes.
		boolean wasChatEnabled = m_util.isChatEnabled();
		m_util.setChatEnabled(bChatEnable);
		if (wasChatEnabled == bChatEnable)
			return;
		closeSelectAttendeeDialog();
		reloadSendToItems(true);
	}

	public void closeSelectAttendeeDialog()
	{
		// m_selAA is cleared before checkComponents so the control pane is updated as having no
		// open dialog.
		if(m_selAA != null) 
		{
			m_selAA.setVisible(false);
			m_selAA.dispose();
			m_selAA = null;
			checkComponents(m_util.isInputEnabled());
		}
	}

	public boolean isChatEnabled()
	{
		return m_util.isChatEnabled();
	}
	/////////////////////////////////////
	class ConfigChat implements Runnable
	{
		private int _id;
		private Object _paras;

		/**
		 * The work starts from the constructor: it runs at once on the Swing event thread,
		 * otherwise it is posted there, so callers only need to create the object.
		 */
		ConfigChat(int id, Object paras)
		{
			_id = id;
			_paras = paras;
			if (SwingUtilities.isEventDispatchThread())
				run();
			else
				SwingUtilities.invokeLater(this);
		}
		public void run()
		{
			switch (_id)
			{
			// FAQ data that does not parse as a FaqData PDU is ignored without rebuilding the UI.
			case 11:
				byte[] faqData = (byte[])_paras;
				ChatPDU pdu = ChatPDU.fromByteArray(faqData, 0, faqData.length);
				if (pdu == null || pdu.type() != ChatPDU.TYPE_FaqData)
					return;
				ChatFaqData faqItems = (ChatFaqData)pdu;
				m_sPane.setFaqItems(faqItems.getItems());
				m_sPane.buildUI(); 
				break;
			case 13:
				// A null parameter turns FAQ use off.
				m_util.setUseFAQ((_paras != null) && ((Boolean)_paras).booleanValue());
				m_sPane.buildUI();
				break;
			case 20:
				m_sPane.buildUI();
				break;
			}
		}
	}
	///////////////////////////////////////////////
	public int configChat(int id, Object param)
	{
		// Returns 0 unless id 12 carries data that is not a FaqUserInfo PDU. Ids without a case
		// here go to ConfigChat; the default label sits before case 21, but Java matches labels by
		// value, so 21 still reaches its own case.
		int nRet = 0;
		switch (id)
		{
		case 2:
			// An anonymous login hides my own user entry and disables input.
			boolean bAnonyLogin = (param != null && ((Boolean)param).booleanValue());
			m_userMgr.m_me.setVisible(!bAnonyLogin);
			enableUserInput(!bAnonyLogin);
			break;
		case 3:
			m_bInitInputFocus = (param != null && ((Boolean)param).booleanValue());
			// Focus is set at once here and again later on enroll confirm, since the flag stays
			// set.
			if(m_bInitInputFocus)
				setInitInputFocus();
			break;
		case 4:
			m_util.setLabelToOtherPriv((String)param);
			break;
		case 5:
			m_util.setLabelFromOtherPriv((String)param);
			break;
		case 6:
			m_util.setMessageFormatCompact(param != null && ((Boolean)param).booleanValue());
			break;
		case 8:
			boolean bRetrieveHistory = (param != null && ((Boolean)param).booleanValue());
			m_cacheMgr.setRetrieveHistoryStatus(bRetrieveHistory);
			break;
		case 10:
			boolean bEnableReconnection = (param != null && ((Boolean)param).booleanValue());
			m_cacheMgr.setReconnectionStatus(bEnableReconnection);
			break;
		case 12:
			byte[] faPduData = (byte[])param;
			ChatPDU pdu = ChatPDU.fromByteArray(faPduData, 0, faPduData.length);
			if (pdu == null || pdu.type() != ChatPDU.TYPE_FaqUserInfo)
			{
				nRet = -1;
				break;
			}
			ChatFaqUserInfo uInfo = (ChatFaqUserInfo)pdu;
			m_userMgr.m_me.setFaqInfo(uInfo);
			break;
		case 14:
			int typingMax = 0;
			// Anything that is not an Integer sets the maximum to 0.
			if (param != null && param instanceof Integer)
				typingMax = ((Integer)param).intValue();
			m_util.setTypingIndMax(typingMax);
			break;
		case 15:
			if (param != null && param instanceof Integer)
			{
				int guestID = ((Integer)param).intValue();
				// A guest id of 0 is ignored; any other value is stored and triggers creation of
				// the switch cache.
				if (guestID != 0)
				{
					m_userMgr.m_me.setGuestID(guestID);
					m_cacheMgr.createSwitchCache();
				}
			}
			break;
		case 16:
			m_groupMgr.reset(false);	//do not delete group names
			// configReport is the base-class call; a null parameter counts as false.
			configReport(param != null && ((Boolean)param).booleanValue());
			break;
		case 17:
			boolean bSvcRecv = param != null && ((Boolean)param).booleanValue();
			m_util.setSvcRecvMsg(bSvcRecv);
			break;
		case 19:
			if (param != null && param instanceof Integer)
			{
				int hcfId = ((Integer)param).intValue();
				m_userMgr.setFaqDefaultNodeId(hcfId);
			}
			break;
		default:
			new ConfigChat(id, param);
			break;
		case 21:
			// A null parameter turns the option off.
			m_groupMgr.setRemoveDimmed(param != null ? ((Boolean)param).booleanValue() : false);
			break;
		}
		return nRet;
	}

	//////////////////////////////////////////////////
	public int transferMessage (int targetNodeId, int serviceType, Object msgValue, int options)
	{
		// The target id is tried as a group id first and only then as a node id, so a value that
		// matches both goes to the group.
		DumpMsg(1, "transferMessage ...");
		ChatGroup tarGroup = m_groupMgr.getGroupByGroupId(targetNodeId);
		ChatUser tarUser = null;
		if (tarGroup == null)
			tarUser = m_userMgr.getUserByNodeID(targetNodeId);
		byte[] value = (byte[])msgValue;
		// The message bytes are decoded with the platform's default charset.
		String strMsg = new String(value);
		//////////////////////////////
		boolean isRecording = ((options & 2) != 0);
		// Option bits: 1 promotion, 2 recording, 4 NBR2, 8 report. Example: options 6 sets
		// recording and NBR2 only.
		boolean isNBR2 = ((options & 4) != 0);
		boolean isReport = ((options & 8) != 0);
		boolean isPromotion = ((options & 1) != 0);

		byte[] outData = null;
		ChatPDU msg = null;
		ChatUser user = m_userMgr.m_me;
		//////////////////////////////
		if (serviceType == 5 &&
				tarGroup != null)
		{
			// Service type 5 with a group builds a group message, and 4 with a user builds a
			// private message; any other combination wraps the text in a service message with the
			// raw service type. The receive path uses the same 4 and 5 when reporting private and
			// group messages.
			msg = new ChatGroupMessage();
			((ChatGroupMessage)msg).init(user.user_id, user.name(), 
							tarGroup.ID(), tarGroup.getTitle(), strMsg);
			outData = msg.toByteArray();
		}
		else if (serviceType == 4 &&
				tarUser != null)
		{
			msg = new ChatPrivateMessage();
			((ChatPrivateMessage)msg).init(user.user_id, user.name(), 
								tarUser.user_id, tarUser.name(), strMsg);
			outData = msg.toByteArray();
		}
		else
		{
			ChatSvcMsgItem item = new ChatSvcMsgItem(serviceType, strMsg);
			msg = new ChatServiceMessage();
			((ChatServiceMessage)msg).init(m_userMgr.m_me.user_id, (tarUser != null) ? tarUser.user_id : targetNodeId);
			((ChatServiceMessage)msg).addMsgItem(item);
			outData = msg.toByteArray();
		}
		if (outData == null)
			return -1;
		//////////////////////////////
		int nRet = -1;
		// When the id matches neither a group nor a user, the built PDU is not sent and -1 is
		// returned.
		if (tarGroup != null)
		{
			// Recording is expressed to the send helpers as its inverse, bNoLog.
			nRet = sendDataToGroup(outData, tarGroup, !isRecording, 
									isNBR2, isReport, isPromotion);
		}
		else if (tarUser != null)
		{
			nRet = sendDataToPrivate(outData, tarUser.user_id, !isRecording,
										isNBR2, isReport, isPromotion);
		}
		return nRet;
	}

	/////////////////////////////////////////////////////
	public ChatUser  changeUserRoleBit(int nodeID, int userRoleSet, boolean bSet)
	{
		DumpMsg(1, "changeUserRoleBit user node-id=" + nodeID + ", roleBit = " + userRoleSet);
		// An unknown node is added with the given role set; for a known user, a role change that
		// alters nothing returns early without touching subscriptions.
		ChatUser tUser = m_userMgr.getUserByNodeID(nodeID);
		if (tUser == null)
			tUser = m_userMgr.addUnknownUser(nodeID, userRoleSet);
		else if (!tUser.changeRoleBit(userRoleSet, bSet))
			return (tUser);
		// A change to my own roles re-subscribes group caches and re-enrolls; when role bit 8 is
		// now set, the attendee dialog is closed.
		if (m_userMgr.isMe(tUser))
		{
			m_cacheMgr.adjustGroupCachesSubscription();
			enrollChatSession();
			if (m_userMgr.m_me.isRole(8))
				closeSelectAttendeeDialog();
		}
		return (tUser);
	}
	//////////////////////////////////////////////////
	public void		addGroup(int channelId, int roleSet, String name, String title )
	{
		ChatGroup group = new ChatGroup(channelId, roleSet, name, title);
		m_groupMgr.addGroup(group);
	}
	//////////////////////////////////////////////////
	public int modifyGroup(int channelId, short field, Object value)
	{
		int nRet = m_groupMgr.modifyGroup(channelId, field, value);
		// Only a successful modification schedules a reload; repeated requests merge into one
		// pending reload job.
		if (nRet == 0)
			addScheduledJob(SCHEDULE_RELOAD_SENDTO, null, 0);
		return nRet;
	}

	////////////////////////////////////////////////
	public int selectChatChannel(int channelId, boolean bGroupID)
	{
		DumpMsg(0, "selectChatChannel ... channel-id = " + channelId + ", bGroupID=" + bGroupID);
		// With bGroupID false the id is treated as a user id and only affects the MRU list; with
		// true it is a group id that is mapped to the group's channel id.
		if (!bGroupID)
		{
			addUserToMRUListBy(channelId);
		}
		else
		{
			ChatGroup group = m_groupMgr.getGroupByGroupId(channelId);
			if (group == null)
			{
				DumpMsg(0, "XXX Cannot select the group channel ID=" + channelId);
				return -1;
			}
			channelId = group.channel_id();
		}
		// A pending select-channel job is replaced, so only the last request before the job fires
		// is applied.
		addScheduledJob(SCHEDULE_SELECT_CHANNEL, new Integer(channelId), 0);
		return 0;	
	}
	////////////////////////////////////
	public void addUserToMRUListBy(int channelId)
	{
		DumpMsg(1, "add the user channel to MRU list: channel-id = " + channelId);
		ChatUser user = m_userMgr.getUserByUserID(channelId);
		// The MRU list is only updated when the group manager has an MRU group.
		if (user != null && m_groupMgr.hasMruGroup())
		{
			if (!m_userMgr.addUserToMRU(user))
				DumpMsg(0, "Cannot user channel-id = " + channelId);
		}
	}

	/////////////////////////////////////////////////////
	public void setRosterOption(int nOption, int option2)
	{
		super.setRosterOption(nOption, option2);
		// Re-enrolls so the new roster option takes effect; this may be deferred if an enrollment
		// is still awaiting confirmation.
		enrollChatSession();
	}
	///////////////////////////////////////////////
	public int initChatSession(GCC_Node_Controller_SAP	nodeControlerSAP, int parentID, String sessionName,
								int oldApeUserID, String chatTitle, int options)
	{
		DumpMsg(1, "initChatSession...");
		m_userMgr.onChatSessionReady(oldApeUserID, chatTitle);
		return (initializeArmApe(nodeControlerSAP, parentID, (short)1, options));
	}

	public int enrollChatSession()
	{
		DumpMsg(1, "enrollChatSession... connected = " + isConnected());
		// While a confirm is outstanding the request is recorded instead of sent and 1 is
		// returned.
		if (m_bEnrollNotConfirmed)
		{
			m_bNeedReenroll = true; // do enroll again after confirm arrived
			return 1;
		}
		int nRet = super.enrollSession();
		// Only a 0 result starts the wait for a confirm; other results are returned with both
		// flags unchanged.
		if (nRet == 0)
		{
			// if the appID has been enrolled, and try to enroll again, need wait for confirm
			m_bNeedReenroll = false;
			m_bEnrollNotConfirmed = true;
		}
		return nRet;
	}

	public void leaveChatSession(boolean bTerminateApp)
	{
		DumpMsg(1, "leaveChatSession");
		// Terminating the app closes the session; otherwise the local state is torn down through
		// destruction.
		if (bTerminateApp)
			super.closeSession();
		else
			destruction();
	}
	
	public void destruction()
	{
		DumpMsg(1, "*** Destruction");
		// Both enroll flags are reset so a later enrollment is not deferred by a confirm that will
		// never arrive.
		super.leaveSession();
		m_bNeedReenroll = false;
		m_bEnrollNotConfirmed = false;
		m_cacheMgr.reset();
		m_groupMgr.reset(true);

		// UI cleanup is posted to the Swing event thread, while the manager resets and the
		// modified flag happen at once on the calling thread.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_timer.stop();
				m_util.closePopupMenu();
				m_oPane.clearAllMessages();
				m_userMgr.removeAllUsers();
			}
		});
		m_modified = false;
	}
	//////////////////////////////////////////////
	public boolean open(File file)
	{
		DumpMsg(1, "open " + file.getAbsolutePath());

		try
		{
			m_oPane.getFrom(file);
			// Loaded content counts as unsaved, so the modified flag is set on success.
			m_modified = true;
			return true;
		}
		catch (Exception ex)
		{
			DumpMsg(0, ("Open chat file error: " + ex.getMessage()));
			String[] str = {m_util.getString("btn.ok")};
			Util.MessageBox(m_chatSink.GetMainFrame(), 
						(byte) -1, 
						m_util.getString("msg.title"), 
						m_util.getString("open.error.msg"), str);
		}
		return (false);
	}
	/////////////////////////////////////////
	public boolean save(File file)
	{
		if (file == null)
			return (false);
		DumpMsg(1, "Save chat file = " + file.getAbsolutePath());
		String title = m_util.getString("error.msg.title");
		String[] buttons = {m_util.getString("btn.ok")};

		// An existing read-only file is rejected with a dialog before any write is tried.
		if (file.exists() && !file.canWrite())
		{
			String[] args = {file.getAbsolutePath()};
			Util.MessageBox(m_chatSink.GetMainFrame(), 
						(byte) -2, title,
						m_util.getString(args, "file.read.only"), buttons);
			return false;
		}

		try
		{
			m_oPane.saveTo(file);
			m_modified = false;
			return true;
		}
		catch (Exception ex)
		{
			DumpMsg(0, ("Save chat file error: " + ex.getMessage()));
			Util.MessageBox(m_chatSink.GetMainFrame(), (byte) -2, title,
						m_util.getString("save.error.msg"), buttons);
		}
		return false;
	}
	/////////////////////////////////////////
	public boolean print()
	{
		// Any Throwable, including errors, shows the "print not available" dialog and returns
		// false; cancelling the print dialog still returns true.
		try
		{
			PrinterJob printJob = m_oPane.getPrinterJob();
			if (printJob.printDialog())
				printJob.print();
		}
		catch (Throwable t)
		{
			ChatUtil.DumpException(t);

			String msg = m_util.getString("print.not.available");

			String[] btns = {m_util.getString("btn.ok")};

			Util.MessageBox(m_chatSink.GetMainFrame(), (byte) -2,
									m_util.getString("error.msg.title"),msg,btns);
			return false;
		}
		return true;
	}
	////////////////////////////////////////////////////
	public void reloadSendToItems(boolean bImmediately)
	{
		DumpMsg(1, "reloadSendToItems...");
		// The control pane is always marked as needing a reload; only bImmediately schedules the
		// reload job.
		m_sPane.setNeedReloadSendTo(true);
		if (bImmediately)
			addScheduledJob(SCHEDULE_RELOAD_SENDTO, null, 0);
	}
	//////////////////////////////////////////////////
	public int WbxSetNBRStatus(int nbrStatus, int reportStatus)
	{
		DumpMsg(1, "WbxSetNBRStatus: status = " + nbrStatus + ", option = " + reportStatus);
		// Groups are reset without deleting names before the base class applies the new status.
		m_groupMgr.reset(false);	//do not delete group names
		super.configNBR(nbrStatus, reportStatus);
		return 0;
	}

	//////////////////////////////////////////////////
	public void doEditAction(int type)
	{
		// Unknown action types do nothing.
		switch (type)
		{
		case EDIT_ACTION_CUT:
			onCut();
			break;
		case EDIT_ACTION_COPY:
			onCopy();
			break;
		case EDIT_ACTION_PASTE:
			onPaste();
			break;
		case EDIT_ACTION_SELALL:
			onSelectAll();
			break;
		}
	}
	
	public ChatUtil getUtil()
	{
		return m_util;
	}

	public ChatCacheMgr getCacheMgr()
	{
		return m_cacheMgr;
	}

	////////////////////////////////////////////////
	/*
	 * Using GridBagLayout
	 */
	private void layoutIt()
	{
		DumpMsg(1, "layoutIt...");
		setLayout(new GridBagLayout ());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// Both panes use REMAINDER, so they stack vertically; the output pane takes all extra
		// space with weights of 1.
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = gbc.weighty = 1.0;

		// Add output area
		add(m_oPane, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 0d;// Input area can not be extend now.
		// Add input area
		add(m_sPane, gbc);

		setBorder(BorderFactory.createEmptyBorder(2,2,2,2));

		// Controls start disabled until chat and input are enabled.
		checkComponents(false);
	}

	public void addScheduledJob(byte jobID, Object jobData, int delay)
	{
		DumpMsg(2, "addScheduledJob...");
		// Java monitors are reentrant, so jobs that schedule new jobs from inside actionPerformed
		// can take this lock again on the same thread.
		synchronized (m_scheduledJobs)
		{
			ScheduledJob similar = null;
			// New jobs go to index 0, so this scan from the end looks at the oldest jobs first. A
			// matching job is merged: queued PDUs are appended to its list, a typing erase for the
			// same node restarts its delay, a reload is dropped as already pending, a channel
			// select replaces data and delay, and a sort is removed and re-added with a fresh
			// delay.
			for (int i=m_scheduledJobs.size()-1; i>=0; i--)
			{
				similar = (ScheduledJob)m_scheduledJobs.get(i);
				if (similar._id != jobID)
					continue;
				if (jobID == ChatKernel.SCHEDULE_MESSAGE_QUEUE)
				{
					((List)(similar._data)).addAll((List)jobData);
					return;
				}
				if (jobID == ChatKernel.SCHEDULE_ERASE_RUTI)
				{
					if (!similar._data.equals(jobData))
						continue;
					// do not remove it, just restart wait-timer
					similar.setCounter(delay);
					return; 
				}
				if (jobID == ChatKernel.SCHEDULE_RELOAD_SENDTO)
					return;
				if (jobID == ChatKernel.SCHEDULE_SELECT_CHANNEL)
				{
					// just replace, and restart to wait
					similar._data = jobData;
					similar._counter = delay;
					return;
				}
				if (jobID == ChatKernel.SCHEDULE_SORT_MESSAGES)
				{
					m_scheduledJobs.remove(similar);
					break;	// need remove the job first
				}
			}
			ScheduledJob job = new ScheduledJob(jobID, jobData, delay);
			// Adding at the front keeps the oldest job at the end, which actionPerformed runs
			// first.
			if (m_scheduledJobs.size() > 0)
				m_scheduledJobs.add(0, job);
			else
				m_scheduledJobs.add(job);
		}

		// The timer is started outside the lock; before init m_timer is null and queued jobs wait
		// for a later call.
		if (m_timer != null && !m_timer.isRunning())
			m_timer.start();
		DumpMsg(2, "End of addScheduledJob.");
	}

	public void setRetrieving(boolean bRetrieving)
	{
		m_isRetrieving = bRetrieving;
		// Ending retrieval schedules a sort after 3000 ms (15 ticks); each further end restarts
		// that delay instead of adding a second sort.
		if (!bRetrieving)
			addScheduledJob(SCHEDULE_SORT_MESSAGES, null, TIME_DELAY_5000_MS / 5 * 3);
	}

	public void sendUserTypingIndPDU()
	{
		DumpMsg(1, "sendUserTypingIndPDU ...");
		// Nothing is sent when typing indication is unsupported or the selected send-to item
		// cannot be selected.
		if (!m_userMgr.isSupportTypingIndication())
			return;

		ChatSendToItem userSelectedItem = m_sPane.getSendToComboBox().myGetSelectedItem();
		if (userSelectedItem == null || !userSelectedItem.canSelected())
		{
			// do nothing
			return;
		}
		int channelId = userSelectedItem.channel_id();
		//// else, Prepare the typing-indication PDU
		ChatUserTypingInd pdu = new ChatUserTypingInd();
		pdu.init(m_userMgr.m_me.node_id, channelId);
		byte[] data = pdu.toByteArray();
		// A private target gets the PDU by its user id; for a group, target id 0 is used.
		if (userSelectedItem.getUser() != null)
		{	//private
			super.apeSendData(userSelectedItem.getUser().user_id, (short) 2,
								data, data.length, 0, false, 0);
		}
		else	//group
		{
			super.apeSendData(0, (short) 2,
								data, data.length, 0, false, 0);
		}

		DumpMsg(1, "END of sendUserTypingIndPDU.");
	}

	public boolean getEditStatus(int actionID)
	{
		boolean retVal = false;
		switch (actionID)
		{
		case EDIT_ACTION_COPY:
			// Copy is offered when the input area could be cut or the output pane has something to
			// copy.
			retVal = m_sPane.canCut() || m_oPane.canCopy();
			break;
		case EDIT_ACTION_CUT:
			retVal = m_sPane.canCut();
			break;
		case EDIT_ACTION_PASTE:
			retVal = m_sPane.canPaste();
			break;
		case EDIT_ACTION_SELALL:
			retVal	= m_sPane.canSelect() || m_oPane.canSelect();
			break;
		}
		return retVal;
	}
	//////////////////////////////////////////////////////
	public void onCut()
	{
		DumpMsg(1, "### on cut.............");
		m_sPane.onCut();
		m_util.updateActions();
	}
	public void onCopy()
	{
		DumpMsg(1, "### on copy.............");

		// Copy and select-all act on whichever pane has focus; with neither focused, only the
		// actions are refreshed.
		if (m_sPane.getInputArea().hasFocus())
			m_sPane.onCopy();
		else if(m_oPane.getMsgPane().hasFocus())
			m_oPane.onCopy();
		m_util.updateActions();
	}
	public void onPaste()
	{
		DumpMsg(1, "### on paste................");
		m_sPane.onPaste();
		m_util.updateActions();
	}
	public void onSelectAll()
	{
		if (m_sPane.getInputArea().hasFocus())
			m_sPane.onSelectAll();
		else if (m_oPane.getMsgPane().hasFocus())
			m_oPane.selectAll();
		m_util.updateActions();
	}

	/////////////////////////////////////////////////
	/*
	 * Check others are available or not base on Chat enable status
	 */
	private boolean checkComponents(boolean bInputEnable)
	{
		DumpMsg(1, "checkComponents : bInputEnable = " + bInputEnable);
		// output area follows only the chat enable status
		m_oPane.setEnabled(m_util.isChatEnabled());
		// The output pane follows only the chat flag, while input needs both chat enabled and
		// bInputEnable; the second argument tells the control pane whether the attendee dialog is
		// closed.
		boolean bEnabled = (m_util.isChatEnabled() && bInputEnable);
		m_sPane.updateControlPane(bEnabled, m_selAA == null);
		return bEnabled;
	}

	//////////////////////////////////////////////////////
	public void actionPerformed (ActionEvent e)
	{
		synchronized (m_scheduledJobs)
		{
			// Scanning from the end lets a job be removed at index i without skipping the jobs
			// still to visit.
			for (int i=m_scheduledJobs.size()-1; i>=0; i--)
			{
				ScheduledJob sj = (ScheduledJob)m_scheduledJobs.get(i);
				if (sj.onTimer() != 0)
					m_scheduledJobs.remove(sj);
			}
			// The timer stops once no jobs remain and is restarted by the next addScheduledJob.
			if (m_scheduledJobs.size() == 0)
				m_timer.stop();
		}
	}

	/////////////////////////////////
	/*
	 * Reload information for the send to combo box. Users, Groups and Private chat.
	 * Returns false while the combo box popup is visible.
	 */
	public boolean reloadSendTo()
	{
		// When send-to is disabled the method returns true, so the scheduled job is removed
		// instead of retried.
		if (!checkComponents(m_util.isInputEnabled()))
		{
			DumpMsg(0, "Chat send-to is disabled, do nothing!");
			return true; 
		}

		ChatComboBox sendto = m_sPane.getSendToComboBox();
		if (sendto.isPopupVisible())
		{
			// do nothing
			return false;
		}
		// The pending-reload mark is cleared only once a reload really happens, not while the
		// popup blocks it.
		m_sPane.setNeedReloadSendTo(false);

		ChatSendToItem userSelectedItem = sendto.myGetSelectedItem();
		DumpMsg(1, "reloadSendTo() ###1: my userSelectedItem=" + userSelectedItem);
		/////////////////////////////////////////
		List tmpList = m_groupMgr.getSendToList();

		// When selecting an attendee is allowed, an item built from two nulls is added, followed
		// either by the attendee chosen through the open dialog or by a "select an attendee"
		// entry.
		if (m_chatSink.canSelectAttendee())
		{	//Select an Attendee
			tmpList.add(new ChatSendToItem(null, null));
			if (m_selAA != null && userSelectedItem != null)
			{
				//do not refresh userItem bcoz it is created in selectAnAttendee
				tmpList.add(userSelectedItem);
			}
			else
				tmpList.add(new ChatSendToItem(m_util.getString("select.an.attendee")));			
		}

		// The combo is emptied before adding; an empty list leaves it empty and disables input.
		sendto.removeAllItems();
		/////////////////////////////////////////
		if (tmpList.size() == 0)
		{
			checkComponents(false);
			return true;
		}
		//Some item to select
		sendto.addList(tmpList);

		// With the dialog open the exact previous item object is reselected; otherwise the
		// selection is restored by channel id, as the items are newly built.
		if (userSelectedItem != null)
		{
			if (m_selAA != null)
				sendto.setSelectedItem(userSelectedItem);
			else
				sendto.mySelect(userSelectedItem.channel_id());
		}

		userSelectedItem = sendto.myGetSelectedItem();
		DumpMsg(1, "reloadSendTo() ###2: my userSelectedItem=" + userSelectedItem);
		// If nothing selectable ends up selected, input is disabled even though chat is enabled.
		if (userSelectedItem == null || !userSelectedItem.canSelected())
		{
			checkComponents(false);
		}

		m_sPane.buildUI();	//re-layout all	components

		return true;
	}
	//////////////////////////////////////////////////////////////////////////
	public void onApeEnrollConfirmMsg(int enrollResult)
	{
		DumpMsg(1, "onApeEnrollConfirmMsg()");
		super.setConnected(true);
		// Allocating the cache handles leads to on_namehandle_allocate_confirm, which selects the
		// initial chat channel.
		m_cacheMgr.allocateAllCacheHandles();
		m_util.on_enroll_confirmed();
		if(m_bInitInputFocus)
			setInitInputFocus();
	}
	///////////////////////////////////////////////////
	private void setInitInputFocus()
	{
		// The input area is emptied and focused on the Swing event thread.
		SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					m_sPane.setInputText("");
					m_sPane.requestInputFocus();
				}
		});
	}

	///////////////////////////////////////////////////
	public int onSend(String value)
	{
		DumpMsg(1, "OnSend ...");
		// get value
		ChatSendToItem userSelectedItem = m_sPane.getSendToComboBox().myGetSelectedItem();
		// Nothing is sent without a selectable target that has a real channel.
		if (userSelectedItem == null || !userSelectedItem.canSelected() ||
				userSelectedItem.channel_id() == ChatComboBox.CHANNEL_NONE)
		{
			// do nothing
			DumpMsg(0, "XXX Send message to ?");
			return -1;
		}

		value = Util.convertToWindowsString(value);

		//// else, send message
		byte[] data = null;
		ChatPDU pdu = null;
		ChatUser user = m_userMgr.m_me;// source
		int nRet = -1;

		/////////////////////////////////////////////////////////
		if (userSelectedItem.getGroup() != null)
		{
			ChatGroup tGroup = userSelectedItem.getGroup();
			pdu = new ChatGroupMessage();
			((ChatGroupMessage)(pdu)).init(user.user_id, user.name(), tGroup.ID(), tGroup.getTitle(), value);
			data = pdu.toByteArray();
			// Messages typed by the user are sent with bNoLog false and bPromote2Self true, and
			// the NBR2 and report flags come from the base class state.
			nRet = sendDataToGroup(data, tGroup, false, super.isNBR2Status(), super.isReportStatus(), true);
		}
		else if (userSelectedItem.getUser() != null)
		{
			ChatUser tUser = userSelectedItem.getUser();
			pdu = new ChatPrivateMessage();
			((ChatPrivateMessage)(pdu)).init(user.user_id, user.name(), tUser.user_id, tUser.name(), value);
			data = pdu.toByteArray();
			nRet = sendDataToPrivate(data, tUser.user_id, false, super.isNBR2Status(), super.isReportStatus(), true);
		}

		m_sPane.requestInputFocus();
		return nRet;
	}

	private int sendDataToPrivate(byte[] data, int targetID, 
			boolean bNoLog, boolean isNBR2, boolean isReport, boolean bPromote2Self)
	{
		// With logging off, and NBR2, report and promotion all off, nothing is sent and -1 is
		// returned.
		if (bNoLog && !isNBR2 && !isReport && !bPromote2Self)
			return -1;
		int option = super.getRecordingOption(bNoLog, true, isNBR2, isReport);
		super.apeSendData(targetID, (short) 2, data, data.length, 0, false, option);
		if (bPromote2Self && targetID != m_userMgr.m_me.user_id && targetID != 0)
		{
			// send a copy of the message to myself as well
			byte[] codeB = new byte[data.length];
			System.arraycopy(data, 0, codeB, 0, data.length);
			super.apeSendData(m_userMgr.m_me.user_id, (short) 2, codeB, codeB.length, 0, false, 0);
		}
		return 0;
	}

	private int sendDataToGroup(byte[] data, ChatGroup targetGroup,
			boolean bNoLog, boolean isNBR2, boolean isReport, boolean bPromote2Self)
	{
		if (bNoLog && !isNBR2 && !isReport && !bPromote2Self)
			return -1;
		if (targetGroup == null)
			return -1;
		// The recording option depends on whether the group's role set differs from the sink's
		// full role set.
		boolean diffRoleSet = (targetGroup.allRoleSet() != m_chatSink.all_roleset());
		targetGroup.beforeSendingGroupMessage(this);
		int option = super.getRecordingOption(bNoLog, diffRoleSet, isNBR2, isReport);
		// Group messages are appended to the group's named cache instead of being sent directly;
		// bPromote2Self is passed through to the base class.
		super.appendNamedCacheData(targetGroup.channel_id(), (short) 2, data, 
				0, data.length, bPromote2Self, option);
		return 0;
	}
	///////////////////////////////////////////////
	public int getUserRole(int nodeID)
	{
		// When user types are in use, 0 is returned for every node.
		if (m_util.isUseUserType())
			return 0; //node_id_used_as_role_value
		return (m_userMgr.getUserRoleSet(nodeID));
	}

	private void onRosterChanged(GCC_APE_Record apeRecord, boolean bRemove)
	{
		ChatUser user = m_userMgr.getUserByNodeID(apeRecord.node_id);
		if (bRemove)
		{
			m_userMgr.removeTheUser(user);
			return;
		}
		// else is add new roster

		if (apeRecord.node_id == m_userMgr.m_me.node_id)
			return; // skip myself

		boolean bAdd = (user == null);

		// An unknown node gets a placeholder user with the base role, which the ApeInfo below
		// updates.
		if (bAdd)
			user = new ChatUser(m_util, apeRecord.ape_user_id, ("Unknown NodeID=" + apeRecord.node_id + ", ApeUserID=" + 
								apeRecord.ape_user_id), apeRecord.node_id, m_util.base_role());
		// The roster's ape user id always wins; a mismatch with an already positive id is only
		// logged before being overwritten.
		if (user.user_id != apeRecord.ape_user_id)
		{
			if (user.user_id > 0)
				DumpMsg(0, "XXX Why reason causes the issue: user.user_id " + user.user_id + " != apeRecord.ape_user_id " + apeRecord.ape_user_id + "?");
			user.user_id = apeRecord.ape_user_id;
		}

		// If the record's info is not an ApeInfo PDU, the user is neither updated nor added.
		ChatPDU pdu = ChatPDU.fromByteArray(apeRecord.ape_info, 0, apeRecord.ape_info_length);
		if (pdu == null || pdu.type() != ChatPDU.TYPE_ApeInfo)
		{
			DumpMsg(0, "XXX Fatal error in onRosterChanged!");
			return; // the ROSTERRECORD's apeInfo is invalid!
		}

		ChatUserApeInfo apeInfo = (ChatUserApeInfo)pdu;
		apeInfo.updateUser(user, m_chatSink.isUseUserType());
		// Filter the recorder out of the user list
		if (user.name().startsWith("wbx_ssr_987_recorder-654"))
		{
			DumpMsg(0, "###it is a SSR, filter it!");
			return;
		}
		m_userMgr.onUserChanged(user);
	}


	////////////////////////////////////////////////////////////////////////
	public void checkMessageData(int cacheID, String text, ChatUser sender,
			Object target, List outData)
	{
		DumpMsg(1, "checkMessageData...");
		boolean bPerson = true;// false means group
		ChatUser tarUser = m_userMgr.m_me;
		String srcName = sender.name();
		String subtitle = "";

		text = Util.convertToJavaString(text);

		String strMsgFromTo = null;
		// Group targets use the group's label format and its one-person flag; private targets use
		// the private labels below.
		if (target instanceof ChatGroup)
		{
			ChatGroup tarGroup = (ChatGroup)target;
			strMsgFromTo = tarGroup.getToLabelFormat();
			bPerson = tarGroup.onePersonGroup();
			subtitle = tarGroup.getTitle();
			// LOG
			if (!tarGroup.isMember(tarUser) && !m_userMgr.isMe(sender) && !m_isRetrieving)
			{
				DumpMsg(0, "XXX The group message is not for me! sender=" + sender + ", tarGroup=" + tarGroup);
			}
		}
		else
		{
			strMsgFromTo = m_util.getString("label.from.to.priv");
			ChatUser tarUser1 = (ChatUser)target;
			subtitle = tarUser1.name();

			// The label depends on direction: me to someone else uses the "to other" label, and
			// any other case involving me uses the "from other" label. Example: a message from me
			// to myself gets the "from other" label.
			if (m_userMgr.isMe(sender) || m_userMgr.isMe(tarUser1)) // isMe send or receive message
			{
				if (m_userMgr.isMe(sender) && !m_userMgr.isMe(tarUser1))
					strMsgFromTo = m_util.getLabelToOtherPriv();
				else
					strMsgFromTo = m_util.getLabelFromOtherPriv();
			}
			else
			{	// LOG
				if (!m_isRetrieving)
				{
					DumpMsg(0, "XXX The private message is not for me! sender=" + sender + ", receiver=" + tarUser1);
				}
			}
		}
		// Private and group messages not meant for me are logged but still added.
		addChatMessage(cacheID, srcName,  subtitle, text, bPerson, strMsgFromTo, outData);
		DumpMsg(1, "END of checkMessageData().");
	}

	private void eraseTypingIndication(int nodeID, int counter)
	{
		// Only a node with an active indicator is scheduled; a delay of 0 erases it on the next
		// tick or restarts a pending erase for that node to fire then.
		int index = m_typingNodeList.indexOf(nodeID);
		if (index < 0)
			return;
		m_typingNodeList.removeElementAt(index);
		addScheduledJob(SCHEDULE_ERASE_RUTI, new Integer(nodeID), counter);
	}

	private int receiveTypingIndPDU(ChatUserTypingInd pdu)
	{
		// Indications from my own node and those received while typing indication is unsupported
		// are ignored.
		if (!m_userMgr.isSupportTypingIndication() || pdu._senderNodeID == m_userMgr.m_me.node_id)
			return 0;
		DumpMsg(1, "RemoteUserIsTyping PDU received: target_id = " + pdu._targetID);
		Integer nodeID = new Integer(pdu._senderNodeID);
		//1 show animation
		m_util.on_remote_user_typing(nodeID);
		//2 schedule to erase animation
		addScheduledJob(SCHEDULE_ERASE_RUTI, nodeID, TIME_DELAY_5000_MS);
		//3 remember the typing node
		m_typingNodeList.append(pdu._senderNodeID);
		return 0;
	}

	////////////////////////////////////////////////////////////
	public int onDataIndication(int cacheID, byte[] data, int offset, 
						int length, boolean bSwitchData)
	{
		DumpMsg(1, "onDataIndication ... cacheID=" + cacheID +
								", bSwitchData=" + bSwitchData);
		// Switch-cache data is accepted only during retrieval.
		if (!m_isRetrieving && bSwitchData)
		{
			DumpMsg(0, "XXX Why switch data come in non-recovering status?");
			return -1;
		}

		ChatPDU pdu = ChatPDU.fromByteArray(data, offset, length);
		if (pdu == null)
			return -1;

		if (m_isRetrieving && bSwitchData)
		{
			DumpMsg(1, "### The retrieved switch-cache data cacheID = " + cacheID);
			if (cacheID > m_lastSwitchCacheID)
				m_lastSwitchCacheID = cacheID;
		}
		// Example: after switch cache 50 has been retrieved, a group message with cache id 30 is
		// skipped; cache id 0 is never skipped.
		if ((!bSwitchData) && (cacheID > 0) && (cacheID < m_lastSwitchCacheID) && m_isRetrieving)
		{
			DumpMsg(0, "### The group message has been retrieved in switch-cache! cacheID = " + cacheID);
			return 0;
		}
		pdu._cacheID = cacheID;
		pdu._bSwitchData = bSwitchData;

		List pduList = new ArrayList();
		pduList.add(pdu);

		// The PDU is queued instead of handled here, so display happens on the timer and waits
		// while retrieval runs.
		addScheduledJob(SCHEDULE_MESSAGE_QUEUE, pduList, 0);
		int switchCache = m_cacheMgr.getSwitchCacheHandle();

		// Copy private, group and service messages into the switch cache
		if (!bSwitchData && switchCache != 0 && (pdu.type() == ChatPDU.TYPE_PrivateMsg
			|| pdu.type() == ChatPDU.TYPE_GroupMsg  ||  pdu.type() == ChatPDU.TYPE_ServiceMsg))
		{
			appendNamedCacheData(switchCache, (short) 2, data, offset, length, false, 0);
		}

		return (0);
	}

	/////////////////////////////////////////////////////////////////
	private boolean handleMessageQueue(List pduList)// return true if nothing left
	{
		DumpMsg(1, "### handleMessageQueue ... pduList.size()=" + pduList.size());
		ChatPDU pdu = null;
		List txt = new ArrayList();
		List notifyList = new ArrayList();
		
		// At most three PDUs are taken per call, so a queue of 7 needs three ticks; PDUs that
		// arrive meanwhile are appended to the same list by addScheduledJob.
		for (int i=0; pduList.size()>0 && i<3; i++) // at most 3 PDUs per call
		{
			pdu = (ChatPDU)pduList.remove(0);
			switch (pdu.type())
			{
				case ChatPDU.TYPE_GroupInfo:
					DumpMsg(1, "### CB does not support server only data for GroupInfo!");
					break;
				case ChatPDU.TYPE_PrivateMsg:
					receivePrivateMessage((ChatPrivateMessage)pdu, txt, notifyList);
					break;
				case ChatPDU.TYPE_GroupMsg:
					receiveGroupMessage((ChatGroupMessage)pdu, txt, notifyList);
					break;
				case ChatPDU.TYPE_TypingInd:
					if (!pdu._bSwitchData)
						receiveTypingIndPDU((ChatUserTypingInd)pdu);
					break;
				case ChatPDU.TYPE_ServiceMsg:
					receiveServiceMessage((ChatServiceMessage)pdu, txt, notifyList);
					break;
				default:
					DumpMsg(0, "### Unknown data form CB!");
					break;
			}
		}

		// The pane is updated and listeners are notified only when something displayable was
		// produced.
		if (txt.size() > 0)
		{
			m_oPane.appendMessages(txt);
			m_modified = true;
			m_util.on_chat_message_received(1, notifyList);
		}

		DumpMsg(1, "### handleMessageQueue ... pduList.size()="+pduList.size());
		// True means the list is empty and the job can be removed.
		return (pduList.size() == 0);
	}

	private void receiveServiceMessage(ChatServiceMessage svcMessage, List txt, List notifyList)
	{
		ChatUser tUser = checkMessageSender(svcMessage._sender_id, "UnknownSender");
		Object tObj = getMessageTarget(svcMessage._target_id, "UnknownTarget");
		if (tUser == null || tObj == null)
			DumpMsg(0, "XXX Why the sender is =" + tUser + " and the target is " + tObj + " in service message?");

		// The sender node stays 0 when the sender is unresolved, and the target node is the raw
		// target id unless the target resolves to a user.
		int senderNode = 0;
		int tarNode = svcMessage._target_id;
		if (tUser != null)
			senderNode = tUser.node_id;
		if (tObj != null && (tObj instanceof ChatUser))
		{
			tUser = (ChatUser)tObj;
			tarNode = tUser.node_id;
		}
		DumpMsg(1, "Service message PDU received: count = " + svcMessage.getMsgItemCount());
		ChatMessage oMsg = new ChatMessage();
		oMsg.init(senderNode, tarNode);
		// Every item goes into the notification PDU, but addSvcMessage may skip some for display.
		for (int i=0; i<svcMessage.getMsgItemCount(); i++)
		{
			ChatSvcMsgItem item = svcMessage.getMsgItemAt(i);
			oMsg.addMsgItem(item);
			addSvcMessage(svcMessage._cacheID, senderNode, item.stype(), item.getMessage(), txt);
		}
		// The notification is built only when service receipt of messages is enabled.
		if (m_util.isSvcRecvMsg())
		{
			byte[] data =oMsg.toByteArray();
			//informationInd
			notifyList.add(data);
		}
	}
	private void receivePrivateMessage(ChatPrivateMessage priMessage, List txt, List notifyList)
	{
		ChatUser tUser = checkMessageSender(priMessage._senderID, priMessage._senderName);
		ChatUser tObj = (ChatUser)getMessageTarget(priMessage._targetID, priMessage._targetName);
		if (tUser == null || tObj == null)
			DumpMsg(0, "XXX Why the sender is =" + tUser + " and the target is " + tObj + " in private message?");
		else
		{
			String msg = priMessage._message;
			DumpMsg(1, "Private chat-message PDU received: target = " + tObj);
			checkMessageData(priMessage._cacheID, msg, tUser, tObj, txt);
			// For live messages, the sender's typing indicator is erased on the next tick;
			// placeholder senders with node 0 are skipped.
			if (tUser.node_id != 0 && !priMessage._bSwitchData)
				eraseTypingIndication(tUser.node_id, 0);
			if (m_util.isSvcRecvMsg())
			{
				ChatMessage oMsg = new ChatMessage();
				oMsg.init(tUser.node_id, tObj.node_id);
				// Private messages are reported as service type 4, group messages as 5.
				oMsg.addMsgItem(new ChatSvcMsgItem(4, msg));
				byte[] data = oMsg.toByteArray();
				//informationInd
				notifyList.add(data);
			}
		}
	}
	private void receiveGroupMessage(ChatGroupMessage grpMessage, List txt, List notifyList)
	{
		ChatUser tUser = checkMessageSender(grpMessage._senderID, grpMessage._senderName);
		ChatGroup tGrp = m_groupMgr.getGroupByGroupId(grpMessage._groupID);
		if (tUser == null || tGrp == null)
			DumpMsg(0, "XXX Why the sender is =" + tUser + " and the target is " + tGrp + " in group message?");
		else
		{
			// The group is told of live messages only, not of ones retrieved from the switch
			// cache.
			if (!grpMessage._bSwitchData)
				tGrp.afterReceivingGroupMessage(this);
			String msg = grpMessage._message;
			checkMessageData(grpMessage._cacheID, msg, tUser, tGrp, txt);
			if (tUser.node_id != 0 && !grpMessage._bSwitchData)
				eraseTypingIndication(tUser.node_id, 0);
			if (m_util.isSvcRecvMsg())
			{
				ChatMessage oMsg = new ChatMessage();
				oMsg.init(tUser.node_id, tGrp.ID());
				oMsg.addMsgItem(new ChatSvcMsgItem(5, msg));
				byte[] data = oMsg.toByteArray();
				//informationInd
				notifyList.add(data);
			}
		}
	}

	private ChatUser checkMessageSender(int senderID, String senderName)
	{
		ChatUser tUser = m_userMgr.getUserByUserID(senderID); // ape-user-id
		//////////////////////////////////////////////
		if (tUser != null && (m_userMgr.m_me.user_id != tUser.user_id) && m_groupMgr.hasMruGroup())
		{
			if (m_userMgr.addUserToMRU(tUser))
			{
				DumpMsg(1, "notify to modify chat groups...");
				m_util.notify_modify_groups(false);
			}
		}
		//////////////////////////////////////////////
		if (tUser == null)
			tUser = m_userMgr.getUserFromInfoListByUID(senderID);
		// A sender found nowhere gets a placeholder with node 0 and role 8, so this method never
		// returns null.
		if (tUser == null)
			tUser = new ChatUser(m_util, senderID, senderName, 0, 8);

		return tUser;
	}

	private Object getMessageTarget(int targetID, String targetName)
	{
		// Resolution order: group id, then user id, then the info list, then a placeholder user
		// built from the given name.
		Object tObj = m_groupMgr.getGroupByGroupId(targetID);// group-id
		if (tObj == null)
			tObj = m_userMgr.getUserByUserID(targetID);// ape-user-id
		if (tObj == null)
			tObj = m_userMgr.getUserFromInfoListByUID(targetID);
		if (tObj == null)
			tObj = new ChatUser(m_util, targetID, targetName, 0, 8);

		return tObj;
	}

	public void addChatMessage(int cacheID, String srcName, String subtitle, String text, 
		boolean bPerson, String strMsgFromTo, List outData)
	{
		DumpMsg(1, "### addChatMessage cacheID=" + cacheID + ", msg = " + text);
		// A cache id already held by the message manager is treated as a repeat and not added.
		if (m_msgMgr.getMsgItemBy(cacheID) != null)
		{
			DumpMsg(0, "XXX the chat message has been received cacheID = " + cacheID);
			return;
		}
		ChatMsgItem item = new ChatMsgItem(m_util, srcName, subtitle, text, bPerson, strMsgFromTo);
		item.setCacheID(cacheID);
		outData.add(item);
	}
	//
	public void addSvcMessage(int cacheID, int sender, int stype, String text, List outData)
	{
		DumpMsg(1, "### addSvcMessage cacheID=" + cacheID + ", msg = " + text);
		if (m_msgMgr.getMsgItemBy(cacheID) != null)
		{
			DumpMsg(0, "XXX the service message has been received cacheID = " + cacheID);
			return;
		}
		// Service types 1, 7 and 9 are never displayed.
		if (stype == 1 || 
			stype == 7 ||
			stype == 9)
		{
			DumpMsg(0, "### the service message stype=" + stype + " has been received but not showed!");
			return;
		}
		ChatSvcMsg item = new ChatSvcMsg(m_util, sender, stype, text);
		item.setCacheID(cacheID);
		outData.add(item);
	}

	////////////////////////////////////////////////////
	public boolean isSelectingAnAttendee()
	{
		return m_selAA != null;
	}

	public void showSelectAnAttendeeDialog()
	{
		// Only one dialog exists at a time; a second call while it is open does nothing.
		if (m_selAA == null)
		{
			m_selAA = new ChatSelAnAttendee(this);
			m_selAA.setVisible(true);
			checkComponents(m_util.isInputEnabled());
		}
	}

	public void onAttendeeSelected(ChatUser selectedUser)
	{
		// A chosen user becomes a private channel; with no user, the previously selected send-to
		// item, then a visible all-roles group, then the first combo item is selected.
		if(selectedUser != null)
			selectChatChannel(selectedUser.user_id, false);//for private
		else
		{
			ChatGroup g = m_groupMgr.getGroupByAllRoleset(m_chatSink.all_roleset());
			int channelID = -1;

			ChatSendToItem selectedTarget = m_sPane.beforeSelectedSendToItem();
			if(selectedTarget != null)
				channelID = selectedTarget.channel_id();// jumpto compatible recent send to
			else if(g != null && g.isTitleVisible())
			  channelID = g.channel_id();
			
			if(channelID != -1)
				m_sPane.selectChatChannel(channelID);
			else
			{
				if(m_sPane.getSendToComboBox().getItemCount() > 0)
					m_sPane.getSendToComboBox().setSelectedIndex(0);
			}
		}
		closeSelectAttendeeDialog();
	}

	private void DumpMsg(int nLevel, String msg)
	{
		// A message is printed only when its level is at most ChatUtil.LOG_LEVEL, so level 0
		// messages are the last to be filtered out.
		if (nLevel > ChatUtil.LOG_LEVEL)
			return;

		ChatUtil.DumpMsg("[ChatKernel] " + msg);
	}
}
