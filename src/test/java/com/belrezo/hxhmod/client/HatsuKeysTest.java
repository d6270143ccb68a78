/*
 * Drives four character kits through the console the way a live client would. Each test first
 * calls hunter(), which builds a level-60 awakened hunter of one character with the basics
 * mastered, summons an AI-less rock tortoise and tilts the view down by the given pitch. The test
 * then presses V, C, their shift forms and mouse clicks, and checks the chat, overlay and HUD
 * lines printed along with the target's health. The static target field is shared state that each
 * hunter() call overwrites, so a test only reads the tortoise its own call summoned.
 */
package com.belrezo.hxhmod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.hatsu.HatsuData;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.registry.ModAttachments;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** V and C per character and the clicks each character's client takes over send their actions. */
class HatsuKeysTest extends ClientTestBase {
    /**
     * Only hunter() assigns this field, and all tests in the class share one booted host, so it
     * always holds the tortoise summoned last.
     */
    static LivingEntity target;

    /** A level-60 hunter of {@code character} with hatsu, looking {@code pitch} down at a rock tortoise {@code dz} ahead. */
    static ServerPlayer hunter(String name, String character, int dz, float pitch) {
        // join() makes this player the console's current client, so every following key and click
        // word acts as this hunter.
        ServerPlayer p = join(name);
        awakened(p, 60, true);
        HunterManager.chooseCharacter(p, character, false);
        target = (LivingEntity) host.summon("hxhmod:rock_tortoise", 0, dz);
        ((Mob) target).setNoAi(true); // a dummy: it does not bite back
        // Yaw 0 looks along +Z in Minecraft, and the pitch tilts the view down by that many
        // degrees toward the summoned target.
        p.snapTo(p.getX(), p.getY(), p.getZ(), 0, pitch);
        // One tick lets the snapped rotation and the new entity settle before the test presses its
        // first key.
        run("tick 1");
        return p;
    }

    /**
     * Reads the server-side hatsu attachment, so a test can check which cooldown keys an action
     * started.
     */
    static HatsuData hatsu(ServerPlayer p) {
        return p.getData(ModAttachments.HATSU);
    }

    @Test
    void gonVStanceClicksRockScissorsPaperShiftVRoundTwoCWildInstinctShiftCFlagstone() {
        hunter("Gon3", "gon", 2, 20);
        String out = run("key V", "tick 10", "hud");
        assertTrue(out.contains("First comes rock") && out.contains("x0.70 \"Jajanken "), out);
        // Each click during the stance throws one hand: a left click, then a right click, then a
        // click with SHIFT held. The 30-tick gaps let each throw resolve before the next V.
        out = run("click 1 1", "tick 30", "key V", "click 1 1 right", "tick 30", "key V", "key SHIFT down", "click 1 1", "tick 1", "key SHIFT up");
        assertTrue(out.contains("Rock!") && out.contains("Scissors!") && out.contains("Paper!"), out);
        // shift+V, C and shift+C each have their own action, and all three lines must appear in
        // the same output.
        out = run("tick 30", "key shift+V", "key C", "tick 40", "key shift+C");
        assertTrue(out.contains("Round Two!") && out.contains("Wild Instinct!") && out.contains("Flagstone!"), out);
    }

    @Test
    void killuaBatteryChargesTheGaugeVPalmSneakClickBoltShiftCClawCEchoShiftVGodspeedUseDashes() {
        ServerPlayer p = hunter("Killua4", "killua", 2, 20);
        // The right click in slot 2 charges the battery, and switching to slot 3 leaves the gauge
        // to be read. One charge reads 40 of 130, and the HUD's ⚡ counter matches it at scale
        // 0.75.
        String out = run("slot 2", "click 1 1 right", "tick 1", "slot 3", "hud");
        assertTrue(out.contains("Charge: 40/130") && out.contains("x0.75 \"⚡40\""), out);
        out = run("key V", "tick 10", "key SHIFT down", "click 1 1", "tick 1", "key SHIFT up", "tick 10");
        // The tortoise starts at 50 health (HudTest shows 50 / 50), so anything under 30 means the
        // palm hit for more than 20.
        assertTrue(out.contains("Lightning Palm!") && target.getHealth() < 30, out + target.getHealth());
        float before = target.getHealth();
        run("key shift+C");
        assertTrue(target.getHealth() < before, "the assassin's claw");
        out = run("key C", "key shift+V", "tick 5");
        assertTrue(out.contains("Rhythm Echo!") && out.contains("Godspeed!"), out);
        // The position is taken before the right click, so the dash is proven by the player having
        // moved.
        Vec3 at = p.position();
        run("click 1 1 right", "tick 1");
        assertNotEquals(at, p.position(), "the Godspeed dash");
        out = run("hud");
        // The HUD prints the charge rounded, so the expected text is built from Math.round of the
        // live value. A value under 40 shows that the actions used up charge.
        assertTrue(out.contains("x0.75 \"⚡" + Math.round(KilluaAbilities.charge(p)) + "\"") && KilluaAbilities.charge(p) < 40, out);
    }

    @Test
    void kuroroHeldVChargesTheBookmarkedMoonVUsesTheOpenPageShiftVItsSecondShiftCMeditates() {
        hunter("Kuroro4", "chrollo", 2, 20);
        run("use");
        // click() reads the label's current position, so it can only be built after use has opened
        // the page list. SHIFT+use bookmarks the page, and holding V for 25 ticks before release
        // gives the charged moon.
        String out = run(click("Sun and Moon"), "key SHIFT down", "use", "key SHIFT up", "key V down", "tick 25", "key V up", "tick 1");
        assertTrue(out.contains("Sun and Moon bookmarked.") && out.contains("Moon charged: release V!") && out.contains("Charged moon brand"), out);
        run("use");
        out = run(click("Fun Fun Cloth"), "key V", "key shift+V", "hud");
        assertTrue(out.contains("Rock Tortoise is wrapped up!") && out.contains("Cloth guard!") && out.contains("x0.70 \"Fun Fun Cloth\""), out);
        // The output must equal exactly one overlay line, so plain C prints nothing at all for
        // this character.
        assertEquals("[Kuroro4 overlay] You start meditating…", run("key C", "key shift+C"), "C alone does nothing for him");
    }

    @Test
    void neteroVSummonsKannonClicksStrikeUseFirstHandSneakUseThirdShiftVZeroCShingenSneakClickNinetyNine() {
        ServerPlayer p = hunter("Netero4", "netero", 9, 40);
        String out = run("key V", "tick 5", "click 1 1", "tick 5", "hud");
        // Health under 50 on the full-health tortoise proves the summoned strike landed.
        assertTrue(out.contains("Hundred-Type Guanyin Bodhisattva!") && target.getHealth() < 50, out);
        run("click 1 1 right", "tick 1", "key SHIFT down", "click 1 1 right", "tick 1");
        // A right click and a shift-right click each start a cooldown, keyed by hand name in the
        // attachment.
        assertTrue(hatsu(p).cooldowns().keySet().containsAll(List.of("first_hand", "third_hand")), hatsu(p).toString());
        out = run("key V", "key SHIFT up", "tick 5", "key C", "tick 5", "key SHIFT down", "click 1 1", "tick 1", "key SHIFT up");
        assertTrue(out.contains("No target.") && out.contains("Shingen Step!") && out.contains("99th Hand!"), out);
    }
}
