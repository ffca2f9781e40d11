package com.pellavik.common;

import com.pellavik.network.ConstructionTabletNetwork;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Prefab variant of the construction tablet that inherits the share tag, the sneaking rule, backup
 * recovery and the base tooltip. Only the air right-click and the tooltip change: the client sends
 * an OPEN_HUD request instead of CANCEL, and one prefab line is appended.
 */
public final class PrefabConstructionTabletItem extends ConstructionTabletItem {
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // No block is targeted, so the origin position, UP and an empty string fill the
        // block-related arguments.
        if (level.f_46443_) ConstructionTabletNetwork.request(ConstructionTabletNetwork.Action.OPEN_HUD, hand,
                BlockPos.f_121853_, Direction.UP, "");
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The parent lines come first, so the prefab line always ends the tooltip.
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.pellavik.prefab"));
    }
}
