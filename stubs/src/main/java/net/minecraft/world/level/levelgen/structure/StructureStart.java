// Stand-in for Minecraft's StructureStart: a placed structure and its pieces' boxes; invalid when it has none.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.core.Vec3i;

public final class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, List.of());
    private final Structure structure;
    private final List<BoundingBox> pieces;

    public StructureStart(Structure structure, List<BoundingBox> pieces) {
        this.structure = structure;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    public BoundingBox getBoundingBox() {
        return BoundingBox.encapsulating(pieces);
    }

    public boolean hasPieceAt(Vec3i pos) {
        return pieces.stream().anyMatch(piece -> piece.isInside(pos));
    }
}
