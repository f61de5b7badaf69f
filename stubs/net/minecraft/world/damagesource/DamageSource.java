// Stand-in for Minecraft's DamageSource: where damage came from.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    private final LivingEntity entity;

    /** entity is the one responsible, or null for the world. */
    public DamageSource(LivingEntity entity) { this.entity = entity; }

    public LivingEntity m_7639_() { return entity; }
}
