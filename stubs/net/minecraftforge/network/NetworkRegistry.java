// Stand-in for Forge's NetworkRegistry: makes channels and knows them all.
package net.minecraftforge.network;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Set<String> channelNames = new HashSet<>();

    /**
     * Version supplier and predicates are ignored, unlike Forge.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> networkProtocolVersion, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        channelNames.add(name.toString());
        return new SimpleChannel(name);
    }

    /** The channels of this game, which a client of the same game has too. */
    public static Set<String> getChannelNames() { return new HashSet<>(channelNames); }
}
