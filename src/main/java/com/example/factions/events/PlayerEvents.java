/*
 * Enforces faction rules on players through Forge event handlers. A per-player last-chunk map is
 * seeded on login and cleared on logout. Each server tick compares the player's chunk against it
 * to show territory titles, run auto-claim and keep the siege glow applied. Player-on-player
 * attacks record a PvP tag that the death handler reads to choose PvP or PvE power loss; the tag
 * is cleared on death or logout. Break, place and right-click events all route through
 * hasPermission, which walks an ordered list of rules. Chat is always cancelled and re-sent as
 * faction, ally or public messages according to the player's chat mode.
 */
package com.example.factions.events;

import com.example.factions.Factions;
import com.example.factions.faction.AccessPermission;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class PlayerEvents {
    /**
     * Holds the last chunk each online player was seen in. It is written only when the chunk
     * changes, so per-tick work stays small.
     */
    private final Map<UUID, ChunkPos> lastPlayerChunk = new ConcurrentHashMap<>();
    /**
     * Maps a victim's UUID to the last player who attacked them and when. It is static, so every
     * instance of the class shares it.
     */
    private static final Map<UUID, PvpTracker> pvpTags = new ConcurrentHashMap<>();

    private record PvpTracker(UUID attackerId, long timestamp) {
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
            if (faction != null) {
                faction.setLastOnlineTimestamp(System.currentTimeMillis());
                faction.setInactivityPenaltyLevel(0);
            }
            // Seeding the current chunk means the first tick after login finds no change, so no
            // territory title appears on join.
            lastPlayerChunk.put(player.m_20148_(), new ChunkPos(player.m_146902_().f_45578_, player.m_146902_().f_45579_));
        }
    }

    @SubscribeEvent
    public void onPlayerLeave(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            lastPlayerChunk.remove(player.m_20148_());
            // Clearing both maps drops stale state. A PvP tag does not survive a relog, and the
            // next login reseeds the chunk.
            pvpTags.remove(player.m_20148_());
        }
    }

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
            if (playerFaction != null) {
                FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
                if (siege != null && MobEffects.f_19619_ != null && FactionData.getConfig().allowSiegeAttackerGlow) {
                    // Duration 40 with amplifier 0; ambient is true and visible is false. The
                    // effect is reapplied every tick while the siege exists, so it never lapses.
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 40, 0, true, false));
                }
            }

            ChunkPos currentChunk = new ChunkPos(player.m_146902_().f_45578_, player.m_146902_().f_45579_);
            ChunkPos lastChunk = lastPlayerChunk.get(player.m_20148_());

            // A null last chunk covers a player with no entry in the map. For example, stepping
            // from chunk (3,5) to (4,5) enters this block, while moving within (3,5) skips it.
            if (lastChunk == null || !lastChunk.equals(currentChunk)) {
                lastPlayerChunk.put(player.m_20148_(), currentChunk);

                Faction currentFaction = FactionData.getFactionByChunk(currentChunk);
                Faction lastFaction = lastChunk != null ? FactionData.getFactionByChunk(lastChunk) : null;

                // Compares Faction references. Moving between two chunks of the same faction, or
                // between two unclaimed chunks (both null), shows nothing.
                if (currentFaction != lastFaction) {
                    if (currentFaction != null) {
                        ChatFormatting color = currentFaction.getColor();
                        if (color != null) {
                            player.m_240418_(Component.m_237113_("~ " + currentFaction.getName() + " ~").m_130940_(color), true);
                        }
                        String desc = currentFaction.getDescription();
                        if (desc != null) {
                            player.m_240418_(Component.m_237113_(desc).m_130940_(ChatFormatting.GRAY), false);
                        }
                    } else {
                        player.m_240418_(Component.m_237113_("~ Wilderness ~").m_130940_(ChatFormatting.DARK_GREEN), true);
                    }
                }

                // Auto-claim is checked only on entering a new chunk, and only for a faction admin
                // with auto-claim on. Chunks already owned are left alone.
                if (FactionData.isAutoClaiming(player.m_20148_()) && playerFaction != null && playerFaction.isAdmin(player.m_20148_())) {
                    Faction chunkOwner = FactionData.getFactionByChunk(currentChunk);
                    if (chunkOwner == null) {
                        // Claims are capped by power. With 5 chunks claimed, power 6 allows a
                        // sixth claim and power 5 refuses it.
                        if (playerFaction.getClaimedChunks().size() < playerFaction.getPower()) {
                            // Claim keys are the strings "x,z", for example "4,-2". This is the
                            // same form the sync messages carry.
                            playerFaction.claimChunk(currentChunk.f_45578_ + "," + currentChunk.f_45579_);
                            player.m_240418_(Component.m_237113_("Auto-claimed new chunk.").m_130940_(ChatFormatting.GREEN), true);
                        } else {
                            player.m_240418_(Component.m_237113_("Cannot auto-claim: Not enough power.").m_130940_(ChatFormatting.RED), true);
                        }
                    }
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            UUID victimId = player.m_20148_();
            Faction playerFaction = FactionData.getFactionByPlayer(victimId);

            if (playerFaction != null) {
                boolean isPvpDeath = false;
                // The 1000L makes the multiplication use long arithmetic, so a large seconds value
                // cannot overflow an int. For example, 15 seconds becomes 15000 ms.
                long pvpTagDurationMs = FactionData.getConfig().pvpTagDurationSeconds * 1000L;

                // A player as the direct source counts as PvP. Otherwise a tag counts if it is
                // younger than the window; with a 15 s window, a tag from 10 s ago counts and one
                // from 20 s ago does not.
                if (event.getSource().m_7639_() instanceof Player) {
                    isPvpDeath = true;
                } else {
                    PvpTracker tracker = pvpTags.get(victimId);
                    if (tracker != null && (System.currentTimeMillis() - tracker.timestamp() < pvpTagDurationMs)) {
                        isPvpDeath = true;
                    }
                }

                if (isPvpDeath) {
                    playerFaction.losePower(FactionData.getConfig().powerLossOnPvpDeath);
                    player.m_213846_(Component.m_237113_("Your faction lost " + FactionData.getConfig().powerLossOnPvpDeath + " power due to a PvP death.").m_130940_(ChatFormatting.RED));
                } else {
                    playerFaction.losePower(FactionData.getConfig().powerLossOnPveDeath);
                    player.m_213846_(Component.m_237113_("Your faction lost " + FactionData.getConfig().powerLossOnPveDeath + " power.").m_130940_(ChatFormatting.RED));
                }

                // A death of any attacking-faction member marks the siege failed. The failure is
                // announced only when a server instance is available.
                FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
                if (siege != null) {
                    if (player.m_20194_() != null) {
                        siege.setMarkedForFailure(true);
                        player.m_20194_().m_6846_().m_240416_(Component.m_237113_("The siege against " + siege.getDefenderFactionName() + " has failed because " + player.m_7755_().getString() + " died!").m_130940_(ChatFormatting.RED), false);
                    } else {
                        siege.setMarkedForFailure(true);
                    }
                }
            }
            // Runs for every player death, including players without a faction, so the next death
            // is judged without an old tag.
            pvpTags.remove(victimId);
        }
    }

    @SubscribeEvent
    public void onPlayerAttack(LivingAttackEvent event) {
        if (event.getEntity() instanceof Player victim) {
            if (event.getSource().m_7639_() instanceof Player attacker) {
                // Self-inflicted attacks are ignored and leave no tag.
                if (victim.m_20148_().equals(attacker.m_20148_())) return;

                // The tag is written before the SafeZone check, so even an attack cancelled in a
                // SafeZone tags the victim.
                pvpTags.put(victim.m_20148_(), new PvpTracker(attacker.m_20148_(), System.currentTimeMillis()));

                Faction chunkFaction = FactionData.getFactionByChunk(new ChunkPos(victim.m_146902_().f_45578_, victim.m_146902_().f_45579_));
                if (chunkFaction != null && chunkFaction.getName().equals(FactionData.SAFE_ZONE_NAME)) {
                    event.setCanceled(true);
                    attacker.m_213846_(Component.m_237113_("You cannot harm players in a SafeZone.").m_130940_(ChatFormatting.RED));
                }
            }
        }
    }

    /**
     * Rules are tried in order and the first that applies decides. The order is: bypass, unclaimed
     * land, war zone, safe zone, own land, total war, ally relation, explicit permissions, then
     * siege phases. Anything else is denied.
     */
    private boolean hasPermission(ServerPlayer player, ChunkPos chunkPos, AccessPermission.PermissionType type) {
        if (FactionData.isBypassing(player.m_20148_())) return true;
        Faction chunkFaction = FactionData.getFactionByChunk(chunkPos);
        if (chunkFaction == null) return true;
        if (chunkFaction.getName().equals(FactionData.WAR_ZONE_NAME)) return true;
        if (chunkFaction.getName().equals(FactionData.SAFE_ZONE_NAME)) return false;

        Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        if (chunkFaction.equals(playerFaction)) return true;

        if (playerFaction != null && playerFaction.isTotalWarWith(chunkFaction.getName())) {
            return true;
        }

        // Only the land owner's alliance opens its land; calling the owner an ally does not.
        if (playerFaction != null && "ALLY".equals(chunkFaction.getRelationWith(playerFaction.getName()))) {
            return true;
        }

        // Expired permissions are removed from the owning faction's list during the scan. Removal
        // stops at the first match because the method returns there, so later expired entries
        // stay.
        Iterator<AccessPermission> iterator = chunkFaction.getPermissions().iterator();
        while (iterator.hasNext()) {
            AccessPermission perm = iterator.next();
            if (perm.isExpired()) {
                iterator.remove();
                continue;
            }
            if (perm.getPermissionType() == type) {
                // Player targets must match the UUID string exactly, while faction targets match
                // the faction name ignoring case.
                if (perm.getTargetType() == AccessPermission.TargetType.PLAYER && perm.getTargetId().equals(player.m_20148_().toString())) return true;
                if (playerFaction != null && perm.getTargetType() == AccessPermission.TargetType.FACTION && perm.getTargetId().equalsIgnoreCase(playerFaction.getName())) {
                    return true;
                }
            }
        }

        if (playerFaction != null) {
            FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
            if (siege != null && chunkFaction.getName().equals(siege.getDefenderFactionName())) {
                // Integer division floors to whole minutes; 125000 ms gives 2. With a container
                // phase of 5 minutes, attackers can open defender containers only from the fifth
                // full minute on.
                long elapsedMinutes = (System.currentTimeMillis() - siege.getStartTime()) / (1000 * 60);
                switch (type) {
                    case CONTAINERS:
                        return elapsedMinutes >= FactionData.getConfig().siegePhaseContainerMinutes;
                    case BREAK:
                    case PLACE:
                    case INTERACT:
                        return elapsedMinutes >= FactionData.getConfig().siegePhaseBuildMinutes;
                    // Any other permission type falls through to the final denial, even during a
                    // siege.
                    default:
                        break;
                }
            }
        }

        return false;
    }

    @SubscribeEvent
    public void onBlockBreak(BlockEvent.BreakEvent event) {
        if (event.getPlayer() instanceof ServerPlayer player) {
            // An arithmetic shift by 4 floors block coordinates to chunk coordinates, negatives
            // included: x = 17 gives 1 and x = -1 gives -1.
            ChunkPos chunkPos = new ChunkPos(event.getPos().m_123341_() >> 4, event.getPos().m_123343_() >> 4);
            if (!hasPermission(player, chunkPos, AccessPermission.PermissionType.BREAK)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("You cannot break blocks here.").m_130940_(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ChunkPos chunkPos = new ChunkPos(event.getPos().m_123341_() >> 4, event.getPos().m_123343_() >> 4);
            if (!hasPermission(player, chunkPos, AccessPermission.PermissionType.PLACE)) {
                event.setCanceled(true);
                player.m_213846_(Component.m_237113_("You cannot place blocks here.").m_130940_(ChatFormatting.RED));
            }
        }
    }

    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        // Client-side events are skipped.
        if (event.getLevel().m_5776_()) return;
        // The cast relies on the event having passed the client-side check above.
        ServerPlayer player = (ServerPlayer) event.getEntity();
        ChunkPos chunkPos = new ChunkPos(event.getPos().m_123341_() >> 4, event.getPos().m_123343_() >> 4);

        // Right-clicking with a block item is left to the place event when the player may place
        // here, so placing is checked as PLACE rather than INTERACT; anyone else is checked below.
        if (event.getHand() != null && !player.m_21120_(event.getHand()).m_41619_() && player.m_21120_(event.getHand()).m_41720_() instanceof BlockItem
                && hasPermission(player, chunkPos, AccessPermission.PermissionType.PLACE)) {
            return;
        }

        BlockEntity blockEntity = event.getLevel().m_7702_(event.getPos());
        AccessPermission.PermissionType type;
        // A block entity that implements Container is checked as CONTAINERS, and everything else
        // as INTERACT. This decides which permission and which denial message apply.
        if (blockEntity instanceof Container) {
            type = AccessPermission.PermissionType.CONTAINERS;
        } else {
            type = AccessPermission.PermissionType.INTERACT;
        }
        if (!hasPermission(player, chunkPos, type)) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_("You cannot " + (type == AccessPermission.PermissionType.CONTAINERS ? "open containers" : "interact") + " here.").m_130940_(ChatFormatting.RED));
        }
    }

    @SubscribeEvent
    public void onPlayerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        // mode is used without a null check, so the chat mode lookup must return a value for every
        // player.
        String mode = FactionData.getPlayerChatMode(player.m_20148_());

        event.setCanceled(true); // Always cancel to prevent default public chat

        MutableComponent finalMessage = Component.m_237113_("");

        // Players without a faction always go to the public branch, whatever their stored mode.
        if (playerFaction != null && !mode.equals("PUBLIC")) {
            String prefix;
            ChatFormatting color;
            if (mode.equals("FACTION")) {
                prefix = "[F] ";
                color = ChatFormatting.GREEN;
            } else { // ALLY channel
                prefix = "[A] ";
                color = ChatFormatting.LIGHT_PURPLE;
            }
            finalMessage.m_7220_(Component.m_237113_(prefix).m_130940_(color));
            if (player.m_5446_() != null) {
                finalMessage.m_7220_(player.m_5446_());
            }
            finalMessage.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.WHITE));
            finalMessage.m_7220_(event.getMessage());

            if (event.getPlayer().m_20194_() != null) {
                for (ServerPlayer recipient : event.getPlayer().m_20194_().m_6846_().m_11314_()) {
                    // Spying players get every faction and ally message regardless of their own
                    // faction, then are skipped to avoid a duplicate send.
                    if (FactionData.isSpying(recipient.m_20148_())) {
                        recipient.m_240418_(finalMessage, false);
                        continue;
                    }

                    Faction recipientFaction = FactionData.getFactionByPlayer(recipient.m_20148_());
                    // Players without a faction never receive channel messages unless they are
                    // spying.
                    if (recipientFaction == null) continue;

                    if (mode.equals("FACTION") && playerFaction.equals(recipientFaction)) {
                        recipient.m_240418_(finalMessage, false);
                    } else if (mode.equals("ALLY") && (playerFaction.equals(recipientFaction) || "ALLY".equals(playerFaction.getRelationWith(recipientFaction.getName())))) {
                        recipient.m_240418_(finalMessage, false);
                    }
                }
            }
        } else { // Public message
            if (playerFaction != null) {
                ChatFormatting factionColor = playerFaction.getColor();
                if (factionColor != null) {
                    finalMessage.m_7220_(Component.m_237113_("[" + playerFaction.getName() + "] ").m_130940_(factionColor));
                }
            }
            if (player.m_5446_() != null) {
                finalMessage.m_7220_(player.m_5446_());
            }
            finalMessage.m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.WHITE));
            finalMessage.m_7220_(event.getMessage());
            // Only public messages are logged; faction and ally messages are not.
            Factions.LOGGER.info(finalMessage.getString());
            if (event.getPlayer().m_20194_() != null) {
                event.getPlayer().m_20194_().m_6846_().m_240416_(finalMessage, false);
            }
        }
    }
}
