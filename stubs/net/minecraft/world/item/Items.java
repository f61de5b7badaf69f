// Stand-in for Minecraft's Items.
package net.minecraft.world.item;

public class Items {
    /** The dragon egg. */
    public static final Item f_42104_ = new BlockItem();
}
