package gui;

import javax.swing.JToolTip;

/**
 * Label whose tooltip is an HTML tooltip with links.
 */
public class HelpLabel extends HCPLabel {

	public HelpLabel(String text) {
		super(text);
		setToolTipText("<html>" + text + "</html>");
	}

	/**
	 * @return An HTML tooltip.
	 */
	public final JToolTip createToolTip() {
		HyperLinkToolTip tip = new HyperLinkToolTip();
		tip.setComponent(this);
		return tip;
	}
}
