/*
 * Drives the left column's About, Hide and "<<" buttons on the one shared MainFrame and checks
 * what each changes. Program.start runs once for the class, and each test clicks buttons through
 * Program, so every action goes through the Swing event thread. The tests share the frame, so each
 * one either puts the frame back as it was or leaves it in a state that later tests do not depend
 * on.
 */
package gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gui.rightPanels.AboutHcpPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import main.Program;

import org.junit.BeforeClass;
import org.junit.Test;

/** The left column's About, Hide and "<<". */
public class FrameTest {

	static final MainFrame frame = MainFrame.getInstance();

	@BeforeClass
	public static void start() throws Exception {
		Program.start();
	}

	@Test
	public void aboutPanelShowsVersionAndOpensTheDialog() throws Exception {
		Program.click("About");
		// The first AboutHcpPanel found anywhere under the right pane is the one that About shows.
		AboutHcpPanel about = Program.find(frame.rightPane, AboutHcpPanel.class, "").get(0);
		assertTrue(about.isVisible());
		boolean version = false;
		for (JLabel label : Program.find(about, JLabel.class, ""))
			version |= MainFrame.version.equals(label.getText());
		assertTrue(version);
		// The third label in tree order is the one that opens AboutDialog when pressed.
		final JLabel more = Program.find(about, JLabel.class, "").get(2);
		SwingUtilities.invokeAndWait(() -> more.dispatchEvent(new MouseEvent(more, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false)));
		assertTrue(AboutDialog.getInstance().isVisible());
		SwingUtilities.invokeAndWait(() -> AboutDialog.getInstance().setVisible(false));
		// Switching back to the Program panel leaves the right pane showing the control panel for
		// later tests.
		Program.click("Program");
		assertTrue(frame.controlPane.isVisible());
	}

	@Test
	public void hideHidesTheFrame() throws Exception {
		// The frame is shown first, because Hide is only observable on a visible frame.
		SwingUtilities.invokeLater(() -> frame.setVisible(true));
		Program.await(() -> frame.isVisible());
		Program.click("Hide");
		assertFalse(frame.isVisible());
	}

	@Test
	public void hideAllGivesTheRightPanelTheFrame() throws Exception {
		Component files = frame.filePanel.button;
		int width = frame.rightPane.getWidth();
		// "<<" hides the left column, so the file panel's button goes invisible.
		Program.click("<<");
		assertFalse(files.isVisible());
		// validate re-lays out the main panel, so the width read next reflects the wider right
		// pane.
		SwingUtilities.invokeAndWait(() -> frame.mainPanel.validate());
		assertTrue(frame.rightPane.getWidth() > width);
		// A second click on "<<" brings the column back.
		Program.click("<<");
		assertTrue(files.isVisible());
	}
}
