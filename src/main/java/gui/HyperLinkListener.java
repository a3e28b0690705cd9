package gui;

import java.awt.Desktop;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens a link activated in the tooltip.
 */
final class HyperLinkListener implements HyperlinkListener {

	/**
	 * Tooltip holding the links.
	 */
	final HyperLinkToolTip panel;

	HyperLinkListener(HyperLinkToolTip theToolTip) {
		panel = theToolTip;
	}

	/**
	 * When a link is activated, open it in the browser.
	 */
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null)
			return;
		try {
			Desktop.getDesktop().browse(e.getURL().toURI());
		} catch (Exception ex) {
			MainFrame.getInstance().displayError(ex);
		}
	}
}
