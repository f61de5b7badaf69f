// Stand-in for Minecraft's ItemStack: an item in a slot; no item is an empty slot.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;

    public ItemStack(Item item) { this.item = item; }

    /**
     * Only a null item is empty here, where the game counts air or a zero count.
     */
    public boolean m_41619_() { return item == null; }
    public Item m_41720_() { return item; }
    /** Is of that item. */
    public boolean m_150930_(Item item) { return this.item == item; }
}
