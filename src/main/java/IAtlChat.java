/*
 * Declares the calls a meeting client makes on the chat: setup through initAtlChat and the
 * session-ready notice, connecting and disconnecting, roster and role changes, numbered
 * configuration codes, group selection, file open, save and print, and clipboard editing. The sink
 * passed to initAtlChat is how the chat reaches back to the client.
 */
import java.io.File;

import javax.swing.JPanel;

/**
 * The chat component as its meeting client sees it. simpleChat implements it; the client hands in
 * an IAtlChat_Sink.
 */
public interface IAtlChat
{
	void initAtlChat(IAtlChat_Sink atlChatSink, int iMeetingType);
	JPanel getPanel();
	boolean isModified();
	/**
	 * The tests expect 0 while chat is disabled or disconnected.
	 */
	int getChatFileMenuStatus();
	void enableChat(boolean bFlag);
	void configChat(int iCtrlId);
	/**
	 * The tests pass a Boolean, String, Integer, byte array or string array here, depending on the
	 * control id.
	 */
	int configChat(int iCtrlId, Object ctrlData);
	/**
	 * The tests expect -1 for an index past the last group.
	 */
	int getGroupIdByIndex(int index);
	void modifyGroup(int g_id, short gf_id, Object gf_data);
	int transferMessage(int dest, int port, Object msg, int len);
	void SetRosterStatus(int node_id, int userOption, int criticalOptFlags);
	void host_presenter_changed(int newHostId, int newPresenterId);
	void setPanelist(int node_id, boolean bFlag);
	void showUserList(int show);
	void chatPrivilegeChanged(int privilege);
	void setUserType(int userType);
	void InformChatSessionReady(GCC_Node_Controller_SAP appSAP, int service_id, int attendees_count,
	                            String p_Channel_Name, String p_ChatHostAppKey, int chat_list_count,
	                            int from_svc, int to_svc);
	int ConnectToServer();
	void DisconnectFromServer(boolean canChatLater);
	void InformChatSessionClosed();
	void open();
	void open(File file);
	void saveAs();
	void save(String file);
	void save(File file);
	void save();
	void print();
	void reloadSendToItems();
	void selectUser(int userId);
	void selectGroup(int groupId);
	int WbxSetNBRStatus(int iStatus, int nbr_id);
	boolean canCopy();
	boolean canCut();
	boolean canPaste();
	void onCut();
	void onCopy();
	void onPaste();
}
