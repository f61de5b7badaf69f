/*
 * Checks the op-only commands: setting power and base power, marking and unmarking zone chunks,
 * switching the world's cooldowns, and forced disbanding. alice is a plain player, and admin logs
 * in as an op.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.FactionData;

import java.nio.file.Path;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OpCommandsTest {
    @TempDir
    Path world;

    @Test
    void opsSetPowerToggleCooldownsDisbandAndMarkZones() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login admin op", "alice /f create Red", "alice /f claim");
        // For a non-op the op subcommands don't exist at all.
        assertTrue(shows(server.run("alice /f setpower Red 5"), "[alice] Unknown command"));
        assertTrue(shows(server.run("admin /f setpower Red 5"), "[admin] Set power for Red to 5"));
        assertTrue(shows(server.run("admin /f setbasepower Red 70"), "[admin] Set base power for Red to 70"));
        assertEquals(5, FactionData.getFaction("Red").getPower());
        // Power and maximum are set separately, so power 5 under a maximum of 70 stands.
        assertEquals(70, FactionData.getFaction("Red").getMaxPower());
        assertTrue(shows(server.run("admin /f setpower Nope 5"), "[admin] Faction not found."));

        // Marking admin's chunk, the one Red had claimed, moves it from Red to SafeZone.
        assertTrue(shows(server.run("admin /f setzone SafeZone"), "[admin] This chunk has been claimed as SafeZone."));
        assertTrue(FactionData.getFaction("Red").getClaimedChunks().isEmpty());
        assertEquals(Set.of("0,0"), FactionData.getFaction("SafeZone").getClaimedChunks());
        assertTrue(shows(server.run("admin /f setzone SafeZone"), "[admin] This chunk is already claimed by SafeZone"));
        assertTrue(shows(server.run("admin /f setzone Moon"), "[admin] Invalid zone type. Use 'SafeZone' or 'WarZone'."));
        assertTrue(shows(server.run("admin /f unsetzone"), "[admin] This chunk is no longer part of SafeZone."));
        assertTrue(shows(server.run("admin /f unsetzone"), "[admin] This chunk is not a SafeZone or WarZone."));

        assertTrue(shows(server.run("admin /f cooldown off"), "[admin] Faction cooldowns are now OFF for this world."));
        // With cooldowns off, alice can leave and found a new faction straight away.
        assertTrue(shows(server.run("alice /f leave", "alice /f create Red2"), "[alice] Faction Red2 created!"));
        assertTrue(shows(server.run("admin /f cooldown on"), "[admin] Faction cooldowns are now ON for this world."));
        // The faction name matches regardless of case.
        assertTrue(shows(server.run("admin /f disband red2"), "[all] Faction Red2 has been forcibly disbanded by an admin."));
        assertNull(FactionData.getFaction("Red2"));
        // Once cooldowns are back on, alice, left without a faction by the forced disband, is
        // refused a new one.
        assertTrue(shows(server.run("alice /f create Red3"), "[alice] You cannot create a faction for another "));
    }
}
