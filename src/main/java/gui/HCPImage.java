package gui;

import javax.swing.ImageIcon;

/**
 * Image icon loaded from the class path.
 */
public class HCPImage extends ImageIcon {

	/**
	 * @param path Resource path, e.g. "images/hcp.png".
	 */
	public HCPImage(String path) {
		super(HCPImage.class.getClassLoader().getResource(path));
	}
}
