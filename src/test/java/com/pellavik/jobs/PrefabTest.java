/*
 * Drives the prefab tablet's HUD through a launched Game. The hud helper captures a structure and
 * opens the HUD by using the tablet while looking at the air. Each test then clicks HUD buttons,
 * types file names and reads the screen, the chat and rendered frames. Saved files land in the
 * prefabs folder of the temporary directory. Many steps tick the game or wait with tickUntil,
 * because the server answers a few ticks later and drops repeated requests within three ticks.
 */
package com.pellavik.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 8 to 12: the prefab HUD, saving and importing files, clearing, the preview toggle. */
@Timeout(120)
class PrefabTest {
    @TempDir Path dir;

    /** A prefab tablet in slot 0 holding the captured stone and chest, with its HUD open. */
    private static Game hud(Path dir) throws Exception {
        // The caller owns the returned Game and must close it; every test does so with
        // try-with-resources.
        Game game = new Game(dir);
        game.run("give pellavik:prefab_construction_tablet");
        game.capture();
        // Looking at 0 70 0 points into the air, so using the tablet opens the HUD instead of
        // setting an anchor, and tick 3 gives the screen time to open.
        game.run("look 0 70 0", "use", "tick 3");
        return game;
    }

    @Test
    void hudShowsTheTabletAndTheFilesAndServerErrors() throws Exception {
        try (Game game = hud(dir)) {
            String screen = game.run("screen");
            // The three header lines must appear consecutively, each with its [screen] prefix.
            assertTrue(screen.contains("[screen] Prefab Tablet\n[screen] Structure: Construction\n[screen] Size: 1 × 1 × 2, 2 blocks"), screen);
            assertTrue(screen.contains("No prefab files in the prefabs folder."), screen);
            // Without an anchor the server refuses PREVIEW; its message lands in the status line.
            game.run("click Preview", "tick 2");
            assertTrue(game.run("screen").contains("[screen] Set a build anchor first: right-click a block with the tablet."));
        }
    }

    @Test
    void savedFilesImportIntoOtherTabletsWithTheSameBlocks() throws Exception {
        try (Game game = hud(dir)) {
            game.run("type house", "click Save .nbt");
            // tickUntil ticks until the text appears, with its second argument as the bound, and
            // returns what was shown; the assert then checks that the text really arrived.
            assertTrue(game.tickUntil("Saved house.nbt.", 50).contains("Saved house.nbt."));
            // The server drops a second request within three ticks of the first.
            game.run("tick 3", "click Save .litematic");
            game.tickUntil("Saved house.litematic.", 50);
            String screen = game.run("screen");
            // The file list shows house.litematic on the line before house.nbt.
            assertTrue(screen.contains("[house.litematic]\n[screen] [house.nbt]"), screen);
            assertTrue(Files.size(dir.resolve("prefabs/house.nbt")) > 0 && Files.size(dir.resolve("prefabs/house.litematic")) > 0);
            game.run("close");
            game.anchor();
            // The ghost lines of the capturing tablet's preview are the reference that each
            // imported copy must reproduce.
            String original = game.run("render");

            String[] files = {"house.nbt", "house.litematic"};
            for (int i = 0; i < files.length; i++) {
                // Each round gives a fresh tablet, selects slot i + 1 to hold it, opens its HUD at
                // the air and clicks the file by name to import it.
                game.run("give pellavik:prefab_construction_tablet", "select " + (i + 1), "look 0 70 0", "use", "tick 3",
                        "click " + files[i]);
                String shown = game.tickUntil("Size: 1 × 1 × 2, 2 blocks", 50);
                assertTrue(shown.contains("[chat] Prefab imported: 2 blocks.") && shown.contains("Size: 1 × 1 × 2, 2 blocks"), shown);
                game.run("close");
                game.anchor();
                // ghosts sorts the lines, so the comparison ignores draw order; the file name
                // labels any failure.
                assertEquals(ghosts(original), ghosts(game.run("render")), files[i]);
                // Waiting just over three seconds keeps the second import from being refused as a
                // repeat, which the next test shows happening.
                Thread.sleep(3100);
            }
        }
    }

    /** What the preview drew, leaving out the selection outline that only the capturing tablet has. */
    private static List<String> ghosts(String frame) {
        // Keeps only the lines that mention ghost, which drops the selection outline; sorting lets
        // frames from different tablets compare equal as lists.
        return frame.lines().filter(line -> line.contains("ghost")).sorted().toList();
    }

    @Test
    void importRefusesSurvivalPlayersARepeatWithinThreeSecondsAndACorruptFile() throws Exception {
        // allowSurvivalImport = false makes the first import fail while the player is not in
        // creative.
        Game.config(dir, "server", "allowSurvivalImport = false\n");
        Files.createDirectories(dir.resolve("prefabs"));
        // A short .nbt file whose bytes the importer must reject as corrupt.
        Files.write(dir.resolve("prefabs/broken.nbt"), new byte[]{31, -117, 8, 0, 1, 2, 3});
        try (Game game = hud(dir)) {
            game.run("type house", "click Save .nbt");
            game.tickUntil("Saved house.nbt.", 50);
            game.run("click house.nbt");
            assertTrue(game.tickUntil("restricts", 50).contains("The server restricts prefab imports to creative players/operators."));
            // The server drops a tablet request within three ticks of the last, and the save may be that recent.
            game.run("close", "gamemode creative", "tick 3", "look 0 70 0", "use", "tick 3", "click house.nbt");
            game.tickUntil("Prefab imported", 50);
            // A second click right after a successful import falls within the import wait.
            game.run("click house.nbt");
            assertTrue(game.tickUntil("Wait", 50).contains("Wait before importing another prefab."));
            game.run("click broken.nbt");
            game.tickUntil("File error", 50);
            // The corrupt file's error shows on the HUD screen, not only in the chat.
            assertTrue(game.run("screen").contains("[screen] File error: Corrupt, oversized, or excessively nested NBT"));
        }
    }

    @Test
    void clearRemovesTheStructure() throws Exception {
        try (Game game = hud(dir)) {
            assertTrue(game.run("click Clear", "tick 2").contains("[chat] Tablet cleared."));
            assertTrue(game.run("screen").contains("[screen] The tablet holds no structure."));
        }
    }

    @Test
    void previewButtonTurnsThePreviewOnAndOff() throws Exception {
        try (Game game = hud(dir)) {
            game.run("close");
            game.anchor();
            game.run("look 0 70 0", "use", "tick 3");
            // After anchoring, the preview is on and the toggle reads Cancel preview; clicking it
            // turns the preview off and relabels the button Preview.
            assertTrue(game.run("click Cancel preview", "tick 3", "screen").contains("[screen] [Preview]"));
            // The ghosts lie below; the view turns back to them before each frame.
            assertFalse(game.run("look 0 62 3", "render").contains("ghost"));
            assertTrue(game.run("click Preview", "tick 3", "screen").contains("[screen] [Cancel preview]"));
            // 24 vertices is one model-drawn block: 6 faces × 4 vertices.
            assertTrue(game.run("render").contains("pellavik_ghost_model: 24 vertices"));
        }
    }
}
