// Stand-in for Minecraft's Mob: a living entity with a navigation, a target and spawn finalisation.
package net.minecraft.world.entity;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jetbrains.annotations.Nullable;

public abstract class Mob extends LivingEntity {
    protected final PathNavigation navigation = new GroundPathNavigation(this, level);
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public PathNavigation getNavigation() { return navigation; }
    @Nullable
    public LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                        @Nullable SpawnGroupData groupData) {
        // Returns the group data untouched; the game's version also sets up the mob, such as its
        // follow-range bonus and handedness.
        return groupData;
    }

    public int getMaxSpawnClusterSize() { return 4; }
    public boolean isMaxGroupSizeReached(int size) { return false; }

    @Override
    public void tick() {
        super.tick();
        navigation.tick();
    }
}
