// Stand-in for the host's API (Minecraft/NeoForge): MutableComponent. Stand-in: translatable text is resolved from the classpath's
// /assets/hxhmod/lang/en_us.json (loaded once, lazily), formatting %s / %n$s with the args; unknown keys show the key.
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
    /**
     * Any letter after % counts as a placeholder here; the game accepts only s and %% and rejects
     * other conversions.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static @Nullable Map<String, String> translations;
    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** Stand-in: the lang table (key -> text), read from /assets/hxhmod/lang/en_us.json on first use. */
    public static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            // Reads only this one mod file, while the game merges the language files of all loaded
            // resource packs.
            try (InputStream in = MutableComponent.class.getResourceAsStream("/assets/hxhmod/lang/en_us.json")) {
                if (in != null) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                            new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                        translations.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot read the lang file", e);
            }
        }
        return translations;
    }

    private String contents() {
        if (key == null) return text;
        String pattern = translations().get(key);
        if (pattern == null) return key;
        StringBuilder sb = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int next = 0, last = 0;
        while (m.find()) {
            sb.append(pattern, last, m.start());
            last = m.end();
            if (m.group(2).equals("%")) {
                sb.append('%');
                continue;
            }
            // An index outside the arguments appends nothing here, whereas the game reports a
            // format error.
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // A Component argument is flattened to plain text, dropping its style, which the game
            // keeps.
            if (i >= 0 && i < args.length) sb.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return sb.append(pattern.substring(last)).toString();
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    @Override public Style getStyle() { return style; }

    @Override public MutableComponent copy() {
        MutableComponent c = new MutableComponent(text, key, args);
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    public MutableComponent append(Component c) {
        siblings.add(c);
        return this;
    }

    public MutableComponent append(String s) { return append(Component.literal(s)); }

    public MutableComponent setStyle(Style s) {
        style = s;
        return this;
    }

    public MutableComponent withStyle(Style s) { return setStyle(s); }

    public MutableComponent withStyle(UnaryOperator<Style> f) { return setStyle(f.apply(style)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting f : formats) style = style.applyFormat(f);
        return this;
    }

    public MutableComponent withColor(int rgb) { return setStyle(style.withColor(rgb)); }

    @Override public String toString() { return getString(); }

    /** Components are equal by contents (text or key and arguments), style and siblings, as in the game. */
    @Override public boolean equals(Object o) {
        return o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && java.util.Arrays.deepEquals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override public int hashCode() { return java.util.Objects.hash(text, key, java.util.Arrays.deepHashCode(args), style, siblings); }
}
