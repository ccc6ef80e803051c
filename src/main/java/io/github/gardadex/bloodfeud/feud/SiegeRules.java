package io.github.gardadex.bloodfeud.feud;

/**
 * The rules of pack sieges: which blocks count as breakable, how long a block takes to
 * break, and which blocks to clear to get through. The rules depend only on the hardness
 * number and the tier (clamped to 1..4).
 */
public final class SiegeRules {
    private SiegeRules() {}

    /** The hardest material a siege can knock out at that tier. */
    public static float maxHardness(int tier) {
        // Tiers are clamped, so 0 or less acts as 1 and anything above 4 acts as 4.
        return switch (Math.max(1, Math.min(4, tier))) {
            case 1 -> 2.0f;
            case 2 -> 3.5f;
            case 3 -> 5.0f;
            default -> 30.0f;
        };
    }

    /** Whether a block may be broken: not above the tier's hardness cap, not negative
     *  (unbreakable), not holding something, and not a liquid. */
    public static boolean breakable(float hardness, boolean holdsSomething, boolean liquid, int tier) {
        // Negative hardness marks an unbreakable block.
        return !holdsSomething && !liquid && hardness >= 0f && hardness <= maxHardness(tier);
    }

    /** Ticks to break a block of the given hardness; speed grows 15% per tier, at least 20 ticks. */
    public static int ticksToBreak(float hardness, int tier) {
        double speed = 1.0 + 0.15 * (Math.max(1, Math.min(4, tier)) - 1);
        // Tier 1 with hardness 2.0 takes 60 ticks. Tier 4 is 1.45 times as fast, so the same block
        // takes 41. Zero hardness counts as 0.1, giving 3, and the floor raises that to 20.
        return Math.max(20, (int) Math.round(Math.max(0.1f, hardness) * 30.0f / speed));
    }

    /**
     * Block offsets to clear for a step of {@code (sx, sz)} with height difference {@code dy}
     * to the target: straight down when not moving sideways and the target is well below,
     * head room and the step up when it is well above, three blocks down the step when it is
     * well below, and a two-high gap otherwise.
     */
    public static int[][] wayThrough(int sx, int sz, double dy) {
        // Within 1.5 blocks of height with no sideways step, nothing is cleared.
        if (sx == 0 && sz == 0) return dy < -1.5 ? new int[][]{{0, -1, 0}} : new int[0][];
        // The block above its own head is cleared first so it can rise onto the step.
        if (dy > 1.5) return new int[][]{{0, 2, 0}, {sx, 2, sz}, {sx, 1, sz}};
        if (dy < -1.5) return new int[][]{{sx, 1, sz}, {sx, 0, sz}, {sx, -1, sz}};
        return new int[][]{{sx, 1, sz}, {sx, 0, sz}};
    }

    /**
     * One horizontal step toward {@code (dx, dz)} along the dominant axis, or along the other
     * axis when {@code other}.
     *
     * @return {@code sx, sz} in {-1,0,1}, or 0/0 when the target is within 0.8 on both axes
     */
    public static int[] step(double dx, double dz, boolean other) {
        // close enough on both axes: no step
        if (Math.abs(dx) < 0.8 && Math.abs(dz) < 0.8) return new int[]{0, 0};
        // On a tie, the X axis counts as dominant.
        boolean alongX = Math.abs(dx) >= Math.abs(dz);
        if (other) alongX = !alongX;
        // With other set, the chosen axis may have no distance at all. dx = 5, dz = 0 then gives
        // {0, 0} even though the target is far.
        int sx = alongX ? (int) Math.signum(dx) : 0;
        int sz = alongX ? 0 : (int) Math.signum(dz);
        return new int[]{sx, sz};
    }
}
