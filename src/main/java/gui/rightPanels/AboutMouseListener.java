/*
 * Opens the shared about dialog as soon as a mouse button is pressed on the about panel; the
 * release, enter and exit handlers do nothing.
 */
package gui.rightPanels;

import gui.AboutDialog;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class AboutMouseListener extends MouseAdapter {

    final AboutHcpPanel panel;

    AboutMouseListener(final AboutHcpPanel panel)
    {
        this.panel = panel;
    }

    public final void mousePressed(final MouseEvent mouseEvent)
    {
        // The dialog opens on press rather than on click, so it appears even if the pointer moves
        // before the button is released.
        AboutDialog.getInstance().setVisible(true);
    }

    public final void mouseReleased(final MouseEvent mouseEvent) { }

    public final void mouseExited(final MouseEvent mouseEvent) { }

    public final void mouseEntered(final MouseEvent mouseEvent) { }

}
