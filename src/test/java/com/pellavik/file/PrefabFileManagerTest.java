/*
 * Tests PrefabFileManager against a temporary game directory. Names that could reach another path
 * are refused, and read rejects wrong extensions, missing files and oversized files. A name at the
 * length cap round-trips, and safeError passes other messages through. Each test points FMLPaths
 * at its own TempDir before touching files.
 */
package com.pellavik.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PrefabFileManagerTest {
    @TempDir Path dir;

    /**
     * Maps a caught error to the code or message that the HUD would show.
     */
    private static String refusal(Throwable error) {
        return PrefabFileManager.safeError(error);
    }

    @Test
    void refusesNamesThatAreNotPlainFileNames() {
        FMLPaths.setGameDir(dir);
        StructureData data = new StructureData(1, 1, 1, List.of(new StructureData.BlockEntry(BlockPos.f_121853_,
                Blocks.f_50069_.m_49966_(), null)), "Stone", "Test", 1L, "1.0.1");
        // Covers blank, parent-directory, leading-dot, separator and 97-character names; each name
        // also serves as its assertion message.
        for (String name : List.of("", " ", "../escape", ".hidden", "a/b", "x".repeat(97)))
            assertEquals("prefab_invalid_name", refusal(assertThrows(IllegalArgumentException.class,
                    () -> PrefabFileManager.save(name, PrefabFileManager.Format.NBT, data))), name);
        // The name is checked before the extension, so a path-escaping name fails as invalid
        // rather than as unsupported.
        assertEquals("prefab_invalid_name", refusal(assertThrows(IllegalArgumentException.class,
                () -> PrefabFileManager.read("../pellavik-server.toml"))));
    }

    @Test
    void readRefusesOtherExtensionsMissingAndOversizedFiles() throws Exception {
        FMLPaths.setGameDir(dir);
        Files.createDirectories(dir.resolve("prefabs"));
        Files.writeString(dir.resolve("prefabs/notes.txt"), "text");
        // One byte over the compressed limit, all zeros, so only the size check can refuse it
        // before any parsing.
        Files.write(dir.resolve("prefabs/huge.nbt"), new byte[SafeNbt.compressedLimit() + 1]);
        assertEquals("prefab_unsupported", refusal(assertThrows(IllegalArgumentException.class, () -> PrefabFileManager.read("notes.txt"))));
        assertEquals("prefab_missing", refusal(assertThrows(IllegalArgumentException.class, () -> PrefabFileManager.read("gone.nbt"))));
        assertEquals("prefab_too_large", refusal(assertThrows(IllegalArgumentException.class, () -> PrefabFileManager.read("huge.nbt"))));
        // Only .nbt and .litematic names are listed, so notes.txt is left out.
        assertEquals(List.of("huge.nbt"), PrefabFileManager.files());
        // A name at the 96-character cap gets its extension added after the check, and still reads back.
        StructureData data = new StructureData(1, 1, 1, List.of(new StructureData.BlockEntry(BlockPos.f_121853_,
                Blocks.f_50069_.m_49966_(), null)), "Stone", "Test", 1L, "1.0.1");
        // save returns the 96-character name plus .litematic, and read strips the extension before
        // checking the cap, so the data reads back equal.
        assertEquals(data, PrefabFileManager.read(PrefabFileManager.save("x".repeat(96), PrefabFileManager.Format.LITEMATIC, data)));
        // Anything else keeps its own message, which the HUD shows as it is.
        assertEquals("Compressed file exceeds the allowed size", refusal(new IllegalArgumentException("Compressed file exceeds the allowed size")));
    }
}
