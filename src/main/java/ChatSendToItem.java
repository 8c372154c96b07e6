/**
 * Entry in the send-to combo box: a group, a user, a separator, or a text item that opens attendee
 * selection. The first constructor picks the type in that order, so a group wins over a user, and
 * with neither set the entry is a separator. The string constructor always makes the text item.
 */
public class ChatSendToItem  implements WbxCbxItem {

	public static final byte CBX_ITEM_GROUP = 0;
	public static final byte CBX_ITEM_USER = 1;
	public static final byte CBX_ITEM_SPLIT = 2;
	public static final byte CBX_ITEM_SELAA = 3;

	private boolean m_bEnabled;
	private byte m_type;

	private ChatUser m_user;
	private ChatGroup m_group;
	private String m_strSelAA;

	public ChatSendToItem(ChatUser user, ChatGroup group) {
		m_bEnabled = true;
		m_user = user;
		m_group = group;
		if (m_group != null)
			m_type = CBX_ITEM_GROUP;
		else
		if (m_user != null)
			m_type = CBX_ITEM_USER;
		else
			m_type = CBX_ITEM_SPLIT;
	}

	public ChatSendToItem(String strSelAA) {
		m_bEnabled = true;
		m_type = CBX_ITEM_SELAA;
		m_strSelAA = strSelAA;
	}

	public boolean isBoldFont() {
		// Groups and the text item render bold; users and separators do not.
		return (m_group != null || m_strSelAA != null);
	}

	public void setEnabled(boolean bEnabled) {
		m_bEnabled = bEnabled;
	}

	public boolean isEnabled() {
		return m_bEnabled;
	}

	public boolean isSeparator() {
		return (m_type == CBX_ITEM_SPLIT);
	}

	/**
	 * Separators are never selectable, and disabled entries are not either.
	 */
	public boolean canSelected() {
		if (isEnabled() && !isSeparator())
			return true;
		else
			return false;
	}

	public boolean isSendToPrivately() {
		// A one-person group counts as a single user
		return (m_user != null || (m_group != null && m_group.onePersonGroup()));
	}

	/**
	 * A user entry uses the user's ID as its channel. Separator and text entries give
	 * CHANNEL_NONE.
	 */
	public int channel_id() {
		if (m_user != null)
			return m_user.user_id;
		else
		if (m_group != null)
			return m_group.channel_id();
		else
			return ChatComboBox.CHANNEL_NONE;
	}

	public ChatUser getUser() {
		return m_user;
	}

	public ChatGroup getGroup() {
		return m_group;
	}

	/**
	 * Separators show as an empty string.
	 */
	public String toString() {
		if (m_type == CBX_ITEM_GROUP)
			return (m_group.getTitle());
		else
		if (m_type == CBX_ITEM_USER)
			return (m_user.name());
		else
		if (m_type == CBX_ITEM_SPLIT)
			return "";
		else
			return (m_strSelAA);
	}
}
