package com.st.microxplorer.plugins.projectmanager.gui;

import com.st.microxplorer.codegenerator.fctDefinition;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Modal dialog opened by a double-click on a row of the Advanced Settings table: it shows the
 * function and its IP, and lets the "Not to be generated" flag be changed.
 */
public class fctDialog extends JDialog implements GuiConstants, ActionListener {

	/** Identifier used by the Serialization mechanism */
	private static final long serialVersionUID = -3188120934761204851L;

	/** Title */
	private static final String TitleWindowsCte = "Generated Function Call";

	/** Function name */
	private JTextField m_clFunctionText;

	/** IP instance name */
	private JTextField m_clIpText;

	/** Not generated flag */
	private JCheckBox m_clNotGeneratedCheckBox;

	/** Ok button */
	private JButton m_clOkButton;

	/** Cancel button */
	private JButton m_clCancelButton;

	/** True when the dialog was closed by Ok */
	private boolean m_bOk;

	/**
	 * Constructor of the class
	 * 
	 * @param clParentFrame
	 *            parent frame
	 */
	public fctDialog(Frame clParentFrame) {
		super(clParentFrame, TitleWindowsCte, true);

		// The close box acts as Cancel
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		defineWindowsFields();

		pack();
		setResizable(false);
		setLocationRelativeTo(clParentFrame);
	}

	/**
	 * Shows the function and waits until the dialog is closed. DMA and GPIO functions stay locked,
	 * as in the table.
	 * 
	 * @param clFct
	 *            the function definition, whose flag is set on Ok
	 * @return true on Ok, false on Cancel or close
	 */
	public boolean editFunction(fctDefinition clFct) {
		String sName = clFct.getFunctionName();
		m_clFunctionText.setText(sName);
		m_clIpText.setText(clFct.getIpName());
		m_clNotGeneratedCheckBox.setSelected(Boolean.TRUE.equals(clFct.getIsNotGenerated()));
		m_clNotGeneratedCheckBox.setEnabled(!(sName.contains("DMA_") || sName.contains("GPIO_")));

		m_bOk = false;
		// Modal: returns once Ok, Cancel or the close box hid the dialog
		setVisible(true);

		if (m_bOk) {
			clFct.setIsNotGenerated(m_clNotGeneratedCheckBox.isSelected());
		}
		return m_bOk;
	}

	/**
	 * Definition of the method to access on the listener
	 * 
	 * @param clActionEvent
	 *            object Action
	 */
	@Override
	public void actionPerformed(ActionEvent clActionEvent) {
		m_bOk = clActionEvent.getActionCommand().equals(Button_OkCte);
		setVisible(false);
	}

	/**
	 * Allows this method to define all the fields in the windows
	 */
	private void defineWindowsFields() {
		setLayout(null);

		int iX = Border_HMarginCte;
		int iY = Border_VMarginCte;
		int iX2 = iX + Field_LargeWidthCte;
		int iWidth = 400 - iX2 - Border_HMarginCte;

		JLabel clFunctionLabel = new JLabel("Function Name");
		clFunctionLabel.setBounds(iX, iY, Field_LargeWidthCte, Field_HeightCte);
		add(clFunctionLabel);
		m_clFunctionText = new JTextField();
		m_clFunctionText.setEditable(false);
		m_clFunctionText.setBounds(iX2, iY, iWidth, Field_HeightCte);
		add(m_clFunctionText);

		iY += Field_HeightCte + Field_SeparatorCte;
		JLabel clIpLabel = new JLabel("IP Instance Name");
		clIpLabel.setBounds(iX, iY, Field_LargeWidthCte, Field_HeightCte);
		add(clIpLabel);
		m_clIpText = new JTextField();
		m_clIpText.setEditable(false);
		m_clIpText.setBounds(iX2, iY, iWidth, Field_HeightCte);
		add(m_clIpText);

		iY += Field_HeightCte + Field_SeparatorCte;
		m_clNotGeneratedCheckBox = new JCheckBox("Not to be generated");
		m_clNotGeneratedCheckBox.setBounds(iX, iY, CheckBox_WidthCte, CheckBox_HeightCte);
		add(m_clNotGeneratedCheckBox);

		iY += CheckBox_HeightCte + Button_SeparatorCte;
		m_clCancelButton = new JButton(Button_CancelCte);
		m_clCancelButton.setActionCommand(Button_CancelCte);
		m_clCancelButton.addActionListener(this);
		m_clCancelButton.setBounds(400 - Border_HMarginCte - Button_WidthCte, iY, Button_WidthCte, Button_HeightCte);
		add(m_clCancelButton);

		m_clOkButton = new JButton(Button_OkCte);
		m_clOkButton.setActionCommand(Button_OkCte);
		m_clOkButton.addActionListener(this);
		m_clOkButton.setBounds(400 - Border_HMarginCte - 2 * Button_WidthCte - Button_SeparatorCte, iY, Button_WidthCte, Button_HeightCte);
		add(m_clOkButton);
		getRootPane().setDefaultButton(m_clOkButton);

		// With the null layout the content size is given, the window size follows from it
		getContentPane().setPreferredSize(new Dimension(400, iY + Button_HeightCte + Border_VMarginCte));
	}
}
