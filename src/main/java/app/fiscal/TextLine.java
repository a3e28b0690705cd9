package app.fiscal;

/**
 * Класс представляет строку двухстрочного дисплей продавца.
 *
 */
public class TextLine {
	/** Значение символов в строке */
	public String text;
	/** Ширина символов в строке */
	public boolean wide;
	/** Дисплей, которому принадлежит строка */
	final LineDisplay display;

	/**
	 * Конструирует новую строку для дисплей продавца.
	 */
	public TextLine(final LineDisplay port) {
		// The text starts as lineWidth spaces, so a new line always has full display width.
		display = port;
		text = new String();
		for (int i = 0; i < LineDisplay.lineWidth; i++) {
			text += ' ';
		}
		wide = false;
	}
}
