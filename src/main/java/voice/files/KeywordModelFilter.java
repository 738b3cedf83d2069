/*
 * Accepts .intr files whose names begin with autkw or userkw, whatever the directory.
 */
package voice.files;

import java.io.File;
import java.io.FilenameFilter;

public class KeywordModelFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("autkw") && name.endsWith(".intr") || name.startsWith("userkw") && name.endsWith(".intr");
    }
}
