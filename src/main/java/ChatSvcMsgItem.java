/**
 * Immutable pair of a service-message type code and its text, read through two getters.
 */
class ChatSvcMsgItem {
    private int _stype;
    private String _message;

    public ChatSvcMsgItem(int stype, String message) {
        _stype = stype;
        _message = message;
    }

    public int stype() {
        return _stype;
    }

    public String getMessage() {
        return _message;
    }
}
