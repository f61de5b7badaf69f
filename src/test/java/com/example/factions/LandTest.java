package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.FactionData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LandTest {
    @TempDir
    Path world;

    @Test
    void mapClaimsGoToTheServerWhichChecksSavesAndBroadcastsThemUpToThePower() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "login admin op", "alice /f create Red", "bob /f create Blue", "bob /f claim", "admin /f setpower Red 2");
        List<String> claimed = server.run("alice mapclaim 1 0");
        assertTrue(shows(claimed, "[server] <- factions:map MapClaimChunkMessage"));
        assertTrue(shows(claimed, "[alice] Chunk claimed for Red!"));
        assertTrue(shows(claimed, "[bob] <- factions:faction_sync FactionClaimsUpdateMessage"));
        assertTrue(Files.readString(world.resolve("factions.json")).contains("\"1,0\""));
        assertTrue(shows(server.run("alice mapclaim 0 0"), "[alice] This chunk is already claimed by Blue!"));
        assertTrue(shows(server.run("alice mapclaim 1 0"), "[alice] Your faction already owns this chunk!"));
        server.run("alice mapclaim 2 0");
        assertTrue(shows(server.run("alice mapclaim 3 0"), "[alice] Your faction doesn't have enough power to claim this chunk!"));
        assertEquals(Set.of("1,0", "2,0"), FactionData.getFaction("Red").getClaimedChunks());

        assertTrue(shows(server.run("alice mapunclaim 0 0"), "[alice] Your faction doesn't own this chunk!"));
        assertTrue(shows(server.run("alice mapunclaim 1 0"), "[alice] Chunk unclaimed!"));
        assertEquals(Set.of("2,0"), FactionData.getFaction("Red").getClaimedChunks());
        assertTrue(shows(server.run("admin mapclaim 5 5"), "[admin] You are not in a faction!"));
    }
}
