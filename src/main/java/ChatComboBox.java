/**
 * Combo box of ChatSendToItem entries addressed by channel ID. mySelect selects the first item
 * with a matching ID, canSelect also requires the item to allow selection, and myGetSelectedUserID
 * reports CHANNEL_NONE when nothing is selected.
 */
public class ChatComboBox extends WbxComboBox {

    public static final int CHANNEL_NONE = -100;

    public boolean canSelect(int channel_id) {
	for (int i = 0; i < getItemCount(); ++i) {
	    ChatSendToItem item = (ChatSendToItem) getItemAt(i);
	    if (item != null && item.canSelected() && item.channel_id() == channel_id)
		return true;
	}
	return false;
    }

    public ChatSendToItem myGetSelectedItem() {
	return (ChatSendToItem) getSelectedItem();
    }

    public int myGetSelectedUserID() {
	ChatSendToItem item = (ChatSendToItem) getSelectedItem();
        if (item == null)
	    return CHANNEL_NONE;
	else
	    return item.channel_id();
    }

    /**
     * @return true if success. 
     */
    public boolean mySelect(int channel_id) {
	// Null entries are skipped; when no ID matches, the method returns false and the selection
	// stays as it was.
	for (int i = 0; i < getItemCount(); ++i) {
	    ChatSendToItem item = (ChatSendToItem) getItemAt(i);
	    if (item == null)
		continue;
	    int item_id = item.channel_id();
	    if (item_id == channel_id) {
		setSelectedItem(item);
		return true;
	    }
	}
	return false;
    }

}
