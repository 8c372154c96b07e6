/*
 * Acts as the host side of one chat participant in a test: it builds a frame, an applet context
 * that records the URLs shown, and a simpleChat initialised with this object as its sink, whose
 * events it records. Its static helpers run work on the Swing thread (edt, call), poll for
 * conditions (waitFor), search component trees and drive real mouse and keyboard input through a
 * Robot. A meeting needs its steps in order: create the participants, join one channel, announce
 * the host and presenter, then wait until each is ready. closeAll ends every session and empties
 * the shared list, so each test starts with none.
 */
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The host's part for one participant of a test: its frame, its sink and its chat.
 */
class Participant implements IAtlChat_Sink_Ex {
    /**
     * Every constructed participant is added here, so closeAll can close all of them, including
     * ones that never joined a channel.
     */
    static final List<Participant> ALL = new ArrayList<>();
    /**
     * Meetings take channels 100, 101, and so on in turn, so a meeting never reuses a channel from
     * an earlier one in the same run.
     */
    private static int nextChannel = 100;

    final String name;
    final int node;
    final simpleChat chat = new simpleChat();
    final JFrame frame;
    /**
     * Each entry is {eventId, data}, with id 0 for onReceiveMessage, and entries are kept in
     * arrival order; events(id) locks the list while it reads.
     */
    final List<Object[]> events = Collections.synchronizedList(new ArrayList<>());
    final List<String> shownUrls = Collections.synchronizedList(new ArrayList<>());
    final AppletContext context;

    Participant(String name, int node, int type) {
        this.name = name;
        this.node = node;
        // Every AppletContext method returns null; showDocument also records the string form of
        // its first argument.
        context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {AppletContext.class}, (proxy, m, args) -> {
                if (m.getName().equals("showDocument"))
                    shownUrls.add(args[0].toString());
                return null;
            });
        frame = call(() -> new JFrame(name));
        edt(() -> {
            chat.initAtlChat(this, type);
            frame.getContentPane().add(chat.getPanel());
            // Frames are staggered by node: node 102 opens at (60, 60), node 103 at (90, 90).
            frame.setBounds(node % 100 * 30, node % 100 * 30, 400, 400);
            frame.setVisible(true);
        });
        ALL.add(this);
    }

    /**
     * A meeting on a channel of its own; the first participant is host and presenter. Node ids
     * start at 101, clear of the group ids that transferMessage looks up first.
     */
    static Participant[] meeting(int type, String... names) {
        return start(create(type, names));
    }

    static Participant[] create(int type, String... names) {
        Participant[] ps = new Participant[names.length];
        for (int i = 0; i < names.length; i++)
            ps[i] = new Participant(names[i], 101 + i, type);
        return ps;
    }

    static int newChannel() {
        return nextChannel++;
    }

    static Participant[] start(Participant... ps) {
        int channel = newChannel();
        for (Participant p : ps)
            p.join(channel);
        // The host and presenter are announced only after everyone has joined, and every
        // participant names the first one.
        for (Participant p : ps)
            edt(() -> p.chat.host_presenter_changed(ps[0].node, ps[0].node));
        for (Participant p : ps)
            waitFor(p.name + " sees everyone", () -> p.isReady() && p.kernel().getUserMgr().getUserListBy(15).size() == ps.length - 1);
        return ps;
    }

    int channel;

    void join(int channel) {
        this.channel = channel;
        // The node id is passed both inside the controller object and on its own, together with
        // the channel that join stored.
        edt(() -> chat.InformChatSessionReady(new GCC_Node_Controller_SAP(node), node, 3, "chat", name, channel, 0, 0));
    }

    boolean isReady() {
        // A participant is ready only when the chat is connected, its cache is ready and its input
        // area is enabled.
        return chat.isConnected() && kernel().getCacheMgr().isCacheReady() && input().isEnabled();
    }

    static void closeAll() {
        for (Participant p : ALL)
            edt(() -> { p.chat.InformChatSessionClosed(); p.frame.dispose(); });
        ALL.clear();
    }

    ChatKernel kernel() { return (ChatKernel) chat.getPanel(); }
    ChatComboBox sendTo() { return find(ChatComboBox.class, kernel()); }
    ChatInputArea input() { return find(ChatInputArea.class, kernel()); }
    ChatMsgPane pane() { return find(ChatMsgPane.class, kernel()); }
    String text() { return call(() -> kernel().getText()); }
    String html() { return call(() -> pane().getText()); }
    String selected() { return call(() -> String.valueOf(sendTo().getSelectedItem())); }

    /** The send-to list as shown: "-" for a separator, a "~" before a dimmed item. */
    List<String> items() {
        return call(() -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i < sendTo().getItemCount(); i++) {
                ChatSendToItem it = (ChatSendToItem) sendTo().getItemAt(i);
                // Separators show as "-"; other items show their string form, with "~" in front
                // when they are disabled.
                l.add(it.isSeparator() ? "-" : (it.isEnabled() ? "" : "~") + it);
            }
            return l;
        });
    }

    /** Types the text and presses Enter. */
    void send(String text) {
        edt(() -> input().setText(text));
        // Enter arrives as a KEY_TYPED event carrying '\n', and it is sent after setText has
        // finished on the Swing thread.
        key(input(), KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\n');
    }

    static void key(Component c, int id, int modifiers, int code, char ch) {
        edt(() -> c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch)));
    }

    private static Robot robot;

    static Robot robot() throws Exception {
        // One Robot is created on first use and then shared by click and press.
        if (robot == null)
            robot = new Robot();
        return robot;
    }

    /** Moves the mouse to (x, y) in the component and clicks the button there, as a person does. */
    static void click(Component c, int x, int y, int button) throws Exception {
        Robot robot = robot();
        // The component's screen position is read on the Swing thread and then shifted by (x, y).
        Point p = call(() -> { Point q = c.getLocationOnScreen(); q.translate(x, y); return q; });
        robot.mouseMove(p.x, p.y);
        robot.mousePress(button);
        robot.mouseRelease(button);
        robot.waitForIdle();
    }

    /** Presses the keys on the keyboard together, then lets them go. */
    static void press(int... keys) throws Exception {
        Robot robot = robot();
        for (int k : keys)
            robot.keyPress(k);
        // Keys are released in reverse order, so a modifier that was pressed first is released
        // last.
        for (int i = keys.length - 1; i >= 0; i--)
            robot.keyRelease(keys[i]);
        robot.waitForIdle();
    }

    List<Object> events(int id) {
        List<Object> l = new ArrayList<>();
        synchronized (events) {
            for (Object[] e : events)
                if ((Integer) e[0] == id)
                    l.add(e[1]);
        }
        return l;
    }

    public JFrame GetMainFrame() { return frame; }
    public AppletContext getAppletContext() { return context; }
    public void onReceiveMessage(int delayMillis) { events.add(new Object[] {0, delayMillis}); }
    public void OnChatEvent(int eventId, Object data) { events.add(new Object[] {eventId, data}); }

    /**
     * Searches depth-first in child order, returns the first match, and returns null if nothing
     * matches.
     */
    static <T extends Component> T find(Class<T> type, Container c) {
        for (Component x : c.getComponents()) {
            if (type.isInstance(x))
                return type.cast(x);
            if (x instanceof Container) {
                T t = find(type, (Container) x);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    static void edt(Runnable r) {
        try {
            // On the Swing thread the task runs directly, because invokeAndWait cannot be called
            // from that thread; a failure from the task comes back wrapped in a RuntimeException.
            if (SwingUtilities.isEventDispatchThread())
                r.run();
            else
                SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static <T> T call(Callable<T> c) {
        // invokeAndWait returns only after the task has run, so ref already holds the result when
        // it is read.
        AtomicReference<T> ref = new AtomicReference<>();
        edt(() -> {
            try {
                ref.set(c.call());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        return ref.get();
    }

    /** Polls the condition on the Swing thread, for ten seconds at the most. */
    static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked on the Swing thread every 50 ms, and the deadline is checked
        // only after a check fails.
        while (!call(() -> cond.getAsBoolean())) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting: " + what);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Shows the component's window again, so that it has the focus, and focuses the component. */
    static void focus(Component c) {
        edt(() -> {
            Window w = SwingUtilities.getWindowAncestor(c);
            // Hiding the window and showing it again brings it to the front, so it can take the
            // focus.
            w.setVisible(false);
            w.setVisible(true);
        });
        waitFor("window focused", () -> SwingUtilities.getWindowAncestor(c).isFocused());
        edt(() -> c.requestFocusInWindow());
        waitFor("focus", () -> c.hasFocus());
    }

    /** Waits for a modal message box, closes it and returns its message. */
    static String closeMessageBox() {
        JOptionPane box = showing(JOptionPane.class);
        // The box's window is hidden, not disposed, and the message is read after it is closed.
        edt(() -> SwingUtilities.getWindowAncestor(box).setVisible(false));
        return String.valueOf(box.getMessage());
    }

    /** Waits for a showing window that is, or holds, a component of that type. */
    static <T extends Component> T showing(Class<T> type) {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor("a window with " + type.getName(), () -> {
            for (Window w : Window.getWindows())
                if (w.isShowing())
                    found.compareAndSet(null, type.isInstance(w) ? type.cast(w) : find(type, w));
            return found.get() != null;
        });
        return found.get();
    }
}
