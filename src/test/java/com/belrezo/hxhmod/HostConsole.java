package com.belrezo.hxhmod;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.Host;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/** The tests' way to start the mod through the host and type at its console. */
public final class HostConsole {
    private HostConsole() {}

    /** Starts the host in {@code dir} with the players named, printing nothing to standard output. */
    public static Host boot(Path dir, String... players) {
        return new Host(dir, new PrintStream(OutputStream.nullOutputStream()), players);
    }

    /** Runs console lines and returns what they printed. */
    public static String run(Host host, String... lines) {
        host.printed.clear();
        for (String line : lines) host.run(line);
        return String.join("\n", host.printed);
    }

    /** Sends payloads the way {@code p}'s client does and returns what the players were shown. */
    public static String send(Host host, ServerPlayer p, CustomPacketPayload... payloads) {
        host.printed.clear();
        for (CustomPacketPayload payload : payloads) NetworkRegistry.sendToServer(p, payload);
        host.flush();
        return String.join("\n", host.printed);
    }
}
