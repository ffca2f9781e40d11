/*
 * Tests StructureData's checks. validate refuses oversized boxes, duplicate or out-of-box
 * positions, some blocks, and block entities that don't match their block or aren't allowed.
 * fromNbt refuses unknown blocks and properties, and cleans imported block entities. The helpers
 * build one-row structures along x with fixed metadata.
 */
package com.pellavik.data;

import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.config.ModConfig;
import com.pellavik.data.StructureData.BlockEntry;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import org.junit.jupiter.api.Test;

class StructureDataTest {
    /**
     * Places a block's default state at x, 0, 0 with the given block entity tag or none.
     */
    private static BlockEntry at(int x, Block block, CompoundTag blockEntity) {
        return new BlockEntry(new BlockPos(x, 0, 0), block.m_49966_(), blockEntity);
    }

    /**
     * A sizeX by 1 by 1 box with fixed name, author, time and version.
     */
    private static StructureData of(int sizeX, BlockEntry... blocks) {
        return new StructureData(sizeX, 1, 1, List.of(blocks), "n", "a", 0L, "1");
    }

    @Test
    void validateRefusesBadShapesAndBlocks() {
        int maxEdge = ModConfig.MAX_EDGE.get();
        // A box exactly MAX_EDGE long with a block in its last cell passes; one cell longer is
        // refused.
        of(maxEdge, at(maxEdge - 1, Blocks.f_50069_, null)).validate();
        assertThrows(IllegalArgumentException.class, () -> of(maxEdge + 1, at(0, Blocks.f_50069_, null)).validate());
        // Two entries at the same position are refused even when their blocks differ.
        assertThrows(IllegalArgumentException.class,
                () -> of(2, at(1, Blocks.f_50069_, null), at(1, Blocks.f_50087_, null)).validate());
        // x = 2 lies outside a box of size 2, whose cells are 0 and 1.
        assertThrows(IllegalArgumentException.class, () -> of(2, at(2, Blocks.f_50069_, null)).validate());
        // These two blocks are refused even at a valid position.
        assertThrows(IllegalArgumentException.class, () -> of(2, at(0, Blocks.f_50752_, null)).validate());
        assertThrows(IllegalArgumentException.class, () -> of(2, at(0, Blocks.f_50016_, null)).validate());
    }

    @Test
    void validateRequiresAllowedMatchingBlockEntity() {
        CompoundTag chest = new CompoundTag();
        chest.m_128359_("id", "minecraft:chest");
        // A chest tag on the chest block passes; the same tag on another block is refused because
        // it does not match.
        of(1, at(0, Blocks.f_50087_, chest)).validate();
        assertThrows(IllegalArgumentException.class, () -> of(1, at(0, Blocks.f_50069_, chest)).validate());
        // Registered and valid for chests, so only the allow-list can refuse it.
        BlockEntityType.register("pellavik:test_vault", ChestBlockEntity::new, Blocks.f_50087_);
        CompoundTag vault = new CompoundTag();
        vault.m_128359_("id", "pellavik:test_vault");
        assertThrows(IllegalArgumentException.class, () -> of(1, at(0, Blocks.f_50087_, vault)).validate());
    }

    @Test
    void fromNbtRefusesUnknownBlocksAndProperties() {
        // A toNbt result reads back equal, so each refusal below comes only from its own edit.
        CompoundTag good = of(2, at(0, Blocks.f_50069_, null)).toNbt();
        assertEquals(of(2, at(0, Blocks.f_50069_, null)), StructureData.fromNbt(good));

        // Each case edits a copy, so good stays unchanged for the next one.
        CompoundTag unknown = good.m_6426_();
        // 10 is the NBT compound type, the element type of the Blocks list.
        unknown.m_128437_("Blocks", 10).m_128728_(0).m_128469_("State").m_128359_("Name", "minecraft:no_such_block");
        assertThrows(IllegalArgumentException.class, () -> StructureData.fromNbt(unknown));

        CompoundTag property = good.m_6426_();
        CompoundTag properties = new CompoundTag();
        // A property the stored block's state does not accept is refused rather than dropped.
        properties.m_128359_("facing", "north");
        property.m_128437_("Blocks", 10).m_128728_(0).m_128469_("State").m_128365_("Properties", properties);
        assertThrows(IllegalArgumentException.class, () -> StructureData.fromNbt(property));
    }

    @Test
    void importStripsInventoriesAndRefusesCommandText() {
        CompoundTag entity = new CompoundTag();
        entity.m_128359_("id", "minecraft:chest");
        entity.m_128359_("CustomName", "{\"text\":\"Tools\"}");
        ListTag items = new ListTag();
        items.add(new CompoundTag());
        entity.m_128365_("Items", items);
        CompoundTag root = of(1, at(0, Blocks.f_50087_, null)).toNbt();
        // The block entity is attached after toNbt, the way an imported file would carry it.
        root.m_128437_("Blocks", 10).m_128728_(0).m_128365_("BlockEntity", entity);

        CompoundTag kept = StructureData.fromNbt(root).blocks().get(0).blockEntity();
        // Pins the default that drops inventories, so the missing Items key is due to the import
        // and not to the config.
        assertFalse(ModConfig.KEEP_INVENTORIES.get());
        assertFalse(kept.m_128441_("Items"));
        // Plain display text survives the cleaning.
        assertEquals("{\"text\":\"Tools\"}", kept.m_128461_("CustomName"));

        ListTag lines = new ListTag();
        // A text component with a run_command click event refuses the whole import, unlike Items,
        // which is only removed.
        lines.add(StringTag.valueOf("{\"text\":\"hi\",\"clickEvent\":{\"action\":\"run_command\",\"value\":\"/op @p\"}}"));
        entity.m_128365_("messages", lines); // root holds this very tag
        assertThrows(IllegalArgumentException.class, () -> StructureData.fromNbt(root));
    }
}
