// Stand-in for Chunk Library's ChunkData: the chunks it tracks, in every dimension.
package com.hamderber.chunklibrary.data;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;

public class ChunkData {
    public static ChunkData get(ServerLevel level) {
        throw new UnsupportedOperationException("stand-in: J10");
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        throw new UnsupportedOperationException("stand-in: J10");
    }
}
