// Stand-in for Minecraft's net.minecraft.nbt.ListTag: an ordered list of tags sharing one type (type 9).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public byte m_7060_() { return 9; }

    /** Element type id, 0 while the list is empty. */
    public byte m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    /** Compound at the index, or a fresh empty one so callers can read defaults without checks. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag c ? c : new CompoundTag();
    }

    @Override public Tag get(int index) { return list.get(index); }
    @Override public int size() { return list.size(); }

    @Override public Tag set(int index, Tag tag) {
        // Replacing the only element may change the type; otherwise it must match the others.
        if (list.size() != 1) checkType(tag);
        else Objects.requireNonNull(tag);
        return list.set(index, tag);
    }

    @Override public void add(int index, Tag tag) {
        checkType(tag);
        list.add(index, tag);
    }

    @Override public Tag remove(int index) { return list.remove(index); }

    private void checkType(Tag tag) {
        if (Objects.requireNonNull(tag).m_7060_() == 0) throw new UnsupportedOperationException("Cannot add an end tag to a list");
        if (!list.isEmpty() && tag.m_7060_() != m_7264_())
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.m_7060_() + " to list of " + m_7264_());
    }

    @Override public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(m_7264_());
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }

    // AbstractList already supplies element-wise equals/hashCode, but it would accept any List.
    @Override public boolean equals(Object o) { return o instanceof ListTag l && list.equals(l.list); }
    @Override public int hashCode() { return list.hashCode(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) b.append(i == 0 ? "" : ",").append(list.get(i));
        return b.append(']').toString();
    }
}
