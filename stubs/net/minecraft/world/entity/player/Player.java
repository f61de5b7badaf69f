// Stand-in for Minecraft's Player: a living entity with a name, an inventory and a chat.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    public ItemStack heldItem = new ItemStack(null);

    protected Player(GameProfile profile) {
        super(profile.getId());
        this.profile = profile;
    }

    /** Shows a message; overlay puts it over the hotbar. */
    public abstract void m_5661_(Component message, boolean overlay);

    /** Sends a system message. */
    public void m_213846_(Component message) { m_5661_(message, false); }

    public Component m_7755_() { return Component.m_237113_(profile.getName()); }
    public Component m_5446_() { return Component.m_237113_(profile.getName()); }
    /**
     * Both hands give the same stack here, while the game has a separate off-hand item.
     */
    public ItemStack m_21120_(InteractionHand hand) { return heldItem; }
    public Inventory m_150109_() { return inventory; }
}
