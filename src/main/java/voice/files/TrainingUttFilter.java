/*
 * Accepts successful training utterance .raw files except utterances 6, 7 and 8, so its matches
 * never overlap those of DefaultTrainingFileFilter.
 */
package voice.files;

import java.io.File;
import java.io.FilenameFilter;

public class TrainingUttFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("Training_Kw_Utt") && name.endsWith("_success.raw") ? !name.equals("Training_Kw_Utt6_success.raw") && !name.equals("Training_Kw_Utt7_success.raw") && !name.equals("Training_Kw_Utt8_success.raw") : false;
    }
}
