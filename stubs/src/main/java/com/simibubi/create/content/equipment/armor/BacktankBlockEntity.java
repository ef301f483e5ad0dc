// Stand-in for Create's BacktankBlockEntity: a tank on a rotating shaft that fills with air each tick, faster
// the faster it turns, and puffs fill particles while it does.
package com.simibubi.create.content.equipment.armor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class BacktankBlockEntity extends BlockEntity {
    public static final int CAPACITY = 4000;
    private float speed;
    private int airLevel;

    public BacktankBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public void setSpeed(float speed) { this.speed = speed; }
    public int getAirLevel() { return airLevel; }

    public void tick() {
        if (speed == 0.0F || airLevel >= CAPACITY) {
            return;
        }
        // One air per 32 RPM, at least one while turning.
        int increment = Math.max(1, (int) (Math.abs(speed) / 32.0F));
        airLevel = Math.min(CAPACITY, airLevel + increment);
        if (level != null) {
            BlockPos pos = getBlockPos();
            level.addParticle(ParticleTypes.CLOUD, pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 0.0D, 0.05D, 0.0D);
        }
    }
}
