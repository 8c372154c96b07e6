/*
 * Stand-in for the meeting framework's ComponentBase and the conference server behind it: one
 * in-process conference that every component in the JVM joins. A session is the set of APEs
 * attached with one channel id; the conference keeps its roster, routes data between its APEs and
 * keeps the named caches. Every reply and indication comes later, on the Swing thread, and only
 * while its receiver is enrolled.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class ComponentBase extends JPanel
{
	/**
	 * The APE a component has attached.
	 */
	public static class ArmApe
	{
		private int m_apeUserId;

		ArmApe(int apeUserId)
		{
			m_apeUserId = apeUserId;
		}

		public int get_ape_user_id()
		{
			return m_apeUserId;
		}
	}

	/**
	 * A named cache: its entries, oldest first, and its subscribers.
	 */
	private static class Cache
	{
		List entries = new ArrayList();
		List subscribers = new ArrayList();
	}

	private static class Entry
	{
		int id;
		int owner;
		byte[] data;
		int option;
	}

	// The conference, shared by all components of the process. APE user ids, like MCS user ids,
	// start above the static channel range.
	private static int s_nextApeUserId = 1001;
	private static int s_nextHandle = 1;
	private static int s_nextEntryId = 1;
	private static Hashtable s_handles = new Hashtable();
	private static Hashtable s_caches = new Hashtable();
	private static List s_enrolled = new ArrayList();

	protected ArmApe m_armApe;
	private GCC_Node_Controller_SAP m_sap;
	private int m_channelId;
	private GCC_APE_Record m_record;
	private boolean m_connected;
	private Hashtable m_rosterOptions = new Hashtable();
	private boolean m_nbr2;
	private boolean m_report;

	public abstract void afterNewApeAttached(int appUserId);
	public abstract byte[] getUserApeInfo();
	public abstract int on_session_enroll_confirm(GCC_Session_Key key, short result);
	public abstract int on_applicaiton_roster_report_indication(GCC_Session_Key key, short nodeCount,
		short recordCount, short changeCount, short removeCount, GCC_APE_Record[] records);
	public abstract int on_data_indication(GCC_Session_Key key, int cacheHandle, int channelID,
		boolean bSwitchData, short priority, byte[] data, int offset, int length);
	public abstract int on_namehandle_allocate_confirm(short result, NameHandle[] nameHandles, short count);
	public abstract int on_cache_retrieve_confirm_ex(int sessionID, int groupID, int ownID, int cacheID,
		byte action, short totalEntities, short data_length, byte[] data, int offset);

	/**
	 * Runs the call later on the Swing thread, if its receiver is still enrolled then.
	 */
	private static void post(final ComponentBase to, final Runnable call)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (s_enrolled.contains(to))
					call.run();
			}
		});
	}

	private GCC_Session_Key key()
	{
		GCC_Session_Key key = new GCC_Session_Key();
		key.session_id = m_channelId;
		return key;
	}

	private List sessionMembers()
	{
		List members = new ArrayList();
		for (int i = 0; i < s_enrolled.size(); i++)
		{
			ComponentBase c = (ComponentBase)s_enrolled.get(i);
			if (c.m_channelId == m_channelId)
				members.add(c);
		}
		return members;
	}

	public int initializeArmApe(GCC_Node_Controller_SAP sap, int channelId, short apeType, int options)
	{
		m_sap = sap;
		m_channelId = channelId;
		m_armApe = new ArmApe(s_nextApeUserId++);
		afterNewApeAttached(m_armApe.get_ape_user_id());
		return 0;
	}

	public int getChannelId()
	{
		return m_channelId;
	}

	public boolean isConnected()
	{
		return m_connected;
	}

	public void setConnected(boolean connected)
	{
		m_connected = connected;
	}

	public void setRosterOption(int nodeId, int option)
	{
		m_rosterOptions.put(new Integer(nodeId), new Integer(option));
	}

	/**
	 * Puts this APE's record into the roster, then confirms and reports the whole roster to every
	 * member of the session.
	 */
	public int enrollSession()
	{
		if (m_armApe == null)
			return -1;
		m_record = new GCC_APE_Record();
		m_record.node_id = m_sap.node_id;
		m_record.ape_user_id = m_armApe.get_ape_user_id();
		m_record.ape_info = getUserApeInfo();
		m_record.ape_info_length = m_record.ape_info.length;
		if (!s_enrolled.contains(this))
			s_enrolled.add(this);

		final GCC_Session_Key key = key();
		post(this, new Runnable()
		{
			public void run()
			{
				on_session_enroll_confirm(key, (short)0);
			}
		});
		List members = sessionMembers();
		GCC_APE_Record[] records = new GCC_APE_Record[members.size()];
		for (int i = 0; i < records.length; i++)
			records[i] = ((ComponentBase)members.get(i)).m_record;
		report(members, records, records.length, 0);
		return 0;
	}

	private void report(List members, final GCC_APE_Record[] records, final int changeCount, final int removeCount)
	{
		final GCC_Session_Key key = key();
		for (int i = 0; i < members.size(); i++)
		{
			final ComponentBase c = (ComponentBase)members.get(i);
			post(c, new Runnable()
			{
				public void run()
				{
					c.on_applicaiton_roster_report_indication(key, (short)records.length, (short)records.length,
						(short)changeCount, (short)removeCount, records);
				}
			});
		}
	}

	public void leaveSession()
	{
		if (!s_enrolled.remove(this))
			return;
		for (Enumeration e = s_caches.elements(); e.hasMoreElements();)
			((Cache)e.nextElement()).subscribers.remove(this);
		m_connected = false;
		report(sessionMembers(), new GCC_APE_Record[] {m_record}, 0, 1);
	}

	public void closeSession()
	{
		leaveSession();
	}

	/**
	 * To the APE with that user id, or to every other APE of the session when the target is 0.
	 * An APE that is not enrolled sends nothing.
	 */
	public int apeSendData(int targetApeUserId, final short priority, byte[] data, final int length,
	                       int offset, boolean uniform, int option)
	{
		if (!s_enrolled.contains(this))
			return -1;
		List members = sessionMembers();
		List targets = new ArrayList();
		for (int i = 0; i < members.size(); i++)
		{
			ComponentBase c = (ComponentBase)members.get(i);
			if (targetApeUserId == 0 ? c != this : c.m_armApe.get_ape_user_id() == targetApeUserId)
				targets.add(c);
		}
		if (targetApeUserId != 0 && targets.isEmpty())
			return -1;
		final byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		final GCC_Session_Key key = key();
		for (int i = 0; i < targets.size(); i++)
		{
			final ComponentBase c = (ComponentBase)targets.get(i);
			post(c, new Runnable()
			{
				public void run()
				{
					c.on_data_indication(key, 0, m_channelId, false, priority, copy, 0, length);
				}
			});
		}
		return 0;
	}

	/**
	 * One handle per name in the whole conference.
	 */
	public void allocateNamedCacheHandles(NameHandle[] handles)
	{
		final NameHandle[] result = new NameHandle[handles.length];
		for (int i = 0; i < handles.length; i++)
		{
			Integer handle = (Integer)s_handles.get(handles[i].handle_name);
			if (handle == null)
			{
				handle = new Integer(s_nextHandle++);
				s_handles.put(handles[i].handle_name, handle);
			}
			result[i] = new NameHandle();
			result[i].handle_name = handles[i].handle_name;
			result[i].handle_value = handle.intValue();
		}
		post(this, new Runnable()
		{
			public void run()
			{
				on_namehandle_allocate_confirm((short)0, result, (short)result.length);
			}
		});
	}

	private static Cache cache(int handle)
	{
		return (Cache)s_caches.get(new Integer(handle));
	}

	private void subscribe(Cache c)
	{
		if (!c.subscribers.contains(this))
			c.subscribers.add(this);
	}

	/**
	 * A cache reply to one component; without an entry it carries no data.
	 */
	private void reply(final ComponentBase to, final int handle, final Entry e, final byte action, final short result)
	{
		post(to, new Runnable()
		{
			public void run()
			{
				byte[] data = (e == null) ? null : e.data;
				int length = (data == null) ? 0 : data.length;
				to.on_cache_retrieve_confirm_ex(handle, m_channelId, (e == null) ? 0 : e.owner,
					(e == null) ? 0 : e.id, action, result, (short)length, data, length);
			}
		});
	}

	/**
	 * Every entry, oldest first, then the closing reply.
	 */
	private void retrieve(int handle, Cache c)
	{
		for (int i = 0; i < c.entries.size(); i++)
			reply(this, handle, (Entry)c.entries.get(i), (byte)5, (short)0);
		reply(this, handle, null, (byte)6, (short)0);
	}

	public int initNamedCache(int handle, byte[] data, int offset, int length, boolean subscribe, int option)
	{
		Cache c = cache(handle);
		if (c == null)
		{
			c = new Cache();
			s_caches.put(new Integer(handle), c);
		}
		if (subscribe)
		{
			subscribe(c);
			retrieve(handle, c);
		}
		return 0;
	}

	public boolean requestNamedCache(int handle, boolean subscribe, boolean retrieveAll)
	{
		Cache c = cache(handle);
		if (c == null)
		{
			reply(this, handle, null, (byte)6, (short)1);
			return true;
		}
		if (subscribe)
			subscribe(c);
		if (retrieveAll || !subscribe)
			retrieve(handle, c);
		return true;
	}

	public boolean unsubscribeNamedCache(int handle)
	{
		Cache c = cache(handle);
		if (c != null)
			c.subscribers.remove(this);
		return true;
	}

	/**
	 * Stores the entry under the conference's next entry id and hands it to the subscribers, the
	 * sender too when promoteToSelf is set. An APE that is not enrolled stores nothing.
	 */
	public int appendNamedCacheData(int handle, short priority, byte[] data, int offset, int length,
	                                boolean promoteToSelf, int option)
	{
		Cache c = cache(handle);
		if (c == null || !s_enrolled.contains(this))
			return -1;
		Entry e = new Entry();
		e.id = s_nextEntryId++;
		e.owner = m_armApe.get_ape_user_id();
		e.data = new byte[length];
		System.arraycopy(data, offset, e.data, 0, length);
		e.option = option;
		c.entries.add(e);

		List to = new ArrayList(c.subscribers);
		to.remove(this);
		if (promoteToSelf)
			to.add(this);
		for (int i = 0; i < to.size(); i++)
			reply((ComponentBase)to.get(i), handle, e, (byte)1, (short)0);
		return 0;
	}

	public void configNBR(int nbrStatus, int reportStatus)
	{
		m_nbr2 = (nbrStatus != 0);
		m_report = (reportStatus != 0);
	}

	public void configReport(boolean report)
	{
		m_report = report;
	}

	public boolean isNBR2Status()
	{
		return m_nbr2;
	}

	public boolean isReportStatus()
	{
		return m_report;
	}

	/**
	 * Bit flags: 1 logged, 2 partial audience, 4 NBR2, 8 report; 0 when nothing is recorded.
	 */
	public int getRecordingOption(boolean noLog, boolean partialAudience, boolean nbr2, boolean report)
	{
		if (noLog && !nbr2 && !report)
			return 0;
		return (noLog ? 0 : 1) | (partialAudience ? 2 : 0) | (nbr2 ? 4 : 0) | (report ? 8 : 0);
	}

	public int getRecordingOption2(boolean noLog, boolean partialAudience)
	{
		return getRecordingOption(noLog, partialAudience, m_nbr2, m_report);
	}
}
