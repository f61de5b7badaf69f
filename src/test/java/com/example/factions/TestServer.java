package com.example.factions;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.ConsoleServer;

/**
 * Starts the mod on the console stand-in server, as the game does, with the given settings in
 * config/factions.json (null: no file); run types lines as a user would and returns what the
 * console showed.
 */
class TestServer {
    final List<String> output = new ArrayList<>();
    final ConsoleServer console;

    TestServer(Path world, String configJson) throws IOException {
        Files.createDirectories(Path.of("config"));
        // The file is deleted first so settings written for one server never reach the next.
        Files.deleteIfExists(Path.of("config/factions.json"));
        if (configJson != null) Files.writeString(Path.of("config/factions.json"), configJson);
        console = new ConsoleServer(world, output::add);
    }

    List<String> run(String... lines) {
        output.clear();
        for (String line : lines) console.run(line);
        // A copy, so the next run's clearing of output leaves this list intact.
        return new ArrayList<>(output);
    }

    static boolean shows(List<String> output, String text) {
        return output.stream().anyMatch(line -> line.contains(text));
    }
}
