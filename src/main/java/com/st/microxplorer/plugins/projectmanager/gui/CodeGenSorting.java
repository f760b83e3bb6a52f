/*
 * Shows the code generator's list of function calls in a table where the user can reorder rows
 * with up and down buttons, restore alphabetical order, edit one call by double-click, and set
 * column 3 for all rows from a checkbox in its header. Every selection change recomputes which
 * move buttons are enabled. Rows whose function name contains DMA_ or GPIO_ are drawn disabled and
 * can neither move nor be crossed by another row. updateSettings loads the list and snapshots each
 * call's not-generated flag. save hands the table's order to CodeGenerator, while cancel restores
 * the snapshot flags and hands back the list loaded by updateSettings, so updateSettings must run
 * before cancel.
 */
package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.CodeGenerator;
import com.st.microxplorer.codegenerator.fctDefinition;
import com.st.microxplorer.plugins.projectmanager.ProjectManagerView;
import com.st.microxplorer.plugins.projectmanager.model.ProjectSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class CodeGenSorting extends  JPanel
{

    /**
     * Owner of the edit dialog opened on double-click; when it is null the constructor builds no
     * components.
     */
    Frame		   	  frame;
	private ModeleTable tableModel;
	
	private JTable table;
	private JScrollPane scrollPane;
	TitledBorder borderTemp;
	JPanel buttonStepPanel = new JPanel();
	private JButton upButton;
	private JButton downButton;
	private JButton resetButton;
	ListSelectionModel selModel;
	/**
	 * Each function's not-generated flag, keyed by function name, recorded by updateSettings and
	 * read back by cancel; with duplicate names the later entry wins.
	 */
	HashMap <String, Boolean> saveStateList = new HashMap <String, Boolean>();
	boolean first = true;
	
	
	//----------------------------------------------------------------------
    //                           CONSTRUCTOR
	//----------------------------------------------------------------------
    /** 
     * 
     * CodeGenSorting creator
     * 
     */
	
    private static ArrayList <fctDefinition> functionList;
    
	private ProjectSettings   m_clProjectSettings = null;

	public CodeGenSorting(Frame frame,ProjectSettings clProjectSettings)
	{
		m_clProjectSettings = clProjectSettings;
		this.frame = frame;
		// functionList is static, so every instance of this panel shares it and each constructor
		// call replaces it.
		functionList = CodeGenerator.getFunctionList();
		// With a null frame nothing is built: table, model and buttons stay null and the panel
		// stays empty.
		if (frame != null)
		{
			initComponent();
			buildAllPanels();
			add(scrollPane);
			add(buttonStepPanel);
			show();		
		}	
	}
	
    /** 
     * 
     * <p>
     * Init Components : creates the JTable and its scroll pane
     * </P>
     * 
     */	
	public void initComponent()
	{

		super.setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));

		tableModel = new ModeleTable(this);
		// The renderer component is reused across cells, so enabled is set both ways on every
		// call; setting only false would leave later ordinary rows greyed too.
		table = new JTable(tableModel){
			// DMA and GPIO function calls are shown disabled
			@Override
			public Component prepareRenderer( TableCellRenderer renderer, int Index_row, int Index_col ) {
			Component comp = super.prepareRenderer( renderer, Index_row, Index_col );
			fctDefinition fctDefinition = tableModel.getfctAt(Index_row);
			if (fctDefinition.getFunctionName().contains("DMA_") || fctDefinition.getFunctionName().contains("GPIO_"))
			{
				comp.setEnabled(false);
			}	
			else
			{
				comp.setEnabled(true);
			}
			return comp;
			} 
		};
		table.setFillsViewportHeight(true);
		table.addMouseListener(doubleClickListener);
		// Column 3's header becomes a checkbox, and the HeaderRenderer constructor also attaches
		// the click handler that sets that column for every movable row.
		TableCellRenderer r = new HeaderRenderer( table.getTableHeader(), 3 );
		table.getColumnModel().getColumn( 3 ).setHeaderRenderer( r );
		table.getColumnModel().getColumn(3).setPreferredWidth(150);
		
		//Create the scroll pane and add the table to it.
		scrollPane = new JScrollPane(table);
		
		Border borderLine = BorderFactory.createLineBorder(Color.gray);
		TitledBorder borderTemp = BorderFactory.createTitledBorder(borderLine, "Generated Function Calls");
	    scrollPane.setBorder(borderTemp);
		// Single selection gives the move actions exactly one row to work on; the listener below
		// recomputes the buttons on every selection change.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		selModel = table.getSelectionModel();
		selModel.addListSelectionListener(selectionListener);		

	}
		
	
    // *************************************************************************
	//
	//  Panels
	// 
	// *************************************************************************

	/**
	 * Creation of all panels
	 */
    private void buildAllPanels()
    {
	    Border borderLine = BorderFactory.createLineBorder(Color.gray);
	    buildButtonStepPanel(borderLine);
    }

	/**
	 * Creation of the button panel below the JTable
	 * @param borderLine
	 */
	private void buildButtonStepPanel(Border borderLine)
	{		
		buttonStepPanel.setLayout(new BoxLayout(buttonStepPanel, BoxLayout.LINE_AXIS));
	    ImageIcon upIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/up-icon.png"));
	    Image upImg = upIcon.getImage();
	    Image newUpImg = upImg.getScaledInstance(15, 18, java.awt.Image.SCALE_SMOOTH);
	    upIcon = new ImageIcon(newUpImg);

	    upButton = new JButton(upIcon);
	    // Up and down start disabled because nothing is selected yet; the selection listener turns
	    // them on.
	    upButton.setEnabled(false);
	    upButton.addActionListener(actionStepUpButton);
	    upButton.setToolTipText("Up step");

	    ImageIcon downIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/down-icon.png"));
	    Image downImg = downIcon.getImage();
	    Image newDownImg = downImg.getScaledInstance(15, 18, java.awt.Image.SCALE_SMOOTH);
	    downIcon = new ImageIcon(newDownImg);
	    downButton = new JButton(downIcon);
	    downButton.setEnabled(false);
	    downButton.addActionListener(actionStepDownButton);
	    downButton.setToolTipText("Down step");	    
	    
	    ImageIcon resetIcon = new ImageIcon(ProjectManagerView.class.getResource("gui/image-reset-md.png"));
	    Image resetImg = resetIcon.getImage();
	    Image newResetImg = resetImg.getScaledInstance(15, 18, java.awt.Image.SCALE_SMOOTH);
	    resetIcon = new ImageIcon(newResetImg);
	    resetButton = new JButton(resetIcon);
	    resetButton.addActionListener(actionStepResetButton);	    
	    resetButton.setToolTipText("Reset to alphabetical order");
	    resetButton.setEnabled(true);

	    buttonStepPanel.add(Box.createRigidArea(new Dimension(8,0)));
	    // The glue takes up the spare width on the left, pushing the three buttons to the right
	    // edge.
	    buttonStepPanel.add(Box.createHorizontalGlue());	    

	    buttonStepPanel.add(upButton);
	    buttonStepPanel.add(Box.createRigidArea(new Dimension(8,0)));
	    buttonStepPanel.add(downButton);	    
	    buttonStepPanel.add(Box.createRigidArea(new Dimension(8,0)));
	    buttonStepPanel.add(resetButton);	    
	    
	    buttonStepPanel.setVisible(true);
	    
	}

	private ActionListener actionDeleteStepButton = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			System.out.println("delete");

		}

	};
	private ActionListener actionStepResetButton = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			doReset();

		}

	};
	private void doReset()
	{
		// The index is kept, not the function: after reset the same position is reselected, firing
		// the selection listener to re-check the buttons for whatever row now sits there. With no
		// selection no event fires, so both move buttons are disabled directly.
		int firstRow = table.getSelectedRow();
		tableModel.reset();
		if (firstRow > -1)
			selModel.setSelectionInterval(firstRow, firstRow);
		else
		{
			downButton.setEnabled(false);
			upButton.setEnabled(false);
		}
	}
	
	private ActionListener actionStepUpButton = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			doUP();
		}

	};
	
	private void doUP()
	{	
		// Up is only enabled on rows that upEnableButton accepts, which excludes row 0, so
		// firstRow-1 is a real row; e.g. moving row 4 selects row 3, and that selection change
		// re-checks the buttons.
		int firstRow              = table.getSelectedRow();
		if (firstRow > -1)
		{
			tableModel.upFunction(firstRow);
			selModel.setSelectionInterval(firstRow-1, firstRow-1);
		}
	}
	
	private ActionListener actionStepDownButton = new ActionListener() {
		
		@Override
		public void actionPerformed(ActionEvent event) {
			doDown();

		}

	};
	
	private void doDown()
	{
		// Down is refused on the last row, so firstRow+1 is a real row; e.g. moving row 2 selects
		// row 3.
		int firstRow              = table.getSelectedRow();
		if (firstRow > -1)
		{
			tableModel.downFunction(firstRow);
			selModel.setSelectionInterval(firstRow+1, firstRow+1);
		}
	}

	
	// ----------------------------------------------------
	//  Mouse Listener
	// ----------------------------------------------------

	private MouseAdapter doubleClickListener = new MouseAdapter()
	{

		@Override
		public void mouseClicked(MouseEvent e)
		{
			// The row used is the current selection, set by the first click of the pair, and the
			// edited object is written back only when editFunction returns true.
			if (e.getClickCount() == 2)
			{
				int selectedRow       = table.getSelectedRow();
				if (selectedRow          != -1)
				{
					fctDefinition fctDefinition = tableModel.getfctAt(selectedRow);
					fctDialog dialog = new fctDialog(frame);
					if (dialog.editFunction(fctDefinition))
					{
						tableModel.setFctAt(selectedRow, fctDefinition);
					}

				}	
			}	
		}
	};
	
	// ----------------------------------------------------
	//  List Listener
	// ----------------------------------------------------
	private ListSelectionListener selectionListener = new ListSelectionListener()
	{
		@Override
		public void valueChanged(ListSelectionEvent e) 
		{
			// Runs on each selection change, including those made by doUP, doDown and doReset, so
			// the buttons always match the newly selected row.
			int sel = table.getSelectedRow();
			table.setRowSelectionAllowed(true);
		    upButton.setEnabled(upEnableButton(sel));
		    downButton.setEnabled(downEnableButton(sel));
		    resetButton.setEnabled(true);
		}
	};	

	/**
	 * A move up is refused when the selected row or the one above it contains DMA_ or GPIO_, so
	 * other steps never cross those rows, and on the first row. A table with a single row, or no
	 * selection, always disables it.
	 */
	private boolean upEnableButton(int index)
	{
		boolean upEnable = true;
		int selRows = table.getRowCount();
		// Worked case: row 0 is MX_DMA_Init, row 1 is MX_TIM2_Init, index 1; str2 contains DMA_,
		// so Up is off and TIM2 cannot pass the DMA row. The single & evaluates both sides.
		if (selRows > 1 & index != -1)
		{
			if (index > 0)
			{		
				String str1 = tableModel.getfctAt(index).getFunctionName();
				String str2 = tableModel.getfctAt(index-1).getFunctionName();
				if (str1.contains("DMA_") || str1.contains("GPIO_") || str2.contains("DMA_") || str2.contains("GPIO_"))
				{
					upEnable = false;
				}	
				else
				{	
					upEnable = true;
				}	
			}
			else
			{
				// nothing above the first row
				upEnable = false;
			}
		}
		else
			if (selRows == 1 || index == -1)
				upEnable = false;
		return upEnable;
		
	}
	
	/**
	 * Down is disabled on the last row, and when the selected row or the one below it contains
	 * DMA_ or GPIO_, as Up is. No selection disables it.
	 */
	private boolean downEnableButton(int index)
	{
		boolean downEnable = true;
		int selRows = table.getRowCount();
		if (selRows > 0 & index != -1)
		{
			String str1 = tableModel.getfctAt(index).getFunctionName();
			// The last row has no next function, so an empty string is used, which matches neither
			// marker; the index == selRows - 1 test then disables Down. E.g. 3 rows, index 2: str2
			// is empty, index equals 2, result false.
			String str2 = (index < selRows - 1) ? tableModel.getfctAt(index + 1).getFunctionName() : "";
			if (str1.contains("DMA_") || str1.contains("GPIO_") || str2.contains("DMA_") || str2.contains("GPIO_") || index == selRows -1)
			{
				downEnable = false;
			}	
			else
			{	
				downEnable = true;
			}	
		}
		else
			if (selRows == 1 || index == -1)
				downEnable = false;	
		return downEnable;
		
	}
	
	
	public void updateDisplay()
	{
		// Tells the table that every row may have changed, so it re-reads the whole model.
		tableModel.fireTableDataChanged();
	}
	
	void updateSettings(boolean bSaveAs)
	{
		// The copy is taken before functionList is cleared, so the contents survive even if
		// functionList is the very list CodeGenerator returns. The table gets the copy, a separate
		// list, so its reordering leaves functionList's order alone; the fctDefinition objects are
		// shared by both lists, so flag edits reach both.
		saveStateList.clear();
		ArrayList <fctDefinition> functionListCopy = new ArrayList <fctDefinition>();
		functionListCopy.addAll(CodeGenerator.getFunctionList());
		functionList.clear();
		functionList.addAll(functionListCopy);
		tableModel.setFunctionList(functionListCopy);
		// Records the flags as loaded, for cancel to restore.
		setInitConfig(functionList);
	}
	
	public boolean save()
	{
		boolean bSaveOk = false;
		// The table's current order is copied into a new list before it is handed over, so later
		// moves in the table do not reorder what CodeGenerator was given. The result is always
		// true.
		ArrayList <fctDefinition> functionListCopy = new ArrayList <fctDefinition>();
		functionListCopy.addAll(tableModel.getFunctionList());
		CodeGenerator.setFunctionList(functionListCopy);		
		bSaveOk = true;
		return bSaveOk;
	}
	
	public void cancel()
	{
		// Flags must be restored first because the objects are shared with the table's list;
		// functionList still has the order from updateSettings, so handing it back also undoes any
		// reordering.
		setCancelConfig();
		CodeGenerator.setFunctionList(functionList);
	}
	
	/**
	 * Header states for the checkbox column; INDETERMINATE draws a ticked but disabled box.
	 */
	enum Status
	{
	    SELECTED, DESELECTED, INDETERMINATE;
	}

	class HeaderRenderer extends JCheckBox implements TableCellRenderer, MouseListener 
	{

	    protected boolean mousePressed = false;
	    @SuppressWarnings("serial")
		public HeaderRenderer( JTableHeader header, final int targetColumnIndex ) {
	      super( "Not Generate Function Call" );
	      	setFont(header.getFont());
	        // The listener hears clicks anywhere on the header, so the click's x is mapped to a
	        // view column and then to a model column, and only the target column reacts.
	        header.addMouseListener( new MouseAdapter() {
	      
	          @Override public void mouseClicked( MouseEvent e ) {
	            JTableHeader header = (JTableHeader) e.getSource();
	            JTable table        = header.getTable();
	            TableColumnModel columnModel     = table.getColumnModel();
	            int vci = columnModel.getColumnIndexAtX( e.getX() );
	            int mci = table.convertColumnIndexToModel( vci );
	            if( mci == targetColumnIndex ) {
	              TableColumn column = columnModel.getColumn( vci );
	              Object v = column.getHeaderValue();
	              // Toggle trace: the header first holds the column name, a String, so b is false,
	              // every movable row is set false and the header becomes DESELECTED; the next
	              // click gives b true, sets them true and stores SELECTED.
	              boolean b = Status.DESELECTED.equals( v );
	              ModeleTable m       = (ModeleTable)table.getModel();

	              // Rows whose name contains DMA_ or GPIO_ are skipped, keeping their current
	              // value.
	              for (int i = 0; i < m.getRowCount();i++)
	              {
	            	  String str1 = m.getfctAt(i).getFunctionName();
						if (str1.contains("DMA_") || str1.contains("GPIO_"))
						{
	            	  }	
						else
						{
							m.setValueAt( b, i, mci );
		            	  
						}
	              }

	              column.setHeaderValue( b?Status.SELECTED:Status.DESELECTED );
	            }
	          }
	        } );
	    }
	    @Override public Component getTableCellRendererComponent( JTable tbl, Object val, boolean isS, boolean hasF, int row, int col ) {
	      // Only a Status value changes the checkbox; any other value, such as the initial column
	      // name, leaves its previous state.
	      if( val instanceof Status ) {
	        switch( (Status)val ) {
	        case SELECTED:
	          setSelected( true );
	          setEnabled( true );
	          break;
	        case DESELECTED:
	          setSelected( false );
	          setEnabled( true );
	          break;
	        case INDETERMINATE:
	          setSelected( true );
	          setEnabled( false );
	          break;
	        default:
	        }
	      }
	      // The default header renderer supplies the header's look; the cast relies on it being a
	      // JLabel, as Swing's default is, and its text is replaced by an icon that paints this
	      // checkbox.
	      TableCellRenderer r = tbl.getTableHeader().getDefaultRenderer();
	      JLabel l = (JLabel) r.getTableCellRendererComponent( tbl, null, isS, hasF, row, col );
	      l.setIcon( new CheckBoxIcon( this ) );
	      l.setText( null );
	      l.setHorizontalAlignment( SwingConstants.CENTER );
	      return l;
	    }
	    protected void handleClickEvent(MouseEvent e) {
	      // Acts only on a click that follows a press seen by mousePressed, and clears the flag so
	      // one press serves one click.
	      if( mousePressed ) {
	        mousePressed = false;
	        JTableHeader header = (JTableHeader)e.getSource();
	        JTable tableView    = header.getTable();
	        TableColumnModel columnModel = tableView.getColumnModel();
	        int viewColumn = columnModel.getColumnIndexAtX( e.getX() );
	        tableView.convertColumnIndexToModel( viewColumn );
	      }
	    }
	    @Override public void mouseClicked( MouseEvent e ) {
	      handleClickEvent( e );
	      ((JTableHeader)e.getSource()).repaint();
	    }
	    @Override public void mousePressed(MouseEvent e) {
	      mousePressed = true;
	    }
	    @Override public void mouseReleased(MouseEvent e)  {}
	    @Override public void mouseEntered(MouseEvent e)  {}
	    @Override public void mouseExited(MouseEvent e)   {}
	  }

	  class CheckBoxIcon implements Icon {
	    private final JCheckBox check;
	    public CheckBoxIcon( JCheckBox check ) {
	      this.check = check;
	    }
	    @Override public int getIconWidth() {
	      // Width and height come from the checkbox's preferred size, so the header cell fits the
	      // box.
	      return check.getPreferredSize().width;
	    }
	    @Override public int getIconHeight() {
	      return check.getPreferredSize().height;
	    }
	    @Override public void paintIcon( Component c, Graphics g, int x, int y ) {
	      // Paints the checkbox into the header label at the icon's position; c is that label,
	      // which as a Swing component is a Container.
	      SwingUtilities.paintComponent(g, check, (Container)c, x, y, getIconWidth(), getIconHeight());
	    }
	  }
	  
		private void setInitConfig(ArrayList <fctDefinition> functionList)
		{
			// The parameter hides the static field of the same name; updateSettings passes that
			// same list.
			for (int i = 0; i < functionList.size(); i++)
			{
				fctDefinition fct = functionList.get(i);
				saveStateList.put(fct.getFunctionName(), fct.getIsNotGenerated());
			}	
		}
		
		private void setCancelConfig ()
		{
			// Walks functionList, not the table's list, but the objects are shared, so the
			// restored flags also show in the table.
			for (int i = 0; i < functionList.size(); i++)
			{
				fctDefinition fct = functionList.get(i);
				String str = fct.getFunctionName();
				Boolean b = saveStateList.get(str);

				fct.setIsNotGenerated(b);
			}	
		
		}


}
