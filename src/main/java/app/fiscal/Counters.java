package app.fiscal;

/**
 * Класс позволяет использовать структуры взамен int
 *
 */
public class Counters {
	/**
	 * Mutable pair of public fields, so a callee can fill both values through one shared
	 * reference.
	 */
	public int code;
	public int quantity;
}
