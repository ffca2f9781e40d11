// Stand-in for Minecraft's net.minecraft.world.item.Item (with Forge's IForgeItem share-tag hooks).
package net.minecraft.world.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    private final int maxDamage;

    public Item(Properties properties) {
        this.maxDamage = properties.maxDamage;
    }

    @Override public Item m_5456_() { return this; }
    /** getMaxDamage */
    public int m_41462_() { return maxDamage; }

    /** getDescriptionId */
    public String m_5524_() {
        var id = BuiltInRegistries.f_257033_.m_7981_(this);
        return "item." + id.m_135827_() + "." + id.m_135815_();
    }

    /** getName */
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5524_()); }
    /** getDefaultInstance */
    public ItemStack m_7968_() { return new ItemStack(this); }

    /** Forge: the tag sent to clients in item packets. */
    @Nullable public CompoundTag getShareTag(ItemStack stack) { return stack.m_41783_(); }
    /** Forge: applies a received share tag to the client's stack. */
    public void readShareTag(ItemStack stack, @Nullable CompoundTag tag) { stack.m_41751_(tag); }

    /** canAttackBlock */
    public boolean m_6777_(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    /** inventoryTick */
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {}

    /** use */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // This always passes, where the game's default use starts eating first when the item is
        // edible.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    /** appendHoverText */
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {}

    public static class Properties {
        int maxDamage;

        /** durability */
        public Properties m_41503_(int durability) {
            // Only the durability is kept. The game's durability also sets the stack size to 1,
            // and this stub has no stack size at all.
            maxDamage = durability;
            return this;
        }
    }
}
