/*
 * Checks faction chat channels, faction settings and relations, total war and the dragon egg
 * sacrifice by typing lines into a fresh TestServer in each test. Each test logs players in,
 * builds factions with /f commands and asserts on the printed lines. It reads a bracketed player
 * name at the start of a line as the player who saw it, and [all] as a broadcast. Some checks read
 * or edit faction state directly through FactionData.
 */
package com.example.factions;

import static com.example.factions.TestServer.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;

import net.minecraft.ChatFormatting;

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
        // In faction mode each recipient gets a line with the [F] mark, so alice and amy of Red
        // each get one. Allied bob, factionless carl, spy with chat spy still off, and the public
        // broadcast get nothing.
        List<String> faction = server.run("alice say secret");
        assertTrue(shows(faction, "[alice] [F] alice: secret") && shows(faction, "[amy] [F] alice: secret"));
        assertFalse(shows(faction, "[bob]") || shows(faction, "[carl]") || shows(faction, "[spy]") || shows(faction, "[all]"));

        // chatspy is a toggle: this call turns it on and the later identical call turns it off.
        assertTrue(shows(server.run("spy /f chatspy"), "[spy] Chat spy enabled."));
        assertTrue(shows(server.run("alice say again"), "[spy] [F] alice: again"));
        server.run("alice /f chat ally");
        // Ally mode reaches bob even though only Red declared the alliance, and chat spy now
        // copies it to spy; carl, in no faction, is left out.
        List<String> ally = server.run("alice say allies");
        assertTrue(shows(ally, "[bob] [A] alice: allies") && shows(ally, "[spy] [A] alice: allies"));
        assertFalse(shows(ally, "[carl]"));
        assertTrue(shows(server.run("spy /f chatspy"), "[spy] Chat spy disabled."));
        assertFalse(shows(server.run("alice say bye"), "[spy]"));
        // carl logged in without op, so chatspy is refused as if the command did not exist.
        assertTrue(shows(server.run("carl /f chatspy"), "[carl] Unknown command"));
    }

    @Test
    void adminsSetTheDescriptionNameColourAndRelations() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "login bob", "alice /f create Red", "bob /f create Blue");
        server.run("alice /f desc Our proud land");
        assertTrue(shows(server.run("alice /f who"), "[alice] Description: Our proud land"));
        assertTrue(shows(server.run("alice /f color blue"), "[alice] Faction color changed to BLUE"));
        assertEquals(ChatFormatting.BLUE, FactionData.getFaction("Red").getColor());
        // bold is a ChatFormatting constant but a format rather than a colour, so it is refused by
        // name. pink matches no constant and gets the list of colours, which begins with black and
        // dark_blue, the enum's first two colours.
        assertTrue(shows(server.run("alice /f color bold"), "[alice] BOLD is not a valid color."));
        assertTrue(shows(server.run("alice /f color pink"), "[alice] Invalid color. Valid colors are: black, dark_blue, "));

        assertTrue(shows(server.run("alice /f enemy Blue"), "[alice] Your faction is now enemy with Blue"));
        assertTrue(shows(server.run("alice /f who"), "[alice] Enemies: Blue"));
        // neutral clears the relation, and who then prints no Enemies line at all rather than an
        // empty one.
        server.run("alice /f neutral Blue");
        assertFalse(shows(server.run("alice /f who"), "Enemies"));
        assertTrue(shows(server.run("alice /f ally safezone"), "[alice] You cannot set relations with server factions."));
        assertTrue(shows(server.run("alice /f ally Red"), "[alice] Cannot set relation with that faction."));

        // The name clash check ignores case: blue is refused because Blue exists.
        assertTrue(shows(server.run("alice /f rename blue"), "[alice] A faction with that name already exists."));
        assertTrue(shows(server.run("alice /f rename Crimson"), "[alice] Faction name changed to Crimson"));
        assertTrue(shows(server.run("alice /f who"), "[alice] --- Crimson ---"));
        assertTrue(shows(server.run("login carl", "carl /f desc Ours"), "[carl] You must be a faction admin to do that."));
    }

    @Test
    void totalWarStartsAndEndsWhenTheOtherSideAcceptsWithinFiveMinutes() throws Exception {
        TestServer server = new TestServer(world, "");
        // alice claims the chunk she stands in, which holds the block at 1 64 1, so bob's break
        // there shows whether Red's land is protected.
        server.run("login alice", "login bob", "alice /f create Red", "alice /f claim", "bob /f create Blue");
        List<String> proposal = server.run("alice /f totalwar start Blue");
        assertTrue(shows(proposal, "[bob] Red has proposed a TOTAL WAR. Type /f totalwar start Red to accept."));
        assertTrue(shows(server.run("bob break 1 64 1"), "(cancelled)"));
        assertTrue(shows(server.run("bob /f totalwar start Red"), "[all] Total War has STARTED between Blue and Red!"));
        // At total war the break goes through and prints nothing, so the output list is empty.
        assertTrue(server.run("bob break 1 64 1").isEmpty());
        assertTrue(shows(server.run("alice /f totalwar start Blue"), "[alice] You are already at total war with this faction."));
        server.run("alice /f totalwar end Blue");
        assertTrue(shows(server.run("bob /f totalwar end Red"), "[all] Total War has ENDED between Blue and Red."));
        assertTrue(shows(server.run("bob break 1 64 1"), "(cancelled)"));

        server.run("alice /f totalwar start Blue");
        // Proposals are kept on the receiving faction under the proposer's lower-case name.
        // Setting Red's entry to one millisecond before now makes it lapse, so the stored value
        // acts as the deadline. bob's start then becomes a fresh proposal instead of an
        // acceptance.
        FactionData.getFaction("Blue").getTotalWarProposals().put("red", System.currentTimeMillis() - 1);
        assertTrue(shows(server.run("bob /f totalwar start Red"), "[bob] Total war proposal sent to Red."));
        assertFalse(FactionData.getFaction("Blue").isTotalWarWith("Red"));
        assertTrue(shows(server.run("alice /f totalwar begin Blue"), "[alice] Invalid action. Use 'start' or 'end'."));
        assertTrue(shows(server.run("alice /f totalwar start WarZone"), "[alice] You cannot declare total war on server factions."));
    }

    @Test
    void aDragonEggFromTheInventoryRaisesPowerOncePerFaction() throws Exception {
        TestServer server = new TestServer(world, "");
        server.run("login alice", "alice /f create Red");
        assertTrue(shows(server.run("alice /f dragonegg"), "[alice] You do not have the Dragon Egg in your inventory."));
        assertTrue(shows(server.run("alice give dragon_egg", "alice /f dragonegg"), "[all] Red has sacrificed the Dragon Egg! Their max power has increased by 5!"));
        Faction red = FactionData.getFaction("Red");
        // Max power ends at 55 after the announced increase of 5, so it was 50 before; current
        // power is raised to the same 55.
        assertEquals(55, red.getPower());
        assertEquals(55, red.getMaxPower());
        assertTrue(server.console.server.m_6846_().m_11255_("alice").m_150109_().items.isEmpty());
        assertTrue(shows(server.run("alice give dragon_egg", "alice /f dragonegg"), "[alice] Your faction has already used a Dragon Egg."));
    }
}
