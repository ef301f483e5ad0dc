// Stand-in for Minecraft's StructureStart: a placed structure and its pieces' boxes; invalid when it has none.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Vec3i;

public record StructureStart(Structure getStructure, List<BoundingBox> pieces) {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());

    public boolean isValid() { return !pieces.isEmpty(); }
    public boolean hasPieceAt(Vec3i pos) { return pieces.stream().anyMatch(piece -> piece.isInside(pos)); }
}
