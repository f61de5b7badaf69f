// Stand-in for Minecraft's Container: what a block entity that holds items is.
package net.minecraft.world;

/**
 * This is empty, while the game's Container declares slot methods.
 */
public interface Container {
}
