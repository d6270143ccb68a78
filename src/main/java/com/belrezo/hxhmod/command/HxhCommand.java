/*
 * Registers the /hxh command tree with Brigadier when RegisterCommandsEvent fires, and routes each
 * literal to the hunter, Nen, aura, stamina, party, quest, balance and exam-region managers. Most
 * handlers find the calling player through self, so a console or other non-player source fails
 * with Brigadier's usual error. Nodes guarded by admin are rejected for every source, which leaves
 * status, balanco, party, missao iniciar and abandonar, and the bare aura and estamina readouts
 * usable. auraInfo, staminaInfo and status send read-only replies, and several changing branches
 * call them to echo the new state; handlers return 1 on success and 0 on failure.
 */
package com.belrezo.hxhmod.command;

import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.belrezo.hxhmod.combat.BalanceCalc;
import com.belrezo.hxhmod.energy.AuraManager;
import com.belrezo.hxhmod.energy.EnergyPool;
import com.belrezo.hxhmod.energy.StaminaManager;
import com.belrezo.hxhmod.hunter.HunterCharacter;
import com.belrezo.hxhmod.hunter.HunterCharacters;
import com.belrezo.hxhmod.hunter.HunterData;
import com.belrezo.hxhmod.hunter.HunterManager;
import com.belrezo.hxhmod.hunter.HunterStat;
import com.belrezo.hxhmod.nen.NenManager;
import com.belrezo.hxhmod.nen.NenSkill;
import com.belrezo.hxhmod.network.ModNetwork;
import com.belrezo.hxhmod.party.PartyManager;
import com.belrezo.hxhmod.story.QuestManager;
import com.belrezo.hxhmod.world.exam.ExamRegionManager;
import com.belrezo.hxhmod.world.exam.ExamRegionMapDump;

import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class HxhCommand {

    /**
     * Holds only static members, so the constructor is private to block instances.
     */
    private HxhCommand() {}

    /** Comandos de desenvolvimento ficam desativados para todos. */
    private static boolean admin(CommandSourceStack src) {
        // The predicate ignores its source and always returns false, so every node passed to
        // requires(HxhCommand::admin), and every child below it, is hidden from suggestions and
        // refused at execution, even for operators and the server console.
        return false;
    }

    public static void register(RegisterCommandsEvent event) {
        // The aura subtree is built on its own here and attached under /hxh later through
        // .then(aura); the bare literal only prints the readout, while the four children change
        // the pool first and then reuse auraInfo to show the result.
        LiteralArgumentBuilder<CommandSourceStack> aura =
                Commands.<CommandSourceStack>literal("aura").executes(HxhCommand::auraInfo)
                        .then(Commands.literal("gastar").requires(HxhCommand::admin)
                                .then(Commands.argument("qtd", FloatArgumentType.floatArg(0))
                                        .executes(ctx -> {
                                            // floatArg(0) has already rejected negative amounts
                                            // during parsing, so drain, restore and setCurrent
                                            // only ever receive values of zero or more.
                                            AuraManager.drain(self(ctx),
                                                    FloatArgumentType.getFloat(ctx, "qtd"));
                                            return auraInfo(ctx);
                                        })))
                        .then(Commands.literal("restaurar").requires(HxhCommand::admin)
                                .then(Commands.argument("qtd", FloatArgumentType.floatArg(0))
                                        .executes(ctx -> {
                                            AuraManager.restore(self(ctx),
                                                    FloatArgumentType.getFloat(ctx, "qtd"));
                                            return auraInfo(ctx);
                                        })))
                        .then(Commands.literal("definir").requires(HxhCommand::admin)
                                .then(Commands.argument("qtd", FloatArgumentType.floatArg(0))
                                        .executes(ctx -> {
                                            AuraManager.setCurrent(self(ctx),
                                                    FloatArgumentType.getFloat(ctx, "qtd"));
                                            return auraInfo(ctx);
                                        })))
                        .then(Commands.literal("encher").requires(HxhCommand::admin).executes(ctx -> {
                            AuraManager.refill(self(ctx));
                            return auraInfo(ctx);
                        }));

        // Everything hangs under the single root literal "hxh", so each command below is typed as
        // /hxh followed by its path, for example /hxh party sair.
        event.getDispatcher().register(Commands.literal("hxh")
                .then(Commands.literal("status").executes(HxhCommand::status))
                .then(Commands.literal("licenca").requires(HxhCommand::admin)
                        .executes(ctx -> { HunterManager.setHunterLicense(self(ctx), true); return 1; })
                        .then(Commands.literal("remover").executes(ctx -> {
                            // remover is a child of the guarded licenca node, so it is unreachable
                            // whenever its parent fails requires.
                            HunterManager.setHunterLicense(self(ctx), false);
                            // Passing false to sendSuccess sends the reply only to the caller and
                            // does not broadcast it to other operators.
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("command.hxhmod.license_removed"), false);
                            return 1;
                        })))
                .then(Commands.literal("despertar").requires(HxhCommand::admin)
                        .executes(ctx -> {
                            // awakenNen reports success as a boolean; a false result is shown as
                            // the already-awakened message and the command returns 0.
                            if (!HunterManager.awakenNen(self(ctx))) {
                                ctx.getSource().sendFailure(
                                        Component.translatable("command.hxhmod.already_awakened"));
                                return 0;
                            }
                            return 1;
                        }))
                .then(Commands.literal("personagem").requires(HxhCommand::admin)
                        .then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        HunterCharacters.all().stream().map(HunterCharacter::id), b))
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // The id is a single word taken as typed; the suggestions come
                                    // from HunterCharacters.all(), but any word is passed on, and
                                    // a false result from chooseCharacter is reported as an
                                    // unknown character.
                                    if (!HunterManager.chooseCharacter(self(ctx), id,
                                            true)) {
                                        ctx.getSource().sendFailure(Component.translatable(
                                                "command.hxhmod.unknown_character", id));
                                        return 0;
                                    }
                                    return 1;
                                })))
                .then(Commands.literal("xp").requires(HxhCommand::admin)
                        .then(Commands.argument("qtd", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    // integer(1) sets the floor, so zero or negative XP and point
                                    // grants are refused before this code runs; the reply comes
                                    // from status, which prints the updated sheet.
                                    HunterManager.addXp(self(ctx),
                                            IntegerArgumentType.getInteger(ctx, "qtd"));
                                    return status(ctx);
                                })))
                .then(Commands.literal("pontos").requires(HxhCommand::admin)
                        .then(Commands.argument("qtd", IntegerArgumentType.integer(1))
                                .executes(ctx -> {
                                    HunterManager.addPoints(self(ctx),
                                            IntegerArgumentType.getInteger(ctx, "qtd"));
                                    return status(ctx);
                                })))
                .then(Commands.literal("redistribuir").requires(HxhCommand::admin)
                        .executes(ctx -> { HunterManager.respec(self(ctx)); return status(ctx); }))
                .then(Commands.literal("resetar").requires(HxhCommand::admin)
                        .executes(ctx -> {
                            HunterManager.reset(self(ctx));
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("command.hxhmod.reset"), false);
                            return 1;
                        }))
                .then(Commands.literal("balanco")
                        .then(Commands.literal("foxbear").executes(ctx -> {
                            // Both balanco branches are open to every player and differ only in
                            // the preset passed to BalanceCalc.report.
                            BalanceCalc.report(self(ctx), BalanceCalc.foxbear());
                            return 1;
                        }))
                        .then(Commands.literal("mestre").executes(ctx -> {
                            BalanceCalc.report(self(ctx), BalanceCalc.lakeMaster());
                            return 1;
                        })))
                .then(Commands.literal("nen").requires(HxhCommand::admin)
                        .then(Commands.literal("liberar").executes(ctx -> {
                            NenManager.devUnlockAll(self(ctx));
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "Nen: todas as habilidades básicas liberadas (perfil de desenvolvimento)."),
                                    false);
                            return 1;
                        }))
                        .then(Commands.literal("cor").executes(ctx -> {
                            // The packet goes to this one player's client only; no server state
                            // changes here.
                            PacketDistributor.sendToPlayer(self(ctx), new ModNetwork.OpenAuraColor());
                            return 1;
                        }))
                        .then(Commands.literal("maestria")
                                .then(Commands.argument("habilidade", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                Stream.concat(Stream.of("todas"),
                                                        java.util.Arrays.stream(NenSkill.values()).map(NenSkill::id)), b))
                                        .then(Commands.argument("pct", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> {
                                                    // The suggestions join the keyword "todas" with
                                                    // every NenSkill id, but the parser still accepts
                                                    // any word.
                                                    String id = StringArgumentType.getString(ctx, "habilidade");
                                                    // The 0–100 percentage becomes a 0.0–1.0 fraction;
                                                    // for example 75 gives 0.75, and the reply rounds
                                                    // 0.75 * 100 back to 75%.
                                                    float f = IntegerArgumentType.getInteger(ctx, "pct") / 100.0f;
                                                    var p = self(ctx);
                                                    // "todas" matches every skill and a real id matches
                                                    // only its own; an id that matches no skill changes
                                                    // nothing, while the reply still echoes it.
                                                    for (NenSkill s : NenSkill.values())
                                                        if (id.equals("todas") || s.id().equals(id))
                                                            NenManager.setMastery(p, s, f);
                                                    ctx.getSource().sendSuccess(
                                                            () -> Component.literal("Maestria " + id + " = "
                                                                    + Math.round(f * 100) + "%"), false);
                                                    return 1;
                                                })))))
                .then(Commands.literal("npc").requires(HxhCommand::admin)
                        .then(Commands.argument("tipo", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        java.util.Arrays.stream(com.belrezo.hxhmod.npc.NpcKind.values())
                                                .map(com.belrezo.hxhmod.npc.NpcKind::id), b))
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "tipo");
                                    // Finds the kind by a linear scan of NpcKind.values() on id,
                                    // and turns no match into null so the branch below can send a
                                    // failure.
                                    com.belrezo.hxhmod.npc.NpcKind kind = java.util.Arrays
                                            .stream(com.belrezo.hxhmod.npc.NpcKind.values())
                                            .filter(k -> k.id().equals(id)).findFirst().orElse(null);
                                    if (kind == null) {
                                        ctx.getSource().sendFailure(
                                                Component.literal("NPC desconhecido: " + id));
                                        return 0;
                                    }
                                    // This branch reads its level and position from the command
                                    // source and not from self, so a non-player source is not
                                    // rejected here.
                                    var src = ctx.getSource();
                                    // BlockPos.containing floors the source's exact coordinates to
                                    // the block it is standing in, and that block is the position
                                    // given to spawnAt.
                                    com.belrezo.hxhmod.npc.NpcPlacer.spawnAt(src.getLevel(), kind,
                                            net.minecraft.core.BlockPos.containing(src.getPosition()), 4);
                                    // Passing true to sendSuccess also broadcasts the spawn notice
                                    // to other operators who watch command feedback.
                                    src.sendSuccess(
                                            () -> Component.literal("NPC invocado: " + id), true);
                                    return 1;
                                })))
                .then(Commands.literal("ilha").requires(HxhCommand::admin)
                        .executes(ctx -> {
                            var p = self(ctx);
                            var over = ctx.getSource().getServer().overworld();
                            // The island spawn is always found in the overworld, whatever
                            // dimension the player is in.
                            var spawn = com.belrezo.hxhmod.world.WhaleIslandSetup.islandSpawn(over);
                            // Adding 0.5 to X and Z puts the player in the centre of the spawn
                            // block; the empty set makes all coordinates absolute, and a yaw of
                            // 180 faces north with a level pitch.
                            p.teleportTo(over, spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5,
                                    java.util.Set.of(), 180.0f, 0.0f, true);
                            return 1;
                        }))
                .then(Commands.literal("mapa").requires(HxhCommand::admin)
                        .executes(ctx -> {
                            var server = ctx.getSource().getServer();
                            // Both exports read the overworld and write under the server
                            // directory, terrain first and then details, and the success message
                            // is sent only after both calls return.
                            com.belrezo.hxhmod.world.IslandMapDump.terrain(
                                    server.overworld(), server.getServerDirectory());
                            com.belrezo.hxhmod.world.IslandMapDump.details(
                                    server.overworld(), server.getServerDirectory());
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("command.hxhmod.map_done"), false);
                            return 1;
                        }))
                .then(Commands.literal("dolle").requires(HxhCommand::admin)
                        .executes(ctx -> ExamRegionManager.travel(self(ctx), false)))
                .then(Commands.literal("zaban").requires(HxhCommand::admin)
                        .executes(ctx -> ExamRegionManager.travel(self(ctx), true)))
                .then(Commands.literal("continente").requires(HxhCommand::admin)
                        .executes(ctx -> {
                            // Reports how far the exam region has been built by sending the stored
                            // step next to ExamRegionManager.totalSteps() as message arguments.
                            var d = ExamRegionManager.get(ctx.getSource().getServer().overworld());
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "message.hxhmod.exam.building",
                                    d.step(), ExamRegionManager.totalSteps()), false);
                            return 1;
                        })
                        .then(Commands.literal("mapa").executes(ctx -> {
                            var server = ctx.getSource().getServer();
                            var over = server.overworld();
                            // The map is exported only once the region counts as complete;
                            // otherwise the command returns 0 and this branch sends no message of
                            // its own.
                            if (!ExamRegionManager.complete(over)) return 0;
                            ExamRegionMapDump.export(over, server.getServerDirectory());
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("message.hxhmod.exam.map_done"), false);
                            return 1;
                        })))
                .then(Commands.literal("party")
                        .then(Commands.literal("convidar").then(Commands.argument("jogador", EntityArgument.player())
                                .executes(ctx -> {
                                    // invite takes the target player object, while kick and
                                    // promote below receive only the target's UUID;
                                    // EntityArgument.player() makes all three targets resolve to
                                    // one online player.
                                    PartyManager.invite(self(ctx), EntityArgument.getPlayer(ctx, "jogador"));
                                    return 1;
                                })))
                        .then(Commands.literal("aceitar").executes(ctx -> {
                            PartyManager.accept(self(ctx));
                            return 1;
                        }))
                        .then(Commands.literal("recusar").executes(ctx -> {
                            PartyManager.decline(self(ctx));
                            return 1;
                        }))
                        .then(Commands.literal("sair").executes(ctx -> {
                            PartyManager.leave(self(ctx));
                            return 1;
                        }))
                        .then(Commands.literal("expulsar").then(Commands.argument("jogador", EntityArgument.player())
                                .executes(ctx -> {
                                    PartyManager.kick(self(ctx), EntityArgument.getPlayer(ctx, "jogador").getUUID());
                                    return 1;
                                })))
                        .then(Commands.literal("lider").then(Commands.argument("jogador", EntityArgument.player())
                                .executes(ctx -> {
                                    PartyManager.promote(self(ctx), EntityArgument.getPlayer(ctx, "jogador").getUUID());
                                    return 1;
                                }))))
                .then(Commands.literal("missao")
                        .then(Commands.literal("iniciar").then(Commands.argument("id", StringArgumentType.word())
                                .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                        com.belrezo.hxhmod.story.Quests.all().stream()
                                                .map(com.belrezo.hxhmod.story.Quest::id), b))
                                .executes(ctx -> QuestManager.start(self(ctx),
                                        StringArgumentType.getString(ctx, "id")) ? 1 : 0)))
                        .then(Commands.literal("abandonar").executes(ctx -> {
                            QuestManager.abandon(self(ctx));
                            return 1;
                        }))
                        .then(Commands.literal("completar").requires(HxhCommand::admin)
                                .executes(ctx -> {
                                    // Without an id, the player's active quest is completed; a
                                    // null active quest becomes a failure message.
                                    var q = QuestManager.active(self(ctx));
                                    if (q == null) {
                                        ctx.getSource().sendFailure(Component.translatable(
                                                "command.hxhmod.quest.none_active"));
                                        return 0;
                                    }
                                    QuestManager.complete(self(ctx), q);
                                    return 1;
                                })
                                .then(Commands.argument("id", StringArgumentType.word())
                                        .suggests((ctx, b) -> SharedSuggestionProvider.suggest(
                                                com.belrezo.hxhmod.story.Quests.all().stream()
                                                        .map(com.belrezo.hxhmod.story.Quest::id), b))
                                        .executes(ctx -> {
                                            // With an id, the quest is looked up by Quests.get and
                                            // completed whether or not it is active; an unknown id
                                            // gives null and a failure.
                                            var q = com.belrezo.hxhmod.story.Quests
                                                    .get(StringArgumentType.getString(ctx, "id"));
                                            if (q == null) {
                                                ctx.getSource().sendFailure(Component.translatable(
                                                        "message.hxhmod.quest.unknown"));
                                                return 0;
                                            }
                                            QuestManager.complete(self(ctx), q);
                                            return 1;
                                        })))
                        .then(Commands.literal("resetar").requires(HxhCommand::admin).executes(ctx -> {
                            QuestManager.reset(self(ctx));
                            ctx.getSource().sendSuccess(
                                    () -> Component.translatable("command.hxhmod.quest.reset"), false);
                            return 1;
                        })))
                .then(aura)
                .then(Commands.literal("estamina").executes(HxhCommand::staminaInfo)
                        .then(Commands.literal("encher").requires(HxhCommand::admin).executes(ctx -> {
                            // The estamina subtree mirrors aura: the bare literal only prints, and
                            // encher refills and then reuses staminaInfo to show the result.
                            StaminaManager.refill(self(ctx));
                            return staminaInfo(ctx);
                        })))
        );
    }

    private static ServerPlayer self(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source has no player entity,
        // and Brigadier shows that to the caller as a failed command.
        return ctx.getSource().getPlayerOrException();
    }

    /** Mostra a aura atual e máxima do jogador. */
    private static int auraInfo(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // current is rounded to a whole number for display, for example 37.6 shows as 38, while
        // max is passed on unchanged.
        EnergyPool a = AuraManager.get(self(ctx));
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.hxhmod.aura.info", Math.round(a.current()), a.max()), false);
        return 1;
    }

    private static int staminaInfo(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Works like auraInfo but reads the stamina pool, with the same rounding of current only.
        EnergyPool s = StaminaManager.get(self(ctx));
        ctx.getSource().sendSuccess(() -> Component.translatable(
                "command.hxhmod.stamina.info", Math.round(s.current()), s.max()), false);
        return 1;
    }

    /** Imprime a ficha do cacador: nível, XP, pontos, estado do Nen e atributos. */
    private static int status(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        net.minecraft.server.level.ServerPlayer p = self(ctx);
        HunterData d = HunterManager.get(p);
        // A player without a chosen character gets null here, and both the header and the stat
        // lines below have to handle that case.
        HunterCharacter ch = d.characterOrNull();

        // The header arguments are in order: character name or the no-character label, level,
        // current XP, the XP needed for the next level given the current level, and unspent
        // points.
        MutableComponent out = Component.translatable("command.hxhmod.status.header",
                ch == null
                        ? Component.translatable("gui.hxhmod.no_character")
                        : ch.displayName(),
                d.level(), d.xp(), HunterManager.xpToNextLevel(d.level()), d.points());
        out.append("\n ").append(d.nenAwakened()
                ? Component.translatable("command.hxhmod.status.nen_awake")
                : Component.translatable("command.hxhmod.status.nen_dormant"));
        // One line per HunterStat in enum order; the multiplier suffix appears only when a
        // character is chosen, formatted to one decimal, for example 1.24 prints as " (x1.2)".
        for (HunterStat stat : HunterStat.values()) {
            out.append("\n ").append(stat.displayName())
                    .append(": " + d.stat(stat)
                            + (ch == null
                            ? ""
                            : String.format(" (x%.1f)", ch.multiplier(stat))));
        }
        // The supplier returns the same component built above, so the reply shows the state as it
        // was read at the start of this method.
        ctx.getSource().sendSuccess(() -> out, false);
        return 1;
    }
}
