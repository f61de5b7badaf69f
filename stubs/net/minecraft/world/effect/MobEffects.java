// Stand-in for Minecraft's MobEffects.
package net.minecraft.world.effect;

public class MobEffects {
    /** Glowing. */
    public static final MobEffect f_19619_ = new MobEffect();
}
