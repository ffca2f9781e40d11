/*
 * Tests LitematicCodec's encode and decode: a round trip keeps block states, block entities and
 * metadata, several regions merge into one box, and out-of-range palette indices or changed
 * version fields are refused. region builds hand-made regions whose block ids all fit in one long.
 */
package com.pellavik.file;

import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.data.StructureData;
import com.pellavik.data.StructureData.BlockEntry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

class LitematicCodecTest {
    private static final StructureData STONE = new StructureData(1, 1, 1,
            List.of(new BlockEntry(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null)), "s", "a", 0L, "1");

    private static CompoundTag vec(int x, int y, int z) {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", x);
        tag.m_128405_("y", y);
        tag.m_128405_("z", z);
        return tag;
    }

    /** A 1-high, 1-deep region along x over the palette [air, stone]; ids are packed 2 bits each. */
    private static CompoundTag region(int x, int sizeX, int... ids) {
        // Index i fills bits 2i and 2i+1 of a single long: ids (1, 0) give word 1, and id 2 alone
        // gives word 2.
        long word = 0L;
        for (int i = 0; i < ids.length; i++) word |= (long) ids[i] << (2 * i);
        ListTag palette = new ListTag();
        // Index 0 is air and index 1 is stone, so id 1 places a block and id 0 adds no entry.
        palette.add(NbtUtils.m_129202_(Blocks.f_50016_.m_49966_()));
        palette.add(NbtUtils.m_129202_(Blocks.f_50069_.m_49966_()));
        CompoundTag region = new CompoundTag();
        region.m_128365_("Position", vec(x, 0, 0));
        region.m_128365_("Size", vec(sizeX, 1, 1));
        region.m_128365_("BlockStatePalette", palette);
        region.m_128388_("BlockStates", new long[]{word});
        return region;
    }

    @Test
    void roundTripKeepsChestStateAndBlockEntity() {
        CompoundTag chest = new CompoundTag();
        chest.m_128359_("id", "minecraft:chest");
        chest.m_128359_("CustomName", "{\"text\":\"Tools\"}");
        // A chest with a set facing and a custom name checks that a non-default state and a block
        // entity both survive.
        StructureData data = new StructureData(2, 2, 1, List.of(
                new BlockEntry(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null),
                new BlockEntry(new BlockPos(1, 1, 0),
                        Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.EAST), chest)),
                "Hut", "Vik", 1234L, "1.0.1");
        assertEquals(data, LitematicCodec.decode(LitematicCodec.encode(data)));
    }

    @Test
    void regionsDecodeIntoCombinedBoxWithNegativeSize() {
        // Starts from a validly encoded root and swaps in hand-made regions, keeping its version
        // fields.
        CompoundTag root = LitematicCodec.encode(STONE);
        CompoundTag regions = new CompoundTag();
        regions.m_128365_("a", region(0, 1, 1));
        // Size -2 at x=3 covers x=2..3, local x=0 being world x=2.
        regions.m_128365_("b", region(3, -2, 1, 0));
        // Region a spans x 0 and b spans 2..3, so the combined box runs 0..3 (sizeX 4); b's stone
        // lands at world x 2, and its air at x 3 adds no block.
        root.m_128365_("Regions", regions);
        StructureData data = LitematicCodec.decode(root);
        assertEquals(4, data.sizeX());
        assertEquals(List.of(BlockPos.f_121853_, new BlockPos(2, 0, 0)),
                data.blocks().stream().map(BlockEntry::pos).toList());
    }

    @Test
    void paletteIndexPastPaletteRefused() {
        CompoundTag root = LitematicCodec.encode(STONE);
        CompoundTag regions = new CompoundTag();
        // Id 2 fits in 2 bits, but the palette only has indices 0 and 1.
        regions.m_128365_("a", region(0, 1, 2));
        root.m_128365_("Regions", regions);
        assertThrows(IllegalArgumentException.class, () -> LitematicCodec.decode(root));
    }

    @Test
    void wrongVersionsRefused() {
        CompoundTag version = LitematicCodec.encode(STONE);
        // Changing Version alone, or MinecraftDataVersion alone, is enough for decode to refuse.
        version.m_128405_("Version", 4);
        assertThrows(IllegalArgumentException.class, () -> LitematicCodec.decode(version));
        CompoundTag dataVersion = LitematicCodec.encode(STONE);
        dataVersion.m_128405_("MinecraftDataVersion", 3578);
        assertThrows(IllegalArgumentException.class, () -> LitematicCodec.decode(dataVersion));
    }
}
