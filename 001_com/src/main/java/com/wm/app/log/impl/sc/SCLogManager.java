package com.wm.app.log.impl.sc;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.message.Message;

/**
 * The listeners of the server log's entries: the log4j2 loggers, one per facility, named as
 * SCLogProducer names them (the facility's logger id for the server's products, else
 * "prodId.0012" for major 12).
 */
public class SCLogManager {

    /** Whether the facility's logger takes entries of the level. */
    public boolean anyListeners(String prodId, int major, int level) {
        String name = SCLogProducer.getISProductIds().contains(prodId) ? SCLogProducer.facility_info.getLoggerId(major)
                : prodId + "." + String.format("%04d", major);
        return LogManager.getLogger(name).isEnabled(LevelTranslator.findLog4jLevel(level));
    }

    public void notifyListeners(Message event, Level level, String loggerName) {
        LogManager.getLogger(loggerName).log(level, event);
    }
}
