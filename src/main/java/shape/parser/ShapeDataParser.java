/*
 * Parses a shape's path keyframes with the shared keyframe parser and wraps the result, together
 * with the composition, in a ShapeFrame.
 */
package shape.parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

import frame.Keyframe;
import keyframe.ShapeFrame;
import util.Scales;

class ShapeDataParser {

  static ShapeFrame parseShapeData(
      JsonReader reader,
      com.airbnb.lottie.h_2 composition)
      throws IOException {

    // The token at the current position decides the fifth argument: an object gives true, and an
    // array or any other token gives false.
    boolean multiDimensions = reader.peek() == JsonReader.Token.BEGIN_OBJECT;
    Keyframe path = KeyframesParser.parse(
        reader, composition, Scales.getScale(),
        PointValueParser.INSTANCE,
        multiDimensions,
        false);
    return new ShapeFrame(composition, path);
  }
}
