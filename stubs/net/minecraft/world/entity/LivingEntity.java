// Stand-in for Minecraft's LivingEntity: a creature with an id, a position and effects.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.ChunkPos;

public abstract class LivingEntity {
    private final UUID uuid;
    private BlockPos pos = new BlockPos(0, 64, 0);
    public final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();

    protected LivingEntity(UUID uuid) { this.uuid = uuid; }

    public UUID m_20148_() { return uuid; }
    public BlockPos m_20183_() { return pos; }
    public ChunkPos m_146902_() { return new ChunkPos(pos); }
    public void setPos(BlockPos pos) { this.pos = pos; }

    /** Adds an effect, replacing one of the same kind. */
    public boolean m_7292_(MobEffectInstance effect) {
        activeEffects.put(effect.getEffect(), effect);
        return true;
    }
}
