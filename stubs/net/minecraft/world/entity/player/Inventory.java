// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots, 4 armour, 1 off hand.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** Slot numbers as the game counts them: main 0..35, armour 36..39, off hand 40. */
    public static final int OFFHAND_SLOT = 40;
    private final List<ItemStack> slots = new ArrayList<>(Collections.nCopies(41, ItemStack.f_41583_));
    public final Player f_35978_;
    /** selected hotbar slot */
    public int f_35977_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected */
    public ItemStack m_36056_() { return slots.get(f_35977_); }
    public ItemStack offhand() { return slots.get(OFFHAND_SLOT); }

    @Override public int m_6643_() { return slots.size(); }
    @Override public ItemStack m_8020_(int slot) { return slots.get(slot); }
    /** setItem */
    public void m_6836_(int slot, ItemStack stack) { slots.set(slot, stack); }
    @Override public boolean m_7983_() { return slots.stream().allMatch(ItemStack::m_41619_); }
    /** setChanged: the menus compare slots with what they last sent, so nothing else is needed. */
    @Override public void m_6596_() {}

    /** add: into the first empty main slot */
    public boolean m_36054_(ItemStack stack) {
        for (int slot = 0; slot < 36; slot++) {
            if (slots.get(slot).m_41619_()) {
                slots.set(slot, stack);
                return true;
            }
        }
        return false;
    }

    /** tick: every stack's inventory tick, the selected one flagged */
    public void m_36068_() {
        for (int slot = 0; slot < slots.size(); slot++) {
            ItemStack stack = slots.get(slot);
            if (!stack.m_41619_())
                stack.m_41720_().m_6883_(stack, f_35978_.m_9236_(), f_35978_, slot, slot == f_35977_);
        }
    }

    /** save */
    public ListTag m_36026_(ListTag out) {
        for (int slot = 0; slot < slots.size(); slot++) {
            if (slots.get(slot).m_41619_()) continue;
            CompoundTag entry = slots.get(slot).m_41739_(new CompoundTag());
            entry.m_128344_("Slot", (byte) slot);
            out.add(entry);
        }
        return out;
    }

    /** load */
    public void m_36035_(ListTag in) {
        Collections.fill(slots, ItemStack.f_41583_);
        for (int i = 0; i < in.size(); i++) {
            CompoundTag entry = in.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < slots.size()) slots.set(slot, ItemStack.m_41712_(entry));
        }
    }
}
