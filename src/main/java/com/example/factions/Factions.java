package com.example.factions;

import com.example.factions.commands.FactionCommand;
import com.example.factions.events.PlayerEvents;
import com.example.factions.faction.FactionData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The class the game constructs; it hooks the commands, the data's load and save, and the player
 * events onto the game's event bus.
 */
@Mod("factions")
public class Factions {
    public static final Logger LOGGER = LoggerFactory.getLogger("factions");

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
}
