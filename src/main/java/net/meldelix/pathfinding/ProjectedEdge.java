/*
 * Links two consecutive path points and reports whether either endpoint lies on a given sublevel.
 */
package net.meldelix.pathfinding;

import java.util.UUID;

public record ProjectedEdge(ProjectedPoint from, ProjectedPoint to) {
    public boolean references(UUID subLevelId) {
        return subLevelId.equals(from().subLevelId()) || subLevelId.equals(to().subLevelId());
    }
}
