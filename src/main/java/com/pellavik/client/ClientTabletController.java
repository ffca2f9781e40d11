/*
 * Keeps the client's copy of one construction tablet's state and keeps it in step with the server.
 * receive adopts snapshots sent for a tablet held in the stated hand, starts background file saves
 * for the save purposes, and opens or refreshes the PrefabHudScreen; each adopted snapshot is
 * passed on to ClientPreviewHandler. The end-of-tick handler drops that state when the player,
 * f_91073_ or held tablet goes away. While the player is idle, it asks the server for a preview
 * snapshot of a held tablet whose copy is missing or older. All state lives in static fields
 * shared by these handlers and the screen's calls.
 */
package com.pellavik.client;

import com.pellavik.common.ConstructionTabletItem;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.SafeNbt;
import com.pellavik.data.StructureData;
import com.pellavik.file.PrefabFileManager;
import com.pellavik.gui.PrefabHudScreen;
import com.pellavik.network.ConstructionTabletNetwork;

import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Static-only subscriber on the client event bus; the private constructor keeps it from being
 * created.
 */
@Mod.EventBusSubscriber(modid = "pellavik", value = Dist.CLIENT)
public final class ClientTabletController {
    /**
     * Id of the tablet whose snapshot is held, or null when none is; revision, hand, metadata and
     * structure below belong to it.
     */
    @Nullable private static UUID tablet;
    /**
     * -1 while nothing is held.
     */
    private static long revision = -1;
    private static InteractionHand hand = InteractionHand.MAIN_HAND;
    private static CompoundTag metadata = new CompoundTag();
    @Nullable private static StructureData structure;
    /**
     * The tablet and revision last asked for; requestAttempts counts auto requests for that pair,
     * and a new pair restarts the count.
     */
    @Nullable private static UUID requested;
    private static long requestedRevision = -1;
    /**
     * Counts ended client ticks; every throttle below compares against it.
     */
    private static long ticks;
    /**
     * These start values let the first tick pass both throttles: on tick 1, 1 - (-60) = 61 is at
     * least 60 and 1 - (-20) = 21 is at least 20.
     */
    private static long lastAutoRequest = -60;
    private static long lastUserAction = -20;
    private static int observedSlot = -1;
    @Nullable private static UUID observedMain;
    @Nullable private static UUID observedOff;
    private static int requestAttempts;
    /**
     * Kept only as an Object, for an identity check against f_91073_ on each tick.
     */
    @Nullable private static Object world;

    private ClientTabletController() {}

    /**
     * Handles a snapshot from the server, and does nothing unless the stack in broadcastHand
     * carries id. For SAVE_NBT and SAVE_LITEMATIC the snapshot is written to a file in the
     * background, and then, as for any other purpose, it is still considered for adoption below.
     */
    public static void receive(UUID id, long newRevision, InteractionHand broadcastHand, CompoundTag tag,
                               @Nullable StructureData snapshot,
                               ConstructionTabletNetwork.Purpose purpose, String name) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == null || client.f_91073_ == null) return;
        ItemStack visibleStack = client.f_91074_.m_21120_(broadcastHand);
        if (!id.equals(ConstructionTabletData.id(visibleStack))) return;
        if (purpose == ConstructionTabletNetwork.Purpose.SAVE_NBT
                || purpose == ConstructionTabletNetwork.Purpose.SAVE_LITEMATIC) {
            if (snapshot == null) {
                status(Component.m_237115_("gui.pellavik.empty"), true);
                return;
            }
            PrefabFileManager.Format format = purpose == ConstructionTabletNetwork.Purpose.SAVE_LITEMATIC
                    ? PrefabFileManager.Format.LITEMATIC
                    : PrefabFileManager.Format.NBT;
            // A blank name gets a timestamp name: prefab_ followed by the current milliseconds.
            String fileName = name.isBlank() ? "prefab_" + System.currentTimeMillis() : name;
            boolean started = PrefabFileManager.async(
                    () -> PrefabFileManager.save(fileName, format, snapshot),
                    saved -> {
                        status(Component.m_237110_("gui.pellavik.saved", saved), false);
                        if (client.f_91080_ instanceof PrefabHudScreen prefabScreen) {
                            prefabScreen.refreshFiles();
                        }
                    },
                    ClientTabletController::fileError);
            // A false result means no background task was started, and that is reported as busy.
            if (!started) {
                status(Component.m_237115_("gui.pellavik.busy"), true);
            }
        }
        // Ignore snapshots older than the one already held or than the item itself
        if (!id.equals(tablet) || newRevision >= revision) {
            // A snapshot older than the revision stored on the item is stale even for a new id:
            // with the item at 7, a revision of 6 passes the check above but stops here.
            if (newRevision >= ConstructionTabletData.revision(visibleStack)) {
                tablet = id;
                revision = newRevision;
                hand = broadcastHand;
                metadata = tag.m_6426_();
                structure = snapshot;
                world = client.f_91073_;
                // Marks this pair as already requested, with a fresh attempt count, so tick does
                // not ask for it again.
                requested = id;
                requestedRevision = newRevision;
                requestAttempts = 0;
                updatePreview();
                // OPEN opens the screen; other purposes only refresh an open screen that shows
                // this same tablet.
                if (purpose == ConstructionTabletNetwork.Purpose.OPEN) {
                    client.m_91152_(new PrefabHudScreen(id, broadcastHand));
                } else if (client.f_91080_ instanceof PrefabHudScreen prefabScreen && prefabScreen.tabletId().equals(id)) {
                    prefabScreen.snapshotUpdated();
                }
            }
        }
    }

    /**
     * These three read the held state for id only; any other id gets an empty tag, -1 or false.
     */
    public static CompoundTag metadata(UUID id) { return id.equals(tablet) ? metadata.m_6426_() : new CompoundTag(); }
    public static long revision(UUID id) { return id.equals(tablet) ? revision : -1; }
    public static boolean hasStructure(UUID id) { return id.equals(tablet) && structure != null; }

    public static boolean holding(UUID id, InteractionHand inHand) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && id.equals(ConstructionTabletData.id(player.m_21120_(inHand)));
    }

    /**
     * Counts as user activity, which holds back auto preview requests for 20 ticks.
     */
    public static void action(ConstructionTabletNetwork.Action action, InteractionHand inHand, String name) {
        lastUserAction = ticks;
        ConstructionTabletNetwork.request(action, inHand, BlockPos.f_121853_, Direction.UP, name);
    }

    /**
     * Reads and compresses a file in the background, then sends it as an import for the tablet.
     * The revision and connection are captured before the read so that the callback can tell
     * whether either changed in the meantime.
     */
    public static void importFile(String name, UUID id, InteractionHand inHand) {
        if (!holding(id, inHand)) {
            status(Component.m_237115_("gui.pellavik.changed_item"), true);
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        long expected = ConstructionTabletData.revision(client.f_91074_.m_21120_(inHand));
        var connection = client.m_91403_();
        boolean started = PrefabFileManager.async(() -> {
            StructureData imported = PrefabFileManager.read(name);
            return SafeNbt.compress(imported.toNbt());
        }, bytes -> {
            // Only send if the connection, held tablet and its revision are unchanged since the read began
            if (client.m_91403_() != connection || !holding(id, inHand)
                    || ConstructionTabletData.revision(client.f_91074_.m_21120_(inHand)) != expected) {
                status(Component.m_237115_("gui.pellavik.changed_item"), true);
                return;
            }
            ConstructionTabletNetwork.importCompressed(inHand, id, expected, bytes);
            status(Component.m_237110_("gui.pellavik.import_sent", name), false);
        }, ClientTabletController::fileError);
        if (!started) {
            status(Component.m_237115_("gui.pellavik.busy"), true);
        }
    }

    /**
     * Passes the held structure to the preview. It is shown only when the Preview flag is set and
     * an Anchor is present, since the anchor position is read whether or not Anchor exists.
     */
    private static void updatePreview() {
        ClientPreviewHandler.set(structure, BlockPos.m_122022_(metadata.m_128454_("Anchor")),
                metadata.m_128461_("AnchorDimension"), metadata.m_128471_("Preview") && metadata.m_128441_("Anchor"));
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, in the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        ticks++;
        Minecraft client = Minecraft.m_91087_();
        // With no player or no f_91073_, the state is reset, and pending transfers are cleared too
        // if a world was held.
        if (client.f_91074_ == null || client.f_91073_ == null) {
            if (world != null) ConstructionTabletNetwork.clearClientTransfers();
            reset();
            return;
        }
        // A changed f_91073_ instance also clears everything before the checks below run against
        // the new one.
        if (world != null && world != client.f_91073_) {
            ConstructionTabletNetwork.clearClientTransfers();
            reset();
        }
        // The held tablet has left its hand: drop the state and tell an open screen.
        if (tablet != null && !holding(tablet, hand)) {
            reset();
            if (client.f_91080_ instanceof PrefabHudScreen prefabScreen) {
                prefabScreen.setStatus(Component.m_237115_("gui.pellavik.changed_item"), true);
            }
        }
        world = client.f_91073_;
        int selectedSlot = client.f_91074_.m_150109_().f_35977_;
        UUID mainId = ConstructionTabletData.id(client.f_91074_.m_21205_());
        UUID offId = ConstructionTabletData.id(client.f_91074_.m_21206_());
        // A different selected slot, or a different tablet id in either hand, counts as user
        // activity.
        if (observedSlot != selectedSlot
                || !Objects.equals(observedMain, mainId)
                || !Objects.equals(observedOff, offId)) {
            observedSlot = selectedSlot;
            observedMain = mainId;
            observedOff = offId;
            lastUserAction = ticks;
        }
        // When m_90857_ is true for either of these two key mappings, that counts as activity too.
        if (client.f_91066_.f_92095_.m_90857_() || client.f_91066_.f_92096_.m_90857_()) {
            lastUserAction = ticks;
        }
        // Auto-request a preview snapshot only while the player is idle and no tablet screen is open
        if (ticks - lastUserAction < 20 || ticks - lastAutoRequest < 60
                || client.f_91080_ instanceof PrefabHudScreen) {
            return;
        }
        // Hands are tried in enum order, main hand first. Only a tablet with an id, preview on and
        // an anchor dimension equal to the current one qualifies.
        for (InteractionHand candidate : InteractionHand.values()) {
            ItemStack stack = client.f_91074_.m_21120_(candidate);
            if (!(stack.m_41720_() instanceof ConstructionTabletItem)) {
                continue;
            }
            UUID currentId = ConstructionTabletData.id(stack);
            if (currentId == null
                    || !ConstructionTabletData.preview(stack)
                    || !client.f_91073_.m_46472_().m_135782_().toString().equals(ConstructionTabletData.anchorDimension(stack))) {
                continue;
            }
            long currentRevision = ConstructionTabletData.revision(stack);
            // The first qualifying tablet decides: if the held copy is already at least this new,
            // nothing is asked.
            if (Objects.equals(tablet, currentId) && revision >= currentRevision) return;
            if (!Objects.equals(requested, currentId) || requestedRevision != currentRevision) {
                requested = currentId;
                requestedRevision = currentRevision;
                requestAttempts = 0;
            }
            // At most 3 requests go out per id and revision, so a server that never answers is not
            // asked forever.
            if (requestAttempts >= 3) return;
            requestAttempts++;
            lastAutoRequest = ticks;
            // Only one request is sent per tick, for the first qualifying hand.
            ConstructionTabletNetwork.request(ConstructionTabletNetwork.Action.PREVIEW, candidate, BlockPos.f_121853_, Direction.UP, "");
            return;
        }
    }

    /**
     * Leaving the server clears transfers and state, the same as losing the player in tick.
     */
    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        ConstructionTabletNetwork.clearClientTransfers();
        reset();
    }

    /**
     * While a PrefabHudScreen is open, messages with three error keys are also shown as its error
     * status; the event itself is left unchanged.
     */
    @SubscribeEvent
    public static void serverMessage(ClientChatReceivedEvent.System event) {
        if (!(Minecraft.m_91087_().f_91080_ instanceof PrefabHudScreen prefabScreen)) return;
        if (event.getMessage().m_214077_() instanceof TranslatableContents translated) {
            String key = translated.m_237508_();
            if ("message.pellavik.error".equals(key)
                    || "message.pellavik.missing_anchor".equals(key)
                    || "message.pellavik.dimension_mismatch".equals(key)) {
                prefabScreen.setStatus(event.getMessage(), true);
            }
        }
    }

    /**
     * Clears tablet and request state and the preview. ticks, both timestamps and hand are kept,
     * so the throttles carry over a reset.
     */
    private static void reset() {
        tablet = null;
        revision = -1;
        metadata = new CompoundTag();
        structure = null;
        requested = null;
        requestedRevision = -1;
        requestAttempts = 0;
        world = null;
        observedSlot = -1;
        observedMain = null;
        observedOff = null;
        ClientPreviewHandler.clear();
    }

    /**
     * Shows a message on an open PrefabHudScreen, or else sends it to the player through m_5661_;
     * with neither, the message is dropped.
     */
    public static void status(Component message, boolean error) {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91080_ instanceof PrefabHudScreen prefabScreen) {
            prefabScreen.setStatus(message, error);
        } else if (client.f_91074_ != null) {
            client.f_91074_.m_5661_(message, false);
        }
    }

    /**
     * Reports a failed file task, turning the PrefabFileManager.safeError text into a translated
     * detail where the pattern allows.
     */
    public static void fileError(Throwable error) {
        String message = PrefabFileManager.safeError(error);
        // "prefab_abc" becomes the key "gui.pellavik.error.prefab_abc". Text with spaces,
        // capitals or digits is shown literally.
        Component detail = message.matches("prefab_[a-z_]+")
                ? Component.m_237115_("gui.pellavik.error." + message)
                : Component.m_237113_(message);
        status(Component.m_237110_("gui.pellavik.file_error", detail), true);
    }
}
