/*
 * Layout manager that places a container's children in order on a grid of equal-width columns,
 * starting a new row when the next child's span would go past the last column. arrange does both
 * jobs: layoutContainer calls it to set bounds, and the size queries call it only to measure.
 * Spans are recorded for each child when it is added and dropped when it is removed.
 */
package layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Lays components out in equal columns, left to right, wrapping to a new row.
 * Built with "cols=N rgap=R cgap=C"; a component added with "cspan=K" takes K columns.
 */
public class ColumnLayout implements LayoutManager2 {

	/**
	 * These defaults apply when the spec omits a key: one column and no gaps.
	 */
	private int cols = 1, rgap = 0, cgap = 0;
	private final Map spans = new HashMap();

	/**
	 * @param spec e.g. "cols=8 rgap=10 cgap=10".
	 */
	public ColumnLayout(String spec) {
		StringTokenizer st = new StringTokenizer(spec);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			// The text after '=' is parsed for every token, so a token without '=', or with a
			// non-numeric value, throws NumberFormatException; keys other than the three are
			// ignored.
			int value = Integer.parseInt(token.substring(token.indexOf('=') + 1));
			if (token.startsWith("cols=")) cols = value;
			else if (token.startsWith("rgap=")) rgap = value;
			else if (token.startsWith("cgap=")) cgap = value;
		}
	}

	public final void addLayoutComponent(Component comp, Object constraints) {
		int span = 1;
		if (constraints instanceof String && ((String) constraints).startsWith("cspan="))
			span = Integer.parseInt(((String) constraints).substring(6).trim());
		// The span is clamped to the range 1 to cols, so a child always fits on a fresh row:
		// "cspan=9" with cols=4 stores 4.
		spans.put(comp, Integer.valueOf(Math.max(1, Math.min(cols, span))));
	}

	public final void addLayoutComponent(String name, Component comp) {
		addLayoutComponent(comp, name);
	}

	public final void removeLayoutComponent(Component comp) {
		spans.remove(comp);
	}

	private int span(Component comp) {
		Integer span = (Integer) spans.get(comp);
		return span == null ? 1 : span.intValue();
	}

	/**
	 * Places the components, or only measures them when {@code place} is false.
	 * @return The size the components take.
	 */
	private Dimension arrange(Container parent, boolean place) {
		Insets in = parent.getInsets();
		int width = parent.getWidth() - in.left - in.right;
		// Example: an inner width of 400 with cols 4 and cgap 10 gives (400 - 30) / 4 = 92 pixels
		// per column.
		int colWidth = Math.max(0, (width - (cols - 1) * cgap) / cols);
		int col = 0, y = in.top, rowHeight = 0, widest = 0;
		Component[] comps = parent.getComponents();
		for (int i = 0; i < comps.length; i++) {
			int span = span(comps[i]);
			if (col + span > cols) {
				y += rowHeight + rgap;
				col = 0;
				rowHeight = 0;
			}
			Dimension pref = comps[i].getPreferredSize();
			rowHeight = Math.max(rowHeight, pref.height);
			// This is the smallest column width that fits the child: a 211-pixel child over 2
			// columns with cgap 10 needs ceil(201 / 2) = 101.
			widest = Math.max(widest, (pref.width - (span - 1) * cgap + span - 1) / span);
			if (place)
				comps[i].setBounds(in.left + col * (colWidth + cgap), y,
						span * colWidth + (span - 1) * cgap, pref.height);
			col += span;
		}
		return new Dimension(in.left + in.right + cols * widest + (cols - 1) * cgap,
				y + rowHeight + in.bottom);
	}

	public final void layoutContainer(Container parent) {
		arrange(parent, true);
	}

	public final Dimension preferredLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	public final Dimension minimumLayoutSize(Container parent) {
		return arrange(parent, false);
	}

	public final Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	public final float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public final float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	public final void invalidateLayout(Container target) {}
}
