// Stand-in for the host's API (Minecraft/NeoForge): InputConstants, the kinds of input a key mapping can bind.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}
}
