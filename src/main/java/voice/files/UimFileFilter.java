/*
 * Accepts any name ending in .uim, compared case-sensitively, whatever the directory.
 */
package voice.files;

import java.io.File;
import java.io.FilenameFilter;

public class UimFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".uim");
    }
}
