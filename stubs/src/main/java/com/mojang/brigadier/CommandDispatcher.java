// Stand-in for the host's API (Minecraft/NeoForge): brigadier CommandDispatcher (parses space-separated words).
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Parses the line (without '/'), checks requirements, runs the command and returns its result. */
    public int execute(String input, S source) throws CommandSyntaxException {
        String[] words = words(input);
        Map<String, Object> args = new LinkedHashMap<>();
        Command<S> command = parse(root, words, 0, source, args);
        return command.run(new CommandContext<>(source, input, args));
    }

    private Command<S> parse(CommandNode<S> node, String[] words, int i, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        if (i == words.length) {
            if (node.getCommand() == null) throw unknown(words, i);
            return node.getCommand();
        }
        CommandSyntaxException error = null;
        // Brigadier tries only the literal when one matches the word. This one also falls back to
        // the argument children. Each argument here takes exactly one space-separated word, never
        // a quoted or greedy string.
        for (CommandNode<S> child : candidates(node, words[i], source)) {
            Map<String, Object> a = new LinkedHashMap<>(args);
            try {
                if (!child.isLiteral()) a.put(child.getName(), child.getType().parse(words[i]));
                Command<S> command = parse(child, words, i + 1, source, a);
                args.putAll(a);
                return command;
            } catch (CommandSyntaxException e) {
                if (error == null) error = e;
            }
        }
        throw error != null ? error : unknown(words, i);
    }

    /** Usable children that may take this word: the matching literal first, then the arguments. */
    private List<CommandNode<S>> candidates(CommandNode<S> node, String word, S source) {
        List<CommandNode<S>> out = new ArrayList<>();
        for (CommandNode<S> c : node.getChildren())
            if (c.isLiteral() && c.getName().equals(word) && c.canUse(source)) out.add(c);
        for (CommandNode<S> c : node.getChildren())
            if (!c.isLiteral() && c.canUse(source)) out.add(c);
        return out;
    }

    private static CommandSyntaxException unknown(String[] words, int i) {
        String seen = String.join(" ", java.util.Arrays.copyOf(words, Math.min(i + 1, words.length)));
        return new CommandSyntaxException("Unknown or incomplete command: " + seen + "<--[HERE]");
    }

    private static String[] words(String input) {
        String t = input.trim();
        return t.isEmpty() ? new String[0] : t.split(" +");
    }

    /** Suggestions for the last (partial) word of the input. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(' ') + 1;
        SuggestionsBuilder result = new SuggestionsBuilder(input, start);
        CommandNode<S> node = root;
        Map<String, Object> args = new LinkedHashMap<>();
        for (String w : words(input.substring(0, start))) {
            CommandNode<S> next = null;
            for (CommandNode<S> c : candidates(node, w, source)) {
                try {
                    if (!c.isLiteral()) args.put(c.getName(), c.getType().parse(w));
                    next = c;
                    break;
                } catch (CommandSyntaxException ignored) {
                }
            }
            if (next == null) return result.buildFuture();
            node = next;
        }
        String prefix = result.getRemaining().toLowerCase(java.util.Locale.ROOT);
        CommandContext<S> context = new CommandContext<>(source, input, args);
        for (CommandNode<S> c : node.getChildren()) {
            if (!c.canUse(source)) continue;
            SuggestionProvider<S> provider = c.getCustomSuggestions();
            if (c.isLiteral() && c.getName().startsWith(prefix)) result.suggest(c.getName());
            else if (provider != null) {
                try {
                    provider.getSuggestions(context, new SuggestionsBuilder(input, start)).join()
                            .getList().forEach(result::suggest);
                } catch (CommandSyntaxException ignored) {
                }
            }
        }
        return result.buildFuture();
    }
}
