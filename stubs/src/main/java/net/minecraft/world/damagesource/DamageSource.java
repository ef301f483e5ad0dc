// Stand-in for Minecraft's DamageSource: what hurt an entity, and the entity behind it if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public record DamageSource(@Nullable Entity getEntity) {
    public static DamageSource mobAttack(Entity attacker) { return new DamageSource(attacker); }
}
