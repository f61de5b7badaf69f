// Stand-in for Minecraft's Item: a kind of item.
package net.minecraft.world.item;

public class Item {
}
