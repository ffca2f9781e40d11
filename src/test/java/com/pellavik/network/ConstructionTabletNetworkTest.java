/*
 * Unit-tests the tablet network's chunked byte transfer and its request codec without launching
 * the game. validChunk decides whether a chunk's index, count, total and length agree with each
 * other. Assembly rebuilds one transfer from chunks that must arrive strictly in order. A Request
 * must come back unchanged after encode and decode. Assembly.add and Request.encode both report
 * bad input by throwing IllegalArgumentException.
 */
package com.pellavik.network;

import static com.pellavik.network.ConstructionTabletNetwork.CHUNK_BYTES;
import static com.pellavik.network.ConstructionTabletNetwork.validChunk;
import static org.junit.jupiter.api.Assertions.*;

import com.pellavik.network.ConstructionTabletNetwork.Action;
import com.pellavik.network.ConstructionTabletNetwork.Assembly;
import com.pellavik.network.ConstructionTabletNetwork.Request;
import io.netty.buffer.Unpooled;
import java.util.Arrays;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

class ConstructionTabletNetworkTest {
    /**
     * Every byte takes value, so the positions in an assembled result show which chunk each byte
     * came from.
     */
    private static byte[] filled(int length, int value) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    void validChunkChecksCountIndexAndLengths() {
        // 50000 bytes: chunks of 24576, 24576 and 848.
        assertTrue(validChunk(0, 3, 50000, CHUNK_BYTES));
        // The last chunk must carry exactly the remainder: 50000 − 2 × 24576 = 848.
        assertTrue(validChunk(2, 3, 50000, 848));
        assertFalse(validChunk(2, 3, 50000, 847));
        assertFalse(validChunk(2, 3, 50000, CHUNK_BYTES));
        // A chunk before the last must be full, so 848 bytes at index 1 fail.
        assertFalse(validChunk(1, 3, 50000, 848));
        // The count must be the number of chunks the total needs: 50000 bytes need 3, so counts of
        // 2 and 4 fail.
        assertFalse(validChunk(0, 2, 50000, CHUNK_BYTES));
        assertFalse(validChunk(0, 4, 50000, CHUNK_BYTES));
        // Index == count is refused even where the length arithmetic would fit (an empty tail).
        assertFalse(validChunk(2, 2, 2 * CHUNK_BYTES, 0));
        assertFalse(validChunk(-1, 3, 50000, CHUNK_BYTES));
        // An empty transfer is one chunk of length zero; a count of zero is refused.
        assertTrue(validChunk(0, 1, 0, 0));
        assertFalse(validChunk(0, 0, 0, 0));
        assertFalse(validChunk(0, 1, 0, 1));
    }

    @Test
    void assemblyTakesChunksInOrderWithFixedCountAndTotal() {
        Assembly assembly = new Assembly(UUID.randomUUID(), 3, 50000);
        // Index 1 before index 0 is refused, and so is replaying index 0 after it has arrived.
        assertThrows(IllegalArgumentException.class, () -> assembly.add(1, 3, 50000, filled(CHUNK_BYTES, 1)));
        // add returns false until the final chunk completes the transfer.
        assertFalse(assembly.add(0, 3, 50000, filled(CHUNK_BYTES, 0)));
        assertThrows(IllegalArgumentException.class, () -> assembly.add(0, 3, 50000, filled(CHUNK_BYTES, 0)));
        // A valid chunk of another transfer shape (2 chunks, 40000 bytes) must not be mixed in.
        assertThrows(IllegalArgumentException.class, () -> assembly.add(1, 2, 40000, filled(40000 - CHUNK_BYTES, 1)));
        assertFalse(assembly.add(1, 3, 50000, filled(CHUNK_BYTES, 1)));
        assertTrue(assembly.add(2, 3, 50000, filled(848, 2)));
        byte[] bytes = assembly.bytes();
        assertEquals(50000, bytes.length);
        // Bytes around the 24575/24576 boundary and at 49999 show that each chunk was placed at
        // index × CHUNK_BYTES.
        assertEquals(0, bytes[CHUNK_BYTES - 1]);
        assertEquals(1, bytes[CHUNK_BYTES]);
        assertEquals(2, bytes[49999]);
    }

    @Test
    void requestRoundTripsAndRefusesLongName() {
        // The request must round-trip both with a real id and with a null id.
        for (UUID id : new UUID[]{UUID.randomUUID(), null}) {
            Request request = new Request(Action.SAVE_LITEMATIC, InteractionHand.OFF_HAND, id, 42L,
                    new BlockPos(-5, 70, 123456), Direction.WEST, "Hütte".repeat(19));
            FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
            request.encode(buffer);
            assertEquals(request, Request.decode(buffer));
            // No bytes are left after decoding, so decode reads exactly what encode wrote.
            assertEquals(0, buffer.readableBytes());
        }
        Request tooLong = new Request(Action.CLEAR, InteractionHand.MAIN_HAND, null, 0L,
                BlockPos.f_121853_, Direction.UP, "x".repeat(97));
        assertThrows(IllegalArgumentException.class,
                () -> tooLong.encode(new FriendlyByteBuf(Unpooled.buffer())));
    }
}
