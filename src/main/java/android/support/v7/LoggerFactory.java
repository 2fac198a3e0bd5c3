/*
 * Process-wide singleton that hands out a single logger factory, whose loggers are all
 * NopLogger.INSTANCE, and reports that factory's class name, resolved by reflection when this
 * class is initialized.
 */
package android.support.v7;

public class LoggerFactory {

    public static String VERSION = "1.5.8";
    
    static Class loggerFactoryClass;
    
    private static final LoggerFactory INSTANCE = new LoggerFactory();

    // Resolves the factory class by its name and remembers that name.
    static {
        Class strClass = null;
        if(loggerFactoryClass == null) {
            strClass = loggerFactoryClass = LoggerFactory
                    .loadClass("android.support.v7.arc");
        }
        else {
            strClass = loggerFactoryClass;
        }
        // The final name field is assigned here although it is declared further down; Java lets a
        // static block assign a field declared below it.
        loggerFactoryClassName = strClass.getName();
    }
        
    private final ILoggerFactory nopLoggerFactory = new arc();
    private final static String loggerFactoryClassName;

    public static final LoggerFactory getInstance() {
        return INSTANCE;
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            // Rethrows as an unchecked Error because the static block cannot throw checked
            // exceptions, so an absent class still makes class loading fail.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private LoggerFactory() {
    }

    public ILoggerFactory getLoggerFactory() {
        return nopLoggerFactory;
    }

    public String getLoggerFactoryClassName() {
        return loggerFactoryClassName;
    }

}
