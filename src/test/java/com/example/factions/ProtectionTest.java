/*
 * Checks what players may do on land and to each other: protection of claims for blocks,
 * interaction and containers, bypass, zones, alliances, timed access grants, and power lost on
 * death. A cancelled event shows up as a "(cancelled)" line after any message the player gets, and
 * an allowed action prints nothing. Tests that need a second server with its own config give it a
 * separate subfolder.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.AccessPermission;
import com.example.factions.faction.FactionData;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {
    @TempDir
    Path worlds;

    @Test
    void claimedLandIsProtectedSaveForBypassWildernessWarZoneAndOwnLand() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login admin op", "alice /f create Red", "alice /f claim", "bob /f create Blue");
        // Red claimed chunk 0,0, so bob, from another faction, is refused each kind of action at
        // 1,64,1, each with its own message.
        assertEquals(List.of("[bob] You cannot break blocks here.", "(cancelled)"), server.run("bob break 1 64 1"));
        assertEquals(List.of("[bob] You cannot place blocks here.", "(cancelled)"), server.run("bob place 1 64 1"));
        assertEquals(List.of("[bob] You cannot interact here.", "(cancelled)"), server.run("bob use 1 64 1"));
        assertEquals(List.of("[bob] You cannot open containers here.", "(cancelled)"), server.run("bob use 1 64 1 chest"));
        server.console.server.m_6846_().m_11255_("bob").heldItem = new ItemStack(Items.f_42104_);
        // Holding an item changes nothing: opening the chest is still a container action.
        assertEquals(List.of("[bob] You cannot open containers here.", "(cancelled)"), server.run("bob use 1 64 1 chest"));
        // alice on her own land and bob in wilderness far off at 1000,1000 are both allowed.
        assertTrue(server.run("alice break 1 64 1", "bob break 1000 64 1000").isEmpty());
        assertTrue(shows(server.run("admin /f bypass"), "[admin] Bypass mode enabled."));
        // Bypass lets an op act on Red's land.
        assertTrue(server.run("admin break 1 64 1").isEmpty());

        // Block x 100 lies in chunk 6 and block 200 in chunk 12, so the two zones sit apart.
        server.run("admin goto 100 0", "admin /f setzone WarZone", "admin goto 200 0", "admin /f setzone SafeZone");
        assertTrue(server.run("bob break 100 64 0").isEmpty());
        // A SafeZone refuses an ordinary player but not the op in bypass mode.
        assertTrue(shows(server.run("alice place 200 64 0"), "(cancelled)"));
        assertTrue(server.run("admin place 200 64 0").isEmpty());
    }

    @Test
    void onlyTheLandOwnersAllianceOpensItsLand() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "alice /f create Red", "bob /f create Blue", "bob /f claim", "alice /f ally Blue");
        // An alliance counts only once both sides declare it, so Red's one-sided claim gives alice
        // nothing on Blue's land.
        assertTrue(shows(server.run("alice break 1 64 1"), "(cancelled)"));
        server.run("bob /f ally Red");
        assertFalse(shows(server.run("alice break 1 64 1"), "(cancelled)"));
    }

    @Test
    void accessIsGrantedPerTargetAndTypeForAConfiguredTimeAndRemoved() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login carl", "alice /f create Red", "alice /f claim", "bob /f create Blue");
        // A break grant lets carl break but not place.
        assertTrue(shows(server.run("alice /f access add player carl break 10"), "[alice] Granted carl access to break for 10 minute(s)."));
        assertTrue(server.run("carl break 1 64 1").isEmpty());
        assertTrue(shows(server.run("carl place 1 64 1"), "(cancelled)"));
        // Containers access is capped at 15 minutes.
        assertTrue(shows(server.run("alice /f access add player carl containers 20"), "[alice] The maximum time for containers access is 15 minutes."));
        // Without allowPermanentAccess, a missing or zero time is refused.
        assertTrue(shows(server.run("alice /f access add player carl place"), "[alice] Permanent access is disabled. Please provide a time in minutes."));
        assertTrue(shows(server.run("alice /f access add player carl place 0"), "[alice] Permanent access is disabled. Please provide a time in minutes greater than 0."));
        // A faction can't be granted access to its own land.
        assertTrue(shows(server.run("alice /f access add faction Red break 5"), "[alice] Invalid target faction."));
        // all grants one line for each of the four permission types, after which Blue's bob may
        // open the chest.
        assertEquals(4, server.run("alice /f access add faction Blue all 5").stream().filter(line -> line.startsWith("[alice] Granted Blue access to ")).count());
        assertTrue(server.run("bob use 1 64 1 chest").isEmpty());

        List<String> list = server.run("alice /f access list");
        assertTrue(shows(list, "[alice] - Player: carl | Type: break (") && shows(list, "[alice] - Faction: Blue | Type: containers ("));
        assertTrue(shows(server.run("alice /f access remove player carl break"), "[alice] Removed break access for carl."));
        assertTrue(shows(server.run("carl break 1 64 1"), "(cancelled)"));
        // Removing a grant carl no longer has is reported rather than ignored.
        assertTrue(shows(server.run("alice /f access remove player carl break"), "[alice] carl does not have that access permission."));

        String carl = server.console.server.m_6846_().m_11255_("carl").m_20148_().toString();
        // A grant whose expiry lies a millisecond in the past counts as expired and gives no
        // access.
        FactionData.getFaction("Red").addPermission(new AccessPermission(carl, AccessPermission.TargetType.PLAYER, AccessPermission.PermissionType.PLACE, System.currentTimeMillis() - 1));
        assertTrue(shows(server.run("carl place 1 64 1"), "(cancelled)"));

        TestServer permanent = new TestServer(worlds.resolve("b"), "{\"allowPermanentAccess\": true}");
        permanent.run("login alice", "login carl", "alice /f create Red", "alice /f claim");
        // With permanent access allowed, a grant without minutes never expires and is listed as
        // Permanent.
        assertTrue(shows(permanent.run("alice /f access add player carl break"), "[alice] Granted carl access to break permanently."));
        assertTrue(shows(permanent.run("alice /f access list"), "[alice] - Player: carl | Type: break (Permanent)"));
    }

    @Test
    void safeZonesSpareHitsAndDeathsCostPowerByTheirKind() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login admin op", "alice /f create Red", "admin /f setzone SafeZone");
        // bob and alice start in the SafeZone chunk, where hits are cancelled; at 100,100 they are
        // not.
        assertEquals(List.of("[bob] You cannot harm players in a SafeZone.", "(cancelled)"), server.run("bob hit alice"));
        server.run("alice goto 100 100");
        assertTrue(server.run("bob hit alice").isEmpty());
        // The hit just landed makes the first death PvP, costing 15. The second, with no fresh
        // hit, costs 5, and a death at bob's hand costs 15 again, which leaves 50 - 15 - 5 - 15 =
        // 15.
        assertTrue(shows(server.run("alice die"), "[alice] Your faction lost 15 power due to a PvP death."));
        assertTrue(shows(server.run("alice die"), "[alice] Your faction lost 5 power."));
        assertTrue(shows(server.run("alice die bob"), "[alice] Your faction lost 15 power due to a PvP death."));
        assertEquals(15, FactionData.getFaction("Red").getPower());

        TestServer untagged = new TestServer(worlds.resolve("b"), "{\"pvpTagDurationSeconds\": 0}");
        untagged.run("login alice", "login bob", "alice /f create Red", "bob hit alice");
        // A tag duration of 0 keeps the earlier hit from counting, so the death costs the ordinary
        // 5.
        assertTrue(shows(untagged.run("alice die"), "[alice] Your faction lost 5 power."));
    }
}
