/*
 * Static store for every faction of the running server plus per-player side state: factions keyed
 * by lowercased name, a player-to-faction-name index, sieges keyed by defender, power debts, leave
 * and disband cooldowns, and session toggles. load must run on server start before anything else.
 * It resets everything, points five JSON files at the world directory, loads the config that the
 * Faction constructor reads, reads each file, rebuilds the player index and forces the SafeZone
 * and WarZone factions to exist. save writes those five files back. Sieges, bypass, chat spy, chat
 * mode and auto-claim live only in memory.
 */
package com.example.factions.faction;

import com.example.factions.Factions;
import com.example.factions.config.FactionConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartingEvent;

public class FactionData {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static File dataFile;
    private static File debtFile;
    private static File cooldownFile;
    private static File disbandCooldownFile;
    /**
     * Keys are lowercased names, while playerFactions stores the display name; lookups go through
     * getFaction, which lowercases, so the two agree.
     */
    private static Map<String, Faction> factions = new ConcurrentHashMap<>();
    private static Map<UUID, String> playerFactions = new ConcurrentHashMap<>();
    /**
     * Keyed by lowercased defender name, so each defender has at most one siege.
     */
    private static final Map<String, FactionSiege> siegesByDefender = new ConcurrentHashMap<>();
    /**
     * Power a player owes from disbanding a vulnerable faction; createFaction subtracts it from
     * their next faction.
     */
    private static Map<UUID, Integer> powerDebts = new ConcurrentHashMap<>();
    /**
     * Values in both cooldown maps are end times in epoch milliseconds.
     */
    private static Map<UUID, Long> playerLeaveCooldowns = new ConcurrentHashMap<>();
    private static Map<UUID, Long> playerDisbandCooldowns = new ConcurrentHashMap<>();
    private static FactionConfig config;
    private static MinecraftServer server;
    private static boolean cooldownsEnabled = true;
    private static File settingsFile;

    /**
     * These four collections are never written to disk and are emptied on each load.
     */
    private static final Set<UUID> bypassPlayers = new HashSet<>();
    private static final Set<UUID> chatSpies = new HashSet<>();
    private static final Map<UUID, String> playerChatModes = new ConcurrentHashMap<>();
    private static final Set<UUID> autoClaimingPlayers = new HashSet<>();

    // Special Zone Names
    public static final String SAFE_ZONE_NAME = "SafeZone";
    public static final String WAR_ZONE_NAME = "WarZone";

    public static void load(ServerStartingEvent event) {
        // Clearing first keeps a new server start from carrying state over from a previously
        // loaded world.
        factions.clear(); playerFactions.clear(); siegesByDefender.clear(); powerDebts.clear();
        playerLeaveCooldowns.clear(); playerDisbandCooldowns.clear(); bypassPlayers.clear(); chatSpies.clear(); playerChatModes.clear(); autoClaimingPlayers.clear();
        cooldownsEnabled = true;
        server = event.getServer();

        // All five data files sit together in the directory resolved here.
        File worldDir = event.getServer().m_129843_(LevelResource.f_78182_).toFile();
        dataFile = new File(worldDir, "factions.json"); debtFile = new File(worldDir, "factions_debt.json"); cooldownFile = new File(worldDir, "factions_cooldowns.json"); disbandCooldownFile = new File(worldDir, "factions_disband_cooldowns.json"); settingsFile = new File(worldDir, "factions_settings.json");
        config = FactionConfig.load();

        // After the factions are read, the player index is rebuilt from their member sets, since
        // that index is not stored. An empty file gives null, which becomes an empty map.
        try { if (dataFile.exists()) { try (FileReader reader = new FileReader(dataFile)) { Type type = new TypeToken<Map<String, Faction>>(){}.getType(); factions = GSON.fromJson(reader, type); if (factions == null) factions = new ConcurrentHashMap<>(); } updatePlayerFactionMap(); } } catch (IOException e) { Factions.LOGGER.error("Could not load faction data", e); }
        try { if (debtFile.exists()) { try (FileReader reader = new FileReader(debtFile)) { Type type = new TypeToken<Map<UUID, Integer>>(){}.getType(); powerDebts = GSON.fromJson(reader, type); if (powerDebts == null) powerDebts = new ConcurrentHashMap<>(); } } } catch (IOException e) { Factions.LOGGER.error("Could not load power debt data", e); }
        // Keys may carry a suffix after a colon; only the part before the first colon is parsed,
        // so "<uuid>:x" maps to that UUID. Keys that don't parse are skipped without logging, and
        // any exception aborts the rest of this file only.
        try { if (cooldownFile.exists()) { try (FileReader reader = new FileReader(cooldownFile)) { Type type = new TypeToken<Map<String, Long>>(){}.getType(); Map<String, Long> rawCooldowns = GSON.fromJson(reader, type); if (rawCooldowns != null) { for (Map.Entry<String, Long> entry : rawCooldowns.entrySet()) { try { String key = entry.getKey(); if (key.contains(":")) key = key.split(":")[0]; playerLeaveCooldowns.put(UUID.fromString(key), entry.getValue()); } catch (IllegalArgumentException e) { } } } } } } catch (Exception e) { Factions.LOGGER.error("Could not load cooldown data", e); }
        try { if (disbandCooldownFile.exists()) { try (FileReader reader = new FileReader(disbandCooldownFile)) { Type type = new TypeToken<Map<UUID, Long>>(){}.getType(); playerDisbandCooldowns = GSON.fromJson(reader, type); if (playerDisbandCooldowns == null) playerDisbandCooldowns = new ConcurrentHashMap<>(); } } } catch (IOException e) { Factions.LOGGER.error("Could not load disband cooldown data", e); }
        // Only the cooldownsEnabled key is read; a missing file or key leaves the default true set
        // above.
        try { if (settingsFile.exists()) { try (FileReader reader = new FileReader(settingsFile)) { Type type = new TypeToken<Map<String, Boolean>>(){}.getType(); Map<String, Boolean> settings = GSON.fromJson(reader, type); if (settings != null && settings.containsKey("cooldownsEnabled")) { cooldownsEnabled = settings.get("cooldownsEnabled"); } } } } catch (IOException e) { Factions.LOGGER.error("Could not load settings data", e); }

        // Ensure special zones always exist and are configured correctly on load
        updateOrCreateSpecialFaction(SAFE_ZONE_NAME);
        updateOrCreateSpecialFaction(WAR_ZONE_NAME);
    }

    /**
     * An existing faction is reused so its claims survive; a new one has no owner and no members.
     * Permanent status keeps both zones from ever being vulnerable.
     */
    private static void updateOrCreateSpecialFaction(String name) {
        Faction special = getFaction(name);
        if (special == null) {
            special = new Faction(name, null); // Create without an owner
        }
        // Ensure settings are correct on every world load
        special.setPermanent(true);
        if (name.equals(SAFE_ZONE_NAME)) {
            special.setColor(ChatFormatting.GREEN);
            special.setDescription("A protected area. Placing/breaking blocks, PvP, and opening containers is disabled.");
        } else if (name.equals(WAR_ZONE_NAME)) {
            special.setColor(ChatFormatting.RED);
            special.setDescription("A lawless region where all protections are disabled. Anything goes.");
        }
        // Stored under the lowercased name, like every other faction.
        factions.put(name.toLowerCase(), special);
    }

    /**
     * Each file is written on its own; a failure is logged and the next file is still attempted.
     * Nothing is written if load never ran, since the file fields are still null.
     */
    public static void save() {
        if (dataFile != null) try (FileWriter writer = new FileWriter(dataFile)) { GSON.toJson(factions, writer); } catch (IOException e) { Factions.LOGGER.error("Could not save faction data", e); }
        if (debtFile != null) try (FileWriter writer = new FileWriter(debtFile)) { GSON.toJson(powerDebts, writer); } catch (IOException e) { Factions.LOGGER.error("Could not save power debt data", e); }
        if (cooldownFile != null) try (FileWriter writer = new FileWriter(cooldownFile)) { GSON.toJson(playerLeaveCooldowns, writer); } catch (IOException e) { Factions.LOGGER.error("Could not save cooldown data", e); }
        if (disbandCooldownFile != null) try (FileWriter writer = new FileWriter(disbandCooldownFile)) { GSON.toJson(playerDisbandCooldowns, writer); } catch (IOException e) { Factions.LOGGER.error("Could not save disband cooldown data", e); }
        if (settingsFile != null) try (FileWriter writer = new FileWriter(settingsFile)) { Map<String, Boolean> settings = new HashMap<>(); settings.put("cooldownsEnabled", cooldownsEnabled); GSON.toJson(settings, writer); } catch (IOException e) { Factions.LOGGER.error("Could not save settings data", e); }
    }

    /**
     * Any debt is taken from the starting power and then cleared. Example: starting power 15 with
     * debt 20 leaves 0, because losePower stops at zero.
     */
    public static void createFaction(String name, UUID owner) { Faction newFaction = new Faction(name, owner); int debt = powerDebts.getOrDefault(owner, 0); if (debt > 0) { newFaction.losePower(debt); powerDebts.remove(owner); } factions.put(name.toLowerCase(), newFaction); playerFactions.put(owner, newFaction.getName()); }

    /**
     * A vulnerable faction leaves its owner a debt of claims minus power: 12 claims at power 8
     * records 4, replacing any earlier debt. The owner also gets a disband cooldown when cooldowns
     * are enabled, and every member is dropped from the player index.
     */
    public static void disbandFaction(String name) {
        Faction faction = getFaction(name);
        if (faction != null) {
            if (faction.isVulnerable()) {
                int debt = faction.getClaimedChunks().size() - faction.getPower();
                if (faction.getOwner() != null) {
                    powerDebts.put(faction.getOwner(), debt);
                }
            }
            if (faction.getOwner() != null) {
                setPlayerOnDisbandCooldown(faction.getOwner());
            }
            faction.getMembers().forEach(playerFactions::remove);
            factions.remove(name.toLowerCase());
        }
    }

    /**
     * A player listed in more than one faction ends up mapped to whichever is iterated last.
     */
    private static void updatePlayerFactionMap() { playerFactions.clear(); factions.values().forEach(faction -> faction.getMembers().forEach(memberId -> playerFactions.put(memberId, faction.getName()))); }
    /**
     * Rekeys under the new lowercased name and repoints every member and siege; an unknown old
     * name does nothing.
     */
    public static void renameFaction(String oldName, String newName) { Faction faction = factions.remove(oldName.toLowerCase()); if (faction != null) { faction.setName(newName); factions.put(newName.toLowerCase(), faction); faction.getMembers().forEach(uuid -> playerFactions.put(uuid, newName)); siegesByDefender.values().forEach(siege -> siege.rename(oldName, newName)); FactionSiege siege = siegesByDefender.remove(oldName.toLowerCase()); if (siege != null) siegesByDefender.put(newName.toLowerCase(), siege); } }
    /**
     * Case-insensitive lookup; a null name gives null rather than throwing.
     */
    public static Faction getFaction(String name) { if (name == null) return null; return factions.get(name.toLowerCase()); }
    public static Faction getFactionByPlayer(UUID player) { String factionName = playerFactions.get(player); return factionName != null ? getFaction(factionName) : null; }
    /**
     * The id joins the position's two fields as "a,b", the same form that must be passed to
     * claimChunk. All factions are scanned, and the first one claiming it wins.
     */
    public static Faction getFactionByChunk(ChunkPos chunkPos) { String chunkId = chunkPos.f_45578_ + "," + chunkPos.f_45579_; for (Faction faction : factions.values()) { if (faction.getClaimedChunks().contains(chunkId)) return faction; } return null; }
    public static List<Faction> getAllFactions() { return new ArrayList<>(factions.values()); }
    public static Map<String, Faction> getFactions() { return factions; }
    public static String getPlayerFaction(UUID player) { return playerFactions.get(player); }
    public static FactionConfig getConfig() { return config; }
    /**
     * Replaces any siege already running against this defender and freezes power regen on both
     * sides. endSiege removes only the map entry and leaves both flags as they are.
     */
    public static void startSiege(Faction attacker, Faction defender) { FactionSiege siege = new FactionSiege(attacker, defender); siegesByDefender.put(defender.getName().toLowerCase(), siege); attacker.setPowerRegenFrozen(true); defender.setPowerRegenFrozen(true); }
    public static void endSiege(FactionSiege siege) { if (siege != null) { siegesByDefender.remove(siege.getDefenderFactionName().toLowerCase()); } }
    public static Map<String, FactionSiege> getActiveSieges() { return siegesByDefender; }
    public static FactionSiege getSiegeByDefender(String defenderName) { if (defenderName == null) return null; return siegesByDefender.get(defenderName.toLowerCase()); }
    /**
     * Linear scan with a case-insensitive name match; with several sieges by one attacker, map
     * order decides which is returned.
     */
    public static FactionSiege getSiegeByAttacker(String attackerName) { if (attackerName == null) return null; return siegesByDefender.values().stream().filter(s -> s.getAttackerFactionName().equalsIgnoreCase(attackerName)).findFirst().orElse(null); }
    /**
     * A null faction removes the player from the index instead of storing a null.
     */
    public static void updatePlayerFaction(UUID player, Faction faction) { if (faction == null) { playerFactions.remove(player); } else { playerFactions.put(player, faction.getName()); } }
    /**
     * Needs the server reference set by load.
     */
    public static Optional<GameProfile> getPlayerProfile(String name) { return server.m_129927_().m_10996_(name); }
    /**
     * When the lookup finds no profile, the name falls back to the first eight characters of the
     * UUID string, as in "Offline Player [1a2b3c4d]".
     */
    public static String getPlayerName(UUID uuid) { if (uuid == null) return "Unknown"; return server.m_129927_().m_11002_(uuid).map(GameProfile::getName).orElse("Offline Player [" + uuid.toString().substring(0, 8) + "]"); }
    public static boolean isBypassing(UUID player) { return bypassPlayers.contains(player); }
    /**
     * Flips the player's state and returns the new one: true means bypass is now on.
     */
    public static boolean toggleBypass(UUID player) { if (bypassPlayers.contains(player)) { bypassPlayers.remove(player); return false; } else { bypassPlayers.add(player); return true; } }
    public static boolean isSpying(UUID player) { return chatSpies.contains(player); }
    public static boolean toggleChatSpy(UUID player) { if (chatSpies.contains(player)) { chatSpies.remove(player); return false; } else { chatSpies.add(player); return true; } }
    /**
     * Players without a stored mode read as "PUBLIC".
     */
    public static String getPlayerChatMode(UUID player) { return playerChatModes.getOrDefault(player, "PUBLIC"); }
    public static void setPlayerChatMode(UUID player, String mode) { playerChatModes.put(player, mode); }
    public static boolean isAutoClaiming(UUID player) { return autoClaimingPlayers.contains(player); }
    public static void setAutoClaiming(UUID player, boolean enabled) { if (enabled) { autoClaimingPlayers.add(player); } else { autoClaimingPlayers.remove(player); } }
    public static boolean isCooldownsEnabled() { return cooldownsEnabled; }
    /**
     * Persists at once by rewriting all five files.
     */
    public static void setCooldownsEnabled(boolean enabled) { cooldownsEnabled = enabled; save(); }
    public static Map<UUID, Long> getPlayerLeaveCooldowns() { return playerLeaveCooldowns; }
    /**
     * End time is now plus minutes times 60,000: 30 minutes gives now + 1,800,000 ms. While
     * cooldowns are disabled nothing is written, and existing entries stay.
     */
    public static void setPlayerOnCooldown(UUID playerId) { if (!cooldownsEnabled) return; long cooldownEnd = System.currentTimeMillis() + config.factionRejoinCooldownMinutes * 60 * 1000L; playerLeaveCooldowns.put(playerId, cooldownEnd); }
    public static Map<UUID, Long> getPlayerDisbandCooldowns() { return playerDisbandCooldowns; }
    /**
     * Same arithmetic as the leave cooldown, using the disband-recreate minutes instead.
     */
    public static void setPlayerOnDisbandCooldown(UUID playerId) { if (!cooldownsEnabled) return; long cooldownEnd = System.currentTimeMillis() + config.factionDisbandRecreateBlockMinutes * 60 * 1000L; playerDisbandCooldowns.put(playerId, cooldownEnd); }
}
