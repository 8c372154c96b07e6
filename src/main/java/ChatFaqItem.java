/**
 * One quick phrase: _name is what the combo shows and what sorting uses, _value is the text put
 * into the chat input, and _enabled decides whether the entry can be selected.
 */
class ChatFaqItem implements WbxCbxItem, Comparable{
    int _index;
    String _name;
    String _value;

    private boolean _enabled = true;

    ChatFaqItem(int index, String name, String value) {
        _index = index;
        _name = name;
        _value = value;
    }

    ChatFaqItem(){}

    public boolean isBoldFont() {
        return false;
    }

    /**
     * Orders by name ignoring case; any failure, such as a non-ChatFaqItem argument or a null
     * name, prints the stack trace and reports the two as equal.
     */
    public int compareTo(Object o) {
        try {
            ChatFaqItem item = (ChatFaqItem) o;
            return _name.compareToIgnoreCase(item._name);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void setEnabled(boolean b) {
        _enabled = b;
    }

    public boolean isEnabled() {
        return _enabled;
    }

    public boolean isSeparator() {
        return false;
    }

    public boolean canSelected() {
        return _enabled;
    }

    public String toString() {
        return _name;
    }
}
