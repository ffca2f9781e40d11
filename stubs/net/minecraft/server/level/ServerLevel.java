// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server dimension that ticks, saves and loads.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File blocksFile;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File folder) throws IOException {
        super(dimension, false, null);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(folder, "data"));
        this.blocksFile = new File(folder, "blocks.dat");
        if (blocksFile.isFile()) load(NbtIo.m_128937_(blocksFile));
    }

    /** getServer */
    public MinecraftServer m_7654_() { return server; }
    /** getDataStorage */
    public DimensionDataStorage m_8895_() { return dataStorage; }

    /** tick: game time, then every ticking block entity */
    public void m_8793_() {
        storage.gameTime++;
        for (BlockEntity entity : new ArrayList<>(storage.blockEntities.values())) {
            if (entity.m_58901_() || !(entity.m_58900_().m_60734_() instanceof EntityBlock block)) continue;
            tick(block.m_142354_(this, entity.m_58900_(), entity.m_58903_()), entity);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends BlockEntity> void tick(BlockEntityTicker<T> ticker, BlockEntity entity) {
        if (ticker != null) ticker.m_155252_(entity.m_58904_(), entity.m_58899_(), entity.m_58900_(), (T) entity);
    }

    /** save: blocks and block entities through their own save, then the saved data */
    public void m_8643_() throws IOException {
        // All blocks and block entities go into one blocks.dat file, whereas the game stores them
        // chunk by chunk in region files.
        CompoundTag root = new CompoundTag();
        ListTag blocks = new ListTag();
        for (Map.Entry<BlockPos, BlockState> e : storage.blocks.entrySet()) {
            CompoundTag block = new CompoundTag();
            block.m_128385_("Pos", new int[]{e.getKey().m_123341_(), e.getKey().m_123342_(), e.getKey().m_123343_()});
            block.m_128365_("State", NbtUtils.m_129202_(e.getValue()));
            blocks.add(block);
        }
        ListTag entities = new ListTag();
        for (BlockEntity entity : storage.blockEntities.values()) entities.add(entity.m_187480_());
        root.m_128365_("Blocks", blocks);
        root.m_128365_("BlockEntities", entities);
        root.m_128356_("GameTime", storage.gameTime);
        blocksFile.getParentFile().mkdirs();
        NbtIo.m_128944_(root, blocksFile);
        dataStorage.m_78151_();
    }

    private void load(CompoundTag root) {
        ListTag blocks = root.m_128437_("Blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            int[] p = blocks.m_128728_(i).m_128465_("Pos");
            storage.blocks.put(new BlockPos(p[0], p[1], p[2]), NbtUtils.readBlockState(blocks.m_128728_(i).m_128469_("State")));
        }
        ListTag entities = root.m_128437_("BlockEntities", 10);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.m_128728_(i);
            BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            BlockEntity entity = BlockEntity.m_155241_(pos, m_8055_(pos), tag);
            if (entity != null) setBlockEntity(entity);
        }
        storage.gameTime = root.m_128454_("GameTime");
    }
}
