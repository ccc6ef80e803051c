package io.github.gardadex.bloodfeud.feud;

import java.util.Locale;

/**
 * A permanent mark from a specific way of nearly dying. Each carries an
 * epithet, a trait it hardens and a trait it haunts (either may be null).
 */
public enum Scar {
    BURNED  ("the Charred",      Trait.FIREPROOF, Trait.FEARS_FIRE),
    BROKEN  ("Broke-Leg",        Trait.UNSHAKABLE, null),
    BLASTED ("Half-Blown",       Trait.UNSHAKABLE, null),
    PIERCED ("Pin-Cushion",      Trait.ARROWPROOF, null),
    /**
     * DROWNED hardens and haunts nothing; both trait fields may be null.
     */
    DROWNED ("the Twice-Drowned",null, null),
    CUT     ("Stitch-Face",      Trait.WATCHFUL, null),
    MAULED  ("Wolf-Chewed",      null, Trait.FEARS_WOLVES);

    public final String epithet;
    public final Trait hardened;
    public final Trait haunted;

    Scar(String epithet, Trait hardened, Trait haunted) {
        this.epithet = epithet;
        this.hardened = hardened;
        this.haunted = haunted;
    }

    /**
     * The lower-case name, e.g. "burned", forms the book pool key "epithets.scar.<key>".
     */
    public String key() { return name().toLowerCase(Locale.ROOT); }

    public static Scar byKey(String key) {
        // Matching is case-sensitive, so "BURNED" finds nothing. Unknown keys return null.
        for (Scar s : values()) if (s.key().equals(key)) return s;
        return null;
    }
}
