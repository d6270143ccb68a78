/*
 * Checks each HUD layer through the draw lines the console's hud word prints. It pins exact
 * positions, colours and scales for the bars, the quest tracker, the party list and the Nen tags.
 * It also covers the target panel under the crosshair, a full-screen fill for a summon's flash,
 * and the client's stamina-driven sprint lock. Every test joins a new player, and the client then
 * follows that newest player while earlier ones stay on the shared host.
 */
package com.belrezo.hxhmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.Test;

/** The HUD's layers shown and hidden on their rules, and the sprint lock. */
class HudTest extends ClientTestBase {
    @Test
    void barsQuestTrackerPartyAndNenTags() {
        ServerPlayer p = join("Bisky9");
        String hud = run("hud");
        // The string matches include coordinates and colour, so moving any bar or changing its
        // colour fails these checks.
        assertTrue(hud.contains("text 199,318 #FFF5F0E1 \"20\"") && hud.contains("text 429,308 #FFF5F0E1 \"100\""), hud);
        assertFalse(hud.contains("text 193,292"), "no aura bar while Nen is dormant");
        awakened(p, 15, false);
        // Once awakened at level 15, the aura bar shows 135 after one tick syncs it.
        assertTrue(run("tick 1", "hud").contains("text 193,292 #FFF5F0E1 \"135\""), "the aura bar once awakened");
        run("/hxh missao iniciar wi_mito");
        assertTrue(run("hud").contains("\"Reach Mito's house (0/1)\""));
        // H opens a screen, and the tracker is hidden under any screen; the next H closes it again
        // before abandoning.
        assertFalse(run("key H", "hud").contains("Mito"), "no tracker under a screen");
        run("key H", "/hxh missao abandonar");
        assertFalse(run("hud").contains("Mito"));
        host.login("Knuckle9");
        // The "as" word switches which player's commands the console sends, so Knuckle9 accepts
        // and control then returns to Bisky9.
        run("/hxh party convidar Knuckle9", "as Knuckle9", "/hxh party aceitar", "as Bisky9");
        assertTrue(run("hud").contains("x0.55 \"Knuckle9\""));
        run("/hxh party sair");
        assertFalse(run("hud").contains("Knuckle9"));
        // Holding X opens the Nen wheel, and 320,30 is Ten's spot (ScreensTest clicks the same
        // point). ESCAPE closes the wheel before X is released, so the release toggles nothing
        // more.
        assertTrue(run("key X down", "click 320 30", "key ESCAPE", "key X up", "hud").contains("x0.70 \"Ten\""));
        // The assert needs Meditating shown and the Ten tag gone, so starting meditation drops
        // Ten.
        hud = run("key shift+C", "tick 1", "hud");
        assertTrue(hud.contains("x0.70 \"Meditating\"") && !hud.contains("\"Ten\""), hud);
        // F1 is pressed twice so the HUD is visible again afterwards; while it is hidden, hud
        // prints nothing.
        assertEquals("", run("key F1", "hud", "key F1"), "F1 hides the HUD");
        // join() spaces new players by the online count, so the extra login is removed again.
        run("logout Knuckle9");
    }

    @Test
    void targetPanelFollowsTheCrosshairAndCountsTheDamage() {
        ServerPlayer p = join("Morel9");
        Entity tortoise = host.summon("hxhmod:rock_tortoise", 0, 2);
        // At pitch 0 the tortoise two blocks ahead is not under the crosshair, so no panel shows.
        assertFalse(run("tick 1", "hud").contains("Rock Tortoise"), "not looked at");
        p.snapTo(p.getX(), p.getY(), p.getZ(), 0, 20);
        String hud = run("tick 1", "hud");
        assertTrue(hud.contains("\"Rock Tortoise\"") && hud.contains("\"HOSTILE\"") && hud.contains("\"❤ 50 / 50\""), hud);
        hud = run("click 1 1", "tick 1", "hud");
        // One punch leaves 49 and a fraction. The prefixes "49," and "-0," show the numbers print
        // with a comma decimal separator, and the damage number is amber at scale 1.07.
        assertTrue(hud.contains("\"❤ 49,") && hud.contains(" #FFFFB300 x1.07 \"-0,"), hud);
        tortoise.discard();
        assertFalse(run("tick 1", "hud").contains("Rock Tortoise"), "gone with its target");
    }

    @Test
    void screenFlashWhenTheKannonSummonLandsThenFades() {
        ServerPlayer p = join("Netero5");
        awakened(p, 20, true);
        HunterManager.chooseCharacter(p, "netero", false);
        // The fill is absent 3 ticks after V, drawn by tick 11 (3 + 8) and gone by tick 16 (11 +
        // 5).
        assertFalse(run("key V", "tick 3", "hud fills").contains("fill 0,0 640,360 "), "not before the impact");
        assertTrue(run("tick 8", "hud fills").contains("fill 0,0 640,360 "), "the flash: the frame draws the summon's effect");
        assertFalse(run("tick 5", "hud fills").contains("fill 0,0 640,360 "), "faded");
    }

    @Test
    void sprintLocksBelowOneStaminaAndReturnsAtAQuarter() {
        ServerPlayer p = join("Ponzu9");
        run("key W down", "key CTRL down", "tick 1");
        assertTrue(p.isSprinting());
        // 260 ticks of sprinting drain stamina below 1, and the client then both stops the sprint
        // and reports exhaustion.
        run("tick 260");
        assertTrue(StaminaManager.get(p).current() < 1 && !p.isSprinting() && HxHModClient.isExhausted());
        // Re-pressing CTRL retries the sprint; 40 ticks do not refill a quarter, so the lock
        // holds.
        run("key CTRL up", "key CTRL down", "tick 40");
        assertTrue(StaminaManager.get(p).fraction() < 0.25f && !p.isSprinting(), "locked until a quarter");
        // 40 more ticks with CTRL released bring stamina to a quarter, and the next press sprints
        // again and clears the exhausted flag.
        run("key CTRL up", "tick 40", "key CTRL down");
        assertTrue(StaminaManager.get(p).fraction() >= 0.25f && p.isSprinting() && !HxHModClient.isExhausted());
        run("key CTRL up", "key W up");
    }
}
