// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: inventory, menus, profile and game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    /** inventoryMenu */
    public final AbstractContainerMenu f_36095_ = new AbstractContainerMenu(inventory);
    /** containerMenu: the inventory, as no other container opens here */
    public AbstractContainerMenu f_36096_ = f_36095_;
    private final GameProfile profile;
    /**
     * Creative mode is one flag set through setCreative, which the game's Player does not have; in
     * the game, the player's game mode decides it.
     */
    private boolean creative;

    protected Player(Level level, GameProfile profile) {
        super(level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }
    /** isCreative */
    public boolean m_7500_() { return creative; }
    public void setCreative(boolean creative) { this.creative = creative; }
    /** mayBuild */
    public boolean m_36326_() { return true; }
    /** displayClientMessage: chat, or the action bar */
    public abstract void m_5661_(Component message, boolean actionBar);

    @Override
    protected double eyeHeight() { return m_6144_() ? 1.27 : 1.62; }

    @Override
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.m_36056_() : inventory.offhand();
    }

    @Override
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        inventory.m_6836_(hand == InteractionHand.MAIN_HAND ? inventory.f_35977_ : Inventory.OFFHAND_SLOT, stack);
    }
}
