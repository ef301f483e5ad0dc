// Stand-in for Simulated's ServerRopeStrand: a rope and what its ends are tied to.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.List;

public record ServerRopeStrand(List<RopeAttachment> getAttachments) {
}
