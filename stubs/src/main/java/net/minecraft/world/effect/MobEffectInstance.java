// Stand-in for Minecraft's MobEffectInstance: an effect with a remaining duration and an amplifier.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    private final Holder<MobEffect> effect;
    private final int amplifier;
    private int duration;

    public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
        this.effect = effect;
        // Here a duration of -1 ends at the first tick; the game treats it as infinite.
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public Holder<MobEffect> getEffect() { return effect; }
    public int getDuration() { return duration; }
    public int getAmplifier() { return amplifier; }
    // Counts one tick down; false once the effect has run out.
    public boolean tick() { return --duration > 0; }
}
