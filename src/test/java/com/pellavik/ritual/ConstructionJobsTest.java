/*
 * Checks how a construction job is written to NBT and read back, and how a job store loads a list
 * of jobs. The finishing helper builds one fixed job over a three-entry structure. write turns
 * that job into a tag, and each test edits the tag by key. Job.read must either reproduce every
 * field or throw IllegalArgumentException when the progress fields contradict each other.
 * ConstructionJobs.load drops such entries and keeps the rest.
 */
package com.pellavik.ritual;

import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.data.StructureData;
import com.pellavik.ritual.ConstructionJobs.Job;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

class ConstructionJobsTest {
    /**
     * Three entries at x 0, 1 and 2 of a 3 × 1 × 1 structure, so block indices run from 0 to 2.
     */
    private static final StructureData THREE_STONES = new StructureData(3, 1, 1, List.of(
            new StructureData.BlockEntry(new BlockPos(0, 0, 0), Blocks.f_50069_.m_49966_(), null),
            new StructureData.BlockEntry(new BlockPos(1, 0, 0), Blocks.f_50069_.m_49966_(), null),
            new StructureData.BlockEntry(new BlockPos(2, 0, 0), Blocks.f_50069_.m_49966_(), null)),
            "s", "a", 0L, "1");

    /** A job that has placed blocks 0 and 2, skipped block 1 and started finishing. */
    private static Job finishing() {
        Job job = new Job(UUID.randomUUID(), UUID.randomUUID(), "minecraft:overworld",
                new BlockPos(10, 64, 10), new BlockPos(12, 64, 10), THREE_STONES);
        job.activated = true;
        // The cursor equals the entry count of 3; the placed bits 0 and 2 together with skipped =
        // 1 account for all three indices.
        job.cursor = 3;
        job.finishCursor = 1;
        job.skipped = 1;
        job.restored = 1;
        job.placed.set(0);
        job.placed.set(2);
        return job;
    }

    /**
     * Each call writes a fresh finishing job, so edits never leak between cases.
     */
    private static CompoundTag edited(Consumer<CompoundTag> edit) {
        CompoundTag tag = finishing().write();
        edit.accept(tag);
        return tag;
    }

    @Test
    void consistentJobRoundTrips() throws Exception {
        Job job = finishing();
        Job read = Job.read(job.write());
        assertEquals(job.id, read.id);
        assertEquals(job.owner, read.owner);
        assertEquals(job.dimension, read.dimension);
        assertEquals(job.brazier, read.brazier);
        assertEquals(job.anchor, read.anchor);
        assertEquals(job.structure, read.structure);
        assertEquals(job.placed, read.placed);
        assertTrue(read.activated);
        // The six counters are compared as one list, so a mismatch shows them all at once.
        assertEquals(List.of(3, 1, 1, 1, 0, 0), List.of(read.cursor, read.finishCursor, read.skipped,
                read.restored, read.restoreFailed, read.warmupRemaining));
        // Not yet activated and still warming up is a consistent state when nothing was placed.
        Job.read(edited(t -> {
            t.m_128379_("Activated", false);
            t.m_128405_("WarmupRemaining", 100);
            t.m_128405_("Cursor", 0);
            t.m_128405_("FinishCursor", 0);
            // Placed is stored as a long array with one bit per block index, so an empty array
            // means no block has been placed.
            t.m_128388_("Placed", new long[0]);
        }));
    }

    @Test
    void readRefusesInconsistentProgress() {
        // Each case changes only the keys shown in an otherwise readable tag: a cursor beyond the
        // 3 entries, cursor 2 with only bit 0 placed, bit 2 placed while the cursor stops at 2,
        // not activated despite the progress, and warmup still left while activated.
        List<CompoundTag> bad = List.of(
                edited(t -> { t.m_128405_("Cursor", 4); t.m_128405_("FinishCursor", 0); }),
                edited(t -> { t.m_128405_("Cursor", 2); t.m_128388_("Placed", new long[]{1L}); }),
                edited(t -> { t.m_128405_("Cursor", 2); t.m_128405_("FinishCursor", 0); t.m_128388_("Placed", new long[]{0b100L}); }),
                edited(t -> t.m_128379_("Activated", false)),
                edited(t -> t.m_128405_("WarmupRemaining", 5)));
        for (CompoundTag tag : bad) assertThrows(IllegalArgumentException.class, () -> Job.read(tag));
    }

    @Test
    void loadSkipsBadEntryAndKeepsGoodOnes() {
        Job first = finishing(), second = finishing();
        ListTag list = new ListTag();
        list.add(first.write());
        // Cursor 99 lies beyond the three entries, so this middle entry fails to read.
        list.add(edited(t -> t.m_128405_("Cursor", 99)));
        list.add(second.write());
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Jobs", list);
        ConstructionJobs store = ConstructionJobs.load(tag);
        // Only the bad entry is dropped; both neighbours load under their own random ids.
        assertEquals(2, store.jobs.size());
        assertTrue(store.jobs.containsKey(first.id));
        assertTrue(store.jobs.containsKey(second.id));
    }
}
