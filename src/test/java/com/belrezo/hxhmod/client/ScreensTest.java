/*
 * Drives the mod's screens with clicks, either at fixed coordinates on the 640x360 GUI or at
 * labels located through all(), at() and click(). Each test checks both the screen dump and the
 * server state the click changed: stats, the active quest, party membership, active Nen skills,
 * the chosen character, the aura colour, the fishing session and teleport marks. Players stay on
 * the shared host between tests. join() clears the open screen, and most tests still end by
 * closing theirs with H.
 */
package com.belrezo.hxhmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.entity.LakeMaster;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.story.FishingGame;
import com.belrezo.hxhmod.story.QuestManager;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;

/** A key or a server payload opens the screen, a click sends the payload, the synced result shows. */
class ScreensTest extends ClientTestBase {
    @Test
    void licensePlusSpendsPointsShiftFiveAndTabsOpenTheMenus() {
        ServerPlayer p = join("Leorio9");
        // 305,166 is one plus button, and the SHIFT-held click at 305,120 spends in bulk. Together
        // they empty the points, and the asserts pin where each point went.
        String out = run("key H", "click 305 166", "key SHIFT down", "click 305 120", "key SHIFT up", "tick 1", "screen");
        assertTrue(out.contains("[screen] HunterLicenseScreen") && out.contains("\"Points: 0\""), out);
        assertEquals(1, HunterManager.get(p).stat(HunterStat.CONSTITUTION));
        assertEquals(4, HunterManager.get(p).stat(HunterStat.STRENGTH));
        // CON 1 gives 0.4 armor; the status panel's defense is the whole armor combat uses
        assertTrue(out.contains("+0.4 armor") && out.contains("\"0 · -0%\"") && Defense.defense(p) == 0, out);
        // The tab row sits at y 292. For this fresh player the 440 tab adds no screen line, while
        // the abilities test, after awakening, gets AbilitiesScreen from it.
        out = run("click 244 292", "click 363 292", "click 440 292", "click 125 292", "key H");
        assertEquals("[screen] QuestScreen\n[screen] PartyScreen\n[screen] HunterLicenseScreen\n[screen] closed", out);
    }

    @Test
    void questBoardStartsAndAbandonsTheSelectedQuest() {
        ServerPlayer p = join("Mito");
        // 500,260 is one button that reads Start or Abandon for the selected quest; the second
        // click below uses it to abandon.
        String out = run("key H", "click 244 292", "click 500 260", "tick 1", "screen");
        assertTrue(out.contains("Quest started: Aunt Mito") && out.contains("\"Abandon\"") && out.contains("\"▶\""), out);
        assertEquals("wi_mito", QuestManager.get(p).active());
        out = run("click 500 260", "tick 1", "screen");
        assertTrue(out.contains("Quest abandoned: Aunt Mito") && out.contains("\"Start\""), out);
        run("key H");
    }

    @Test
    void partyScreenInvitesKicksDeclinesAcceptsLeavesAndPromotes() {
        ServerPlayer gon = join("Gon2"), killua = host.login("Killua2");
        run("key H", "click 363 292");
        // The invite button sits in Killua2's row, so its y is taken from where that name is
        // drawn, plus 2 to land inside it.
        String out = run("click 500 " + (at("Killua2")[1] + 2), "as Killua2", "/hxh party aceitar", "as Gon2", "screen");
        assertTrue(out.contains("\"★ Gon2\"") && out.contains("\"Killua2\"") && out.contains("\"Promote\""), out);
        // Index 1 takes the second "20/20" drawn, which is Killua2's row after the leader's.
        int[] killuaHp = all("20/20").get(1), promote = at("Promote");
        // The HP text, about 17 pixels wide, must end more than 3 pixels left of the button: x +
        // 17 < promoteX − 3.
        assertTrue(killuaHp[0] + 17 < promote[0] - 3, "HP numbers under the Promote button\n" + out);
        run(click("Kick"));
        assertFalse(PartyManager.sameParty(gon, killua));
        run("as Killua2", "/hxh party convidar Gon2", "as Gon2");
        out = run(click("Decline"));
        // Decline reaches the inviter, and the console shows that chat line tagged with Killua2's
        // name.
        assertTrue(out.contains("[Killua2] Gon2 declined your invite."), out);
        run("as Killua2", "/hxh party convidar Gon2", "as Gon2");
        run(click("Accept"));
        assertTrue(PartyManager.sameParty(gon, killua));
        run(click("Leave party"));
        assertFalse(PartyManager.sameParty(gon, killua));
        // The player rejoins the party so the leader can hand over the star.
        run("click 500 " + (at("Killua2")[1] + 2), "as Killua2", "/hxh party aceitar", "as Gon2");
        run(click("Promote"));
        assertTrue(run("screen").contains("\"★ Killua2\""));
        run("key H", "logout Killua2");
    }

    @Test
    void abilitiesTogglesTheSelectedSkillAndTheHatsuTabShowsTheTree() {
        ServerPlayer p = join("Zushi9");
        awakened(p, 20, true);
        HunterManager.chooseCharacter(p, "killua", false);
        // 440,292 opens the abilities tab, and 370,285 toggles the selected skill, which is Ten
        // here.
        String out = run("key H", "click 440 292", "click 370 285", "tick 1", "screen");
        assertTrue(out.contains("[screen] AbilitiesScreen") && out.contains("Ten on") && out.contains("\"Turn off\""), out);
        assertTrue(NenManager.get(p).isActive(NenSkill.TEN));
        out = run(click("Hatsu"), "screen");
        assertTrue(out.contains("\"Killua · Hatsu\"") && out.contains("\"Rank 1 · Lv. 20\""), out);
        out = run(click("Narukami"), "screen");
        // Selecting a node in the tree draws its title at scale 1.05.
        assertTrue(out.contains("x1.05 \"Narukami\""), out);
        run("key H");
    }

    @Test
    void characterSelectFromTheGlassConfirmsTheClickedCard() {
        ServerPlayer p = join("Kurapika");
        awakened(p, 20, false);
        String out = run("give hxhmod:water_divination_glass", "use");
        // Confirm with no card clicked keeps the select screen open and opens no license screen.
        out += run(click("Confirm"));
        assertTrue(out.contains("[screen] CharacterSelectScreen") && !out.contains("[screen] Hunter"), out);
        // Only after a card is clicked does Confirm pick it, and the license screen then shows the
        // new class.
        out = run(click("Chrollo Lucilfer"), click("Confirm"), "tick 1", "screen");
        assertTrue(out.contains("[screen] HunterLicenseScreen") && out.contains("You are Chrollo Lucilfer"), out);
        assertTrue(out.contains("\"Specialist\"") && "chrollo".equals(HunterManager.get(p).character()), out);
        run("key H");
    }

    @Test
    void neteroTheSeventhCardIsPickedAfterTheWheelScrollsARow() {
        ServerPlayer p = join("Bisky6");
        awakened(p, 20, false);
        run("give hxhmod:water_divination_glass", "use");
        // The seventh card is outside the two rows drawn first; one scroll of -1 brings it into
        // view.
        assertTrue(all("Isaac Netero").isEmpty(), "two rows shown");
        run("scroll -1");
        run(click("Isaac Netero"), click("Confirm"));
        assertEquals("netero", HunterManager.get(p).character());
        run("key H");
    }

    @Test
    void auraColorFromTheGlassAwakensWithThePickedSwatch() {
        ServerPlayer p = join("Kite9");
        // Marking the awaken quest done by hand makes the glass open the aura colour screen, not
        // character select as it does for an already awakened player.
        p.setData(ModAttachments.QUESTS, QuestManager.get(p).complete(QuestManager.AWAKEN_QUEST));
        String out = run("give hxhmod:water_divination_glass", "use", "screen");
        assertTrue(out.contains("[screen] AuraColorScreen") && out.contains("\"Awaken Nen\""), out);
        // 370,185 picks a swatch, and the assert below pins the colour that swatch stores.
        out = run("click 370 185", click("Awaken Nen"));
        assertTrue(out.contains("[screen] closed") && out.contains("Nen awakened!"), out);
        assertEquals(0x2F7BFF, NenManager.get(p).color());
    }

    @Test
    void fishingScreenShowsTheRoundsKeysSendInputsEscGivesUp() {
        ServerPlayer p = join("Ging9");
        run("give hxhmod:gon_fishing_rod");
        LakeMaster master = (LakeMaster) host.summon("hxhmod:lake_master", 6, 0);
        // The session is started straight on the server. The first one only checks that ESCAPE
        // closes the screen and ends the session.
        FishingGame.start(p, master);
        String out = run("tick 1", "key ESCAPE");
        assertTrue(out.contains("[screen] FishingScreen") && out.contains("[screen] closed") && !FishingGame.inSession(p), out);
        FishingGame.start(p, master);
        // Each of the three rounds gets 20 ticks to show. Every prompt drawn at scale 0.50 holds
        // its key just before the closing quote: a line ending in x0.50 "Q" gives charAt(length −
        // 2) = Q, which the loop presses.
        for (int round = 1; round <= 3; round++) {
            out = run("tick 20", "screen");
            assertTrue(out.contains("\"Round " + round + "/3\""), out);
            for (String line : host.mc.renderScreen().texts()) if (line.contains(" x0.50 ")) run("key " + line.charAt(line.length() - 2));
        }
        List<String> drawn = host.mc.renderScreen().drawn;
        assertTrue(drawn.contains("text 288,272 #FF2E7D32 x0.75 \"You caught it!\""), drawn.toString());
        assertFalse(drawn.contains("fill 409,197 413,201 #FFF5A623"), "the last round's dot stays amber on a win");
    }

    @Test
    void nenWheelClickTogglesAndReleasingXTogglesTheHoveredSkill() {
        ServerPlayer p = join("Wing9");
        awakened(p, 15, false);
        NenManager.setMastery(p, NenSkill.TEN, 0.25f);
        // Holding X opens the wheel, and a click at 320,30 toggles Ten.
        String out = run("key X down", "click 320 30", "tick 1");
        assertTrue(out.contains("[screen] NenWheelScreen") && out.contains("Ten on"), out);
        // Releasing X over 411,55 toggles the hovered Zetsu. The list check shows Zetsu left as
        // the only active skill, so Ten went off.
        out = run("move 411 55", "key X up", "tick 1");
        assertTrue(out.contains("[screen] closed") && out.contains("Zetsu on"), out);
        assertEquals(List.of("zetsu"), NenManager.get(p).active());
    }

    @Test
    void bookPagesSelectsAPageAndTheTeleportWheelUsesAMark() {
        ServerPlayer p = join("Chrollo");
        awakened(p, 20, true);
        HunterManager.chooseCharacter(p, "chrollo", false);
        String out = run("use", "screen");
        assertTrue(out.contains("[screen] BookPagesScreen") && out.contains("\"Teleport\""), out);
        // The page is opened first; a SHIFT-held useon then places the first of two marks.
        out = run(click("Teleport"), "key SHIFT down", "useon", "key SHIFT up");
        assertTrue(out.contains("Page opened: Teleport") && out.contains("Mark placed (1/2)."), out);
        Entity tortoise = host.summon("hxhmod:rock_tortoise", 0, 3);
        ((Mob) tortoise).setNoAi(true); // a dummy: it does not bite back
        // Pitch 25 brings the tortoise three blocks ahead under the crosshair, so the click opens
        // the teleport wheel listing it.
        p.snapTo(p.getX(), p.getY(), p.getZ(), 0, 25);
        out = run("tick 1", "click 1 1", "tick 1", "screen");
        assertTrue(out.contains("[screen] TeleportWheelScreen") && out.contains("\"Rock Tortoise\""), out);
        // The mark's block position is read before teleporting; the tortoise should land at its
        // block centre, z + 0.5.
        BlockPos mark = KuroroAbilities.get(p).marks().get(0).pos();
        run(click("Mark 1"), "tick 1");
        assertEquals(mark.getZ() + 0.5, tortoise.getZ());
        run("tick 40"); // the teleport's effect plays out unseen: its screen flash would outlast this host (ScreenFx is static)
    }
}
