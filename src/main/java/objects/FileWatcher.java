package objects;

import gui.MainFrame;

import app.fiscal.FiscalCommands;
import app.fiscal.ItemRecord;
import app.fiscal.LineDisplay;

import transfer.FileExchange;

import tools.Delays;

import java.io.File;
import java.io.FileFilter;

/**
 * The {@code FileWatcher} is looking to the input folder and processes
 * files from that folder, one at a time.
 */
public class FileWatcher extends Thread {
	static {
		// Runs once when the class loads, so Settings must already be read; the program exits if
		// creating the folders throws.
		try {
			// create the in and out folders ...
			Settings.getInstance().folderOut.mkdirs();
			Settings.getInstance().folderIn.mkdirs();
		}
		catch(Exception e) {
			e.printStackTrace();
			System.exit(0);
		}
	}
	/**
	 * Written from other threads and polled by the watcher; volatile makes a change visible on the
	 * next poll.
	 */
	public volatile static boolean enabled = false;
	public final static void startWatcher() {
		// delete the old files if that is specified in the user settings
		if(Settings.getInstance().emptyIn) {
			try {
				File []files = Settings.getInstance().folderIn.listFiles();
				for(int i = 0; i < files.length; i++) {
					try {
						String fn = files[i].getName().toLowerCase();
						// delete ONLY xml, dat, txt from /in folder
						if(fn.endsWith("xml") || fn.endsWith("dat") || fn.endsWith("txt"))
							files[i].delete();
					}
					catch(Exception e) {
						// ignore error / print out
						e.printStackTrace();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// delete err and ok files
		if(Settings.getInstance().emptyOut) {
			try {
				File []files = Settings.getInstance().folderOut.listFiles();
				for(int i = 0; i < files.length; i++) {
					try {
						String fn = files[i].getName().toLowerCase();
						// delete ONLY ok and err files from /out folder
						if(fn.endsWith("ok") || fn.endsWith("err"))
							files[i].delete();
					}
					catch(Exception e) {
						// ignore error / print out
						e.printStackTrace();
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// run file watcher thread ...
		new FileWatcher().start();
	}
	/**
	 * wait needs this object's monitor, hence synchronized; unlike sleep, the wait ends early if
	 * the thread is notified.
	 */
	private synchronized void waitMillis(int millis) throws InterruptedException {
		this.wait(millis); // wait before checking for new files
	}
	@Override
	public final void run() {
		// Never exits; an exception from one poll is shown and the next poll starts right away.
		for(;;) {
			try {
				pollFiles();
			}
			catch(Exception e) {
				MainFrame.getInstance().displayError(e);
			}
		}
	}

	// processes at most one file per call
	private void pollFiles() throws Exception {
		File sxf;

		// first: run deferred actions
		FiscalCommands.runDeferredActions();
		// Settings, users and advertisement files are handled before any data file, and even while
		// enabled is false.
		sxf = findXmlFile("settings");
		if(sxf != null) {
			try {
				if(Settings.getInstance().useTimeout1)
					Delays.pause(Settings.getInstance().timeout1);
				Settings.getInstance().readSettings(sxf);
				gui.MainFrame.getInstance().reset();
				Delays.reportSuccess("settings.xml");
			}
			catch(Exception e) {
				Delays.reportError("settings.xml", e);
			}
			finally {
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				sxf.delete();
			}
			// one at a time
			return;
		}
		sxf = findXmlFile("users");
		if(sxf != null) {
			try {
				if(Settings.getInstance().useTimeout1)
					Delays.pause(Settings.getInstance().timeout1);
				ItemRecord.loadFile(sxf);
				Delays.reportSuccess("users.xml");
			}
			catch(Exception e) {
				Delays.reportError("users.xml", e);
			}
			finally {
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				sxf.delete();
			}
			// one at a time
			return;
		}
		sxf = findXmlFile("advertisement");
		if(sxf != null) {
			try {
				if(Settings.getInstance().useTimeout1)
					Delays.pause(Settings.getInstance().timeout1);
				// Without MainFrame.PRINTER the file is reported as an error and still deleted.
				if(!MainFrame.PRINTER)
					throw new Exception("COMMAND IS NOT AVAILABLE!");
				LineDisplay.getInstance().loadFile(sxf);
				LineDisplay.getInstance().sendLines();
				Delays.reportSuccess("advertisement.xml");
			}
			catch(Exception e) {
				Delays.reportError("advertisement.xml", e);
			}
			finally {
				if(Settings.getInstance().useTimeout2)
					Delays.pause(Settings.getInstance().timeout2);
				sxf.delete();
			}
			// one at a time
			return;
		}
		// if file checking is suspended
		if(!enabled) {
			waitMillis(100);
			return;
		}
		// Type 4 does not use numbered files: it handles FileExchange.mainInFile, writes an OK or
		// error reply, and waits 100 ms after each attempt.
		if(Settings.getInstance().getFileType() == 4) {
			try {
				if(FileExchange.mainInFile.exists()) {
					FileExchange.processInput();
					FileExchange.writeOk();
				}
			}
			catch(Exception e) {
				FileExchange.writeError(e);
			}
			waitMillis(100);
			return;
		}
		if(Settings.getInstance().getFileType() == 1) {
			// Within one type the prefixes are checked in this order, so pending data files are
			// handled before sales, commands and text.
			sxf = findDatFile("ART_");
			if(sxf != null) {
				CsvFileImporter.importArticleFile(sxf);
				return; // one at a time
			}
			sxf = findDatFile("BON_"); // sales
			if(sxf != null) {
				CsvFileImporter.importSalesFile(sxf);
				// The payment import is given only the file name, not the File.
				CsvFileImporter.importPaymentFile(sxf.getName());
				return; // one at a time
			}
			sxf = findDatFile("CMD_"); // commands
			if(sxf != null) {
				CsvFileImporter.processCommandLines(sxf);
				return; // one at a time
			}
			sxf = findDatFile("TXT_"); // text
			if(sxf != null) {
				CsvFileImporter.readFileContent(sxf);
				return; // one at a time
			}
		}
		if(Settings.getInstance().getFileType() == 2) {
			sxf = findTxtFile("dat"); // data
			if(sxf != null) {
				FileImporter.importDataFile(sxf); // deletes the file
				return; // one at a time
			}
			sxf = findTxtFile("rac"); // sales
			if(sxf != null) {
				FileImporter.importRecordFile(sxf); // deletes the file
				return; // one at a time
			}
			sxf = findTxtFile("kom"); // commands
			if(sxf != null) {
				FileImporter.importCommandFile(sxf); // deletes the file
				return; // one at a time
			}
			sxf = findTxtFile("txt"); // text
			if(sxf != null) {
				FileImporter.importTextFile(sxf); // deletes the file
				return; // one at a time
			}
		}
		if(Settings.getInstance().getFileType() == 3) {
			sxf = findXmlFile("ART_"); // data
			if(sxf != null) {
				FileProcessor.processArticleFile(sxf);
				return; // one at a time
			}
			sxf = findXmlFile("RAC_"); // sales
			if(sxf != null) {
				FileProcessor.processPaymentFile(sxf);
				return; // one at a time
			}
			sxf = findXmlFile("KOM_"); // commands
			if(sxf != null) {
				FileProcessor.processCommandFile(sxf);
				return; // one at a time
			}
			sxf = findXmlFile("TXT_"); // text
			if(sxf != null) {
				FileProcessor.processDataFile(sxf);
				return; // one at a time
			}
		}
		// no file found, wait 100 more milliseconds
		waitMillis(100);
	}
	private File findTxtFile(String prefix) {
		return findFirstFile(prefix, ".txt");
	}
	private File findDatFile(String prefix) {
		return findFirstFile(prefix, ".DAT");
	}
	private File findXmlFile(String prefix) {
		return findFirstFile(prefix, ".XML");
	}
	// returns a [int] number of the [files] file
	private int parseFileNumber(File f) {
		// Unparseable names get Integer.MAX_VALUE, so numbered files go first. Example: type 1
		// "ART_17.DAT" gives substring(4, 6) = 17; type 2 "rac5.txt" gives 5.
		int num = Integer.MAX_VALUE;
		try {
			String name = f.getName();
			switch(Settings.getInstance().getFileType()) {
			case 1: num = Integer.parseInt(name.substring(4, name.indexOf('.'))); break;
			case 2: num = Integer.parseInt(name.substring(3, name.indexOf('.'))); break;
			case 3: num = Integer.parseInt(name.substring(4, name.indexOf('.'))); break;
			default: break;
			}
		}
		catch(Exception e) {
			// ignore exception
		}
		return num;
	}
	private File findFirstFile(String prefix, String suffix) {
		int minNum, tempNum;
		File minFile = null, tempFile, folderIn = Settings.getInstance().folderIn;
		File []files;
		// use this pattern to find correct files for reading
		FileFilter fileFilter = new PrefixSuffixFileFilter(prefix, suffix);
		// get just ONE file (the one with the lowest number) - unless it's a settings file
		files = folderIn.listFiles(fileFilter);
		// if there are no matching files, return
		if(files.length <= 0)
			return null;
		// if it's a settings file, handle it first
		if(prefix.equalsIgnoreCase("settings"))
			return files[0];
		// if it's a users file, handle it first
		if(prefix.equalsIgnoreCase("users"))
			return files[0];
		// Only a strictly lower number replaces the candidate, so equal numbers keep the earlier
		// file in listFiles order, which the platform does not specify.
		minFile = files[0];
		minNum = parseFileNumber(minFile);
		// get the minimal index file
		for(int i = 1; i < files.length; i++) {
			tempFile = files[i];
			tempNum = parseFileNumber(tempFile);
			if(tempNum < minNum) {
				minFile = tempFile;
				minNum = tempNum;
			}
		}
		gui.rightPanels.LogPanel.println("FILE FOUND "
				+ " time=" + (new java.util.Date()).toString()
				+ "; name: " + minFile.getName()
				+ "; num: " + minNum);
		gui.rightPanels.LogPanel.println();
		return minFile;
	}
}
