// Stand-in for the analytics kit's custom event (called by its short name mw; AnalyticsEvent is the
// same event), because the kit can't be had here: a name and attributes.
package android.support.v7;

import java.util.LinkedHashMap;
import java.util.Map;

public class mw {
    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    public mw(String name) {
        this.name = name;
    }

    public mw a(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "custom " + name + " " + attributes;
    }
}
