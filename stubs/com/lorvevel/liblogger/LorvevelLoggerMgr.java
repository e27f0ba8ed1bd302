package com.lorvevel.liblogger;

import java.util.HashMap;

/**
 * Stand-in for the logger library's manager: hands out one named LorvevelLogger per name
 * (the callers use the device address).
 */
public class LorvevelLoggerMgr {
    private static final LorvevelLoggerMgr INSTANCE = new LorvevelLoggerMgr();

    private final HashMap<String, LorvevelLogger> loggers = new HashMap<>();

    public static LorvevelLoggerMgr getInstance() {
        return INSTANCE;
    }

    public synchronized LorvevelLogger getLogger(String name) {
        String key = name == null ? "" : name;
        LorvevelLogger logger = loggers.get(key);
        if (logger == null) {
            logger = new LorvevelLogger(key);
            loggers.put(key, logger);
        }
        return logger;
    }
}
