/*
 * Launches the game in a temporary directory through Game and checks three things: the startup
 * log, the prefab tablet's tooltip before and after a capture, and how values written into the
 * server TOML before launch change behaviour and are written back. Each test opens its own Game in
 * try-with-resources so it is closed at the end, and each test must finish within 120 seconds.
 */
package com.pellavik.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1, 2 and 17: loading, tooltips and the config files. */
@Timeout(120)
class LoadTest {
    /**
     * JUnit creates a fresh directory for each test, so config and prefab files written by one
     * test never reach another.
     */
    @TempDir Path dir;

    @Test
    void launcherLoadsTheModAsForgeWould() throws Exception {
        try (Game game = new Game(dir)) {
            // The startup text is searched as plain substrings, so the item order and the
            // formatting of each line must match the printed text exactly.
            assertTrue(game.startup.contains("Items: [pellavik:construction_tablet, pellavik:prefab_construction_tablet]"));
            assertTrue(game.startup.contains("Creative tab pellavik:tablets \"Tablets\": [Construction Tablet, Prefab Construction Tablet]"));
            assertTrue(game.startup.contains("Config pellavik-server.toml loaded") && game.startup.contains("Config pellavik-client.toml loaded"));
            // Passing the name as the assertion message reports which subscriber is missing.
            for (String subscriber : List.of("TabletServer", "TabletInteractionEvents", "ClientPreviewHandler",
                    "ClientTabletController", "ClientSelectionHandler", "ConstructionJobs"))
                assertTrue(game.startup.contains(subscriber), subscriber);
            assertTrue(game.startup.contains("Network channels: [pellavik:tablets]"));
            assertTrue(game.startup.contains("Rituals: [pellavik:construction]"));
            // The server config file exists on disk after startup even though this test wrote
            // none, and it holds maxEdge = 640.
            assertTrue(Files.readString(dir.resolve("config/pellavik-server.toml")).contains("maxEdge = 640"));
        }
    }

    @Test
    void tooltipShowsInstructionsThenTheSizeThenThePrefabLine() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:prefab_construction_tablet");
            // Before any capture the tooltip has six lines: the item name, then five instruction
            // lines.
            List<String> empty = lines(game.run("tooltip"));
            assertEquals(List.of("[tooltip] Prefab Construction Tablet",
                    "[tooltip] Sneak + left-click: first corner. Sneak + right-click: second corner.",
                    "[tooltip] Right-click a block: set the build anchor and show the preview.",
                    "[tooltip] Right-click a ritual brazier to load the construction ritual.",
                    "[tooltip] Then right-click the brazier with an empty hand to start building.",
                    "[tooltip] Right-click the air: open the prefab HUD."), empty);
            game.capture();
            List<String> stored = lines(game.run("tooltip"));
            // After a capture a size line appears at index 5 and pushes the HUD line from index 5
            // to index 6; the size matches the 1 × 1 × 2 box of 2 blocks that capture yields.
            assertEquals("[tooltip] Structure: 1 × 1 × 2, 2 blocks", stored.get(5));
            assertEquals("[tooltip] Right-click the air: open the prefab HUD.", stored.get(6));
        }
    }

    @Test
    void valuesInTheTomlFilesChangeWhatTheModDoes() throws Exception {
        // The config is written before the Game starts, so the launch reads maxEdge = 1, which
        // makes even the two-block-long capture too large, while sourceStartCost = 99999 lies
        // above its allowed bound.
        Game.config(dir, "server", "maxEdge = 1\nsourceStartCost = 99999\n");
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            assertTrue(game.capture().contains("Tablet error: Structure dimensions exceed configured limits"));
            // Out of range, so corrected to the bound, and the corrected file is written back.
            String written = Files.readString(dir.resolve("config/pellavik-server.toml"));
            // The written file is passed as the message, so a failure shows the whole file.
            assertTrue(written.contains("sourceStartCost = 10000") && written.contains("maxEdge = 1"), written);
        }
    }

    /**
     * Splits output on newlines; Arrays.asList gives a fixed-size view, which is enough because
     * the lists are only compared.
     */
    private static List<String> lines(String shown) {
        return Arrays.asList(shown.split("\n"));
    }
}
