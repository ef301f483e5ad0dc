// Stand-in for Unclaimed Chunks Regenerate's Config: the dimensions it may regenerate chunks in.
package com.hamderber.unclaimedchunksregenerate.config;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Config {
    public static final Set<String> ALLOWED_DIMENSIONS =
            new LinkedHashSet<>(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"));

    public static boolean isDimensionAllowed(String dimensionId) { return ALLOWED_DIMENSIONS.contains(dimensionId); }
}
