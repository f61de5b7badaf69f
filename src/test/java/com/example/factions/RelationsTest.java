package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RelationsTest {
    @TempDir
    Path world;

    @Test
    void chatCarriesTheTagAndFactionAndAllyChatReachOnlyTheirMembersAndChatSpies() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login amy", "login bob", "login carl", "login spy op",
                "alice /f create Red", "alice /f invite amy", "amy /f join Red", "bob /f create Blue", "alice /f ally Blue");
        assertTrue(shows(server.run("alice say hello"), "[all] [Red] alice: hello"));

        server.run("alice /f chat faction");
        List<String> faction = server.run("alice say secret");
        assertTrue(shows(faction, "[alice] [F] alice: secret") && shows(faction, "[amy] [F] alice: secret"));
        assertFalse(shows(faction, "[bob]") || shows(faction, "[carl]") || shows(faction, "[spy]") || shows(faction, "[all]"));

        assertTrue(shows(server.run("spy /f chatspy"), "[spy] Chat spy enabled."));
        assertTrue(shows(server.run("alice say again"), "[spy] [F] alice: again"));
        server.run("alice /f chat ally");
        List<String> ally = server.run("alice say allies");
        assertTrue(shows(ally, "[bob] [A] alice: allies") && shows(ally, "[spy] [A] alice: allies"));
        assertFalse(shows(ally, "[carl]"));
        assertTrue(shows(server.run("spy /f chatspy"), "[spy] Chat spy disabled."));
        assertFalse(shows(server.run("alice say bye"), "[spy]"));
        assertTrue(shows(server.run("carl /f chatspy"), "[carl] Unknown command"));
    }
}
