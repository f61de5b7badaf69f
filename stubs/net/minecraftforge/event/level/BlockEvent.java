// Stand-in for Forge's BlockEvent: a block is broken or placed; canceling stops it.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's BlockEvent also carries the level and block state; this one holds only the position.
 */
public class BlockEvent extends Event {
    private final BlockPos pos;

    public BlockEvent(BlockPos pos) { this.pos = pos; }

    public BlockPos getPos() { return pos; }

    public static class BreakEvent extends BlockEvent {
        private final Player player;

        public BreakEvent(BlockPos pos, Player player) {
            super(pos);
            this.player = player;
        }

        public Player getPlayer() { return player; }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        private final LivingEntity entity;

        public EntityPlaceEvent(BlockPos pos, LivingEntity entity) {
            super(pos);
            this.entity = entity;
        }

        public LivingEntity getEntity() { return entity; }
    }
}
