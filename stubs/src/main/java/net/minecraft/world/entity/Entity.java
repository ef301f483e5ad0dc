// Stand-in for Minecraft's Entity: position, box, id and UUID, NeoForge's persistent data, and Sable's
// tracking sub-level (the interface Sable's own mixin adds to every entity). No entity here carries passengers.
package net.minecraft.world.entity;

import dev.ryanhcode.sable.mixinterface.entity.entity_sublevel_collision.EntityMovementExtension;
import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements EntityMovementExtension {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private final EntityType<?> type;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final CompoundTag persistentData = new CompoundTag();
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    public int tickCount;
    public boolean noPhysics;
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private SubLevel trackingSubLevel;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Built from the position on each call, whereas the game keeps a stored box that setPos moves.
     */
    public AABB getBoundingBox() { return type.getSpawnAABB(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The rotation arguments are ignored here; the game also sets the entity's yaw and pitch.
     */
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); }
    public void moveTo(BlockPos pos, float yRot, float xRot) { moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, xRot); }
    public double distanceToSqr(double ox, double oy, double oz) { return position().distanceToSqr(ox, oy, oz); }
    public double distanceToSqr(Vec3 other) { return position().distanceToSqr(other); }
    // NeoForge's per-entity data; it lives as long as the entity object.
    public CompoundTag getPersistentData() { return persistentData; }
    public Stream<Entity> getSelfAndPassengers() { return Stream.of(this); }
    public boolean isAlive() { return !removed; }
    public boolean isRemoved() { return removed; }
    public void discard() { removed = true; }
    /**
     * Only counts ticks; the game's Entity.tick also runs the base tick, such as fire and fluid
     * handling.
     */
    public void tick() { tickCount++; }
    @Override
    public void sable$setTrackingSubLevel(SubLevel subLevel) { trackingSubLevel = subLevel; }
    @Override
    public SubLevel sable$getTrackingSubLevel() { return trackingSubLevel; }

    @Override
    public String toString() { return getClass().getSimpleName() + "#" + id + position(); }
}
