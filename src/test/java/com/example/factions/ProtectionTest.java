package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {
    @TempDir
    Path world;

    @Test
    void onlyTheLandOwnersAllianceOpensItsLand() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "alice /f create Red", "bob /f create Blue", "bob /f claim", "alice /f ally Blue");
        assertTrue(shows(server.run("alice break 1 64 1"), "(cancelled)"));
        server.run("bob /f ally Red");
        assertFalse(shows(server.run("alice break 1 64 1"), "(cancelled)"));
    }
}
