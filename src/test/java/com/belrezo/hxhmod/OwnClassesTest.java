/*
 * Runs checks on one host started with Gon and Killua. Spent stats must survive a logout and
 * login. Party members must not hurt each other, and an expired invite must not be accepted. The
 * Build helper must place signs and stairs and find the floor under water, and WhaleIsland's
 * geography functions must give the expected answers at fixed points. The host and both players
 * are shared by every test, so party() resets party state before it is used.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.world.WhaleIsland;
import com.belrezo.hxhmod.world.build.Build;
import java.nio.file.Path;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The classes the first commit used and did not hold, through the callers the host joins them to. */
class OwnClassesTest {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void boot() {
        // One host for the whole class, so spent points and parties carry from one test into the
        // next.
        host = HostConsole.boot(dir, "Gon", "Killua");
    }

    /**
     * Both players leave first, so each call starts from no party; with together, Gon invites and
     * Killua accepts, and Gon is the console's current player on return either way.
     */
    static void party(boolean together) {
        PartyManager.leave(host.player("Gon"));
        PartyManager.leave(host.player("Killua"));
        if (together) host.run("as Gon");
        if (together) host.run("/hxh party convidar Killua");
        if (together) host.run("as Killua");
        if (together) host.run("/hxh party aceitar");
        host.run("as Gon");
    }

    @Test
    void loginReappliesSpentStats() {
        ServerPlayer gon = host.player("Gon");
        HunterManager.spendPoints(gon, HunterStat.CONSTITUTION, 5);
        float maxHealth = gon.getMaxHealth();
        assertTrue(maxHealth > 20, "constitution raises max health");
        host.run("logout Gon");
        host.run("login Gon");
        assertEquals(maxHealth, host.player("Gon").getMaxHealth());
    }

    @Test
    void expiredInvitesArePurgedAndPartyMembersDontHurtEachOther() {
        party(true);
        ServerPlayer gon = host.player("Gon"), killua = host.player("Killua");
        // Killua stands one block east of Gon, within melee reach for the attack below.
        killua.teleportTo(gon.getX() + 1, gon.getY(), gon.getZ());
        host.tick(20);
        gon.attack(killua);
        // Full health after the attack means the hit between party members did no damage.
        assertEquals(killua.getMaxHealth(), killua.getHealth());

        party(false);
        host.run("/hxh party convidar Killua");
        // One tick past INVITE_TICKS, so the invite has expired by the time Killua accepts it.
        host.tick(PartyManager.INVITE_TICKS + 1);
        host.run("as Killua");
        host.run("/hxh party aceitar");
        // The late accept must leave them outside a party, which the hit below confirms.
        assertFalse(PartyManager.sameParty(gon, killua));
        host.run("as Gon");
        host.tick(20);
        gon.attack(killua);
        // Without a party the same attack now lowers Killua's health.
        assertTrue(killua.getHealth() < killua.getMaxHealth(), "outside a party the hit lands");
    }

    @Test
    void buildWritesSignsStairsAndFindsGroundUnderWater() {
        Build b = new Build(host.overworld);
        b.sign(10, 120, 10, Direction.EAST, "a", "b", "c", "d");
        SignBlockEntity sign = (SignBlockEntity) host.overworld.getBlockEntity(new BlockPos(10, 120, 10));
        assertEquals("d", sign.getFrontText().getMessage(3, false).getString());
        b.set(11, 120, 10, Build.stairs(Blocks.DARK_OAK_STAIRS, Direction.NORTH, true));
        assertEquals(Direction.NORTH, b.get(11, 120, 10).getValue(BlockStateProperties.HORIZONTAL_FACING));
        // The column at (3010, 3010) must be under water: the floor found lies below sea level
        // minus one, has water directly above it and is not water itself.
        int floor = b.ground(3010, 3010);
        assertTrue(floor < host.overworld.getSeaLevel() - 1);
        assertTrue(b.get(3010, floor + 1, 3010).is(Blocks.WATER) && !b.get(3010, floor, 3010).is(Blocks.WATER));
    }

    @Test
    void whaleIslandGeography() {
        // (-60, 130) counts as inland with coastMetric under 0.85, and it is not in the lake,
        // while (-60, 600) reads above 1.3.
        assertTrue(WhaleIsland.isInland(-60, 130, 0) && WhaleIsland.coastMetric(-60, 130) < 0.85);
        assertTrue(WhaleIsland.inLake(-80, -150, 0) && !WhaleIsland.inLake(-60, 130, 0));
        assertTrue(WhaleIsland.coastMetric(-60, 600) > 1.3);
        // Far off at (5000, 5000) the CONTINENTALNESS channel returns its input 0.25 unchanged.
        assertEquals(0.25, WhaleIsland.apply(WhaleIsland.Channel.CONTINENTALNESS, 5000, 5000, 0.25));
    }
}
