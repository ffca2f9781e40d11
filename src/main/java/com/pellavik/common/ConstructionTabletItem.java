package com.pellavik.common;

import com.pellavik.data.ConstructionTabletData;
import com.pellavik.network.ConstructionTabletNetwork;
import com.pellavik.server.TabletStructureBackups;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Tablet item whose full structure data sits under the "PellaVik" tag on the server, while
 * clients receive only that structure's metadata.
 */
public class ConstructionTabletItem extends Item {
    public ConstructionTabletItem() {
        super(new Properties().m_41503_(256));
    }

    @Nullable
    @Override
    public CompoundTag getShareTag(ItemStack stack) {
        // A stack with no tag shares nothing. Otherwise a new tag is built, so the stack's own tag
        // keeps the full structure.
        CompoundTag full = stack.m_41783_();
        if (full == null) return null;
        CompoundTag copy = new CompoundTag();
        for (String key : full.m_128431_()) {
            if (!key.equals("PellaVik"))
                copy.m_128365_(key, full.m_128423_(key).m_6426_());
        }
        // Only the metadata of the stored structure is sent to clients.
        if (full.m_128441_("PellaVik"))
            copy.m_128365_("PellaVik", ConstructionTabletData.metadata(stack));
        return copy;
    }

    @Override
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) {
        // Sneaking with the tablet does not break blocks.
        return !player.m_6144_();
    }

    /**
     * Runs every inventory tick, server side only. The inventory is marked changed only when
     * recover reports that data was re-attached, so untouched stacks cost no extra work.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Re-attach structure data missing from the stack from the server's persistent backups.
        if (!level.f_46443_ && TabletStructureBackups.recover(stack) && entity instanceof Player player)
            player.m_150109_().m_6596_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Right-clicking the air sends a cancel request, sneaking or not.
        if (level.f_46443_) ConstructionTabletNetwork.request(ConstructionTabletNetwork.Action.CANCEL, hand,
                BlockPos.f_121853_, Direction.UP, "");
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /**
     * The fixed instruction lines always come first. The size line appears only when HasStructure
     * is set, and it passes SizeX, SizeY, SizeZ and BlockCount in that order, which the
     * translation must follow.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.pellavik.bind").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.pellavik.anchor").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("tooltip.pellavik.ritual").m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237115_("tooltip.pellavik.activate").m_130940_(ChatFormatting.GRAY));
        CompoundTag meta = ConstructionTabletData.metadata(stack);
        if (meta.m_128471_("HasStructure"))
            tooltip.add(Component.m_237110_("tooltip.pellavik.size",
                    meta.m_128451_("SizeX"), meta.m_128451_("SizeY"), meta.m_128451_("SizeZ"),
                    meta.m_128451_("BlockCount")).m_130940_(ChatFormatting.GOLD));
    }
}
