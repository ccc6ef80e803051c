package io.github.gardadex.bloodfeud.game;

import io.github.gardadex.bloodfeud.BloodFeud;
import io.github.gardadex.bloodfeud.feud.Lang;

import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Which language a given player reads, and splicing a {@link class_2561} into a line wherever the
 * {@link #MARK} appears.
 */
public final class Langs {
    /** Marks the spot in a line where another text is spliced in. */
    public static final String MARK = "\u0007";

    private Langs() {}

    /** The language a player reads. A fixed setting wins; {@code auto} follows the client's language. */
    public static Lang of(class_3222 player) {
        String set = BloodFeud.config().language;
        if (!"auto".equals(set)) return Lang.of(set);
        return Lang.of(player == null ? null : player.method_53823().comp_1951());
    }

    /** The language of whoever sent a command; sources that aren't players are treated as no player. */
    public static Lang of(class_2168 source) {
        return source != null && source.method_9228() instanceof class_3222 player
                ? of(player) : of((class_3222) null);
    }

    /** Splits the text at each {@link #MARK} and puts {@code insert} in every gap. */
    public static class_5250 with(String text, class_2561 insert) {
        class_5250 out = class_2561.method_43473();
        String[] parts = text.split(MARK, -1);
        for (int i = 0; i < parts.length; i++) {
            if (!parts[i].isEmpty()) out.method_27693(parts[i]);
            if (i < parts.length - 1) out.method_10852(insert);
        }
        return out;
    }

    /** One language for everyone online: with {@code auto}, Portuguese only if more players read it
     *  than not (a tie gives English). */
    public static Lang shared(MinecraftServer server) {
        String set = BloodFeud.config().language;
        if (!"auto".equals(set)) return Lang.of(set);
        int pt = 0, other = 0;
        if (server != null && server.method_3760() != null)
            for (class_3222 player : server.method_3760().method_14571())
                if (Lang.of(player.method_53823().comp_1951()).portuguese()) pt++; else other++;
        return pt > other ? Lang.of("pt_pt") : Lang.english();
    }
}
