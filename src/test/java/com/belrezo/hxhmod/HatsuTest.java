/*
 * Drives the four characters' hatsu on one server. hunter() brings a player to level 60, awakens
 * Nen, sets mastery and picks a character through the payloads the client sends, and arena() gives
 * each test its own stone floor along x so effects don't overlap. Abilities are started by sending
 * action payloads or running console lines as host.current, then checked through health,
 * attributes, effects and the chat that send and run return. Methods run in name order because the
 * Kuroro tests reuse one player and his page rests; openPage waits out a page's rest before
 * opening it.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.client.hatsu.BookPagesScreen;
import com.belrezo.hxhmod.client.hatsu.KuroroClient;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.entity.IndoorFish;
import com.belrezo.hxhmod.entity.KannonEntity;
import com.belrezo.hxhmod.entity.KilluaSkateboard;
import com.belrezo.hxhmod.entity.OrderPuppetEntity;
import com.belrezo.hxhmod.entity.YoyoEntity;
import com.belrezo.hxhmod.hatsu.GonAbilities;
import com.belrezo.hxhmod.hatsu.KilluaAbilities;
import com.belrezo.hxhmod.hatsu.KuroroAbilities;
import com.belrezo.hxhmod.hatsu.NeteroAbilities;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.network.ModNetwork.GonAction;
import com.belrezo.hxhmod.network.ModNetwork.KannonStrike;
import com.belrezo.hxhmod.network.ModNetwork.KilluaAction;
import com.belrezo.hxhmod.network.ModNetwork.KuroroAction;
import com.belrezo.hxhmod.network.ModNetwork.SelectPage;
import com.belrezo.hxhmod.registry.ModItems;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** The four characters' hatsu: payloads sent as the client sends them, each player on a stone floor of their own. */
@TestMethodOrder(MethodOrderer.MethodName.class) // Kuroro's tests share his player and its cooldowns
class HatsuTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void boot() {
        // the client is the first player's: Kuroro's
        host = HostConsole.boot(dir, "Kuroro");
        // Kuroro is made a chrollo at boot because several tests take host.player("Kuroro")
        // without calling hunter.
        hunter("Kuroro", "chrollo");
    }

    /** A player of the character at level 60, by the gates the mod sets: XP, the aura colour that awakens Nen, the glass. */
    static ServerPlayer hunter(String name, String character) {
        // Reuses a player already logged in under that name, so calling hunter again doesn't log
        // in a second one.
        ServerPlayer p = host.player(name) != null ? host.player(name) : host.login(name);
        // A million XP is given in one call so the player reaches the level-60 gate the doc
        // comment names.
        HunterManager.addXp(p, 1_000_000);
        send(p, new ModNetwork.NenChooseColor(0xE04040));
        // the hatsu gate's Nen mastery, set through the mod's own manager
        for (NenSkill s : List.of(NenSkill.TEN, NenSkill.ZETSU, NenSkill.REN)) NenManager.setMastery(p, s, 0.5F);
        // The glass is held only while ChooseCharacter is sent, then the hand is emptied, so later
        // item checks start from an empty hand.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WATER_DIVINATION_GLASS.get()));
        send(p, new ModNetwork.ChooseCharacter(character));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return p;
    }

    /**
     * Sends the payloads from player p and returns the chat that came back.
     */
    static String send(ServerPlayer p, CustomPacketPayload... payloads) {
        return HostConsole.send(host, p, payloads);
    }

    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    /** The player on a 24 x 12 stone floor at y 149 from x0 (a wall across it at x0 + 8 if asked), facing +x, aura full. */
    static ServerPlayer arena(ServerPlayer p, int x0, boolean wall) {
        // Sets a 24 by 12 area from y 149 to 157: stone at 149, air above. With wall set, the
        // column at x0 + 8 is solid the whole height, 3.5 blocks ahead of the player's x0 + 4.5.
        for (int x = x0; x < x0 + 24; x++) for (int z = -6; z < 6; z++) for (int y = 149; y < 158; y++) {
            host.overworld.setBlock(new BlockPos(x, y, z), y == 149 || wall && x == x0 + 8 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        }
        p.teleportTo(x0 + 4.5, 150, 0.5);
        // Yaw -90 faces +x, and pitch 0 looks level along the floor.
        p.setYRot(-90);
        p.setXRot(0);
        AuraManager.refill(p);
        // Console lines now act as this player.
        host.current = p;
        return p;
    }

    /**
     * Summons the mob at offset (dx, 0) and casts it, so only living types may be passed.
     */
    static LivingEntity mob(String type, double dx) {
        return (LivingEntity) host.summon(type, dx, 0);
    }

    static void hold(ServerPlayer p, Item item) {
        // Searches the hotbar, slots 0 to 8, only; the assertion fails if the item isn't on it.
        for (int i = 0; i < 9; i++) if (p.getInventory().getItem(i).is(item)) p.getInventory().setSelectedSlot(i);
        assertTrue(p.getMainHandItem().is(item), "holds " + item);
    }

    static <T extends Entity> List<T> near(Class<T> type, ServerPlayer p) {
        // Counts only living entities within 24 blocks, so removed or dead ones drop out.
        return host.overworld.getEntitiesOfClass(type, p.getBoundingBox().inflate(24), e -> e.isAlive());
    }

    /** Opens a page of the book as the client does (use, then SelectPage), once it has rested; an open page is closed first. */
    static String openPage(ServerPlayer k, String page) {
        // "use" while holding the open book closes the current page before the next one opens.
        if (KuroroAbilities.get(k).hasPage()) {
            hold(k, ModItems.BANDITS_SECRET_OPEN.get());
            run("use");
        }
        // Waits the ticks left on the page's rest, or none once it is over: rest ending at 1200
        // with game time 1150 means 50 ticks.
        host.tick((int) Math.max(0, KuroroAbilities.get(k).cooldownEnd(page) - host.overworld.getGameTime()));
        hold(k, ModItems.BANDITS_SECRET.get());
        // "use" on the closed book opens the page list, and SelectPage picks the page; the chat
        // from that choice is returned.
        run("use");
        return send(k, new SelectPage(page));
    }

    static String ticks(int n) {
        return run("tick " + n);
    }

    @Test
    void gonJajankenRoundTwoWildDashAndFlagstone() {
        ServerPlayer gon = arena(hunter("Gon", "gon"), 1000, false);
        LivingEntity bear = mob("hxhmod:foxbear", 3);
        ((Mob) bear).setNoAi(true); // a dummy: its own swipes and charges would take it off the line of Gon's blows
        // Action 0 enters the stance; 30 ticks later the charge is full at 1.
        assertTrue(send(gon, new GonAction(0, 0)).contains("First comes rock"));
        host.tick(30);
        assertEquals(1F, GonAbilities.currentCharge(gon));
        float hp = bear.getHealth();
        // The target goes as its id plus one; actions without a target send 0.
        assertTrue(send(gon, new GonAction(2, bear.getId() + 1)).contains("Rock!"));
        assertTrue(bear.getHealth() < hp);
        assertEquals("", GonAbilities.data(gon).page(), "a release ends the stance");
        // Round Two: behind the one just hit, over-charged
        assertTrue(send(gon, new GonAction(1, 0)).contains("Round Two!"));
        // Round Two ended with Gon past the bear on +x.
        assertTrue(gon.getX() > bear.getX());
        // Round Two starts over-charged at 1.25 instead of 1.
        assertEquals(1.25F, GonAbilities.currentCharge(gon));
        // The bear is healed so the slash and the bleed show on their own.
        bear.setHealth(bear.getMaxHealth());
        hp = bear.getHealth();
        assertTrue(send(gon, new GonAction(3, 0)).contains("Scissors: X-slash!"));
        float cut = bear.getHealth();
        host.tick(40);
        // The slash hurts at once and the bleed keeps hurting over the next 40 ticks.
        assertTrue(cut < hp && bear.getHealth() < cut, "the slash, then the bleed");

        // arena puts Gon back at the start with full aura, and the bear goes 6 blocks ahead at x
        // 1010.5.
        arena(gon, 1000, false);
        bear.setHealth(bear.getMaxHealth());
        bear.teleportTo(1010.5, 150, 0.5);
        send(gon, new GonAction(0, 0));
        host.tick(25);
        assertTrue(send(gon, new GonAction(4, 0)).contains("Paper!"));
        host.tick(10);
        assertTrue(bear.getHealth() < bear.getMaxHealth(), "the paper ball reached it");
        assertTrue(send(gon, new GonAction(5, 0)).contains("Wild Instinct!"));
        // Wild Instinct gives Speed and an upward push above 0.3.
        assertTrue(gon.hasEffect(MobEffects.SPEED) && gon.getDeltaMovement().y > 0.3);
        host.tick(30);
        // After 30 ticks to land, the bear is put 4 blocks along +x, the way arena left him
        // facing.
        bear.teleportTo(gon.getX() + 4, gon.getY(), gon.getZ());
        hp = bear.getHealth();
        assertTrue(send(gon, new GonAction(6, 0)).contains("Flagstone!"));
        host.tick(20);
        // Flagstone must hurt and blind the bear within 20 ticks.
        assertTrue(bear.getHealth() < hp && bear.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void gonStanceNeedsAuraAndKeepsPayingForIt() {
        ServerPlayer gon = arena(hunter("Ging", "gon"), 1030, false);
        // Drains all but 3 aura, too little to enter the stance.
        AuraManager.drain(gon, AuraManager.get(gon).current() - 3);
        assertTrue(send(gon, new GonAction(0, 0)).contains("Not enough aura!"));
        AuraManager.refill(gon);
        send(gon, new GonAction(0, 0));
        // The stance sets knockback resistance to 0.9 or more and lowers it again when it ends.
        assertTrue(gon.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) >= 0.9, "the stance stands firm");
        AuraManager.drain(gon, AuraManager.get(gon).current());
        // With no aura left, the stance's upkeep fails within 10 ticks and ends it.
        assertTrue(ticks(10).contains("Your aura ran out."));
        assertEquals("", GonAbilities.data(gon).page());
        assertTrue(gon.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) < 0.9);
    }

    @Test
    void killuaChargeAndTechniques() {
        ServerPlayer k = arena(hunter("Killua", "killua"), 1100, false);
        hold(k, ModItems.KILLUA_BATTERY.get());
        // Choosing Killua gave a stack of 2 batteries.
        assertEquals(2, k.getMainHandItem().getCount());
        // Two uses in a row charge only once, 40, because the first starts a cooldown.
        run("use", "use");
        assertEquals(40, KilluaAbilities.charge(k), 1e-4, "one battery, then its cooldown");
        // After 60 ticks the cooldown is over, and the second battery brings the charge to 80.
        run("tick 60", "use");
        assertEquals(80, KilluaAbilities.charge(k), 1e-4);
        run("give hxhmod:killua_battery");
        hold(k, ModItems.KILLUA_BATTERY.get());
        // A new stack still hits the running cooldown, so the charge stays 80.
        run("use");
        assertEquals(80, KilluaAbilities.charge(k), 1e-4, "the last battery's cooldown holds the next stack too");
        // Moves the selection off the battery so the "attack" line below is not a battery use.
        k.getInventory().setSelectedSlot(8);
        LivingEntity bear = mob("hxhmod:foxbear", 2);

        assertTrue(send(k, new KilluaAction(0, 0)).contains("Lightning Palm!"));
        // The palm arms the blow, and the next attack stuns the bear by turning off its AI.
        run("attack");
        assertTrue(((Mob) bear).isNoAi(), "the charged palm stuns");
        float hp = bear.getHealth();
        send(k, new KilluaAction(2, bear.getId() + 1));
        // The bolt lands 6 ticks after Narukami is sent.
        host.tick(6);
        assertTrue(bear.getHealth() < hp, "Narukami's bolt falls 6 ticks later");
        float speed = (float) k.getAttributeValue(Attributes.MOVEMENT_SPEED);
        assertTrue(send(k, new KilluaAction(1, 0)).contains("Godspeed!"));
        assertTrue(k.getAttributeValue(Attributes.MOVEMENT_SPEED) > speed);
        // Whirlwind: a hit during Godspeed costs 8 charge instead and is countered (exhausted, he can't dodge it)
        StaminaManager.spend(k, 1000);
        float charge = KilluaAbilities.charge(k), health = k.getHealth();
        hp = bear.getHealth();
        // The bear's 5-point hit leaves Killua's health unchanged, costs 8 charge, and the counter
        // hurts the bear.
        k.hurtServer(host.overworld, k.damageSources().mobAttack(bear), 5);
        assertEquals(health, k.getHealth());
        assertEquals(charge - 8, KilluaAbilities.charge(k), 1e-4);
        assertTrue(bear.getHealth() < hp);
        // Stamina is full again for the dash, which starts back at x 1104.5 and must cover at
        // least 8 blocks.
        StaminaManager.refill(k);
        k.teleportTo(1104.5, 150, 0.5);
        send(k, new KilluaAction(5, 0));
        assertTrue(k.getX() >= 1112.5, "the dash");
        // Action 1 again switches Godspeed off.
        assertTrue(send(k, new KilluaAction(1, 0)).contains("Godspeed off."));
        assertTrue(send(k, new KilluaAction(3, 0)).contains("Rhythm Echo!") && k.hasEffect(MobEffects.INVISIBILITY));
        bear.teleportTo(k.getX() + 2, 150, 0.5);
        hp = bear.getHealth();
        // Assassin Hand strikes the bear 2 blocks ahead.
        send(k, new KilluaAction(4, bear.getId() + 1));
        assertTrue(bear.getHealth() < hp, "Assassin Hand");
    }

    @Test
    void killuaYoyoAndSkateboard() {
        ServerPlayer k = arena(hunter("Alluka", "killua"), 1130, false);
        hold(k, ModItems.KILLUA_YOYO.get());
        host.tick(20);
        send(k, ModNetwork.YoyoSwing.INSTANCE);
        // One yoyo is out right after the swing, and none 10 ticks later.
        assertEquals(1, near(YoyoEntity.class, k).size());
        host.tick(10);
        assertEquals(0, near(YoyoEntity.class, k).size(), "it swings out and back");
        LivingEntity wolf = mob("hxhmod:night_wolf", 6);
        // Looks 10 degrees down before "use" reaches for the wolf 6 blocks ahead.
        k.setXRot(10);
        run("use");
        // Killua is at lower x, so the pull shows as negative x speed, and the wolf now targets
        // him.
        assertTrue(wolf.getDeltaMovement().x < 0 && ((Mob) wolf).getTarget() == k, "pulled toward Killua, and angry");
        wolf.discard();

        run("give hxhmod:killua_skateboard");
        hold(k, ModItems.KILLUA_SKATEBOARD.get());
        // useon places the board from the hand, leaving it empty.
        run("useon");
        KilluaSkateboard board = near(KilluaSkateboard.class, k).get(0);
        assertTrue(k.getMainHandItem().isEmpty());
        assertTrue(run("interact").contains("Forward to push"));
        assertEquals(board, k.getVehicle());
        double x = board.getX();
        // Input's fields are forward, backward, left, right, jump, shift, sprint: only forward
        // here.
        k.setLastClientInput(new Input(true, false, false, false, false, false, false));
        host.tick(20);
        assertTrue(board.getX() > x + 1, "pushed forward, the way it faces");
        // Only shift is held, and one tick later Killua is off the board.
        k.setLastClientInput(new Input(false, false, false, false, false, true, false));
        host.tick(1);
        assertNull(k.getVehicle());
        // Sneaking while interacting picks the board up into the inventory.
        k.setShiftKeyDown(true);
        run("interact");
        k.setShiftKeyDown(false);
        assertFalse(board.isAlive());
        assertTrue(k.getInventory().contains(new ItemStack(ModItems.KILLUA_SKATEBOARD.get())));
    }

    @Test
    void kuroroBookPagesMarksAndBookmark() {
        ServerPlayer k = arena(host.player("Kuroro"), 1200, false);
        // The Kuroro player is shared, so a bookmark left by an earlier test is released first.
        if (KuroroAbilities.get(k).hasMarked()) KuroroAbilities.releaseMarked(k, null);
        assertTrue(openPage(k, "teleport").contains("Page opened: Teleport"));
        assertInstanceOf(BookPagesScreen.class, host.mc.gui.screen(), "OpenBookPages reached his client");
        assertTrue(k.getMainHandItem().is(ModItems.BANDITS_SECRET_OPEN.get()));
        k.setShiftKeyDown(true);
        // Sneak-useon with Teleport open places the first of 5 marks.
        assertTrue(run("useon").contains("Mark placed (1/5)."));
        k.setShiftKeyDown(false);
        LivingEntity wolf = mob("hxhmod:night_wolf", 2);
        k.teleportTo(k.getX() + 4, 150, 0.5);
        // TeleportUse sends the wolf's id without the shift; it lands at x 1204.5, Kuroro's spot
        // before he moved.
        send(k, new ModNetwork.TeleportUse(wolf.getId(), 0));
        assertEquals(1204.5, wolf.getX(), 1e-6);
        k.setShiftKeyDown(true);
        // Sneak-use bookmarks the open page and turns the open book back into the closed one.
        assertTrue(run("use").contains("Teleport bookmarked."));
        k.setShiftKeyDown(false);
        assertEquals("teleport", KuroroAbilities.get(k).marked());
        assertTrue(k.getMainHandItem().is(ModItems.BANDITS_SECRET.get()));

        // every other page beside the bookmark; "use" on the open book closes it again
        openPage(k, "indoor_fish");
        // Indoor Fish brings three fish, and closing the page removes them.
        assertEquals(3, near(IndoorFish.class, k).size());
        run("use");
        assertEquals(0, near(IndoorFish.class, k).size());
        openPage(k, "fun_fun_cloth");
        assertTrue(send(k, new KuroroAction(0, wolf.getId() + 1)).contains("is wrapped up!"));
        // The wrapped wolf is scaled below 0.5; opening the next page closes the cloth and brings
        // it back to 1.
        assertTrue(wolf.getAttributeValue(Attributes.SCALE) < 0.5);
        openPage(k, "black_voice");
        assertEquals(1, wolf.getAttributeValue(Attributes.SCALE), 1e-6, "closing the cloth lets it go");
        assertTrue(send(k, new KuroroAction(0, wolf.getId() + 1)).contains("is now your puppet."));
        assertTrue(openPage(k, "order_stamp").contains("Order Stamp: puppets summoned."));
        assertEquals(3, near(OrderPuppetEntity.class, k).size());
        openPage(k, "sun_and_moon");
        // Sun and Moon works only as the bookmarked page.
        assertTrue(send(k, new KuroroAction(0, 0)).contains("Bookmark this page first"));
        run("use");
        // Each page opened here rests once closed; Teleport is left out because it stays
        // bookmarked.
        for (String page : List.of("indoor_fish", "fun_fun_cloth", "black_voice", "order_stamp", "sun_and_moon")) {
            assertTrue(KuroroAbilities.get(k).cooldownEnd(page) > host.overworld.getGameTime(), page + " rests once closed");
        }
    }

    @Test
    void kuroroUpkeepRunningDryEndsTheBookmarkedPage() {
        ServerPlayer k = arena(hunter("Shalnark", "chrollo"), 1230, false);
        for (String page : List.of("indoor_fish", "order_stamp")) {
            AuraManager.refill(k);
            openPage(k, page);
            k.setShiftKeyDown(true);
            run("use");
            k.setShiftKeyDown(false);
            assertEquals(page, KuroroAbilities.get(k).marked());
            // enough for the marker's half-second cost, not for the page's
            while (k.tickCount % 10 != 9) host.tick(1);
            // Leaves exactly the effective cost of 1.0 aura for that upkeep.
            AuraManager.drain(k, AuraManager.get(k).current() - AuraManager.effectiveCost(k, 1.0F));
            host.tick(1);
            // The upkeep clears the bookmark and puts the page to rest.
            assertEquals("", KuroroAbilities.get(k).marked(), page);
            assertTrue(KuroroAbilities.get(k).cooldownEnd(page) > host.overworld.getGameTime(), page);
        }
        // Order Stamp's puppets are gone along with its bookmark.
        assertEquals(0, near(OrderPuppetEntity.class, k).size());
    }

    @Test
    void kuroroFishBiteAndOrderPuppetsHuntHisFoes() {
        ServerPlayer k = arena(hunter("Feitan", "chrollo"), 1560, false);
        LivingEntity wolf = mob("hxhmod:night_wolf", 1.5);
        LivingEntity puppet = mob("minecraft:zombie", -2);
        openPage(k, "black_voice");
        // Makes the zombie his Black Voice puppet, then bookmarks the page so it stays while
        // others open.
        send(k, new KuroroAction(0, puppet.getId() + 1));
        k.setShiftKeyDown(true);
        run("use");
        k.setShiftKeyDown(false);
        List<Float> bites = new java.util.ArrayList<>();
        // Records each damage amount the wolf takes, so the first bite can be checked.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) -> { if (e.getEntity() == wolf) bites.add(e.getAmount()); });
        while (k.tickCount % 10 != 0) host.tick(1); // just after an upkeep
        openPage(k, "indoor_fish");
        host.tick(40);
        assertTrue(wolf.getHealth() < wolf.getMaxHealth(), "the fish bite");
        // The first bite must equal the hatsu attack power times 0.6 times 0.8: power 10 gives
        // 4.8.
        assertEquals(HunterManager.hatsuAttackPower(k) * 0.6F * 0.8F, bites.get(0), 1e-4, "a new fish bites at the open sky's power");
        assertEquals(puppet.getMaxHealth(), puppet.getHealth(), "his Black Voice puppet is spared");
        wolf.setHealth(wolf.getMaxHealth());
        wolf.teleportTo(1566.5, 150, 0.5);
        openPage(k, "order_stamp");
        // The Order Stamp command sets the puppets on the wolf.
        assertTrue(send(k, new KuroroAction(0, wolf.getId() + 1)).contains("Puppets, attack"));
        host.tick(20);
        assertTrue(wolf.getHealth() < wolf.getMaxHealth(), "the puppets' blows");
        // Closing the page and ticking once removes the puppets.
        run("use", "tick 1");
        assertEquals(0, near(OrderPuppetEntity.class, k).size(), "they dissolve with the page");
    }

    @Test
    void kuroroClothGuardCutsDamageAndShowsOnHisOwnClient() throws Exception {
        ServerPlayer k = arena(host.player("Kuroro"), 1260, false);
        openPage(k, "fun_fun_cloth");
        k.setHealth(k.getMaxHealth());
        k.hurtServer(host.overworld, k.damageSources().generic(), 10);
        // The damage from an unguarded hit of 10 is the baseline.
        float unguarded = k.getMaxHealth() - k.getHealth();
        assertTrue(send(k, new KuroroAction(1, 0)).contains("Cloth guard!"));
        k.setHealth(k.getMaxHealth());
        // Clears the hurt cooldown so the second hit isn't ignored.
        k.invulnerableTime = 0;
        k.hurtServer(host.overworld, k.damageSources().generic(), 10);
        // Guarded, only 35% of the baseline gets through: 10 lost unguarded would be 3.5.
        assertEquals(unguarded * 0.35F, k.getMaxHealth() - k.getHealth(), 1e-3);
        // the guard's flag (64) on his own entity means Gon's Wild Sense only to a Gon's client
        java.lang.reflect.Field visuals = KuroroClient.class.getDeclaredField("VISUALS");
        // Reads the client's private static VISUALS map, keyed by entity id.
        visuals.setAccessible(true);
        assertTrue(((Map<?, ?>) visuals.get(null)).containsKey(k.getId()));
        run("use");
    }

    @Test
    void kuroroClothPacksAChestWithItsContentsAndUnfoldsBoth() {
        ServerPlayer k = arena(host.player("Kuroro"), 1590, false);
        // The chest goes 2 blocks ahead at eye height, holding 3 apples.
        BlockPos at = BlockPos.containing(k.getX() + 2, k.getEyeY(), k.getZ());
        host.overworld.setBlock(at, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) host.overworld.getBlockEntity(at)).setItem(0, new ItemStack(Items.APPLE, 3));
        openPage(k, "fun_fun_cloth");
        k.getAbilities().mayBuild = false; // adventure mode: the chest stays
        // Target -1 aims at the block; without build rights the chest stays.
        send(k, new KuroroAction(0, -1));
        assertTrue(host.overworld.getBlockState(at).is(Blocks.CHEST));
        k.getAbilities().mayBuild = true;
        assertTrue(send(k, new KuroroAction(0, -1)).contains("wrapped up in the cloth."));
        assertTrue(host.overworld.getBlockState(at).isAir());
        hold(k, ModItems.FUN_FUN_CLOTH.get());
        // Holding the cloth item, the action unfolds the chest and its contents as drops.
        assertTrue(send(k, new KuroroAction(0, -1)).contains("The cloth unfolds its contents."));
        List<String> dropped = near(ItemEntity.class, k).stream().map(e -> e.getItem().getCount() + " " + e.getItem().getItem()).sorted().toList();
        assertEquals(List.of("1 " + Items.CHEST, "3 " + Items.APPLE), dropped);
        hold(k, ModItems.BANDITS_SECRET_OPEN.get());
        // Closes the open book so the page is shut for the next test.
        run("use");
    }

    @Test
    void neteroKannonTechniquesAndDismissal() {
        ServerPlayer n = arena(hunter("Netero", "netero"), 1300, false);
        assertTrue(send(n, ModNetwork.HatsuKey.INSTANCE).contains("Hundred-Type Guanyin Bodhisattva!"));
        // While Kannon is active Netero cannot move, and one statue stands near him.
        assertTrue(NeteroAbilities.active(n) && n.getAttributeValue(Attributes.MOVEMENT_SPEED) == 0);
        assertEquals(1, near(KannonEntity.class, n).size());
        LivingEntity wolf = mob("hxhmod:night_wolf", 5), bear = mob("hxhmod:foxbear", 6);
        float hp = wolf.getHealth();
        send(n, new KannonStrike(0, wolf.getId() + 1));
        assertTrue(wolf.getHealth() < hp, "the palm");
        send(n, new KannonStrike(1, bear.getId() + 1));
        // Aimed at the bear, First Hand stunned the wolf nearby but not the bear, which counts as
        // a boss.
        assertTrue(((Mob) wolf).isNoAi() && !((Mob) bear).isNoAi(), "First Hand stuns all but bosses");
        hp = bear.getHealth();
        send(n, new KannonStrike(2, bear.getId() + 1));
        assertTrue(bear.getHealth() < hp && ((Mob) bear).isNoAi(), "Third Hand pins even a boss");
        // Full health again so the 99th Hand's damage shows.
        bear.setHealth(bear.getMaxHealth());
        assertTrue(send(n, new KannonStrike(3, 0)).contains("99th Hand!"));
        assertTrue(NeteroAbilities.busy(n));
        host.tick(61);
        // After 61 ticks the 99th Hand has landed and Netero is free again.
        assertTrue(bear.getHealth() < bear.getMaxHealth() && !NeteroAbilities.busy(n));
        LivingEntity target = mob("hxhmod:foxbear", 6);
        AuraManager.refill(n);
        assertTrue(send(n, new KannonStrike(4, target.getId() + 1)).contains("Zero Hand…"));
        // The channel runs about 70 ticks before the blast, which also ends Kannon.
        assertTrue(ticks(71).contains("Zero Hand: every last drop of aura"));
        assertFalse(NeteroAbilities.active(n), "Zero Hand spends Kannon too");
        assertEquals(0, near(KannonEntity.class, n).size());
        assertTrue(send(n, ModNetwork.HatsuKey.INSTANCE).contains("The statue is resting"));
        // 400 ticks let the statue's rest end before Kannon is called again.
        host.tick(400);
        AuraManager.refill(n);
        send(n, ModNetwork.HatsuKey.INSTANCE);
        AuraManager.drain(n, AuraManager.get(n).current());
        // With no aura, Kannon ends within 10 ticks and Netero can move.
        assertTrue(ticks(10).contains("Your aura ran out.") && !NeteroAbilities.active(n));
        assertNotEquals(0, n.getAttributeValue(Attributes.MOVEMENT_SPEED), "he can move again");
    }

    @Test
    void zeroHandGivesTheTargetsShareToFoesOnceTheTargetIsGone() {
        ServerPlayer n = arena(hunter("Zeno", "netero"), 1330, false);
        send(n, ModNetwork.HatsuKey.INSTANCE);
        LivingEntity target = mob("hxhmod:night_wolf", 5), foe = mob("hxhmod:foxbear", 7);
        // a 70-tick channel starting 5 ticks past a release: its last 5 ticks of charge go to the final blast
        while (host.overworld.getGameTime() % 10 != 5) host.tick(1);
        send(n, new KannonStrike(4, target.getId() + 1));
        float[] lost = new float[71];
        for (int i = 1; i <= 70; i++) {
            // The foe is moved back and healed each tick, so lost[i] is that one tick's damage.
            foe.teleportTo(1337.5, 150, 0.5);
            foe.setHealth(foe.getMaxHealth());
            float hp = foe.getHealth();
            host.tick(1);
            lost[i] = hp - foe.getHealth();
            // The target is removed at tick 30, well before the releases checked below.
            if (i == 30) target.discard();
        }
        assertTrue(lost[65] > 0);
        // Tick 65 is a full 10-tick release and tick 70 carries only its last 5 ticks, so it does
        // half the damage.
        assertEquals(lost[65] / 2, lost[70], 1e-3, "half the charge of a release, the same share");
    }

    @Test
    void blinksIntoAWallStopOnTheFloorBeforeIt() {
        ServerPlayer gon = arena(hunter("Kite", "gon"), 1400, true);
        send(gon, new GonAction(0, 0));
        host.tick(25);
        send(gon, new GonAction(2, 0));
        // Gon is put back at the start between his two moves, so Round Two's blink also starts 3.5
        // blocks from the wall.
        arena(gon, 1400, true);
        send(gon, new GonAction(1, 0));
        ServerPlayer netero = arena(hunter("Bean", "netero"), 1430, true);
        send(netero, new KannonStrike(5, 0));
        ServerPlayer killua = arena(hunter("Kalluto", "killua"), 1460, true);
        // 100 charge lets Godspeed and its dash run.
        KilluaAbilities.addCharge(killua, 100);
        send(killua, new KilluaAction(1, 0), new KilluaAction(5, 0));
        ServerPlayer kannon = arena(hunter("Morau", "netero"), 1490, true);
        send(kannon, ModNetwork.HatsuKey.INSTANCE, new KannonStrike(5, 0));
        int x0 = 1400;
        for (ServerPlayer p : List.of(gon, netero, killua, kannon)) {
            assertEquals(150, p.getY(), 1e-6, p.getName().getString());
            // Each player must stand on the floor between x0 + 6 and the wall at x0 + 8; x0 steps
            // by 30 to follow the arenas at 1400, 1430, 1460 and 1490.
            assertTrue(p.getX() > x0 + 6 && p.getX() < x0 + 8, p.getName().getString() + " at " + p.getX());
            x0 += 30;
        }
    }
}
