/*
 * Declares the mod's four key mappings, all in the hxhmod:main category, with default keys H for
 * the licence screen, X for the nen wheel, V for hatsu and C for meditate; HxHModClient registers
 * them, and it polls OPEN_LICENSE each tick.
 */
package com.belrezo.hxhmod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

/** Client key bindings. */
public final class ModKeys {
    public static final KeyMapping.Category CATEGORY =
            new KeyMapping.Category(Identifier.fromNamespaceAndPath("hxhmod", "main"));

    public static final KeyMapping OPEN_LICENSE = new KeyMapping(
            "key.hxhmod.open_license", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, CATEGORY);

    public static final KeyMapping NEN_WHEEL = new KeyMapping(
            "key.hxhmod.nen_wheel", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);

    public static final KeyMapping HATSU = new KeyMapping(
            "key.hxhmod.hatsu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    public static final KeyMapping MEDITATE = new KeyMapping(
            "key.hxhmod.meditate", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);

    private ModKeys() {
    }
}
