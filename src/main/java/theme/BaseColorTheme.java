/*
 * Defines the set of colours and fonts that every application theme must supply on top of the
 * Swing Metal theme, and fixes a few colours to black. Concrete subclasses implement the abstract
 * getters, and they cannot override the final black ones.
 */
package theme;

import java.awt.Color;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Основная цветовая тема программы.
 */
public abstract class BaseColorTheme extends DefaultMetalTheme {

    /**
     * Returning ColorUIResource marks each colour as a look-and-feel default that Swing may
     * replace when the look and feel changes.
     */
    public abstract ColorUIResource getHighlightColor();

    public abstract ColorUIResource getFocusRingColor();

    public abstract ColorUIResource getBorderColor();

    public abstract ColorUIResource getLinkColor();

    public abstract ColorUIResource getTabColor();

    public abstract ColorUIResource getMenuBackground();

    public abstract ColorUIResource getMenuSelectionColor();

    /**
     * getControl, getPrimary1 and similar getters redeclare methods the Metal theme already
     * implements, as abstract, so each subclass must provide them instead of inheriting the
     * defaults.
     */
    public abstract ColorUIResource getControl();

    public abstract ColorUIResource getControlDarkShadow();

    public abstract ColorUIResource getControlShadow();

    public abstract ColorUIResource getControlHighlight();

    public abstract ColorUIResource getFocusOutlineColor();

    public abstract ColorUIResource getTextHighlightColor();

    public abstract ColorUIResource getSliderColor();

    public abstract ColorUIResource getPrimary1();

    public abstract ColorUIResource getPrimary3();

    public abstract ColorUIResource getSecondary1();

    public abstract ColorUIResource getSecondary3();

    public abstract ColorUIResource getTooltipColor();

    public abstract ColorUIResource getAlertColor();

    public abstract ColorUIResource getInfoColor();

    //////////////////////////////////////////////////////////////////////////
    // цвета - заглушки, всегда чёрные
    public final ColorUIResource getSeparatorColor() {
        // A new black ColorUIResource is built on every call, so colours must be compared with
        // equals, not ==.
        return new ColorUIResource(Color.BLACK);
    }

    public final ColorUIResource getShadowTint() {
        return new ColorUIResource(Color.BLACK);
    }

    public final ColorUIResource getGridColor() {
        return new ColorUIResource(Color.BLACK);
    }

    public final ColorUIResource getCaretColor() {
        return new ColorUIResource(Color.BLACK);
    }

    public final ColorUIResource getTrackColor() {
        return new ColorUIResource(Color.BLACK);
    }
    //////////////////////////////////////////////////////////////////////////


    // шрифты
    public abstract FontUIResource getTitleFont();

    public abstract FontUIResource getSmallFont();

    
}
