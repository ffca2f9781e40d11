/*
 * Exercises the construction ritual end to end through a launched Game. Using the tablet on a
 * ritual brazier loads the captured structure and anchor. Using the brazier again from slot 1
 * starts the ritual, which builds the blocks over ticks while drawing Source from a jar. The tests
 * cover each refusal when loading, the warmup and per-block costs, pausing by redstone, cancelling
 * when the brazier breaks or disappears, survival across a reload, and the mod's own GameTests run
 * by the launcher.
 */
package com.pellavik.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 13 to 15 and 18: loading the ritual, building, restarts, and the mod's GameTests. With the
 * defaults, starting costs 100 Source and each block 10, after a warmup of 100 ticks.
 */
@Timeout(120)
class RitualTest {
    @TempDir Path dir;

    /** A tablet holding the stone and chest, anchored at 0 63 3, facing a brazier whose jar holds the Source. */
    private static Game ready(Path dir, int source) throws Exception {
        // The caller must close the returned Game; source is the amount of Source the jar starts
        // with.
        Game game = new Game(dir);
        game.run("give pellavik:construction_tablet");
        game.capture();
        game.anchor();
        game.brazier(source);
        return game;
    }

    @Test
    void loadingPaysTheStartCostOrSaysWhyNot() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            game.capture();
            game.brazier(0);
            // With no anchor on the tablet, loading is refused before any other check.
            assertTrue(game.run("use", "tick 3").contains("[chat] The tablet has no build anchor."));
            // Anchors the tablet near x 300 and returns to the brazier, so the 256-block distance
            // check trips.
            game.run("tp 300.5 64 0.5", "set 300 62 3 stone", "look 300 62 3", "use", "tick 3", "tp 0.5 64 0.5", "look 3 64 -1");
            assertTrue(game.run("use", "tick 3").contains("[chat] The build anchor is more than 256 blocks from the brazier."));
            game.anchor();
            // A redstone block beside the brazier powers it, and loading is refused until the
            // block is removed.
            game.run("set 3 64 0 redstone_block", "look 3 64 -1");
            assertTrue(game.run("use", "tick 3").contains("[chat] The brazier is powered by redstone."));
            game.run("set 3 64 0 air");
            assertTrue(game.run("use", "tick 3").contains("[chat] Not enough Source nearby: the ritual needs 100 to start."));
            // 150 Source covers the start cost of 100 and leaves 50, as the next look shows.
            game.run("source 4 65 -1 150");
            assertTrue(game.run("use", "tick 3").contains("[chat] Construction ritual loaded: 2 blocks."));
            assertTrue(game.run("look 4 65 -1").contains("holding 50 Source"));
            // A second load on a brazier that already holds a ritual is refused.
            assertTrue(game.run("look 3 64 -1", "use", "tick 3").contains("[chat] This brazier already holds a ritual."));
        }
    }

    @Test
    void ownerBuildsAfterTheWarmupPayingEachBlockAndRestoringTheChest() throws Exception {
        // One block short: the second block waits for Source until the jar is filled again.
        try (Game game = ready(dir, 110)) {
            // Loads the ritual with the tablet, then switches to slot 1 to start it.
            game.run("use", "tick 3", "select 1");
            assertTrue(game.run("use").contains("[chat] Construction ritual started: 2 blocks."));
            // 150 ticks exceed the 100-tick warmup, yet with the brazier powered nothing appears
            // at 0 63 3.
            game.run("set 3 64 0 redstone_block", "tick 150");
            assertFalse(game.run("look 0 63 3").contains("chest"), "redstone pauses the warmup");
            game.run("set 3 64 0 air");
            // With 110 Source the start takes 100 and the first block 10, leaving nothing for the
            // second block.
            assertTrue(game.tickUntil("waits for Source", 110).contains("[chat] Construction waits for Source."));
            // The chest's data is restored once every block stands.
            assertTrue(game.run("look 0 63 3").contains("Looking at minecraft:chest[facing=east] at 0, 63, 3"));
            // Adding exactly one block's cost of 10 lets the job finish and empties the jar.
            game.run("source 4 65 -1 10");
            assertTrue(game.tickUntil("complete", 10).contains("[chat] Construction complete: 2 placed, 0 skipped, 1 restored, 0 restore failures."));
            assertTrue(game.run("look 0 63 3").contains("named \"Box\""));
            assertTrue(game.run("look 4 65 -1").contains("holding 0 Source"));
            assertTrue(game.run("look 3 64 -1").contains("ars_nouveau:ritual_brazier[lit=false]"), "the brazier goes out");
            // The stone stands at 0 63 4, behind the chest, and is checked from 0.5 64 6.5.
            assertTrue(game.run("tp 0.5 64 6.5", "look 0 63 4").contains("Looking at minecraft:stone at 0, 63, 4"));
        }
    }

    @Test
    void breakingTheBrazierCancelsTheJob() throws Exception {
        try (Game game = ready(dir, 1000)) {
            // Starts the job, waits 20 ticks, still inside the warmup, then breaks the brazier in
            // creative and ticks 200, past the point where the warmup would have ended.
            game.run("use", "tick 3", "select 1", "use", "tick 20", "gamemode creative", "attack", "tick 200");
            assertFalse(game.run("look 3 64 -1").contains("ritual_brazier"), "the brazier is broken");
            assertFalse(game.run("look 0 62 3").contains("chest"), "nothing is built");
            // The owner's one job is gone, so a new brazier takes a new one.
            game.run("select 0");
            assertTrue(game.brazier(1000).contains("brazier") && game.run("use", "tick 3").contains("Construction ritual loaded"));
        }
    }

    @Test
    void jobSurvivesAReloadWhileAGoneBrazierCancelsIt() throws Exception {
        try (Game game = ready(dir, 1000)) {
            // The reload comes 50 ticks in, still inside the warmup; the job must survive it and
            // complete within 80 more ticks.
            game.run("use", "tick 3", "select 1", "use", "tick 50", "reload");
            assertTrue(game.tickUntil("complete", 80).contains("[chat] Construction complete: 2 placed"));
            // Removes both built blocks and looks back at the brazier, so the same structure can
            // be loaded again.
            game.run("select 0", "set 0 63 3 air", "set 0 63 4 air", "look 3 64 -1", "tick 3");
            assertTrue(game.run("use", "tick 3").contains("Construction ritual loaded"));
            // Removing the brazier after a reload must cancel the reloaded job within 110 ticks.
            game.run("reload", "set 3 64 -1 air");
            assertTrue(game.tickUntil("cancelled", 110).contains("[chat] Construction ritual cancelled."));
        }
    }

    @Test
    void launcherRunsTheModsGameTests() throws Exception {
        try (Game game = new Game(dir, "--gametest")) {
            // The startup output is the failure message, so failing GameTests show their output;
            // the exit code must also be zero.
            assertTrue(game.startup.contains("[gametest] 6 passed, 0 failed"), game.startup);
            assertTrue(game.exitCode() == 0);
        }
    }
}
