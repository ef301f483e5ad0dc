// Stand-in for Chunk Library's ChunkData: the chunks it tracks, in every dimension, one copy per server.
package com.hamderber.chunklibrary.data;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

public class ChunkData {
    private static final Map<MinecraftServer, ChunkData> DATA = new WeakHashMap<>();
    private final Set<Entry> chunks = new LinkedHashSet<>();

    private record Entry(String dimensionId, ChunkPos pos) {
    }

    public static synchronized ChunkData get(ServerLevel level) {
        return DATA.computeIfAbsent(level.getServer(), server -> new ChunkData());
    }

    public void track(String dimensionId, ChunkPos pos) { chunks.add(new Entry(dimensionId, pos)); }
    public boolean isTracked(String dimensionId, ChunkPos pos) { return chunks.contains(new Entry(dimensionId, pos)); }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        for (Entry entry : chunks) {
            CompoundTag chunk = new CompoundTag();
            chunk.putString("dim", entry.dimensionId());
            chunk.putLong("pos", entry.pos().toLong());
            list.add(chunk);
        }
        tag.put("chunks", list);
        return tag;
    }
}
