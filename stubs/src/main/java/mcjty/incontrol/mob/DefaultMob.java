// Stand-in for In Control's DefaultMob: the kind of mob a spawner rule makes.
package mcjty.incontrol.mob;

import net.minecraft.world.entity.EntityType;

public record DefaultMob(EntityType<?> type) {
}
