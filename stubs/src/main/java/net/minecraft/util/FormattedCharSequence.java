// Stand-in for the host's API (Minecraft/NeoForge): FormattedCharSequence (one wrapped line of styled text; here its plain text and style).
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public record FormattedCharSequence(String text, Style style) {
}
