/*
 * Bounds per-process diagnostic log folders under the local application data directory by age and
 * total size. The constructor creates a session folder, keeps an exclusive lock on its .active
 * marker, publishes the folder and pid as system properties and schedules itself hourly on a
 * daemon timer. Each run totals the reqchecker logs in all sessions, then prunes only sessions
 * whose marker it can lock, under a .guard file lock shared across processes.
 */
package com.lanreren;

import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.stream.Stream;

public class SessionLogRetention extends TimerTask {

    private final Path logDirectory = Path.of(
            System.getenv("LOCALAPPDATA"),
            "LANREREN",
            "logs",
            "java");

    /**
     * Never closed here, so its lock marks this session live until the process ends.
     */
    private final FileChannel activeChannel;

    public SessionLogRetention() throws IOException {
        Files.createDirectories(logDirectory);

        // Create a lock so that another process won't delete
        // this log directory while we're still creating it.
        synchronized (SessionLogRetention.class) {
            // The monitor stops threads of this JVM from requesting overlapping .guard locks,
            // which lock() would reject; the file lock excludes other processes.
            try (FileChannel channel = FileChannel.open(logDirectory.resolve(".guard"),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                    FileLock lock = channel.lock()) {

                // Leading milliseconds make name order follow creation time; pid and UUID keep
                // concurrent sessions distinct.
                Path session = Files.createDirectory(logDirectory.resolve("session-"
                        + System.currentTimeMillis() + "-"
                        + ProcessHandle.current().pid() + "-"
                        + UUID.randomUUID()));

                activeChannel = FileChannel.open(session.resolve(".active"),
                        StandardOpenOption.CREATE, StandardOpenOption.WRITE);
                activeChannel.lock();

                System.setProperty("lanreren.log.session", session.toString());
                System.setProperty("lanreren.log.pid", Long.toString(ProcessHandle.current().pid()));
            }
        }

        // run now and then every hour
        new Timer("Diagnostic retention", true).schedule(
                this,
                0L,
                3600000L);
    }

    @Override
    public void run() {
        synchronized (SessionLogRetention.class) {
            try (FileChannel channel = FileChannel.open(logDirectory.resolve(".guard"),
                    StandardOpenOption.WRITE);
                    FileLock lock = channel.lock();
                    Stream<Path> listing = Files.list(logDirectory)) {

                List<Path> sessions = new ArrayList<Path>(listing.filter(
                        p -> { Path fn; return (fn = p.getFileName()) != null && fn.toString().startsWith("session-") && Files.isDirectory(p); }).toList());

                sessions.sort(Comparator.comparing(p -> { Path fn; return (fn = p.getFileName()) != null ? fn.toString() : ""; }));

                // Counts live sessions too, though their logs are never deleted here.
                long ts = 0;

                for (Path dir : sessions) {
                    try (Stream<Path> log = Files.list(dir)) {
                        for (Path p : log.toList()) {
                            Path fn;
                            // Matches reqchecker.log and rotated names carrying a four-two-two
                            // digit group and a numeric index.
                            if ((fn = p.getFileName()) != null && fn.toString().matches("reqchecker(?:[.][0-9]{4}-[0-9]{2}-[0-9]{2}[.][0-9]+)?[.]log")) {
                                ts += Files.size(p);
                            }
                        }
                    }
                }

                for (Path dir : sessions) {
                    // Opened without CREATE, so a folder lacking .active ends the whole pass in
                    // the outer catch.
                    try (FileChannel active = FileChannel.open(dir.resolve(".active"),
                            StandardOpenOption.WRITE);
                            FileLock activeLock = active.tryLock()) {

                        // session still held by a running process
                        if (activeLock == null) {
                            // Null means another process holds the marker.
                            continue;
                        }

                        // delete logs older than a week, or oldest first while the total exceeds the limit
                        try (Stream<Path> log = Files.list(dir)) {
                            // Oldest first, so size pruning drops the oldest logs: with ts at
                            // 40,000,000 and 3,000,000-byte files, two deletions reach 34,000,000,
                            // after which only files older than 604800 seconds (seven days) go.
                            for (Path p : log.sorted(Comparator.comparingLong(it -> it.toFile().lastModified())).toList()) {
                                Path fn;
                                if ((fn = p.getFileName()) != null
                                        && fn.toString().matches("reqchecker(?:[.][0-9]{4}-[0-9]{2}-[0-9]{2}[.][0-9]+)?[.]log")
                                        && (ts > 35000000L || Files.getLastModifiedTime(p).toInstant().isBefore(Instant.now().minusSeconds(604800L)))) {
                                    long size = Files.size(p);

                                    Files.delete(p);

                                    ts -= size;
                                }
                            }
                        }
                    } catch (OverlappingFileLockException ignore) {
                        // This JVM already holds the marker, as for its own session; skip it.
                        continue;
                    }

                    // Evaluated after the marker lock is released; an empty folder also counts.
                    boolean onlyActive;
                    try (Stream<Path> log = Files.list(dir)) {
                        onlyActive = log.allMatch(
                                p -> { Path fn; return (fn = p.getFileName()) != null && fn.toString().equals(".active"); });
                    }

                    // Marker goes first because Files.delete fails on a non-empty directory.
                    if (onlyActive) {
                        Files.deleteIfExists(dir.resolve(".active"));
                        Files.delete(dir);
                    }
                }
            } catch (IOException | RuntimeException ex) {
                // Caught so the timer thread survives for later runs.
                System.err.println("Diagnostic retention unavailable: " + ex.getMessage());
            }
        }
    }
}
