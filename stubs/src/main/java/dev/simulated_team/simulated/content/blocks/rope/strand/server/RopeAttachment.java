// Stand-in for Simulated's RopeAttachment: one end of a strand, on a sub-level or (id null) on the world.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.UUID;

import org.jetbrains.annotations.Nullable;

public record RopeAttachment(@Nullable UUID subLevelID) {
}
