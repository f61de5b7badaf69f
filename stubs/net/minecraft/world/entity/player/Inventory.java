// Stand-in for Minecraft's Inventory: the stacks a player carries, one slot a stack of one item.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public final List<ItemStack> items = new ArrayList<>();

    /** Holds such an item. */
    public boolean m_36063_(ItemStack stack) { return items.stream().anyMatch(held -> held.m_41720_() == stack.m_41720_()); }

    /** Takes away this very stack, as the game does; an equal stack it does not hold is not taken. */
    public void m_36057_(ItemStack stack) { items.removeIf(held -> held == stack); }

    /** The number of slots. */
    public int m_6643_() { return items.size(); }

    /** The stack in a slot. */
    public ItemStack m_8020_(int slot) { return items.get(slot); }

    /** Takes count items from a slot; a slot holds one. */
    public ItemStack m_7407_(int slot, int count) { return items.remove(slot); }
}
