// Stand-in for Unclaimed Chunks Regenerate's ModListener: whether any chunk-claim mod is installed.
package com.hamderber.unclaimedchunksregenerate.util;

public final class ModListener {
    private ModListener() {
    }

    public static boolean noChunkClaimModsInstalled() {
        throw new UnsupportedOperationException("stand-in: J10");
    }
}
