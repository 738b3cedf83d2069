/*
 * Maps container names to the containers read from an SML file, keeping file order for toString.
 */
package tormevan.sml;

import com.vivo.voicewakeup.xmlhelper.Container;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The containers of an SML config file, by name.
 */
public class SmlConfig {
    private final Map<String, Container> containers = new LinkedHashMap<>();

    public void addContainer(Container container) {
        // A second container with the same name replaces the first but keeps its place in the
        // order.
        containers.put(container.getName(), container);
    }

    public Container getContainer(String name) {
        return containers.get(name);
    }

    @Override
    public String toString() {
        return "SmlConfig" + containers.values();
    }
}
