/**
 * Holds a service-message type code together with its text, both kept exactly as given.
 */
class ChatSvcMsgItem {
    private int _stype;
    private String _message;

    public ChatSvcMsgItem(int s, String m) {
        _stype = s;
        _message = m;
    }

    public int stype() {
        return _stype;
    }

    public String getMessage() {
        return _message;
    }
}
