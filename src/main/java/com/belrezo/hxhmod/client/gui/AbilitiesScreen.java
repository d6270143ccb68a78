/*
 * Draws a two-tab abilities screen and turns clicks on it into selection changes or a toggle
 * request to the server. drawContent paints the background and the tab strip, then hands off to
 * drawCharacter or drawBasic based on the static characterTab flag. contentClicked reuses the same
 * layout constants and helpers (in, inNode, row geometry), so each hit box matches what was drawn.
 * characterTab, selected and selectedChar are static, so the tab and both selections carry over
 * when the screen is reopened. Game state is only read here; the one change is a NenToggle packet
 * sent for the selected basic skill.
 */
package com.belrezo.hxhmod.client.gui;

import com.belrezo.hxhmod.client.nen.NenClient;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.nen.CharacterSkill;
import com.belrezo.hxhmod.nen.NenData;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.network.ModNetwork;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The abilities screen: the basic nen abilities and the character-specific
 * skill tree on the same screen, switched with a tab strip along the top.
 *
 * <p><b>Basic</b> — a list of all nen abilities on the left showing each
 * ability's level, mastery and on/off state; the card on the right shows the
 * description, requirements, mastery, cost and effect, with a button that
 * toggles (or uses) the selected ability.
 *
 * <p><b>Skill tree</b> (hatsu) — the character's skills laid out as a small
 * branching tree with parent links and square nodes showing kanji, name and
 * rank pips. The panel on the right shows the selected node's description,
 * condition, the effect of each rank and its unlock status.
 */
public class AbilitiesScreen extends HxhMenuScreen {

    /** Selected tab, kept across instances. Starts on the basic tab. */
    private static boolean characterTab = false;

    /** Basic-tab selection, persisted so the list doesn't snap to the top. */
    private static NenSkill selected = NenSkill.TEN;

    // ── Layout (476x304) ─────
    /** Tab strip — selects basic vs. character skill tree. */
    private static final int TAB_Y   = 7;
    private static final int TAB_H   = 18;
    private static final int TAB1_X  = 236;
    private static final int TAB_W   = 112;
    /**
     * Second tab sits 6px right of the first: 236 + 112 + 6 = 354, so it spans 354 to 466.
     */
    private static final int TAB2_X  = TAB1_X + TAB_W + 6;

    /**
     * Returned by contentHeight and also used for the background blit height and to derive CARD_H,
     * so changing it resizes the card.
     */
    private static final int H       = 304;

    /** Left list column of the basic tab. */
    private static final int LIST_X  = 16;
    private static final int LIST_Y  = 58;
    private static final int ROW_H   = 23;
    /**
     * Row hit boxes and row fills both use this width, so the clickable area always matches the
     * drawn row.
     */
    private static final int LIST_W  = 198;   // 16 → 214

    /** Right card / detail panel. */
    private static final int CARD_X  = 224;
    private static final int CARD_Y  = 46;
    private static final int CARD_W  = 238;   // 224 → 462
    private static final int CARD_H  = H - 60; // 244 → ends at 290

    /** Toggle button at the bottom of the card (basic tab only). */
    private static final int DET_X   = 234;
    private static final int DET_W   = CARD_W - 20; // 218
    private static final int BTN_X   = DET_X;
    /**
     * 46 + 244 - 28 = 262, which leaves a 10px margin between the 18px button and the card's
     * bottom edge at 290.
     */
    private static final int BTN_Y   = CARD_Y + CARD_H - 28; // 262
    private static final int BTN_W   = 110;
    private static final int BTN_H   = 18;

    public AbilitiesScreen() {
        super(Component.translatable("gui.hxhmod.abilities.title"));
    }

    @Override protected int contentHeight() { return H; }
    @Override protected HxhMenuScreen.Tab tab() { return Tab.ABILITIES; }

    /**
     * Half-open test: left and top edges count, right and bottom do not, so with x=16, w=198 the
     * point 214 is outside and two adjacent boxes never both match.
     */
    private static boolean in(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    // ── render ────────────────────────────────────────────────────

    @Override
    protected void drawContent(GuiGraphicsExtractor g, Player player, double mx, double my) {
        // Background goes first so every later fill and text draws over it.
        HxhGui.blitTall(g, HxhGui.QUEST_BOARD, 0, 0, CONTENT_W, H, 952, 448);
        HxhGui.text(g, font, title, 14, 11, 0xFFFFFFFF, 1.5f, true);

        HunterData h = HunterManager.get(player);
        NenData d    = NenClient.data(player);

        // Tab strip selects basic vs. character skill tree.
        HxhButton.draw(g, TAB1_X, TAB_Y, TAB_W, TAB_H,
                Component.translatable("gui.hxhmod.nen.tab_basic"),
                !characterTab ? 0xFFF5A623 : 0xFF43A047, true, characterTab && in(mx, my, TAB1_X, TAB_Y, TAB_W, TAB_H));
        // The hover flag is passed only to the inactive tab, because contentClicked ignores a
        // click on the tab already shown.
        HxhButton.draw(g, TAB2_X, TAB_Y, TAB_W, TAB_H,
                Component.translatable("gui.hxhmod.nen.tab_character"),
                characterTab ? 0xFFF5A623 : 0xFF43A047, true, !characterTab && in(mx, my, TAB2_X, TAB_Y, TAB_W, TAB_H));

        // Only one tab's content is drawn per frame; both read the same HunterData and NenData
        // fetched above.
        if (characterTab) {
            drawCharacter(g, h, d, mx, my);
        } else {
            drawBasic(g, player, h, d, mx, my);
        }
    }

    /** Which node's card is showing — defaults to the first node of the tree. */
    private static CharacterSkill selectedChar = null;

    /** Skill tree layout: the tree panel on the left, the node detail panel on the right. */
    private static final int TREE_X  = 14;
    private static final int TREE_Y  = 46;
    private static final int TREE_W  = 290;   // 14 → 304
    private static final int TREE_H  = 244;   // to 290
    private static final int ICON    = 26;    // node box size
    private static final int LBL_W   = 66;    // width of a node's name label
    private static final int NODE_H  = ICON + 26;  // icon + 2-line label + rank pips
    private static final int ROW_GAP = 64;

    private static final int TD_X    = 312;
    private static final int TD_W    = 150;   // selected-node detail panel
    private static final int TBTN_Y  = 264;
    private static final int TBTN_H  = 18;

    /** x-centre of a node in the diagram, from its integer column. */
    private static int nodeCX(CharacterSkill s) {
        // Splits the tree width into four equal columns and takes the column centre: nodeX 0 gives
        // 14 + round(290 * 0.5 / 4) = 14 + 36 = 50, nodeX 3 gives 14 + round(253.75) = 268.
        return TREE_X + Math.round((TREE_W) * (s.nodeX + 0.5f) / 4f);
    }

    /** Top edge of a node, from its row. */
    private static int nodeY(CharacterSkill s) {
        return TREE_Y + 22 + s.nodeY * ROW_GAP; // 68, 132, 196 for rows 0/1/2
    }

    /**
     * Hit box is the label width (66) by the full node height (52), centred on the node, so
     * clicking the name or the pips also selects it, not just the 26px icon.
     */
    private static boolean inNode(double mx, double my, CharacterSkill s) {
        int x = nodeCX(s) - LBL_W / 2;
        return in(mx, my, x, nodeY(s), LBL_W, NODE_H);
    }

    private void drawCharacter(GuiGraphicsExtractor g, HunterData h, NenData d, double mx, double my) {
        List<CharacterSkill> tree = CharacterSkill.treeOf(h.character());
        // Same guard as contentClicked, so nodes can never be selected while the placeholder is
        // showing.
        if (!NenManager.hatsuUnlocked(h, d) || tree.isEmpty()) {
            HxhGui.blit2x(g, HxhGui.NEN_HEX, 20, 110, HxhGui.HEX_SIZE, HxhGui.HEX_SIZE);
            int cx = 303;
            // Separates "hatsu unlocked but this character has no tree" from "hatsu still locked",
            // each with its own message.
            if (NenManager.hatsuUnlocked(h, d)) {
                HxhGui.textCentered(g, font, Component.translatable("gui.hxhmod.quests.soon"),
                        cx, 140, 0xFFB26A00, 1.3f, false);
                HxhGui.wrappedCentered(g, font,
                        Component.translatable("gui.hxhmod.nen.hatsu_soon"), cx, 158, 280, 0xFF6B5F4B, 0.8f);
            } else {
                HxhGui.textCentered(g, font, Component.translatable("gui.hxhmod.nen.hatsu_locked"),
                        cx, 134, 0xFFB26A00, 1.3f, false);
                HxhGui.wrappedCentered(g, font, Component.translatable("gui.hxhmod.nen.hatsu_req",
                        20), cx, 154, 280, 0xFF6B5F4B, 0.8f);
            }
            return;
        }

        // Forces full alpha onto the aura RGB so it can be used directly as an opaque fill colour.
        int aura = 0xFF000000 | d.color();
        int auraInk = HxhGui.darken(aura, 0.35f);
        // Falls back to the first node when nothing is selected yet or the stored node is not in
        // this character's tree; an empty tree never reaches here because of the early return
        // above.
        if (selectedChar == null || !tree.contains(selectedChar)) selectedChar = tree.get(0);

        // Tree panel with its header bar.
        HxhGui.inkBox(g, TREE_X, TREE_Y, TREE_W, TREE_H, 0xFFF2E8D0);
        // Header band sits inside the 1px ink border: green from +1 to +17, then a 2px dark rule
        // from +17 to +19.
        g.fill(TREE_X + 1, TREE_Y + 1, TREE_X + 1 + (TREE_W - 2), TREE_Y + 17, 0xFF2E7D32);
        g.fill(TREE_X + 1, TREE_Y + 17, TREE_X + 1 + (TREE_W - 2), TREE_Y + 19, 0xFF14120F);
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.tree.title." + h.character()),
                TREE_X + 7, TREE_Y + 5, 0xFFFFFFFF, 0.85f, true);
        HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.tree.level", h.level()),
                TREE_X + TREE_W - 7, TREE_Y + 6, 0xFFFFFFFF, 0.7f, true);

        // Finds the lowest level, above the player's current one, at which any node's next rank
        // opens. At level 12 with next ranks due at 15 and 20 it shows 15. Maxed nodes, and ranks
        // whose level is already reached, are skipped. MAX_VALUE stays as "none" and hides the
        // hint.
        int nextLvl = Integer.MAX_VALUE;
        for (CharacterSkill t : tree) {
            int r = NenManager.charRank(h, d, t);
            if (r < t.maxRank && t.levelFor(r + 1) > h.level()) nextLvl = Math.min(nextLvl, t.levelFor(r + 1));
        }
        if (nextLvl != Integer.MAX_VALUE) {
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.tree.next_rank", nextLvl),
                    TREE_X + 7, TREE_Y + TREE_H - 11, 0xFF6B5F4B, 0.6f, false);
        }
        HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.tree.preview"),
                TREE_X + TREE_W - 7, TREE_Y + TREE_H - 11, 0xFFB26A00, 0.6f, false);

        // Links first, as small L-shaped branch cables fanning down from each parent.
        for (CharacterSkill s : tree) {
            CharacterSkill parent = s.parentSkill();
            if (parent == null) continue;
            // The cable starts at the parent's bottom (node top + 52) and ends at the child's top.
            // For rows 0 and 1 that is from 120 down to 132, with the elbow at midY 126.
            int px = nodeCX(parent), py = nodeY(parent) + NODE_H;
            int cx = nodeCX(s),      cy = nodeY(s);
            int midY = cy - 6;
            // Lit in aura when the child is owned, dark when only the parent is owned, grey when
            // neither is.
            int col = NenManager.charRank(h, d, s) > 0 ? aura :
                    NenManager.charRank(h, d, parent) > 0 ? 0xFF14120F : 0xFF9A8F78;
            // Three 2px-thick segments: down from the parent, across at midY, then down into the
            // child. Drawing links before nodes lets the boxes cover the cable ends.
            g.fill(px - 1, py, px + 1, midY + 1, col);
            g.fill(Math.min(px, cx) - 1, midY - 1, Math.max(px, cx) + 1, midY + 1, col);
            g.fill(cx - 1, midY - 1, cx + 1, cy, col);
        }

        for (CharacterSkill s : tree) {
            int cx = nodeCX(s), y = nodeY(s), x = cx - ICON / 2;
            int rank = NenManager.charRank(h, d, s);
            boolean owned = rank > 0;
            boolean sel = s == selectedChar;
            boolean hov = inNode(mx, my, s);

            // A translucent shadow offset by 2px, drawn before the box so the box sits on top of
            // it.
            g.fill(x + 2, y + 2, x + ICON + 2, y + ICON + 2, 0x55000000);
            HxhGui.inkBox(g, x, y, ICON, ICON, owned ? 0xFFF2E8D0 : 0xFFE3D3AE);
            if (owned) g.fill(x + 1, y + ICON - 4, x + ICON - 1, y + ICON - 1, aura);
            // Selection outline wins over hover, so a hovered selected node keeps its green frame.
            if (sel) g.outline(x - 2, y - 2, ICON + 4, ICON + 4, 0xFF2E7D32);
            else if (hov) g.outline(x - 2, y - 2, ICON + 4, ICON + 4, 0xFFF5A623);

            // Kanji inside the box, the name below it in up to two compact lines.
            HxhGui.textCentered(g, font, Component.literal(s.kanji()), cx, y + 6,
                    owned ? auraInk : 0xFF9A8F78, 1.3f, false);
            // Splits at the unscaled width round(66 / 0.55) = 120, so after the 0.55 scale each
            // line fits the 66px label; any third or later line is dropped by the loop bound.
            List<FormattedCharSequence> nameLines = font.split(
                    s.displayName(), Math.round(LBL_W / 0.55f));
            for (int li = 0; li < Math.min(2, nameLines.size()); li++) {
                // The scaled width is used for centring, because the text is drawn scaled from its
                // left edge.
                int lw = Math.round(font.width(nameLines.get(li)) * 0.55f);
                // Push and pop keep the translate and scale local to this one line of text.
                g.pose().pushMatrix();
                g.pose().translate(cx - lw / 2f, y + ICON + 3 + li * 6);
                g.pose().scale(0.55f, 0.55f);
                g.text(font, nameLines.get(li), 0, 0,
                        owned ? 0xFF14120F : 0xFF7A6F58, false);
                g.pose().popMatrix();
            }

            // Each pip is 5px wide with a 7px step, so the row is maxRank * 7 - 2 wide. For
            // maxRank 3 that is 19, starting at cx - 9 (integer half).
            int pipsW = s.maxRank * 7 - 2;
            int by = y + ICON + 16;
            for (int r = 0; r < s.maxRank; r++) {
                int bx = cx - pipsW / 2 + r * 7;
                g.fill(bx, by, bx + 5, by + 5, 0xFF14120F);
                // Pips with index below the current rank are filled with aura; the rest get the
                // locked background.
                g.fill(bx + 1, by + 1, bx + 4, by + 4, r < rank ? aura : 0xFFE3D3AE);
            }
        }

        // Detail panel for the selected node.
        CharacterSkill s = selectedChar;
        // The detail panel is drawn for selectedChar, which the fallback at the top guarantees is
        // a node of this tree.
        int rank = NenManager.charRank(h, d, s);

        HxhGui.inkBox(g, TD_X, CARD_Y, TD_W, CARD_H, 0xFFF2E8D0);
        g.fill(TD_X + 2, CARD_Y + 2, TD_X + TD_W - 2, CARD_Y + 5, aura);

        int y = CARD_Y + 10;
        HxhGui.text(g, font, s.displayName(), TD_X + 7, y, auraInk, 1.05f, false);
        y += 12;
        HxhGui.text(g, font, Component.translatable("char_skill.hxhmod." + s.id + ".origin"),
                TD_X + 7, y, 0xFF6B5F4B, 0.55f, false);
        y += 9;
        // wrapped returns the pixel height it used, so adding it moves y past the text however
        // many lines it wrapped to.
        y += wrapped(g, s.description(), TD_X + 7, y, TD_W - 14, 0xFF14120F, 0.6f) + 4;
        g.fill(TD_X + 7, y, TD_X + TD_W - 7, y + 1, 0x33000000);
        y += 4;
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.tree.condition"),
                TD_X + 7, y, 0xFF6B5F4B, 0.55f, false);
        y += 8;
        y += wrapped(g, s.condition(), TD_X + 7, y, TD_W - 14, 0xFF8E3B0F, 0.58f) + 4;
        g.fill(TD_X + 7, y, TD_X + TD_W - 7, y + 1, 0x33000000);
        y += 4;

        // One line per rank from 1 to maxRank, shown in green once the current rank has reached
        // it.
        for (int r = 1; r <= s.maxRank; r++) {
            boolean have = r <= rank;
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.tree.rank_line", r, s.levelFor(r)),
                    TD_X + 7, y, have ? 0xFF2E7D32 : 0xFF6B5F4B, 0.55f, false);
            y += 8;
            y += wrapped(g, s.rankText(r), TD_X + 11, y, TD_W - 18,
                    have ? 0xFF14120F : 0xFF7A6F58, 0.55f) + 2;
        }

        CharacterSkill parent = s.parentSkill();
        Component status;
        int stColor;
        // Status priority: maxed first, then a missing parent, else the level for the next rank.
        // rank < maxRank holds in the last branch, so levelFor(rank + 1) is a real rank.
        if (rank >= s.maxRank) {
            status = Component.translatable("gui.hxhmod.tree.status.max"); stColor = 0xFF2E7D32;
        } else if (parent != null && NenManager.charRank(h, d, parent) < 1) {
            status = Component.translatable("gui.hxhmod.tree.status.parent", parent.displayName());
            stColor = 0xFFC62828;
        } else {
            status = Component.translatable(rank == 0 ? "gui.hxhmod.tree.status.locked"
                    : "gui.hxhmod.tree.status.next", s.levelFor(rank + 1));
            stColor = 0xFFB26A00;
        }
        // This status box has no click handling; on this tab contentClicked reacts only to tabs
        // and nodes.
        HxhGui.inkBox(g, TD_X + 7, TBTN_Y, TD_W - 14, TBTN_H, 0xFFE3D3AE);
        HxhGui.textCentered(g, font, status, TD_X + TD_W / 2, TBTN_Y + 6, stColor, 0.62f, false);
    }

    // ── basic tab (ability list + card) ─────────────────

    private void drawBasic(GuiGraphicsExtractor g, Player player, HunterData h, NenData d, double mx, double my) {
        int aura = 0xFF000000 | d.color();
        int auraInk = HxhGui.darken(aura, 0.35f);
        NenSkill[] all = NenSkill.values();

        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.list_title"),
                LIST_X, 48, 0xFF6B5F4B, 0.7f, false);

        // Row i starts at 58 + i * 23 and its box is 20px tall, leaving a 3px gap. The number of
        // rows follows NenSkill.values(), with no scrolling.
        for (int i = 0; i < all.length; i++) {
            NenSkill s = all[i];
            int y = LIST_Y + i * ROW_H;
            boolean unlocked = NenManager.unlocked(h, d, s);
            // KO counts as active while primed, and the card's button treats it the same way.
            boolean active = d.isActive(s) || (s == NenSkill.KO && d.koPrimed());
            boolean sel = (s == selected);
            boolean hov = in(mx, my, LIST_X, y, LIST_W, ROW_H - 3);

            g.fill(LIST_X, y, LIST_X + LIST_W, y + ROW_H - 3,
                    sel ? 0x402E7D32 : hov ? 0x26000000 : 0x14000000);
            if (sel) g.outline(LIST_X, y, LIST_W, ROW_H - 3, 0xFF2E7D32);
            // A 4px stripe on the left shows state: aura when active, darker tan when unlocked,
            // pale when locked.
            g.fill(LIST_X, y, LIST_X + 4, y + ROW_H - 3,
                    active ? aura : unlocked ? 0xFF8A7F68 : 0xFFC9BC9C);

            HxhGui.text(g, font, s.displayName(), LIST_X + 9, y + 3,
                    unlocked ? 0xFF14120F : 0xFF9A8F78, 0.9f, false);
            Component sub = Component.translatable("gui.hxhmod.nen.kind_short."
                    + s.kind.name().toLowerCase(Locale.ROOT), s.level);
            HxhGui.text(g, font, sub, LIST_X + 9, y + 12, 0xFF6B5F4B, 0.58f, false);

            if (active) HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.nen.on_tag"),
                    LIST_X + LIST_W - 86, y + 4, auraInk, 0.6f, false);

            if (unlocked) {
                // Mastery is shown as a bar and a rounded percent, with green once it reaches 1.
                float m = d.mastery(s);
                HxhGui.bar(g, LIST_X + LIST_W - 80, y + 6, 56, 5, m,
                        m >= 1f ? 0xFF43A047 : 0xFF0288D1);
                HxhGui.textRight(g, font, Component.literal(Math.round(m * 100) + "%"),
                        LIST_X + LIST_W - 4, y + 5, 0xFF6B5F4B, 0.65f, false);
            } else {
                HxhGui.textRight(g, font, Component.translatable("gui.hxhmod.nen.locked_tag"),
                        LIST_X + LIST_W - 4, y + 5, 0xFF9A8F78, 0.65f, false);
            }
        }

        HxhGui.inkBox(g, CARD_X, CARD_Y, CARD_W, CARD_H, 0xFFF2E8D0);
        g.fill(CARD_X + 2, CARD_Y + 2, CARD_X + CARD_W - 2, CARD_Y + 5, aura);

        // The card always shows the static selection, which starts at TEN and changes only through
        // a list click.
        NenSkill s = selected;
        float m = d.mastery(s);
        boolean unlocked = NenManager.unlocked(h, d, s);
        int y = CARD_Y + 10;
        HxhGui.text(g, font, s.displayName(), DET_X, y, auraInk, 1.4f, false);
        y += 16;
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.kind." + s.kind.name().toLowerCase(Locale.ROOT), s.level),
                DET_X, y, 0xFF6B5F4B, 0.65f, false);
        y += 11;

        y += wrapped(g, s.description(), DET_X, y, DET_W, 0xFF14120F, 0.7f) + 6;
        // The divider goes 3px above y because y already includes the 6px gap after the
        // description.
        g.fill(DET_X, y - 3, DET_X + DET_W, y - 2, 0x33000000);

        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.section_req"), DET_X, y, 0xFF6B5F4B, 0.62f, false);
        y += 9;
        // devAll passes every requirement check shown on the card.
        boolean lvlOk = d.devAll() || h.level() >= s.level;
        HxhGui.text(g, font, Component.literal(lvlOk ? "✔ " : "✘ ")
                .append(Component.translatable("gui.hxhmod.nen.req_level", s.level)),
                DET_X + 4, y, lvlOk ? 0xFF2E7D32 : 0xFFC62828, 0.66f, false);
        y += 9;
        for (NenSkill.Req r : s.reqs) {
            NenSkill rs = r.skillOrNull();
            // Requirements whose skill does not resolve are left off the list rather than shown as
            // unmet.
            if (rs == null) continue;
            // The 1e-4 tolerance lets a float mastery just under a threshold (for example 0.49999
            // against 0.5) count as met.
            boolean ok = d.devAll() || d.mastery(rs) + 1e-4f >= r.mastery();
            HxhGui.text(g, font, Component.literal(ok ? "✔ " : "✘ ")
                    .append(Component.translatable("gui.hxhmod.nen.req_mastery",
                            rs.displayName(), Math.round(r.mastery() * 100))),
                    DET_X + 4, y, ok ? 0xFF2E7D32 : 0xFFC62828, 0.66f, false);
            y += 9;
        }
        y += 5;
        g.fill(DET_X, y - 3, DET_X + DET_W, y - 2, 0x33000000);

        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.mastery", Math.round(m * 100)),
                DET_X, y, 0xFF14120F, 0.75f, false);
        HxhGui.bar(g, DET_X + 78, y + 2, 140, 6, m, m >= 1f ? 0xFF43A047 : 0xFF0288D1);
        y += 12;
        // TOGGLE costs are shown per second and ACTIVE costs per use; any other kind is shown as a
        // cost per hit.
        String unit = s.kind == NenSkill.Kind.TOGGLE ? "gui.hxhmod.nen.cost_s"
                : (s.kind == NenSkill.Kind.ACTIVE ? "gui.hxhmod.nen.cost_use" : "gui.hxhmod.nen.cost_hit");
        // Cost is taken at the current mastery, then passed through AuraManager.effectiveCost for
        // this player before NenManager.f formats it.
        HxhGui.text(g, font, Component.translatable(unit, NenManager.f(AuraManager.effectiveCost(player, s.cost(m)))),
                DET_X, y, 0xFF0277BD, 0.72f, false);

        y += 13;
        HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.section_effect"), DET_X, y, 0xFF6B5F4B, 0.62f, false);
        y += 9;
        // The returned height is not needed here, since the button below is placed at the fixed
        // BTN_Y.
        wrapped(g, NenManager.effectText(s, m, h), DET_X, y, DET_W, 0xFF14120F, 0.7f);

        if (unlocked) {
            boolean active = d.isActive(s) || (s == NenSkill.KO && d.koPrimed());
            // KO always gets a "use" label; other skills switch between turn on and turn off.
            String key = (s == NenSkill.KO) ? "gui.hxhmod.nen.use"
                    : (active ? "gui.hxhmod.nen.turn_off" : "gui.hxhmod.nen.turn_on");
            HxhButton.draw(g, BTN_X, BTN_Y, BTN_W, BTN_H, Component.translatable(key),
                    active ? 0xFFC62828 : 0xFF2E7D32, true, in(mx, my, BTN_X, BTN_Y, BTN_W, BTN_H));
            // Shows the current toggle count against the limit from NenManager.maxActive, next to
            // the button.
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.active_count",
                    NenManager.countToggles(d), NenManager.maxActive(h, d)),
                    BTN_X + BTN_W + 8, BTN_Y + 1, 0xFF6B5F4B, 0.65f, false);
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.wheel_hint"),
                    BTN_X + BTN_W + 8, BTN_Y + 10, 0xFF6B5F4B, 0.6f, false);
        } else {
            HxhGui.text(g, font, Component.translatable("gui.hxhmod.nen.locked_hint"),
                    DET_X, BTN_Y + 5, 0xFF9A8F78, 0.7f, false);
        }
    }

    private int wrapped(GuiGraphicsExtractor g, Component c, int x, int y, int w, int color, float scale) {
        // Wraps at w / scale in unscaled pixels, so the scaled lines fit w.
        List<FormattedCharSequence> lines = font.split(c, Math.round(w / scale));
        // Line height follows the scale: 0.7 gives round(6.3) + 1 = 7 and 0.55 gives round(4.95) +
        // 1 = 6. The return value is lines * lh, which is 0 when there are no lines.
        int lh = Math.round(9 * scale) + 1;
        for (int i = 0; i < lines.size(); i++) {
            g.pose().pushMatrix();
            g.pose().translate(x, y + i * lh);
            g.pose().scale(scale, scale);
            g.text(font, lines.get(i), 0, 0, color, false);
            g.pose().popMatrix();
        }
        return lines.size() * lh;
    }

    // ── input ─────────────────────────────────────────────────────

    @Override
    protected boolean contentClicked(Player player, double mx, double my, MouseButtonEvent event) {
        // A tab click counts only when it switches tabs; a click on the active tab falls through
        // to the content checks below.
        if (in(mx, my, TAB1_X, TAB_Y, TAB_W, TAB_H) && characterTab) {
            characterTab = false; click(); return true;
        }
        if (in(mx, my, TAB2_X, TAB_Y, TAB_W, TAB_H) && !characterTab) {
            characterTab = true; click(); return true;
        }

        if (characterTab) {
            // Data is fetched again here because drawing does not keep the HunterData or NenData
            // it used.
            HunterData h = HunterManager.get(player);
            NenData d = NenClient.data(player);
            List<CharacterSkill> tree = CharacterSkill.treeOf(h.character());
            if (!NenManager.hatsuUnlocked(h, d) || tree.isEmpty()) return false;
            // The first node whose hit box contains the point wins, in tree order.
            for (CharacterSkill s : tree) {
                if (inNode(mx, my, s)) { selectedChar = s; click(); return true; }
            }
            return false;
        }

        NenSkill[] all = NenSkill.values();
        // Uses the same row geometry as drawBasic, so the click and the highlighted row always
        // agree.
        for (int i = 0; i < all.length; i++) {
            if (in(mx, my, LIST_X, LIST_Y + i * ROW_H, LIST_W, ROW_H - 3)) {
                selected = all[i]; click(); return true;
            }
        }
        // Ask the server to toggle the selected skill.
        if (in(mx, my, BTN_X, BTN_Y, BTN_W, BTN_H)
                && NenManager.unlocked(HunterManager.get(player), NenClient.data(player), selected)) {
            // Sends only the selected skill's id; the client changes no state itself. The second
            // argument is an empty array of extra payloads.
            ClientPacketDistributor.sendToServer(new ModNetwork.NenToggle(selected.id()), new CustomPacketPayload[0]);
            click(); return true;
        }
        return false;
    }
}
