import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One test for each job of the chat, driven through simpleChat as its host drives it.
 */
public class ChatJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        Participant.closeAll();
    }

    static void edt(Runnable r) { Participant.edt(r); }
    static void waitFor(String what, java.util.function.BooleanSupplier c) { Participant.waitFor(what, c); }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void job01_panelPerMeetingType() {
        for (int type = 1; type <= 5; type++) {
            Participant[] ps = Participant.meeting(type, "Alice", "Bob");
            Participant a = ps[0];
            assertNotNull(Participant.find(ChatMsgPaneEx.class, a.kernel()));
            assertNotNull(a.sendTo());
            assertNotNull(a.input());
            assertNotNull(Participant.find(JButton.class, a.kernel()));
            ChatGroup[] groups = new ChatAgentUtil(a, type).createGroups();
            List<String> expected = new ArrayList<>();
            for (int i = 0; i < groups.length; i++) {
                expected.add(groups[i].getTitle());
                assertEquals(groups[i].ID(), a.chat.getGroupIdByIndex(i));
            }
            assertEquals(-1, a.chat.getGroupIdByIndex(groups.length));
            List<String> titles = Participant.call(() -> {
                List<String> l = new ArrayList<>();
                for (int i = 0; i < a.sendTo().getItemCount(); i++) {
                    ChatSendToItem it = (ChatSendToItem) a.sendTo().getItemAt(i);
                    if (it.getGroup() != null)
                        l.add(it.toString());
                }
                return l;
            });
            assertEquals("type " + type, expected, titles);
            Participant.closeAll();
        }
        // an attendee who may chat to attendees only sees the other groups dimmed
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        edt(() -> ps[1].chat.chatPrivilegeChanged(1 | 8));
        waitFor("dimmed groups", () -> ps[1].items().equals(List.of("~Host", "~Presenter", "~Host & Presenter",
            "~Host, Presenter & Panelists", "-", "~All Participants", "-", "~All Panelists", "-", "All Attendees", "Alice")));
        assertEquals("All Attendees", ps[1].selected());
    }

    @Test
    public void job02_joinTheSession() {
        Participant a = new Participant("Alice", 101, 1);
        assertFalse(a.chat.isConnected());
        assertFalse(a.input().isEnabled());
        a.join(Participant.newChannel());
        edt(() -> a.chat.host_presenter_changed(101, 101));
        waitFor("connected and ready", a::isReady);
        ChatGroupMgr groups = a.kernel().getGroupMgr();
        assertTrue(groups.getGroupByGroupId(15).channel_id() > 0);
        assertNotEquals(groups.getGroupByGroupId(15).channel_id(), groups.getGroupByGroupId(8).channel_id());
        assertEquals("All Participants", a.selected());
    }

    @Test
    public void job03_groupMessage() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob", "Carol");
        Participant a = ps[0];
        ChatInputArea in = a.input();
        // the grey "type here" text, then a click into the box and Enter on the keyboard: the box
        // is empty, nothing is sent
        assertTrue(in.m_bSetTypeHereText);
        Participant.key(in, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n');
        Participant.focus(in);
        Participant.click(in, 5, 5, InputEvent.BUTTON1_DOWN_MASK);
        Participant.press(KeyEvent.VK_ENTER);
        // Ctrl+Enter adds a line, Enter sends
        edt(() -> in.setText("first"));
        Participant.press(KeyEvent.VK_CONTROL, KeyEvent.VK_ENTER);
        edt(() -> in.append("second"));
        Participant.press(KeyEvent.VK_ENTER);
        for (Participant p : ps)
            waitFor(p.name + " gets it", () -> p.text().contains("from Alice to All Participants: \nfirst\nsecond"));
        for (Participant p : ps) {
            assertEquals(1, count(p.text(), "from Alice"));
            assertFalse(p.text().contains("second\n\n"));
            waitFor(p.name + "'s host is told", () -> !p.events(0).isEmpty() && !p.events(1).isEmpty());
        }
        assertEquals("", in.getText());
    }

    @Test
    public void job04_privateMessage() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob", "Carol");
        Participant a = ps[0], b = ps[1], c = ps[2];
        edt(() -> a.chat.selectUser(b.node));
        waitFor("Bob selected", () -> a.selected().equals("Bob"));
        a.send("just for you");
        for (Participant p : new Participant[] {a, b})
            waitFor(p.name + " sees it", () -> p.text().contains("from Alice to Bob (privately): \njust for you"));
        edt(() -> a.chat.selectGroup(15));
        waitFor("group selected", () -> a.selected().equals("All Participants"));
        a.send("for all");
        waitFor("Carol gets the group message", () -> c.text().contains("for all"));
        assertFalse(c.text().contains("just for you"));
    }

    @Test
    public void job05_rosterAndRoles() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        Participant c = new Participant("Carol", 103, 1);
        c.join(a.channel);
        waitFor("Carol appears", () -> a.items().contains("Carol"));
        edt(() -> c.chat.DisconnectFromServer(false));
        waitFor("Carol vanishes", () -> !a.items().contains("Carol"));
        // Bob made panelist: listed under the panelists
        edt(() -> a.chat.setPanelist(b.node, true));
        waitFor("Bob among the panelists", () -> a.items().indexOf("Bob") == a.items().indexOf("All Panelists") + 1);
        // Bob may chat to the host only
        edt(() -> b.chat.chatPrivilegeChanged(2 | 8));
        waitFor("groups dimmed", () -> b.items().contains("Host") && b.items().contains("~All Participants"));
        // the host hands the host role to Bob
        edt(() -> b.chat.host_presenter_changed(b.node, 0));
        waitFor("Bob is host", () -> b.kernel().getUserMgr().ImHP() && b.items().contains("All Participants"));
        // anonymous: no input
        edt(() -> b.chat.configChat(257));
        waitFor("input off", () -> !b.input().isEnabled());
        edt(() -> b.chat.configChat(256));
        waitFor("input on", () -> b.input().isEnabled());
        // SC: a user type set during the meeting decides what the user gets
        Participant[] sc = Participant.meeting(3, "Sue", "Tom");
        edt(() -> { sc[1].chat.setUserType(2); sc[1].chat.SetRosterStatus(sc[1].node, 0, 0); });
        waitFor("Tom among the CSRs", () -> sc[0].items().indexOf("Tom") == sc[0].items().indexOf("All CSRs") + 1);
        for (int group : new int[] {4, 3}) {
            edt(() -> sc[0].chat.selectGroup(group));
            waitFor("group selected", () -> sc[0].selected().equals(group == 4 ? "All Customers" : "All CSRs"));
            sc[0].send("to group " + group);
        }
        waitFor("Tom gets the CSRs' message", () -> sc[1].text().contains("to group 3"));
        assertFalse(sc[1].text().contains("to group 4"));
    }

    @Test
    public void job06_hostSettings() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        // the sender alone, on the message's line
        edt(() -> b.chat.configChat(6, Boolean.TRUE));
        a.send("one line");
        waitFor("sender label", () -> b.text().contains("\nAlice: one line"));
        edt(() -> b.chat.configChat(6, Boolean.FALSE));
        // label of sent private messages
        edt(() -> { a.chat.configChat(4, "to {1} {2}:"); a.chat.selectUser(b.node); });
        waitFor("Bob selected", () -> a.selected().equals("Bob"));
        a.send("psst");
        waitFor("own label", () -> a.text().contains("to Bob (privately): \npsst"));
        waitFor("private label back", () -> b.text().contains("from Alice to Bob (privately): \npsst"));
        // rename a group; dimmed groups removed
        edt(() -> { b.chat.chatPrivilegeChanged(1 | 8); b.chat.configChat(21, Boolean.TRUE); b.chat.modifyGroup(8, (short) 1, "Everyone Else"); });
        waitFor("renamed, dimmed removed", () -> b.items().equals(List.of("Everyone Else", "Alice")));
        // chat disabled
        edt(() -> a.chat.enableChat(false));
        waitFor("input off", () -> !a.input().isEnabled());
        assertEquals(0, a.chat.getChatFileMenuStatus());
        edt(() -> a.chat.enableChat(true));
        waitFor("input on", () -> a.input().isEnabled());
        // send-to row hidden
        edt(() -> a.chat.configChat(20, Boolean.TRUE));
        waitFor("no send-to row", () -> a.sendTo() == null);
    }

    @Test
    public void job07_transferMessage() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        edt(() -> b.chat.configChat(17, Boolean.TRUE));
        edt(() -> {
            a.chat.transferMessage(15, 5, "group note".getBytes(), 3);
            a.chat.transferMessage(b.node, 4, "private note".getBytes(), 3);
            a.chat.transferMessage(15, 2, "service note".getBytes(), 3);
        });
        waitFor("all three", () -> b.text().contains("service note"));
        String text = b.text();
        assertTrue(text.contains("from Alice to All Participants: \ngroup note"));
        assertTrue(text.contains("from Alice to Bob (privately): \nprivate note"));
        assertTrue(b.html().matches("(?s).*color=\"#00009e\"[^>]*>\\s*service note.*"));
        // the host receives them as ChatMessage PDUs
        List<String> got = new ArrayList<>();
        waitFor("three PDUs", () -> {
            got.clear();
            for (Object list : b.events(1))
                for (Object data : (List<?>) list) {
                    ChatMessage m = (ChatMessage) ChatPDU.fromByteArray((byte[]) data, 0, ((byte[]) data).length);
                    got.add(m._from_nid + ">" + m._target_id + " " + m.getMsgItemAt(0).stype() + ":" + m.getMsgItemAt(0).getMessage());
                }
            return got.size() == 3;
        });
        assertEquals(List.of("101>15 5:group note", "101>102 4:private note", "101>15 2:service note"), got);
        // a service message to one user
        edt(() -> a.chat.transferMessage(b.node, 2, "for Bob".getBytes(), 3));
        waitFor("to Bob", () -> b.text().contains("for Bob"));
        waitFor("told", () -> lastPdu(b).equals("101>102 2:for Bob"));
    }

    static String lastPdu(Participant p) {
        List<Object> lists = p.events(1);
        List<?> last = (List<?>) lists.get(lists.size() - 1);
        byte[] data = (byte[]) last.get(last.size() - 1);
        ChatMessage m = (ChatMessage) ChatPDU.fromByteArray(data, 0, data.length);
        return m._from_nid + ">" + m._target_id + " " + m.getMsgItemAt(0).stype() + ":" + m.getMsgItemAt(0).getMessage();
    }

    @Test
    public void job08_typingIndication() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        edt(() -> { a.chat.configChat(14, 5); b.chat.configChat(14, 5); });
        Participant.key(a.input(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'h');
        Participant.key(a.input(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'i');
        waitFor("typing", () -> b.events(3).equals(List.of(a.node)));
        long start = System.currentTimeMillis();
        waitFor("stopped after 5 s", () -> b.events(4).equals(List.of(a.node)));
        assertTrue(System.currentTimeMillis() - start > 4000);
        assertEquals(1, b.events(3).size());
        Participant.key(a.input(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'h');
        waitFor("typing again", () -> b.events(3).size() == 2);
        long sent = System.currentTimeMillis();
        a.send("hi");
        waitFor("stopped by the message", () -> b.events(4).size() == 2);
        assertTrue(System.currentTimeMillis() - sent < 3000);
    }

    @Test
    public void job09_quickPhrases() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        ChatFaqData faq = new ChatFaqData();
        faq.addItem(new ChatFaqItem(0, "Greeting", "Hello %FirstName% %LastName%, call %PhoneNumber% or mail %EmailAddress%"));
        faq.addItem(new ChatFaqItem(1, "Bye", "Goodbye"));
        int height = Participant.call(() -> a.input().getVisibleRect().height);
        edt(() -> { a.chat.configChat(13, Boolean.TRUE); a.chat.configChat(11, faq.toByteArray()); });
        WbxComboBox phrases = Participant.call(() -> {
            for (java.awt.Component c : Participant.find(ChatControlPane.class, a.kernel()).getComponents())
                if (c instanceof WbxComboBox && !(c instanceof ChatComboBox))
                    return (WbxComboBox) c;
            return null;
        });
        assertNotNull("quick phrase row", phrases);
        waitFor("the input keeps its height", () -> a.input().getVisibleRect().height == height);
        ChatFaqUserInfo info = new ChatFaqUserInfo();
        info.init("Bob", "Smith", "555-1234", "bob@example.com");
        edt(() -> { b.chat.configChat(12, info.toByteArray()); b.chat.SetRosterStatus(b.node, 0, 0); });
        waitFor("Bob's info known", () -> "Smith".equals(a.kernel().getUserMgr().getUserByNodeID(b.node).getFaqInfo()._lname));
        edt(() -> a.chat.selectUser(b.node));
        waitFor("Bob selected", () -> a.selected().equals("Bob"));
        edt(() -> { phrases.setSelectedIndex(1); phrases.firePopupMenuWillBecomeInvisible(); });
        assertEquals("Hello Bob Smith, call 555-1234 or mail bob@example.com", a.input().getText());
    }

    @Test
    public void job10_selectAnAttendee() {
        Participant[] ps = Participant.meeting(1, "Carol", "Alice", "Bob");
        Participant host = ps[0];
        edt(() -> { host.chat.configChat(22, Boolean.TRUE); host.sendTo().showPopup(); host.sendTo().hidePopup(); });
        List<String> items = host.items();
        assertEquals("Select an attendee...", items.get(items.size() - 1));
        // the host picks Alice, then opens the dialog and cancels: back to Alice
        Participant.focus(host.sendTo());
        edt(() -> host.sendTo().setSelectedIndex(items.indexOf("Alice")));
        edt(() -> host.sendTo().setSelectedIndex(items.size() - 1));
        ChatSelAnAttendee dialog = Participant.showing(ChatSelAnAttendee.class);
        JTable table = Participant.find(JTable.class, dialog);
        assertEquals(List.of("Alice", "Bob"), rows(table));
        edt(() -> table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
            0, InputEvent.BUTTON1_MASK, 5, 5, 1, false)));
        assertEquals(List.of("Bob", "Alice"), rows(table));
        // someone joins while it is open: it stays open, and Refresh lists him
        new Participant("Dave", 104, 1).join(host.channel);
        waitFor("Dave listed", () -> host.items().contains("Dave"));
        assertTrue(dialog.isShowing());
        edt(() -> button(dialog, "Refresh").doClick());
        assertEquals(List.of("Alice", "Bob", "Dave"), rows(table));
        edt(() -> button(dialog, "Cancel").doClick());
        waitFor("back to Alice", () -> host.selected().equals("Alice") && !dialog.isShowing());
        // Find and OK select Bob
        edt(() -> host.sendTo().setSelectedIndex(host.sendTo().getItemCount() - 1));
        ChatSelAnAttendee again = Participant.showing(ChatSelAnAttendee.class);
        edt(() -> { Participant.find(JTextField.class, again).setText("bo"); button(again, "Find").doClick(); });
        assertEquals(1, (int) Participant.call(Participant.find(JTable.class, again)::getSelectedRow));
        edt(() -> button(again, "OK").doClick());
        waitFor("Bob selected", () -> host.selected().equals("Bob") && !again.isShowing());
    }

    @Test
    public void job11_saveAndOpen() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        a.send("to keep\nover two lines");
        waitFor("shown", () -> a.text().contains("over two lines"));
        assertTrue(a.chat.isModified());
        assertEquals(1 | 2 | 0xc, a.chat.getChatFileMenuStatus());
        File f = new File(tmp.getRoot(), "chat.txt");
        edt(() -> a.chat.save(f));
        assertFalse(a.chat.isModified());
        assertEquals(1 | 0xc, a.chat.getChatFileMenuStatus());
        byte[] bytes = Files.readAllBytes(f.toPath());
        assertEquals(0xFF, bytes[0] & 0xFF);
        assertEquals(0xFE, bytes[1] & 0xFF);
        String saved = new String(bytes, StandardCharsets.UTF_16LE);
        assertTrue(saved, saved.contains("from Alice\u000b to All Participants:\tto keep"));
        // Bob opens it: the saved chat is added to his pane
        edt(() -> b.chat.open(f));
        waitFor("opened", () -> count(b.text(), "over two lines") == 2);
        assertEquals(2, count(b.text(), "from Alice to All Participants:"));
        // a file that is no chat
        File junk = tmp.newFile("junk.txt");
        Files.write(junk.toPath(), "no chat here".getBytes());
        SwingUtilities.invokeLater(() -> b.chat.open(junk));
        assertEquals(ChatUtil.getString("open.error.msg"), Participant.closeMessageBox());
        // a file that cannot be written
        File nowhere = new File(tmp.getRoot(), "missing/chat.txt");
        SwingUtilities.invokeLater(() -> a.chat.save(nowhere));
        assertEquals(ChatUtil.getString("save.error.msg"), Participant.closeMessageBox());
    }

    @Test
    public void job11_fileDialogs() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        a.send("through the dialogs");
        waitFor("shown", () -> b.text().contains("through the dialogs"));
        edt(() -> a.chat.configChat(23, new String[] {"*.log"}));
        File f = new File(tmp.getRoot(), "kept.log");
        SwingUtilities.invokeLater(a.chat::save);
        javax.swing.JFileChooser save = Participant.showing(javax.swing.JFileChooser.class);
        assertEquals("chat.log", save.getSelectedFile().getName());
        assertTrue(save.getFileFilter().accept(f));
        assertFalse(save.getFileFilter().accept(new File(tmp.getRoot(), "kept.txt")));
        edt(() -> { save.setSelectedFile(f); save.approveSelection(); });
        waitFor("saved", () -> f.length() > 0 && !a.chat.isModified());
        SwingUtilities.invokeLater(b.chat::open);
        javax.swing.JFileChooser open = Participant.showing(javax.swing.JFileChooser.class);
        edt(() -> { open.setSelectedFile(f); open.approveSelection(); });
        waitFor("opened", () -> count(b.text(), "through the dialogs") == 2);
    }

    @Test
    public void job11_readOnlyFile() throws Exception {
        File f = tmp.newFile("chat.txt");
        assertTrue(f.setReadOnly());
        Assume.assumeFalse("root writes read-only files", f.canWrite());
        Participant a = Participant.meeting(1, "Alice")[0];
        SwingUtilities.invokeLater(() -> a.chat.save(f));
        assertEquals("The file " + f.getAbsolutePath() + " is read-only.", Participant.closeMessageBox());
        assertEquals(0, f.length());
    }

    @Test
    public void job12_print() {
        Assume.assumeTrue("no printer here", PrinterJob.lookupPrintServices().length == 0);
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        ps[0].send("to print");
        waitFor("shown", () -> ps[0].text().contains("to print"));
        SwingUtilities.invokeLater(() -> ps[0].chat.print());
        assertTrue(Participant.closeMessageBox().toLowerCase().contains("no print service"));
    }

    @Test
    public void job13_edit() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        a.send("copy this");
        waitFor("shown", () -> b.text().contains("copy this"));
        ChatInputArea in = b.input();
        Participant.focus(in);
        edt(() -> { in.setText("cut me"); in.selectAll(); });
        assertTrue(b.chat.canCut());
        assertTrue(b.chat.canCopy());
        edt(b.chat::onCut);
        assertEquals("", in.getText());
        assertTrue(b.chat.canPaste());
        edt(b.chat::onPaste);
        assertEquals("cut me", in.getText());
        assertTrue(b.chat.canSelectAll());
        // the right-click menu, its items clicked with the mouse: Cut and Paste in the input box,
        // Select All and Copy in the message pane, after a click into it
        edt(in::selectAll);
        menuItem(in, "Cut");
        assertEquals("", in.getText());
        menuItem(in, "Paste");
        assertEquals("cut me", in.getText());
        Participant.click(b.pane(), 5, 5, InputEvent.BUTTON1_DOWN_MASK);
        menuItem(b.pane(), "Select All");
        menuItem(b.pane(), "Copy");
        Participant.focus(in);
        edt(() -> { in.setText(""); b.chat.onPaste(); });
        assertTrue(in.getText().contains("copy this"));
    }

    /** Right-clicks the component, then clicks the item of the menu that opens there. */
    static void menuItem(java.awt.Component c, String label) throws Exception {
        Participant.click(c, 5, 5, InputEvent.BUTTON3_DOWN_MASK);
        JPopupMenu menu = Participant.showing(JPopupMenu.class);
        assertSame(c, menu.getInvoker());
        List<String> labels = new ArrayList<>();
        javax.swing.JMenuItem item = null;
        for (java.awt.Component x : menu.getComponents())
            if (x instanceof javax.swing.JMenuItem) {
                javax.swing.JMenuItem m = (javax.swing.JMenuItem) x;
                labels.add(m.getText());
                if (label.equals(m.getText()))
                    item = m;
            }
        assertEquals(List.of("Cut", "Copy", "Paste", "Select All"), labels);
        Participant.click(item, 5, 5, InputEvent.BUTTON1_DOWN_MASK);
        waitFor("menu closed", () -> !menu.isShowing());
    }

    @Test
    public void job14_links() throws Exception {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant b = ps[1];
        ps[0].send("see www.example.com/page?x=1 now");
        waitFor("shown", () -> b.text().contains("see www.example.com/page?x=1 now"));
        String href = Participant.call(() -> {
            HTMLDocument.Iterator it = ((HTMLDocument) b.pane().getDocument()).getIterator(HTML.Tag.A);
            return (String) it.getAttributes().getAttribute(HTML.Attribute.HREF);
        });
        assertEquals("http://www.example.com/page?x=1", href);
        edt(() -> b.pane().fireHyperlinkUpdate(new HyperlinkEvent(b.pane(), HyperlinkEvent.EventType.ACTIVATED, url(href))));
        waitFor("the host shows it", () -> b.shownUrls.contains(href));
    }

    static URL url(String s) {
        try {
            return new URL(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void job15_recording() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        int handle = a.kernel().getGroupMgr().getGroupByGroupId(15).channel_id();
        CacheProbe probe = new CacheProbe();
        a.send("not recorded");
        edt(() -> a.chat.WbxSetNBRStatus(1, 0));
        a.send("recorded one");
        a.send("recorded two");
        edt(() -> a.chat.configChat(16, Boolean.TRUE));
        a.send("reported");
        waitFor("all shown", () -> b.text().contains("reported"));
        // the group's info goes into the cache once before its first recorded message, and again
        // after each change of the recording option
        assertEquals(List.of(3, 1, 3, 3, 1, 3), probe.types(handle));
    }

    @Test
    public void job16_leaveAndComeBack() {
        Participant[] ps = Participant.create(1, "Alice", "Bob");
        Participant a = ps[0], b = ps[1];
        edt(() -> { b.chat.configChat(8, Boolean.TRUE); b.chat.configChat(10, Boolean.TRUE); b.chat.configChat(15, 4242); });
        Participant.start(ps);
        a.send("before");
        edt(() -> a.chat.selectUser(b.node));
        waitFor("Bob selected", () -> a.selected().equals("Bob"));
        a.send("private before");
        waitFor("Bob has both", () -> b.text().contains("private before"));
        edt(() -> b.chat.DisconnectFromServer(true));
        waitFor("cleared", () -> !b.text().contains("before") && b.kernel().getUserMgr().getUserListBy(15).isEmpty());
        assertFalse(b.chat.isConnected());
        assertEquals(0, b.chat.getChatFileMenuStatus());
        waitFor("Bob gone", () -> !a.items().contains("Bob"));
        b.send("after leaving");
        edt(() -> a.chat.selectGroup(15));
        waitFor("group selected", () -> a.selected().equals("All Participants"));
        a.send("while away");
        // back, with history and reconnection
        edt(() -> { b.chat.configChat(8, Boolean.TRUE); b.chat.configChat(10, Boolean.TRUE); });
        b.join(a.channel);
        waitFor("history", () -> b.text().contains("while away") && b.text().contains("private before"));
        String text = b.text();
        assertEquals(1, count(text, "from Alice to All Participants: \nbefore"));
        assertTrue(text.indexOf("\nbefore") < text.indexOf("private before"));
        assertTrue(text.indexOf("private before") < text.indexOf("while away"));
        assertFalse(a.text().contains("after leaving"));
        assertFalse(text.contains("after leaving"));
    }

    static List<String> rows(JTable t) {
        return Participant.call(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < t.getRowCount(); i++)
                l.add((String) t.getValueAt(i, 0));
            return l;
        });
    }

    static JButton button(java.awt.Container c, String label) {
        for (java.awt.Component x : c.getComponents()) {
            if (x instanceof JButton && label.equals(((JButton) x).getText()))
                return (JButton) x;
            if (x instanceof java.awt.Container) {
                JButton b = button((java.awt.Container) x, label);
                if (b != null)
                    return b;
            }
        }
        return null;
    }
}
