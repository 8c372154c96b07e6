import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.DebugGraphics;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the chat's jobs rest on: its PDUs, saved chats, the send-to list, the privileges per
 * meeting type, the kernel's scheduled jobs and the printed pages.
 */
public class ChatRulesTest {
    @After
    public void tearDown() {
        Participant.closeAll();
    }

    static ChatUtil util() {
        return new Participant("Zed", 150, 1).kernel().getUtil();
    }

    @SuppressWarnings("unchecked")
    static <T extends ChatPDU> T roundTrip(T pdu) {
        byte[] bytes = pdu.toByteArray();
        byte[] framed = new byte[bytes.length + 7];
        System.arraycopy(bytes, 0, framed, 3, bytes.length);
        ChatPDU back = ChatPDU.fromByteArray(framed, 3, bytes.length);
        assertEquals(pdu.getClass(), back.getClass());
        return (T) back;
    }

    @Test
    public void pduRoundTrips() {
        String odd = "a <b> & \"c\" ]]> d\nline 2";
        ChatGroupInfo gi = new ChatGroupInfo();
        gi.init(12, "Group & <Co>");
        gi = roundTrip(gi);
        assertEquals(12, gi._groupHandle);
        assertEquals("Group & <Co>", gi._groupName);

        ChatPrivateMessage pm = new ChatPrivateMessage();
        pm.init(1001, "Al <i>", 1002, "Bob", odd);
        pm = roundTrip(pm);
        assertEquals(List.of(1001, 1002), List.of(pm._senderID, pm._targetID));
        assertEquals(List.of("Al <i>", "Bob", odd), List.of(pm._senderName, pm._targetName, pm._message));

        ChatGroupMessage gm = new ChatGroupMessage();
        gm.init(1001, "Alice", 15, "All Participants", odd);
        gm = roundTrip(gm);
        assertEquals(List.of(1001, 15), List.of(gm._senderID, gm._groupID));
        assertEquals(List.of("Alice", "All Participants", odd), List.of(gm._senderName, gm._targetName, gm._message));

        ChatUserInfo ui = new ChatUserInfo();
        ui.init(1003, "Carol");
        ui = roundTrip(ui);
        assertEquals(1003, ui._apeUserID);
        assertEquals("Carol", ui._userName);

        ChatUser user = new ChatUser(util(), 1004, "Dan", 104, 8 | 4);
        user.setGuestID(77);
        user.getFaqInfo().init("Dan", "", "555", "dan@example.com");
        ChatUserApeInfo ai = new ChatUserApeInfo();
        ai.init(user, false);
        ai = roundTrip(ai);
        ChatUser copy = new ChatUser(util(), 0, "", 0, 8);
        ai.updateUser(copy, false);
        assertEquals(List.of(104, 12, 77), List.of(ai._nodeID, copy.roleSet(), copy.getGuestID()));
        assertEquals(List.of("Dan", "Dan", "", "555", "dan@example.com"), List.of(copy.name(), copy.getFaqInfo()._fname,
            copy.getFaqInfo()._lname, copy.getFaqInfo()._phone, copy.getFaqInfo()._email));
        assertTrue(copy.isVisible());
        user.setVisible(false);
        ai.init(user, true);
        ai = roundTrip(ai);
        assertFalse(ai._isVisible);
        assertEquals(0, ai._roleSet);

        ChatUserTypingInd ti = new ChatUserTypingInd();
        ti.init(101, 7);
        ti = roundTrip(ti);
        assertEquals(List.of(101, 7), List.of(ti._senderNodeID, ti._targetID));

        ChatFaqData fd = new ChatFaqData();
        fd.addItem(new ChatFaqItem(5, "Hi", "Hello %FirstName%"));
        fd.addItem(new ChatFaqItem(9, "Bye", odd));
        fd = roundTrip(fd);
        assertEquals(2, fd.getItems().size());
        ChatFaqItem second = (ChatFaqItem) fd.getItems().get(1);
        assertEquals(List.of(1, "Bye", odd), List.of(second._index, second._name, second._value));

        ChatFaqUserInfo fu = new ChatFaqUserInfo();
        fu.init("Eve", "Ray", "123", "eve@example.com");
        fu = roundTrip(fu);
        assertEquals(List.of("Eve", "Ray", "123", "eve@example.com"), List.of(fu._fname, fu._lname, fu._phone, fu._email));

        ChatServiceMessage sm = new ChatServiceMessage();
        sm.init(101, 15);
        sm.addMsgItem(new ChatSvcMsgItem(2, odd));
        sm.addMsgItem(new ChatSvcMsgItem(6, "http://example.com/?a=1&b=2"));
        sm = roundTrip(sm);
        assertEquals(List.of(101, 15, 2), List.of(sm._sender_id, sm._target_id, sm.getMsgItemCount()));
        assertEquals(odd, sm.getMsgItemAt(0).getMessage());
        assertEquals(6, sm.getMsgItemAt(1).stype());
        assertEquals("http://example.com/?a=1&b=2", sm.getMsgItemAt(1).getMessage());

        ChatMessage cm = new ChatMessage();
        cm.init(101, 102);
        cm.addMsgItem(new ChatSvcMsgItem(4, "one <&> two"));
        cm.addMsgItem(new ChatSvcMsgItem(5, "three"));
        cm = roundTrip(cm);
        assertEquals(List.of(101, 102, 2), List.of(cm._from_nid, cm._target_id, cm.getMsgItemCount()));
        assertEquals(List.of(4, "one <&> two", 5, "three"), List.of(cm.getMsgItemAt(0).stype(),
            cm.getMsgItemAt(0).getMessage(), cm.getMsgItemAt(1).stype(), cm.getMsgItemAt(1).getMessage()));
    }

    static ChatPDU parse(String xml) {
        byte[] b = xml.getBytes();
        return ChatPDU.fromByteArray(b, 0, b.length);
    }

    @Test
    public void pduRefusals() {
        assertNotNull(parse("<chat ver=\"1.0\"><mtype>4</mtype><uid>5</uid></chat>"));
        assertNotNull(parse("<chat ver=\"1\"><mtype>4</mtype></chat>"));
        assertNull(parse("<chat ver=\"1.1\"><mtype>4</mtype></chat>"));
        assertNull(parse("<chat ver=\"2.0\"><mtype>4</mtype></chat>"));
        assertNull(parse("<chat ver=\"1.0\"><mtype>10</mtype></chat>"));
        assertNull(parse("<chat ver=\"1.0\"></chat>"));
        assertNull(parse("<talk ver=\"1.0\"><mtype>4</mtype></talk>"));
        assertNull(parse("not xml at all"));
        assertNull(parse("<chat ver=\"1.0\"><mtype>4</mtype>"));
    }

    static ChatMsgMgr msgMgr(ChatUtil util) {
        ChatMsgMgr mgr = new ChatMsgMgr(util);
        mgr.attach((HTMLDocument) new HTMLEditorKit().createDefaultDocument());
        return mgr;
    }

    @Test
    public void savedChatReading() throws Exception {
        ChatUtil util = util();
        ChatMsgMgr mgr = msgMgr(util);
        String file = "12/24/2026    10:15:00 AM    from Alice\u000b to All Participants:\tHello\n"
            + "and more\n"
            + "12/24/2026\t    10:16 AM\t    from Bob\u000b to Alice (privately):\tHi there\n"
            + "12/24/2026    10:17:00 PM    \u000bto Carol (privately):\tsee you\n";
        mgr.appendMessagesFrom(new BufferedReader(new StringReader(file)));
        assertEquals(3, mgr.getMsgItemCount());
        ChatMsgItem first = (ChatMsgItem) mgr.getMsgItemAt(0);
        assertEquals("12/24/2026    10:15:00 AM    ", first.getTimeString());
        assertEquals("from Alice to All Participants: ", first.getFromToLabel(ChatMsgItem.LABEL_TYPE_DISPLAY));
        assertEquals("Hello\nand more", first.getMessage());
        ChatMsgItem second = (ChatMsgItem) mgr.getMsgItemAt(1);
        assertEquals("12/24/2026\t    10:16 AM\t    ", second.getTimeString());
        assertEquals("from Bob to Alice (privately): ", second.getFromToLabel(ChatMsgItem.LABEL_TYPE_DISPLAY));
        assertEquals("Hi there", second.getMessage());
        ChatMsgItem third = (ChatMsgItem) mgr.getMsgItemAt(2);
        // a label without the sender
        assertEquals("to Carol (privately):", third.getFromToLabel(ChatMsgItem.LABEL_TYPE_DISPLAY).trim());
        assertEquals("see you", third.getMessage());

        // what is saved reads back the same
        StringWriter out = new StringWriter();
        mgr.saveMessagesTo(out);
        ChatMsgMgr again = msgMgr(util);
        again.appendMessagesFrom(new BufferedReader(new StringReader(out.toString())));
        for (int i = 0; i < 3; i++) {
            ChatMsgItem a = (ChatMsgItem) mgr.getMsgItemAt(i), b = (ChatMsgItem) again.getMsgItemAt(i);
            assertEquals(a.getText(), b.getText());
            assertEquals(a.getTimeString(), b.getTimeString());
        }

        // a file that is no chat adds nothing
        for (String junk : new String[] {"just some words\n", "12/24/2026 no tabs\nHello\n"}) {
            try {
                again.appendMessagesFrom(new BufferedReader(new StringReader(junk)));
                fail("read as a chat: " + junk);
            } catch (Exception expected) {
                assertEquals(3, again.getMsgItemCount());
            }
        }
    }

    @Test
    public void sendToList() {
        Participant[] ps = Participant.meeting(1, "Alice", "Bob", "Carol");
        Participant a = ps[0], b = ps[1], c = ps[2];
        // separators before the titles that ask for one, never first; members by name
        assertEquals(List.of("Host", "Presenter", "Host & Presenter", "Host, Presenter & Panelists", "-", "All Participants",
            "-", "All Panelists", "-", "All Attendees", "Bob", "Carol"), a.items());
        // a dimmed title stays, unless dimmed titles are removed; the separators follow the titles shown
        Participant.edt(() -> a.chat.modifyGroup(15, (short) 3, Boolean.FALSE));
        Participant.waitFor("dimmed", () -> a.items().contains("~All Participants"));
        Participant.edt(() -> { a.chat.configChat(21, Boolean.TRUE); a.chat.modifyGroup(1, (short) 2, Boolean.FALSE); });
        Participant.waitFor("removed", () -> a.items().equals(List.of("Presenter", "Host & Presenter",
            "Host, Presenter & Panelists", "-", "All Panelists", "-", "All Attendees", "Bob", "Carol")));
        // most recently used: only those who chatted, the latest first, at most the group's count
        Participant.edt(() -> { a.chat.configChat(7, Boolean.TRUE); a.chat.modifyGroup(8, (short) 4, Boolean.TRUE); });
        Participant.waitFor("no one chatted", () -> a.items().get(a.items().size() - 1).equals("All Attendees"));
        for (Participant p : new Participant[] {b, c}) {
            p.send("hi from " + p.name);
            Participant.waitFor("received", () -> a.text().contains("hi from " + p.name));
            Participant.edt(() -> { a.sendTo().showPopup(); a.sendTo().hidePopup(); });
        }
        assertEquals(List.of("All Attendees", "Carol", "Bob"), a.items().subList(a.items().size() - 3, a.items().size()));
        Participant.edt(() -> a.chat.modifyGroup(8, (short) 5, 1));
        Participant.waitFor("one left", () -> a.items().subList(a.items().size() - 2, a.items().size())
            .equals(List.of("All Attendees", "Carol")));
    }

    static void privileges(int type, Consumer<simpleChat> change, List<String> expected) {
        Participant bob = Participant.meeting(type, "Alice", "Bob")[1];
        Participant.edt(() -> change.accept(bob.chat));
        Participant.waitFor("type " + type + ": " + expected, () -> bob.items().equals(expected));
        Participant.closeAll();
    }

    @Test
    public void privilegesPerMeetingType() {
        // an attendee who may chat to the host, privately
        privileges(1, c -> c.chatPrivilegeChanged(2 | 8), List.of("Host", "~Presenter", "~Host & Presenter",
            "~Host, Presenter & Panelists", "-", "~All Participants", "-", "~All Panelists", "-", "~All Attendees"));
        // the same in a practice session, where dimmed groups are removed
        privileges(2, c -> c.configChat(1, Boolean.TRUE), List.of("All Attendees"));
        // public chat only
        privileges(4, c -> c.chatPrivilegeChanged(0x80), List.of("All Participants", "-", "~All Sales Team", "-", "~All Attendees"));
        // no private chat: groups open, no members
        privileges(5, c -> c.chatPrivilegeChanged(1 | 2 | 4), List.of("Host", "Presenter", "Host & Presenter", "-",
            "All Participants", "-", "All Attendees"));
        // an attendee made panelist sees the sales team's members
        privileges(4, c -> c.setPanelist(102, true), List.of("All Participants", "-", "All Sales Team", "-", "All Attendees", "Alice"));
        // in SC the user type decides the group: Bob as a CSR
        Participant[] sc = Participant.meeting(3, "Alice", "Bob");
        Participant.edt(() -> { sc[1].chat.setUserType(2); sc[1].chat.SetRosterStatus(102, 0, 0); });
        Participant.waitFor("Bob among the CSRs", () -> sc[0].items().equals(List.of("All Participants", "-", "All CSRs", "Bob",
            "-", "All Customers")));
    }

    @Test
    public void scheduledJobsMerge() {
        Participant a = Participant.meeting(1, "Alice", "Bob")[0];
        ChatKernel k = a.kernel();
        List<String> picked = Collections.synchronizedList(new ArrayList<>());
        Participant.edt(() -> a.sendTo().addItemListener(e -> picked.add(String.valueOf(e.getItem()))));
        // a newer channel selection replaces the pending one
        int panelists = k.getGroupMgr().getGroupByGroupId(4).channel_id();
        int attendees = k.getGroupMgr().getGroupByGroupId(8).channel_id();
        Participant.edt(() -> {
            k.addScheduledJob(ChatKernel.SCHEDULE_SELECT_CHANNEL, panelists, 0);
            k.addScheduledJob(ChatKernel.SCHEDULE_SELECT_CHANNEL, attendees, 400);
        });
        Participant.waitFor("attendees selected", () -> a.selected().equals("All Attendees"));
        assertFalse(picked.contains("All Panelists"));
        // erasing one node's typing mark again restarts its wait
        Participant.edt(() -> {
            k.addScheduledJob(ChatKernel.SCHEDULE_ERASE_RUTI, 7, 200);
            k.addScheduledJob(ChatKernel.SCHEDULE_ERASE_RUTI, 7, 600);
            k.addScheduledJob(ChatKernel.SCHEDULE_ERASE_RUTI, 8, 1000);
        });
        Participant.waitFor("node 8 erased", () -> a.events(4).contains(8));
        assertEquals(List.of(7, 8), a.events(4));
        // message queues merge and keep their order
        List<ChatPDU> first = new ArrayList<>(), second = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            ChatGroupMessage m = new ChatGroupMessage();
            m.init(0, "Someone", 15, "All Participants", "queued " + i);
            (i < 4 ? first : second).add(m);
        }
        Participant.edt(() -> {
            k.addScheduledJob(ChatKernel.SCHEDULE_MESSAGE_QUEUE, first, 0);
            k.addScheduledJob(ChatKernel.SCHEDULE_MESSAGE_QUEUE, second, 0);
        });
        Participant.waitFor("all shown", () -> a.text().contains("queued 4"));
        String text = a.text();
        for (int i = 1; i < 5; i++)
            assertTrue(text.indexOf("queued " + (i - 1)) < text.indexOf("queued " + i));
    }

    @Test
    public void sameGuestIsOneEntry() {
        Participant[] ps = Participant.create(1, "Alice", "Bob", "Bob");
        Participant.edt(() -> { ps[1].chat.configChat(15, 31); ps[2].chat.configChat(15, 31); });
        Participant a = ps[0];
        a.join(Participant.newChannel());
        Participant.edt(() -> a.chat.host_presenter_changed(101, 101));
        ps[1].join(a.channel);
        ps[2].join(a.channel);
        Participant.waitFor("both connections known", () -> a.kernel().getUserMgr().getUserByNodeID(103) != null
            && a.kernel().getUserMgr().getUserByNodeID(102) != null && a.isReady());
        Participant.edt(() -> a.chat.reloadSendToItems());
        Participant.edt(() -> { a.sendTo().showPopup(); a.sendTo().hidePopup(); });
        assertEquals(1, Collections.frequency(a.items(), "Bob"));
        // the second connection leaves: the first stays
        Participant.edt(() -> ps[2].chat.DisconnectFromServer(false));
        Participant.waitFor("unbound", () -> a.kernel().getUserMgr().getUserByNodeID(103) == null);
        assertNotNull(a.kernel().getUserMgr().getUserByNodeID(102));
    }

    /** Records the lines a page draws. */
    static class Lines extends DebugGraphics {
        final List<String> text = new ArrayList<>();
        final List<Integer> y = new ArrayList<>();

        Lines(Graphics g) {
            super(g);
        }

        public void drawString(String s, int x, int y) {
            text.add(s);
            this.y.add(y);
        }
    }

    @Test
    public void printablePageBreaks() {
        ChatUtil util = util();
        ChatMsgMgr mgr = msgMgr(util);
        int[] lines = {3, 6, 2, 2, 5, 1, 4, 2, 100, 3, 7, 2, 1, 6, 2, 5, 3, 1};
        List<String> all = new ArrayList<>();
        for (int m = 0; m < lines.length; m++) {
            List<String> msg = new ArrayList<>();
            for (int i = 0; i < lines[m]; i++)
                msg.add("message " + m + " line " + i);
            ChatMsgItem item = new ChatMsgItem(util, "Alice", "All", String.join("\n", msg), false, "from {0} to {1}:");
            mgr.addMsgItem(item);
            all.add(item.getTimeString() + item.getFromToLabel((byte) 1) + "    " + msg.get(0));
            all.addAll(msg.subList(1, msg.size()));
        }
        ChatPrintable printable = new ChatPrintable(mgr);
        int h = new TypeSet(printable).getHeight();
        Paper paper = new Paper();
        paper.setSize(2000, 12 * h + 200);
        paper.setImageableArea(0, 50, 2000, 7.5 * h + 45);
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        printable.beforePrinting(pf);
        int top = (int) pf.getImageableY(), bottom = (int) (pf.getImageableY() + pf.getImageableHeight());
        List<String> printed = new ArrayList<>();
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        for (int page = 0; page < printable.getPageCount(); page++) {
            Lines g = new Lines(image.getGraphics());
            assertEquals(Printable.PAGE_EXISTS, printable.print(g, pf, page));
            for (int i = 0; i < g.text.size(); i++) {
                if (i > 0)
                    assertTrue("page " + page + " overlaps at " + g.text.get(i), g.y.get(i) >= g.y.get(i - 1) + h);
                assertTrue("page " + page + " draws outside at " + g.text.get(i), g.y.get(i) - h >= top && g.y.get(i) <= bottom);
                printed.add(g.text.get(i));
            }
        }
        assertEquals(Printable.NO_SUCH_PAGE, printable.print(image.getGraphics(), pf, printable.getPageCount()));
        assertTrue(printable.getPageCount() > 2);
        assertEquals(all, printed);
    }
}
