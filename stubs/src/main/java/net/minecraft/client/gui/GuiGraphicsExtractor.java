// Stand-in for the host's API (Minecraft/NeoForge): GuiGraphicsExtractor. Draws nothing: each call is recorded as one
// line (screen pixels, after the current pose) in `drawn`, which the host prints.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(32);
    /** Every draw, in order: "text X,Y #AARRGGBB "...""; "fill X0,Y0 X1,Y1 #AARRGGBB"; "blit ..."; "entity ...". */
    public final List<String> drawn = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public Matrix3x2fStack pose() { return pose; }

    /** Later draws go on a layer above the earlier ones. */
    public void nextStratum() {
    }

    /** Only the text lines of {@link #drawn}. */
    public List<String> texts() {
        return drawn.stream().filter(s -> s.startsWith("text ")).toList();
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        if (color >>> 24 == 0) return;
        record("fill " + at(x0, y0) + " " + at(x1, y1) + " " + hex(color));
    }

    public void fillGradient(int x0, int y0, int x1, int y1, int colorTop, int colorBottom) {
        if (colorTop >>> 24 == 0 && colorBottom >>> 24 == 0) return;
        record("fill " + at(x0, y0) + " " + at(x1, y1) + " " + hex(colorTop) + ".." + hex(colorBottom));
    }

    /** A one-pixel frame around the rectangle x,y,w,h. */
    public void outline(int x, int y, int w, int h, int color) {
        fill(x, y, x + w, y + 1, color);
        fill(x, y + h - 1, x + w, y + h, color);
        fill(x, y + 1, x + 1, y + h - 1, color);
        fill(x + w - 1, y + 1, x + w, y + h - 1, color);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (color >>> 24 == 0 || text.isEmpty()) return;
        float scale = pose.m00();
        record("text " + at(x, y) + " " + hex(color) + (Math.abs(scale - 1.0F) > 1.0E-4F
                ? String.format(Locale.ROOT, " x%.2f", scale) : "") + " \"" + text + "\"");
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        List<FormattedCharSequence> lines = font.split(text, width);
        for (int i = 0; i < lines.size(); i++) text(font, lines.get(i), x, y + i * font.lineHeight, color, shadow);
    }

    /** A w x h region of the texture at x,y (source u,v of size srcW x srcH in a texW x texH file). */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h,
            int srcW, int srcH, int texW, int texH) {
        record("blit " + at(x, y) + " " + at(x + w, y + h) + " " + texture);
    }

    /** An entity drawn in the box (the player doll of the inventory screens). */
    public void entity(LivingEntity entity, int x0, int y0, int x1, int y1, int size) {
        record("entity " + at(x0, y0) + " " + at(x1, y1) + " " + entity.getName().getString());
    }

    private void record(String line) {
        drawn.add(line);
    }

    private String at(float x, float y) {
        Vector2f p = pose.transformPosition(new Vector2f(x, y));
        return Math.round(p.x) + "," + Math.round(p.y);
    }

    private static String hex(int color) {
        return String.format(Locale.ROOT, "#%08X", color);
    }
}
