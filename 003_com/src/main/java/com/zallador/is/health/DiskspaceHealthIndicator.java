package com.zallador.is.health;

import com.wm.app.b2b.server.Server;

import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.health.Health.Builder;

/**
 * The "Diskspace" health indicator: the used space of the file store that holds the server home
 * against its total. Its property "threshold" is the headroom in percent; with 20 the check is
 * down once more than 80% is used.
 */
public class DiskspaceHealthIndicator extends SagHealthIndicator {

    public DiskspaceHealthIndicator() {
        super("Diskspace");
        setProperty("threshold", "20");
    }

    @Override
    public void check(Builder builder) throws Exception {
        FileStore store = Files.getFileStore(Server.getResources().getRootDir().toPath());
        long total = store.getTotalSpace();
        long used = total - store.getUnallocatedSpace();
        long threshold = Long.parseLong(getProperty("threshold"));
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("used", used);
        details.put("total", total);
        details.put("free", store.getUsableSpace());
        details.put("threshold", threshold);
        builder.status(used > total / 100.0 * (100 - threshold) ? "DOWN" : "UP").withDetail(getName(), details);
    }
}
