package objects;

import java.util.NoSuchElementException;

/**
 * Splits a CSV line at a delimiter that stands outside double quotes.
 * Empty tokens are returned too; quotes are kept.
 */
public class DelimitedTokenizer {

	private final String line;
	private final char delimiter;
	private int position = 0;

	public DelimitedTokenizer(String line, char delimiter) {
		this.line = line;
		this.delimiter = delimiter;
	}

	/**
	 * @return The text up to the next delimiter outside quotes.
	 * @throws NoSuchElementException past the end of the line.
	 */
	public final String nextToken() {
		if (position > line.length())
			throw new NoSuchElementException("Missing field in line: " + line);
		boolean quoted = false;
		int end = position;
		while (end < line.length() && (quoted || line.charAt(end) != delimiter)) {
			if (line.charAt(end) == '"')
				quoted = !quoted;
			end++;
		}
		String token = line.substring(position, end);
		position = end + 1;
		return token;
	}
}
