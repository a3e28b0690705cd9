package gui;

import java.awt.Color;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

/**
 * Dialog for displaying progress bar for processing files.
 * 
 *
 */
public class ProcessDialog extends JDialog {
	
	/**
	 * Content pane for storing progressbar.
	 */
	private JPanel container;
	
	/**
	 * Width of dialog window.
	 */
	private int width = 200;
	
	/**
	 * Height of dialog window.
	 */
	private int height = 70;
	
	/**
	 * Max value on progress bar.
	 */
	private int MAX = 100;
	
	/**
	 * Instance to be used.
	 */
	private static ProcessDialog instance = new ProcessDialog();
	
	/**
	 * Progress bar to be displayed.
	 */
	public JProgressBar bar;
	
	/**
	 * Get default instance of dialog. <b>Only one instance in entire application!</b>
	 * @return Instance of dialog.
	 */
	public final static ProcessDialog getInstance(){
		// The instance is built when this class loads, which also creates MainFrame to center on.
		return instance;
	}
	
	/**
	 * Not to be used. Dialog title is never set.
	 */
	public final void setTitle(String obj){}
	
	/**
	 * Set progress bar maximum index, number of items to process.
	 * @param max Max value on progress bar.
	 */
	public final void setMaximum(int max){
		// Kept in MAX so increaseBar can clamp against it.
		MAX = max;
		bar.setMaximum(MAX);
	}
	
	/**
	 * Increase progress bar value by one step.
	 */
	public final void increaseBar(){
		int value = bar.getValue();
		value ++;
		// Clamped at MAX, so once the bar is full, further steps leave it full.
		if(value > MAX) value = MAX;
		bar.setValue(value);
		bar.repaint();
	}
	
	/**
	 * Increase progress bar value by <code>step</code> number.
	 * @param step Quantity of one step procession.
	 */
	public final void increaseBar(int step){
		int value = bar.getValue();
		value += step;
		// With MAX 100, value 97 and step 5, the bar shows 100 rather than 102.
		if(value > MAX) value = MAX;
		bar.setValue(value);
		bar.repaint();
	}
	
	/**
	 * Private constructor for automatic instantiation.
	 */
	private ProcessDialog() {
		this.setResizable(false);
		this.setAlwaysOnTop(true);
		// The user cannot close it; only setVisible(false) hides it.
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		container = (JPanel) this.getContentPane();
		
		container.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
		container.setBackground(Color.WHITE);
		bar = new JProgressBar();
		bar.setStringPainted(true);
		bar.setOpaque(true);
		bar.setForeground(ColorPalette.getAccentColor());
		JPanel cPanel = new JPanel();
		cPanel.add(bar);
		
		container.add(cPanel);
		
		this.setSize(width, height);
		
		this.setLocationRelativeTo(MainFrame.getInstance());
		
		this.setVisible(false);
	}
	
	/**
	 * Show or hide dialog. While showing dialog, will reset progress bar.
	 * @param status Display dialog if true, hide dialog otherwise.
	 */
	public final void setVisible (boolean status){
		// Each show starts from zero; hiding leaves the last value in place.
		if(status) bar.setValue(0);
		this.repaint();
		super.setVisible(status);
	}
}
