/*
 * Tests the tablet data kept on an item stack: the id is created once, every write raises a
 * revision counter, both selection points must share a dimension, preview needs a structure and an
 * anchor, and clearing keeps the id. Each test builds a fresh stack, so no state carries between
 * tests.
 */
package com.pellavik.data;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ConstructionTabletDataTest {
    private static final String OVERWORLD = "minecraft:overworld";
    private static final String NETHER = "minecraft:the_nether";

    /**
     * A bare Item with default properties is enough, since these tests only read and write the
     * stack's data.
     */
    private static ItemStack tablet() {
        return new ItemStack(new Item(new Item.Properties()));
    }

    @Test
    void idIsAssignedOnceAndEveryWriteBumpsRevision() {
        ItemStack stack = tablet();
        assertNull(ConstructionTabletData.id(stack));
        // ensureId counts as the first write, taking the revision from 0 to 1; a second call
        // returns the same id with no further bump.
        UUID id = ConstructionTabletData.ensureId(stack);
        assertEquals(1L, ConstructionTabletData.revision(stack));
        assertEquals(id, ConstructionTabletData.ensureId(stack));
        assertEquals(1L, ConstructionTabletData.revision(stack));
        // anchor and setPreview(false) are two more writes, taking the revision from 1 to 3, even
        // though preview was already off.
        ConstructionTabletData.anchor(stack, BlockPos.f_121853_, OVERWORLD);
        ConstructionTabletData.setPreview(stack, false);
        assertEquals(3L, ConstructionTabletData.revision(stack));
        assertEquals(id, ConstructionTabletData.id(stack));

        // A stored negative revision is not continued from: after one write it reads 1, not -4.
        CompoundTag stored = new CompoundTag();
        stored.m_128356_("Revision", -5L);
        stack.m_41784_().m_128365_("PellaVik", stored);
        ConstructionTabletData.setPreview(stack, false);
        assertEquals(1L, ConstructionTabletData.revision(stack));
    }

    @Test
    void bindRefusesOtherDimensionOnlyWhileOtherPointIsThere() {
        ItemStack stack = tablet();
        BlockPos a = new BlockPos(1, 2, 3), b = new BlockPos(4, 5, 6);
        // Both calls set the first point, and the second replaces it; with no other point yet, the
        // selection moves to the nether.
        ConstructionTabletData.bind(stack, true, a, OVERWORLD);
        ConstructionTabletData.bind(stack, true, b, NETHER);
        assertEquals(NETHER, ConstructionTabletData.selectionDimension(stack));
        // With the first point in the nether, a second point in the overworld is refused.
        assertThrows(IllegalArgumentException.class, () -> ConstructionTabletData.bind(stack, false, a, OVERWORLD));
        ConstructionTabletData.bind(stack, false, a, NETHER);
        // Once both points are in the nether, moving the first back to the overworld is refused
        // too, and the refused call leaves both points and the dimension as they were.
        assertThrows(IllegalArgumentException.class, () -> ConstructionTabletData.bind(stack, true, a, OVERWORLD));
        assertEquals(b, ConstructionTabletData.point(stack, true));
        assertEquals(a, ConstructionTabletData.point(stack, false));
        assertEquals(NETHER, ConstructionTabletData.selectionDimension(stack));
    }

    @Test
    void previewNeedsStructureAndAnchor() {
        // A one-block structure; only the fact that one is stored matters here.
        StructureData structure = new StructureData(1, 1, 1, List.of(new StructureData.BlockEntry(
                BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null)), "s", "a", 0L, "1");
        ItemStack anchored = tablet();
        ConstructionTabletData.anchor(anchored, BlockPos.f_121853_, OVERWORLD);
        // An anchor alone is not enough to turn preview on.
        assertThrows(IllegalArgumentException.class, () -> ConstructionTabletData.setPreview(anchored, true));
        ItemStack loaded = tablet();
        ConstructionTabletData.setStructure(loaded, structure);
        // Nor is a structure alone, and the refusal leaves preview off.
        assertThrows(IllegalArgumentException.class, () -> ConstructionTabletData.setPreview(loaded, true));
        assertFalse(ConstructionTabletData.preview(loaded));
        ConstructionTabletData.anchor(loaded, BlockPos.f_121853_, OVERWORLD);
        ConstructionTabletData.setPreview(loaded, true);
        assertTrue(ConstructionTabletData.preview(loaded));
    }

    @Test
    void clearKeepsIdAndRevisionAndBumpsIt() {
        ItemStack stack = tablet();
        ConstructionTabletData.bind(stack, true, BlockPos.f_121853_, OVERWORLD);
        ConstructionTabletData.anchor(stack, BlockPos.f_121853_, OVERWORLD);
        UUID id = ConstructionTabletData.id(stack);
        // Three writes give revision 3 (bind, anchor, clear), while the point and the anchor are
        // both gone.
        ConstructionTabletData.clear(stack);
        assertEquals(id, ConstructionTabletData.id(stack));
        assertEquals(3L, ConstructionTabletData.revision(stack));
        assertNull(ConstructionTabletData.point(stack, true));
        assertNull(ConstructionTabletData.anchor(stack));
    }
}
