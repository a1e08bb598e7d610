/*
 * Stand-in for the platform's logger, which is not here. Hands every call on to SLF4J.
 */
package kd.bos.logging;

import org.slf4j.Logger;

public class Log {

    private final Logger logger;

    Log(Logger logger) {
        this.logger = logger;
    }

    public void info(String format, Object... args) {
        logger.info(format, args);
    }

    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    public void warn(Throwable t) {
        logger.warn(String.valueOf(t.getMessage()), t);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }
}
