// Stand-in for Minecraft's net.minecraft.nbt.NbtIo: reads and writes root compounds in binary NBT.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private static final int MAX_DEPTH = 512;

    private NbtIo() {}

    public static void m_128941_(CompoundTag tag, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        tag.write(out);
    }

    public static CompoundTag m_128934_(DataInput in, NbtAccounter accounter) throws IOException {
        if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        // An IOException from a payload reaches the caller unchanged, while the game's reader
        // catches it and rethrows it wrapped in a crash report.
        return (CompoundTag) readPayload((byte) 10, in, 0, accounter);
    }

    public static void m_128944_(CompoundTag tag, File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(new FileOutputStream(file))))) {
            m_128941_(tag, out);
        }
    }

    public static CompoundTag m_128937_(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(new FileInputStream(file))))) {
            return m_128934_(in, NbtAccounter.f_128917_);
        }
    }

    /**
     * Reads one payload of the given type. Sizes are charged before arrays are allocated, so a
     * forged length fails on the quota instead of exhausting memory.
     */
    static Tag readPayload(byte type, DataInput in, int depth, NbtAccounter acc) throws IOException {
        switch (type) {
            case 0: acc.m_6800_(8); return EndTag.INSTANCE;
            case 1: acc.m_6800_(9); return ByteTag.valueOf(in.readByte());
            case 2: acc.m_6800_(10); return ShortTag.valueOf(in.readShort());
            case 3: acc.m_6800_(12); return IntTag.valueOf(in.readInt());
            case 4: acc.m_6800_(16); return LongTag.valueOf(in.readLong());
            case 5: acc.m_6800_(12); return FloatTag.valueOf(in.readFloat());
            case 6: acc.m_6800_(16); return DoubleTag.valueOf(in.readDouble());
            case 7: {
                int n = length(in, acc, 24, 1);
                byte[] a = new byte[n];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case 8: {
                acc.m_6800_(36);
                String s = in.readUTF();
                acc.m_6800_(2L * s.length());
                return StringTag.valueOf(s);
            }
            case 9: {
                checkDepth(depth);
                byte elementType = in.readByte();
                int n = length(in, acc, 37, 4);
                if (elementType == 0 && n > 0) throw new IOException("Missing type on ListTag");
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(elementType, in, depth + 1, acc));
                return list;
            }
            case 10: {
                checkDepth(depth);
                acc.m_6800_(48);
                CompoundTag tag = new CompoundTag();
                for (byte t; (t = in.readByte()) != 0; ) {
                    String key = in.readUTF();
                    acc.m_6800_(28 + 2L * key.length());
                    tag.m_128365_(key, readPayload(t, in, depth + 1, acc));
                }
                return tag;
            }
            case 11: {
                int[] a = new int[length(in, acc, 24, 4)];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case 12: {
                long[] a = new long[length(in, acc, 24, 8)];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            default: throw new IOException("Invalid tag id: " + type);
        }
    }

    private static int length(DataInput in, NbtAccounter acc, long base, long perElement) throws IOException {
        int n = in.readInt();
        if (n < 0) throw new IOException("Negative length: " + n);
        acc.m_6800_(base + perElement * n);
        return n;
    }

    private static void checkDepth(int depth) {
        if (depth > MAX_DEPTH) throw new RuntimeException("Tried to read NBT tag with too high complexity, depth > " + MAX_DEPTH);
    }
}
