package gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Mouse listener that listens only to right and left mouse button presses.
 * Left mouse button press displays main panel or hides it. 
 * Other mouse button presses update the popup menu items.
 * 
 *
 */
final class TrayIconMouseListener implements MouseListener{

	/**
	 * Frame to be used.
	 */
	final MainFrame frame;
	
	/**
	 * Default constructor.
	 * @param theFrame Frame to be used.
	 */
	TrayIconMouseListener(MainFrame theFrame){
		frame = theFrame;
	}
	
	/**
	 * If mouse button is pressed on tray icon, do something.
	 * Left button makes main frame visible if it is hidden, otherwise it hides visible main frame.
	 * Other buttons enable "show" or "hide" menu item depending on main frame visibility.
	 */
	public final void mousePressed(MouseEvent e){
		// Uses the static MainFrame.instance rather than frame. Both refer to the same singleton,
		// because init passes this.
		if(e.getButton() == MouseEvent.BUTTON1){
			if(MainFrame.instance.isVisible())
				MainFrame.instance.setVisible(false);
			else
				MainFrame.instance.setVisible(true);
		}else{
			// Each non-left press refreshes the menu, so only the applicable one of show and hide
			// is enabled.
			if(MainFrame.instance.isVisible()){
				MainFrame.menuShow.setEnabled(false);
				MainFrame.menuHide.setEnabled(true);
			}
			else{
				MainFrame.menuShow.setEnabled(true);
				MainFrame.menuHide.setEnabled(false);
			}
		}
	}

	/**
	 * Not used.
	 */
	public final void mouseClicked(MouseEvent e) {}
	
	/**
	 * Not used.
	 */
	public final void mouseEntered(MouseEvent e) {}
	
	/**
	 * Not used.
	 */
	public final void mouseExited(MouseEvent e) {}
	
	/**
	 * Not used.
	 */
	public final void mouseReleased(MouseEvent e) {}
}
