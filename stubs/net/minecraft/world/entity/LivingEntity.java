// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: hands and attributes.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /**
     * Nothing writes to this map, so every attribute reads as its default, without the modifiers
     * the game applies, such as those from held items.
     */
    private final Map<Attribute, Double> attributes = new HashMap<>();

    protected LivingEntity(Level level) {
        super(level);
    }

    /** getItemInHand */
    public abstract ItemStack m_21120_(InteractionHand hand);
    /** setItemInHand */
    public abstract void m_21008_(InteractionHand hand, ItemStack stack);
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }

    /** getAttributeValue */
    public double m_21133_(Attribute attribute) { return attributes.getOrDefault(attribute, attribute.m_22082_()); }

    /** broadcastBreakEvent: the break sound and particles are not rebuilt. */
    public void m_21190_(InteractionHand hand) {}
}
