package com.st.microxplorer.plugins.projectmanager.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * This dialog is used to display the progression according to the project
 * loading or creation.
 */
public class ProgressBarDialog extends JDialog implements GuiConstants, ActionListener, PropertyChangeListener {

	private static final long serialVersionUID = -3955943559496940495L;

	/** Width of the windows */
	private static final int ProgressBarDialog_Width = 400;

	/** Height of the windows */
	private static final int ProgressBarDialog_Height = 70;

	/** Parent frame */
	private Frame m_clParentFrame;

	/** Layered Panel */
	private JLayeredPane m_clLayerPanel;
	
	/** Array of label */
	private ArrayList<JLabel> m_CheckingLabelList;
	
	/** Array of progress bar */
	private ArrayList<JProgressBar> m_CheckingProgressBarList;

	/** Cancel button */
	private JButton m_CancelButton;

	/**
	 * Setter of signal change
	 */
	private PropertyChangeSupport m_clCallerSignal;

	/**
	 * Constructor of the dialog class
	 * 
	 * @param clParent
	 *            parent
	 * @param clParentFrame
	 *            parent frame
	 * @param clWindowsIcon
	 *            the windows icon
	 */
	public ProgressBarDialog(Object clParent, Frame clParentFrame, Image clWindowsIcon) {
		// Non-modal with an empty title; initProgressBar sets the real title when the dialog is
		// shown through startProgressBar(Component, String, String).
		super(clParentFrame, "", false);

		setIconImage(clWindowsIcon);

		// Store the parent frame
		m_clParentFrame = clParentFrame;

		// The OK and Cancel signals come from the parent
		m_clCallerSignal = new PropertyChangeSupport(clParent);

		// Instantiate the Array List
		m_CheckingLabelList = new ArrayList<JLabel>();
		// Both lists are filled by defineWindowsFields with two label/bar pairs. Index 0 is the
		// main pair and index 1 is a second pair that starts hidden.
		m_CheckingProgressBarList = new ArrayList<JProgressBar>();

		// Default is do nothing on close
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		// Define the windows fields
		defineWindowsFields();

		// Resize
		resize();
	}

	/**
	 * Init the progress bar
	 * 
	 * @param sTitle
	 *            the dialog title
	 * @param sProgressTitle
	 *            the progress title
	 */
	public void initProgressBar(String sTitle, String sProgressTitle) {
		// Init the title
		setTitle(sTitle);

		// Set first text
		m_CheckingLabelList.get(0).setText(sProgressTitle);

		// Disable the indeterminate mode of the progress
		m_CheckingProgressBarList.get(0).setIndeterminate(false);

		// Set the second label and progress invisible
		m_CheckingLabelList.get(1).setVisible(false);
		// Every start hides the second pair again, even if a Dialog_SetProgressVisible event
		// showed it earlier.
		m_CheckingProgressBarList.get(1).setVisible(false);
	}

	/**
	 * Start the progress bar
	 * 
	 * @param clParent
	 *            parent component
	 * @param sTitle
	 *            the dialog title
	 * @param sProgressTitle
	 *            the progress title
	 */
	public void startProgressBar(Component clParent, String sTitle, String sProgressTitle) {
		// Init the title
		initProgressBar(sTitle, sProgressTitle);

		// Set the parent position
		if (clParent != null) {
			// With a null parent the dialog keeps the position set in resize, centred on the
			// parent frame.
			setLocationRelativeTo(clParent);
		}

		// Set the windows always on top
		setAlwaysOnTop(true);

		// Set the windows visible
		setVisible(true);
	}
	
	/**
	 * Start progress bar
	 * @param clParent	the parent component
	 * @param setModal	true or false in modal
	 */
	public void startProgressBar(Component clParent,boolean setModal) {
		if (clParent != null) {
			setLocationRelativeTo(clParent);
		}
		setModal(setModal);
		
		// When modal, this call returns only after the dialog is hidden again, so the reset of the
		// first bar runs after that.
		super.setVisible(true);
		m_CheckingProgressBarList.get(0).setValue(0);
	}
	
	public void setValue(int v) {
		m_CheckingProgressBarList.get(0).setValue(v);
	} 
	
	public void setText(String text) {
		JLabel clCheckLabel = m_CheckingLabelList.get(0);
		// The text is placed inside HTML as is, so any markup in it is rendered rather than shown
		// literally.
		clCheckLabel.setText("<html><font color=" + "black" + ">" + text + "</font></html>");
	} 
	

	/**
	 * Overload this function in order to reset the modal and always on top
	 * states before hiding the windows
	 * 
	 * @param bVisible
	 *            true: show the windows, false: hide the windows
	 */
	@Override
	public void setVisible(boolean bVisible) {
		// Modal and always-on-top are cleared before hiding so the next show starts non-modal and
		// not on top unless a caller sets them again. Propertyevent and Cancel hides also pass
		// through here.
		if (!bVisible && isModal()) {
			setModal(false);
		}
		if (!bVisible && isAlwaysOnTop()) {
			setAlwaysOnTop(false);
		}

		super.setVisible(bVisible);
	}

	/**
	 * Resize the display according to the resolution
	 */
	public void resize() {
		// Set the preferred size
		setPreferredSize(new Dimension(ProgressBarDialog_Width, ProgressBarDialog_Height));

		// Set the windows size
		setSize(ProgressBarDialog_Width, ProgressBarDialog_Height);

		// Set default to center of screen
		setLocationRelativeTo(m_clParentFrame);

		// Set not resizable
		setResizable(false);

		// Layout width used below: 392 - 2 * 10 = 372 px for each label and bar.
		int iWindowsWidth = 392;
		int iWindowsHeight = 36;

		// Initial Y and X
		int iX = 10;
		int iY = 10;
				
		// Initial dimension
		int iWidth = iWindowsWidth - 2 * iX;

		// Only pair 0 gets bounds. The label spans y 10 to 30 and the bar y 30 to 50, inside the
		// 70 px dialog height.
		for (int iCount = 0; iCount < 1; iCount++) {
			// Resize the checking label
			m_CheckingLabelList.get(iCount).setBounds(new Rectangle(iX, iY, iWidth, 20));
			iY += 20;

			// Resize the check progress bar
			m_CheckingProgressBarList.get(iCount).setBounds(new Rectangle(iX, iY, iWidth, 20));
			iY += 30;
		}

		// The cancel button ends the first bar, which is shortened to leave it room.
		m_CheckingProgressBarList.get(0).setSize(iWidth - Button_WidthCte - Field_SeparatorCte, 20);
		m_CancelButton.setBounds(new Rectangle(iX + iWidth - Button_WidthCte, m_CheckingProgressBarList.get(0).getY(), Button_WidthCte, 20));
	}

	/**
	 * Method receiving the property change event
	 * 
	 * @param clEvent
	 *            an instance of @see PropertyChangeEvent
	 */
	@Override
	public void propertyChange(PropertyChangeEvent clEvent) {

		// Define the number
		int iNumber = 0;

		String sTitle = "";
		String sSentence = "";
		// The event's old value selects the label/bar pair. Any non-Integer old value, including
		// the title string of the dialog events, selects pair 0.
		if (clEvent.getOldValue() instanceof Integer) {
			// Get the number
			iNumber = (Integer) clEvent.getOldValue();
		}

			// Verify the number is lower than the label list
			if (iNumber < m_CheckingLabelList.size()) {
				// Events whose index is not below the list size (two pairs) are dropped without
				// effect.
				JLabel clCheckLabel;
				JProgressBar clProgressBar;

				// Check the event name
				switch (clEvent.getPropertyName()) {
				case ProgressDialog_setText:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof String) {
						// Set the text
						clCheckLabel = m_CheckingLabelList.get(iNumber);
						clCheckLabel.setText(
								"<html><font color=" + "black" + ">" + clEvent.getNewValue() + "</font></html>");
					}

					break;

				case ProgressDialog_setErrorText:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof String) {
						// Set the text
						clCheckLabel = m_CheckingLabelList.get(iNumber);
						clCheckLabel.setText(
								"<html><font color=" + "red" + ">" + clEvent.getNewValue() + "</font></html>");
					}

					break;

				// Here the old value is the title, so the index above stays 0. A missing title or
				// message shows as an empty string.
				case ProgressDialog_setErrorDialog:
					// Get the message
					if (clEvent.getOldValue() instanceof String) {
						sTitle = (String) clEvent.getOldValue();
					}

					// Get the sentence to show
					if (clEvent.getNewValue() instanceof String) {
						sSentence = (String) clEvent.getNewValue();
					}

					// Display a special message box
					JOptionPane.showMessageDialog(this, sSentence,sTitle, JOptionPane.ERROR_MESSAGE);

					break;

				case ProgressDialog_setInfoDialog:
					// Get the message
					if (clEvent.getOldValue() instanceof String) {
						sTitle = (String) clEvent.getOldValue();
					}

					// Get the sentence to show
					if (clEvent.getNewValue() instanceof String) {
						sSentence = (String) clEvent.getNewValue();
					}

					// Display a special message box
					JOptionPane.showMessageDialog(this, sSentence, sTitle, JOptionPane.INFORMATION_MESSAGE);

					break;

				// A Boolean new value switches the bar's animated indeterminate mode on or off.
				case ProgressDialog_setIndeterminate:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof Boolean) {
						// Set indertimate mode
						clProgressBar = m_CheckingProgressBarList.get(iNumber);
						clProgressBar.setIndeterminate((Boolean) clEvent.getNewValue());
					}

					break;

				// Indeterminate mode is left first so the value is drawn. The bar's model clamps
				// values to the 0 to 100 range.
				case ProgressDialog_setProgress:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof Integer) {
						// Get the progress bar
						clProgressBar = m_CheckingProgressBarList.get(iNumber);

						// Verify if the mode is indertiminate
						if (clProgressBar.isIndeterminate()) {
							clProgressBar.setIndeterminate(false);
						}

						clProgressBar.setValue((Integer) clEvent.getNewValue());
					}

					break;

				// A non-empty string is painted on the bar. An empty string turns text painting
				// off, so neither a blank text nor a percentage appears.
				case ProgressDialog_setProgressText:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof String) {
						// Get the progress bar
						clProgressBar = m_CheckingProgressBarList.get(iNumber);

						// Get the text
						sSentence = (String) clEvent.getNewValue();

						// Verify if the text si empty
						if (!sSentence.isEmpty()) {
							// Verify the mode
							if (!clProgressBar.isStringPainted()) {
								clProgressBar.setStringPainted(true);
							}
							clProgressBar.setString(sSentence);
						}
						else {
							clProgressBar.setStringPainted(false);
						}
					}

					break;

				// Label and bar of the selected pair are shown or hidden together.
				case ProgressDialog_setProgressVisible:
					// Verify the type of the message
					if (clEvent.getNewValue() instanceof Boolean) {
						// Set the dialog visible
						m_CheckingLabelList.get(iNumber).setVisible((Boolean) clEvent.getNewValue());
						m_CheckingProgressBarList.get(iNumber).setVisible((Boolean) clEvent.getNewValue());
					}

					break;

				// Only a true value acts: Dialog_OkButton is fired to listeners before the dialog
				// hides.
				case ProgressDialog_pressOkButton:
					// Check the value
					if (clEvent.getNewValue() instanceof Boolean) {
						// Verify if the value is true
						if ((Boolean) clEvent.getNewValue()) {
							// Send the OK button event
							m_clCallerSignal.firePropertyChange(ProgressDialog_OkButton, false, true);

							// Close the dialog windows
							setVisible(false);
						}
					}

					break;

				case ProgressDialog_setCancelButton:
					// Verify the new value type
					if (clEvent.getNewValue() instanceof Boolean) {
						// Set the cancel button enable state
						m_CancelButton.setEnabled((Boolean) clEvent.getNewValue());
					}

					break;

				// Goes through the overridden setVisible, so hiding here also clears modal and
				// always-on-top.
				case ProgressDialog_setVisible:
					// Verify if new value is boolean
					if (clEvent.getNewValue() instanceof Boolean) {
						// Force the visible state
						setVisible((Boolean) clEvent.getNewValue());
					}

					break;

				case ProgressDialog_setModal:
					// Verify if new value is boolean
					if (clEvent.getNewValue() instanceof Boolean) {
						// Force the modal state
						setModal((Boolean) clEvent.getNewValue());
					}

					break;

				default:
					// Nothing to do
					break;
				}
			}
	}

	/**
	 * Definition of the method to access on the listener
	 * 
	 * @param clActionEvent
	 *            object Action
	 */
	@Override
	public void actionPerformed(ActionEvent clActionEvent) {

		// Get the action name
		String sActionName = clActionEvent.getActionCommand();

		// Display the action name on the standard output
		System.out.println("Action performed : " + sActionName);

		// Switch-Case according the Action name
		switch (sActionName) {
		// Listeners get Dialog_CancelButton before the dialog hides.
		case Button_CancelCte:
			// Generate the CancelButton_Evt
			m_clCallerSignal.firePropertyChange(ProgressDialog_CancelButton, false, true);

			// Hide the window
			setVisible(false);
			break;

		default:
			// Nothing to do
			break;
		}
	}

	/**
	 * This method defines all the fields in the windows
	 */
	private void defineWindowsFields() {
		// Init the layer panel
		m_clLayerPanel = new JLayeredPane();

		// Define the layout
		m_clLayerPanel.setLayout(null);

		// Init every value
		for (int iCount = 0; iCount < 2; iCount++) {
			// Init the label
			JLabel clLabel = new JLabel();
			// The pane has no layout manager, so every component stays invisible until resize
			// gives it bounds.
			m_clLayerPanel.add(clLabel);

			// Add the label
			m_CheckingLabelList.add(clLabel);

			// Init the progressBar
			JProgressBar clProgressBar = new JProgressBar();

			// Access on the progress bar
			clProgressBar.setMinimum(0);
			// Range 0 to 100, so values set on the bar read as percentages.
			clProgressBar.setMaximum(100);

			// Add the progress bar
			m_clLayerPanel.add(clProgressBar);

			// Add to the list
			m_CheckingProgressBarList.add(clProgressBar);
		}

		// The cancel button, disabled until a Dialog_SetCancelButton event enables it
		m_CancelButton = new JButton(Button_CancelCte);
		m_CancelButton.setEnabled(false);
		m_CancelButton.addActionListener(this);
		m_clLayerPanel.add(m_CancelButton);

		// Set default
		setContentPane(m_clLayerPanel);

		// Set the second label and progress invisible
		m_CheckingLabelList.get(1).setVisible(false);
		// The second pair stays hidden until a Dialog_SetProgressVisible event with index 1 shows
		// it.
		m_CheckingProgressBarList.get(1).setVisible(false);

		// Define the dialog windows without decoration
		setUndecorated(true);
	}
}
