// Stand-in for Minecraft's GameProfileCache: every player the server has seen, kept in usercache.json.
package net.minecraft.server.players;

import com.google.gson.Gson;
import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private static final Gson GSON = new Gson();
    private final Path file;
    private final Map<String, GameProfile> byName = new HashMap<>();
    private final Map<UUID, GameProfile> byId = new HashMap<>();

    /** Reads the players seen before from file, if it is there. */
    public GameProfileCache(Path file) {
        this.file = file;
        try {
            if (Files.exists(file)) for (GameProfile profile : GSON.fromJson(Files.readString(file), GameProfile[].class)) put(profile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void add(GameProfile profile) {
        put(profile);
        try {
            // Writes every profile as plain JSON with no expiry date or size limit, unlike the
            // game's cache, whose entries expire and which keeps a bounded number.
            Files.writeString(file, GSON.toJson(byId.values()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void put(GameProfile profile) {
        byName.put(profile.getName().toLowerCase(), profile);
        byId.put(profile.getId(), profile);
    }

    public Optional<GameProfile> m_10996_(String name) { return Optional.ofNullable(byName.get(name.toLowerCase())); }
    public Optional<GameProfile> m_11002_(UUID id) { return Optional.ofNullable(byId.get(id)); }
}
