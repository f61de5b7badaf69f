/*
 * Holds the state of one faction: owner, members and admins, claimed chunk ids, power and its cap,
 * relations, invites, total-war names and proposals, access permissions, siege immunity and
 * power-regen flags. Power and max power both start at the configured initial power plus the
 * per-player bonus for each starting member. addMember, removeMember, addPower and losePower keep
 * power between zero and maxPower, though setPower and setMaxPower write values unchecked. The
 * collection getters hand out the live sets and maps, so callers that edit them change this
 * faction directly.
 */
package com.example.factions.faction;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

public class Faction {
    private String name;
    private String description;
    private UUID owner;
    private Set<UUID> members = new HashSet<>();
    private Set<UUID> admins = new HashSet<>();
    private Set<String> claimedChunks = new HashSet<>();
    private int power;
    private int maxPower;
    private boolean permanent;
    /**
     * Keyed by invited player; removeMember drops the entry so a removed player no longer has a
     * pending invite.
     */
    private Map<UUID, Long> invitedPlayers = new ConcurrentHashMap<>();
    /**
     * Keyed by the other faction's name exactly as given, not lowercased like totalWars; a missing
     * key reads as "NEUTRAL" through getRelationWith.
     */
    private Map<String, String> relations = new HashMap<>();
    private long lastOnlineTimestamp;
    private int inactivityPenaltyLevel = 0;

    private ChatFormatting color;
    private boolean hasUsedDragonEgg;

    /**
     * Holds lowercased faction names; the getters below replace a null field with an empty
     * collection, so instances whose field was never set still work.
     */
    private Set<String> totalWars = new HashSet<>();
    private Map<String, Long> totalWarProposals = new ConcurrentHashMap<>();
    private Map<String, Long> totalWarEndProposals = new ConcurrentHashMap<>();

    /**
     * addPermission removes before adding because HashSet.add keeps an existing equal element, so
     * this swaps in the new instance.
     */
    private Set<AccessPermission> permissions = new HashSet<>();
    /**
     * End of siege immunity in epoch milliseconds; it stays 0 until setSiegeImmunity is called.
     */
    private long siegeImmunityEndTimestamp = 0;
    private boolean powerRegenFrozen = false;

    private boolean receivingPowerRegenBonus = false;

    public Faction(String name, UUID owner) {
        this.name = name;
        this.owner = owner;
        if (owner != null) {
            this.admins.add(owner);
            this.members.add(owner);
        }
        // Requires FactionData.load to have set the config. Example: initialPower 10 and
        // additionalPowerPerPlayer 5 give 15 for an owned faction, but 10 for an ownerless one,
        // which starts with no members.
        this.power = FactionData.getConfig().initialPower + FactionData.getConfig().additionalPowerPerPlayer * members.size();
        this.maxPower = FactionData.getConfig().initialPower + FactionData.getConfig().additionalPowerPerPlayer * members.size();
        this.description = "A new faction.";
        this.lastOnlineTimestamp = System.currentTimeMillis();
        this.color = ChatFormatting.GRAY;
        this.hasUsedDragonEgg = false;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public UUID getOwner() { return owner; }
    public Set<UUID> getMembers() { return members; }
    public Set<UUID> getAdmins() { return admins; }
    public boolean isAdmin(UUID player) { return admins.contains(player); }
    public Set<String> getClaimedChunks() { return claimedChunks; }
    public int getPower() { return power; }
    public void setPower(int power) { this.power = power; }
    public int getMaxPower() { return maxPower; }
    public void setMaxPower(int maxPower) { this.maxPower = maxPower; }
    public boolean isPermanent() { return permanent; }
    public void setPermanent(boolean permanent) { this.permanent = permanent; }
    public Map<UUID, Long> getInvitedPlayers() { return invitedPlayers; }
    public Map<String, String> getRelations() { return relations; }
    public String getRelationWith(String factionName) { return relations.getOrDefault(factionName, "NEUTRAL"); }
    public void setRelation(String factionName, String relation) { relations.put(factionName, relation); }
    public long getLastOnlineTimestamp() { return lastOnlineTimestamp; }
    public void setLastOnlineTimestamp(long timestamp) { this.lastOnlineTimestamp = timestamp; }
    public int getInactivityPenaltyLevel() { return inactivityPenaltyLevel; }
    public void setInactivityPenaltyLevel(int level) { this.inactivityPenaltyLevel = level; }

    public ChatFormatting getColor() { return color; }
    public void setColor(ChatFormatting color) { this.color = color; }

    public boolean hasUsedDragonEgg() { return hasUsedDragonEgg; }
    public void setHasUsedDragonEgg(boolean hasUsedDragonEgg) { this.hasUsedDragonEgg = hasUsedDragonEgg; }

    public Set<String> getTotalWars() { if(totalWars == null) totalWars = new HashSet<>(); return totalWars; }
    /**
     * Lowercasing both here and in add/remove makes the match case-insensitive; a null name gives
     * false.
     */
    public boolean isTotalWarWith(String factionName) { return factionName != null && getTotalWars().contains(factionName.toLowerCase()); }
    public void addTotalWar(String factionName) { if (factionName != null) getTotalWars().add(factionName.toLowerCase()); }
    public void removeTotalWar(String factionName) { if (factionName != null) getTotalWars().remove(factionName.toLowerCase()); }

    public Map<String, Long> getTotalWarProposals() { if(totalWarProposals == null) totalWarProposals = new ConcurrentHashMap<>(); return totalWarProposals; }
    public Map<String, Long> getTotalWarEndProposals() { if(totalWarEndProposals == null) totalWarEndProposals = new ConcurrentHashMap<>(); return totalWarEndProposals; }

    public Set<AccessPermission> getPermissions() { return permissions; }
    public void addPermission(AccessPermission permission) { permissions.remove(permission); permissions.add(permission); }
    public boolean removePermission(AccessPermission permission) { return permissions.remove(permission); }

    public long getSiegeImmunityEndTimestamp() { return siegeImmunityEndTimestamp; }
    /**
     * Adds the duration to the current time, so a duration of 0 makes immunity end immediately.
     */
    public void setSiegeImmunity(long durationMillis) { this.siegeImmunityEndTimestamp = System.currentTimeMillis() + durationMillis; }

    public boolean isPowerRegenFrozen() { return powerRegenFrozen; }
    public void setPowerRegenFrozen(boolean powerRegenFrozen) { this.powerRegenFrozen = powerRegenFrozen; }

    public boolean isReceivingPowerRegenBonus() { return receivingPowerRegenBonus; }
    public void setReceivingPowerRegenBonus(boolean receivingPowerRegenBonus) { this.receivingPowerRegenBonus = receivingPowerRegenBonus; }

    /**
     * Example: 12 claimed chunks against power 10 is vulnerable. A permanent faction is never
     * vulnerable, whatever its claims.
     */
    public boolean isVulnerable() {
        return !isPermanent() && claimedChunks.size() > power;
    }

    /**
     * There is no membership check, so adding someone already present still raises maxPower.
     * Example: power 8, max 10, bonus 5 gives max 15 and power 13.
     */
    public void addMember(UUID member) {
        members.add(member);
        maxPower += FactionData.getConfig().additionalPowerPerPlayer;
        power = Math.min(power + FactionData.getConfig().additionalPowerPerPlayer, maxPower);
    }

    /**
     * Ownership passes on before the removal below, because the filters rely on this.owner still
     * being the leaving player. An admin is preferred over a plain member; HashSet order decides
     * which one is first. If the owner is the only member, owner keeps its value.
     */
    public void removeMember(UUID member) {
        if (owner != null && owner.equals(member)) {
            if (getAdmins().size() > 1) {
                // If the founder leaves, promote the next admin, excluding the current founder.
                UUID newOwner = getAdmins().stream().filter(uuid -> !uuid.equals(this.owner)).findFirst().orElse(null);
                if (newOwner != null) {
                    owner = newOwner;
                }
            } else if (getMembers().size() > 1) {
                // If no other admins, promote the next member, excluding the current founder.
                UUID newOwner = getMembers().stream().filter(uuid -> !uuid.equals(this.owner)).findFirst().orElse(null);
                if (newOwner != null) {
                    owner = newOwner;
                    admins.add(newOwner); // Make them an admin as well
                }
            }
        }

        members.remove(member);
        admins.remove(member);
        invitedPlayers.remove(member);

        maxPower -= FactionData.getConfig().additionalPowerPerPlayer;
        // Example: power 13, max 15, bonus 5 gives max 10 and power 10; if maxPower drops below
        // zero, power is held at 0.
        power = Math.max(0, Math.min(power, maxPower));
    }

    /**
     * Only current members can become admins; any other UUID is ignored.
     */
    public void promote(UUID player) { if (members.contains(player)) { admins.add(player); } }
    /**
     * The owner can never lose admin rank here, and with a null owner nothing is removed at all.
     */
    public void demote(UUID player) { if (owner != null && !owner.equals(player)) { admins.remove(player); } }
    public void claimChunk(String chunk) { claimedChunks.add(chunk); }
    public void unclaimChunk(String chunk) { claimedChunks.remove(chunk); }
    /**
     * Gains are capped at maxPower: power 14 plus 5 against max 15 gives 15.
     */
    public void addPower(int amount) { this.power = Math.min(this.power + amount, this.maxPower); }
    /**
     * Losses bottom out at 0 and never go negative.
     */
    public void losePower(int amount) { this.power = Math.max(0, this.power - amount); }
}
