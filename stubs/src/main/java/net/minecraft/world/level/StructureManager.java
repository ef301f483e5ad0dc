// Stand-in for Minecraft's StructureManager: the structure starts placed in a level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public void addStart(StructureStart start) { starts.add(start); }

    // A start only counts where one of its pieces holds the position, not merely its overall box.
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        return starts.stream().filter(start -> start.getStructure() == structure && start.hasPieceAt(pos))
                .findFirst().orElse(StructureStart.INVALID_START);
    }
}
