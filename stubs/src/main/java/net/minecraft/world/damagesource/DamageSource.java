// Stand-in for Minecraft's DamageSource: what hurt an entity, and the entity behind it if any.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final String type;
    private final Entity causingEntity;

    public DamageSource(String type, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public static DamageSource mobAttack(Entity attacker) {
        return new DamageSource("mob", attacker);
    }

    public String type() {
        return type;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }
}
