package com.belrezo.hxhmod.client;

import com.belrezo.hxhmod.HostConsole;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** The host booted once per test class (the client is the first player's), and the console words the client tests use. */
abstract class ClientTestBase {
    @TempDir
    static Path dir;
    static Host host;

    @BeforeAll
    static void boot() {
        host = HostConsole.boot(dir, "Gon");
        host.overworld.getGameRules().set(GameRules.SPAWN_MOBS, false, null); // the players join far from the village, in the forests' wolves' reach
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** Runs console lines (the GUI is 640x360) and returns what they printed. */
    static String run(String... lines) {
        return HostConsole.run(host, lines);
    }

    /** A new player joins with their own client, which the console's client words now drive. */
    static ServerPlayer join(String name) {
        ServerPlayer p = host.login(name);
        int x = p.getBlockX() + 24 * host.server.getPlayerList().getPlayers().size(), z = p.getBlockZ();
        p.snapTo(x + 0.5, host.overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z), z + 0.5, 0, 0);
        host.mc.gui.setScreen(null);
        host.mc.connect(p);
        host.current = p;
        host.tick(1);
        return p;
    }

    /** Where the open screen drew {@code text} ("text X,Y ... \"text\"" lines): {x, y} each. */
    static List<int[]> all(String text) {
        List<int[]> out = new ArrayList<>();
        for (String line : host.mc.renderScreen().texts()) {
            String[] xy = line.split(" ")[1].split(",");
            if (line.endsWith("\"" + text + "\"")) out.add(new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])});
        }
        return out;
    }

    static int[] at(String text) {
        List<int[]> found = all(text);
        if (found.isEmpty()) throw new AssertionError("not on the screen: " + text);
        return found.get(0);
    }

    /** The console word that clicks the control labelled {@code text}. */
    static String click(String text) {
        return "click " + (at(text)[0] + 2) + " " + (at(text)[1] + 2);
    }

    /** Setup through the mod's managers: level {@code level} by XP, Nen awakened, with hatsu: basics at half mastery. */
    static void awakened(ServerPlayer p, int level, boolean hatsu) {
        while (HunterManager.get(p).level() < level) HunterManager.addXp(p, HunterManager.xpToNextLevel(HunterManager.get(p).level()));
        HunterManager.awakenNen(p);
        if (hatsu) for (NenSkill s : List.of(NenSkill.TEN, NenSkill.ZETSU, NenSkill.REN)) NenManager.setMastery(p, s, 0.5f);
    }
}
