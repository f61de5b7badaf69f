// Stand-in for Forge's PlayerInteractEvent: a player right-clicks a block; canceling stops it.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Level level;

    /**
     * Forge builds RightClickBlock from a BlockHitResult and reads the level from the player; this
     * takes the level as given.
     */
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Level level) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.level = level;
    }

    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return level; }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, Level level) { super(player, hand, pos, level); }
    }
}
