// Stand-in for the game: a level's saved data, kept in files of its world folder.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dir;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dir, HolderLookup.Provider registries) {
        this.dir = dir;
        this.registries = registries;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, n -> {
            try {
                CompoundTag tag = NbtIo.read(dir.resolve(n + ".dat"));
                // Unlike the game, the factory's DataFixTypes is ignored, so old data is never
                // upgraded.
                return tag == null ? factory.constructor().get()
                        : factory.deserializer().apply(tag.getCompound("data"), registries);
            } catch (IOException e) {
                // The game logs a failed read and starts fresh data; this stub throws.
                throw new UncheckedIOException(e);
            }
        });
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(dir);
                CompoundTag root = new CompoundTag();
                root.put("data", data.save(new CompoundTag(), registries));
                NbtIo.write(root, dir.resolve(name + ".dat"));
                data.setDirty(false);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
