/*
 * Holds the faction mod's tunable settings and reads and writes them as config/factions.json
 * through Gson. load creates defaults when the file is missing, and otherwise parses the file and
 * writes it back, so after a successful save the file holds every exposed key. save writes
 * whatever instance it is given. Each setting is paired with a comment_ string field serialized
 * next to it, so the JSON file carries readable explanations. Only @Expose fields reach the file,
 * and configFile is set only by load, so load must run before save.
 */
package com.example.factions.config;

import com.example.factions.Factions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FactionConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * Set by load and reused by save; null until load has run.
     */
    private static File configFile;

    /**
     * The comment strings are ordinary exposed fields, so text edited in the file is read into
     * them and written out again; nothing here reads them as settings.
     */
    @Expose @SerializedName("comment_initialPower")
    private String comment_initialPower = "The power a faction starts with upon creation. (Default: 50)";
    /**
     * Defaults come from these initializers: Gson builds the object through the implicit
     * no-argument constructor, so a key absent from the file keeps its initializer value.
     */
    @Expose public int initialPower = 50;

    @Expose @SerializedName("comment_powerLossOnPvpDeath")
    private String comment_powerLossOnPvpDeath = "The amount of power a faction loses when a member dies to another player. (Default: 15)";
    @Expose public int powerLossOnPvpDeath = 15;

    @Expose @SerializedName("comment_powerLossOnPveDeath")
    private String comment_powerLossOnPveDeath = "The amount of power a faction loses when a member dies to the environment (e.g., mobs, fall damage). (Default: 5)";
    @Expose public int powerLossOnPveDeath = 5;

    @Expose @SerializedName("comment_powerGainPerHour")
    private String comment_powerGainPerHour = "The amount of power a faction gains for each hour at least one online member plays. (Default: 12)";
    /**
     * Counted per hour with a member online; at the default 12, three such hours add 36 power.
     */
    @Expose public int powerGainPerHour = 12;

    @Expose @SerializedName("comment_dragonEggPowerBonus")
    private String comment_dragonEggPowerBonus = "The permanent power bonus a faction receives for sacrificing a Dragon Egg. (Default: 5)";
    @Expose public int dragonEggPowerBonus = 5;

    @Expose @SerializedName("comment_inviteExpirationSeconds")
    private String comment_inviteExpirationSeconds = "The time in seconds before a faction invitation expires. (Default: 90)";
    @Expose public int inviteExpirationSeconds = 90;

    @Expose @SerializedName("comment_pvpTagDurationSeconds")
    private String comment_pvpTagDurationSeconds = "The duration in seconds a player is 'PvP tagged' after being hit. If a tagged player dies from any source, it counts as a PvP death for power loss. IMPORTANT: This should be longer than any 'bleed out' timer from other mods (like Hardcore Revive). (Default: 150)";
    /**
     * 150 seconds is two and a half minutes of tag after a hit.
     */
    @Expose public int pvpTagDurationSeconds = 150;

    @Expose @SerializedName("comment_factionRejoinCooldownMinutes")
    private String comment_factionRejoinCooldownMinutes = "Minutes a player must wait before joining any faction after leaving one. Prevents power loss evasion. (Default: 120)";
    /**
     * At the default 120 a player who leaves waits two hours; the 180 below is three hours.
     */
    @Expose public int factionRejoinCooldownMinutes = 120;

    @Expose @SerializedName("comment_factionDisbandRecreateBlockMinutes")
    private String comment_factionDisbandRecreateBlockMinutes = "Minutes a player must wait before creating a new faction after disbanding one. Prevents abuse. (Default: 180)";
    @Expose public int factionDisbandRecreateBlockMinutes = 180;

    @Expose @SerializedName("comment_additionalPowerPerPlayer")
    private String comment_additionalPowerPerPlayer = "Additional faction power granted per player in the faction, on top of the initial power. (Default: 0)";
    /**
     * At 0, power does not grow with member count; a value of 2 with 4 members would add 8 on top
     * of initialPower.
     */
    @Expose public int additionalPowerPerPlayer = 0;

    // --- Access Permission Settings ---
    @Expose @SerializedName("comment_accessPermissionSettings")
    private String comment_accessPermissionSettings = "Settings for the /f access command.";

    @Expose @SerializedName("comment_allowPermanentAccess")
    private String comment_allowPermanentAccess = "Allow admins to grant permanent access via '/f access add [target] [perm] 0'. If false, a time must be specified. (Default: false)";
    @Expose public boolean allowPermanentAccess = false;

    @Expose @SerializedName("comment_maxAccessTimeContainers")
    private String comment_maxAccessTimeContainers = "Maximum time in minutes that 'container' access can be granted. Set to 0 for no limit. (Default: 15)";
    /**
     * Unit is minutes, and 0 means unlimited time, not zero access.
     */
    @Expose public int maxAccessTimeContainers = 15;

    @Expose @SerializedName("comment_maxAccessTimeBreak")
    private String comment_maxAccessTimeBreak = "Maximum time in minutes that 'break' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose public int maxAccessTimeBreak = 15;

    @Expose @SerializedName("comment_maxAccessTimePlace")
    private String comment_maxAccessTimePlace = "Maximum time in minutes that 'place' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose public int maxAccessTimePlace = 15;

    @Expose @SerializedName("comment_maxAccessTimeInteract")
    private String comment_maxAccessTimeInteract = "Maximum time in minutes that 'interact' access can be granted. Set to 0 for no limit. (Default: 15)";
    @Expose public int maxAccessTimeInteract = 15;

    // --- Siege Settings ---
    @Expose @SerializedName("comment_siegeSettings") private String comment_siegeSettings = "Settings related to faction sieges.";
    @Expose @SerializedName("comment_siegePhaseContainerMinutes") private String comment_siegePhaseContainerMinutes = "Minutes into a siege before attackers can open containers in defender territory. (Default: 15)";
    /**
     * The siege timings are minutes counted from the start of a siege; with the defaults they fall
     * at 15, 60 and 85 and the siege ends at 90.
     */
    @Expose public int siegePhaseContainerMinutes = 15;
    @Expose @SerializedName("comment_siegePhaseBuildMinutes") private String comment_siegePhaseBuildMinutes = "Minutes into a siege before attackers can build/break in defender territory. (Default: 60)";
    @Expose public int siegePhaseBuildMinutes = 60;
    @Expose @SerializedName("comment_siegePhaseOverclaimMinutes") private String comment_siegePhaseOverclaimMinutes = "Minutes into a siege before attackers can overclaim defender territory. (Default: 85)";
    @Expose public int siegePhaseOverclaimMinutes = 85;
    @Expose @SerializedName("comment_siegeEndMinutes") private String comment_siegeEndMinutes = "Total duration of a siege in minutes. (Default: 90)";
    @Expose public int siegeEndMinutes = 90;
    @Expose @SerializedName("comment_siegeFailureDistance") private String comment_siegeFailureDistance = "Maximum distance (in blocks) an attacker can be from defender claims before the siege fails. Set to 0 to disable this limit and allow sieges to continue indefinitely regardless of distance. (Default: 150)";
    @Expose public int siegeFailureDistance = 150;
    @Expose @SerializedName("comment_siegeImmunityHours") private String comment_siegeImmunityHours = "Duration in hours that a faction is immune to sieges after being sieged. (Default: 2)";
    /**
     * Held as a long, unlike the other numeric settings, which are ints; Gson reads a whole number
     * from the file into either type.
     */
    @Expose public long siegeImmunityHours = 2;
    @Expose @SerializedName("comment_allowSiegeAttackerGlow") private String comment_allowSiegeAttackerGlow = "Whether attacking siegers should glow to make them visible to defenders during a siege. (Default: true)";
    @Expose public boolean allowSiegeAttackerGlow = true;
    @Expose
    @SerializedName("comment_attackerDeathsNeededToEndSiege")
    private String comment_attackerDeathsNeededToEndSiege = "Number of attacker deaths required to end a siege. Set to 0 to disable this feature (not recommended, as sieges will only end when the timer expires). Note: The same player can die multiple times and each death counts. If this value is higher than the number of players in the attacking faction, the faction player count will be used instead. (Default: 1)";
    @Expose public int attackerDeathsNeededToEndSiege = 1;

    // --- Total War Settings ---
    @Expose @SerializedName("comment_totalWarEnabled")
    private String comment_totalWarEnabled = "Whether the /f totalwar command is enabled. Total War allows factions to mutually agree to full access over each others claims without rules. (Default: true)";
    @Expose public boolean totalWarEnabled = true;

    /**
     * The relative path resolves against the process working directory, so the file's location
     * depends on where the game is launched.
     */
    public static FactionConfig load() {
        configFile = new File("config/factions.json");
        try {
            if (configFile.exists()) {
                try (FileReader reader = new FileReader(configFile)) {
                    FactionConfig config = GSON.fromJson(reader, FactionConfig.class);
                    // Gson returns null for an empty file, which is replaced by defaults so load
                    // never returns null.
                    if (config == null) config = new FactionConfig();
                    // Writing back what was just read adds any keys the file lacked, with their
                    // defaults, and drops keys that match no exposed field, because Gson ignores
                    // unknown keys.
                    save(config);
                    return config;
                }
            } else {
                FactionConfig config = new FactionConfig();
                // On first run the defaults are written out so the file exists for editing.
                save(config);
                return config;
            }
        } catch (IOException | JsonParseException e) {
            // On a read or parse error defaults are returned without writing, so a bad file is
            // left unchanged on disk.
            Factions.LOGGER.error("Could not load faction config", e);
            // configFile stays set, so a later call to save would still overwrite the unreadable
            // file.
            return new FactionConfig();
        }
    }

    public static void save(FactionConfig config) {
        // FileWriter replaces the whole file; if the config directory does not exist it throws an
        // IOException, which is logged and not rethrown, so callers cannot tell that saving
        // failed.
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(config, writer);
        } catch (IOException e) {
            Factions.LOGGER.error("Could not save faction config", e);
        }
    }
}
