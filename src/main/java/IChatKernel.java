/*
 * Declares the contract of a chat kernel. init builds the chat panel around a sink that receives
 * the kernel's callbacks, and query methods report connection and document state. Further methods
 * configure and send chat, manage users, groups and sessions, load, save and print the document,
 * and run edit actions. The edit constants are single-bit flags, each naming one action for
 * getEditStatus and doEditAction; ChatUtil uses them to enable its Cut, Copy, Paste and Select All
 * actions.
 */
import java.io.File;

import javax.swing.JPanel;

public interface IChatKernel
{
	/**
	 * The values 1, 2, 4 and 8 each occupy their own bit, so they never collide and can be tested
	 * with a bitwise AND.
	 */
	static final int EDIT_ACTION_COPY	= 0x00001;
	static final int EDIT_ACTION_CUT	= 0x00002;
	static final int EDIT_ACTION_PASTE	= 0x00004;
	static final int EDIT_ACTION_SELALL	= 0x00008;
	
	// =============================================
	// initialize
	// =============================================
	public JPanel	init(IChatKernel_Sink view_sink);
	
	// =============================================
	// Kernel Query functions
	// =============================================
    public boolean	isConnected();
    public boolean	isModified();
    // 取得当前Document text
    public String	getText();

	// 设置/取消 Doc 是否可编辑
	void			enableUserInput(boolean b);
    
    // =============================================
	// Send Control
	// =============================================
	void			enableChat(boolean bEnabled);
	boolean			isChatEnabled();
	int				configChat(int msg_base_service_id, Object data);
	int				transferMessage(int target_id, int data_item_count,
									Object data,
									int flags);
	ChatUser		changeUserRoleBit(int user_id, int role_bit, boolean set);
	void			addGroup(int group_creator_id, int group_type, String group_name, String group_select_url);
	int				modifyGroup(int cmd, short creator_id, Object data);

	void			setRosterOption(int mode, int state);
	
    int				initChatSession(GCC_Node_Controller_SAP connect_session, int target_id, String owner_name, int laucher_channel_id, String caption, int role_set);
    int				enrollChatSession();
    int				selectChatChannel(int dest_channel_id, boolean negotiable);
    void			leaveChatSession(boolean to_disconnect);

	public void 	destruction(); 

	// =============================================
	// Load/Save file Control
	// =============================================
	public boolean	open(File file);
	public boolean	save(File file);
	public boolean	print();
    public void		reloadSendToItems(boolean bIgnoreType);

	// =============================================
	// Edit Menu Actions
	// =============================================
    public int		WbxSetNBRStatus(int status, int version);
	/**
	 * Takes one EDIT_ACTION_ flag and reports whether that action is currently available.
	 */
	public boolean	getEditStatus(int action);
    public void		doEditAction(int action);
    
    public void		closeSelectAttendeeDialog();

	public ChatUserMgr	getUserMgr();
	public ChatGroupMgr	getGroupMgr();
	public ChatCacheMgr	getCacheMgr();
}
