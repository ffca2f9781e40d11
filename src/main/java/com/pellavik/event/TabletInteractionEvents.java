/*
 * Turns block clicks made with a ConstructionTabletItem in the event's item stack into
 * ConstructionTabletNetwork requests and cancels the normal interaction. Left clicks act only when
 * the player's m_6144_ check passes, and they send BIND_ONE. Right clicks send BIND_TWO or ANCHOR,
 * except in one off-hand brazier case. Requests are sent only where the level's f_46443_ flag is
 * true, and each carries the event's hand, position and face with an empty string.
 */
package com.pellavik.event;

import com.pellavik.common.ConstructionTabletItem;
import com.pellavik.network.ConstructionTabletNetwork;
import com.pellavik.ritual.ConstructionRitual;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge registers this class on the event bus for mod id pellavik, and its handlers are static so
 * they can be called without an instance.
 */
@Mod.EventBusSubscriber(modid = "pellavik")
public final class TabletInteractionEvents {
    @SubscribeEvent
    public static void leftClick(PlayerInteractEvent.LeftClickBlock event) {
        if (!(event.getItemStack().m_41720_() instanceof ConstructionTabletItem)) {
            return;
        }
        // If the m_6144_ check fails, the event is left uncancelled, so the block responds to the
        // click as it normally would.
        if (!event.getEntity().m_6144_()) {
            return;
        }
        event.setCanceled(true);
        // The event is cancelled on both sides. A request goes out only on the f_46443_ side and
        // only for the START action, so any other action value sends nothing.
        if (event.getLevel().f_46443_ && event.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) {
            ConstructionTabletNetwork.request(ConstructionTabletNetwork.Action.BIND_ONE,
                    event.getHand(), event.getPos(), event.getFace(), "");
        }
    }

    @SubscribeEvent
    public static void rightClick(PlayerInteractEvent.RightClickBlock event) {
        if (!(event.getItemStack().m_41720_() instanceof ConstructionTabletItem)) {
            return;
        }
        // Unlike a left click, every right click with the tablet is cancelled and reported as
        // SUCCESS, whether or not a request follows.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The skip applies only when all of these hold: the tablet is in the off hand, the
        // main-hand stack passes m_41619_, m_6144_ is false, and the clicked block entity is a
        // RitualBrazierTile running a ConstructionRitual.
        if (event.getHand() == InteractionHand.OFF_HAND
                && event.getEntity().m_21205_().m_41619_()
                && !event.getEntity().m_6144_()
                && event.getLevel().m_7702_(event.getPos())
                instanceof RitualBrazierTile brazier
                && brazier.ritual instanceof ConstructionRitual) {
            // An off-hand tablet on a construction ritual brazier sends no tablet action.
            return;
        }
        // The request is sent only on the client side. Sneaking chooses BIND_TWO instead of
        // ANCHOR.
        if (event.getLevel().f_46443_) {
            ConstructionTabletNetwork.request(event.getEntity().m_6144_()
                            ? ConstructionTabletNetwork.Action.BIND_TWO
                            : ConstructionTabletNetwork.Action.ANCHOR,
                    event.getHand(), event.getPos(), event.getFace(), "");
        }
    }
}
