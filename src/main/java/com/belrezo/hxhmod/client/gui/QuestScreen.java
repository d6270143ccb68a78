package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.npc.NpcKind;
import com.belrezo.hxhmod.story.Landmarks;
import com.belrezo.hxhmod.story.Quest;
import com.belrezo.hxhmod.story.QuestData;
import com.belrezo.hxhmod.story.QuestManager;
import com.belrezo.hxhmod.story.Quests;
import com.belrezo.hxhmod.story.StoryArc;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/** The hunter's quest board — the quests of one story arc, with each one's progress, start requirement, and reward. */
public class QuestScreen extends HxhMenuScreen {
    private static final int SIDE_W = 122, HEADER = 36;          // story-arc ribbon down the left
    private static final int ARC_H  = 30;                        // one arc row in the left rail

    private static final int GX = 132, GY = 58;                  // quest-grid origin (inside the board frame)
    private static final int NODE_W = 52, NODE_H = 24;           // quest node in the grid
    private static final int COL_STEP = NODE_W + 4, ROW_STEP = NODE_H + 5;
    private static final int DX = 128, DY = 148, DW = 340, DH = 70; // detail sheet

    private static final int BTN_W = 70, BTN_H = 14;             // the Start / Abandon / Turn-in button on the detail sheet

    private static final int C_DONE = 0xFF7CB342, C_ACTIVE = 0xFFF5A623, C_LOCKED = 0xFFC9BC9C, C_FINAL = 0xFFC62828;

    private StoryArc selectedArc = StoryArc.WHALE_ISLAND;        // which arc's stretch of the board is shown
    private @Nullable Quest selected;                            // the quest whose details are in the sheet

    public QuestScreen() { super(Component.translatable("gui.hxhmod.quests.title")); }

    @Override protected Tab tab() { return Tab.QUESTS; }

    @Override
    protected void init() {
        super.init();
        Player player = minecraft.player;
        // Only filled when empty, so a repeated init keeps the quest the player picked.
        if (selected == null && player != null) selected = defaultSelection(data(player));
    }

    private static QuestData data(Player player) { return QuestManager.get(player); }

    /** The quest to show first: the in-flight one, or the first open quest in the selected arc. */
    private @Nullable Quest defaultSelection(QuestData d) {
        if (d.hasActive()) {
            Quest active = Quests.get(d.active());
            // Jumps the board to the active quest's arc. An unknown active id falls through to the
            // current arc.
            if (active != null) { selectedArc = active.arc(); return active; }
        }
        for (Quest q : Quests.of(selectedArc))
            if (!d.isCompleted(q.id()) && Quests.isUnlocked(q, d)) return q;
        var list = Quests.of(selectedArc);
        // The fallback may be a locked or finished quest. It is null only when the arc has no
        // quests.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Rows are 30px tall with a 4px gap, e.g. ordinal 2 gives 42 + 2·34 = 110. Reordering StoryArc
     * moves rows and renumbers arcs.
     */
    private int arcY(StoryArc arc) { return 42 + arc.ordinal() * (ARC_H + 4); }

    /**
     * Columns step 56px, e.g. col 1 gives x = 188.
     */
    private static int nodeX(Quest q) { return GX + q.col() * COL_STEP; }
    /**
     * Rows step 29px, e.g. row 1 gives y = 87.
     */
    private static int nodeY(Quest q) { return GY + q.row() * ROW_STEP; }

    private static boolean over(double mx, double my, int x, int y, int w, int h) {
        // Half-open box: the right and bottom edges are exclusive.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    /* --- interaction --- */

    @Override
    protected boolean contentClicked(Player player, double mx, double my, MouseButtonEvent event) {
        QuestData d = data(player);
        // Choose an unlocked story arc in the rail; one with no quests yet just reads "soon".
        for (StoryArc arc : StoryArc.values()) {
            // The hit box must match the row drawn in drawArcs. Locked arcs ignore clicks.
            if (over(mx, my, 8, arcY(arc), SIDE_W - 14, ARC_H) && Quests.isArcUnlocked(arc, d)) {
                selectedArc = arc;
                var list = Quests.of(arc);
                selected = list.isEmpty() ? null : defaultSelectionIn(arc, d);
                click(); return true;
            }
        }
        // Select a quest node in the grid — click anywhere on the node.
        for (Quest q : Quests.of(selectedArc)) {
            // Only nodes of the shown arc are hit-tested, over the card itself and not its border
            // or shadow.
            if (over(mx, my, nodeX(q), nodeY(q), NODE_W, NODE_H)) { selected = q; click(); return true; }
        }
        // Debug: re-take a finished quest (gated off by debugRepeat()).
        if (selected != null && debugRepeat() && d.isCompleted(selected.id())
                && over(mx, my, repeatX(), buttonY(), REPEAT_W, BTN_H)) {
            ClientPacketDistributor.sendToServer(new ModNetwork.RepeatQuest(selected.id()));
            click(); return true;
        }
        // The action button on the detail sheet: only Start and Abandon send anything.
        if (selected != null && over(mx, my, buttonX(), buttonY(), BTN_W, BTN_H)) {
            // The state is recomputed from the current data at click time, so READY, DONE, LOCKED,
            // BUSY and SOON clicks fall through to return false.
            ButtonState bs = buttonState(selected, d);
            if (bs == ButtonState.START) { ClientPacketDistributor.sendToServer(new ModNetwork.StartQuest(selected.id())); click(); return true; }
            if (bs == ButtonState.ABANDON) {
                // AbandonQuest carries no id. It is only reached when the selected quest is the
                // active one.
                ClientPacketDistributor.sendToServer(new ModNetwork.AbandonQuest()); click(); return true;
            }
        }
        return false;
    }

    /** Best quest to select within an arc: the first open one, else the first quest there. */
    private @Nullable Quest defaultSelectionIn(StoryArc arc, QuestData d) {
        for (Quest q : Quests.of(arc)) if (!d.isCompleted(q.id()) && Quests.isUnlocked(q, d)) return q;
        var list = Quests.of(arc);
        return list.isEmpty() ? null : list.get(0);
    }

    /* --- drawing --- */

    @Override
    protected void drawContent(GuiGraphicsExtractor g, Player player, double mx, double my) {
        QuestData d = data(player);

        // The whole screen is the hand-drawn quest board, stretched to fill it.
        HxhGui.blit2x(g, HxhGui.QUEST_BOARD, 0, 0, CONTENT_W, CONTENT_H);
        HxhGui.text(g, font, title, GX - 118, 11, 0xFFFFFFFF, 1.5f, true);

        drawArcs(g, d, mx, my);                                 // the story-arc rail on the left

        var quests = Quests.of(selectedArc);
        // Returning here also skips the detail sheet, so nothing of `selected` is drawn for an
        // empty arc.
        if (quests.isEmpty()) { drawSoon(g); return; }         // this arc has no quests yet — just a note

        // Arc progress shown above the quest grid.
        int done = 0;
        for (Quest q : quests) if (d.isCompleted(q.id())) done++;
        int topY = 41;
        HxhGui.text(g, font, selectedArc.displayName(), GX, topY, 0xFF14120F, 1.1f, false);
        Component prog = Component.translatable("gui.hxhmod.quests.progress", done, quests.size());
        HxhGui.textRight(g, font, prog, GX + 332, topY + 2, 0xFF6B5F4B, 0.65f, false);
        // No division by zero, since an empty arc returned at drawSoon above.
        HxhGui.bar(g, GX + 262, topY + 10, 70, 3, (float) done / quests.size(), C_DONE);

        // The quest web.
        drawLinks(g, quests, d);
        for (Quest q : quests) drawNode(g, q, d, mx, my);

        // The detail sheet for the selected quest.
        drawDetails(g, d, mx, my);
    }

    /** The left rail: one row per story arc, marked done / current / open / locked. */
    private void drawArcs(GuiGraphicsExtractor g, QuestData d, double mx, double my) {
        for (StoryArc arc : StoryArc.values()) {
            int y = arcY(arc);
            boolean open = Quests.isArcUnlocked(arc, d), isSel = arc == selectedArc;
            boolean hover = open && over(mx, my, 8, y, SIDE_W - 14, ARC_H);
            // Selection wins over hover. Locked rows never hover.
            int fill = isSel ? 0xFFFFF4D6 : hover ? 0xFFF6EBD0 : open ? 0xFFF2E8D0 : 0xFFD9CCAE;
            HxhGui.inkBox(g, 8, y, SIDE_W - 14, ARC_H, fill);
            // A coloured tab on the left edge marking the arc's state.
            boolean complete = Quests.isArcCompleted(arc, d);
            // A completed arc keeps its done colour even when selected.
            int tab = complete ? C_DONE : isSel ? 0xFF2E7D32 : open ? C_ACTIVE : 0xFF9E9480;
            g.fill(8, y, 11, y + ARC_H, tab);
            // Ordinal + 1, so arcs are numbered from 1.
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.quests.arc_n", arc.ordinal() + 1),
                    15, y + 4, 0xFF6B5F4B, 0.6f, false);
            HxhGui.text(g, font, arc.displayName(), 15, y + 13, open ? 0xFF14120F : 0xFF8A7F68, 0.8f, false);
            // Right side: locked / soon / a tiny progress fraction.
            var qs = Quests.of(arc);
            Component right;
            // Precedence: locked, then complete, then "soon", then the done/total fraction.
            if (!open) right = Component.translatable("gui.hxhmod.quests.locked");
            else if (complete) right = Component.literal("✔");
            else if (qs.isEmpty()) right = Component.translatable("gui.hxhmod.quests.soon");
            else { int c = 0; for (Quest qq : qs) if (d.isCompleted(qq.id())) c++; right = Component.literal(c + "/" + qs.size()); }
            HxhGui.textRight(g, font, right, SIDE_W - 10, y + 4, complete ? 0xFF2E7D32 : 0xFF8A7F68, 0.55f, false);
        }
    }

    /** The big "coming soon" card shown when an arc has no quests authored yet. */
    private void drawSoon(GuiGraphicsExtractor g) {
        int cx = 299;                           // centre of the grid area
        int cy = GY;
        HxhGui.textCentered(g, font, selectedArc.displayName(), cx, cy - 4, 0xFF14120F, 1.4f, false);
        HxhGui.wrappedCentered(g, font, selectedArc.description(), cx, cy + 16, 300, 0xFF6B5F4B, 0.75f);
        // The card goes below the description.
        int bw = 170, bh = 44, bx = cx - bw / 2, by = cy + 70;
        // The shadow is offset 2px and drawn before the box, so only its right and bottom show.
        g.fill(bx + 2, by + 2, bx + bw + 2, by + bh + 2, 0xFF14120F);   // drop shadow
        HxhGui.inkBox(g, bx, by, bw, bh, 0xFFFFF4D6);
        HxhGui.textCentered(g, font, Component.translatable("gui.hxhmod.quests.soon"), cx, by + 10, 0xFFB26A00, 1.0f, false);
        HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.quests.soon.desc"), cx, by + 24, bw - 16, 0xFF6B5F4B, 0.6f);
    }

    /** Hand-drawn requirement lines from each quest back to the quests it builds on (within the same arc). */
    private void drawLinks(GuiGraphicsExtractor g, java.util.List<Quest> quests, QuestData d) {
        for (Quest q : quests) {
            for (String r : q.requires()) {
                Quest from = Quests.get(r);
                // Requirements that are unknown or belong to another arc draw no line.
                if (from == null || from.arc() != q.arc()) continue;
                int color = d.isCompleted(r) ? 0xFF558B2F : 0xFF8A7F68;
                int x0 = nodeX(from) + NODE_W, y0 = nodeY(from) + NODE_H / 2;
                int x1 = nodeX(q), y1 = nodeY(q) + NODE_H / 2;
                // Elbow route through the horizontal midpoint, e.g. x0 = 184 and x1 = 188 give xm
                // = 186.
                int xm = x0 + (x1 - x0) / 2;
                hLine(g, x0, xm, y0, color);
                vLine(g, xm, y0, y1, color);
                hLine(g, xm, x1, y1, color);
                // Arrowhead: a 5px column, then a 3px column nearer the node.
                g.fill(x1 - 3, y1 - 2, x1 - 2, y1 + 3, color);     // little arrowhead into the node
                g.fill(x1 - 2, y1 - 1, x1 - 1, y1 + 2, color);
            }
        }
    }

    private static void hLine(GuiGraphicsExtractor g, int xa, int xb, int y, int c) {
        // Max + 1 includes the end pixel. Lines are 2px thick, and min/max lets a link run
        // right-to-left.
        g.fill(Math.min(xa, xb), y, Math.max(xa, xb) + 1, y + 2, c);
    }

    private static void vLine(GuiGraphicsExtractor g, int x, int ya, int yb, int c) {
        // Extends by 2 so the vertical overlaps the 2px horizontals at both corners.
        g.fill(x, Math.min(ya, yb), x + 2, Math.max(ya, yb) + 2, c);
    }

    /** One quest node: a parchment card with a status-coloured left edge and a small icon. */
    private void drawNode(GuiGraphicsExtractor g, Quest q, QuestData d, double mx, double my) {
        int x = nodeX(q), y = nodeY(q);
        // d.active() is dereferenced here and in buttonState/drawDetails, so it must be non-null
        // even when no quest is active.
        boolean done = d.isCompleted(q.id()), active = d.active().equals(q.id());
        boolean unlocked = Quests.isUnlocked(q, d), isSel = q == selected;
        boolean hover = over(mx, my, x, y, NODE_W, NODE_H);
        boolean special = q.objective() instanceof Quest.Placeholder || q.objective() instanceof Quest.Boss;

        int fill = done ? 0xFFDCEDC8
                : active ? 0xFFFFE0B2
                : unlocked ? (hover ? 0xFFFFF8E6 : 0xFFF2E8D0)
                : C_LOCKED;
        // The shadow is drawn first so the border and fill cover its top-left part.
        g.fill(x + 2, y + 2, x + NODE_W + 2, y + NODE_H + 2, 0x66000000);   // soft drop shadow
        // Selection wins over the red special border. A locked special quest keeps the black
        // border.
        int border = isSel ? 0xFF2E7D32 : special && unlocked ? C_FINAL : 0xFF14120F;
        int t = isSel ? 2 : 1;                                              // hand-drawn ink border
        g.fill(x - t, y - t, x + NODE_W + t, y + NODE_H + t, border);
        g.fill(x, y, x + NODE_W, y + NODE_H, fill);
        // Status stripe on the left edge.
        g.fill(x, y, x + 2, y + NODE_H, done ? C_DONE : active ? C_ACTIVE
                : special ? C_FINAL : unlocked ? C_ACTIVE : 0xFF9E9480);

        // Title (wrapped onto up to two lines).
        int titleColor = unlocked || done ? 0xFF14120F : 0xFF7A6F58;
        // Wrap width in unscaled pixels, so the 0.58 scale fits 45px: (52 − 7) / 0.58 ≈ 78. Lines
        // past the second are dropped.
        var lines = font.split(q.title(), Math.round((NODE_W - 7) / 0.58f));
        // A single line is centred at y + 9. Two lines start at y + 5, 7px apart.
        int ty = y + (lines.size() == 1 ? 9 : 5);
        for (int i = 0; i < Math.min(2, lines.size()); i++) {
            var l = lines.get(i);
            // Push/pop keeps the scale from leaking into later drawing.
            g.pose().pushMatrix();
            g.pose().translate(x + 5, ty + i * 7);
            g.pose().scale(0.58f, 0.58f);
            g.text(font, l, 0, 0, titleColor, false);
            g.pose().popMatrix();
        }
        // Status glyph in the top-right corner.
        String glyph = done ? "✔"
                : (active && d.ready()) ? "!"
                : active ? "▶"
                : !unlocked ? "✖"
                : q.finale() ? "⚓" : special ? "★" : "";
        if (!glyph.isEmpty()) {
            int gc = done ? 0xFF2E7D32 : active ? 0xFFB26A00 : !unlocked ? 0xFF8A7F68 : C_FINAL;
            HxhGui.textRight(g, font, Component.literal(glyph), x + NODE_W - 2, y + 2, gc, 0.6f, false);
        }
    }

    /** What the detail sheet's single button reads/does: start, abandon, turn in, or an inert state. */
    private enum ButtonState { START, ABANDON, READY, DONE, LOCKED, BUSY, SOON }

    /** Debug: re-take a quest you've already finished. Always off. */
    private static boolean debugRepeat() { return false; }

    private static final int REPEAT_W = 46;

    /** The debug "Repeat" button, just left of the main action button (only ever drawn when allowed). */
    private static int repeatX() { return buttonX() - REPEAT_W - 4; }

    /**
     * The order of these checks sets precedence. The active check runs before the unlock check, so
     * the in-flight quest always offers Abandon or Turn-in. A locked placeholder reads LOCKED
     * rather than SOON, and BUSY only applies when a different quest is active.
     */
    private ButtonState buttonState(Quest q, QuestData d) {
        if (d.isCompleted(q.id())) return ButtonState.DONE;
        if (d.active().equals(q.id())) return d.ready() ? ButtonState.READY : ButtonState.ABANDON;
        if (!Quests.isUnlocked(q, d)) return ButtonState.LOCKED;
        if (q.objective() instanceof Quest.Placeholder) return ButtonState.SOON;
        if (d.hasActive()) return ButtonState.BUSY;
        return ButtonState.START;
    }

    /**
     * 128 + 340 − 70 − 7 = 391. With buttonY 200, repeatX is 391 − 46 − 4 = 341.
     */
    private static int buttonX() { return DX + DW - BTN_W - 7; }

    private static int buttonY() { return DY + 52; }

    /** The detail sheet: title, description, the objective, where to start, the reward — and the action button. */
    private void drawDetails(GuiGraphicsExtractor g, QuestData d, double mx, double my) {
        HxhGui.inkBox(g, DX, DY, DW, DH, 0xFFFFF8E6);
        if (selected == null) return;
        Quest q = selected;
        // colR = 128 + 340 − 140 = 328.
        int pad = 7, colR = DX + DW - 140;                       // colR: the divider between text and the right column

        HxhGui.text(g, font, q.title(), DX + pad, DY + 5, 0xFF14120F, 0.95f, false);
        // (328 − 128 − 7 − 8) / 0.6 ≈ 308 unscaled px. Seven 7px lines from DY + 17 end inside the
        // 70px sheet.
        var desc = font.split(q.description(), Math.round((colR - DX - pad - 8) / 0.6f));
        for (int i = 0; i < Math.min(7, desc.size()); i++) {
            g.pose().pushMatrix();
            g.pose().translate(DX + pad, DY + 17 + i * 7);
            g.pose().scale(0.6f, 0.6f);
            g.text(font, desc.get(i), 0, 0, 0xFF6B5F4B, false);
            g.pose().popMatrix();
        }
        // Faint dotted divider.
        for (int y = DY + 6; y < DY + DH - 6; y += 3) g.fill(colR - 4, y, colR - 3, y + 1, 0x55000000);

        // Right column: objective (progress), where to start, reward.
        int rx = colR + 2, rw = DX + DW - pad - rx, ry = DY + 5;
        boolean active = d.active().equals(q.id()), done = d.isCompleted(q.id());
        // While active, the goal comes from the player's data. Otherwise it comes from the
        // objective.
        int goal = active ? d.goalFor(q) : q.objective().goal();
        // A finished quest shows full progress. An untaken one shows 0.
        int progress = done ? goal : (active ? d.progress() : 0);
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.quests.objective"), rx, ry, 0xFFB26A00, 0.6f, false);
        wrapped(g, q.objectiveText(progress, goal), rx, ry + 7, rw, 0xFF14120F, 0.6f, 2);
        // Single-step objectives get no bar. This also keeps the division away from a zero goal.
        if (goal > 1) HxhGui.bar(g, rx, ry + 22, rw, 3, (float) progress / goal, done ? C_DONE : C_ACTIVE);

        MutableComponent where = q.start() == null ? Component.translatable("gui.hxhmod.quests.where_anywhere") : whereText(q.start());
        wrapped(g, Component.translatable("gui.hxhmod.quests.where").append(" ").append(where), rx, ry + 28, rw, 0xFF6B5F4B, 0.55f, 1);
        wrapped(g, Component.translatable("gui.hxhmod.quests.reward").append(" ").append(rewardText(q.reward())), rx, ry + 35, rw, 0xFF6B5F4B, 0.55f, 2);

        // The action button at the bottom-right; only START and ABANDON are clickable.
        ButtonState bs = buttonState(q, d);
        int bx = buttonX(), by = buttonY();
        boolean clickable = bs == ButtonState.START || bs == ButtonState.ABANDON;
        int color = switch (bs) {
            case START -> 0xFF43A047;
            case ABANDON -> C_FINAL;
            case READY -> C_ACTIVE;
            case DONE -> C_DONE;
            default -> 0xFF9E9480;
        };
        Component label = bs == ButtonState.READY
                ? Component.translatable("gui.hxhmod.quests.btn.ready", NpcKind.byId(q.turnInNpc()).displayName())
                : Component.translatable("gui.hxhmod.quests.btn." + bs.name().toLowerCase());
        // DONE and READY look enabled but never show hover.
        HxhButton.draw(g, bx, by, BTN_W, BTN_H, label, color, clickable || bs == ButtonState.DONE || bs == ButtonState.READY, clickable && over(mx, my, bx, by, BTN_W, BTN_H));
        // Debug: a second button on a finished quest lets you take it again from scratch.
        if (bs == ButtonState.DONE && debugRepeat()) {
            int rx2 = repeatX();
            HxhButton.draw(g, rx2, by, REPEAT_W, BTN_H, Component.translatable("gui.hxhmod.quests.btn.repeat"), 0xFF5C6BC0, true, over(mx, my, rx2, by, REPEAT_W, BTN_H));
        }
        // The hint is right-aligned 4px left of the button.
        if (bs == ButtonState.READY)
            HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.quests.ready_hint"), bx - 4, by + 4, 0xFFB26A00, 0.5f, false);
        if (bs == ButtonState.BUSY)
            HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.quests.busy_hint"), bx - 4, by + 4, 0xFF8A7F68, 0.5f, false);
    }

    /** Draws a (possibly long) component as wrapped, scaled text lines. */
    private void wrapped(GuiGraphicsExtractor g, Component c, int x, int y, int w, int color, float scale, int maxLines) {
        // Width is divided by scale so the scaled lines fit w, e.g. 131 / 0.6 ≈ 218.
        var lines = font.split(c, Math.round(w / scale));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            g.pose().pushMatrix();
            // Line spacing is round(9·scale + 1), e.g. 6px at both 0.6 and 0.55.
            g.pose().translate(x, y + i * Math.round(9 * scale + 1f));
            g.pose().scale(scale, scale);
            g.text(font, lines.get(i), 0, 0, color, false);
            g.pose().popMatrix();
        }
    }

    /** "Granita Cave · plains", joining whichever of the start requirement's hints are set with a middot. */
    private static MutableComponent whereText(Quest.StartRequirement s) {
        MutableComponent c = Component.empty();
        if (s.area() != null) c.append(Landmarks.name(s.area()));
        if (s.biome() != null) {
            // The separator only appears when both hints are set. With neither, the result is
            // empty.
            if (s.area() != null) c.append(" · ");
            // Only the biome key's path is used, so the namespace does not reach the translation
            // key.
            c.append(Component.translatable("gui.hxhmod.quests.biome." + s.biome().location().getPath()));
        }
        return c;
    }

    /** "50 xp · 20 points · 2× Baked Fish" — every part optional; "—" if there are none. */
    private static MutableComponent rewardText(Quest.Reward r) {
        MutableComponent c = Component.empty();
        boolean first = true;
        // Zero or negative xp and points are left out.
        if (r.xp() > 0) { c.append(Component.translatable("gui.hxhmod.quests.reward_xp", r.xp())); first = false; }
        if (r.points() > 0) {
            if (!first) c.append(" · ");
            c.append(Component.translatable("gui.hxhmod.quests.reward_points", r.points())); first = false;
        }
        for (ItemStack it : r.items()) {
            if (!first) c.append(" · ");
            // Counts above 1 get an "N× " prefix.
            c.append(it.getCount() > 1 ? Component.literal(it.getCount() + "× ").append(it.getHoverName()) : it.getHoverName());
            first = false;
        }
        // first is still true only when nothing was appended.
        return first ? Component.literal("—") : c;
    }
}
