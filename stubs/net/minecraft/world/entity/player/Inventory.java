// Stand-in for Minecraft's Inventory: the items a player carries, one entry an item.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<Item> items = new ArrayList<>();

    /** Holds such an item. */
    public boolean m_36063_(ItemStack stack) { return items.contains(stack.m_41720_()); }

    /** Takes one such item away. */
    public void m_36057_(ItemStack stack) { items.remove(stack.m_41720_()); }
}
