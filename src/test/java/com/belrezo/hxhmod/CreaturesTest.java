/*
 * Runs the mod's creatures in a live server started by HostConsole: the foxbear's charge, rage,
 * party drops and party scaling, a bear turning on whoever hits it, an alpha wolf's pack, the rock
 * tortoise's armour, and natural wolf spawns. A flat stone platform is built once. Before each
 * test Gon and Killua are put back at fixed spots on it, and console lines act as Gon again. The
 * tests share the two players and the world, so each removes the mobs it made to keep later counts
 * and targets clean.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.entity.Foxbear;
import com.belrezo.hxhmod.entity.HxhWolf;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.registry.ModItems;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The creatures on a stone floor at y 149, with Gon and Killua. */
class CreaturesTest {
    @TempDir
    static Path dir;
    static Host host;
    static ServerPlayer gon, killua;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon", "Killua");
        gon = host.player("Gon");
        killua = host.player("Killua");
        // Clears a 40 by 16 area from y 149 to 155: stone at 149 and air above it, so generated
        // terrain can't block movement or sight. Flag 3 updates neighbours and sends the change to
        // clients.
        for (int x = 2000; x < 2040; x++) for (int z = -8; z < 8; z++) for (int y = 149; y < 156; y++) {
            host.overworld.setBlock(new BlockPos(x, y, z), y == 149 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState(), 3);
        }
    }

    @BeforeEach
    void place() {
        // Gon stands at z 0.5 and Killua 3 blocks over at z 3.5, both on the stone at y 150.
        gon.teleportTo(2004.5, 150, 0.5);
        killua.teleportTo(2004.5, 150, 3.5);
        // Makes console lines act as Gon again, since a test may have switched them to Killua.
        host.run("as Gon");
    }

    /**
     * Adds up stack counts rather than counting entities, because one ItemEntity can hold several
     * items; only drops within 4 blocks of the given entity's box count.
     */
    static int dropped(Item item, LivingEntity near) {
        return host.overworld.getEntitiesOfClass(ItemEntity.class, near.getBoundingBox().inflate(4), e -> e.getItem().is(item))
                .stream().mapToInt(e -> e.getItem().getCount()).sum();
    }

    @Test
    void foxbearChargesEnragesAndDropsForTheParty() {
        Foxbear bear = (Foxbear) host.summon("hxhmod:foxbear", 10, 0);
        bear.setTarget(gon); // as its target goal does on sight
        bear.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0); // held in charge range instead of walking in to swipe
        float health = gon.getHealth();
        // Waits one tick at a time, up to 110 ticks, so it stops as soon as the windup begins
        // instead of running into the charge.
        for (int i = 0; i < 110 && bear.state() != Foxbear.CHARGE_WINDUP; i++) host.tick(1);
        assertEquals(Foxbear.CHARGE_WINDUP, bear.state(), "6 to 18 blocks away, in sight: a charge once its first 5 s are up");
        // 20 ticks after the windup starts, the bear must already be charging.
        host.tick(20);
        assertEquals(Foxbear.CHARGING, bear.state());
        for (int i = 0; i < 30 && gon.getHealth() == health; i++) host.tick(1);
        assertTrue(gon.getHealth() < health, "rammed");

        // 30% of max health is under the 35% line named in the assertion below.
        bear.setHealth(bear.getMaxHealth() * 0.3F);
        for (int i = 0; i < 30 && bear.state() != Foxbear.ROAR; i++) host.tick(1);
        assertEquals(Foxbear.ROAR, bear.state(), "enraged under 35% health");

        // Gon's action 0 naming Killua and Killua's action 1 group them together; the drop counts
        // below depend on that group.
        NetworkRegistry.sendToServer(gon, new ModNetwork.PartyAction(0, "Killua"));
        NetworkRegistry.sendToServer(killua, new ModNetwork.PartyAction(1, ""));
        // Puts Gon back at his start, which the ram may have moved, so both party members are near
        // the bear when it dies.
        gon.teleportTo(2004.5, 150, 0.5);
        // Leaves a sliver of health so Gon's one blow kills it and the kill is his.
        bear.setHealth(0.01F);
        gon.attack(bear);
        // two members near: x1.5
        assertEquals(9, dropped(ModItems.FOXBEAR_MEAT.get(), bear));
        assertEquals(5, dropped(ModItems.FOXBEAR_HIDE.get(), bear));
        NetworkRegistry.sendToServer(killua, new ModNetwork.PartyAction(3, ""));

        // a quest's bear is scaled to the group at spawn: +80% health and +1 armour per extra member
        Foxbear big = (Foxbear) host.summon("hxhmod:foxbear", 20, 0);
        // With three members there are two extra members, so the expected 390 health and 8 armour
        // are the bear's base values after the bonus for two extras.
        big.applyPartyScale(3);
        assertEquals(390, big.getHealth(), 1e-3);
        assertEquals(8, big.getAttributeValue(Attributes.ARMOR), 1e-9);
        big.discard();
    }

    @Test
    void foxbearTurnsOnThePlayerWhoHitsIt() {
        float health = killua.getHealth();
        // The bear stands nearer Gon; Killua hits it.
        HostConsole.run(host, "as Killua", "summon hxhmod:foxbear 0 -2", "attack", "tick 20");
        assertTrue(killua.getHealth() < health, "swiped back");
        // The bear was summoned by a command, so it is found by area and removed.
        host.overworld.getEntitiesOfClass(Foxbear.class, gon.getBoundingBox().inflate(16)).forEach(Foxbear::discard);
    }

    @Test
    void alphaWolfCallsTwoFollowersThatJoinItsFight() {
        HxhWolf alpha = (HxhWolf) host.summon("hxhmod:alpha_wolf", 0, -6);
        // The followers are the wolves within 3 blocks of the alpha, the alpha itself excluded.
        List<HxhWolf> pack = host.overworld.getEntitiesOfClass(HxhWolf.class, alpha.getBoundingBox().inflate(3), w -> w != alpha);
        assertEquals(2, pack.size());
        assertTrue(pack.stream().noneMatch(HxhWolf::isAlpha));
        // Both players beyond the night wolves' follow range (32): the followers pick no target of their own.
        gon.teleportTo(2039.5, 150, 0.5);
        killua.teleportTo(2039.5, 150, 3.5);
        alpha.setTarget(killua);
        // One tick is enough for both followers to take the alpha's target.
        host.tick(1);
        for (HxhWolf w : pack) assertEquals(killua, w.getTarget());
        pack.forEach(HxhWolf::discard);
        alpha.discard();
    }

    @Test
    void rockTortoiseShellTakesAThirdOffAHit() {
        LivingEntity tortoise = (LivingEntity) host.summon("hxhmod:rock_tortoise", 0, 6);
        assertEquals(50, tortoise.getMaxHealth());
        tortoise.hurtServer(host.overworld, gon.damageSources().playerAttack(gon), 16);
        // armour 12 against K 20: 12 / 32 = 37.5% off
        assertEquals(50 - 10, tortoise.getHealth(), 1e-4);
        tortoise.discard();
    }

    @Test
    void wolvesSpawnByThemselvesInAnIslandForestByTheirRule() {
        gon.teleportTo(-63.5, 110, 200.5); // 70 blocks from the village, in its forest
        // where each wolf is first seen: it then hunts Gon, toward the village
        Map<HxhWolf, Vec3> wolves = new HashMap<>();
        // 600 ticks of natural spawning; putIfAbsent keeps each wolf's first seen position, before
        // it moves.
        for (int i = 0; i < 600; i++) {
            host.tick(1);
            host.overworld.getEntitiesOfClass(HxhWolf.class, gon.getBoundingBox().inflate(128)).forEach(w -> wolves.putIfAbsent(w, w.position()));
        }
        assertFalse(wolves.isEmpty());
        // the mod's rule: none within 90 blocks of the village
        wolves.values().forEach(at -> assertTrue(Math.hypot(at.x + 60, at.z - 130) >= 90
                && host.overworld.getBiome(BlockPos.containing(at)).is(BiomeTags.IS_FOREST)));
        // Gon goes back to the platform so the next test starts from the usual place.
        gon.teleportTo(2004.5, 150, 0.5);
        wolves.keySet().forEach(HxhWolf::discard);
    }
}
