// Stand-in for Minecraft's net.minecraft.world.level.block.entity.BlockEntity: per-block data saved as NBT.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos f_58858_;
    @Nullable protected Level f_58857_;
    private BlockState blockState;
    private boolean removed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    /** loadStatic: a block entity of the saved id, or null for an unknown id */
    @Nullable
    public static BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = BuiltInRegistries.f_257049_.m_7745_(ResourceLocation.m_135820_(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity entity = type.m_155264_(pos, state);
        // An exception thrown while creating or loading reaches the caller here, while the game
        // catches and logs it and returns null.
        entity.m_142466_(tag);
        return entity;
    }

    public BlockPos m_58899_() { return f_58858_; }
    public BlockState m_58900_() { return blockState; }
    @Nullable public Level m_58904_() { return f_58857_; }
    public BlockEntityType<?> m_58903_() { return type; }
    /** setLevel */
    public void m_142339_(Level level) { f_58857_ = level; }
    /** setBlockState */
    public void m_155250_(BlockState state) { blockState = state; }
    /** setRemoved */
    public void m_7651_() { removed = true; }
    /** isRemoved */
    public boolean m_58901_() { return removed; }
    /** setChanged: saving reads the live object, so nothing has to be flagged. */
    public void m_6596_() {}

    /** load */
    public void m_142466_(CompoundTag tag) {}
    /** saveAdditional */
    protected void m_183515_(CompoundTag tag) {}

    /** saveWithoutMetadata */
    public CompoundTag m_187482_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** saveWithFullMetadata */
    public CompoundTag m_187480_() {
        CompoundTag tag = m_187482_();
        tag.m_128359_("id", String.valueOf(BuiltInRegistries.f_257049_.m_7981_(type)));
        tag.m_128405_("x", f_58858_.m_123341_());
        tag.m_128405_("y", f_58858_.m_123342_());
        tag.m_128405_("z", f_58858_.m_123343_());
        return tag;
    }
}
