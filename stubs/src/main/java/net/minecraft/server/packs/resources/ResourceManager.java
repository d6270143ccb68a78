// Stand-in for the host's API (Minecraft/NeoForge): ResourceManager, reading assets/<namespace>/<path> from the classpath.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.Identifier;

public class ResourceManager {
    public BufferedReader openAsReader(Identifier id) throws IOException {
        // Reads only the classpath under /assets/; the game's manager searches its loaded packs
        // instead.
        String path = "/assets/" + id.getNamespace() + "/" + id.getPath();
        InputStream in = ResourceManager.class.getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException(id.toString());
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
