// Stand-in for Minecraft's LevelAccessor: what block events hand their listeners.
package net.minecraft.world.level;

public interface LevelAccessor extends CollisionGetter {
    long getGameTime();
}
