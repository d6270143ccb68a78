/*
 * Exercises progression, stamina and aura, combat, Nen techniques, awakening and party sync on one
 * host. Each test logs in its own player on a stone pad at a separate spot through join(), so mobs
 * and players from one test stay apart from the next. Payloads go through NetworkRegistry just as
 * a client sends them. Three client-bound payload types are captured into toClient as "name
 * payload" strings, and done() unhooks the client player afterwards. hit() and landed() apply
 * melee damage directly and return the health lost, which the tests compare against the worked
 * formulas in the comments.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.combat.CombatEvents;
import com.belrezo.hxhmod.combat.Defense;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.registry.ModAttachments;
import com.belrezo.hxhmod.registry.ModItems;
import com.belrezo.hxhmod.story.QuestData;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server play: payloads sent as the client sends them, events posted by the host. */
class ServerPlayTest {
    @TempDir
    static Path dir;
    static Host host;
    /** What the server sent to the players' clients: "name payload". */
    static final List<String> toClient = new ArrayList<>();

    @BeforeAll
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void boot() {
        host = HostConsole.boot(dir, "Ging");
        // Each server player stands in as its own client player, so client handlers get a player;
        // done() sets this back to null.
        NetworkRegistry.clientPlayer = p -> p;
        // Only these three payload types are recorded; any other client-bound payload is not
        // captured.
        for (CustomPacketPayload.Type type : List.of(ModNetwork.PartySync.TYPE, ModNetwork.OpenAuraColor.TYPE, ModNetwork.OpenCharacterSelect.TYPE)) {
            NetworkRegistry.setClientHandler(type, (payload, context) -> toClient.add(context.player().getName().getString() + " " + payload));
        }
    }

    @AfterAll
    static void done() {
        NetworkRegistry.clientPlayer = p -> null;
    }

    /** A new player on a stone floor at (x, 200, z), made the console's current player. */
    static ServerPlayer join(String name, int x, int z) {
        // A 7x7 stone floor at y=199 centred on the spawn column, so the new player lands on
        // ground and not in the air.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) host.overworld.setBlock(new BlockPos(x + dx, 199, z + dz), Blocks.STONE.defaultBlockState(), 3);
        }
        // The player logs in first and is then moved onto the pad.
        ServerPlayer p = host.login(name);
        p.snapTo(x + 0.5, 200, z + 0.5, 0, 0);
        host.current = p;
        host.tick(2); // it moves, then gravity pulls: on the ground from its second tick
        return p;
    }

    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    static String send(ServerPlayer p, CustomPacketPayload... payloads) {
        return HostConsole.send(host, p, payloads);
    }

    /** Reaches {@code level} by the XP a kill grants, and awakens Nen by choosing an aura colour. */
    static void awaken(ServerPlayer p, int level) {
        while (HunterManager.get(p).level() < level) HunterManager.addXp(p, HunterManager.xpToNextLevel(HunterManager.get(p).level()));
        send(p, new ModNetwork.NenChooseColor(0x3030FF));
    }

    static List<Integer> progress(ServerPlayer p) {
        HunterData d = HunterManager.get(p);
        // Level, XP within the current level and unspent points, in that order, for one list
        // comparison.
        return List.of(d.level(), d.xp(), d.points());
    }

    /** A rock tortoise as a training dummy: no AI, so it does not bite back. */
    static LivingEntity tortoise(double dx, double dz) {
        Mob mob = (Mob) host.summon("hxhmod:rock_tortoise", dx, dz);
        // Without AI it neither wanders off nor attacks, while its armour still applies to hits.
        mob.setNoAi(true);
        return mob;
    }

    /** {@code from} hits {@code to} for {@code amount}, as a melee hit; the health {@code to} lost. */
    static float hit(LivingEntity from, LivingEntity to, float amount) {
        float before = to.getHealth();
        // Cleared so a hit right after another is not absorbed by the post-damage invulnerability
        // window.
        to.invulnerableTime = 0;
        // A player attacker uses the player attack source and any other entity a mob attack
        // source, so both count as melee hits from an attacker.
        to.hurtServer(host.overworld, from instanceof ServerPlayer p ? p.damageSources().playerAttack(p) : from.damageSources().mobAttack(from), amount);
        // Health lost; 0 when the hit was dodged, blocked or did nothing.
        return before - to.getHealth();
    }

    /** A hit on a player, thrown again while their DEX dodges it (from level 2 on, a few percent). */
    static float landed(LivingEntity from, ServerPlayer to, float amount) {
        float lost = hit(from, to, amount);
        // Up to 20 more tries while the result is 0, to get past random dodges; a hit that never
        // lands still returns 0 after 21 tries.
        for (int i = 0; lost == 0 && i < 20; i++) lost = hit(from, to, amount);
        return lost;
    }

    // ---- progression ----

    @Test
    void killLevelsUpAndSpentPointsDriveAttributesAndPools() {
        ServerPlayer p = join("Wing", 300, 300);
        LivingEntity foxbear = (LivingEntity) host.summon("hxhmod:foxbear", 2, 0);
        foxbear.setHealth(1);
        // 20 damage against 1 health kills the foxbear, so its XP goes to Wing.
        hit(p, foxbear, 20);
        // the Foxbear's 60 XP: 50 pays level 1, 10 left; 3 points for the level
        assertEquals(List.of(2, 10, 8), progress(p));
        // SpendPoints: 3 STR; CON asks 500, clamped to the 5 left; stat 9 does not exist
        send(p, new ModNetwork.SpendPoints(0, 3), new ModNetwork.SpendPoints(2, 500), new ModNetwork.SpendPoints(9, 1));
        // Stats by index: 0 is STR, 1 DEX, 2 CON; index 9 changes nothing.
        assertEquals(List.of(3, 0, 5, 0, 0), HunterManager.get(p).stats());
        assertEquals(0, HunterManager.get(p).points());
        // effective STR 3.5, CON 5.5, others 0.5 (level 2)
        assertEquals(1 + 3.5 * 0.25, p.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-6);
        // Max health 25 at effective CON 5.5, against the base 20.
        assertEquals(25, p.getMaxHealth());
        assertEquals(2.2, p.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(118, StaminaManager.get(p).max());
        assertEquals(103, AuraManager.get(p).max());
        // The respawned player keeps the same max health and stamina max and comes back at full
        // health.
        ServerPlayer after = host.respawn(p);
        assertEquals(25, after.getMaxHealth());
        assertEquals(25, after.getHealth());
        assertEquals(118, StaminaManager.get(after).max());
    }

    @Test
    void xpCrossesSeveralLevelsStopsAtTheCapAndPartySplitsCarryTheRest() {
        ServerPlayer p = join("Biscuit", 340, 300);
        HunterManager.addXp(p, 260);
        // 50 + 75 + 100 = 225 for levels 2..4, 35 left, 3 x 3 points
        assertEquals(List.of(4, 35, 14), progress(p));
        HunterManager.addXp(p, 1_000_000);
        // At level 60 the surplus XP is dropped and XP reads 0; points are the 5 at start plus 3
        // for each of the 59 levels gained.
        assertEquals(List.of(60, 0, 5 + 59 * 3), progress(p));

        ServerPlayer a = join("Ponzu", 380, 300), b = join("Pokkle", 382, 300), c = join("Cluck", 384, 300);
        // Action 0 invites the named player and action 1 accepts, with an empty name; Ponzu ends
        // up leading a party of three.
        send(a, new ModNetwork.PartyAction(0, "Pokkle"));
        send(b, new ModNetwork.PartyAction(1, ""));
        send(a, new ModNetwork.PartyAction(0, "Cluck"));
        send(c, new ModNetwork.PartyAction(1, ""));
        // an alpha wolf's 10 XP for three: 10 x 1.4 = 14, 4.67 each; 4 now, then 5 with the carry
        for (int kill = 0; kill < 2; kill++) {
            LivingEntity wolf = (LivingEntity) host.summon("hxhmod:alpha_wolf", -2, 0);
            wolf.setHealth(1);
            // a lands every kill, yet b and c get the same share as a.
            hit(a, wolf, 5);
        }
        // Equal totals show that the fractional shares are carried the same way for each member.
        assertEquals(List.of(9, 9, 9), List.of(HunterManager.get(a).xp(), HunterManager.get(b).xp(), HunterManager.get(c).xp()));
    }

    // ---- energy ----

    @Test
    void staminaSpentBySprintJumpAttackAndAuraRegenOnceAwakenedTripledByMeditation() {
        ServerPlayer p = join("Bisky", 300, 340);
        tortoise(0, 2);
        // The attack hits the tortoise 2 blocks away; sprint runs 40 ticks, or 2 s, before the
        // jump.
        run("attack", "sprint on", "tick 40", "sprint off", "jump");
        // 4 for the attack, 8/s for 2 s of sprint, 1.5 for the jump
        assertEquals(100 - 4 - 16 - 1.5, StaminaManager.get(p).current(), 1e-4);
        // Still 78.5 after 30 ticks, as regen waits out its delay after the last spend.
        run("tick 30");
        assertEquals(78.5, StaminaManager.get(p).current(), 1e-4);
        run("tick 10");
        // after the 30-tick delay, 12/s in 5-tick steps: 2 steps of 3
        assertEquals(84.5, StaminaManager.get(p).current(), 1e-4);

        // Drained from 100 to 40, which must stay put for 3 s before awakening.
        AuraManager.drain(p, 60);
        run("tick 60");
        assertEquals(40, AuraManager.get(p).current(), 1e-4, "no aura regen before Nen awakens");
        awaken(p, 15);
        // Awakening refills aura, so it is drained again and the level is read back instead of
        // assumed.
        AuraManager.drain(p, 60);
        float aura = AuraManager.get(p).current();
        run("tick 20");
        assertEquals(aura, AuraManager.get(p).current(), 1e-4, "the 40-tick delay holds regen");
        // A Meditate payload starts meditation, and the reply comes back through send.
        assertTrue(send(p, ModNetwork.Meditate.INSTANCE).contains("You start meditating"));
        run("tick 20");
        // 5/s x (1 + SPI 7 x 0.02) = 1.425 a step, x3 while meditating (the delay does not hold it), 4 steps
        assertEquals(aura + 4 * 1.425 * 3, AuraManager.get(p).current(), 1e-3);
        // A second Meditate ends meditation, so the regen delay applies again.
        send(p, ModNetwork.Meditate.INSTANCE);
        run("tick 60");
        // 4 steps finish the delay, then 8 steps of 1.425
        assertEquals(aura + 4 * 1.425 * 3 + 8 * 1.425, AuraManager.get(p).current(), 1e-3);
    }

    @Test
    void hungerStopsStaminaRegenAndAnExhaustedAttackerHitsForHalf() {
        ServerPlayer p = join("Gotoh", 340, 340);
        LivingEntity target = tortoise(0, 2);
        StaminaManager.spend(p, 50);
        // Food level 6 stops stamina regen: 60 ticks leave it at the 50 spent down to.
        p.getFoodData().setFoodLevel(6);
        run("tick 60");
        assertEquals(50, StaminaManager.get(p).current(), 1e-4);
        float full = hit(p, target, 10);
        // a tortoise's armour 12: 10 x 20/32
        assertEquals(6.25, full, 1e-4);
        // Spending 100 from 50 leaves 0, and an attacker at 0 stamina deals half damage.
        StaminaManager.spend(p, 100);
        assertEquals(full / 2, hit(p, target, 10), 1e-4);
    }

    @Test
    void sprintingMakesHungrySoStaminaStopsUntilBreadIsEaten() {
        ServerPlayer p = join("Tserriednich", 380, 340);
        // 3000 ticks, or 150 s, of sprinting drain food down to 6 or below.
        run("sprint on", "tick 3000", "sprint off", "tick 100");
        assertTrue(p.getFoodData().getFoodLevel() <= 6, "hungry after a long sprint");
        assertEquals(0, StaminaManager.get(p).current(), 1e-4, "a hungry body regains no stamina");
        // Bread raises food, and within 100 ticks stamina regen resumes.
        run("give bread", "use", "tick 100");
        assertTrue(StaminaManager.get(p).current() > 0, "eating brings regeneration back");
    }

    // ---- combat ----

    @Test
    void shieldBlockCostsStaminaOrBreaksAndDefenseReplacesVanillaArmor() {
        ServerPlayer p = join("Kanzai", 300, 380);
        LivingEntity mob = tortoise(0, 2);
        // 5 points into CON, index 2, give the armour used in the next check.
        send(p, new ModNetwork.SpendPoints(2, 5));
        // Defense: D/(D+20), so 20 takes half and 60 three quarters
        assertEquals(List.of(0.5, 0.75, 0.0), List.of(Defense.reduction(20), Defense.reduction(60), Defense.reduction(-3)));
        // armour 0.4 x CON 5 = 2: 10 x 20/22 (the game's own formula would let 9.84 through)
        assertEquals(10 * 20 / 22f, hit(mob, p, 10), 1e-4);
        p.setHealth(p.getMaxHealth());
        // The briefcase is used as a shield, and 6 ticks pass before the blocked hit.
        run("give hxhmod:leorio_briefcase", "use", "tick 6");
        float stamina = StaminaManager.get(p).current();
        assertEquals(0, hit(mob, p, 5));
        // 3 + 5 x 1.2
        assertEquals(stamina - 9, StaminaManager.get(p).current(), 1e-4);
        // Leaves exactly 6 stamina, less than the 9 that blocking a 5-damage hit costs, so the
        // guard breaks and stamina drops to 0.
        StaminaManager.spend(p, StaminaManager.get(p).current() - 6);
        host.printed.clear();
        assertTrue(hit(mob, p, 5) > 0, "6 stamina can't pay for the block");
        assertEquals(0, StaminaManager.get(p).current());
        // Overlay messages from the hit are read only after flush.
        host.flush();
        assertTrue(host.printed.contains("[Kanzai overlay] Out of stamina: your guard breaks!"), host.printed.toString());
    }

    @Test
    void dexDodgesPhysicalHitsForThreeStamina() {
        ServerPlayer p = join("Zushi", 340, 380);
        LivingEntity mob = tortoise(0, 2);
        // 8100 XP gives enough points to put 67 into DEX, index 1.
        HunterManager.addXp(p, 8100);
        send(p, new ModNetwork.SpendPoints(1, 67));
        // DEX 67 + level 25 bonus 12 = 79: 0.474, capped at 0.40
        assertEquals(0.40, HunterManager.flee(HunterManager.get(p)), 1e-9);
        float stamina = StaminaManager.get(p).current();
        int dodged = 0;
        host.printed.clear();
        // 30 one-damage hits at a 0.40 dodge chance; the assertion needs at least one dodge and at
        // least one landed hit.
        for (int i = 0; i < 30; i++) {
            if (hit(mob, p, 1) == 0) dodged++;
        }
        host.flush();
        assertTrue(dodged > 0 && dodged < 30, "dodged " + dodged);
        // Every dodge costs 3 stamina and prints one "Dodged!" overlay line, so both counts follow
        // dodged exactly.
        assertEquals(stamina - 3 * dodged, StaminaManager.get(p).current(), 1e-3);
        assertEquals(dodged, host.printed.stream().filter("[Zushi overlay] Dodged!"::equals).count());
        // projectiles are physical hits; magic and hits with no attacker are not, and are never dodged
        assertTrue(CombatEvents.isPhysical(p.damageSources().mobProjectile(mob, mob)));
        assertFalse(CombatEvents.isPhysical(p.damageSources().indirectMagic(mob, mob)));
        assertFalse(CombatEvents.isPhysical(p.damageSources().generic()));
    }

    // ---- Nen ----

    static String toggle(ServerPlayer p, String... skills) {
        // One NenToggle payload per skill name, in order, within a single send.
        return send(p, java.util.Arrays.stream(skills).map(ModNetwork.NenToggle::new).toArray(CustomPacketPayload[]::new));
    }

    @Test
    void nenToggleUnlocksSlotsUpkeepAndMastery() {
        ServerPlayer p = join("Kaito", 300, 420);
        awaken(p, 20);
        assertTrue(toggle(p, "zetsu").contains("Zetsu is not unlocked yet."), "Zetsu asks Ten 0.25");
        NenManager.setMastery(p, NenSkill.TEN, 1);
        NenManager.setMastery(p, NenSkill.REN, 0.75f);
        // nope names no skill and is dropped, leaving four active, the limit shu then hits.
        toggle(p, "ten", "ren", "gyo_eyes", "gyo_legs", "nope");
        assertEquals(List.of("ten", "ren", "gyo_eyes", "gyo_legs"), NenManager.get(p).active());
        assertTrue(toggle(p, "shu").contains("You can keep only 4 techniques active."));
        // Gyo legs: +10% of base speed beside DEX 9.5's +3.8%
        assertEquals(0.1 * 1.138, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        float aura = AuraManager.get(p).current();
        run("tick 10");
        // upkeep for 0.5 s, cost x (3 - 2 x mastery): (0.5x1 + 3x1.5 + 1x3 + 2x3) / 2 = 7, x 0.905 for INT 9.5
        assertEquals(aura - 7 * 0.905, AuraManager.get(p).current(), 1e-3);
        assertEquals(0.25f / 5400, NenManager.get(p).mastery(NenSkill.GYO_LEGS), 1e-9);
        toggle(p, "ken");
        // Ken replaces Ten, which leaves the list, and Ken is added at the end.
        assertEquals(List.of("ren", "gyo_eyes", "gyo_legs", "ken"), NenManager.get(p).active());
        assertTrue(toggle(p, "ten").contains("Ken already includes Ten."));
        // a hit on Ken (-20%) and Ren at 0.75 (-8.75%), armour 3 (CON 9.5) takes 3/23
        assertEquals(4 * 0.8 * 0.9125 * 20 / 23, landed(tortoise(0, 2), p, 4), 1e-3);
        // Draining past zero empties aura: on the next ticks every technique drops, and Gyo legs'
        // speed bonus goes with it, leaving DEX's 3.8%.
        AuraManager.drain(p, 1000);
        assertTrue(run("tick 10").contains("[Kaito overlay] Your aura ran out."));
        assertEquals(List.of(), NenManager.get(p).active());
        assertEquals(0.1 * 1.038, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
    }

    @Test
    void renAndKoHitHarderAndKoLeavesTheAttackerOpen() {
        ServerPlayer p = join("Knuckle", 340, 420);
        LivingEntity mob = tortoise(0, 2);
        awaken(p, 20);
        NenManager.setMastery(p, NenSkill.TEN, 1);
        NenManager.setMastery(p, NenSkill.REN, 0.75f);
        NenManager.setMastery(p, NenSkill.KEN, 0.5f);
        toggle(p, "ren");
        // Ren at mastery 0.75: x1.175; the tortoise's armour 12 takes 12/32
        assertEquals(10 * 1.175 * 20 / 32, hit(p, mob, 10), 1e-2);
        float aura = AuraManager.get(p).current();
        assertTrue(toggle(p, "ko").contains("Ko primed"));
        // Priming Ko costs 75 aura at once, scaled by 0.905 for INT 9.5.
        assertEquals(aura - 75 * 0.905, AuraManager.get(p).current(), 1e-3);
        // Ko x1.8 on top of Ren, and it pierces 2 armour for this hit: 10/30 taken
        assertEquals(10 * 1.175 * 1.8 * 20 / 30, hit(p, mob, 10), 1e-2);
        // The next hit is back to Ren alone, as Ko applies to one hit only.
        assertEquals(10 * 1.175 * 20 / 32, hit(p, mob, 10), 1e-2);
        // Ko cannot be primed again while its cooldown runs.
        assertTrue(toggle(p, "ko").contains("Ko: cooldown "));
        // Ren is turned off, so the next hit shows only the opening Ko left.
        toggle(p, "ren");
        // the striker takes 70% more for 3 s; armour 3 (CON 9.5) takes 3/23
        assertEquals(4 * 1.7 * 20 / 23, landed(mob, p, 4), 1e-3);
        run("tick 60");
        // After 60 ticks, or 3 s, the opening has ended and the hit is 4 x 20/23.
        assertEquals(4 * 20 / 23f, landed(mob, p, 4), 1e-3);
    }

    @Test
    void meditationTrainsTenAndBreaksOnMoveOrHit() {
        ServerPlayer p = join("Shoot", 380, 420);
        LivingEntity mob = tortoise(0, 2);
        awaken(p, 15);
        toggle(p, "ten");
        assertTrue(send(p, ModNetwork.Meditate.INSTANCE).contains("You start meditating"));
        // Starting to meditate empties the active list, so Ten is off.
        assertEquals(List.of(), NenManager.get(p).active(), "meditation drops the toggles");
        run("tick 40");
        // Ten gains 0.25 units a second
        assertEquals(2 * 0.25f / 3600, NenManager.get(p).mastery(NenSkill.TEN), 1e-9);
        // Moving one block east, then one tick, breaks meditation.
        assertTrue(run("tp 381.5 200 420.5", "tick 1").contains("You moved: meditation broken."));
        // Meditation is started again to check that a hit breaks it too.
        send(p, ModNetwork.Meditate.INSTANCE);
        host.printed.clear();
        // +25% while meditating; armour 2 (CON 7) takes 2/22
        assertEquals(4 * 1.25 * 20 / 22, landed(mob, p, 4), 1e-3);
        host.flush();
        assertTrue(host.printed.contains("[Shoot overlay] You were hit: meditation broken."), host.printed.toString());
        // Right after the hit, a new Meditate is refused as being in a fight.
        assertTrue(send(p, ModNetwork.Meditate.INSTANCE).contains("You can't meditate during a fight."));
    }

    @Test
    void zetsuHidesThePlayerAndOpensTheirGuard() {
        ServerPlayer p = join("Gido", 420, 420);
        Mob near = (Mob) tortoise(0, 2), far = (Mob) tortoise(0, 12);
        awaken(p, 15);
        NenManager.setMastery(p, NenSkill.TEN, 0.25f);
        toggle(p, "zetsu");
        // Zetsu at Ten mastery 0.25 makes the player 0.6 visible to mobs.
        assertEquals(0.6, p.getVisibilityPercent(near), 1e-6);
        near.setTarget(p);
        far.setTarget(p);
        // Both tortoises target the player; after 20 ticks only the near one, 2 blocks away, keeps
        // the target, while the one 12 blocks away loses it.
        run("tick 20");
        // a tortoise follows 16 blocks, 9.6 against Zetsu
        assertEquals(p, near.getTarget());
        assertEquals(null, far.getTarget());
        // Zetsu also makes the player take 35% more; armour 2 takes 2/22.
        assertEquals(4 * 1.35 * 20 / 22, landed(near, p, 4), 1e-3);
    }

    // ---- awakening and character ----

    @Test
    void glassAwakensThroughTheAuraColourThenOffersTheCharacterAndItsStarterItems() {
        ServerPlayer p = join("Palm", 300, 460);
        run("give hxhmod:water_divination_glass");
        assertTrue(run("use").contains("[Palm overlay] Nothing happens to the water. Your Nen has not awakened yet."));
        send(p, new ModNetwork.NenChooseColor(0xFF3030));
        // Choosing a colour at level 1 without wi_depart does not awaken Nen.
        assertFalse(HunterManager.get(p).nenAwakened(), "level 1 and wi_depart not done");
        p.setData(ModAttachments.QUESTS, QuestData.EMPTY.complete("wi_depart"));
        toClient.clear();
        assertTrue(run("use").contains("Choose the color of your aura to awaken Nen."));
        // With wi_depart done, the glass sends exactly one OpenAuraColor payload.
        assertEquals(List.of("Palm OpenAuraColor[]"), toClient);
        send(p, new ModNetwork.NenChooseColor(0xFF3030));
        assertTrue(HunterManager.get(p).nenAwakened());
        assertEquals(AuraManager.get(p).max(), AuraManager.get(p).current());
        // Once Nen is awake, the glass asks for level 20 before the character step.
        assertTrue(run("use").contains("Come back at level 20."));
        awaken(p, 20);
        assertEquals(0xFF3030, NenManager.get(p).auraColor(), "a chosen colour stays");
        toClient.clear();
        run("use");
        assertEquals(List.of("Palm OpenCharacterSelect[]"), toClient);
        // Slot 1 does not hold the glass, so the ChooseCharacter below is ignored.
        p.getInventory().setSelectedSlot(1);
        send(p, new ModNetwork.ChooseCharacter("killua"));
        assertEquals("", HunterManager.get(p).character(), "only with the glass in hand");
        p.getInventory().setSelectedSlot(0);
        // The first choice sticks: the later gon choice changes nothing, and no fishing rod is
        // given.
        send(p, new ModNetwork.ChooseCharacter("killua"), new ModNetwork.ChooseCharacter("gon"));
        assertEquals("killua", HunterManager.get(p).character());
        assertTrue(p.getInventory().contains(new ItemStack(ModItems.KILLUA_YOYO.get())));
        assertTrue(p.getInventory().contains(new ItemStack(ModItems.KILLUA_BATTERY.get())));
        assertFalse(p.getInventory().contains(new ItemStack(ModItems.GON_FISHING_ROD.get())));
    }

    // ---- party sync ----

    static String lastSync(String name) {
        // Searches newest first, so the result is the last PartySync sent to name, or "none" if
        // there was none.
        return toClient.reversed().stream().filter(s -> s.startsWith(name + " PartySync")).findFirst().orElse("none");
    }

    @Test
    void partySyncOnLoginChangeAndTick() {
        toClient.clear();
        ServerPlayer morel = join("Morel", 300, 500);
        // A fresh login with no party syncs an empty leader, no members and no inviter.
        assertEquals("Morel PartySync[leader=, members=[], inviteFrom=]", lastSync("Morel"));
        ServerPlayer knov = join("Knov", 302, 500);
        send(morel, new ModNetwork.PartyAction(0, "Knov"));
        assertTrue(lastSync("Knov").endsWith("inviteFrom=Morel]"), lastSync("Knov"));
        send(knov, new ModNetwork.PartyAction(1, ""));
        assertTrue(lastSync("Knov").contains("leader=" + morel.getUUID()) && lastSync("Knov").contains("name=Morel"), lastSync("Knov"));
        knov.setHealth(12);
        // One tick sends Morel a sync carrying Knov's changed health.
        run("tick 1");
        assertTrue(lastSync("Morel").contains("name=Knov, health=12.0, maxHealth=" + knov.getMaxHealth() + ", level=1, near=true, online=true"), lastSync("Morel"));
        run("logout Knov", "tick 1");
        // After logout Knov stays listed as offline, with health and level 0 and max health 20.0.
        assertTrue(lastSync("Morel").contains("name=Knov, health=0.0, maxHealth=20.0, level=0, near=false, online=false"), lastSync("Morel"));
    }
}
