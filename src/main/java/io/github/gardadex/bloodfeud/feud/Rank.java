package io.github.gardadex.bloodfeud.feud;

/** The ranks a brute can hold, each with its display title. */
public enum Rank {
    BRUTE("Brute"),
    BOSS("Boss"),
    KING("King");

    /**
     * English display text; other languages are handled elsewhere.
     */
    public final String title;

    Rank(String title) { this.title = title; }
}
