// Stand-in for Minecraft's MinecraftServer: the world folder, the players and the console everything is shown on.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.function.Consumer;

import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Consumer<String> console;
    private final GameProfileCache profileCache = new GameProfileCache(Path.of("usercache.json"));
    private final PlayerList playerList = new PlayerList(this);

    public MinecraftServer(Path worldDir, Consumer<String> console) {
        this.worldDir = worldDir;
        this.console = console;
    }

    /** The path of a place in the world folder. */
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.getId()).normalize(); }

    /** Every player ever seen, kept in usercache.json in the working directory. */
    public GameProfileCache m_129927_() { return profileCache; }

    public PlayerList m_6846_() { return playerList; }

    /** Shows a line on the console, without the colour codes the game would render. */
    public void print(String line) { console.accept(line.replaceAll("\u00a7.", "")); }
}
