/*
 * Non-modal dialog that lists users from the user manager in a one-column table. The user can find
 * a name by substring, reload the list, reverse its order by clicking the header, and pick one
 * user. The result goes to m_chat.onAttendeeSelected: a user on OK or a double-click, null on
 * Cancel or window close. isSortColumnAscending is shared with the header renderer, which draws
 * the arrow from it. Reversing only flips the row order. OK is enabled only while a row is
 * selected, and that state is rechecked after every action and most mouse events.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

public class ChatSelAnAttendee extends JDialog implements ActionListener, MouseListener {
	private ChatKernel m_chat;
	private JTextField m_tfUserName;
	private JButton m_btnFind;
	private JTable m_listAttendees;
	private JScrollPane m_scrollPane;
	private JButton m_btnRefresh;
	private JButton m_btnOK;
	private JButton m_btnCancel;

	/**
	 * Flipped by each header click and read by the header renderer; reset to true on refresh,
	 * since a new model arrives in the manager's order.
	 */
	private boolean isSortColumnAscending;
    
	public ChatSelAnAttendee(ChatKernel chat) {
		super(chat.getUtil().main_frame(), ChatUtil.getString("selaa.title"), false);
		m_chat = chat;
        m_tfUserName = new JTextField(new LimitedDocument(93), null, 0);
        m_btnFind = new JButton(ChatUtil.getString("selaa.find"));
        m_btnFind.setMnemonic(KeyEvent.VK_F);
        m_btnRefresh = new JButton(ChatUtil.getString("selaa.refresh"));
        m_btnRefresh.setMnemonic(KeyEvent.VK_R);
        m_btnOK = new JButton(ChatUtil.getString("selaa.ok"));
        m_btnOK.setMnemonic(KeyEvent.VK_O);
        m_btnCancel = new JButton(ChatUtil.getString("selaa.cancel"));
        m_btnCancel.setMnemonic(KeyEvent.VK_C);
        // Needs m_chat, so it must stay after the assignment above.
        m_listAttendees = new JTable(prepareModel());
        m_scrollPane = new JScrollPane(m_listAttendees);
        isSortColumnAscending = true;
        setTitle(ChatUtil.getString("selaa.title"));
		layoutIt(); 
		// Closing is routed through windowClosing to cancelAction, so the caller still receives
		// null.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        updateButtonStatus();
		setEventHandlers(); 
	}

	/**
	 * Row 0 holds the text field and Find. The table spans two columns below it, and Refresh, OK
	 * and Cancel stack in column 2. The dialog is a third of the screen wide and half as tall,
	 * centred; on 1920x1080 that is 640x540 at (640, 270).
	 */
	private void layoutIt() {
		Util.setComponentSize(m_scrollPane, 100, 100, 250, 300, 700, 1000);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		contentPane.add(m_tfUserName, c);
		
		c.fill = GridBagConstraints.NONE;
		c.gridx++;
		c.weightx = 0;
		contentPane.add(m_btnFind, c);
		
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 7;
		c.weightx = 1.0;
		c.weighty = 1.0;
		contentPane.add(m_scrollPane, c);
		
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 1;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 0;
		c.weighty = 0;
		contentPane.add(m_btnRefresh, c);
		c.gridy++;
		contentPane.add(m_btnOK, c);
		c.gridy++;
		contentPane.add(m_btnCancel, c);
		
		Dimension screenDimension = getToolkit().getScreenSize();
		int width = screenDimension.width / 3;
		int height = screenDimension.height / 2;
		setBounds((screenDimension.width - width) / 2, (screenDimension.height - height) / 2, width, height);
	}
	
	private void setEventHandlers() {
		addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
            	cancelAction();
            }
        });
        m_btnFind.addActionListener(this);
        m_btnRefresh.addActionListener(this);
        m_btnOK.addActionListener(this);
        m_btnCancel.addActionListener(this);
        JTableHeader header = m_listAttendees.getTableHeader();
        header.setReorderingAllowed(false);
        header.setResizingAllowed(false);
        header.setDefaultRenderer(new SortTableHeaderRenderer(this));
        // Header clicks reach mouseClicked, which reverses the rows.
        header.addMouseListener(this);
        m_listAttendees.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // JTable looks up renderers through superclasses, so the String column also uses this
        // renderer.
        m_listAttendees.setDefaultRenderer(Object.class, new SortTableCellRenderer(this));
        m_listAttendees.addMouseListener(this);
        // Clicks on the empty area below the rows come from the scroll pane and clear the
        // selection.
        m_scrollPane.addMouseListener(this);
	}
	
	/**
	 * Find and Refresh disable the buttons while they work and enable them all afterwards. The
	 * closing updateButtonStatus then disables OK again when nothing is selected.
	 */
	public void actionPerformed(ActionEvent action) {
		JButton btnSource = (JButton)action.getSource();
		if (btnSource == m_btnFind) {
			freeButton(false);
			findAction();
			freeButton(true);
		} else if (btnSource == m_btnRefresh) {
			freeButton(false);
			refreshAction();
			freeButton(true);
		} else if (btnSource == m_btnOK) {
			okAction();
		} else if (btnSource == m_btnCancel) {
			cancelAction();
		}
		updateButtonStatus();
	}
	
    private void updateButtonStatus() {
	    if(m_listAttendees != null && m_listAttendees.getSelectedRowCount() > 0) 
		    m_btnOK.setEnabled(true);
	    else 
		    m_btnOK.setEnabled(false);
    }
	
	private SortTableModel prepareModel() {
		Vector vector = m_chat.getUserMgr().getUserListBy(8);
		return new SortTableModel(this, ChatUtil.getString("selaa.col.name"), vector);
	}
	
	private void freeButton(boolean free) {
		m_btnFind.setEnabled(free);
		m_btnRefresh.setEnabled(free);
		m_btnOK.setEnabled(free);
	}
	
	/**
	 * Searching starts after the current selection, so pressing Find repeatedly steps through the
	 * matches; a miss clears the selection.
	 */
	private void findAction() {
		int rowIndex = search(m_listAttendees.getSelectedRow(), m_tfUserName.getText());
		if(rowIndex > -1 && rowIndex < m_listAttendees.getRowCount()) {
			m_listAttendees.setRowSelectionInterval(rowIndex, rowIndex);
			int rowHeight = m_listAttendees.getRowHeight();
			// Assumes every row has the same height.
			Rectangle rect = new Rectangle(0, rowIndex * rowHeight, 0, rowHeight);
			m_listAttendees.scrollRectToVisible(rect);
		} else {
			m_listAttendees.clearSelection();
		}
	}
	
	/**
	 * Scans forward from the row after rowStart and wraps around to the top. Example: 5 rows with
	 * row 3 selected checks 4, then 0 to 3. With no selection (-1) or the last row selected, the
	 * scan starts at 0.
	 */
	private int search(int rowStart, String userName) {
		rowStart++;
		int nRowCount = m_listAttendees.getRowCount();
		if(rowStart < 0 || rowStart > nRowCount - 1)
			rowStart = 0;
		
		int i;
		int nIndex;
		for(i = rowStart; i < nRowCount; i++) {
			// Rows that do not hold a ChatUser give null here, which indexOf treats as no match.
			String s = (String)m_listAttendees.getValueAt(i, 0);
			nIndex = indexOf(s, userName);
			if(nIndex > -1)
				return i;
		}
		
		for(i = 0; i < rowStart; i++) {
			String s = (String)m_listAttendees.getValueAt(i, 0);
			nIndex = indexOf(s, userName);
			if(nIndex > -1)
				return i;
		}
		
		return -1;
	}

	// Case-insensitive search; an empty word never matches
	private int indexOf(String s, String word) {
		if(s == null || word == null)
			return -1;
		
		// If the word is longer than s this is zero or less and nothing is compared. Example:
		// "Alice" and "LI" give 4 start positions and a match at 1.
		int nOutCount = (s.length() - word.length()) + 1;
		int wordLen = word.length();
		int nInCount;
		int i;
		for(i = 0; i < nOutCount; i++) {
			for(nInCount = 0; nInCount < wordLen; nInCount++) {
				if(Character.toLowerCase(s.charAt(i + nInCount)) != Character.toLowerCase(word.charAt(nInCount)))
					break;
				
				// A position matches only after its last character has compared equal.
				if(nInCount == wordLen - 1)
					return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * A new model drops the selection, so OK ends up disabled.
	 */
	private void refreshAction() {
		m_listAttendees.setModel(prepareModel());
		m_listAttendees.revalidate();
		m_listAttendees.repaint();
		isSortColumnAscending = true;
	}
	
	/**
	 * Looks the user up again by ID. No selected row, or a user no longer known, causes a refresh
	 * instead of a selection.
	 */
	private void okAction() {
		int i = m_listAttendees.getSelectedRow();
		SortTableModel model = (SortTableModel)m_listAttendees.getModel();
		// getChatUser returns null for row -1, which leads to a refresh.
		ChatUser user = model.getChatUser(i);
		if (user != null)
			user = m_chat.getUserMgr().getUserByUserID(user.user_id);
		if (user == null) {
			refreshAction();
			return;
		}
		m_chat.onAttendeeSelected(user);
		return;
	}
	
	/**
	 * A header click flips the order flag, reverses the rows and repaints both the table and the
	 * header arrow. A left double-click on a row acts like OK. Any other source clears the
	 * selection.
	 */
	public void mouseClicked(MouseEvent event) {
		if(event.getSource() instanceof JTableHeader) {
			isSortColumnAscending = !isSortColumnAscending;
			SortTableModel model = (SortTableModel)m_listAttendees.getModel();
			model.reverseModel();
			model.fireTableDataChanged();
			JTableHeader header = m_listAttendees.getTableHeader();
			header.revalidate();
			header.repaint();
		} else if(event.getSource() instanceof JTable) {
			if((event.getModifiers() & InputEvent.BUTTON1_MASK) != 0 && event.getClickCount() == 2)
				okAction();
		} else {
			m_listAttendees.clearSelection();
		}
		updateButtonStatus();
	}

	/**
	 * Rechecks OK on press, when the table may already have changed its selection.
	 */
	public void mousePressed(MouseEvent event) {
        updateButtonStatus();
	}

	public void mouseReleased(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}
	
	/**
	 * Public so that the window-close handler can also report null.
	 */
	public void cancelAction() {
		m_chat.onAttendeeSelected(null);
		return;
	}
	
	/**
	 * Sets the full text as a tooltip for non-empty cells. Unselected cells get a 1-pixel empty
	 * border in place of any focus border.
	 */
	static class SortTableCellRenderer extends DefaultTableCellRenderer {
        private EmptyBorder emptyBorder;
        private final ChatSelAnAttendee attendee;

        public SortTableCellRenderer(ChatSelAnAttendee dialog) {
            attendee = dialog;
            emptyBorder = new EmptyBorder(1, 1, 1, 1);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
            JLabel renderer = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
            if(value != null && !value.equals(""))
                renderer.setToolTipText(value.toString());
            if(!isSelected)
                renderer.setBorder(emptyBorder);
            return renderer;
        }
	}

	/**
	 * Copies the header's colours and font and shows the ascending or descending arrow from the
	 * dialog's flag.
	 */
	static class SortTableHeaderRenderer extends DefaultTableCellRenderer {
        private ImageIcon asce;
        private ImageIcon desc;
        private final ChatSelAnAttendee attendee;

        SortTableHeaderRenderer(ChatSelAnAttendee dialog) {
            attendee = dialog;
            asce = new ImageIcon(MySystem.loadImage("ascent_arrow.gif"));
            desc = new ImageIcon(MySystem.loadImage("descent_arrow.gif"));
        }

        public Component getTableCellRendererComponent(JTable table, Object obj, boolean isSelected, boolean hasFocus, int row, int col) {
            if(table != null) {
                JTableHeader tableHeader = table.getTableHeader();
                if(tableHeader != null) {
                    setForeground(tableHeader.getForeground());
                    setBackground(tableHeader.getBackground());
                    setFont(tableHeader.getFont());
                }
            }
            setBorder(UIManager.getBorder("TableHeader.cellBorder"));
            setIcon(attendee.isSortColumnAscending ? asce : desc);
            setText((obj == null) ? "" : obj.toString());
            return this;
        }

	}

    /**
     * Read-only single column of user names over the list it is given. A null heading becomes
     * "Name" and a null list becomes empty. reverseModel reverses that same list in place.
     */
    static class SortTableModel extends AbstractTableModel {
        private String head;
        private Vector vector;
        private final ChatSelAnAttendee attendee;

        public SortTableModel(ChatSelAnAttendee dialog, String heading, Vector vector) {
        	attendee = dialog;
            head = heading!=null?heading:"Name";
            this.vector = vector!=null?vector:new Vector();
        }

        public int getRowCount() {
            return vector.size();
        }

        public int getColumnCount() {
            return 1;
        }

        public String getColumnName(int column) {
            return head;
        }

        public Class getColumnClass(int column) {
            return String.class;
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        /**
         * Entries that are not ChatUser show as null.
         */
        public Object getValueAt(int row, int column) {
        	Object obj = vector.get(row);
        	if (obj instanceof ChatUser) {
        		ChatUser user = (ChatUser)obj;
        		return user.name();
        	}
            return null;
        }

        public void reverseModel() {
            Collections.reverse(vector);
        }

        /**
         * Out-of-range rows, including -1, give null.
         */
        public ChatUser getChatUser(int row) {
            if(row < 0 || row >= getRowCount() || vector == null)
                return null;
            Object obj = vector.get(row);
            if(obj instanceof ChatUser)
                return (ChatUser)obj;
            else
                return null;
        }
    }
}
