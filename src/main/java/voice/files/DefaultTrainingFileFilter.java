/*
 * Accepts exactly three successful training recordings, utterances 6, 7 and 8, by exact name; the
 * directory argument is ignored.
 */
package voice.files;

import java.io.File;
import java.io.FilenameFilter;

public class DefaultTrainingFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.equals("Training_Kw_Utt6_success.raw") || name.equals("Training_Kw_Utt7_success.raw") || name.equals("Training_Kw_Utt8_success.raw");
    }
}
