/*
 * Checks invites, joining, leaving, kicking, and the owner's promote and demote, each through
 * scripted commands on a TestServer. When a test needs a second server, that server gets its own
 * subfolder of the temp directory, so their saved factions stay apart.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.FactionData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MembershipTest {
    @TempDir
    Path worlds;

    @Test
    void joinNeedsAnUnexpiredInviteAndNoRejoinCooldown() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login carl", "alice /f create Red");
        assertTrue(shows(server.run("bob /f join Red"), "[bob] You have not been invited to this faction."));
        // The invitee is told the faction, the join command and the default 90-second lifetime.
        assertTrue(shows(server.run("alice /f invite bob"), "[bob] You have been invited to join Red. Type /f join Red to accept. The invite expires in 90 seconds."));
        assertTrue(shows(server.run("bob /f join Red"), "[bob] You have joined Red"));
        assertEquals(2, FactionData.getFaction("Red").getMembers().size());

        // dave's invite doesn't let bob, already in Red, join Blue, and Blue keeps only dave.
        server.run("login dave", "dave /f create Blue", "dave /f invite bob");
        assertTrue(shows(server.run("bob /f join Blue"), "[bob] You are already in a faction."));
        assertEquals(1, FactionData.getFaction("Blue").getMembers().size());

        server.run("alice /f invite carl");
        // Revoking notifies the invitee and removes the invite, so the next join finds none.
        assertTrue(shows(server.run("alice /f deinvite carl"), "[carl] Your invitation to Red has been revoked."));
        assertTrue(shows(server.run("carl /f join Red"), "[carl] You have not been invited to this faction."));

        server.run("bob /f leave", "alice /f invite bob");
        // Leaving sets a rejoin cooldown that blocks joining even with a fresh invite.
        assertTrue(shows(server.run("bob /f join Red"), "[bob] You cannot join a faction for another "));

        TestServer expiring = new TestServer(worlds.resolve("b"), "{\"inviteExpirationSeconds\": 0}");
        expiring.run("login alice", "login bob", "alice /f create Red", "alice /f invite bob");
        // With a lifetime of 0 seconds, a short wait is enough for the invite to lapse.
        Thread.sleep(5);
        assertTrue(shows(expiring.run("bob /f join Red"), "[bob] Your invitation to this faction has expired."));
        // The failed join removes the expired invite, so a second try reports no invite at all.
        assertTrue(shows(expiring.run("bob /f join Red"), "[bob] You have not been invited to this faction."));
    }

    @Test
    void leaveKeepsAnAdminBehindAndTheLastOneOutDisbands() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "alice /f create Red", "alice /f invite bob", "bob /f join Red");
        // The owner, as the only admin, can't leave while another member remains.
        assertTrue(shows(server.run("alice /f leave"), "[alice] You must promote another member to admin before leaving."));
        assertTrue(shows(server.run("bob /f leave"), "[bob] You have left Red."));
        // When the last member leaves, the faction is disbanded with a broadcast to all players.
        assertTrue(shows(server.run("alice /f leave"), "[all] Faction Red has been disbanded."));
        assertNull(FactionData.getFaction("Red"));
    }

    @Test
    void adminsKickMembersOnlyTheOwnerKicksAdminsAndNobodyKicksTheOwner() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login carl", "login dave", "alice /f create Red");
        for (String name : new String[] { "bob", "carl", "dave" }) server.run("alice /f invite " + name, name + " /f join Red");
        server.run("alice /f promote bob", "alice /f promote carl");
        // dave is a plain member, bob and carl are admins, and alice is the owner.
        assertTrue(shows(server.run("dave /f kick bob"), "[dave] You must be a faction admin to do that."));
        assertTrue(shows(server.run("bob /f kick alice"), "[bob] You cannot kick the owner of the faction."));
        assertTrue(shows(server.run("bob /f kick carl"), "[bob] Only the owner can kick other admins."));
        assertTrue(shows(server.run("bob /f kick dave"), "[dave] You have been kicked from Red."));
        assertTrue(shows(server.run("alice /f kick carl"), "[alice] Kicked carl from the faction."));
        // Four members less dave and carl leaves two.
        assertEquals(2, FactionData.getFaction("Red").getMembers().size());
    }

    @Test
    void onlyTheOwnerPromotesAndDemotes() throws Exception {
        TestServer server = new TestServer(worlds.resolve("a"), "");
        server.run("login alice", "login bob", "login carl", "alice /f create Red", "alice /f invite bob", "bob /f join Red", "alice /f invite carl", "carl /f join Red");
        assertTrue(shows(server.run("alice /f promote bob"), "[bob] You have been promoted to Admin in Red"));
        // Being an admin isn't enough: promote and demote need the owner.
        assertTrue(shows(server.run("bob /f promote carl"), "[bob] You must be the faction owner to do that."));
        assertTrue(shows(server.run("bob /f demote alice"), "[bob] You must be the faction owner to do that."));
        assertTrue(shows(server.run("alice /f demote alice"), "[alice] You cannot demote the faction owner."));
        // Demoting someone who isn't an admin is refused, naming the player.
        assertTrue(shows(server.run("alice /f demote carl"), "[alice] carl is not an admin."));
        assertTrue(shows(server.run("alice /f demote bob"), "[bob] You have been demoted to Member in Red"));
        assertFalse(FactionData.getFaction("Red").isAdmin(server.console.server.m_6846_().m_11255_("bob").m_20148_()));
    }
}
