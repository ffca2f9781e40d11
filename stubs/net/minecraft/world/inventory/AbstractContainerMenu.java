// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: sends changed slots to the client.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ObjIntConsumer;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class AbstractContainerMenu {
    private final Container container;
    private final List<ItemStack> lastSent = new ArrayList<>();
    private ObjIntConsumer<ItemStack> synchronizer = (stack, slot) -> {};

    public AbstractContainerMenu(Container container) {
        this.container = container;
    }

    /** setSynchronizer: on the server, what sends a slot to the player's client. */
    public void m_150399_(ObjIntConsumer<ItemStack> synchronizer) {
        this.synchronizer = synchronizer;
        lastSent.clear();
    }

    /** broadcastChanges: each slot that differs from what was last sent goes out again. */
    public void m_38946_() {
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            ItemStack current = container.m_8020_(slot);
            if (slot < lastSent.size() && ItemStack.m_41728_(lastSent.get(slot), current)) continue;
            while (lastSent.size() <= slot) lastSent.add(ItemStack.f_41583_);
            lastSent.set(slot, current.m_41777_());
            synchronizer.accept(current, slot);
        }
    }
}
