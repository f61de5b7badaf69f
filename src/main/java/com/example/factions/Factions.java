package com.example.factions;

import com.example.factions.commands.FactionCommand;
import com.example.factions.events.PlayerEvents;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The class the game constructs; it hooks the commands, the data's load and save, and the player
 * events onto the game's event bus.
 */
@Mod("factions")
public class Factions {
    public static final Logger LOGGER = LoggerFactory.getLogger("factions");
    // An hour of play at 20 ticks a second.
    private static final int TICKS_PER_HOUR = 72000;
    private int ticks = 0;

    public Factions() {
        MinecraftForge.EVENT_BUS.register(this);
        MinecraftForge.EVENT_BUS.register(new PlayerEvents());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        FactionCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        FactionData.load(event);
    }

    /**
     * Nothing else saves what the commands change, so this is where it reaches disk.
     */
    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        FactionData.save();
    }

    /**
     * Ends sieges that failed, ran out of time or lost a side, and every hour of play gives power
     * to each faction with a member online whose regen no siege froze.
     */
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // The tick event fires at both START and END, so handling only END counts each tick once
        // and keeps TICKS_PER_HOUR at one hour.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // This walks a copy, so endSiege can change the active sieges without disturbing the loop.
        for (FactionSiege siege : new ArrayList<>(FactionData.getActiveSieges().values())) {
            Faction attacker = FactionData.getFaction(siege.getAttackerFactionName());
            Faction defender = FactionData.getFaction(siege.getDefenderFactionName());
            // PlayerEvents has already told everyone why a siege marked for failure failed.
            if (siege.isMarkedForFailure() || attacker == null || defender == null) {
                endSiege(siege, attacker, defender);
            } else if (System.currentTimeMillis() - siege.getStartTime() >= FactionData.getConfig().siegeEndMinutes * 60000L) {
                server.m_6846_().m_240416_(Component.m_237113_("The siege against " + defender.getName() + " is over.").m_130940_(ChatFormatting.YELLOW), false);
                endSiege(siege, attacker, defender);
            } else if (FactionData.getConfig().siegeFailureDistance > 0) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    if (attacker.getMembers().contains(player.m_20148_()) && distanceToClaims(player, defender) > FactionData.getConfig().siegeFailureDistance) {
                        server.m_6846_().m_240416_(Component.m_237113_("The siege against " + defender.getName() + " has failed because " + player.m_7755_().getString() + " strayed too far from its land!").m_130940_(ChatFormatting.RED), false);
                        endSiege(siege, attacker, defender);
                        // One straying attacker is enough, and stopping here keeps endSiege from
                        // running twice for the same siege.
                        break;
                    }
                }
            }
        }

        // The counter starts when the mod is constructed, so the first grant comes 72000 ticks
        // after that, not after each login.
        if (++ticks % TICKS_PER_HOUR == 0) {
            for (Faction faction : FactionData.getAllFactions()) {
                // A faction counts as online when the player list finds any member by UUID.
                if (!faction.isPowerRegenFrozen() && faction.getMembers().stream().anyMatch(uuid -> server.m_6846_().m_11259_(uuid) != null)) {
                    faction.addPower(FactionData.getConfig().powerGainPerHour);
                }
            }
        }
    }

    /**
     * The defender, when it still exists, becomes immune for siegeImmunityHours, and both sides
     * regain power again.
     */
    private static void endSiege(FactionSiege siege, Faction attacker, Faction defender) {
        FactionData.endSiege(siege);
        if (attacker != null) attacker.setPowerRegenFrozen(false);
        if (defender != null) {
            // Hours become milliseconds here, so 24 hours gives 86,400,000.
            defender.setSiegeImmunity(FactionData.getConfig().siegeImmunityHours * 3600000L);
            defender.setPowerRegenFrozen(false);
        }
    }

    /**
     * Blocks from the player to the centre of the defender's nearest claimed chunk; 0 once the
     * defender holds none, as there is no land left to stray from.
     */
    private static double distanceToClaims(ServerPlayer player, Faction defender) {
        // Keys are "x,z" chunk coordinates, and chunk * 16 + 8 is the centre block, so "1,0"
        // centres at (24, 8).
        return defender.getClaimedChunks().stream().mapToDouble(chunk -> {
            String[] xz = chunk.split(",");
            return Math.hypot(player.m_20183_().m_123341_() - (Integer.parseInt(xz[0]) * 16 + 8), player.m_20183_().m_123343_() - (Integer.parseInt(xz[1]) * 16 + 8));
        }).min().orElse(0);
    }
}
