/*
 * Tests a content-addressed store of byte blobs. archive returns the key that keyOf derives from
 * the bytes, identical bytes share one entry, and size and usedBytes track the entry count and the
 * total bytes stored. The tests also write the store to a tag and load it back; on loading,
 * entries whose key does not match their bytes are dropped.
 */
package com.pellavik.server;

import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.data.SafeNbt;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;

class TabletStructureBackupsTest {
    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    void archiveDedupsIdenticalBytes() {
        TabletStructureBackups backups = new TabletStructureBackups();
        String key = backups.archive(bytes("first"));
        // m_77760_(false) clears the flag that m_77764_ reports; archiving a duplicate leaves the
        // flag false, while a new blob sets it true.
        backups.m_77760_(false);
        assertEquals(key, backups.archive(bytes("first")));
        assertEquals(1, backups.size());
        // 5 is the UTF-8 length of "first"; adding "second" (6 bytes) makes 11.
        assertEquals(5, backups.usedBytes());
        assertFalse(backups.m_77764_());
        assertNotEquals(key, backups.archive(bytes("second")));
        assertEquals(2, backups.size());
        assertEquals(11, backups.usedBytes());
        assertTrue(backups.m_77764_());
    }

    @Test
    void archiveRefusesEmptyAndOversizedBytes() {
        TabletStructureBackups backups = new TabletStructureBackups();
        assertThrows(IllegalArgumentException.class, () -> backups.archive(new byte[0]));
        // One byte over SafeNbt.compressedLimit() is refused, and a refused archive stores
        // nothing.
        assertThrows(IllegalArgumentException.class, () -> backups.archive(new byte[SafeNbt.compressedLimit() + 1]));
        assertEquals(0, backups.size());
        assertEquals(0, backups.usedBytes());
    }

    @Test
    void loadDropsBlobsWithWrongOrInvalidKeys() {
        TabletStructureBackups saved = new TabletStructureBackups();
        String first = saved.archive(bytes("first"));
        String second = saved.archive(bytes("second"));
        CompoundTag tag = saved.m_7176_(new CompoundTag());
        CompoundTag blobs = tag.m_128469_("Blobs");
        // A blob stored under the key of different content must be dropped on load.
        blobs.m_128382_(TabletStructureBackups.keyOf(bytes("other")), bytes("tampered"));
        // An upper-cased key is dropped too, so only keys exactly in the form keyOf produces are
        // accepted.
        blobs.m_128382_(TabletStructureBackups.keyOf(bytes("third")).toUpperCase(), bytes("third"));

        TabletStructureBackups loaded = TabletStructureBackups.load(tag);
        assertEquals(2, loaded.size());
        // Only "first" and "second" remain: 5 + 6 = 11 bytes.
        assertEquals(11, loaded.usedBytes());
        assertArrayEquals(bytes("first"), loaded.copy(first));
        assertArrayEquals(bytes("second"), loaded.copy(second));
        assertNull(loaded.copy(TabletStructureBackups.keyOf(bytes("other"))));
    }
}
