// Stand-in for Unclaimed Chunks Regenerate's ModListener: whether any chunk-claim mod is installed.
package com.hamderber.unclaimedchunksregenerate.util;

import java.util.Set;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModLoader;

public final class ModListener {
    private static final Set<String> CLAIM_MODS = Set.of("ftbchunks", "openpartiesandclaims");

    public static boolean noChunkClaimModsInstalled() {
        return ModLoader.getContainers().stream().map(ModContainer::getModId).noneMatch(CLAIM_MODS::contains);
    }
}
