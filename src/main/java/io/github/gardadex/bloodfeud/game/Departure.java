package io.github.gardadex.bloodfeud.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1308;
import net.minecraft.class_1352;
import net.minecraft.class_1355;
import net.minecraft.class_4140;

/**
 * A mob that is leaving has the controls of its goal selectors switched off and its anger cleared;
 * release turns back on only the controls that were switched off here.
 */
final class Departure {

    /** Scoreboard tag marking a mob that is leaving. */
    static final String TAG = "bloodfeud.departing";

    /** Brain memories cleared so the mob forgets whom it was after. */
    private static final List<class_4140> ANGER = List.of(
            class_4140.field_22355, class_4140.field_22333, class_4140.field_25361,
            class_4140.field_18451, class_4140.field_18452, class_4140.field_30243);
    /**
     * The only controls hold switches off and release turns back on.
     */
    private static final class_1352.class_4134[] FLAGS = {
            class_1352.class_4134.field_18405, class_1352.class_4134.field_18406, class_1352.class_4134.field_18408};

    /** Per selector, the controls that were still on before the hold, so only those come back on. */
    record Held(List<EnumSet<class_1352.class_4134>> ours) {}

    private Departure() {}

    /**
     * A null entity is never departing.
     */
    static boolean departing(class_1297 entity) {
        return entity != null && entity.method_5752().contains(TAG);
    }

    /** Stop a mob deciding anything but that it is leaving: goals that were already off stay off. */
    static Held hold(class_1308 mob) {
        mob.method_5780(TAG);
        List<EnumSet<class_1352.class_4134>> ours = new ArrayList<>();
        for (class_1355 selector : selectors(mob)) {
            // Null means the disabled controls couldn't be read; then all three count as ours, and
            // release turns all three back on.
            EnumSet<class_1352.class_4134> off = disabled(selector);
            EnumSet<class_1352.class_4134> mine = EnumSet.noneOf(class_1352.class_4134.class);
            for (class_1352.class_4134 flag : FLAGS) {
                if (off == null || !off.contains(flag)) {
                    mine.add(flag);
                }
            }
            // One entry per selector, in the order selectors() returns, which release relies on to
            // pair them by index.
            ours.add(mine);
        }
        Held held = new Held(ours);
        // Switches off every control, including ones that were already off; held only decides what
        // comes back.
        suppress(mob, held);
        return held;
    }

    /** Switches off the controls of every goal selector and calms the mob. */
    static void suppress(class_1308 mob, Held held) {
        for (class_1355 selector : selectors(mob)) {
            for (class_1352.class_4134 flag : FLAGS) {
                selector.method_6274(flag);
            }
        }
        calm(mob);
    }

    static void release(class_1308 mob, Held held) {
        if (!mob.method_5738(TAG) || held == null) {
            return;
        }
        List<class_1355> selectors = selectors(mob);
        // Stops at the shorter list, so a mob whose selector count differs from hold time doesn't
        // throw.
        for (int i = 0; i < selectors.size() && i < held.ours().size(); i++) {
            for (class_1352.class_4134 flag : held.ours().get(i)) {
                selectors.get(i).method_6273(flag);
            }
        }
    }

    /** Drops the mob's target and its anger memories. */
    static void calm(class_1308 mob) {
        mob.method_5980(null);
        for (class_4140<?> memory : ANGER) {
            mob.method_18868().method_18875(memory);
        }
    }

    static List<class_1355> selectors(class_1308 mob) {
        // The fields are found once, from class_1308's own declared fields, and reused for every
        // mob; the fixed order keeps hold and release indices matched.
        List<Field> fields = selectors;
        if (fields == null) {
            List<Field> found = new ArrayList<>();
            for (Field field : class_1308.class.getDeclaredFields()) {
                // Fields that can't be made accessible are left out.
                if (field.getType() == class_1355.class && field.trySetAccessible()) {
                    found.add(field);
                }
            }
            fields = selectors = found;
        }
        List<class_1355> out = new ArrayList<>();
        for (Field field : fields) {
            try {
                // A selector field holding null is skipped.
                if (field.get(mob) instanceof class_1355 selector) {
                    out.add(selector);
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        return out;
    }

    /** A copy of the selector's disabled controls, found by field type; null if it can't be read. */
    @SuppressWarnings("unchecked")
    static EnumSet<class_1352.class_4134> disabled(class_1355 selector) {
        try {
            Field field = disabledFlags;
            if (field == null) {
                for (Field f : class_1355.class.getDeclaredFields()) {
                    // If several EnumSet fields match, the last one found is kept; while none is
                    // found, every call searches again.
                    if (f.getType() == EnumSet.class && f.trySetAccessible()) {
                        field = disabledFlags = f;
                    }
                }
            }
            // Cloned so later changes to the selector don't alter the caller's copy.
            return field == null ? null : ((EnumSet<class_1352.class_4134>) field.get(selector)).clone();
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return null;
        }
    }

    private static List<Field> selectors;
    private static Field disabledFlags;
}
