package com.pellavik.jobs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Drives the launcher as a player does, in its own process: one command per line in, what the
 * game shows out. Each command's reply ends at the launcher's ">" prompt.
 */
final class Game implements AutoCloseable {
    final Path dir;
    final String startup;
    private final Process process;
    private final BufferedWriter input;
    private final BufferedReader output;

    Game(Path dir, String... options) throws IOException {
        this.dir = dir;
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main", "--dir", dir.toString()));
        command.addAll(List.of(options));
        process = new ProcessBuilder(command).redirectErrorStream(true).start();
        input = new BufferedWriter(new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8));
        output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        startup = read();
    }

    /** Writes a config file before the game starts; values left out get their defaults. */
    static Path config(Path dir, String side, String toml) throws IOException {
        Files.createDirectories(dir.resolve("config"));
        return Files.writeString(dir.resolve("config/pellavik-" + side + ".toml"), toml);
    }

    String run(String... commands) throws IOException {
        StringBuilder shown = new StringBuilder();
        for (String command : commands) {
            input.write(command);
            input.newLine();
            input.flush();
            shown.append(read());
        }
        return shown.toString();
    }

    /**
     * Ticks one at a time, reading the open screen too, until the game shows the text: a player
     * waiting for work done off the main thread.
     */
    String tickUntil(String text, int ticks) throws IOException, InterruptedException {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < ticks && !shown.toString().contains(text); i++) {
            shown.append(run("tick", "screen"));
            Thread.sleep(20);
        }
        return shown.toString();
    }

    private String read() throws IOException {
        StringBuilder shown = new StringBuilder();
        for (String line; (line = output.readLine()) != null && !line.equals(">"); ) shown.append(line).append('\n');
        return shown.toString();
    }

    /** Captures a stone at 2 64 2 and a chest named "Box" at 2 64 1 with the held tablet. */
    String capture() throws IOException, InterruptedException {
        String shown = run("set 2 64 2 stone", "set 2 64 1 minecraft:chest[facing=east] Box", "sneak on", "look 2 64 2",
                "attack", "tick 3", "look 2 64 1", "use");
        return shown + tickUntil("Structure saved", 10) + run("sneak off", "tick 3");
    }

    /**
     * Right-clicks the top of a stone at 0 62 3, which sets the anchor at 0 63 3. It first waits
     * out the server's limit of one tablet request per three ticks.
     */
    String anchor() throws IOException {
        return run("tick 3", "set 0 62 3 stone", "look 0 62 3", "use", "tick 3");
    }

    /** A ritual brazier at 3 64 -1 with a source jar at 4 65 -1 holding the given Source; the player looks at the brazier. */
    String brazier(int source) throws IOException {
        return run("set 3 64 -1 ars_nouveau:ritual_brazier", "set 4 65 -1 ars_nouveau:source_jar",
                "source 4 65 -1 " + source, "look 3 64 -1");
    }

    int exitCode() throws InterruptedException {
        return process.waitFor();
    }

    @Override
    public void close() throws Exception {
        try {
            run("quit");
        } catch (IOException exited) {
            // A game that already ended takes no more input.
        } finally {
            process.waitFor();
            process.destroyForcibly();
        }
    }
}
