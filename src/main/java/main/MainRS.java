/*
 * Starts the application. It sets Swing fonts, title colors and the Lipstik look and feel, then
 * loads or creates properties/settings.xml, and then initializes data, the main frame and the file
 * watcher in that order. Failures in the look and feel or in settings loading are swallowed, so
 * startup continues with the default settings.
 */
package main;

import xml.SettingsStore;

import util.DataInitializer;
import objects.FileWatcher;
import objects.Settings;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.UIManager;

public class MainRS {
	public static final void main(String[] args) {
		UIManager.put ( "InternalFrame.titleFont", gui.MainFrame.font );
		UIManager.put("InternalFrame.activeTitleBackground", gui.ColorPalette.getAccentColor());
		UIManager.put("InternalFrame.inactiveTitleBackground", gui.ColorPalette.getPanelColor());
		UIManager.put ( "TableHeader.font", gui.MainFrame.font );
		UIManager.put ( "ComboBox.font", gui.MainFrame.font );
		JFrame.setDefaultLookAndFeelDecorated(true);
		javax.swing.JDialog.setDefaultLookAndFeelDecorated(true);
		try {
			UIManager.setLookAndFeel(new com.lipstikLF.LipstikLookAndFeel());
		}
		catch (Exception e) {}
		try {
			Settings settings = objects.Settings.getInstance();
			// load settings
			File file = new File ( "properties", "settings.xml" );
			file.getParentFile().mkdirs();
			// On first run the in-memory defaults are written out as UTF-8; otherwise the file's
			// values overwrite them.
			if ( !file.exists() ) {
				SettingsStore.getInstance().saveUtf8 ( settings, file.getPath() );
			}
			else {
				settings.readSettings ( file );
			}
		}
		catch (Exception ex) {
		}
		DataInitializer.initialize();
		gui.MainFrame.getInstance().init();
		FileWatcher.startWatcher();
	}
}
