package io.github.gardadex.bloodfeud;

import io.github.gardadex.bloodfeud.client.FeudClient;
import io.github.gardadex.bloodfeud.client.ScarLayer;
import io.github.gardadex.bloodfeud.game.Bridge;
import io.github.gardadex.bloodfeud.game.Effects;
import io.github.gardadex.bloodfeud.game.FeudCommand;
import io.github.gardadex.bloodfeud.game.Ledger;
import io.github.gardadex.bloodfeud.game.Live;
import io.github.gardadex.bloodfeud.game.Screens;
import io.github.gardadex.lib.Loader;
import io.github.gardadex.lib.Net;
import io.github.gardadex.lib.ServerEvents;

import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Blood Feud: a mob that keeps landing hits on you and survives the fight rises as a Brute.
 *
 * <p>Shared Minecraft entrypoint: loads the config and wires server events, networking
 * and commands to {@link Live}, {@link Effects}, {@link Screens}, {@link FeudCommand}
 * and {@link Bridge}.</p>
 */
public final class BloodFeud {
    public static final String MOD_ID = "bloodfeud";
    public static final Logger LOG = LoggerFactory.getLogger(MOD_ID);
    /**
     * Starts as a file-less default instance, so config() is never null before init and save()
     * writes nothing until load has set a file.
     */
    private static Config config = new Config();

    private BloodFeud() {}

    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    public static void init() {
        Loader loader = Loader.get();
        // Loaded before any handler is registered, so the first events already read the file's
        // values.
        config = Config.load(loader.configDir().resolve(MOD_ID + ".properties"));
        ServerEvents.onTick(server -> Live.get(server).tick());
        ServerEvents.onStopped(server -> Live.stopped());
        ServerEvents.onEntityLoad((entity, level) -> Live.get(level.method_8503()).onEntityLoad(entity));
        ServerEvents.onDeath((entity, source) -> {
            // Deaths where method_5682 returns null are skipped rather than looked up in Live.
            if (entity.method_5682() != null) Live.get(entity.method_5682()).onDeath(entity, source);
        });

        // Effects decides which damage a target ignores and how the rest is handled.
        ServerEvents.onIgnoreDamage((target, source, amount) -> Effects.immune(target, source));
        ServerEvents.onDamage(Effects::damage);
        ServerEvents.onUseItem((player, hand, stack) -> {
            if (!Ledger.is(stack)) return false;
            Live live = Live.get(player.field_13995);
            if (Screens.open(live, player, "ledger", "")) return true; // the ledger screen opened: use consumed
            Ledger.refresh(live, player, stack); // otherwise refresh the book itself
            // A refresh leaves the use unconsumed.
            return false;
        });
        Net.toClient(Screens.SHOW, tag -> FeudClient.show(tag));
        Net.toClient(Screens.SCARS, tag -> ScarLayer.receive(tag));
        // The client names the screen and the focus; both go to Screens.open as sent.
        Net.toServer(Screens.ASK, (player, tag) -> Screens.open(Live.get(player.field_13995), player,
            tag.method_10558("open"), tag.method_10558("focus")));
        ServerEvents.onRegisterCommands((dispatcher, context, selection) -> {
            FeudCommand.register(dispatcher);
            Bridge.register(dispatcher);
        });
        LOG.info("{} loaded on {}", MOD_ID, loader.name());
    }

    public static Config config() {
        return config;
    }

    /** Persists the camp-building toggle and tells the running game, if any, about the change. */
    public static void setBuildCamps(boolean enabled) {
        config.buildCamps = enabled;
        config.save();
        // The toggle is saved even with no running game; Live.current() is null then, and only the
        // file changes.
        Live live = Live.current();
        if (live != null) live.onBuildCampsChanged(enabled);
    }

    /** Persists the strategy toggle and tells the running game, if any, about the change. */
    public static void setStrategy(boolean enabled) {
        config.strategy = enabled;
        config.save();
        Live live = Live.current();
        if (live != null) live.onStrategyChanged();
    }
}
