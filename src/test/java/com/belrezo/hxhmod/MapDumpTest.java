/*
 * Boots the host once with a config file, a flag file in the server folder and the export system
 * property all in place. It then checks that the server has stopped by itself, that the flag file
 * is gone, that every listed map image and the text report exist, and that both validation JSON
 * files report passed. The property is set only around boot, and a finally block clears it, so it
 * cannot leak into later tests even if boot throws.
 */
package com.belrezo.hxhmod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.loading.Host;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Map dumps: hxh-mapa.flag in the server folder, and -Dhxh.exam.export=true with the exam region on. */
class MapDumpTest {
    @TempDir
    static Path dir;

    @Test
    void theFlagAndTheExportWriteTheMapsAndStopTheServer() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        // Written before boot because the host reads its config when it starts; only this one key
        // under [depuracao] is in the file.
        Files.writeString(dir.resolve("config/hxhmod-common.toml"), "[depuracao]\ngerarContinenteExame = true\n");
        Files.writeString(dir.resolve("hxh-mapa.flag"), "sair");
        // The finally block below clears this whether boot returns or throws.
        System.setProperty("hxh.exam.export", "true");
        Host host;
        try {
            host = HostConsole.boot(dir, "Gon");
        } finally {
            System.clearProperty("hxh.exam.export");
        }
        // No stop command is sent, so a stopped server means the flag run shut it down after
        // dumping.
        assertFalse(host.server.isRunning());
        assertFalse(Files.exists(dir.resolve("hxh-mapa.flag")));
        for (String map : new String[] {"hxh-mapa", "hxh-mapa-perfil", "hxh-mapa-vila", "hxh-mapa-porto", "hxh-mapa-lago",
                "hxh-mapa-arvore", "exam-map/dolle-top", "exam-map/zaban-top", "exam-map/dolle-front", "exam-map/zaban-front"}) {
            // Each image must be over 1000 bytes, so a file that is empty or nearly so fails; the
            // map name is the failure message.
            assertTrue(Files.size(dir.resolve(map + ".png")) > 1000, map);
        }
        String report = Files.readString(dir.resolve("hxh-mapa.txt"));
        assertTrue(report.contains("Lago do Mestre (miolo): 56 de 56 amostras são água") && report.contains("costa sul: z=348"), report);
        for (String check : new String[] {"validation", "towns-validation"}) {
            // Each file must hold an object with passed set to true; if the field is absent,
            // getAsBoolean throws instead of failing the assertion.
            assertTrue(JsonParser.parseString(Files.readString(dir.resolve("exam-map/" + check + ".json")))
                    .getAsJsonObject().get("passed").getAsBoolean(), check);
        }
    }
}
