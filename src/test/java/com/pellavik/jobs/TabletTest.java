/*
 * Checks the construction tablet on a launched Game. It covers selecting corners by sneaking and
 * attacking or using, the capture's refusals, placing the build anchor and drawing ghost blocks,
 * and the preview limit from the client TOML. It also covers the preview request after a reload,
 * the selection outline, turning the preview off, and recovering a stack moved in creative. The
 * Game helpers capture and anchor produce a 1 × 1 × 2 structure of two blocks anchored at 0, 63,
 * 3, and results are read from command output or rendered frames.
 */
package com.pellavik.jobs;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3 to 7 and 16: selecting and capturing, the anchor, the ghost preview, the outline, cancelling, creative recovery. */
@Timeout(120)
class TabletTest {
    @TempDir Path dir;

    @Test
    void cornersCaptureTheBoxOntoTheTablet() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            String shown = game.capture();
            // capture sets the first corner at 2, 64, 2 and the second at 2, 64, 1, which spans 1
            // × 1 × 2.
            assertTrue(shown.contains("First corner set at 2, 64, 2.") && shown.contains("Second corner set at 2, 64, 1."), shown);
            assertTrue(shown.contains("Structure saved: 2 blocks (1 × 1 × 2)."), shown);
        }
    }

    @Test
    void captureRefusesBedrockAnOversizedBoxAndCornersInTwoDimensions() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet", "set 2 64 3 bedrock");
            // Sneaking and attacking 2 64 2 sets the first corner; a box to 2 64 4 then includes
            // the bedrock at 2 64 3.
            game.run("set 2 64 2 stone", "set 2 64 4 stone", "sneak on", "look 2 64 2", "attack", "tick 3");
            // The error can arrive after use returns, so up to 5 ticks of further output are
            // appended before the check.
            String bedrock = game.run("tp 0.5 64 4.5", "look 2 64 4", "use") + game.tickUntil("Tablet error", 5);
            assertTrue(bedrock.contains("Tablet error: Blocked block in selection: minecraft:bedrock"), bedrock);

            // A second corner at x 702 lies about 700 blocks from the first corner at x 2, beyond
            // the default maxEdge of 640.
            game.run("tp 700.5 64 0.5", "set 702 64 2 stone", "look 702 64 2", "tick 3");
            assertTrue(game.run("use").contains("Tablet error: Structure dimensions exceed configured limits"));

            // The same coordinates in the nether are in another dimension from the first corner,
            // so the capture is refused.
            game.run("tp 0.5 64 0.5 minecraft:the_nether", "set 2 64 2 stone", "look 2 64 2", "tick 3");
            assertTrue(game.run("use").contains("This tablet's selection or anchor is in another dimension."));
        }
    }

    @Test
    void anchorGoesBesideTheClickedFaceAndTheGhostsAreDrawnThere() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            // Anchoring before any capture fails because the tablet holds no non-air blocks.
            assertTrue(game.anchor().contains("Tablet error: No saved non-air blocks"));
            game.capture();
            assertTrue(game.anchor().contains("Build anchor set at 0, 63, 3; preview on."));
            String frame = game.run("render");
            // The stone is a model block and the chest a block-entity model: one quad per face each.
            assertTrue(frame.contains("pellavik_ghost_model: 24 vertices") && frame.contains("pellavik_ghost_solid: 24 vertices"), frame);
            game.run("tp 0.5 64 0.5 minecraft:the_nether");
            // After moving to the nether, no ghost lines may appear in the frame.
            assertFalse(game.run("render").contains("ghost"), "the preview shows only in the anchor's dimension");
        }
    }

    @Test
    void previewStopsAtMaxPreviewBlocksWithItsMessage() throws Exception {
        // The client limit is written before launch, so the preview of the larger structure below
        // gets cut off.
        Game.config(dir, "client", "maxPreviewBlocks = 256\n");
        try (Game game = new Game(dir)) {
            StringBuilder box = new StringBuilder();
            // Fills a 7 × 7 × 7 cube of 343 blocks from 2 60 2 to 8 66 8, more than the 256-block
            // preview limit.
            for (int x = 2; x <= 8; x++)
                for (int y = 60; y <= 66; y++)
                    for (int z = 2; z <= 8; z++) box.append("set ").append(x).append(' ').append(y).append(' ').append(z).append(" stone\n");
            game.run(box.toString().split("\n"));
            game.run("give pellavik:construction_tablet", "sneak on", "tp 0.5 59 2.5", "look 2 60 2", "attack", "tick 3");
            assertTrue((game.run("tp 10.5 65 8.5", "look 8 66 8", "use") + game.tickUntil("saved", 5))
                    .contains("Structure saved: 343 blocks (7 × 7 × 7)."));
            // Sneaking must be off, so the later use sets the anchor instead of a corner.
            game.run("sneak off", "tick 3", "tp 0.5 64 0.5");
            game.anchor();
            String frame = game.run("render");
            // The frame both reports the limit and still draws ghosts, so the preview is cut short
            // rather than dropped.
            assertTrue(frame.contains("[chat] Preview limited to 256 blocks.") && frame.contains("pellavik_ghost_model"), frame);
        }
    }

    @Test
    void clientAsksForThePreviewAgainWhenIdleAfterRejoining() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            game.capture();
            game.anchor();
            game.run("reload");
            // Right after the reload no ghosts are drawn until the client asks for them again.
            assertFalse(game.run("render").contains("ghost"), "a rejoined client holds no snapshot yet");
            // Thirty idle ticks are enough for the client to request the snapshot and receive it.
            game.run("tick 30");
            assertTrue(game.run("render").contains("pellavik_ghost_model: 24 vertices"));
        }
    }

    @Test
    void outlineIsDrawnWhileTheTabletWithCornersIsHeld() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet", "set 2 64 2 stone", "sneak on", "look 2 64 2", "attack", "tick 3");
            // One box gives 24 vertices; after the capture, 72 is three boxes at 24 each: two
            // corners and the region.
            assertTrue(game.run("render").contains("pellavik_selection_visible: 24 vertices"), "one corner box");
            game.capture();
            assertTrue(game.run("render").contains("pellavik_selection_visible: 72 vertices"), "two corner boxes and the region");
            // Switching to slot 1, away from the tablet, leaves nothing drawn.
            assertTrue(game.run("select 1", "render").contains("nothing drawn"));
        }
    }

    @Test
    void rightClickingTheAirTurnsThePreviewOff() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            game.capture();
            game.anchor();
            // Using the tablet at the air while the preview is on turns the preview off.
            game.run("look 0 70 0", "use", "tick 3");
            assertFalse(game.run("render").contains("ghost"));
        }
    }

    @Test
    void creativeStackSentBackWithoutItsStructureRecoversIt() throws Exception {
        try (Game game = new Game(dir)) {
            game.run("give pellavik:construction_tablet");
            game.capture();
            // A creative client sends its own, metadata-only copy of the moved stack to the server.
            game.run("gamemode creative", "move 0 5", "tick 2", "select 5");
            assertTrue(game.anchor().contains("Build anchor set at 0, 63, 3; preview on."));
            assertTrue(game.run("render").contains("pellavik_ghost_model: 24 vertices"));
        }
    }
}
