/*
 * Accepts only plain files whose upper-cased names have at least seven characters, end with the
 * suffix and start with the prefix, e.g. prefix ART_ with suffix .DAT accepts art_1.dat.
 */
package objects;

import java.io.File;
import java.io.FileFilter;

final class PrefixSuffixFileFilter implements FileFilter {
			private final String prefix;
			private final String suffix;
			PrefixSuffixFileFilter(String prefix, String suffix) {
				this.prefix = prefix;
				this.suffix = suffix;
			}
	@Override
	public final boolean accept(final File pathname) {
		final String prefix = this.prefix.toUpperCase(), suffix = this.suffix.toUpperCase(), name = pathname.getName().toUpperCase();
			if(pathname.isDirectory()) return false;
			if(name.length() < 7) return false;
			// check the suffix
			if(!name.endsWith(suffix)) return false;
			// check the prefix
			if(!name.startsWith(prefix)) return false;
			return true;
	}
}
