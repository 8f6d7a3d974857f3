/*
 * A static facade that forwards every call to one shared TagLogger. TagLogger searches the stack
 * for these method names in this class, so the reported location is the code that called LogUtils.
 */
package me.renrofen.libutil;

/**
 * LogUtils 类，对应一个默认的 TagLogger
 */
public final class LogUtils {

    private static TagLogger logger = new TagLogger();

    private LogUtils() {
    }

    public static void debug(String... texts) {
        logger.debug(texts);
    }

    public static void error(String... texts) {
        logger.error(texts);
    }

    public static void info(String... texts) {
        logger.info(texts);
    }

    /**
     * Changes the tag on the shared logger, so the new tag stays for every later LogUtils call.
     */
    public static TagLogger tag(String tag) {
        logger.setTag(tag);
        return logger;
    }

    public static void verbose(String... texts) {
        logger.verbose(texts);
    }

    public static void warn(String... texts) {
        logger.warn(texts);
    }
}
