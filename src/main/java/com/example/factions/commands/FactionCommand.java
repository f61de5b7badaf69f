/*
 * Registers the /f command tree with a Brigadier dispatcher and implements each subcommand as a
 * static handler. Each handler reads arguments from the command context, checks the caller's role,
 * then reads or changes faction state held by FactionData and Faction objects. Most handlers take
 * the executing player from the source, look up that player's faction, reply with chat components,
 * and return 0 on failure and 1 on success. The role gates checkAdmin and checkOwner send their
 * own error text and return true only for a player in a non-null faction, so handlers that call
 * them first then use the faction without a null check. Chunks are addressed throughout by an
 * "x,z" string built from chunk coordinates, and claim, unclaim and zone handlers all use that
 * same form.
 */
package com.example.factions.commands;

import com.example.factions.faction.AccessPermission;
import com.example.factions.faction.Faction;
import com.example.factions.faction.FactionData;
import com.example.factions.faction.FactionSiege;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;

/**
 * Holds no fields; every member is static, and all state the handlers share lives in FactionData
 * and the Faction objects it returns.
 */
public class FactionCommand {

    /**
     * Builds one literal "f" root, attaches every subcommand beneath it, and hands it to the
     * dispatcher at the end. Running the bare root shows help. Every then() call must happen
     * before the final register call, because the dispatcher builds the command node from the
     * builder at that moment; branches added afterwards would not be reachable.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> factionNode = Commands.m_82127_("f")
                .executes(FactionCommand::showHelp);

        // The "help" literal and the bare root share showHelp, so both print the same text.
        factionNode.then(Commands.m_82127_("help").executes(FactionCommand::showHelp));
        // StringArgumentType.word() stops at whitespace, so faction names taken here can never
        // contain spaces; the same holds for every other name argument in this tree.
        factionNode.then(Commands.m_82127_("create").then(Commands.m_82129_("name", StringArgumentType.word()).executes(FactionCommand::createFaction)));
        factionNode.then(Commands.m_82127_("list").executes(FactionCommand::listFactions));
        // With no argument, "who" shows the caller's own faction; with a name it goes to
        // showOtherFactionInfo, which tries faction names first and then player names.
        factionNode.then(Commands.m_82127_("who").executes(FactionCommand::showOwnFactionInfo).then(Commands.m_82129_("name", StringArgumentType.word()).executes(FactionCommand::showOtherFactionInfo)));
        // "power" is routed exactly like "who", so both print the same full info block.
        factionNode.then(Commands.m_82127_("power").executes(FactionCommand::showOwnFactionInfo).then(Commands.m_82129_("name", StringArgumentType.word()).executes(FactionCommand::showOtherFactionInfo)));
        factionNode.then(Commands.m_82127_("join").then(Commands.m_82129_("faction", StringArgumentType.word()).executes(FactionCommand::joinFaction)));
        factionNode.then(Commands.m_82127_("leave").executes(FactionCommand::leaveFaction));
        // The mode is a free-form word here; setChatMode uppercases it and rejects anything other
        // than PUBLIC, ALLY or FACTION.
        factionNode.then(Commands.m_82127_("chat").then(Commands.m_82129_("mode", StringArgumentType.word()).executes(FactionCommand::setChatMode)));
        factionNode.then(Commands.m_82127_("map").executes(FactionCommand::showMap));

        // Invite, deinvite, kick, promote and demote take an entity-argument player named
        // "player", resolved when the handler runs.
        factionNode.then(Commands.m_82127_("invite").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(FactionCommand::invitePlayer)));
        factionNode.then(Commands.m_82127_("deinvite").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(FactionCommand::deinvitePlayer)));
        // Without an argument the handler gets radius 0, which covers only the chunk the player
        // stands in. The argument is bounded 1 to 5, so one call covers at most an 11 by 11
        // square, that is 121 chunks.
        factionNode.then(Commands.m_82127_("claim").executes(ctx -> claimRadius(ctx, 0)).then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 5)).executes(ctx -> claimRadius(ctx, IntegerArgumentType.getInteger(ctx, "radius")))));
        // Same radius routing as claim, plus a literal "all" sibling that drops every claim of the
        // caller's faction regardless of position.
        factionNode.then(Commands.m_82127_("unclaim").executes(ctx -> unclaimRadius(ctx, 0)).then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 5)).executes(ctx -> unclaimRadius(ctx, IntegerArgumentType.getInteger(ctx, "radius")))).then(Commands.m_82127_("all").executes(FactionCommand::unclaimAllChunks)));
        factionNode.then(Commands.m_82127_("kick").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(FactionCommand::kickPlayer)));
        // greedyString takes the rest of the input, spaces included, so a whole sentence becomes
        // the description.
        factionNode.then(Commands.m_82127_("desc").then(Commands.m_82129_("description", StringArgumentType.greedyString()).executes(FactionCommand::setDescription)));
        factionNode.then(Commands.m_82127_("rename").then(Commands.m_82129_("new_name", StringArgumentType.word()).executes(FactionCommand::changeName)));
        // Ally, neutral and enemy share setRelation and pass fixed uppercase strings;
        // displayFactionInfo and showMap compare against exactly "ALLY" and "ENEMY", so the casing
        // here must match.
        factionNode.then(Commands.m_82127_("ally").then(Commands.m_82129_("faction", StringArgumentType.word()).executes(ctx -> setRelation(ctx, "ALLY"))));
        factionNode.then(Commands.m_82127_("neutral").then(Commands.m_82129_("faction", StringArgumentType.word()).executes(ctx -> setRelation(ctx, "NEUTRAL"))));
        factionNode.then(Commands.m_82127_("enemy").then(Commands.m_82129_("faction", StringArgumentType.word()).executes(ctx -> setRelation(ctx, "ENEMY"))));
        factionNode.then(Commands.m_82127_("autoclaim").executes(FactionCommand::toggleAutoclaim));
        // Siege takes no argument: the defender is whichever faction owns the chunk the caller is
        // standing in.
        factionNode.then(Commands.m_82127_("siege").executes(FactionCommand::startSiege));

        factionNode.then(Commands.m_82127_("color").then(Commands.m_82129_("color_name", StringArgumentType.word()).executes(FactionCommand::setColor)));
        factionNode.then(Commands.m_82127_("dragonegg").executes(FactionCommand::useDragonEgg));

        // The access subtree holds list, add and remove; add and remove each branch into a player
        // target and a faction target, and only add accepts a trailing time in minutes.
        LiteralArgumentBuilder<CommandSourceStack> accessNode = Commands.m_82127_("access");
        accessNode.then(Commands.m_82127_("list").executes(FactionCommand::listAccess));
        // Both add branches register two executes: without "time" they pass hasTime false, with it
        // true, so manageAccess reads the time argument only when it was actually supplied.
        accessNode.then(Commands.m_82127_("add")
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("target_player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("access_type", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            // Suggestions are hints only; any word is accepted
                                            // here and validated in manageAccess, which uppercases
                                            // it, so "Break" works too, and which expands "all" to
                                            // every permission type.
                                            builder.suggest("containers");
                                            builder.suggest("break");
                                            builder.suggest("place");
                                            builder.suggest("interact");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> manageAccess(ctx, "add", false))
                                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                                                .executes(ctx -> manageAccess(ctx, "add", true))))))
                .then(Commands.m_82127_("faction")
                        .then(Commands.m_82129_("target_faction", StringArgumentType.word())
                                .then(Commands.m_82129_("access_type", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("containers");
                                            builder.suggest("break");
                                            builder.suggest("place");
                                            builder.suggest("interact");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> manageAccess(ctx, "add", false))
                                        .then(Commands.m_82129_("time", IntegerArgumentType.integer(0))
                                                .executes(ctx -> manageAccess(ctx, "add", true)))))));
        // Remove branches have no time argument and always pass hasTime false, since a removal
        // carries no expiry.
        accessNode.then(Commands.m_82127_("remove")
                .then(Commands.m_82127_("player")
                        .then(Commands.m_82129_("target_player", EntityArgument.m_91466_())
                                .then(Commands.m_82129_("access_type", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("containers");
                                            builder.suggest("break");
                                            builder.suggest("place");
                                            builder.suggest("interact");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> manageAccess(ctx, "remove", false)))))
                .then(Commands.m_82127_("faction")
                        .then(Commands.m_82129_("target_faction", StringArgumentType.word())
                                .then(Commands.m_82129_("access_type", StringArgumentType.word())
                                        .suggests((ctx, builder) -> {
                                            builder.suggest("containers");
                                            builder.suggest("break");
                                            builder.suggest("place");
                                            builder.suggest("interact");
                                            builder.suggest("all");
                                            return builder.buildFuture();
                                        })
                                        .executes(ctx -> manageAccess(ctx, "remove", false))))));
        // The access node is attached only after both its add and remove branches are complete.
        factionNode.then(accessNode);

        // Promote and demote have no requires predicate; the owner check happens inside the
        // handlers through checkOwner.
        factionNode.then(Commands.m_82127_("promote").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(FactionCommand::promotePlayer)));
        factionNode.then(Commands.m_82127_("demote").then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(FactionCommand::demotePlayer)));

        // This node and the bypass-style admin nodes below carry the same requires predicate with
        // level 2, so sources failing it neither see nor run them, and their handlers do no
        // faction role check of their own. toggleBypass returns the new state, which picks the
        // reply text.
        factionNode.then(Commands.m_82127_("bypass").requires(source -> source.m_6761_(2)).executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            boolean nowBypassing = FactionData.toggleBypass(player.m_20148_());
            player.m_213846_(Component.m_237113_("Bypass mode " + (nowBypassing ? "enabled." : "disabled.")));
            return 1;
        }));
        // Works like bypass: the toggle's return value is the new state and drives the message.
        factionNode.then(Commands.m_82127_("chatspy").requires(source -> source.m_6761_(2)).executes(ctx -> {
            ServerPlayer player = ctx.getSource().m_81375_();
            boolean nowSpying = FactionData.toggleChatSpy(player.m_20148_());
            player.m_213846_(Component.m_237113_("Chat spy " + (nowSpying ? "enabled." : "disabled.")));
            return 1;
        }));
        // The amount is bounded at 0 or above by the argument type. The faction is looked up by
        // the typed name, but the reply uses faction.getName(), the stored spelling.
        factionNode.then(Commands.m_82127_("setpower").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    String factionName = StringArgumentType.getString(ctx, "faction");
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    Faction faction = FactionData.getFaction(factionName);
                                    if (faction == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Faction not found."));
                                        return 0;
                                    }
                                    faction.setPower(amount);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Set power for " + faction.getName() + " to " + amount), true);
                                    return 1;
                                }))));
        // Only the maximum power is changed; the current power is left as it was.
        factionNode.then(Commands.m_82127_("setbasepower").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("faction", StringArgumentType.word())
                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0))
                                .executes(ctx -> {
                                    String factionName = StringArgumentType.getString(ctx, "faction");
                                    int amount = IntegerArgumentType.getInteger(ctx, "amount");
                                    Faction faction = FactionData.getFaction(factionName);
                                    if (faction == null) {
                                        ctx.getSource().m_81352_(Component.m_237113_("Faction not found."));
                                        return 0;
                                    }
                                    faction.setMaxPower(amount);
                                    ctx.getSource().m_288197_(() -> Component.m_237113_("Set base power for " + faction.getName() + " to " + amount), true);
                                    return 1;
                                }))));
        // Flips one world-wide flag that createFaction and joinFaction consult before reading
        // their cooldown maps. Leaving and kicking still record cooldowns while the flag is off,
        // so those entries apply again if it is switched back on before they run out.
        factionNode.then(Commands.m_82127_("cooldown").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("on").executes(ctx -> {
                    FactionData.setCooldownsEnabled(true);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Faction cooldowns are now ON for this world."), true);
                    return 1;
                }))
                .then(Commands.m_82127_("off").executes(ctx -> {
                    FactionData.setCooldownsEnabled(false);
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Faction cooldowns are now OFF for this world."), true);
                    return 1;
                })));

        // Admin disband takes any faction name, and adminDisbandFaction does no membership check
        // on the caller.
        factionNode.then(Commands.m_82127_("disband").requires(source -> source.m_6761_(2)).then(Commands.m_82129_("faction", StringArgumentType.word()).executes(FactionCommand::adminDisbandFaction)));
        factionNode.then(Commands.m_82127_("setzone").requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("zone", StringArgumentType.word()).suggests((ctx, builder) -> {
                    builder.suggest(FactionData.SAFE_ZONE_NAME);
                    builder.suggest(FactionData.WAR_ZONE_NAME);
                    return builder.buildFuture();
                }).executes(FactionCommand::setZone)));
        // Unset acts on the chunk the caller stands in and needs no argument.
        factionNode.then(Commands.m_82127_("unsetzone").requires(source -> source.m_6761_(2)).executes(FactionCommand::unsetZone));

        // No requires predicate here; handleTotalWar enforces the admin role and the server-wide
        // enable flag itself.
        factionNode.then(Commands.m_82127_("totalwar")
                .then(Commands.m_82129_("action", StringArgumentType.word())
                        .then(Commands.m_82129_("faction", StringArgumentType.word())
                                .executes(FactionCommand::handleTotalWar))));

        dispatcher.register(factionNode);
    }

    /**
     * Returns true only when the source is a player whose faction exists and reports that player
     * as an admin. Getting the player throws CommandSyntaxException for a non-player source, which
     * is caught and reported instead of propagating. On false the message has already been sent,
     * so callers just return 0.
     */
    private static boolean checkAdmin(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
            if (faction != null && faction.isAdmin(player.m_20148_())) return true;
            source.m_81352_(Component.m_237113_("You must be a faction admin to do that.").m_130940_(ChatFormatting.RED));
            return false;
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command can only be run by a player.").m_130940_(ChatFormatting.RED));
            return false;
        }
    }

    /**
     * Same shape as checkAdmin, but only the faction's owner UUID passes; an admin who is not the
     * owner is refused.
     */
    private static boolean checkOwner(CommandSourceStack source) {
        try {
            ServerPlayer player = source.m_81375_();
            Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
            if (faction != null && faction.getOwner().equals(player.m_20148_())) return true;
            source.m_81352_(Component.m_237113_("You must be the faction owner to do that.").m_130940_(ChatFormatting.RED));
            return false;
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_("This command can only be run by a player.").m_130940_(ChatFormatting.RED));
            return false;
        }
    }

    /**
     * Prints a fixed summary grouped by role; the text is not generated from the tree, so new
     * subcommands appear only if added here. A non-player source makes the player lookup throw and
     * the command fails.
     */
    private static int showHelp(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        player.m_213846_(Component.m_237113_("--- Factions Help ---").m_130940_(ChatFormatting.GOLD));
        player.m_213846_(Component.m_237113_("Player: /f create, list, who, join, leave, chat, map, power"));
        player.m_213846_(Component.m_237113_("Admin: /f invite, deinvite, kick, claim, unclaim, desc, rename, ally, neutral, enemy, autoclaim, siege, totalwar, color, dragonegg, access"));
        player.m_213846_(Component.m_237113_("Owner: /f promote, demote"));
        return 1;
    }

    /**
     * Checks run in order: disband cooldown (only while cooldowns are on), caller not already in a
     * faction, name not taken. Only then does FactionData.createFaction make the caller the owner
     * of the new faction.
     */
    private static int createFaction(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String factionName = StringArgumentType.getString(ctx, "name");
        if (FactionData.isCooldownsEnabled()) {
            Long disbandCooldownEnd = FactionData.getPlayerDisbandCooldowns().get(player.m_20148_());
            if (disbandCooldownEnd != null && System.currentTimeMillis() < disbandCooldownEnd) {
                // Integer division drops partial seconds: 125,400 ms left gives 125 s, shown as
                // "2m 5s".
                long remainingSeconds = (disbandCooldownEnd - System.currentTimeMillis()) / 1000;
                long minutes = remainingSeconds / 60;
                long seconds = remainingSeconds % 60;
                ctx.getSource().m_81352_(Component.m_237113_("You cannot create a faction for another " + minutes + "m " + seconds + "s after disbanding a faction."));
                return 0;
            }
        }
        if (FactionData.getFactionByPlayer(player.m_20148_()) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("You are already in a faction."));
            return 0;
        }
        if (FactionData.getFaction(factionName) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("A faction with that name already exists."));
            return 0;
        }
        FactionData.createFaction(factionName, player.m_20148_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("Faction " + factionName + " created!"), true);
        return 1;
    }

    /**
     * Sends one line per faction in the order getAllFactions yields them, each with its member
     * count.
     */
    private static int listFactions(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        player.m_213846_(Component.m_237113_("--- Faction List ---"));
        FactionData.getAllFactions().forEach(faction -> player.m_213846_(Component.m_237113_(faction.getName() + " - " + faction.getMembers().size() + " members")));
        return 1;
    }

    /**
     * Shared by "who" and "power" with no argument; a caller with no faction gets an error and 0.
     */
    private static int showOwnFactionInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        if (faction == null) {
            player.m_213846_(Component.m_237113_("You are not in a faction.").m_130940_(ChatFormatting.RED));
            return 0;
        }
        return displayFactionInfo(player, faction);
    }

    /**
     * Resolves the name in order: faction name, then online player name, then a stored player
     * profile, and reports "not found" only if all three miss.
     */
    private static int showOtherFactionInfo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String name = StringArgumentType.getString(ctx, "name");
        MinecraftServer server = ctx.getSource().m_81377_();

        Faction faction = FactionData.getFaction(name);
        if (faction != null) {
            return displayFactionInfo(player, faction);
        }

        // An online player match shows that player's faction; a faction name match above always
        // wins over a player with the same name.
        ServerPlayer targetPlayer = server.m_6846_().m_11255_(name);
        if (targetPlayer != null) {
            Faction playerFaction = FactionData.getFactionByPlayer(targetPlayer.m_20148_());
            if (playerFaction != null) {
                player.m_213846_(Component.m_237113_(targetPlayer.m_7755_().getString() + " is a member of " + playerFaction.getName() + ". Showing their faction info:"));
                return displayFactionInfo(player, playerFaction);
            } else {
                player.m_213846_(Component.m_237113_(targetPlayer.m_7755_().getString() + " is not in a faction.").m_130940_(ChatFormatting.RED));
                // Returns 1 because a player was found, even though no faction info is shown.
                return 1;
            }
        }

        // Offline fallback: FactionData.getPlayerProfile returns an empty Optional when the name
        // is unknown, which falls through to the final error.
        Optional<GameProfile> profile = FactionData.getPlayerProfile(name);
        if (profile.isPresent()) {
            Faction playerFaction = FactionData.getFactionByPlayer(profile.get().getId());
            if (playerFaction != null) {
                player.m_213846_(Component.m_237113_(profile.get().getName() + " (Offline) is a member of " + playerFaction.getName() + ". Showing their faction info:"));
                return displayFactionInfo(player, playerFaction);
            } else {
                player.m_213846_(Component.m_237113_(name + " is not in a faction.").m_130940_(ChatFormatting.RED));
                return 1;
            }
        }

        player.m_213846_(Component.m_237113_("No faction or player found with that name.").m_130940_(ChatFormatting.RED));
        return 0;
    }

    /**
     * Sends a header in the faction's colour, then description, power as current/max, claim count,
     * owner, admins, members and relation lists; lists that turn out empty are skipped entirely.
     * Always returns 1.
     */
    private static int displayFactionInfo(ServerPlayer player, Faction faction) {
        player.m_213846_(Component.m_237113_("--- " + faction.getName() + " ---").m_130944_(faction.getColor(), ChatFormatting.BOLD));
        player.m_213846_(Component.m_237113_("Description: " + faction.getDescription()).m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("Power: " + faction.getPower() + "/" + faction.getMaxPower()).m_130940_(ChatFormatting.GRAY));
        player.m_213846_(Component.m_237113_("Claims: " + faction.getClaimedChunks().size()).m_130940_(ChatFormatting.GRAY));

        UUID ownerId = faction.getOwner();
        String ownerName = FactionData.getPlayerName(ownerId);
        player.m_213846_(Component.m_237113_("Owner: " + ownerName).m_130940_(ChatFormatting.GOLD));

        // The owner is filtered out of the admin line so the owner name appears only once, on the
        // Owner line.
        String adminNames = faction.getAdmins().stream()
                .filter(uuid -> !uuid.equals(ownerId))
                .map(FactionData::getPlayerName)
                .collect(Collectors.joining(", "));
        if (!adminNames.isEmpty()) {
            player.m_213846_(Component.m_237113_("Admins: " + adminNames).m_130940_(ChatFormatting.RED));
        }

        // Members are filtered by isAdmin, so a player appears on at most one of the Admins and
        // Members lines.
        String memberNames = faction.getMembers().stream()
                .filter(uuid -> !faction.isAdmin(uuid))
                .map(FactionData::getPlayerName)
                .collect(Collectors.joining(", "));
        if (!memberNames.isEmpty()) {
            player.m_213846_(Component.m_237113_("Members: " + memberNames).m_130940_(ChatFormatting.GRAY));
        }

        List<String> totalWars = new ArrayList<>();
        List<String> allies = new ArrayList<>();
        List<String> enemies = new ArrayList<>();

        // Relations map other faction names to relation strings; only "ALLY" and "ENEMY" are
        // listed, so NEUTRAL entries and any other values are not shown.
        for (Map.Entry<String, String> entry : faction.getRelations().entrySet()) {
            if ("ALLY".equals(entry.getValue())) allies.add(entry.getKey());
            if ("ENEMY".equals(entry.getValue())) enemies.add(entry.getKey());
        }
        // Total wars come from a separate collection, not the relations map, and are printed
        // first, before allies and enemies.
        for (String twFaction : faction.getTotalWars()) {
            totalWars.add(twFaction);
        }

        if (!totalWars.isEmpty()) {
            player.m_213846_(Component.m_237113_("At War With: " + String.join(", ", totalWars)).m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD));
        }
        if (!allies.isEmpty()) {
            player.m_213846_(Component.m_237113_("Allies: " + String.join(", ", allies)).m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        if (!enemies.isEmpty()) {
            player.m_213846_(Component.m_237113_("Enemies: " + String.join(", ", enemies)).m_130940_(ChatFormatting.DARK_RED));
        }

        return 1;
    }

    /**
     * Checks run in order: caller factionless, leave cooldown (only while cooldowns are on),
     * faction exists, valid unexpired invite. Only a live invite lets the player in.
     */
    private static int joinFaction(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String factionName = StringArgumentType.getString(ctx, "faction");
        if (FactionData.getFactionByPlayer(player.m_20148_()) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("You are already in a faction."));
            return 0;
        }

        if (FactionData.isCooldownsEnabled()) {
            Long cooldownEnd = FactionData.getPlayerLeaveCooldowns().get(player.m_20148_());
            if (cooldownEnd != null && System.currentTimeMillis() < cooldownEnd) {
                long remainingSeconds = (cooldownEnd - System.currentTimeMillis()) / 1000;
                long minutes = remainingSeconds / 60;
                long seconds = remainingSeconds % 60;
                ctx.getSource().m_81352_(Component.m_237113_("You cannot join a faction for another " + minutes + "m " + seconds + "s."));
                return 0;
            }
        }

        Faction faction = FactionData.getFaction(factionName);
        if (faction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Faction not found."));
            return 0;
        }

        // invitedPlayers maps a player UUID to an expiry time in milliseconds; a missing key means
        // the player was never invited or the invite was used or revoked.
        Long expiration = faction.getInvitedPlayers().get(player.m_20148_());
        if (expiration != null) {
            // An expired invite is removed right away, so the player needs a fresh invite; for
            // example an invite expiring at t=60,000 checked at t=60,001 is dropped.
            if (System.currentTimeMillis() > expiration) {
                faction.getInvitedPlayers().remove(player.m_20148_());
                ctx.getSource().m_81352_(Component.m_237113_("Your invitation to this faction has expired."));
                return 0;
            }
            // The faction's member set and FactionData's player-to-faction index are both updated
            // so lookups by player agree with the member list. The leave cooldown is cleared
            // because the player is now in a faction again.
            faction.addMember(player.m_20148_());
            faction.getInvitedPlayers().remove(player.m_20148_());
            FactionData.updatePlayerFaction(player.m_20148_(), faction);
            FactionData.getPlayerLeaveCooldowns().remove(player.m_20148_());
            ctx.getSource().m_288197_(() -> Component.m_237113_("You have joined " + faction.getName()), true);
            return 1;
        }

        ctx.getSource().m_81352_(Component.m_237113_("You have not been invited to this faction."));
        return 0;
    }

    /**
     * Removes the caller from their faction, clears the index entry and starts a leave cooldown.
     * The faction is disbanded when it becomes empty, unless it is permanent.
     */
    private static int leaveFaction(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        if (faction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("You are not in a faction."));
            return 0;
        }
        // An owner who is the only admin may not leave while others remain: owner plus two members
        // with admins {owner} is refused. An owner alone in the faction may leave, which empties
        // it and disbands it below.
        if (faction.getOwner().equals(player.m_20148_()) && faction.getAdmins().size() == 1 && faction.getMembers().size() > 1) {
            ctx.getSource().m_81352_(Component.m_237113_("You must promote another member to admin before leaving."));
            return 0;
        }
        // The name is kept before removal because the reply and the disband call below both need
        // it.
        String factionName = faction.getName();
        faction.removeMember(player.m_20148_());
        FactionData.updatePlayerFaction(player.m_20148_(), null);
        // The cooldown is recorded on every leave, whether or not cooldowns are enabled;
        // joinFaction decides whether to honour it.
        FactionData.setPlayerOnCooldown(player.m_20148_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("You have left " + factionName + "."), true);
        // Factions marked permanent stay in place even with no members.
        if (faction.getMembers().isEmpty() && !faction.isPermanent()) {
            FactionData.disbandFaction(factionName);
            ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("Faction " + factionName + " has been disbanded."), false);
        }
        return 1;
    }

    /**
     * The caller must be a faction admin, and the target an online player who is in no faction.
     * The invite is stored on the caller's faction with an expiry and both players are told.
     */
    private static int invitePlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer inviter = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(inviter.m_20148_());
        ServerPlayer invitedPlayer = EntityArgument.m_91474_(ctx, "player");

        if (FactionData.getFactionByPlayer(invitedPlayer.m_20148_()) != null) {
            ctx.getSource().m_81352_(Component.m_237113_(invitedPlayer.m_7755_().getString() + " is already in a faction."));
            return 0;
        }
        // The 1000L literal makes the product a long; with 120 seconds configured, the expiry is
        // now plus 120,000 ms.
        long expirationTime = System.currentTimeMillis() + (FactionData.getConfig().inviteExpirationSeconds * 1000L);
        // Inviting the same player again overwrites the earlier expiry with a new one.
        faction.getInvitedPlayers().put(invitedPlayer.m_20148_(), expirationTime);
        inviter.m_213846_(Component.m_237113_("Invited " + invitedPlayer.m_7755_().getString() + " to the faction.").m_130940_(ChatFormatting.GREEN));
        invitedPlayer.m_213846_(Component.m_237113_("You have been invited to join " + faction.getName() + ". Type /f join " + faction.getName() + " to accept. The invite expires in " + FactionData.getConfig().inviteExpirationSeconds + " seconds."));
        return 1;
    }

    /**
     * Revokes a pending invite from the caller's faction; the target is told only if an invite was
     * actually removed.
     */
    private static int deinvitePlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer inviter = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(inviter.m_20148_());
        ServerPlayer invitedPlayer = EntityArgument.m_91474_(ctx, "player");

        // remove returns the previous expiry, so a non-null result means an invite existed.
        if (faction.getInvitedPlayers().remove(invitedPlayer.m_20148_()) != null) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Revoked " + invitedPlayer.m_7755_().getString() + "'s invitation."), true);
            invitedPlayer.m_213846_(Component.m_237113_("Your invitation to " + faction.getName() + " has been revoked."));
        } else {
            ctx.getSource().m_81352_(Component.m_237113_(invitedPlayer.m_7755_().getString() + " was not invited."));
        }
        return 1;
    }

    /**
     * The target must be a member and not the owner, and an admin target may be kicked only by the
     * owner. A kicked player gets the same cooldown as one who leaves.
     */
    private static int kickPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer kicker = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(kicker.m_20148_());
        ServerPlayer kickedPlayer = EntityArgument.m_91474_(ctx, "player");

        if (!faction.getMembers().contains(kickedPlayer.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_(kickedPlayer.m_7755_().getString() + " is not in your faction."));
            return 0;
        }
        if (faction.getOwner().equals(kickedPlayer.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot kick the owner of the faction."));
            return 0;
        }
        // An admin calling this on another admin is refused; the owner may kick any non-owner
        // member.
        if (faction.isAdmin(kickedPlayer.m_20148_()) && !faction.getOwner().equals(kicker.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("Only the owner can kick other admins."));
            return 0;
        }
        // Same three steps as leaving: drop from members, clear the index, start the cooldown.
        faction.removeMember(kickedPlayer.m_20148_());
        FactionData.updatePlayerFaction(kickedPlayer.m_20148_(), null);
        FactionData.setPlayerOnCooldown(kickedPlayer.m_20148_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("Kicked " + kickedPlayer.m_7755_().getString() + " from the faction."), true);
        kickedPlayer.m_213846_(Component.m_237113_("You have been kicked from " + faction.getName() + "."));
        return 1;
    }

    /**
     * Claims a square of chunks centred on the player's chunk. Each chunk is overclaimed from a
     * siege defender, claimed if unowned and power allows, or skipped if owned by someone else.
     * The first refusal stops the loop, and chunks claimed before it stay claimed.
     */
    private static int claimRadius(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        ChunkPos centerChunk = new ChunkPos(player.m_20183_());
        int claimedCount = 0;

        List<ChunkPos> chunksToClaim = new ArrayList<>();
        // The square holds (2r+1)^2 chunks, for example 25 at radius 2. x is the outer loop, so a
        // stop part-way leaves earlier columns claimed and later ones untouched.
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                chunksToClaim.add(new ChunkPos(centerChunk.f_45578_ + x, centerChunk.f_45579_ + z));
            }
        }

        for (ChunkPos pos : chunksToClaim) {
            // This "x,z" form must match what getFactionByChunk and claimChunk use; unclaimRadius
            // and the zone handlers build it the same way.
            String chunkId = pos.f_45578_ + "," + pos.f_45579_;
            Faction chunkOwner = FactionData.getFactionByChunk(pos);

            // During a siege the attacker may take the defender's land once the overclaim phase is reached
            FactionSiege siege = FactionData.getSiegeByAttacker(playerFaction.getName());
            if (siege != null && chunkOwner != null && chunkOwner.getName().equals(siege.getDefenderFactionName())) {
                // Whole minutes only: with the overclaim mark set to 20, a siege 19 min 59 s old
                // gives 19 and is refused, while at 20:00 the defender's chunk moves to the
                // attacker. Overclaiming does not check the attacker's power.
                long elapsedMinutes = (System.currentTimeMillis() - siege.getStartTime()) / 60000;
                if (elapsedMinutes >= FactionData.getConfig().siegePhaseOverclaimMinutes) {
                    chunkOwner.unclaimChunk(chunkId);
                    playerFaction.claimChunk(chunkId);
                    claimedCount++;
                } else {
                    player.m_213846_(Component.m_237113_("You cannot overclaim yet. Wait for the " + FactionData.getConfig().siegePhaseOverclaimMinutes + " minute mark in the siege.").m_130940_(ChatFormatting.RED));
                    // The break ends the whole loop, so no further chunks in the radius are tried
                    // once overclaim is refused.
                    break;
                }
            } else if (chunkOwner == null) {
                // Claims must stay below power: with power 10 and 10 chunks held, the next unowned
                // chunk is refused and the loop stops.
                if (playerFaction.getClaimedChunks().size() < playerFaction.getPower()) {
                    playerFaction.claimChunk(chunkId);
                    claimedCount++;
                } else {
                    player.m_213846_(Component.m_237113_("Not enough power to claim all chunks in radius.").m_130940_(ChatFormatting.RED));
                    break;
                }
            } else {
                // Chunks owned by other factions are skipped silently for a radius claim; only a
                // single-chunk claim names the owner.
                if (radius == 0) {
                    player.m_213846_(Component.m_237113_("This land is already claimed by " + chunkOwner.getName()).m_130940_(ChatFormatting.RED));
                }
            }
        }

        // Returns 1 even when nothing was claimed; the counts and messages carry the outcome.
        if (claimedCount > 0) {
            player.m_213846_(Component.m_237113_("Claimed " + claimedCount + " new chunks.").m_130940_(ChatFormatting.GREEN));
        } else if (radius > 0) {
            player.m_213846_(Component.m_237113_("No new chunks were claimed in the specified radius.").m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Walks the same square as claimRadius and unclaims only chunks owned by the caller's faction;
     * unlike claiming, nothing here stops the loop early.
     */
    private static int unclaimRadius(CommandContext<CommandSourceStack> ctx, int radius) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        ChunkPos centerChunk = new ChunkPos(player.m_20183_());
        int unclaimedCount = 0;

        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) {
                ChunkPos pos = new ChunkPos(centerChunk.f_45578_ + x, centerChunk.f_45579_ + z);
                Faction owner = FactionData.getFactionByChunk(pos);
                // Chunks of other factions in the square are left untouched and not counted.
                if (owner != null && owner.equals(faction)) {
                    faction.unclaimChunk(pos.f_45578_ + "," + pos.f_45579_);
                    unclaimedCount++;
                }
            }
        }

        if (unclaimedCount > 0) {
            player.m_213846_(Component.m_237113_("Unclaimed " + unclaimedCount + " chunks.").m_130940_(ChatFormatting.GREEN));
        } else {
            player.m_213846_(Component.m_237113_("No chunks were unclaimed.").m_130940_(ChatFormatting.YELLOW));
        }
        return 1;
    }

    /**
     * Empties the faction's claimed-chunk collection in one step and reports how many it held
     * before clearing.
     */
    private static int unclaimAllChunks(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        int count = faction.getClaimedChunks().size();
        faction.getClaimedChunks().clear();
        player.m_213846_(Component.m_237113_("Unclaimed all " + count + " chunks."));
        return 1;
    }

    /**
     * Any admin may replace the description; the greedy argument already holds the full text.
     */
    private static int setDescription(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        String desc = StringArgumentType.getString(ctx, "description");
        faction.setDescription(desc);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Faction description updated."), true);
        return 1;
    }

    /**
     * Refuses a name already in use, then lets FactionData.renameFaction move the faction from the
     * old name to the new one.
     */
    private static int changeName(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        String newName = StringArgumentType.getString(ctx, "new_name");

        if (FactionData.getFaction(newName) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("A faction with that name already exists."));
            return 0;
        }

        String oldName = faction.getName();
        FactionData.renameFaction(oldName, newName);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Faction name changed to " + newName), true);
        return 1;
    }

    /**
     * Owner only; the target must be an online member who is not yet an admin.
     */
    private static int promotePlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkOwner(ctx.getSource())) return 0;
        ServerPlayer owner = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(owner.m_20148_());
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

        if (!faction.getMembers().contains(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " is not in your faction."));
            return 0;
        }
        if (faction.isAdmin(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " is already an admin."));
            return 0;
        }

        faction.promote(target.m_20148_());
        owner.m_213846_(Component.m_237113_(target.m_7755_().getString() + " has been promoted to Admin.").m_130940_(ChatFormatting.GREEN));
        target.m_213846_(Component.m_237113_("You have been promoted to Admin in " + faction.getName()));
        return 1;
    }

    /**
     * Owner only; the target must be a member, not the owner, and currently an admin. The checks
     * run in that order, so an owner target gets the owner-specific message.
     */
    private static int demotePlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkOwner(ctx.getSource())) return 0;
        ServerPlayer owner = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(owner.m_20148_());
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");

        if (!faction.getMembers().contains(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " is not in your faction."));
            return 0;
        }
        if (faction.getOwner().equals(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot demote the faction owner."));
            return 0;
        }
        if (!faction.isAdmin(target.m_20148_())) {
            ctx.getSource().m_81352_(Component.m_237113_(target.m_7755_().getString() + " is not an admin."));
            return 0;
        }

        faction.demote(target.m_20148_());
        owner.m_213846_(Component.m_237113_(target.m_7755_().getString() + " has been demoted to Member.").m_130940_(ChatFormatting.GREEN));
        target.m_213846_(Component.m_237113_("You have been demoted to Member in " + faction.getName()));
        return 1;
    }

    /**
     * Records the relation on the caller's faction only; the other faction's relation toward the
     * caller is not changed by this call. Zone names are refused case-insensitively before the
     * lookup.
     */
    private static int setRelation(CommandContext<CommandSourceStack> ctx, String relation) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction myFaction = FactionData.getFactionByPlayer(player.m_20148_());
        String otherFactionName = StringArgumentType.getString(ctx, "faction");

        if (otherFactionName.equalsIgnoreCase(FactionData.SAFE_ZONE_NAME) || otherFactionName.equalsIgnoreCase(FactionData.WAR_ZONE_NAME)) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot set relations with server factions.").m_130940_(ChatFormatting.RED));
            return 0;
        }

        Faction otherFaction = FactionData.getFaction(otherFactionName);

        // A missing faction and the caller's own faction get the same refusal.
        if (otherFaction == null || otherFaction.equals(myFaction)) {
            ctx.getSource().m_81352_(Component.m_237113_("Cannot set relation with that faction."));
            return 0;
        }
        myFaction.setRelation(otherFaction.getName(), relation);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Your faction is now " + relation.toLowerCase() + " with " + otherFaction.getName()), true);
        return 1;
    }

    /**
     * The mode is uppercased before the check, so "ally" and "Ally" both store "ALLY". An invalid
     * mode replies with an error but still returns 1.
     */
    private static int setChatMode(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String mode = StringArgumentType.getString(ctx, "mode").toUpperCase();
        if (!mode.equals("PUBLIC") && !mode.equals("ALLY") && !mode.equals("FACTION")) {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid chat mode. Use PUBLIC, ALLY, or FACTION."));
            return 1;
        }
        FactionData.setPlayerChatMode(player.m_20148_(), mode);
        player.m_213846_(Component.m_237113_("Chat mode set to " + mode + "."));
        return 1;
    }

    /**
     * Reads the caller's current autoclaim flag and writes its negation, so each call flips it.
     */
    private static int toggleAutoclaim(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        boolean isNowAutoClaiming = !FactionData.isAutoClaiming(player.m_20148_());
        FactionData.setAutoClaiming(player.m_20148_(), isNowAutoClaiming);
        player.m_213846_(Component.m_237113_("Autoclaim " + (isNowAutoClaiming ? "enabled." : "disabled.")));
        return 1;
    }

    /**
     * Draws a 17 by 11 grid of chunks around the player, one chat line per row. Rows run from z-5
     * up to z+5, so the top row has the lowest z.
     */
    private static int showMap(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        final int MAP_WIDTH_RADIUS = 8;
        final int MAP_HEIGHT_RADIUS = 5;
        ChunkPos playerChunk = new ChunkPos(player.m_20183_());

        player.m_213846_(Component.m_237113_("--- Territory Map ---").m_130940_(ChatFormatting.GOLD));

        for (int dz = -MAP_HEIGHT_RADIUS; dz <= MAP_HEIGHT_RADIUS; dz++) {
            MutableComponent line = Component.m_237113_("");
            for (int dx = -MAP_WIDTH_RADIUS; dx <= MAP_WIDTH_RADIUS; dx++) {
                // The player's own chunk is always drawn as "+", whoever owns it.
                if (dx == 0 && dz == 0) {
                    line.m_7220_(Component.m_237113_("+ ").m_130940_(ChatFormatting.AQUA));
                } else {
                    ChunkPos currentChunk = new ChunkPos(playerChunk.f_45578_ + dx, playerChunk.f_45579_ + dz);
                    Faction owner = FactionData.getFactionByChunk(currentChunk);
                    Faction playerFaction = FactionData.getFactionByPlayer(player.m_20148_());
                    if (owner == null) {
                        line.m_7220_(Component.m_237113_("- ").m_130940_(ChatFormatting.GRAY));
                    } else {
                        // Each owned cell shows the first letter of the owner's name, so factions
                        // with the same initial differ only by colour.
                        char symbol = owner.getName().charAt(0);
                        ChatFormatting color;
                        // Colour precedence: own faction green, then ally, then enemy; neutral,
                        // unlisted or factionless viewers get white.
                        if (owner.equals(playerFaction)) {
                            color = ChatFormatting.GREEN;
                        } else if (playerFaction != null && "ALLY".equals(playerFaction.getRelationWith(owner.getName()))) {
                            color = ChatFormatting.LIGHT_PURPLE;
                        } else if (playerFaction != null && "ENEMY".equals(playerFaction.getRelationWith(owner.getName()))) {
                            color = ChatFormatting.RED;
                        } else {
                            color = ChatFormatting.WHITE;
                        }
                        line.m_7220_(Component.m_237113_(symbol + " ").m_130940_(color));
                    }
                }
            }
            player.m_213846_(line);
        }
        return 1;
    }

    /**
     * Checks run in order: caller in a faction, caller is admin, chunk claimed, not own land,
     * attacker not vulnerable, defender vulnerable, defender's immunity over, defender in no
     * siege, attacker in no siege, a defender online. The first failing check sends its own
     * message and returns 0.
     */
    private static int startSiege(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction attackerFaction = FactionData.getFactionByPlayer(player.m_20148_());
        if (attackerFaction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("You are not in a faction."));
            return 0;
        }
        // The faction check comes first so a factionless caller is told that, rather than getting
        // the admin message.
        if (!checkAdmin(ctx.getSource())) return 0;
        ChunkPos chunkPos = new ChunkPos(player.m_20183_());
        Faction defenderFaction = FactionData.getFactionByChunk(chunkPos);
        if (defenderFaction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("This land is unclaimed."));
            return 0;
        }
        if (defenderFaction.equals(attackerFaction)) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot siege your own faction."));
            return 0;
        }
        if (attackerFaction.isVulnerable()) {
            ctx.getSource().m_81352_(Component.m_237113_("Your faction is vulnerable and cannot start a siege."));
            return 0;
        }
        if (!defenderFaction.isVulnerable()) {
            ctx.getSource().m_81352_(Component.m_237113_(defenderFaction.getName() + " is not vulnerable to a siege."));
            return 0;
        }
        // Whole minutes remain: 150,000 ms left shows as 2 minutes.
        if (System.currentTimeMillis() < defenderFaction.getSiegeImmunityEndTimestamp()) {
            long remaining = (defenderFaction.getSiegeImmunityEndTimestamp() - System.currentTimeMillis()) / 60000;
            ctx.getSource().m_81352_(Component.m_237113_(defenderFaction.getName() + " is immune from sieges for another " + remaining + " minutes."));
            return 0;
        }
        // The defender may not be in any siege, neither as defender nor as attacker.
        if (FactionData.getSiegeByDefender(defenderFaction.getName()) != null || FactionData.getSiegeByAttacker(defenderFaction.getName()) != null) {
            ctx.getSource().m_81352_(Component.m_237113_(defenderFaction.getName() + " is already involved in a siege."));
            return 0;
        }

        if (FactionData.getSiegeByAttacker(attackerFaction.getName()) != null) {
            ctx.getSource().m_81352_(Component.m_237113_("Your faction is already in a siege."));
            return 0;
        }
        // At least one defender member must be found online by UUID on the server's player list.
        boolean defenderOnline = defenderFaction.getMembers().stream().anyMatch(uuid -> player.m_20194_().m_6846_().m_11259_(uuid) != null);
        if (!defenderOnline) {
            ctx.getSource().m_81352_(Component.m_237113_("At least one member of " + defenderFaction.getName() + " must be online to start a siege."));
            return 0;
        }

        // After FactionData.startSiege, three messages go to every player: who attacks whom, a
        // short rule note, and the configured phase lengths in minutes.
        FactionData.startSiege(attackerFaction, defenderFaction);
        ctx.getSource().m_81377_().m_6846_().m_240416_(
                Component.m_237113_(attackerFaction.getName()).m_130940_(attackerFaction.getColor())
                        .m_7220_(Component.m_237113_(" has started a siege against ").m_130940_(ChatFormatting.RED))
                        .m_7220_(Component.m_237113_(defenderFaction.getName()).m_130940_(defenderFaction.getColor()))
                        .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.RED)), false);
        ctx.getSource().m_81377_().m_6846_().m_240416_(
                Component.m_237113_("How it works: Attackers must not go too far from the siege and they MAY BE glowing. Avoid dying!").m_130940_(ChatFormatting.YELLOW), false
        );
        ctx.getSource().m_81377_().m_6846_().m_240416_(
                Component.m_237113_("Phase 1 (Containers): " + FactionData.getConfig().siegePhaseContainerMinutes + " min | Phase 2 (Build/Break): " + FactionData.getConfig().siegePhaseBuildMinutes + " min | Phase 3 (Overclaim): " + FactionData.getConfig().siegePhaseOverclaimMinutes + " min").m_130940_(ChatFormatting.YELLOW), false
        );
        return 1;
    }

    /**
     * Starts or ends a total war by mutual proposal. A call stores a proposal on the other faction
     * unless that faction has already proposed the same action to the caller within its time
     * window, in which case the war is started or ended on both sides.
     */
    private static int handleTotalWar(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        if (!FactionData.getConfig().totalWarEnabled) {
            ctx.getSource().m_81352_(Component.m_237113_("Total war is disabled on this server."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction myFaction = FactionData.getFactionByPlayer(player.m_20148_());
        // The action is lowercased, so "START" and "Start" behave like "start".
        String action = StringArgumentType.getString(ctx, "action").toLowerCase();
        String targetFactionName = StringArgumentType.getString(ctx, "faction");

        if (targetFactionName.equalsIgnoreCase(FactionData.SAFE_ZONE_NAME) || targetFactionName.equalsIgnoreCase(FactionData.WAR_ZONE_NAME)) {
            ctx.getSource().m_81352_(Component.m_237113_("You cannot declare total war on server factions."));
            return 0;
        }
        Faction targetFaction = FactionData.getFaction(targetFactionName);

        if (targetFaction == null || targetFaction.equals(myFaction)) {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid faction name."));
            return 0;
        }
        // A war starts or ends only when the other side answers a pending proposal within its time window
        if (action.equals("start")) {
            if (myFaction.isTotalWarWith(targetFaction.getName())) {
                ctx.getSource().m_81352_(Component.m_237113_("You are already at total war with this faction."));
                return 0;
            }
            // Proposals are stored on the receiving faction, keyed by the proposer's lowercase
            // name. Trace: A runs "start B", storing "a" on B with now+300,000. Within five
            // minutes B runs "start A", finds "a" in its own proposals, removes it, and both sides
            // record the war.
            Long proposalTime = myFaction.getTotalWarProposals().get(targetFaction.getName().toLowerCase());
            if (proposalTime != null && System.currentTimeMillis() < proposalTime) {
                myFaction.getTotalWarProposals().remove(targetFaction.getName().toLowerCase());
                myFaction.addTotalWar(targetFaction.getName());
                targetFaction.addTotalWar(myFaction.getName());
                ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("Total War has STARTED between " + myFaction.getName() + " and " + targetFaction.getName() + "!").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
            } else {
                // 300,000 ms is five minutes. Proposing again overwrites the stored time and
                // restarts the window.
                targetFaction.getTotalWarProposals().put(myFaction.getName().toLowerCase(), System.currentTimeMillis() + 300000L);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Total war proposal sent to " + targetFaction.getName() + ". They have 5 minutes to accept by typing /f totalwar start " + myFaction.getName()), true);
                // Only online members of the target are told; offline members get no message,
                // though the proposal stays stored.
                for (UUID memberUUID : targetFaction.getMembers()) {
                    ServerPlayer targetPlayer = ctx.getSource().m_81377_().m_6846_().m_11259_(memberUUID);
                    if (targetPlayer != null) {
                        targetPlayer.m_213846_(Component.m_237113_(myFaction.getName() + " has proposed a TOTAL WAR. Type /f totalwar start " + myFaction.getName() + " to accept.").m_130940_(ChatFormatting.RED));
                    }
                }
            }
        } else if (action.equals("end")) {
            if (!myFaction.isTotalWarWith(targetFaction.getName())) {
                ctx.getSource().m_81352_(Component.m_237113_("You are not at total war with this faction."));
                return 0;
            }
            // Ending mirrors starting, with a separate proposal map so a pending start and a
            // pending end don't clash.
            Long endProposalTime = myFaction.getTotalWarEndProposals().get(targetFaction.getName().toLowerCase());
            if (endProposalTime != null && System.currentTimeMillis() < endProposalTime) {
                myFaction.getTotalWarEndProposals().remove(targetFaction.getName().toLowerCase());
                myFaction.removeTotalWar(targetFaction.getName());
                targetFaction.removeTotalWar(myFaction.getName());
                ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("Total War has ENDED between " + myFaction.getName() + " and " + targetFaction.getName() + ".").m_130940_(ChatFormatting.GREEN), false);
            } else {
                targetFaction.getTotalWarEndProposals().put(myFaction.getName().toLowerCase(), System.currentTimeMillis() + 300000L);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Proposal to end total war sent to " + targetFaction.getName() + ". They have 5 minutes to accept."), true);
                for (UUID memberUUID : targetFaction.getMembers()) {
                    ServerPlayer targetPlayer = ctx.getSource().m_81377_().m_6846_().m_11259_(memberUUID);
                    if (targetPlayer != null) {
                        targetPlayer.m_213846_(Component.m_237113_(myFaction.getName() + " proposes to end the total war. Type /f totalwar end " + myFaction.getName() + " to accept.").m_130940_(ChatFormatting.YELLOW));
                    }
                }
            }
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid action. Use 'start' or 'end'."));
            return 0;
        }
        return 1;
    }

    /**
     * The colour name is uppercased and looked up among ChatFormatting constants; the constant
     * must also pass the same predicate used to build the valid-colour list.
     */
    private static int setColor(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());
        String colorName = StringArgumentType.getString(ctx, "color_name").toUpperCase();

        try {
            // valueOf throws IllegalArgumentException for an unknown name, handled below by
            // listing every constant that passes the predicate, in lowercase.
            ChatFormatting color = ChatFormatting.valueOf(colorName);
            // Entries that exist as constants but fail this predicate are refused with a short
            // message instead of the full list.
            if (!color.m_126664_()) {
                ctx.getSource().m_81352_(Component.m_237113_(colorName + " is not a valid color."));
                return 0;
            }
            faction.setColor(color);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Faction color changed to ").m_7220_(Component.m_237113_(colorName).m_130940_(color)), true);
            return 1;
        } catch (IllegalArgumentException e) {
            String validColors = Arrays.stream(ChatFormatting.values())
                    .filter(ChatFormatting::m_126664_)
                    .map(cf -> cf.m_126666_().toLowerCase())
                    .collect(Collectors.joining(", "));
            ctx.getSource().m_81352_(Component.m_237113_("Invalid color. Valid colors are: " + validColors));
            return 0;
        }
    }

    /**
     * Each faction may use this once. When the caller holds at least one egg, one is taken from
     * the first slot holding it, and the configured bonus is added to both maximum and current
     * power.
     */
    private static int useDragonEgg(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());

        if (faction.hasUsedDragonEgg()) {
            ctx.getSource().m_81352_(Component.m_237113_("Your faction has already used a Dragon Egg."));
            return 0;
        }

        ItemStack dragonEggStack = new ItemStack(Items.f_42104_);
        // The inventory is checked first, then one egg is taken from the first slot holding one;
        // m_36057_ would remove only this very stack, which the inventory never holds.
        if (player.m_150109_().m_36063_(dragonEggStack)) {
            // Slots are scanned in index order and only one item is removed, so a stack of several
            // eggs loses just one.
            for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
                if (player.m_150109_().m_8020_(slot).m_150930_(Items.f_42104_)) {
                    player.m_150109_().m_7407_(slot, 1);
                    break;
                }
            }

            // With a bonus of 10, max power 50 becomes 60 and addPower is called with 10. The flag
            // is set after, so a second call is refused up front.
            int bonus = FactionData.getConfig().dragonEggPowerBonus;
            faction.setMaxPower(faction.getMaxPower() + bonus);
            faction.addPower(bonus);
            faction.setHasUsedDragonEgg(true);

            ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_(faction.getName() + " has sacrificed the Dragon Egg! Their max power has increased by " + bonus + "!").m_130940_(ChatFormatting.LIGHT_PURPLE), false);
            return 1;
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("You do not have the Dragon Egg in your inventory."));
            return 0;
        }
    }

    /**
     * Disbands any faction by name with no check on the caller's own faction. The announcement
     * uses the stored name rather than the typed one.
     */
    private static int adminDisbandFaction(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String factionName = StringArgumentType.getString(ctx, "faction");
        Faction faction = FactionData.getFaction(factionName);
        if (faction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Faction not found."));
            return 0;
        }
        FactionData.disbandFaction(faction.getName());
        ctx.getSource().m_81377_().m_6846_().m_240416_(Component.m_237113_("Faction " + faction.getName() + " has been forcibly disbanded by an admin."), false);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Successfully disbanded " + faction.getName()), true);
        return 1;
    }

    /**
     * Claims the caller's chunk for the named zone faction. The chunk is taken from any previous
     * owner first, and the zone faction must already exist under that name.
     */
    private static int setZone(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String zoneName = StringArgumentType.getString(ctx, "zone");
        if (!zoneName.equalsIgnoreCase(FactionData.SAFE_ZONE_NAME) && !zoneName.equalsIgnoreCase(FactionData.WAR_ZONE_NAME)) {
            ctx.getSource().m_81352_(Component.m_237113_("Invalid zone type. Use 'SafeZone' or 'WarZone'."));
            return 0;
        }
        Faction zoneFaction = FactionData.getFaction(zoneName);
        if (zoneFaction == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Error: Could not find the " + zoneName + " faction."));
            return 0;
        }
        ChunkPos chunkPos = new ChunkPos(player.m_20183_());
        String chunkId = chunkPos.f_45578_ + "," + chunkPos.f_45579_;
        Faction previousOwner = FactionData.getFactionByChunk(chunkPos);
        // The previous owner's claim is removed before the zone claims the chunk, so the chunk is
        // in only one faction's claim set.
        if (previousOwner != null) {
            if (previousOwner.equals(zoneFaction)) {
                ctx.getSource().m_81352_(Component.m_237113_("This chunk is already claimed by " + zoneFaction.getName()));
                // Returns 1 when the chunk already belongs to that zone, since nothing needs
                // changing.
                return 1;
            }
            previousOwner.unclaimChunk(chunkId);
        }
        zoneFaction.claimChunk(chunkId);
        ctx.getSource().m_288197_(() -> Component.m_237113_("This chunk has been claimed as " + zoneFaction.getName() + "."), true);
        return 1;
    }

    /**
     * Releases the caller's chunk only when a zone faction owns it; chunks of ordinary factions or
     * unowned chunks are refused.
     */
    private static int unsetZone(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ChunkPos chunkPos = new ChunkPos(player.m_20183_());
        Faction currentOwner = FactionData.getFactionByChunk(chunkPos);
        if (currentOwner == null || (!currentOwner.getName().equalsIgnoreCase(FactionData.SAFE_ZONE_NAME) && !currentOwner.getName().equalsIgnoreCase(FactionData.WAR_ZONE_NAME))) {
            ctx.getSource().m_81352_(Component.m_237113_("This chunk is not a SafeZone or WarZone."));
            return 0;
        }
        String chunkId = chunkPos.f_45578_ + "," + chunkPos.f_45579_;
        String zoneName = currentOwner.getName();
        currentOwner.unclaimChunk(chunkId);
        ctx.getSource().m_288197_(() -> Component.m_237113_("This chunk is no longer part of " + zoneName + "."), true);
        return 1;
    }

    /**
     * Adds or removes access permissions on the caller's faction for one player or faction target,
     * for one permission type or all of them. With "all" each type is handled on its own, so a
     * refused type is reported and skipped while the rest still go through.
     */
    private static int manageAccess(CommandContext<CommandSourceStack> ctx, String action, boolean hasTime) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        Faction adminFaction = FactionData.getFactionByPlayer(ctx.getSource().m_81375_().m_20148_());

        // The "target_player" argument only exists on the player branch; its absence means the faction branch was used
        String targetType;
        // Brigadier throws IllegalArgumentException when asked for an argument the parsed command
        // lacks. "target_player" exists only on the player branch, so that exception marks the
        // faction branch.
        try {
            EntityArgument.m_91474_(ctx, "target_player");
            targetType = "player";
        } catch (IllegalArgumentException e) {
            targetType = "faction";
        }

        AccessPermission.TargetType typeEnum = AccessPermission.TargetType.valueOf(targetType.toUpperCase());
        String targetId;
        String targetName;

        if (typeEnum == AccessPermission.TargetType.PLAYER) {
            ServerPlayer targetPlayer = EntityArgument.m_91474_(ctx, "target_player");
            targetId = targetPlayer.m_20148_().toString();
            targetName = targetPlayer.m_7755_().getString();
        } else {
            targetName = StringArgumentType.getString(ctx, "target_faction");
            Faction targetFaction = FactionData.getFaction(targetName);
            // A faction target must exist and must not be the caller's own faction.
            if (targetFaction == null || targetFaction.equals(adminFaction)) {
                ctx.getSource().m_81352_(Component.m_237113_("Invalid target faction."));
                return 0;
            }
            // Faction targets are stored by faction name and player targets by UUID string;
            // listAccess relies on this to parse player ids back into UUIDs.
            targetId = targetFaction.getName();
        }

        // Uppercasing lets "containers" match the CONTAINERS constant; any name that is not a
        // constant fails valueOf and is refused.
        String permString = StringArgumentType.getString(ctx, "access_type").toUpperCase();
        List<AccessPermission.PermissionType> permsToModify = new ArrayList<>();
        if (permString.equalsIgnoreCase("ALL")) {
            permsToModify.addAll(Arrays.asList(AccessPermission.PermissionType.values()));
        } else {
            try {
                permsToModify.add(AccessPermission.PermissionType.valueOf(permString));
            } catch (IllegalArgumentException e) {
                ctx.getSource().m_81352_(Component.m_237113_("Invalid access type. Use: containers, break, place, interact, or all."));
                return 0;
            }
        }

        for (AccessPermission.PermissionType permType : permsToModify) {
            if (action.equals("add")) {
                // -1 marks permanent access; listAccess prints "(Permanent)" for exactly that
                // value.
                long expiration = -1;
                String timeInfo;
                if (hasTime) {
                    final int minutes = IntegerArgumentType.getInteger(ctx, "time");
                    // A time of 0 means permanent, just like giving no time, and is allowed only
                    // when permanent access is enabled in the config.
                    if (minutes > 0) {
                        int maxMinutes = 0;
                        switch (permType) {
                            case CONTAINERS: maxMinutes = FactionData.getConfig().maxAccessTimeContainers; break;
                            case BREAK: maxMinutes = FactionData.getConfig().maxAccessTimeBreak; break;
                            case PLACE: maxMinutes = FactionData.getConfig().maxAccessTimePlace; break;
                            case INTERACT: maxMinutes = FactionData.getConfig().maxAccessTimeInteract; break;
                        }
                        // A configured maximum of 0 means no cap. With a 60-minute cap, asking for
                        // 90 skips this type only, via continue.
                        if (maxMinutes > 0 && minutes > maxMinutes) {
                            ctx.getSource().m_81352_(Component.m_237113_("The maximum time for " + permType.name().toLowerCase() + " access is " + maxMinutes + " minutes."));
                            continue;
                        }
                        // 30 minutes gives an expiry of now plus 1,800,000 ms.
                        expiration = System.currentTimeMillis() + (minutes * 60 * 1000L);
                        timeInfo = "for " + minutes + " minute(s)";
                    } else {
                        if (!FactionData.getConfig().allowPermanentAccess) {
                            ctx.getSource().m_81352_(Component.m_237113_("Permanent access is disabled. Please provide a time in minutes greater than 0."));
                            continue;
                        }
                        timeInfo = "permanently";
                    }
                } else {
                    if (!FactionData.getConfig().allowPermanentAccess) {
                        ctx.getSource().m_81352_(Component.m_237113_("Permanent access is disabled. Please provide a time in minutes."));
                        continue;
                    }
                    timeInfo = "permanently";
                }
                // The lambda for the feedback message needs an effectively final copy of the time
                // text.
                final String finalTimeString = timeInfo;
                AccessPermission permission = new AccessPermission(targetId, typeEnum, permType, expiration);
                adminFaction.addPermission(permission);
                ctx.getSource().m_288197_(() -> Component.m_237113_("Granted " + targetName + " access to " + permType.name().toLowerCase() + " " + finalTimeString + "."), true);
            } else {
                // Removal builds a probe permission with -1 as its expiry; whether it matches a
                // stored grant is decided by Faction.removePermission.
                AccessPermission permissionToRemove = new AccessPermission(targetId, typeEnum, permType, -1);
                if (adminFaction.removePermission(permissionToRemove)) {
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Removed " + permType.name().toLowerCase() + " access for " + targetName + "."), true);
                } else {
                    ctx.getSource().m_81352_(Component.m_237113_(targetName + " does not have that access permission."));
                }
            }
        }
        // Returns 1 even when every type was skipped or not found; the individual messages report
        // what happened.
        return 1;
    }

    /**
     * Lists every stored permission of the caller's faction with its target, type and remaining
     * time. Expired entries are still listed, marked "(Expired)".
     */
    private static int listAccess(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!checkAdmin(ctx.getSource())) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        Faction faction = FactionData.getFactionByPlayer(player.m_20148_());

        player.m_213846_(Component.m_237113_("--- Granted Access Permissions ---").m_130940_(ChatFormatting.GOLD));
        if (faction.getPermissions().isEmpty()) {
            player.m_213846_(Component.m_237113_("No special access permissions granted.").m_130940_(ChatFormatting.GRAY));
            return 1;
        }
        for (AccessPermission perm : faction.getPermissions()) {
            String targetName;
            if (perm.getTargetType() == AccessPermission.TargetType.PLAYER) {
                // Player targets hold UUID strings written by manageAccess, so parsing them back
                // gives the id for the name lookup.
                targetName = "Player: " + FactionData.getPlayerName(UUID.fromString(perm.getTargetId()));
            } else {
                targetName = "Faction: " + perm.getTargetId();
            }
            String timeString;
            if (perm.getExpirationTimestamp() == -1) {
                timeString = " (Permanent)";
            } else {
                // 90,500 ms left gives 90 s, shown as "1m 30s remaining"; zero or less shows
                // "(Expired)".
                long remainingSeconds = (perm.getExpirationTimestamp() - System.currentTimeMillis()) / 1000;
                if (remainingSeconds <= 0) {
                    timeString = " (Expired)";
                } else {
                    long minutes = remainingSeconds / 60;
                    long seconds = remainingSeconds % 60;
                    timeString = " (" + minutes + "m " + seconds + "s remaining)";
                }
            }
            player.m_213846_(
                    Component.m_237113_("- " + targetName).m_130940_(ChatFormatting.YELLOW)
                            .m_7220_(Component.m_237113_(" | Type: " + perm.getPermissionType().name().toLowerCase()).m_130940_(ChatFormatting.WHITE))
                            .m_7220_(Component.m_237113_(timeString).m_130940_(ChatFormatting.GRAY))
            );
        }
        return 1;
    }
}
