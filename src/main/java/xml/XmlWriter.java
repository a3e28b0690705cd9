package xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML text line by line with indentation; every call returns what it wrote.
 */
public class XmlWriter {

	private final Writer writer;
	private int level = 0;
	private boolean lineStart = true;

	public XmlWriter(Writer writer) {
		this.writer = writer;
	}

	/**
	 * Writes the text, indented when it starts a line.
	 * @param text Text to write.
	 * @return What was written.
	 */
	public final String write(String text) throws IOException {
		String out = text;
		if (lineStart) {
			for (int i = 0; i < level; i++)
				out = "\t" + out;
			lineStart = false;
		}
		writer.write(out);
		return out;
	}

	/**
	 * Writes the text and ends the line.
	 * @param text Text to write.
	 * @return What was written.
	 */
	public final String writeLine(String text) throws IOException {
		String out = write(text) + "\n";
		writer.write("\n");
		lineStart = true;
		return out;
	}

	/**
	 * Indents the following lines one level more.
	 */
	public final void indent() {
		level++;
	}

	/**
	 * Indents the following lines one level less.
	 */
	public final void unindent() {
		if (level > 0)
			level--;
	}

	/**
	 * Escapes the characters that XML text and attributes may not hold.
	 * @param text Raw text.
	 * @return Escaped text.
	 */
	public static final String escape(String text) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\'': sb.append("&apos;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
