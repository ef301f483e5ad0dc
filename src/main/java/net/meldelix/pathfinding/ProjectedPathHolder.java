/*
 * Lets a Path carry its ProjectedPathData; null means the path has none.
 */
package net.meldelix.pathfinding;

import org.jetbrains.annotations.Nullable;

public interface ProjectedPathHolder {
    @Nullable ProjectedPathData decayingReality$getProjectedPath();

    void decayingReality$setProjectedPath(@Nullable ProjectedPathData projectedPath);
}
