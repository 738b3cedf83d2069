/*
 * Streams the file with an XmlPullParser. It creates a Container at each container start tag and
 * adds it to the SmlConfig at once, then fills it from the param tags until the container's end
 * tag.
 */
package tormevan.sml;

import android.util.Xml;

import com.vivo.voicewakeup.xmlhelper.Container;

import org.xmlpull.v1.XmlPullParser;

import java.io.FileInputStream;
import java.io.InputStream;

import app.util.TormeVanLog;

/**
 * Reads an SML config file:
 * {@code <sml><container name="sml_onlineEPD"><param key="onset_snr" value="2.5"/></container></sml>}.
 * parse returns null when the file is missing or not well formed.
 */
public class SmlConfigParser {
    private static final String TAG = "SmlConfigParser";
    private final String path;

    public SmlConfigParser(String path) {
        this.path = path;
    }

    public SmlConfig parse() {
        // try-with-resources closes the stream on every path, including the failures that end in
        // null.
        try (InputStream in = new FileInputStream(path)) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser detect the encoding from the document.
            parser.setInput(in, null);
            SmlConfig config = new SmlConfig();
            Container container = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    if ("container".equals(parser.getName())) {
                        container = new Container(parser.getAttributeValue(null, "name"));
                        config.addContainer(container);
                    } else if ("param".equals(parser.getName()) && container != null) {
                        container.put(parser.getAttributeValue(null, "key"), parser.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "container".equals(parser.getName())) {
                    container = null;
                }
            }
            return config;
        } catch (Exception e) {
            TormeVanLog.logWarn(TAG, "parse " + path + " failed: " + e);
            return null;
        }
    }
}
