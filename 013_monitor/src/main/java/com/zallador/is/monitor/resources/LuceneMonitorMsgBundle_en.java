/*
 * Declares no members, so it behaves exactly as the base bundle.
 */
package com.zallador.is.monitor.resources;

public class LuceneMonitorMsgBundle_en extends LuceneMonitorMsgBundle {
}
