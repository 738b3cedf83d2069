/*
 * Reads the name, mode id and hidden flag of a merge-paths item from the current JSON object into
 * a MergePaths.
 */
package shape.parser;

import com.airbnb.lottie.model.content.MergePaths;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

class MergePathsParser {
  /**
   * The index order here matches the switch cases: 0 is the name, 1 the mode and 2 the hidden
   * flag.
   */
  private static final JsonReader.Options NAME_OPTIONS = JsonReader.Options.of("nm", "mm", "hd");

  /**
   * Does not begin or end the object, so the caller must already be inside it and must close it
   * afterwards.
   */
  static MergePaths parseMergePaths(JsonReader reader) throws IOException {
    String name = null;
    MergePaths.MergePathsMode mode = null;
    boolean hidden = false;

    while (reader.hasNext()) {
      switch (reader.selectName(NAME_OPTIONS)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          mode = MergePaths.MergePathsMode.forId(reader.nextInt());
          break;
        case 2:
          hidden = reader.nextBoolean();
          break;
        // An unmatched key is skipped together with its value, which keeps the reader aligned on
        // the next name.
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    return new MergePaths(name, mode, hidden);
  }
}
