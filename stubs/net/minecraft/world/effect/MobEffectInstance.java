// Stand-in for Minecraft's MobEffectInstance: an effect given for a number of ticks.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;

    /**
     * Only the effect is kept here; the game also keeps duration, amplifier and the flags.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
    }

    public MobEffect getEffect() { return effect; }
}
