// Stand-in for Sable's entry class: its HELPER answers which sub-level holds a block, tracks an entity, or
// covers a point.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.api.SubLevelHelper;

public final class Sable {
    public static final SubLevelHelper HELPER = new SubLevelHelper();
}
