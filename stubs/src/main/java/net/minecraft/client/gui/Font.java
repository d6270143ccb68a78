// Stand-in for the host's API (Minecraft/NeoForge): Font, a fixed-width font (every character 6 px, lines 9 px) with word wrap.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures every code point as 6 pixels wide, unlike Minecraft's Font, which uses each glyph's own
 * width.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The text broken into lines no wider than maxWidth: at spaces, inside a word only when it alone is too wide. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        // Every line gets the whole component's style, where Minecraft's splitter keeps the style
        // of each part.
        for (String line : wrap(text.getString(), maxWidth)) out.add(new FormattedCharSequence(line, text.getStyle()));
        return out;
    }

    List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text.isEmpty()) return lines;
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int len = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (len <= maxChars) {
                    if (line.length() > 0) line.append(' ');
                    line.append(word);
                    continue;
                }
                if (line.length() > 0) lines.add(line.toString());
                line.setLength(0);
                while (word.length() > maxChars) {
                    lines.add(word.substring(0, maxChars));
                    word = word.substring(maxChars);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
