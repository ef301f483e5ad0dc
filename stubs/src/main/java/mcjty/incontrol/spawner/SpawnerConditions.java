// Stand-in for In Control's SpawnerConditions: the height and distance bounds of a spawner rule (-1 for no
// vertical bound).
package mcjty.incontrol.spawner;

public record SpawnerConditions(int getMinheight, int getMaxheight, double getMindist, double getMaxdist,
                                int getVerticalMindist, int getVerticalMaxdist) {
}
