/*
 * Drives the construction ritual end to end inside GameTest structures. Each test builds a Fixture
 * holding a ritual brazier, a Source jar, a cleared anchor row and a fake connected player holding
 * a tablet anchored to ANCHOR. The test then starts the ritual through RitualConstructionHandler
 * and calls the brazier ritual's tryTick by hand. Checks read the brazier, the jar's Source,
 * blocks at ANCHOR and the persisted job tag from savedJob, whose Activated and WarmupRemaining
 * keys track activation and warmup. Reload round-trips the job storage and the brazier tile so
 * resumed state must come from saved data, and closing each Fixture and TestPlayer cancels any
 * ritual and removes the player.
 */
package com.pellavik.gametest;

import com.pellavik.common.ModRegistry;
import com.pellavik.config.ModConfig;
import com.pellavik.data.ConstructionTabletData;
import com.pellavik.data.StructureData;
import com.pellavik.ritual.ConstructionJobs;
import com.pellavik.ritual.ConstructionRitual;
import com.pellavik.ritual.RitualConstructionHandler;
import com.pellavik.server.TabletStructureBackups;
import com.hollingsworth.arsnouveau.common.block.RitualBrazierBlock;
import com.hollingsworth.arsnouveau.common.block.tile.RitualBrazierTile;
import com.hollingsworth.arsnouveau.common.block.tile.SourceJarTile;
import com.hollingsworth.arsnouveau.setup.registry.BlockRegistry;
import com.mojang.authlib.GameProfile;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.PacketSendListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Holds only static tests and helpers; every position constant is relative to the test structure
 * and is converted with the helper before touching the level.
 */
@GameTestHolder("pellavik")
@PrefixGameTestTemplate(false)
public final class ConstructionRitualGameTests {
    /**
     * The jar sits one block beside the brazier, and the ritual's Source payments show up as drops
     * in that jar's level; power puts its signal at one neighbour of BRAZIER and TestPlayer stands
     * players at another.
     */
    private static final BlockPos BRAZIER = new BlockPos(2, 1, 2);
    private static final BlockPos JAR = new BlockPos(3, 1, 2);
    /**
     * Structure entries land at ANCHOR plus their offset, as the checks against ANCHOR and its
     * shifted neighbours show; Fixture clears ANCHOR and the next two positions so up to three
     * entries land on known cleared blocks.
     */
    private static final BlockPos ANCHOR = new BlockPos(6, 1, 2);

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void missingSourcePreservesTabletAndFuel(final GameTestHelper helper) {
        // Fixture leaves the jar at zero, so start has no Source to pay and must refuse.
        try (Fixture fixture = new Fixture(helper, simpleStructure())) {
            requireDefaults(helper);
            // Snapshot taken before start so the comparison below catches any change the rejected
            // start makes to the held tablet.
            final ItemStack before = fixture.tablet.m_41777_();
            RitualConstructionHandler.start(fixture.player, fixture.tablet, fixture.brazier);
            // A refused start must install no ritual at all, not even a pending one.
            helper.m_246336_(fixture.brazier.ritual == null, "An unpaid ritual was installed");
            helper.m_246336_(ItemStack.m_41728_(before, fixture.tablet), "Rejected ritual changed the tablet");
            // ANCHOR must still hold the block Fixture cleared it to.
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void sourceGatesEachBlockAndSavedJobResumes(final GameTestHelper helper) {
        try (Fixture fixture = new Fixture(helper, simpleStructure())) {
            requireDefaults(helper);
            final int startup = ModConfig.SOURCE_START_COST.get();
            final int each = ModConfig.SOURCE_PER_BLOCK.get();
            final int warmup = ModConfig.RITUAL_WARMUP_TICKS.get();
            // Funds exactly startup plus one block; for example, with startup 10 and each 5 the
            // jar holds 15, drops to 5 once started, and reaches 0 after the first block, so the
            // second block has to wait for a refill.
            fixture.jar.setSource(startup + each);
            RitualConstructionHandler.start(fixture.player, fixture.tablet, fixture.brazier);
            helper.m_246336_(fixture.brazier.ritual instanceof ConstructionRitual,
                    "Custom ritual was not installed");
            helper.m_246336_(!fixture.brazier.ritual.isRunning(),
                    "Inserting a tablet lit the brazier without an empty-hand click");
            // Ticking a ritual that has not been activated, even for warmup + 2 ticks, must
            // neither build, charge more, nor count WarmupRemaining down.
            fixture.tick(warmup + 2);
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            helper.m_246336_(fixture.jar.getSource() == each,
                    "Waiting charged Source beyond the startup payment");
            helper.m_246336_(!fixture.savedJob().m_128471_("Activated")
                            && fixture.savedJob().m_128451_("WarmupRemaining") == warmup,
                    "The waiting ritual began consuming its warmup before activation");

            // Reload while waiting: the job tag alone must bring back a ritual that is neither
            // running nor done.
            fixture.reload();
            helper.m_246336_(!fixture.brazier.ritual.isRunning() && !fixture.brazier.ritual.isDone(),
                    "Reload discarded the waiting ritual");
            // Only the empty-hand click by the owner activates; start by itself left the ritual
            // waiting.
            fixture.activate();
            helper.m_246336_(fixture.brazier.ritual.isRunning(),
                    "Ars's empty-hand brazier interaction did not activate the saved ritual");
            helper.m_246336_(fixture.brazier.m_58900_().m_61143_(RitualBrazierBlock.LIT),
                    "Ars did not light the activated brazier");
            // Integer half of the warmup; with warmup 5 this is 2, so WarmupRemaining must read 3
            // in the persisted job, and requireDefaults keeps it at least 1.
            final int elapsedWarmup = warmup / 2;
            fixture.tick(elapsedWarmup);
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            helper.m_246336_(fixture.savedJob().m_128471_("Activated")
                            && fixture.savedJob().m_128451_("WarmupRemaining") == warmup - elapsedWarmup,
                    "Active warmup progress was not saved");

            fixture.reload();
            // Finishing exactly the remaining ticks after reload must still build nothing; if
            // reload had restarted the countdown, WarmupRemaining would not be 0 here.
            fixture.tick(warmup - elapsedWarmup);
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            helper.m_246336_(fixture.jar.getSource() == each,
                    "Activation/reload charged startup twice or built during warmup");
            helper.m_246336_(fixture.savedJob().m_128451_("WarmupRemaining") == 0,
                    "Reload restarted the warmup countdown");

            // First tick after warmup places the first entry at ANCHOR and spends the last `each`
            // Source, leaving the second position empty.
            fixture.brazier.ritual.tryTick(fixture.brazier);
            helper.m_177208_(Blocks.f_50069_, ANCHOR);
            helper.m_177208_(Blocks.f_50016_, ANCHOR.m_122029_());
            helper.m_246336_(fixture.jar.getSource() == 0, "First block cost was not paid exactly once");

            // Reload with an empty jar: the next tick must not place the second entry, showing
            // each block is gated on Source.
            fixture.reload();
            fixture.brazier.ritual.tryTick(fixture.brazier);
            helper.m_177208_(Blocks.f_50016_, ANCHOR.m_122029_());
            // Refilling only `each` means a repeated startup charge would leave the second entry
            // unbuilt or the jar nonzero.
            fixture.jar.setSource(each);
            // Two ticks are given before checking both the second entry and isDone.
            fixture.brazier.ritual.tryTick(fixture.brazier);
            fixture.brazier.ritual.tryTick(fixture.brazier);
            helper.m_177208_(Blocks.f_50069_, ANCHOR.m_122029_());
            helper.m_246336_(fixture.jar.getSource() == 0,
                    "Resuming repeated startup payment or gave a free block");
            helper.m_246336_(fixture.brazier.ritual.isDone(), "Resumed ritual did not finish");
            // With CONSUME_TABLET off and TABLET_DAMAGE 0, as requireDefaults demands, the
            // finished ritual must leave the held tablet's count and damage reading as they were.
            helper.m_246336_(fixture.tablet.m_41613_() == 1 && fixture.tablet.m_41773_() == 0,
                    "Default ritual consumed its tablet");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void protectionAndCollisionSkipWhileBlockEntityRestores(final GameTestHelper helper) {
        // Chest block-entity tag with a custom name the restore check later searches for.
        final CompoundTag chestNbt = new CompoundTag();
        chestNbt.m_128359_("id", "minecraft:chest");
        chestNbt.m_128359_("CustomName", "\"Preserved chest\"");
        // Chest state with one property set to EAST; the level state is later compared for exact
        // equality with this value.
        final BlockState chestState = Blocks.f_50087_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.EAST);
        // Three entries in a row: offset 0 is denied by PlacementDenial, offset 1 is the chest,
        // and offset 2 collides with the block placed at ANCHOR offset 2 before start.
        final StructureData structure = new StructureData(3, 1, 1, List.of(
                new StructureData.BlockEntry(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null),
                new StructureData.BlockEntry(BlockPos.f_121853_.m_122029_(), chestState, chestNbt),
                new StructureData.BlockEntry(BlockPos.f_121853_.m_122030_(2), Blocks.f_50069_.m_49966_(), null)),
                "Protection", "GameTest", 1L, "1.0.1");
        try (Fixture fixture = new Fixture(helper, structure)) {
            // The denial is given the absolute level position, because the event reports level
            // coordinates.
            final PlacementDenial denial = new PlacementDenial(helper.m_177449_(ANCHOR));
            // Registered only around this test's body and unregistered in finally, so a failed
            // check cannot leave it cancelling placements for other tests.
            MinecraftForge.EVENT_BUS.register(denial);
            try {
                requireDefaults(helper);
                // Pre-occupies the third target so that entry has to be skipped; FORCE_REPLACE is
                // off per requireDefaults.
                helper.m_177245_(ANCHOR.m_122030_(2), Blocks.f_50075_);
                // Funds startup plus one block, so only the chest can be paid for and the two
                // skipped entries must cost nothing.
                fixture.jar.setSource(ModConfig.SOURCE_START_COST.get() + ModConfig.SOURCE_PER_BLOCK.get());
                RitualConstructionHandler.start(fixture.player, fixture.tablet, fixture.brazier);
                helper.m_246336_(fixture.brazier.ritual instanceof ConstructionRitual,
                        "Custom ritual was not installed");
                fixture.activate();
                fixture.tick(ModConfig.RITUAL_WARMUP_TICKS.get());
                fixture.brazier.ritual.tryTick(fixture.brazier);
                fixture.brazier.ritual.tryTick(fixture.brazier);

                // The denied position stays as Fixture cleared it and the occupied one keeps the
                // pre-placed block.
                helper.m_177208_(Blocks.f_50016_, ANCHOR);
                helper.m_177208_(Blocks.f_50075_, ANCHOR.m_122030_(2));
                helper.m_246336_(helper.m_177100_().m_8055_(helper.m_177449_(ANCHOR.m_122029_()))
                        .equals(chestState), "Chest BlockState did not restore");
                final CompoundTag restored = helper.m_177100_()
                        .m_7702_(helper.m_177449_(ANCHOR.m_122029_())).m_187480_();
                helper.m_246336_(restored.m_128461_("CustomName").contains("Preserved chest"),
                        "Allowed block-entity NBT was lost");
                // The restored tag's x must equal the chest's level x, so the saved coordinates
                // were rewritten for the new position.
                helper.m_246336_(restored.m_128451_("x") == helper.m_177449_(ANCHOR.m_122029_()).m_123341_(),
                        "Block-entity coordinates were not relocated");
                // Exactly one block was paid: a charge for a skipped entry would go below zero, a
                // free chest would leave `each` behind.
                helper.m_246336_(fixture.jar.getSource() == 0,
                        "Skipped blocks were charged or restored block was free");
                helper.m_177412_();
            } finally {
                MinecraftForge.EVENT_BUS.unregister(denial);
            }
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void destroyingWaitingOrWarmingBrazierDoesNotDuplicateTablet(final GameTestHelper helper) {
        // Checked once before the loop, since both passes depend on the same config.
        requireDefaults(helper);
        // First pass leaves the ritual waiting; the second activates it and ticks once into
        // warmup. Each pass gets its own Fixture, which re-places the brazier and clears the
        // anchor.
        for (final boolean activate : List.of(false, true)) {
            try (Fixture fixture = new Fixture(helper, simpleStructure())) {
                // Only the startup cost is funded, which is enough to start.
                fixture.jar.setSource(ModConfig.SOURCE_START_COST.get());
                RitualConstructionHandler.start(fixture.player, fixture.tablet, fixture.brazier);
                helper.m_246336_(fixture.brazier.ritual instanceof ConstructionRitual,
                        "Custom ritual was not installed");
                if (activate) {
                    fixture.activate();
                    fixture.tick(1);
                }

                // Breaks the brazier through the brazier block's method with the owner as the
                // breaker, without going through a real client.
                final BlockPos position = helper.m_177449_(BRAZIER);
                ((RitualBrazierBlock) BlockRegistry.RITUAL_BLOCK.get()).m_5707_(
                        helper.m_177100_(), position,
                        helper.m_177100_().m_8055_(position), fixture.player);
                helper.m_246336_(fixture.brazier.ritual.isDone(), "Destroyed ritual was not cancelled");
                // The tablet stayed in the player's hand during the ritual, so after cancellation
                // it must still be there with count 1.
                helper.m_246336_(fixture.tablet.m_41613_() == 1, "Default tablet was lost on cancellation");
                // Looks for item entities within 2 blocks of the brazier; any construction tablet
                // among them would be a second copy next to the one still held.
                helper.m_246336_(helper.m_177100_().m_45976_(ItemEntity.class,
                        new AABB(position).m_82400_(2.0)).stream().noneMatch(entity ->
                        entity.m_32055_().m_150930_(ModRegistry.CONSTRUCTION_TABLET.get())),
                        "Breaking a waiting/warming brazier duplicated a construction tablet");
                helper.m_177208_(Blocks.f_50016_, ANCHOR);
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void onlyOwnerCanActivateAndRedstonePausesWarmup(final GameTestHelper helper) {
        // Both resources are closed in reverse order when the block ends, the extra player first.
        try (Fixture fixture = new Fixture(helper, simpleStructure());
             TestPlayer other = new TestPlayer(helper)) {
            requireDefaults(helper);
            final int each = ModConfig.SOURCE_PER_BLOCK.get();
            // Funds startup plus both blocks, so after starting, exactly each * 2 should remain
            // until building.
            fixture.jar.setSource(ModConfig.SOURCE_START_COST.get() + each * 2);
            RitualConstructionHandler.start(fixture.player, fixture.tablet, fixture.brazier);
            helper.m_246336_(fixture.brazier.ritual instanceof ConstructionRitual,
                    "Custom ritual was not installed");

            // A click from a second player, who is not the job's owner, must neither start the
            // ritual nor mark the job Activated.
            fixture.useBrazier(other.player);
            helper.m_246336_(!fixture.brazier.ritual.isRunning()
                            && !fixture.savedJob().m_128471_("Activated"),
                    "A different player activated the owner's pending ritual");
            // Powered brazier: even the owner's empty-hand click must be refused.
            fixture.power(true);
            fixture.activate();
            helper.m_246336_(!fixture.brazier.ritual.isRunning(),
                    "A powered brazier accepted activation");
            // Ticks while activation was refused must leave WarmupRemaining at the full configured
            // warmup.
            fixture.tick(5);
            helper.m_246336_(fixture.savedJob().m_128451_("WarmupRemaining")
                            == ModConfig.RITUAL_WARMUP_TICKS.get(),
                    "Rejected activation advanced warmup");
            fixture.power(false);
            fixture.activate();
            helper.m_246336_(fixture.brazier.ritual.isRunning(),
                    "Owner could not activate after removing redstone power");
            // One active tick, then the remaining count is recorded so the powered pause can be
            // compared against it.
            fixture.tick(1);
            final int remaining = fixture.savedJob().m_128451_("WarmupRemaining");
            fixture.power(true);
            // Five powered ticks must not change WarmupRemaining.
            fixture.tick(5);
            helper.m_246336_(fixture.savedJob().m_128451_("WarmupRemaining") == remaining,
                    "Redstone failed to pause active warmup");
            helper.m_246336_(fixture.jar.getSource() == each * 2,
                    "Blocked activation or paused warmup consumed Source");
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            fixture.power(false);
            // After power is removed, exactly the remaining ticks finish warmup without building;
            // the two ticks after that place both entries.
            fixture.tick(remaining);
            helper.m_177208_(Blocks.f_50016_, ANCHOR);
            fixture.tick(2);
            helper.m_177208_(Blocks.f_50069_, ANCHOR);
            helper.m_177208_(Blocks.f_50069_, ANCHOR.m_122029_());
            helper.m_246336_(fixture.brazier.ritual.isDone(),
                    "Unpowered ritual did not resume and complete");
            helper.m_246336_(fixture.jar.getSource() == 0,
                    "Resumed ritual charged an incorrect Source amount");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 100)
    public static void creativeMetadataRoundTripRecoversAfterBackupReload(final GameTestHelper helper) {
        final CompoundTag chestNbt = new CompoundTag();
        chestNbt.m_128359_("id", "minecraft:chest");
        chestNbt.m_128359_("CustomName", "\"Creative recovery\"");
        final StructureData structure = new StructureData(1, 1, 1, List.of(
                new StructureData.BlockEntry(BlockPos.f_121853_, Blocks.f_50087_.m_49966_(), chestNbt)),
                "Creative backup", "GameTest", 2L, "1.0.1");
        // Gives a prefab tablet a structure and remembers its revision so later checks can compare
        // it.
        final ItemStack original = new ItemStack(ModRegistry.PREFAB_CONSTRUCTION_TABLET.get());
        ConstructionTabletData.setStructure(original, structure);
        final long revision = ConstructionTabletData.revision(original);
        // The share tag is what gets sent to clients; it must hold no Structure key under the
        // PellaVik compound.
        final CompoundTag shareTag = original.m_41720_().getShareTag(original);
        helper.m_246336_(!shareTag.m_128469_("PellaVik").m_128441_("Structure"),
                "Vanilla item packet exposed the large payload");
        // Builds a fresh item from the share tag alone, so it carries metadata but no structure.
        final ItemStack returned = new ItemStack(original.m_41720_());
        returned.m_41720_().readShareTag(returned, shareTag.m_6426_());
        helper.m_246336_(ConstructionTabletData.structure(returned) == null,
                "Fixture should imitate a metadata-only creative packet");
        // recover returns true when it filled the structure back in from TabletStructureBackups.
        helper.m_246336_(TabletStructureBackups.recover(returned),
                "Trusted backup did not restore the creative item");
        helper.m_246336_(structure.equals(ConstructionTabletData.structure(returned)),
                "Recovered BlockState or block-entity data differs");
        helper.m_246336_(ConstructionTabletData.revision(returned) == revision,
                "Hidden payload recovery changed the visible revision");
        // A second recover on a complete item must return false.
        helper.m_246336_(!TabletStructureBackups.recover(returned),
                "Complete items should need no further copying");

        final MinecraftServer server = helper.m_177100_().m_7654_();
        // Serialises the backup data and stores a freshly loaded copy under STORAGE_NAME, so
        // recovery below has to work from what was saved.
        final CompoundTag saved = TabletStructureBackups.get(server).m_7176_(new CompoundTag());
        server.m_129783_().m_8895_().m_164855_(
                TabletStructureBackups.STORAGE_NAME, TabletStructureBackups.load(saved));
        final ItemStack afterReload = new ItemStack(original.m_41720_());
        afterReload.m_41720_().readShareTag(afterReload, shareTag.m_6426_());
        helper.m_246336_(TabletStructureBackups.recover(afterReload),
                "Persisted backup was unavailable after world-data reload");
        helper.m_246336_(structure.equals(ConstructionTabletData.structure(afterReload)),
                "Persisted backup changed the structure");
        helper.m_177412_();
    }


    /**
     * The protection test registers this listener only while its assertions run.
     */
    public static final class PlacementDenial {
        /**
         * Absolute level position whose placement is cancelled.
         */
        private final BlockPos target;

        PlacementDenial(final BlockPos target) {
            this.target = target;
        }

        @SubscribeEvent
        public void deny(final BlockEvent.EntityPlaceEvent event) {
            // Only an exact position match is cancelled; every other placement in the test goes
            // ahead.
            if (event.getPos().equals(target)) {
                event.setCanceled(true);
            }
        }
    }

    /**
     * Fails up front if config differs from what the expected numbers assume: positive costs so a
     * charge can be told from a free block, and at least two warmup ticks so warmup / 2 is at
     * least 1. It also requires no force replace, no tablet consumption, zero damage and zero
     * fuel.
     */
    private static void requireDefaults(final GameTestHelper helper) {
        helper.m_246336_(ModConfig.SOURCE_START_COST.get() > 0
                        && ModConfig.SOURCE_PER_BLOCK.get() > 0,
                "GameTests require positive default Source costs");
        helper.m_246336_(ModConfig.RITUAL_WARMUP_TICKS.get() >= 2,
                "GameTests require at least two warmup ticks");
        helper.m_246336_(!ModConfig.FORCE_REPLACE.get() && !ModConfig.CONSUME_TABLET.get()
                        && ModConfig.TABLET_DAMAGE.get() == 0 && ModConfig.FUEL_COUNT.get() == 0,
                "GameTests require default replacement and tablet/fuel policies");
    }

    /**
     * Two identical entries at offset zero and the next position, in a 2 by 1 by 1 box.
     */
    private static StructureData simpleStructure() {
        return new StructureData(2, 1, 1, List.of(
                new StructureData.BlockEntry(BlockPos.f_121853_, Blocks.f_50069_.m_49966_(), null),
                new StructureData.BlockEntry(BlockPos.f_121853_.m_122029_(), Blocks.f_50069_.m_49966_(), null)),
                "Source test", "GameTest", 1L, "1.0.1");
    }

    /**
     * Owns the brazier, jar, player and tablet for one test; close cancels any ritual and removes
     * the player, so it is always used in try-with-resources.
     */
    private static final class Fixture implements AutoCloseable {
        final GameTestHelper helper;
        final ServerPlayer player;
        final RitualBrazierTile brazier;
        final SourceJarTile jar;
        final ItemStack tablet;
        final TestPlayer connectedPlayer;

        Fixture(final GameTestHelper helper, final StructureData structure) {
            this.helper = helper;
            // Clearing the position first means each Fixture, including the loop's second pass,
            // starts from a newly placed brazier.
            helper.m_177245_(BRAZIER, Blocks.f_50016_);
            helper.m_177245_(BRAZIER, BlockRegistry.RITUAL_BLOCK.get());
            helper.m_177245_(JAR, BlockRegistry.SOURCE_JAR.get());
            for (int i = 0; i < 3; ++i) {
                helper.m_177245_(ANCHOR.m_122030_(i), Blocks.f_50016_);
            }
            brazier = (RitualBrazierTile) helper.m_177100_()
                    .m_7702_(helper.m_177449_(BRAZIER));
            jar = (SourceJarTile) helper.m_177100_().m_7702_(helper.m_177449_(JAR));
            // Jar starts empty; each test funds it to the exact amount its checks expect.
            jar.setSource(0);
            connectedPlayer = new TestPlayer(helper);
            player = connectedPlayer.player;
            tablet = new ItemStack(ModRegistry.CONSTRUCTION_TABLET.get());
            ConstructionTabletData.setStructure(tablet, structure);
            // Anchors the tablet at the absolute ANCHOR position in this level's dimension id.
            ConstructionTabletData.anchor(tablet, helper.m_177449_(ANCHOR),
                    helper.m_177100_().m_46472_().m_135782_().toString());
            // Place the tablet in the player's main hand.
            player.m_21008_(InteractionHand.MAIN_HAND, tablet);
        }

        void activate() {
            // Select an empty hotbar slot so the brazier is used with an empty main hand.
            player.m_150109_().f_35977_ = 1;
            // Slot 1 must be empty, while the tablet stays in the slot it was placed in.
            helper.m_246336_(player.m_21205_().m_41619_(),
                    "Activation fixture did not select an empty hand");
            useBrazier(player);
        }

        /**
         * Calls the brazier block directly as a main-hand use by actor, with a hit result aimed at
         * pos facing up.
         */
        void useBrazier(final ServerPlayer actor) {
            final BlockPos pos = helper.m_177449_(BRAZIER);
            ((RitualBrazierBlock) BlockRegistry.RITUAL_BLOCK.get()).m_6227_(
                    helper.m_177100_().m_8055_(pos), helper.m_177100_(), pos, actor,
                    InteractionHand.MAIN_HAND,
                    new BlockHitResult(Vec3.m_82512_(pos), Direction.UP, pos, false));
        }

        /**
         * Drives the ritual without world ticks so counts are exact; brazier.ritual must be
         * non-null.
         */
        void tick(final int count) {
            for (int i = 0; i < count; ++i) {
                brazier.ritual.tryTick(brazier);
            }
        }

        /**
         * Serialises the job storage and returns the compound in Jobs whose Owner matches this
         * player's UUID and whose Brazier matches the brazier's packed position; 10 is the NBT
         * compound tag type.
         */
        CompoundTag savedJob() {
            final ListTag jobs = ConstructionJobs.get(helper.m_177100_().m_7654_())
                    .m_7176_(new CompoundTag()).m_128437_("Jobs", 10);
            for (int i = 0; i < jobs.size(); ++i) {
                final CompoundTag job = jobs.m_128728_(i);
                if (job.m_128342_("Owner").equals(player.m_20148_())
                        && job.m_128454_("Brazier") == brazier.m_58899_().m_121878_()) {
                    return job;
                }
            }
            // No matching job is a test failure, not a null result.
            throw new AssertionError("Expected persisted construction job was missing");
        }

        void reload() {
            // Under 4096 characters shows the tile's update tag stays small, with the structure
            // kept in the job storage.
            final CompoundTag savedTile = brazier.m_187480_();
            helper.m_246336_(savedTile.toString().length() < 4096,
                    "Brazier update data contains the structure payload");
            final MinecraftServer server = helper.m_177100_().m_7654_();
            final CompoundTag savedJobs = ConstructionJobs.get(server)
                    .m_7176_(new CompoundTag());
            // Jobs are replaced before the tile reads its tag, so anything the tile looks up on
            // load sees the reloaded jobs.
            server.m_129783_().m_8895_().m_164855_("pellavik_construction_jobs",
                    ConstructionJobs.load(savedJobs));
            brazier.m_142466_(savedTile);
        }

        void power(final boolean powered) {
            final BlockPos signal = BRAZIER.m_122024_();
            // Places the signal block or clears it, then notifies the brazier block of the change
            // at that neighbour.
            helper.m_177245_(signal, powered ? Blocks.f_50330_ : Blocks.f_50016_);
            final BlockPos pos = helper.m_177449_(BRAZIER);
            ((RitualBrazierBlock) BlockRegistry.RITUAL_BLOCK.get()).m_6861_(
                    helper.m_177100_().m_8055_(pos), helper.m_177100_(), pos,
                    Blocks.f_50330_, helper.m_177449_(signal), false);
            // The brazier's isOff flag must match the requested power state, or later activation
            // checks would be meaningless.
            helper.m_246336_(brazier.isOff == powered,
                    "Ars brazier did not receive the redstone state");
        }

        @Override
        public void close() {
            // Cancels any ritual left on the brazier so a failed test does not keep one running.
            if (brazier.ritual != null) {
                brazier.ritual.onDestroy();
            }
            connectedPlayer.close();
        }
    }

    private static final class TestPlayer implements AutoCloseable {
        final GameTestHelper helper;
        final ServerPlayer player;
        final EmbeddedChannel channel;

        TestPlayer(final GameTestHelper helper) {
            this.helper = helper;
            // Both packet-taking overrides are empty, so packets handed to this connection are
            // dropped.
            final Connection connection = new Connection(PacketFlow.SERVERBOUND) {
                @Override
                public void m_129512_(final Packet<?> packet) {
                }

                @Override
                public void m_243124_(
                        final Packet<?> packet, final PacketSendListener listener) {
                }

                @Override
                public boolean m_129531_() {
                    return true;
                }
            };
            // The embedded channel gives the connection a pipeline without a real socket; close
            // releases it.
            channel = new EmbeddedChannel(connection);
            // Switches the connection to PLAY before login.
            connection.m_129498_(ConnectionProtocol.PLAY);
            // A random UUID and an 8-character prefix keep two players in one test distinct.
            final UUID id = UUID.randomUUID();
            player = new ServerPlayer(helper.m_177100_().m_7654_(), helper.m_177100_(),
                    new GameProfile(id, "str-" + id.toString().substring(0, 8)));
            try {
                // Register the player through the normal server login path.
                helper.m_177100_().m_7654_().m_6846_()
                        .m_11261_(connection, player);
            } catch (final RuntimeException exception) {
                // PlayerList may register before login packets fail; leave no fixture behind.
                if (helper.m_177100_().m_7654_().m_6846_()
                        .m_11259_(player.m_20148_()) == player) {
                    helper.m_177100_().m_7654_().m_6846_().m_11286_(player);
                }
                // Releases the channel before rethrowing so a failed login leaves nothing open.
                channel.finishAndReleaseAll();
                throw exception;
            }
            // Stands the player at the centre of the block beside the brazier.
            final BlockPos position = helper.m_177449_(BRAZIER.m_122019_());
            player.m_6034_(position.m_123341_() + 0.5, position.m_123342_(),
                    position.m_123343_() + 0.5);
        }

        @Override
        public void close() {
            // Removes the player from the server's player list, then releases the channel.
            helper.m_177100_().m_7654_().m_6846_().m_11286_(player);
            channel.finishAndReleaseAll();
        }
    }

}
