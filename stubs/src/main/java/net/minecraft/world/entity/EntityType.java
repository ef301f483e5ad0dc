// Stand-in for Minecraft's EntityType: factory, category and size of each kind of entity.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

public final class EntityType<T extends Entity> {
    public static final EntityType<Zombie> ZOMBIE = new EntityType<>("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Phantom> PHANTOM = new EntityType<>("phantom", Phantom::new, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Player> PLAYER = new EntityType<>("player", null, MobCategory.MISC, 0.6F, 1.8F);

    private final ResourceLocation id;
    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(String name, @Nullable EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.id = ResourceLocation.withDefaultNamespace(name);
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    /**
     * A null factory, as for PLAYER, gives null; the game's create also gives null when the type's
     * feature flags are off in the level.
     */
    @Nullable
    public T create(Level level) { return factory == null ? null : factory.create(this, level); }
    public MobCategory getCategory() { return category; }
    // As in the game, only creatures and miscellaneous entities may spawn beyond the despawn distance.
    public boolean canSpawnFarFromPlayer() { return category == MobCategory.CREATURE || category == MobCategory.MISC; }
    public boolean canSummon() { return factory != null; }
    public float getWidth() { return width; }
    public float getHeight() { return height; }

    public AABB getSpawnAABB(double x, double y, double z) {
        double half = width / 2.0F;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }

    @Override
    public String toString() { return id.toString(); }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
