package gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener for the "<<" button: hides the other left column buttons so the right panel has the frame, and shows them again.
 */
final class HideAllListener implements ActionListener {

	/**
	 * Frame to operate on.
	 */
	final MainFrame frame;

	HideAllListener(MainFrame theFrame) {
		frame = theFrame;
	}

	/**
	 * Toggles the left column buttons.
	 */
	public final void actionPerformed(ActionEvent e) {
		boolean show = frame.leftPanel.getPreferredSize().width < 150;
		Component[] items = frame.leftPanel.getComponents();
		for (int i = 0; i < items.length; i++)
			if (items[i] != frame.hideAll) items[i].setVisible(show);
		frame.leftPanel.setPreferredSize(new Dimension(show ? 150 : 40, 460));
		frame.mainPanel.revalidate();
		frame.mainPanel.repaint();
	}
}
