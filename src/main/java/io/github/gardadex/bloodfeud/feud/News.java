package io.github.gardadex.bloodfeud.feud;

import java.util.List;
import java.util.UUID;

/** A feud happening, narrated to the world. */
public record News(News.Kind kind, String text, String dimension, int x, int z,
                   List<UUID> brutes, Msg msg) {
    /** Plain text only, no structured message. */
    public News(Kind kind, String text, String dimension, int x, int z, List<UUID> brutes) {
        // Without a Msg, text(Lang) returns this plain text for every language.
        this(kind, text, dimension, x, z, brutes, null);
    }

    /** The line in a specific viewer's language. */
    public String text(Lang lang) {
        return msg == null ? text : msg.render(lang);
    }

    public enum Kind {
        ROSE, FORMED, JOINED, GREW, SETTLED, CHALLENGE, RAID, SWALLOWED,
        CROWNED, SPLIT, RETURNED, HUNTING, FADED, PACT, TRADE
    }
}
