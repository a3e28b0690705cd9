/*
 * Accepts plain files whose names end with any of the given suffixes, ignoring case, and rejects
 * every directory.
 */
package gui.rightPanels;

import java.io.File;
import java.io.FileFilter;

final class ExtensionFileFilter implements FileFilter {

    private final String endsWith[];
    final FilePanel panel;

    ExtensionFileFilter(final FilePanel panel, final String extensions[])
    {
        this.panel = panel;
        this.endsWith = extensions;
    }

    public final boolean accept(final File file)
    {
        if (file.isDirectory()) return false;
        for (int i = 0; i < endsWith.length; i++)
        {
            final String suffix = endsWith[i].toUpperCase();
            // Both sides are upper-cased, so suffix "txt" matches "REPORT.TXT". The suffix carries
            // no dot, so a name such as "mytxt" also matches.
            if (file.getName().toUpperCase().endsWith(suffix)) return true;
        }
        return false;
    }

}
