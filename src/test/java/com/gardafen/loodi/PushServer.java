/*
 * Runs the Node push server as a child process, lets tests type on its standard input, and lets
 * them wait for text in its output. The constructor reads the first line, which must be "listening
 * on " followed by the port, and builds url from it. After that, a daemon thread copies each later
 * line into lines, and printed scans those lines while Host.run keeps the app going.
 */
package com.gardafen.loodi;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * stubs/push-server run as a child process on a free loopback port, with a one-second heartbeat.
 */
public class PushServer implements AutoCloseable {
    private final Process process;
    /**
     * A copy-on-write list lets printed iterate while the reader thread appends, without a
     * ConcurrentModificationException.
     */
    public final List<String> lines = new CopyOnWriteArrayList<String>();
    public final String url;

    public PushServer() throws Exception {
        // Standard error is merged into standard output, so error text also lands in lines. An
        // early error message could also be what the constructor reads as its first line.
        ProcessBuilder builder = new ProcessBuilder("node", "server.js").directory(new File("stubs/push-server")).redirectErrorStream(true);
        builder.environment().put("PORT", "0");
        builder.environment().put("PING_INTERVAL", "1000");
        process = builder.start();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        // readLine blocks until the server prints. If the process ends first, it returns null and
        // substring throws.
        String first = reader.readLine();
        url = "http://127.0.0.1:" + first.substring("listening on ".length());
        Thread pump = new Thread(() -> {
            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader thread does not keep the JVM alive once the tests finish.
        pump.setDaemon(true);
        pump.start();
    }

    /**
     * Types a line on the server's standard input.
     */
    public void type(String line) throws Exception {
        OutputStream in = process.getOutputStream();
        in.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    /**
     * Whether the server printed a line holding text; waits up to five seconds, running the app.
     */
    public boolean printed(String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Lines are scanned before each run, so text that was already printed returns true
            // without running the app at all.
            for (String line : lines) {
                if (line.contains(text)) {
                    return true;
                }
            }
            Host.run(50);
        }
        return false;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
