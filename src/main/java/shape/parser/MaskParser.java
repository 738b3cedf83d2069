/*
 * Reads one mask object from Lottie animation JSON into a Mask, filling its mode, path shape,
 * opacity and inversion from whichever keys are present.
 */
package shape.parser;

import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

import util.Logs;
import value.OpacityValue;
import value.ShapeValue;

class MaskParser {

  /**
   * Opens and closes the object itself, so the reader must sit on the mask's opening brace; keys
   * missing from the JSON leave mode, shape and opacity null and inverted false.
   */
  static Mask parseMask(JsonReader reader, com.airbnb.lottie.h_2 composition) throws IOException {
    reader.beginObject();
    Mask.MaskMode maskMode = null;
    ShapeValue maskAnimation = null;
    OpacityValue opacity = null;
    boolean inverted = false;

    while (reader.hasNext()) {
      switch (reader.nextName()) {
        case "mode":
          String modeName = reader.nextString();
          // Single-letter codes select the mode, so "s" gives subtract and "n" gives none; "i"
          // gives intersect after a message is passed to the composition.
          switch (modeName) {
            case "a":
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
              break;
            case "s":
              maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
              break;
            case "n":
              maskMode = Mask.MaskMode.MASK_MODE_NONE;
              break;
            case "i":
              composition.a(
                  "Animation contains intersect masks. They are not supported but will be treated like add masks.");
              maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
              break;
            // An unrecognized code logs a warning and falls back to add instead of failing the
            // parse.
            default:
              Logs.warning("Unknown mask mode " + modeName + ". Defaulting to Add.");
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
          }
          break;
        case "pt":
          maskAnimation = ValueParser.parseShape(reader, composition);
          break;
        case "o":
          opacity = ValueParser.parseOpacity(reader, composition);
          break;
        case "inv":
          inverted = reader.nextBoolean();
          break;
        // Unknown keys are skipped along with their whole value, including nested objects, so the
        // loop stays on the next name.
        default:
          reader.skipValue();
      }
    }

    reader.endObject();

    return new Mask(maskMode, maskAnimation, opacity, inverted);
  }
}
