/*
 * Checks sieges between factions on a console server: when one may start, how it ends, the effect
 * on attackers, access and overclaiming by phase, and hourly power regeneration. Most tests go
 * through besiege. It starts a server in its own subfolder of the temporary directory with the
 * given JSON settings and leaves Red already besieging a zero-power Blue. Settings such as
 * siegeEndMinutes or the phase minutes are set to 0 to reach later stages at once. Results are
 * read from console lines, from FactionData and from the players' active effects.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.FactionData;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;

class SiegeTest {
    @TempDir
    Path worlds;

    /** Red (alice) besieges Blue (bob), made vulnerable by an op, from Blue's chunk. */
    private TestServer besiege(String world, String config) throws Exception {
        TestServer server = new TestServer(worlds.resolve(world), config);
        // Blue's power set to 0 is what opens it to a siege; alice has not moved, so she sieges
        // from the spot where bob claimed.
        server.run("login alice", "login bob", "login admin op", "bob /f create Blue", "bob /f claim", "admin /f setpower Blue 0", "alice /f create Red");
        assertTrue(shows(server.run("alice /f siege"), "[all] Red has started a siege against Blue!"));
        return server;
    }

    private ServerPlayer player(TestServer server, String name) { return server.console.server.m_6846_().m_11255_(name); }

    @Test
    void siegeEndsOnTimeOnAnAttackersDeathAndOnStrayingLeavingTheDefenderImmune() throws Exception {
        // With siegeEndMinutes at 0 the first tick ends the siege, unfreezes Blue's power
        // regeneration and leaves Blue immune to a new siege.
        TestServer onTime = besiege("time", "{\"siegeEndMinutes\": 0}");
        assertTrue(shows(onTime.run("tick"), "[all] The siege against Blue is over."));
        assertTrue(FactionData.getActiveSieges().isEmpty());
        assertFalse(FactionData.getFaction("Blue").isPowerRegenFrozen());
        assertTrue(shows(onTime.run("alice /f siege"), "[alice] Blue is immune from sieges"));

        TestServer death = besiege("death", "");
        assertTrue(shows(death.run("alice die"), "[all] The siege against Blue has failed because alice died!"));
        death.run("tick");
        assertTrue(FactionData.getActiveSieges().isEmpty());
        assertTrue(shows(death.run("alice /f siege"), "is immune from sieges"));

        TestServer straying = besiege("straying", "{\"siegeFailureDistance\": 20}");
        // With siegeFailureDistance 20, standing at x 20 must not count as straying while x 40
        // must; the failure shows in the output of the tick after the move.
        assertTrue(straying.run("alice goto 20 8", "tick").stream().noneMatch(line -> line.contains("strayed")));
        assertTrue(shows(straying.run("alice goto 40 8", "tick"), "[all] The siege against Blue has failed because alice strayed too far from its land!"));
        assertTrue(FactionData.getActiveSieges().isEmpty());
        assertTrue(shows(straying.run("alice goto 0 0", "alice /f siege"), "is immune from sieges"));
    }

    @Test
    void attackersGlowOnlyWhenTheConfigAllows() throws Exception {
        TestServer glowing = besiege("glow", "");
        glowing.run("tick");
        assertTrue(player(glowing, "alice").activeEffects.containsKey(MobEffects.f_19619_));
        assertFalse(player(glowing, "bob").activeEffects.containsKey(MobEffects.f_19619_));

        TestServer plain = besiege("plain", "{\"allowSiegeAttackerGlow\": false}");
        plain.run("tick");
        assertFalse(player(plain, "alice").activeEffects.containsKey(MobEffects.f_19619_));
    }

    @Test
    void powerComesBackEachHourOfPlayButNotWhileFrozenOrWithNobodyOnline() throws Exception {
        TestServer server = besiege("regen", "");
        // carol claims at 500 500, away from Blue's land, so Green owns land but has nobody online
        // once she logs out. dave's Yellow takes no part in the siege. Red, Green and Yellow all
        // start from power 10.
        server.run("login carol", "carol /f create Green", "carol goto 500 500", "carol /f claim", "logout carol",
                "login dave", "dave /f create Yellow", "admin /f setpower Red 10", "admin /f setpower Green 10", "admin /f setpower Yellow 10");
        // 72000 ticks is one hour at Minecraft's 20 ticks a second. After 71999 ticks nothing has
        // changed, and the tick that completes the hour gives Yellow 12, taking it from 10 to 22.
        server.run("tick 71999");
        assertEquals(10, FactionData.getFaction("Yellow").getPower());
        server.run("tick");
        assertEquals(22, FactionData.getFaction("Yellow").getPower());
        // Red, as attacker, stays at 10, and so does Green with nobody online.
        assertEquals(10, FactionData.getFaction("Red").getPower());
        assertEquals(10, FactionData.getFaction("Green").getPower());
        server.run("tick 72000");
        assertEquals(34, FactionData.getFaction("Yellow").getPower());
    }

    @Test
    void siegeStartsOnlyFromTheLandOfAVulnerableFactionWithAMemberOnline() throws Exception {
        TestServer server = new TestServer(worlds.resolve("start"), "");
        // The refusals below come one at a time, each setup step clearing the one before: no
        // faction, own faction, power above 0, no member online, unclaimed land, then non-admin
        // rank.
        server.run("login alice", "login bob", "login carl", "login admin op", "bob /f create Blue", "bob /f claim", "alice /f create Red");
        assertTrue(shows(server.run("carl /f siege"), "[carl] You are not in a faction."));
        assertTrue(shows(server.run("bob /f siege"), "[bob] You cannot siege your own faction."));
        assertTrue(shows(server.run("alice /f siege"), "[alice] Blue is not vulnerable to a siege."));
        server.run("admin /f setpower Blue 0", "logout bob");
        assertTrue(shows(server.run("alice /f siege"), "[alice] At least one member of Blue must be online to start a siege."));
        assertTrue(shows(server.run("alice goto 100 100", "alice /f siege"), "[alice] This land is unclaimed."));
        server.run("login bob", "login dave", "alice /f invite dave", "dave /f join Red", "dave goto 8 8", "alice goto 8 8");
        assertTrue(shows(server.run("dave /f siege"), "[dave] You must be a faction admin to do that."));
        assertTrue(shows(server.run("alice /f siege"), "[all] Red has started a siege against Blue!"));
        assertTrue(shows(server.run("alice /f siege"), "[alice] Blue is already involved in a siege."));
    }

    @Test
    void attackersGainAccessAndOverclaimByPhase() throws Exception {
        TestServer early = besiege("early", "");
        // Early in the siege the attacker's chest use on Blue's land is still cancelled, and
        // claiming is refused until the 85 minute mark named in the message.
        assertTrue(shows(early.run("alice use 1 64 1 chest"), "(cancelled)"));
        assertTrue(shows(early.run("alice /f claim"), "[alice] You cannot overclaim yet. Wait for the 85 minute mark in the siege."));

        // Both phase times at 0 open containers and overclaiming at once, while breaking blocks
        // stays cancelled.
        TestServer late = besiege("late", "{\"siegePhaseContainerMinutes\": 0, \"siegePhaseOverclaimMinutes\": 0}");
        assertTrue(late.run("alice use 1 64 1 chest").isEmpty());
        assertTrue(shows(late.run("alice break 1 64 1"), "(cancelled)"));
        // The claim takes Blue's only chunk and leaves Blue with no land, yet the siege is still
        // active after the next tick.
        assertTrue(shows(late.run("alice /f claim"), "[alice] Claimed 1 new chunks."));
        assertTrue(FactionData.getFaction("Blue").getClaimedChunks().isEmpty());
        late.run("tick");
        assertFalse(FactionData.getActiveSieges().isEmpty());
    }
}
