/*
 * Checks claiming through map messages, the claim and unclaim commands, autoclaim, the text map,
 * territory notices on entry and the claim sync on login. Block coordinates map to chunks by
 * dividing by 16, so goto 40 8 stands in chunk 2,0 and goto 200 200 in chunk 12,12. As the tests
 * show, a faction holds at most as many chunks as its power.
 */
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
        // mapclaim sends a MapClaimChunkMessage to the server. The server claims the chunk, tells
        // other clients through a FactionClaimsUpdateMessage and writes factions.json at once.
        List<String> claimed = server.run("alice mapclaim 1 0");
        assertTrue(shows(claimed, "[server] <- factions:map MapClaimChunkMessage"));
        assertTrue(shows(claimed, "[alice] Chunk claimed for Red!"));
        assertTrue(shows(claimed, "[bob] <- factions:faction_sync FactionClaimsUpdateMessage"));
        assertTrue(Files.readString(world.resolve("factions.json")).contains("\"1,0\""));
        assertTrue(shows(server.run("alice mapclaim 0 0"), "[alice] This chunk is already claimed by Blue!"));
        assertTrue(shows(server.run("alice mapclaim 1 0"), "[alice] Your faction already owns this chunk!"));
        // With power 2, chunks 1,0 and 2,0 use all of it, so 3,0 is refused.
        server.run("alice mapclaim 2 0");
        assertTrue(shows(server.run("alice mapclaim 3 0"), "[alice] Your faction doesn't have enough power to claim this chunk!"));
        assertEquals(Set.of("1,0", "2,0"), FactionData.getFaction("Red").getClaimedChunks());

        assertTrue(shows(server.run("alice mapunclaim 0 0"), "[alice] Your faction doesn't own this chunk!"));
        assertTrue(shows(server.run("alice mapunclaim 1 0"), "[alice] Chunk unclaimed!"));
        assertEquals(Set.of("2,0"), FactionData.getFaction("Red").getClaimedChunks());
        // An op outside any faction still can't claim from the map.
        assertTrue(shows(server.run("admin mapclaim 5 5"), "[admin] You are not in a faction!"));
    }

    @Test
    void claimsStopAtThePowerSkipOtherFactionsLandAndUnclaimOnlyOwnLand() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "login admin op", "alice /f create Red", "bob /f create Blue", "bob /f claim", "admin /f setpower Red 3");
        // Radius 1 around chunk 2,0 covers x 1 to 3 and z -1 to 1, nine chunks. Power 3 stops
        // after the first three, all in column 1.
        List<String> capped = server.run("alice goto 40 8", "alice /f claim 1");
        assertTrue(shows(capped, "[alice] Not enough power to claim all chunks in radius.") && shows(capped, "[alice] Claimed 3 new chunks."));
        assertEquals(Set.of("1,-1", "1,0", "1,1"), FactionData.getFaction("Red").getClaimedChunks());

        server.run("admin /f setpower Red 50", "alice goto 8 8");
        assertTrue(shows(server.run("alice /f claim"), "[alice] This land is already claimed by Blue"));
        // Around 0,0 the nine chunks include Blue's 0,0 and Red's three from before, which leaves
        // 5 new. Unclaiming then frees Red's 8 chunks and leaves Blue's.
        assertTrue(shows(server.run("alice /f claim 1"), "[alice] Claimed 5 new chunks."));
        assertTrue(shows(server.run("alice /f unclaim 1"), "[alice] Unclaimed 8 chunks."));
        assertEquals(Set.of("0,0"), FactionData.getFaction("Blue").getClaimedChunks());
        // unclaim all drops every chunk Red holds, here the single one at 6,6.
        assertTrue(shows(server.run("alice goto 100 100", "alice /f claim", "alice /f unclaim all"), "[alice] Unclaimed all 1 chunks."));
        assertTrue(FactionData.getFaction("Red").getClaimedChunks().isEmpty());
    }

    @Test
    void autoclaimClaimsUnclaimedChunksWalkedIntoWhilePowerLasts() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login admin op", "alice /f create Red");
        assertTrue(shows(server.run("alice /f autoclaim"), "[alice] Autoclaim enabled."));
        // Stepping into wilderness chunk 12,12 with autoclaim on claims it.
        assertTrue(shows(server.run("alice goto 200 200"), "[alice] Auto-claimed new chunk."));
        assertEquals(Set.of("12,12"), FactionData.getFaction("Red").getClaimedChunks());
        server.run("admin /f setpower Red 1");
        // Power 1 already covers the one chunk held, so 13,12 is refused.
        assertTrue(shows(server.run("alice goto 220 200"), "[alice] Cannot auto-claim: Not enough power."));
        server.run("alice /f autoclaim");
        // With autoclaim off and both chunks wilderness, the move prints nothing.
        assertTrue(server.run("alice goto 260 200").isEmpty());
    }

    @Test
    void mapShowsTheChunksAroundThePlayerAndWalkingInShowsTheTerritory() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "alice /f create Red", "bob /f create Blue", "bob /f claim", "alice goto 56 8", "alice /f claim", "alice goto 40 8");
        List<String> map = server.run("alice /f map");
        // The map has seventeen columns, with the player's chunk 2,0 as the + in column 8. Blue's
        // chunk 0 therefore falls in column 6 and Red's chunk 3 in column 9, on the player's row
        // at index 6.
        assertEquals(12, map.size());
        assertEquals("[alice] - - - - - - B - + R - - - - - - - ", map.get(6));
        assertEquals("[alice] - - - - - - - - - - - - - - - - - ", map.get(1));

        // Entering another territory prints its name and then its description, here the one a new
        // faction gets.
        assertEquals(List.of("[alice] ~ Blue ~", "[alice] A new faction."), server.run("alice goto 8 8"));
        assertEquals(List.of("[alice] ~ Wilderness ~"), server.run("alice goto 100 100"));
        // Moving between two wilderness chunks is no change of territory, so nothing is printed.
        assertTrue(server.run("alice goto 120 100").isEmpty());
    }

    @Test
    void loginSendsEveryFactionsClaimsToTheClient() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "alice /f create Red");
        List<String> login = server.run("login bob");
        // bob gets one FactionSyncMessage per faction: Red plus the two zones.
        assertEquals(3, login.stream().filter(line -> line.equals("[bob] <- factions:faction_sync FactionSyncMessage")).count());
    }
}
