/*
 * Scales how fast a Create backtank block fills with air by the dimension it stands in and by
 * whether its item id names copper or netherite. One hook rescales the tick's local increment, and
 * a second thins the tank's particles by the same factor. Both hooks read getFillRateMultiplier
 * afresh on each call. A factor of zero stops filling and shows an action-bar message to a nearby
 * player, throttled through the per-tank timestamp field.
 */
package net.meldelix.mixin;

import com.simibubi.create.content.equipment.armor.BacktankBlockEntity;

import net.meldelix.DecayingRealityConfig;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(BacktankBlockEntity.class)
public class BacktankAirMixin {

    /**
     * Game time of this tank's last blocked-fill message. Starting at -100 lets the first message
     * through even at game time 0, because 0 minus -100 is 100, which is not below the gap.
     */
    @Unique
    private long decayingReality$lastBlockedFillMessage = -100L;

    /**
     * Rewrites the first value stored into tick's local increment. At zero or below, the tank gets
     * nothing. At one or above, the value passes unchanged. Between these, the value is scaled and
     * truncated, but never drops below 1, so a slow rate still fills.
     */
    @ModifyVariable(method = "tick()V", remap = false, name = "increment", at = @At(value = "STORE", ordinal = 0))
    private int modifyIncrement(int original) {
        float multiplier = getFillRateMultiplier();
        if (multiplier <= 0f) {
            showBlockedFillMessage();
            return 0;
        }
        if (multiplier >= 1f) {
            return original;
        }
        // For example, 3 at 0.25 gives (int) 0.75 = 0, which is raised to 1, and 10 at 0.5 gives
        // 5.
        return Math.max(1, (int) (original * multiplier));
    }

    @Unique
    private void showBlockedFillMessage() {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.BACKTANK_BLOCKED_MESSAGE_ENABLED)) {
            return;
        }
        BlockEntity self = (BlockEntity)(Object)this;
        if (!(self.getLevel() instanceof ServerLevel serverLevel)) {
            return;
        }
        long now = serverLevel.getGameTime();
        // At most one message per 100 game ticks per tank. After a message at time 200, ticks 201
        // to 299 return here.
        if (now - decayingReality$lastBlockedFillMessage < 100L) {
            return;
        }
        ServerPlayer player = (ServerPlayer)
            serverLevel.getNearestPlayer(self.getBlockPos().getX() + 0.5, self.getBlockPos().getY() + 0.5, self.getBlockPos().getZ() + 0.5, 8.0, false);
        // With no player within 8 blocks of the block's centre, the timestamp is left alone, so a
        // later tick tries again.
        if (player == null) {
            return;
        }
        player.displayClientMessage(Component.translatable("message.decayingreality.backtank_cannot_fill"), true);
        decayingReality$lastBlockedFillMessage = now;
    }

    /**
     * Drops every particle when the factor is zero or below. For a factor under one, each particle
     * is kept with roughly that probability, so 0.3 keeps about three in ten.
     */
    @Redirect(method = "tick()V", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V"), remap = false)
    private void redirectParticles(Level level, ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        float multiplier = getFillRateMultiplier();
        if (multiplier <= 0f) {
            return;
        }
        if (multiplier < 1f && level.random.nextFloat() > multiplier) {
            return;
        }
        level.addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    /**
     * Returns 1 when the setting is off, when the level is unset, when the dimension is neither
     * the End nor the Nether, or when the id names neither metal.
     */
    private float getFillRateMultiplier() {
        if (!DecayingRealityConfig.get(DecayingRealityConfig.BACKTANK_DIMENSION_LIMITS_ENABLED)) {
            return 1f;
        }

        BlockEntity self = (BlockEntity)(Object)this;
        Level level = self.getLevel();
        if (level == null) return 1f;

        BlockState state = self.getBlockState();
        String id = state.getBlock().asItem().toString();
        boolean isNetherite = id.contains("netherite") || id.contains("netherite_backtank");
        // An id containing both words gets the copper rate, because copper is tested first below.
        boolean isCopper = id.contains("copper") || id.contains("copper_backtank");

        String dimension = level.dimension().location().toString();
        if (dimension.equals("minecraft:the_end")) {
            if (isCopper) return (float) DecayingRealityConfig.get(DecayingRealityConfig.END_COPPER_BACKTANK_FILL_RATE);
            if (isNetherite) return (float) DecayingRealityConfig.get(DecayingRealityConfig.END_NETHERITE_BACKTANK_FILL_RATE);
        }
        if (dimension.equals("minecraft:the_nether")) {
            if (isCopper) return (float) DecayingRealityConfig.get(DecayingRealityConfig.NETHER_COPPER_BACKTANK_FILL_RATE);
            if (isNetherite) return (float) DecayingRealityConfig.get(DecayingRealityConfig.NETHER_NETHERITE_BACKTANK_FILL_RATE);
        }

        return 1f;
    }
}
