// Stand-in for In Control's SpawnerRule: what a spawner rule says (here, its conditions).
package mcjty.incontrol.spawner;

public record SpawnerRule(SpawnerConditions conditions) {
}
