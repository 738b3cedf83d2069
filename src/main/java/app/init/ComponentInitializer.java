/*
 * Contract for a startup component that builds a value of type T from a context and names the
 * initializer classes it depends on.
 */
package app.init;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public interface ComponentInitializer<T> {

    T initialize(Context context) throws IOException, XmlPullParserException;

    List<Class<? extends ComponentInitializer<?>>> getDependencies();
}
