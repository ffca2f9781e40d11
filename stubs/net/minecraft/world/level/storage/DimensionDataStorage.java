// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: saved data cached and kept in data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final File folder;

    public DimensionDataStorage(File folder) {
        this.folder = folder;
    }

    /** computeIfAbsent: the cached data, else the saved file through its loader, else a new one */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> loader, Supplier<T> factory, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File file = new File(folder, name + ".dat");
            try {
                // A failed read throws here, where Minecraft logs the error and falls back to the
                // factory.
                data = file.isFile() ? loader.apply(NbtIo.m_128937_(file).m_128469_("data")) : factory.get();
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read saved data " + name, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** set */
    public void m_164855_(String name, SavedData data) { cache.put(name, data); }

    /** save: every data through its own save */
    public void m_78151_() {
        folder.mkdirs();
        // Each cached entry is written even when it is not dirty, while Minecraft saves only dirty
        // data.
        cache.forEach((name, data) -> {
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                NbtIo.m_128944_(root, new File(folder, name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot save " + name, e);
            }
            data.m_77760_(false);
        });
    }
}
