// Stand-in for Minecraft's net.minecraft.world.level.block.entity.ChestBlockEntity: 27 slots and a custom name.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(27, ItemStack.f_41583_));
    /** The custom name as JSON text, as vanilla stores it. */
    @Nullable private String customName;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.f_58918_, pos, state);
    }

    @Nullable public String customName() { return customName; }
    public void setCustomName(@Nullable String json) { customName = json; }

    @Override
    public void m_142466_(CompoundTag tag) {
        customName = tag.m_128425_("CustomName", 8) ? tag.m_128461_("CustomName") : null;
        Collections.fill(items, ItemStack.f_41583_);
        // A LootTable entry is ignored here, while the game reads it and then skips loading the
        // items.
        ListTag list = tag.m_128437_("Items", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            int slot = entry.m_128445_("Slot") & 255;
            if (slot < items.size()) items.set(slot, ItemStack.m_41712_(entry));
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        if (customName != null) tag.m_128359_("CustomName", customName);
        ListTag list = new ListTag();
        for (int slot = 0; slot < items.size(); slot++) {
            if (items.get(slot).m_41619_()) continue;
            CompoundTag entry = items.get(slot).m_41739_(new CompoundTag());
            entry.m_128344_("Slot", (byte) slot);
            list.add(entry);
        }
        // The game writes an Items list even when it is empty; this stub leaves the key out.
        if (!list.isEmpty()) tag.m_128365_("Items", list);
    }

    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public int m_6643_() { return items.size(); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
}
