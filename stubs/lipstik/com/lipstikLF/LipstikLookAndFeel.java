/*
 * Stand-in for the Lipstik look and feel (com.lipstikLF), which no package
 * registry serves: the program's windows are drawn with Metal under its name.
 */
package com.lipstikLF;

import javax.swing.plaf.metal.MetalLookAndFeel;

public class LipstikLookAndFeel extends MetalLookAndFeel {

	public String getName() {
		return "Lipstik";
	}

	public String getID() {
		return "Lipstik";
	}

	public String getDescription() {
		return "Stand-in for the Lipstik look and feel";
	}
}
