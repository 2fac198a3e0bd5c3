// Stand-in for the analytics kit's starter (called by its short name aep), because the kit and its
// service can't be had here. It keeps the kits it was started with and a logger whose level decides
// which of the kits' log lines are written.
package android.support.v7;

import android.content.Context;
import android.util.Log;

public class aep {
    private static aep started;
    private static final Logger logger = new Logger();
    private final aev[] kits;
    private final boolean debuggable;

    private aep(aev[] kits, boolean debuggable) {
        this.kits = kits;
        this.debuggable = debuggable;
    }

    /** Starts the kits. */
    public static aep a(aep kit) {
        started = kit;
        if (kit.debuggable) {
            logger.a(Log.DEBUG);
        }
        return kit;
    }

    public static Logger h() {
        return logger;
    }

    /** The started kit of the given type, or null when none is started. */
    static <T extends aev> T a(Class<T> type) {
        if (started != null) {
            for (aev kit : started.kits) {
                if (type.isInstance(kit)) {
                    return type.cast(kit);
                }
            }
        }
        return null;
    }

    public static class a {
        private aev[] kits = new aev[0];
        private boolean debuggable;

        public a(Context context) {
        }

        public a a(aev[] kits) {
            this.kits = kits;
            return this;
        }

        public a a(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public aep a() {
            return new aep(kits, debuggable);
        }
    }

    public static class Logger {
        private int level = Log.INFO;

        /** Sets the lowest android.util.Log priority written. */
        public void a(int level) {
            this.level = level;
        }

        void log(int priority, String message) {
            if (priority >= level) {
                Log.println(priority, "Analytics", message);
            }
        }
    }
}
