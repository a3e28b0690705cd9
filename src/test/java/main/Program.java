package main;

import gui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import util.comPort.SerialPortManager;

/**
 * Starts the program once, as a user does, against two device stand-ins (register and
 * printer) behind pseudo-terminals, and drives it through its folders and panels.
 */
public final class Program {

	/**
	 * Without the basedir property, two levels above the working directory.
	 */
	public static final File base = new File(System.getProperty("basedir", "../.."));
	/**
	 * The working directory. All test folders, ptys and logs live here.
	 */
	public static final File run = new File("").getAbsoluteFile();
	public static final File in = new File(run, "in"), out = new File(run, "out");
	public static final File registerPty = new File(run, "ttyREGISTER"), printerPty = new File(run, "ttyPRINTER");
	public static final File registerLog = new File(run, "register.log"), printerLog = new File(run, "printer.log");
	/** A pty pair whose far end (peer) a test plays the device on. */
	public static final File peerPty = new File(run, "ttyPEER"), peer = new File(run, "ttyPEER_DEVICE");
	/** The register stand-in's pty under the name that FisCTT command 0 opens for port 5. */
	public static final File com5 = new File(run, "COM5");
	/** properties/settings.xml as the first start wrote it. */
	public static String firstSettings;
	/** The device stand-in in use: null none, else true for the printer. */
	public static Boolean printer;
	private static final List<Process> processes = new ArrayList<Process>();

	private Program() {}

	public static synchronized void start() throws Exception {
		// Runs once per JVM; callers wait on the lock. firstSettings is set only at the end, so a
		// failed start is tried again on the next call.
		if (firstSettings != null) return;
		// Clears folders left by earlier runs so settings, replies and logs start empty.
		for (String name : new String[] { "in", "out", "in2", "properties", "log" })
			delete(new File(run, name));
		registerLog.delete();
		printerLog.delete();
		String script = new File(base, "stubs/device/start.sh").getPath();
		// The last argument also names the output file. For example, register.log gives
		// register.log.out.
		background(script, registerPty.getPath(), "register", registerLog.getPath());
		background(script, printerPty.getPath(), "printer", printerLog.getPath());
		// socat links ttyPEER with ttyPEER_DEVICE. What the program writes to one, a test reads
		// from the other. The output file is ttyPEER_DEVICE.out.
		background("socat", "pty,raw,echo=0,link=" + peerPty, "pty,raw,echo=0,link=" + peer);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				for (Process p : processes) p.destroy();
			}
		});
		for (final File pty : new File[] { registerPty, printerPty, peerPty, peer })
			await(() -> pty.exists());
		com5.delete();
		// COM5 is a link to the register pty, replaced on every start.
		Files.createSymbolicLink(com5.toPath(), registerPty.toPath());
		// RXTX offers only the ports listed here. COM5 is listed by name alone.
		System.setProperty("gnu.io.rxtx.SerialPorts",
				registerPty + File.pathSeparator + printerPty + File.pathSeparator + peerPty + File.pathSeparator + com5.getName());
		MainRS.main(new String[0]);
		// Read after MainRS.main returns, so the program must have written the settings file by
		// then.
		firstSettings = read(new File(run, "properties/settings.xml"));
	}

	private static void background(String... command) throws Exception {
		processes.add(new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(new File(run, new File(command[command.length - 1]).getName() + ".out")).start());
	}

	/** Chooses the device stand-in as a user does: DEVICE button, PC PORT and Test. */
	public static void use(boolean wantPrinter) throws Exception {
		start();
		if (printer != null && printer.booleanValue() == wantPrinter) return;
		click(wantPrinter ? "PRINTER" : "REGISTER");
		final File pty = wantPrinter ? printerPty : registerPty;
		final JComboBox port = find(MainFrame.getInstance().controlPane, JComboBox.class, "").get(0);
		SwingUtilities.invokeAndWait(() -> port.setSelectedItem(pty.getPath()));
		final File log = wantPrinter ? printerLog : registerLog;
		final long mark = log.length();
		click("Test");
		// Waits until the port is open on the chosen pty and a FRAME 101 is logged after the mark.
		await(() -> pty.getPath().equals(SerialPortManager.portName) && read(log, mark).contains("FRAME 101"));
		// Recorded only after the Test succeeds.
		printer = Boolean.valueOf(wantPrinter);
	}

	/** The device in use and the file type, in File mode. */
	public static void fileMode(boolean wantPrinter, String fileType) throws Exception {
		use(wantPrinter);
		click(fileType);
		click("File mode");
	}

	/** Drops a file into the in folder at once, after removing its old replies. */
	public static void drop(String name, String content) throws Exception {
		// The name needs an extension. Without a dot, substring throws.
		String stem = name.substring(0, name.lastIndexOf('.'));
		// Removes old replies so awaitFile cannot find one from an earlier drop.
		new File(out, stem + ".ok").delete();
		new File(out, stem + ".err").delete();
		File temp = new File(run, name);
		Files.write(temp.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		// Written in run and then renamed into the in folder, so the watcher never sees a
		// half-written file.
		if (!temp.renameTo(new File(in, name))) throw new IllegalStateException("cannot drop " + name);
	}

	/** Waits for the file and returns its text. */
	public static String awaitFile(final File file) throws Exception {
		// A .ok reply may be empty, but other files must have content. The short pause gives the
		// writer time to finish.
		await(() -> file.exists() && (file.length() > 0 || file.getName().endsWith(".ok")));
		Thread.sleep(100);
		return read(file);
	}

	/** Waits for the condition, 20 seconds at most; a file missing while it is rewritten is looked at again. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (;;) {
			try {
				// Any exception other than NoSuchFileException fails the wait at once.
				if (condition.call().booleanValue()) return;
			} catch (java.nio.file.NoSuchFileException e) {
				// not there yet
			}
			// Checked after each attempt, so the condition is always tried at least once.
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			Thread.sleep(50);
		}
	}

	public static String read(File file) throws Exception {
		return read(file, 0);
	}

	/** The text of the file from the offset on. */
	public static String read(File file, long offset) throws Exception {
		byte[] b = Files.readAllBytes(file.toPath());
		// The offset is a byte position, such as a log length taken earlier. An offset past the
		// end throws.
		return new String(b, (int) offset, (int) (b.length - offset), StandardCharsets.UTF_8);
	}

	/** Presses the first button with that text in the main frame. */
	public static void click(String text) throws Exception {
		final AbstractButton button = find(MainFrame.getInstance(), AbstractButton.class, text).get(0);
		// invokeAndWait returns only after the click's listeners have run. A button that opens a
		// modal dialog needs clickLater instead.
		SwingUtilities.invokeAndWait(() -> button.doClick());
	}

	/** Presses the button later, for one that opens a modal dialog. */
	public static void clickLater(String text) {
		final AbstractButton button = find(MainFrame.getInstance(), AbstractButton.class, text).get(0);
		SwingUtilities.invokeLater(() -> button.doClick());
	}

	/** The components of the class, with that text when it is not empty, in tree order. */
	public static <T extends Component> List<T> find(Container root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			// The text is compared only with button text. With non-empty text, components that are
			// not buttons never match.
			if (type.isInstance(c) && (text.isEmpty() || c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))
				found.add(type.cast(c));
			// Also searches inside matches, depth first, which gives tree order.
			if (c instanceof Container) found.addAll(find((Container) c, type, text));
		}
		return found;
	}

	/** The text's bytes in hex, as the device log shows frames. */
	public static String hex(String text) {
		StringBuilder sb = new StringBuilder();
		for (byte b : text.getBytes(StandardCharsets.ISO_8859_1))
			sb.append(String.format("%02x", b & 0xFF));
		return sb.toString();
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		// Contents are deleted first because File.delete fails on a non-empty folder. A missing
		// file is skipped silently.
		if (files != null) for (File f : files) delete(f);
		file.delete();
	}
}
