/*
 * Drives a TestServer through scripted lines: "login name" joins a player, "name /f ..." runs a
 * command as that player, and "stop" stops the server. The tests then check the returned output
 * lines and FactionData. Each output line starts with its recipient in brackets, and shows looks
 * for an expected line among them. The tests cover the startup config and saved data, help,
 * create, list and who.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactionsTest {
    /**
     * Each test gets a fresh world folder, so every first server starts with no saved factions.
     * config/factions.json lives in the working directory instead, so it carries over between the
     * servers of one test.
     */
    @TempDir
    Path world;

    @Test
    void startWritesTheConfigAndMakesTheZonesAndStopSavesForTheNextStart() throws Exception {
        TestServer first = new TestServer(world, null);
        // The first start writes the default config, with a comment key beside each setting and
        // initialPower at 50.
        String config = Files.readString(Path.of("config/factions.json"));
        assertTrue(config.contains("\"comment_initialPower\"") && config.contains("\"initialPower\": 50"));
        assertTrue(FactionData.getFaction("SafeZone").isPermanent() && FactionData.getFaction("WarZone").isPermanent());
        // stop runs the stopping hook, which saves Red and its claim to the world folder that the
        // next server reads.
        first.run("login alice", "alice /f create Red", "alice /f claim", "stop");
        UUID alice = first.console.server.m_6846_().m_11255_("alice").m_20148_();

        // A partial config keeps its own value, and the missing settings are filled in from the
        // defaults, such as powerGainPerHour 12. The saved faction comes back with the same chunk
        // and owner.
        new TestServer(world, "{\"initialPower\": 20}");
        config = Files.readString(Path.of("config/factions.json"));
        assertTrue(config.contains("\"initialPower\": 20") && config.contains("\"powerGainPerHour\": 12"));
        assertEquals(Set.of("0,0"), FactionData.getFaction("Red").getClaimedChunks());
        assertEquals(alice, FactionData.getFaction("Red").getOwner());

        // Unparseable JSON falls back to the default power of 50 and leaves the broken file on
        // disk as written.
        new TestServer(world, "{\"initialPower\": 20,,");
        assertEquals(50, FactionData.getConfig().initialPower);
        assertEquals("{\"initialPower\": 20,,", Files.readString(Path.of("config/factions.json")));
    }

    @Test
    void helpShowsTheCommands() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice");
        // Bare /f prints the help, just as /f help does.
        assertTrue(shows(server.run("alice /f"), "[alice] --- Factions Help ---"));
        assertTrue(shows(server.run("alice /f help"), "[alice] Owner: /f promote, demote"));
    }

    @Test
    void createMakesAFactionOwnedByThePlayerAndRefusesOnCooldownMembershipOrATakenName() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob");
        assertTrue(shows(server.run("alice /f create Red"), "[alice] Faction Red created!"));
        UUID alice = server.console.server.m_6846_().m_11255_("alice").m_20148_();
        Faction red = FactionData.getFaction("Red");
        assertEquals(alice, red.getOwner());
        // A new faction starts with initialPower as both its power and its maximum, 50 by default.
        assertEquals(50, red.getPower());
        assertEquals(50, red.getMaxPower());

        // Names clash regardless of case, so red is refused while Red exists, and the failed
        // create leaves bob without a faction.
        List<String> output = server.run("bob /f create red");
        assertTrue(shows(output, "[bob] A faction with that name already exists."));
        assertNull(FactionData.getFactionByPlayer(server.console.server.m_6846_().m_11255_("bob").m_20148_()));
        assertTrue(shows(server.run("alice /f create Crimson"), "[alice] You are already in a faction."));
        // Leaving starts a cooldown, so the second create is refused; only the fixed opening of
        // the message is matched.
        server.run("alice /f leave");
        assertTrue(shows(server.run("alice /f create Crimson"), "[alice] You cannot create a faction for another "));
        assertNull(FactionData.getFaction("Crimson"));
    }

    @Test
    void listShowsEveryFactionWithItsMemberCount() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "alice /f create Red", "alice /f invite bob", "bob /f join Red");
        List<String> output = server.run("alice /f list");
        // The two zone factions exist from startup with no members, so they are listed too.
        assertTrue(shows(output, "[alice] Red - 2 members") && shows(output, "[alice] SafeZone - 0 members") && shows(output, "[alice] WarZone - 0 members"));
    }

    @Test
    void whoFindsTheOwnFactionOrOneByFactionOnlinePlayerOrKnownOfflinePlayer() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "login carl", "alice /f create Red", "bob /f create Blue", "logout bob");
        assertTrue(shows(server.run("alice /f who"), "[alice] --- Red ---"));
        // power accepts a faction name in any case and reports current power over maximum.
        assertTrue(shows(server.run("alice /f power blue"), "[alice] Power: 50/50"));
        assertTrue(shows(server.run("carl /f who alice"), "[carl] alice is a member of Red. Showing their faction info:"));
        // bob is still found after logging out because the server has seen him, and he is marked
        // Offline.
        assertTrue(shows(server.run("carl /f who bob"), "[carl] bob (Offline) is a member of Blue. Showing their faction info:"));
        assertTrue(shows(server.run("alice /f who carl"), "[alice] carl is not in a faction."));
        assertTrue(shows(server.run("carl /f who"), "[carl] You are not in a faction."));
        // An unknown name prints no faction info block at all.
        assertFalse(shows(server.run("carl /f who nobody"), "---"));
        assertTrue(shows(server.run("carl /f who nobody"), "[carl] No faction or player found with that name."));
    }
}
