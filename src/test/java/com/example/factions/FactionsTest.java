package com.example.factions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactionsTest {
    @TempDir
    Path world;

    @Test
    void createMakesAFactionOwnedByThePlayerAndRefusesATakenName() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob");
        assertTrue(TestServer.shows(server.run("alice /f create Red"), "[alice] Faction Red created!"));
        UUID alice = server.console.server.m_6846_().m_11255_("alice").m_20148_();
        Faction red = FactionData.getFaction("Red");
        assertEquals(alice, red.getOwner());
        assertEquals(50, red.getPower());
        assertEquals(50, red.getMaxPower());

        List<String> output = server.run("bob /f create red");
        assertTrue(TestServer.shows(output, "[bob] A faction with that name already exists."));
        assertNull(FactionData.getFactionByPlayer(server.console.server.m_6846_().m_11255_("bob").m_20148_()));
    }
}
