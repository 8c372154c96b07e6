/*
 * Lays out a chat input box and send button by hand, with an optional send-to row above and an
 * optional quick-phrase row below; the lower row appears only together with the upper one. buildUI
 * reruns on every resize. It first adds or removes children through checkChildrens, then sets
 * every child's bounds from the panel size. Opening either combo reloads the send-to list while
 * m_needReloadSendTo is set, and closing the quick-phrase combo without cancelling fills the input
 * with the chosen phrase, its user placeholders filled in. Picking a send-to entry either targets
 * a channel or opens the select-attendee dialog, and enable state flows from setEnabled through
 * updateControlPane to setSendToEnabled.
 */
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class ChatControlPane extends JPanel implements ItemListener, PopupMenuListener {
    /**
     * Pixel gap used both as the outer margin and as the spacing between controls.
     */
    private static final int COMP_GAP = 4;
    /**
     * Placeholders that inputFaqItem swaps for the target user's details; each is matched
     * literally, percent signs included.
     */
    private static final String FAQ_VAR_FIRST_NAME = "%FirstName%";
    private static final String FAQ_VAR_LAST_NAME = "%LastName%";
    private static final String FAQ_VAR_PHONE_NUMBER = "%PhoneNumber%";
    private static final String FAQ_VAR_EMAIL_ADDRESS = "%EmailAddress%";

    private ChatKernel m_chat;
    private ChatInputArea m_input;
    private JScrollPane m_inputPane;
    private JLabel m_lblFaq;
    private JLabel m_lblSendTo;
    private JButton m_btnSend;
    private ChatComboBox m_userChoice;
    private WbxComboBox m_faqCbx;
    /**
     * Starts true, so the first popup opening reloads the send-to list; afterwards only
     * setNeedReloadSendTo changes it.
     */
    private boolean m_needReloadSendTo = true;
    /**
     * Last send-to item picked while the combo had focus, read back through
     * beforeSelectedSendToItem.
     */
    private ChatSendToItem m_beforeSelSendToItem;
    /**
     * Label sizes captured once in the constructor and reused by buildUI for placement and
     * vertical centring.
     */
    private Dimension m_dimLblSendTo;
    private Dimension m_dimLblFaq;
    /**
     * Children currently added to the panel, so checkChildrens adds or removes each pair only
     * once.
     */
    private List m_comps = new ArrayList();
    /**
     * Set by popupMenuCanceled and cleared at the next popupMenuWillBecomeInvisible, so a
     * cancelled quick-phrase popup inserts nothing.
     */
    private boolean m_user_canceled;

    public ChatControlPane(ChatKernel chat) {
        // With no layout manager, every child position comes from buildUI.
        setLayout(null);

        m_chat = chat;

        m_lblFaq = new JLabel(ChatUtil.getString("quick.phrase"), JLabel.RIGHT);
        m_faqCbx = new WbxComboBox();
        m_lblSendTo = new JLabel(ChatUtil.getString("send_to"), JLabel.RIGHT);
        m_userChoice = new ChatComboBox();

        m_btnSend = new JButton(ChatUtil.getString("btn.send"));

        LimitedDocument doc = new LimitedDocument(1024);
        doc.setFilter(null, true);
        m_input = new ChatInputArea(m_chat, doc, m_btnSend);
        m_inputPane = new JScrollPane(m_input,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Util.setComponentSize(m_inputPane, 10, 42, 300, 42, 2000, 42);

        // Label sizes are cached before buildUI runs, because buildUI reads them.
        m_dimLblSendTo = m_lblSendTo.getPreferredSize();
        m_dimLblFaq = m_lblFaq.getPreferredSize();
        m_lblSendTo.setMinimumSize(m_dimLblSendTo);
        m_lblFaq.setMinimumSize(m_dimLblFaq);

        // The panel has no size yet at this point, so real bounds arrive when the resize handler
        // reruns buildUI.
        buildUI();

        m_faqCbx.setMaximumRowCount(30);
        m_userChoice.setMaximumRowCount(20);

        setEventHandlers();
    }

    /**
     * Both combos share this panel as popup listener; only the invisible callback tells them apart
     * by event source.
     */
    private void setEventHandlers() {
        m_userChoice.addPopupMenuListener(this);
        m_faqCbx.addPopupMenuListener(this);

        // Bounds are absolute, so every resize reruns the full layout.
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                buildUI();
            }
        });

        m_userChoice.addItemListener(this);
    }

    /**
     * Adds an 8-pixel margin to the rows buildUI would show: the send-to combo plus a gap, the
     * input pane, and the quick-phrase combo plus a gap when it is used and has items; width is
     * the input pane plus the send button and two gaps. E.g. input 300 by 42, button 60 wide, no
     * send-to row: 8+300+4+60+4 = 376 wide, 8+42 = 50 high.
     */
    public Dimension getPreferredSize() {
        int width = 8;
        int height = 8;

        Dimension dim = null;

        // m_inputPane stays null until the constructor creates it; only the bare margin is
        // returned then.
        if (m_inputPane == null) {
            return new Dimension(width, height);
        }

        boolean isShowSendTo = m_chat.getUtil().getSink().isShowSendTo();

        if (isShowSendTo) {
            dim = m_userChoice.getPreferredSize();
            height += dim.height + COMP_GAP;
        }

        dim = m_inputPane.getPreferredSize();
        width += dim.width;
        height += dim.height;

        dim = m_btnSend.getPreferredSize();
        width += COMP_GAP + dim.width + COMP_GAP;

        if (isShowSendTo) {
            ChatUtil ut = m_chat.getUtil();
            if (ut.isUseFAQ() && (m_faqCbx.getItemCount() > 0)) {
                dim = m_faqCbx.getPreferredSize();
                height += COMP_GAP + dim.height;
            }
        }

        return new Dimension(width, height);
    }

    /**
     * Keeps the preferred height but sets width to 300 plus the send button's current width, which
     * is 0 until the button has been laid out.
     */
    public Dimension getMinimumSize() {
        Dimension dim = getPreferredSize();
        dim.width = 300 + m_btnSend.getWidth();
        return dim;
    }

    /**
     * Keeps the panel's children in step with the flags. The send-to label and combo, and the
     * quick-phrase label and combo, are added or removed as pairs, and the quick-phrase pair needs
     * both flags. The input pane and send button are added on the first call and never removed.
     */
    private void checkChildrens(boolean isShowSendTo, boolean useFaq) {
        if (isShowSendTo) {
            if (!m_comps.contains(m_userChoice)) {
                add(m_lblSendTo);
                add(m_userChoice);

                m_comps.add(m_lblSendTo);
                m_comps.add(m_userChoice);
            }
        } else {
            if (m_comps.contains(m_userChoice)) {
                remove(m_lblSendTo);
                remove(m_userChoice);

                m_comps.remove(m_lblSendTo);
                m_comps.remove(m_userChoice);
            }
        }

        if (!m_comps.contains(m_inputPane)) {
            add(m_inputPane);
            add(m_btnSend);

            m_comps.add(m_inputPane);
            m_comps.add(m_btnSend);
        }

        if (isShowSendTo && useFaq) {
            if (!m_comps.contains(m_faqCbx)) {
                add(m_lblFaq);
                add(m_faqCbx);

                m_comps.add(m_lblFaq);
                m_comps.add(m_faqCbx);
            }
        } else {
            if (m_comps.contains(m_faqCbx)) {
                remove(m_lblFaq);
                remove(m_faqCbx);

                m_comps.remove(m_lblFaq);
                m_comps.remove(m_faqCbx);
            }
        }
    }

    /**
     * Must run on the event dispatch thread; from any other thread it reposts itself there and
     * returns at once, so the layout happens later.
     */
    public void buildUI() {
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    DumpMsg(0, "Switch ChatControlPane.buildUI() to event thread");
                    buildUI();
                }
            });
            return;
        }

        boolean isShowSendTo = m_chat.getUtil().getSink().isShowSendTo();
        // useFaq implies isShowSendTo, and it also needs the FAQ option and at least one phrase
        // loaded.
        boolean useFaq = isShowSendTo
                && m_chat.getUtil().isUseFAQ()
                && (m_faqCbx.getItemCount() > 0);

        checkChildrens(isShowSendTo, useFaq);

        int xHead = COMP_GAP;
        int yHead = COMP_GAP;
        Dimension dimSend = m_btnSend.getPreferredSize();
        Dimension dim = m_userChoice.getPreferredSize();
        int inputHeight = 0;

        // Input height is what is left after the outer margins and each extra row, with both extra
        // rows deducted at the send-to combo's preferred height. E.g. panel 120 high, combo 24,
        // both rows: 120-8-28-28 = 56.
        inputHeight = getHeight() - (COMP_GAP * 2);
        if (isShowSendTo) {
            inputHeight -= dim.height + COMP_GAP;
        }
        if (isShowSendTo && useFaq) {
            inputHeight -= dim.height + COMP_GAP;
        }

        // first row
        if (isShowSendTo) {
            // The label is indented by one extra gap.
            xHead += COMP_GAP;

            // Centres the label vertically on the combo; e.g. a combo 24 high and a label 16 high
            // give an offset of 4.
            int top = (dim.height - m_dimLblSendTo.height) / 2;
            m_lblSendTo.setBounds(xHead, yHead + top, m_dimLblSendTo.width, m_dimLblSendTo.height);
            xHead = xHead + m_dimLblSendTo.width + COMP_GAP;

            // Clips the combo so its right edge stops half a send-button width short of the far
            // margin. E.g. panel 400 wide, button 60, combo starting at x 62 and wanting 350: 412
            // > 362, so the width becomes 300.
            if (xHead + dim.width > getWidth() - COMP_GAP * 2 - (dimSend.width / 2)) {
                dim.width = getWidth() - COMP_GAP * 2 - (dimSend.width / 2) - xHead;
            }
            m_userChoice.setBounds(xHead, yHead, dim.width, dim.height);

            // The next row starts back at the left margin, below the combo.
            xHead = COMP_GAP;
            yHead += dim.height + COMP_GAP;
        }

        // Input width leaves out the left margin, the send button plus a gap, and a right margin;
        // with xHead 4, a panel 400 wide and a button 60 wide, that is 400-4-64-4 = 328.
        m_inputPane.setBounds(xHead, yHead,
                getWidth() - xHead - (dimSend.width + COMP_GAP) - xHead,
                inputHeight);

        //send button
        xHead += m_inputPane.getWidth() + COMP_GAP;
        // Reads the input pane's height back after setBounds so the button is centred on it.
        int top = (m_inputPane.getHeight() - dimSend.height) / 2;
        m_btnSend.setBounds(xHead, yHead + top, dimSend.width, dimSend.height);

        xHead = COMP_GAP;
        yHead += m_inputPane.getHeight() + COMP_GAP;

        // third row
        if (isShowSendTo && useFaq) {
            // This row sizes the combo by its own preferred height, unlike the height deduction
            // above, and clips it the same way as the first row.
            dim = m_faqCbx.getPreferredSize();

            xHead += COMP_GAP;

            top = (dim.height - m_dimLblFaq.height) / 2;
            m_lblFaq.setBounds(xHead, yHead + top,
                    m_dimLblFaq.width, m_dimLblFaq.height);
            xHead = xHead + m_dimLblFaq.width + COMP_GAP;

            if (xHead + dim.width > getWidth() - (COMP_GAP * 2 + dimSend.width / 2)) {
                dim.width = getWidth() - (COMP_GAP * 2 + dimSend.width / 2) - xHead;
            }
            m_faqCbx.setBounds(xHead, yHead, dim.width, dim.height);
        }

        // Bounds were set directly, so revalidate and repaint make the change visible.
        revalidate();
        repaint();
    }

    /**
     * Sorts the caller's list in place with ChatFaqItem.compareTo, by name ignoring case, then
     * appends the items; items already in the combo are kept. The quick-phrase row appears only
     * the next time buildUI runs.
     */
    public void setFaqItems(List items) {
        Collections.sort(items);
        for (int i = 0; i < items.size(); i++) {
            m_faqCbx.addItem(items.get(i));
        }
    }

    /**
     * Replaces the whole input text with the item's text, and does nothing when the input is
     * disabled or read-only or no item is selected.
     */
    private void inputFaqItem(ChatFaqItem item) {
        if (!m_input.isEnabled()
                || !m_input.isEditable()
                || (item == null)) {
            return;
        }

        // The target user is the FAQ default user if there is one, else the user of the selected
        // send-to entry; with neither, the phrase goes in unchanged.
        ChatUser user = m_chat.getUserMgr().getFaqDefaultUser();

        if (user == null) {
            ChatSendToItem sendItem = m_userChoice.myGetSelectedItem();
            if (sendItem != null) {
                user = sendItem.getUser();
            }
        }
        DumpMsg(1, "FAQ default user = " + user);

        String faq = item._value;
        if (user != null) {
            // An empty or null value leaves its placeholder in the text. Each value is put in
            // literally.
            if ((user.getFaqInfo()._fname != null) && (user.getFaqInfo()._fname.length() > 0)) {
                // replace changes every occurrence, e.g. "Hi %FirstName%, %FirstName%" with first
                // name "A" becomes "Hi A, A".
                faq = faq.replace(FAQ_VAR_FIRST_NAME, user.getFaqInfo()._fname);
            }
            if ((user.getFaqInfo()._lname != null) && (user.getFaqInfo()._lname.length() > 0)) {
                faq = faq.replace(FAQ_VAR_LAST_NAME, user.getFaqInfo()._lname);
            }
            if ((user.getFaqInfo()._phone != null) && (user.getFaqInfo()._phone.length() > 0)) {
                faq = faq.replace(FAQ_VAR_PHONE_NUMBER, user.getFaqInfo()._phone);
            }
            if ((user.getFaqInfo()._email != null) && (user.getFaqInfo()._email.length() > 0)) {
                faq = faq.replace(FAQ_VAR_EMAIL_ADDRESS, user.getFaqInfo()._email);
            }
        }
        m_input.setText(faq);
    }

    public ChatComboBox getSendToComboBox() {
        return m_userChoice;
    }

    public ChatInputArea getInputArea() {
        return m_input;
    }

    /**
     * One flag drives both the controls and the send button.
     */
    public void setEnabled(boolean b) {
        updateControlPane(b, b);
    }

    /**
     * sendToEnabled governs the panel, the input (enabled and editable), both labels and the
     * quick-phrase combo; the send button also needs sendButtonEnabled.
     */
    public void updateControlPane(boolean sendToEnabled, boolean sendButtonEnabled) {
        super.setEnabled(sendToEnabled);
        m_input.setEnabled(sendToEnabled);
        m_input.setEditable(sendToEnabled);
        m_lblFaq.setEnabled(sendToEnabled);
        if (!sendToEnabled) {
            // An open list is closed before its combo is disabled.
            if (m_faqCbx.isPopupVisible()) {
                m_faqCbx.setPopupVisible(false);
            }
        }
        m_faqCbx.setEnabled(sendToEnabled);
        m_lblSendTo.setEnabled(sendToEnabled);
        setSendToEnabled(sendToEnabled, sendButtonEnabled);
    }

    public void setSendToEnabled(boolean enabled, boolean sendEnabled) {
        if (!enabled) {
            if (m_userChoice.isPopupVisible()) {
                m_userChoice.setPopupVisible(false);
            }
        }
        // The send button is enabled only when both flags are true.
        m_btnSend.setEnabled(enabled && sendEnabled);
        m_userChoice.setEnabled(enabled);
    }

    public void setNeedReloadSendTo(boolean b) {
        m_needReloadSendTo = b;
    }

    public boolean isNeedReloadSendTo() {
        return m_needReloadSendTo;
    }

    public boolean selectChatChannel(int channel_id) {
        if (m_userChoice.mySelect(channel_id)) {
            return true;
        }
        return false;
    }

    public boolean canCut() {
        return m_input.canCut();
    }

    public boolean canPaste() {
        return m_input.canPaste();
    }

    public boolean canSelect() {
        return m_input.canSelect();
    }

    public void onCut() {
        if (m_input.canCut()) {
            m_input.cut();
        }
    }

    /**
     * Copy uses the same canCut check as cut.
     */
    public void onCopy() {
        if (m_input.canCut()) {
            m_input.copy();
        }
    }

    public void onPaste() {
        // Paste goes ahead only while the input holds focus; no canPaste check is made here.
        if (m_input.hasFocus()) {
            m_input.paste();
        }
    }

    public void onSelectAll() {
        if (m_input.canSelect()) {
            m_input.selectAll();
        }
    }

    public void setInputText(String text) {
        m_input.setText(text);
    }

    public void requestInputFocus() {
        m_input.requestFocus();
    }

    public ChatSendToItem beforeSelectedSendToItem() {
        return m_beforeSelSendToItem;
    }

    /**
     * Runs for both combos; each opening reloads the send-to list while the reload flag is set.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (isNeedReloadSendTo()) {
            m_chat.reloadSendTo();
        }
    }

    /**
     * Only the quick-phrase combo inserts text, and only when the close was not a cancel. The
     * cancel flag is cleared on every close, and focus returns to the input unless an attendee
     * selection is in progress.
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (!m_user_canceled
                && e.getSource().equals(m_faqCbx)) {
            inputFaqItem((ChatFaqItem) m_faqCbx.getSelectedItem());
        }

        m_user_canceled = false;

        if (!m_chat.isSelectingAnAttendee()) {
            m_input.setInputFocus();
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        m_user_canceled = true;
    }

    /**
     * A selection change sends DESELECTED for the old item and SELECTED for the new one; only the
     * latter is handled.
     */
    public void itemStateChanged(ItemEvent ie) {
        DumpMsg(0, "itemStateChanged ie.state=" + ie.getStateChange());
        if (ItemEvent.DESELECTED == ie.getStateChange()) {
            return;
        }

        if (ie.getSource().equals(m_userChoice)) {
            ChatSendToItem item = getSendToComboBox().myGetSelectedItem();
            // Null entries and entries that cannot be selected are ignored.
            if ((item == null) || !item.canSelected()) {
                return;
            }

            // A real channel closes any open select-attendee dialog; the other entry opens that
            // dialog.
            int channel_id = item.channel_id();
            // -100 marks the "select an attendee" entry
            if (channel_id != ChatComboBox.CHANNEL_NONE) {
                m_chat.closeSelectAttendeeDialog();
                // Only a pick made while the combo has focus is remembered and added to the MRU
                // list; selections made without focus leave both alone.
                if (m_userChoice.hasFocus()) {
                    m_beforeSelSendToItem = item;
                    // The MRU list grows only for entries tied to a user.
                    if ((item != null) && (item.getUser() != null)) {
                        m_chat.addUserToMRUListBy(channel_id);
                    }
                }
            } else {
                m_chat.showSelectAnAttendeeDialog();
            }
        }
    }

    /**
     * Prints only messages whose level is at most ChatUtil.LOG_LEVEL, tagged with the class name.
     */
    private void DumpMsg(int level, String msg) {
        if (level <= ChatUtil.LOG_LEVEL) {
            ChatUtil.DumpMsg("[ChatControlPane] " + msg);
        }
    }

}
