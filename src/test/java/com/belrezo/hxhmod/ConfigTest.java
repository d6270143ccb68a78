/*
 * Loads the common config through Config.SPEC into a temporary directory. A first load writes the
 * file with its defaults, and a reload after editing the text takes a valid value as written while
 * two out-of-range values come back bounded.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest {

    @Test
    void writesDefaultsReadsChangesAndClamps(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/hxhmod-common.toml");
        // The file does not exist yet, so this load creates it, and the checks below read the
        // defaults from the written text.
        Config.SPEC.load(file);
        String written = Files.readString(file);
        assertTrue(written.contains("[aura]") && written.contains("baseMaxAura = 100"), written);
        assertTrue(written.contains("gerarContinenteExame = false"), written);
        assertEquals(60, Config.MAX_LEVEL.getAsInt());

        // Three edits: 250 for baseMaxAura is accepted, while 99 for maxLevel and -3.0 for
        // jumpCost are not kept as written.
        Files.writeString(file, written.replace("baseMaxAura = 100", "baseMaxAura = 250")
                .replace("maxLevel = 60", "maxLevel = 99").replace("jumpCost = 1.5", "jumpCost = -3.0"));
        Config.SPEC.load(file);
        assertEquals(250, Config.BASE_MAX_AURA.getAsInt());
        assertEquals(60, Config.MAX_LEVEL.getAsInt());
        assertEquals(0.0, Config.JUMP_COST.getAsDouble());
        // The reload also replaces the rejected 99 in the file itself, not just in the loaded
        // value.
        assertTrue(Files.readString(file).contains("maxLevel = 60"));
    }
}
