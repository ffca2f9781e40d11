// Stand-in for Minecraft's net.minecraft.world.level.Level: block and block-entity storage, build height -64..319.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor, BlockAndTintGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    /**
     * Every dimension gets the same range, y -64 to 319; in the game, each dimension's type sets
     * the range, and the nether runs from 0 to 255.
     */
    private static final int MIN_Y = -64, HEIGHT = 384;

    /** isClientSide */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Storage storage;

    /** What a dimension holds; the client's level reads the same storage as the server's. */
    public static final class Storage {
        public final Map<BlockPos, BlockState> blocks = new HashMap<>();
        public final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
        public final List<Entity> entities = new ArrayList<>();
        final WorldBorder border = new WorldBorder();
        public long gameTime;
        Level owner;
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide, @Nullable Storage shared) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.storage = shared == null ? new Storage() : shared;
        if (shared == null) storage.owner = this;
    }

    /** The storage a client-side view of this dimension shares. */
    public Storage storage() { return storage; }

    /** dimension */
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getGameTime */
    public long m_46467_() { return storage.gameTime; }
    /** getWorldBorder */
    public WorldBorder m_6857_() { return storage.border; }
    @Override public int m_141928_() { return HEIGHT; }
    @Override public int m_141937_() { return MIN_Y; }
    /** isOutsideBuildHeight */
    public boolean m_151570_(BlockPos pos) { return pos.m_123342_() < MIN_Y || pos.m_123342_() >= MIN_Y + HEIGHT; }
    /** isLoaded: every chunk inside the border stays loaded here */
    public boolean m_46805_(BlockPos pos) { return storage.border.m_61937_(pos); }
    /** mayInteract: no spawn protection in this world */
    public boolean m_7966_(Player player, BlockPos pos) { return storage.border.m_61937_(pos); }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Above or below the build range this gives plain air, where the game's getBlockState
        // gives void air.
        return storage.blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Override @Nullable public BlockEntity m_7702_(BlockPos pos) { return storage.blockEntities.get(pos); }

    /** setBlock: replaces the state, drops a block entity the new block does not keep, makes a new one, and (flag 1) updates neighbours */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (m_151570_(pos) || !m_46805_(pos)) return false;
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        if (state.m_60795_()) storage.blocks.remove(pos); else storage.blocks.put(pos, state);
        BlockEntity entity = storage.blockEntities.get(pos);
        if (entity != null && old.m_60734_() != state.m_60734_()) {
            entity.m_7651_();
            storage.blockEntities.remove(pos);
        } else if (entity != null) {
            entity.m_155250_(state);
        }
        if (state.m_60734_() instanceof EntityBlock block && !storage.blockEntities.containsKey(pos))
            setBlockEntity(block.m_142194_(pos, state));
        if ((flags & 1) != 0) m_46672_(pos, state.m_60734_());
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    /** setBlockEntity */
    public void setBlockEntity(BlockEntity entity) {
        entity.m_142339_(storage.owner);
        BlockEntity old = storage.blockEntities.put(entity.m_58899_(), entity);
        if (old != null && old != entity) old.m_7651_();
    }

    /** blockUpdated: tells the six neighbours that this block changed */
    public void m_46672_(BlockPos pos, Block block) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            BlockState state = m_8055_(neighbor);
            state.m_60734_().m_6861_(state, storage.owner, neighbor, block, pos, false);
        }
    }

    /** sendBlockUpdated: the client reads the same storage, so there is nothing to send. */
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}

    /** hasNeighborSignal: powered by a redstone block beside it */
    public boolean m_276867_(BlockPos pos) {
        // Only a redstone block next to the position counts. The game's check takes the signal of
        // every neighbour from any source, such as levers, torches or dust.
        for (Direction direction : Direction.values())
            if (m_8055_(pos.m_121945_(direction)).m_60734_() == Blocks.f_50330_) return true;
        return false;
    }

    /** playSound: sound is not rebuilt. */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) { return storage.entities.add(entity); }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        List<T> found = new ArrayList<>();
        for (Entity entity : storage.entities)
            if (type.isInstance(entity) && entity.m_6084_() && box.m_82390_(entity.m_20182_())) found.add(type.cast(entity));
        return found;
    }

    @Override
    public float m_7717_(Direction direction, boolean shade) {
        if (!shade) return 1F;
        return switch (direction) {
            case DOWN -> 0.5F;
            case UP -> 1F;
            case NORTH, SOUTH -> 0.8F;
            default -> 0.6F;
        };
    }

    @Override public LevelLightEngine m_5518_() { return LevelLightEngine.FULL_BRIGHT; }
    @Override public int m_6171_(BlockPos pos, ColorResolver resolver) { return resolver.getColor(pos.m_123341_(), pos.m_123343_()); }

    /**
     * clip: walks the ray block by block and stops at the first block with an outline, which here
     * is any block that is neither air nor liquid, all of them full cubes.
     */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.from, to = context.to;
        double[] start = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] delta = {to.f_82479_ - start[0], to.f_82480_ - start[1], to.f_82481_ - start[2]};
        int[] cell = {(int) Math.floor(start[0]), (int) Math.floor(start[1]), (int) Math.floor(start[2])};
        int[] step = new int[3];
        double[] next = new double[3], each = new double[3];
        for (int axis = 0; axis < 3; axis++) {
            step[axis] = delta[axis] > 0 ? 1 : delta[axis] < 0 ? -1 : 0;
            each[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : 1 / Math.abs(delta[axis]);
            double edge = step[axis] > 0 ? cell[axis] + 1 - start[axis] : start[axis] - cell[axis];
            next[axis] = step[axis] == 0 ? Double.POSITIVE_INFINITY : edge * each[axis];
        }
        Direction face = Direction.UP;
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            BlockState state = m_8055_(pos);
            // The context's block and fluid modes are never read, so fluids never stop the ray and
            // each hit is against the whole cube, where the game tests each block's own shape.
            if (!state.m_60795_() && !state.m_60734_().isLiquid())
                return new BlockHitResult(new Vec3(start[0] + delta[0] * t, start[1] + delta[1] * t, start[2] + delta[2] * t),
                        face, pos, false);
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += each[axis];
            cell[axis] += step[axis];
            // Entering a cell across an x, y or z edge means hitting that cell's opposite face.
            face = switch (axis) {
                case 0 -> step[0] > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> step[1] > 0 ? Direction.DOWN : Direction.UP;
                default -> step[2] > 0 ? Direction.NORTH : Direction.SOUTH;
            };
        }
        return BlockHitResult.m_82426_(to, face, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }
}
