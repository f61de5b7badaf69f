// Stand-in for the game's server: starts the mod as Forge does and plays the game's part for actions read one a line.
package net.minecraft.server;

import com.example.factions.Factions;
import com.example.factions.client.MapInteractionHandler;
import com.example.factions.events.FactionDataSyncHandler;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.server.ServerLifecycleHooks;

public class ConsoleServer {
    private static final String USAGE = "Usage: login <name> [op] | logout <name> | <name> /f ... | <name> say <text> | <name> goto <x> <z>"
            + " | <name> break|place <x> <y> <z> | <name> use <x> <y> <z> [chest] | <name> hit <other> | <name> die [<killer>]"
            + " | <name> give dragon_egg | <name> mapclaim|mapunclaim <cx> <cz> | tick [n] | stop";

    /** A container block such as a chest. */
    private static class Chest extends BlockEntity implements Container {
    }

    public final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Level level = new Level(false);
    private final Set<UUID> ops = new HashSet<>();
    private final Map<UUID, LocalPlayer> clients = new HashMap<>();

    /** Starts a game whose world folder is worldDir, with config/ in the working directory. */
    public ConsoleServer(Path worldDir, Consumer<String> console) {
        try {
            Files.createDirectories(Path.of("config"));
            Files.createDirectories(worldDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        MinecraftForge.EVENT_BUS = new EventBus();
        new Factions();
        for (Class<?> subscriber : new Class<?>[] { FactionDataSyncHandler.class, MapInteractionHandler.class }) {
            try {
                Class.forName(subscriber.getName());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            MinecraftForge.EVENT_BUS.register(subscriber);
        }
        server = new MinecraftServer(worldDir, console);
        ServerLifecycleHooks.currentServer = server;
        post(new RegisterCommandsEvent(dispatcher));
        post(new ServerStartingEvent(server));
    }

    public static void main(String[] args) throws IOException {
        ConsoleServer game = new ConsoleServer(Path.of("world"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && game.run(line)) {
        }
        if (line == null) game.stop();
    }

    private boolean post(Event event) { return MinecraftForge.EVENT_BUS.post(event); }

    public void stop() { post(new ServerStoppingEvent()); }

    /** Carries out one line; false once it was stop. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        if (words[0].isEmpty() || words[0].startsWith("#")) return true;
        try {
            switch (words[0]) {
                case "stop" -> {
                    stop();
                    return false;
                }
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "login" -> login(words[1], words.length > 2 && words[2].equals("op"));
                case "logout" -> logout(player(words[1]));
                default -> act(player(words[0]), words, line.trim());
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            server.print(e instanceof NoSuchPlayer ? e.getMessage() : USAGE);
        }
        return true;
    }

    private static class NoSuchPlayer extends IllegalArgumentException {
        NoSuchPlayer(String name) { super("No player named " + name + " is online."); }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new NoSuchPlayer(name);
        return player;
    }

    private void login(String name, boolean op) {
        if (server.m_6846_().m_11255_(name) != null) throw new IllegalArgumentException();
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        server.m_129927_().add(profile);
        ServerPlayer player = new ServerPlayer(server, profile, new Connection(NetworkRegistry.getChannelNames()));
        if (op) ops.add(profile.getId());
        else ops.remove(profile.getId());
        clients.put(profile.getId(), new LocalPlayer(player));
        server.m_6846_().m_11314_().add(player);
        post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    private void logout(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.m_6846_().m_11314_().remove(player);
        clients.remove(player.m_20148_());
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
            for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
                post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
                post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        }
    }

    private void act(ServerPlayer player, String[] words, String line) {
        if (words[1].startsWith("/")) {
            // Ops get permission level 2 here, where a dedicated server gives ops level 4 by
            // default.
            int level = ops.contains(player.m_20148_()) ? 2 : 0;
            try {
                dispatcher.execute(line.substring(line.indexOf('/') + 1), new CommandSourceStack(server, player, level));
            } catch (CommandSyntaxException e) {
                player.m_213846_(Component.m_237113_(e.getMessage()));
            }
            return;
        }
        boolean canceled = false;
        switch (words[1]) {
            case "say" -> {
                String text = line.substring(line.indexOf(" say ") + 5);
                if (!post(new ServerChatEvent(player, Component.m_237113_(text)))) {
                    server.m_6846_().m_240416_(Component.m_237113_("<" + words[0] + "> " + text), false);
                }
            }
            case "goto" -> {
                // The height is always set to 64, and only an END PlayerTickEvent is posted,
                // straight away and outside any server tick, where the game posts tick events each
                // tick.
                player.setPos(new BlockPos(Integer.parseInt(words[2]), 64, Integer.parseInt(words[3])));
                post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
            }
            case "break" -> canceled = post(new BlockEvent.BreakEvent(pos(words), player));
            case "place" -> canceled = post(new BlockEvent.EntityPlaceEvent(pos(words), player));
            case "use" -> {
                BlockPos pos = pos(words);
                // No blocks exist, so each use puts a chest at pos or clears it, and the event
                // sees only that block entity.
                level.setBlockEntity(pos, words.length > 5 && words[5].equals("chest") ? new Chest() : null);
                canceled = post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, level));
            }
            case "hit" -> canceled = post(new LivingAttackEvent(player(words[2]), new DamageSource(player)));
            case "die" -> post(new LivingDeathEvent(player, new DamageSource(words.length > 2 ? player(words[2]) : null)));
            case "give" -> {
                if (!words[2].equals("dragon_egg")) throw new IllegalArgumentException();
                player.m_150109_().items.add(new ItemStack(Items.f_42104_));
            }
            case "mapclaim", "mapunclaim" -> {
                // The client side runs in this same process: the acting player's LocalPlayer is
                // swapped in as the client player before the handler is called, with no separate
                // client or packets.
                Minecraft.m_91087_().f_91074_ = clients.get(player.m_20148_());
                int chunkX = Integer.parseInt(words[2]);
                int chunkZ = Integer.parseInt(words[3]);
                if (words[1].equals("mapclaim")) MapInteractionHandler.claimChunkFromMap(chunkX, chunkZ);
                else MapInteractionHandler.unclaimChunkFromMap(chunkX, chunkZ);
            }
            default -> throw new IllegalArgumentException();
        }
        // A cancelled break, place, use or hit is only reported here, since there is no world
        // state for it to leave unchanged as the game would.
        if (canceled) server.print("(cancelled)");
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
    }
}
