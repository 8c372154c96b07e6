/*
 * Stand-in for the meeting client that hosts the chat plug-in: one window per participant, each
 * with its own simpleChat, all joined to one chat session of the in-process conference
 * (ComponentBase). The first participant is host and presenter.
 * Start: MeetingClient [meeting type 1-5] [names...]
 */
import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

public class MeetingClient
{
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				int type = (args.length > 0) ? Integer.parseInt(args[0]) : 1;
				String[] names = {"Alice", "Bob"};
				if (args.length > 1)
				{
					names = new String[args.length - 1];
					System.arraycopy(args, 1, names, 0, names.length);
				}
				simpleChat[] chats = new simpleChat[names.length];
				for (int i = 0; i < names.length; i++)
				{
					JFrame frame = new JFrame(names[i]);
					chats[i] = new simpleChat();
					chats[i].initAtlChat(sink(frame, names[i]), type);
					frame.setJMenuBar(menuBar(chats[i]));
					frame.getContentPane().add(chats[i].getPanel());
					frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
					frame.setBounds(i * 420, 0, 400, 500);
					frame.setVisible(true);
				}
				for (int i = 0; i < names.length; i++)
					chats[i].InformChatSessionReady(new GCC_Node_Controller_SAP(i + 1), i + 1, names.length,
					                                "chat", names[i], 1, 0, 0);
				for (int i = 0; i < names.length; i++)
					chats[i].host_presenter_changed(1, 1);
			}
		});
	}

	/**
	 * The host's sink: its frame, an applet context that prints the links it is asked to show,
	 * and a line for each notice and event.
	 */
	static IAtlChat_Sink_Ex sink(final JFrame frame, final String name)
	{
		// This applet context gives null from every method that returns a value, and showDocument
		// only prints the address it gets, where an applet context in a browser or applet viewer
		// would ask it to show that page.
		final AppletContext context = (AppletContext)Proxy.newProxyInstance(MeetingClient.class.getClassLoader(),
			new Class[] {AppletContext.class}, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("showDocument"))
					System.out.println(name + ": show " + args[0]);
				return null;
			}
		});
		return new IAtlChat_Sink_Ex()
		{
			public JFrame GetMainFrame()
			{
				return frame;
			}

			public AppletContext getAppletContext()
			{
				return context;
			}

			public void onReceiveMessage(int delayMillis)
			{
				System.out.println(name + ": message received, delay " + delayMillis);
			}

			public void OnChatEvent(int eventId, Object data)
			{
				System.out.println(name + ": chat event " + eventId + ", " + data);
			}
		};
	}

	static JMenuBar menuBar(final simpleChat chat)
	{
		ActionListener menu = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String c = e.getActionCommand();
				if (c.equals("Open"))
					chat.open();
				else if (c.equals("Save"))
					chat.save();
				else if (c.equals("Save As"))
					chat.saveAs();
				else if (c.equals("Print"))
					chat.print();
				else if (c.equals("Cut"))
					chat.onCut();
				else if (c.equals("Copy"))
					chat.onCopy();
				else if (c.equals("Paste"))
					chat.onPaste();
			}
		};
		String[][] items = {{"File", "Open", "Save", "Save As", "Print"}, {"Edit", "Cut", "Copy", "Paste"}};
		JMenuBar bar = new JMenuBar();
		for (int m = 0; m < items.length; m++)
		{
			JMenu jm = new JMenu(items[m][0]);
			for (int i = 1; i < items[m].length; i++)
				jm.add(items[m][i]).addActionListener(menu);
			bar.add(jm);
		}
		return bar;
	}
}
