package gui;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JToolTip;
import javax.swing.LookAndFeel;

/**
 * Class that represents HTML styled tooltip for displaying information. 
 * 
 *
 */
public class HyperLinkToolTip extends JToolTip {

	/**
	 * Pane for displaying tooltip inside.
	 */
	private JEditorPane theEditorPane;
	
	/**
	 * Default constructor.
	 */
	public HyperLinkToolTip() {
		LookAndFeel.installBorder(this, "ToolTip.border");
		// Colors come from the combo box keys and the font from the table header.
		LookAndFeel.installColorsAndFont(this, "ComboBox.background",  "ComboBox.foreground",  "TableHeader.font");
		this.setLayout(new BorderLayout());
		theEditorPane = new JEditorPane();
		// Set before any text, so setTipText content is parsed as HTML.
		theEditorPane.setContentType("text/html");
		theEditorPane.setEditable(false);
		theEditorPane.addHyperlinkListener(new HyperLinkListener(this));
		add(theEditorPane);
	}
	
	/**
	 * Set tooltip text that will be displayed on tooltip panel.
	 * @param aTipText Text to set as tooltip.
	 */
	public final void setTipText(String aTipText) {
		// Only the editor pane receives the text, so getTipText of this tooltip is unaffected.
		theEditorPane.setText(aTipText);
	}

	/**
	 * Reinitialize GUI.
	 */
	public final void updateUI() {
		setUI(getUI());
	}
}
