package io.github.gardadex.bloodfeud;

import io.github.gardadex.bloodfeud.feud.strategy.Tuning;
import io.github.gardadex.mcmods.lib.PropertiesFile;

import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/** The {@code bloodfeud.properties} file: tuning knobs, each with a note explaining it, rewritten on each load. */
public final class Config {
    public int hitsToRise = 3;
    public int riseCooldownSeconds = 90;
    public int encounterCooldownSeconds = 150;
    public int encounterChancePercent = 25;
    public int spawnSafeRadius = 48;
    public int maxActiveBrutes = 12;
    /** Cap on packs in a world; when there are more, the oldest far-away pack no one has met fades. */
    public int maxPacks = 64;
    public boolean announceNews = true;
    /** Show Brute sightings and falls as a screen title. Off: chat line only. */
    public boolean showTitles = true;
    /** Language: {@code auto} follows each player's game language (Portuguese, English for the rest), or en_us / pt_pt for everyone. */
    public String language = "auto";
    /** Give each player a Feud Ledger the first time a Brute finds them. */
    public boolean giveLedger = true;
    /** A Brute that kills a player takes their best weapon and armor, fights with them, and drops them when killed. */
    public boolean takeGear = true;
    /** Master switch for the world-building side: packs raise camps that grow into outposts / strongholds / towns. */
    public boolean buildCamps = true;
    /** Blocks per minute each builder places (1 to 1200). */
    public int campBlocksPerMinute = 60;
    /** A pack withdraws between these many blocks from where it was fought and makes its home there. */
    public int retreatMinDistance = 150;
    public int retreatMaxDistance = 400;
    /** How far from its home, in blocks, a pack patrols: a patrol can find you anywhere in that ground. */
    public int patrolRange = 500;
    /** Chance, per 10-second check once the cooldown is over, that a pack's patrol finds a player in its ground. */
    public int patrolChancePercent = 20;
    /** A mob that rises as a Brute walks off and is gone within this many seconds (3 to 120). */
    public int risenLeaveSeconds = 20;
    /** Seconds after a risen mob is gone before it can turn up again. */
    public int risenRestSeconds = 300;
    /** The strategic layer (raid, pact, kneel, trade: the packs deciding their night, with stores and memory). */
    public boolean strategy = true;
    /** Work the strategic layer's decisions out off the server thread, applied a tick later. */
    public boolean strategyAsync = false;
    /** Territory: packs hold chunks that grow over the land, held back by terrain and stronger neighbours; off keeps a radius. */
    public boolean territory = true;
    /** Sieges: mobs a pack sends after you break through blocks in their way when they can't reach you. */
    public boolean sieges = false;
    /** Strategic-layer tuning, the keys of Tuning.defaults() under the tuning prefix. */
    public final Tuning tuning = Tuning.defaults();
    /**
     * Null for an instance made with new; only load sets it, so save() on such an instance writes
     * nothing.
     */
    private Path file;

    /**
     * Builds a fresh instance rather than updating the current one; a key missing from the file
     * keeps the field's declared default.
     */
    static Config load(Path file) {
        Config c = new Config();
        c.file = file;
        // A read failure is reported through this callback as a warning.
        Properties p = PropertiesFile.read(file, (f, ex) -> BloodFeud.LOG.warn("Couldn't read {}: {}", f, ex.toString()));
        // Clamped to 1..50: hitsToRise=0 loads as 1, hitsToRise=80 as 50.
        c.hitsToRise = Math.max(1, Math.min(50, PropertiesFile.integer(p, "hitsToRise", c.hitsToRise)));
        c.riseCooldownSeconds = Math.max(0, PropertiesFile.integer(p, "riseCooldownSeconds", c.riseCooldownSeconds));
        c.encounterCooldownSeconds = PropertiesFile.integer(p, "encounterCooldownSeconds", c.encounterCooldownSeconds);
        c.encounterChancePercent = PropertiesFile.integer(p, "encounterChancePercent", c.encounterChancePercent);
        c.spawnSafeRadius = PropertiesFile.integer(p, "spawnSafeRadius", c.spawnSafeRadius);
        c.maxActiveBrutes = PropertiesFile.integer(p, "maxActiveBrutes", c.maxActiveBrutes);
        // At least one pack; there is no upper limit.
        c.maxPacks = Math.max(1, PropertiesFile.integer(p, "maxPacks", c.maxPacks));
        c.announceNews = PropertiesFile.bool(p, "announceNews", c.announceNews);
        c.showTitles = PropertiesFile.bool(p, "showTitles", c.showTitles);
        // Trimmed and lowercased first, so " EN_US " matches; any other value, empty included,
        // falls back to auto.
        String lang = p.getProperty("language", c.language).trim().toLowerCase(Locale.ROOT);
        c.language = lang.equals("en_us") || lang.equals("pt_pt") ? lang : "auto";
        c.giveLedger = PropertiesFile.bool(p, "giveLedger", c.giveLedger);
        c.takeGear = PropertiesFile.bool(p, "takeGear", c.takeGear);
        c.buildCamps = PropertiesFile.bool(p, "buildCamps", c.buildCamps);
        // Clamped to 1..1200, the range the field's note gives.
        c.campBlocksPerMinute = Math.max(1, Math.min(1200, PropertiesFile.integer(p, "campBlocksPerMinute", c.campBlocksPerMinute)));
        // Must run before the max line: the max is clamped against this already-clamped minimum.
        c.retreatMinDistance = Math.max(0, Math.min(1500, PropertiesFile.integer(p, "retreatMinDistance", c.retreatMinDistance)));
        // The max never falls below the min: min 300 with max 200 loads as 300..300, and anything
        // over 1500 becomes 1500.
        c.retreatMaxDistance = Math.max(c.retreatMinDistance, Math.min(1500, PropertiesFile.integer(p, "retreatMaxDistance", c.retreatMaxDistance)));
        c.patrolRange = Math.max(0, Math.min(2000, PropertiesFile.integer(p, "patrolRange", c.patrolRange)));
        c.patrolChancePercent = Math.max(0, Math.min(100, PropertiesFile.integer(p, "patrolChancePercent", c.patrolChancePercent)));
        // Kept within 3..120 as documented; risenLeaveSeconds=1 loads as 3.
        c.risenLeaveSeconds = Math.max(3, Math.min(120, PropertiesFile.integer(p, "risenLeaveSeconds", c.risenLeaveSeconds)));
        // No upper limit; negatives become 0.
        c.risenRestSeconds = Math.max(0, PropertiesFile.integer(p, "risenRestSeconds", c.risenRestSeconds));
        c.strategy = PropertiesFile.bool(p, "strategy", c.strategy);
        c.strategyAsync = PropertiesFile.bool(p, "strategyAsync", c.strategyAsync);
        c.territory = PropertiesFile.bool(p, "territory", c.territory);
        c.sieges = PropertiesFile.bool(p, "sieges", c.sieges);
        // Every key starting with tuning. goes to Tuning with the prefix stripped: tuning.x=2
        // calls set("x", 2.0). A false return or a value that is not a number is logged and the
        // key skipped, so its default stays.
        for (String key : p.stringPropertyNames()) {
            if (!key.startsWith("tuning.")) continue;
            String name = key.substring("tuning.".length());
            try {
                if (!c.tuning.set(name, Double.parseDouble(p.getProperty(key).trim()))) {
                    BloodFeud.LOG.warn("Blood Feud: unknown setting {} in {}", key, file);
                }
            } catch (NumberFormatException e) {
                BloodFeud.LOG.warn("Blood Feud: {} in {} is not a number", key, file);
            }
        }
        // The save also writes clamped values back, so hitsToRise=80 reappears in the file as 50,
        // and language=xx as auto.
        c.save(); // rewrite so new defaults appear in the file
        return c;
    }

    /** Writes the current values back to the file; does nothing without one. */
    public void save() {
        if (file == null) return;
        // Placeholders and the formatted arguments pair up by position: a new setting needs its %d
        // or %b line and its argument at the same place, or the file gets shifted values or
        // formatting throws.
        String text = """
            # Blood Feud settings. Delete a line to get its default back.

            # A mob that lands this many hits on you, takes a hit from you, and is still standing 10 seconds later
            # rises as a Brute (1 to 50). Only its own fight counts. (Replaces killsToRise.)
            hitsToRise=%d
            # Seconds after a mob rises because of you before another can (keeps busy nights from flooding the world).
            riseCooldownSeconds=%d
            # Seconds between one player's encounters with Brutes, at least.
            encounterCooldownSeconds=%d
            # Chance (percent) a lone Brute nearby shows up at each 10-second check once the cooldown is over.
            encounterChancePercent=%d
            # No Brute shows up this close (in blocks) to the world spawn.
            spawnSafeRadius=%d
            # Most Brute mobs in the world at once, all players together.
            maxActiveBrutes=%d
            # Most packs in a world. When there are more, the oldest far-away pack no one has met fades.
            maxPacks=%d
            # Tell players what the packs near them did each night.
            announceNews=%b
            # Show a Brute's name across the middle of the screen when it finds you or falls.
            # false keeps the screen clear and says the same in chat.
            showTitles=%b
            # The language Blood Feud speaks: auto (each player's game language; Portuguese for any Portuguese,
            # English for the rest), en_us or pt_pt for everyone.
            language=%s
            # Hand each player a Feud Ledger (a book about the packs they know) the first time a Brute finds them.
            giveLedger=%b
            # A Brute that kills you takes your best weapon and your armor, fights with them, and drops them when you kill it.
            # (Not with the keepInventory game rule.)
            takeGear=%b
            # Packs build camps that grow into outposts, strongholds and towns as they grow stronger.
            buildCamps=%b
            # Pack mobs build their settlements in front of you (out of sight, they're built off screen).
            # Blocks each builder places a minute (1 to 1200).
            campBlocksPerMinute=%d
            # A pack doesn't settle where you fought it: it withdraws this many blocks (from the min to the max)
            # and makes its home and camp there. Packs that already have a home keep it.
            retreatMinDistance=%d
            retreatMaxDistance=%d
            # How far from its home (in blocks) a pack patrols. A patrol can find you anywhere in that ground.
            patrolRange=%d
            # Chance (percent) a pack's patrol finds you in its ground at each 10-second check once the cooldown is
            # over. A patrol with a Brute that is hunting you always does.
            patrolChancePercent=%d
            # A mob that rises as a Brute walks off and is gone within this many seconds (3 to 120).
            risenLeaveSeconds=%d
            # Seconds after it is gone before it can turn up again.
            risenRestSeconds=%d

            # Packs weigh what to do each night (raid, swear a pact, kneel, trade), keep stores of food, water,
            # stone and ore from their ground, and remember each other and you. false plays the original feud.
            strategy=%b
            # Work the packs' decisions out away from the server thread (applied a tick later).
            strategyAsync=%b
            # Packs hold their ground as chunks that grow over the land, along valleys and coasts, held back by
            # mountains, rivers and stronger neighbours, with markers at their borders. false keeps a radius.
            territory=%b
            # Sieges (off unless you turn them on). The mobs a pack sends after you break through the blocks in
            # their way when they can't reach you: wood, glass and stone for a camp's pack, deepslate for an
            # Outpost's, iron for a Stronghold's, anything short of obsidian for a Town's. Blocks drop as if mined. They never
            # break chests or anything else that holds something, and do nothing with the mobGriefing game rule
            # off. Stronger packs also send bigger patrols, and from a Stronghold up a creeper comes along and
            # blows itself up at your wall (an explosion does break chests, and spills what was in them).
            sieges=%b

            # Strategic layer tuning (advanced). Every number the packs decide by; see the Blood Feud README.
            """.formatted(hitsToRise, riseCooldownSeconds, encounterCooldownSeconds, encounterChancePercent,
            spawnSafeRadius, maxActiveBrutes, maxPacks, announceNews, showTitles, language, giveLedger, takeGear,
            buildCamps, campBlocksPerMinute, retreatMinDistance, retreatMaxDistance, patrolRange,
            patrolChancePercent, risenLeaveSeconds, risenRestSeconds, strategy, strategyAsync, territory, sieges);
        StringBuilder tuned = new StringBuilder(text);
        // Tuning lines come after the fixed text, each with the tuning. prefix that load looks
        // for, so they read back on the next load.
        for (Map.Entry<String, Double> e : tuning.values().entrySet()) {
            double v = e.getValue();
            // Whole values under 1e9 are written without a fraction: 3.0 as 3, 2.5 as 2.5. The
            // bound keeps the long cast exact; larger whole values use Double.toString, e.g.
            // 1.0E10. Both forms parse back with Double.parseDouble.
            tuned.append("tuning.").append(e.getKey()).append('=')
                .append(v == Math.rint(v) && Math.abs(v) < 1e9 ? Long.toString((long) v) : Double.toString(v))
                .append('\n');
        }
        text = tuned.toString();
        // A write failure is only logged; the values in memory stay as set.
        PropertiesFile.writeText(file, text, (f, ex) -> BloodFeud.LOG.warn("Couldn't write {}: {}", f, ex.toString()));
    }
}
