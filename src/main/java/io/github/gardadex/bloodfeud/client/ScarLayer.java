/*
 * Draws scar textures over living entities whose model matches a known layout, using the marks the
 * server last sent. receive replaces a shared static table of marks keyed by entity id, and each
 * render call looks the entity up there, skipping it when it is invisible, absent or older than
 * five seconds. forRenderer attaches a layer to a renderer only when its model has a layout; the
 * layout, scar key and mirror flag together name each texture.
 */
package io.github.gardadex.bloodfeud.client;

import io.github.gardadex.bloodfeud.BloodFeud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1309;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_3883;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4840;
import net.minecraft.class_572;
import net.minecraft.class_575;
import net.minecraft.class_583;
import net.minecraft.class_606;
import net.minecraft.class_611;
import net.minecraft.class_619;
import net.minecraft.class_622;
import net.minecraft.class_922;

/** Renders a scarred brute's scars as texture layers over its model, using
 *  the marks last sent by the server (layout + scar keys + mirror flag). */
public final class ScarLayer<T extends class_1309, M extends class_583<T>>
        extends class_3887<T, M> {

    /** Per entity id: its scar keys, mirrored or not, valid until (System ms). */
    private record Marks(List<String> scars, boolean flip, long until) {}
    /**
     * Shared by every layer instance; the concurrent map lets receive replace entries while render
     * calls read them without extra locking.
     */
    private static final Map<Integer, Marks> MARKS = new ConcurrentHashMap<>();
    /**
     * Caches one texture identifier per texture name, so each name is built only once.
     */
    private static final Map<String, class_2960> TEXTURES = new ConcurrentHashMap<>();

    private final String layout;

    private ScarLayer(class_3883<T, M> parent, String layout) {
        super(parent);
        this.layout = layout;
    }

    /** Builds a layer for the renderer, or null for models with no scar layout. */
    public static class_3887<?, ?> forRenderer(class_922<?, ?> renderer) {
        String layout = layout(renderer.method_4038());
        return layout == null ? null : new ScarLayer<>(renderer, layout);
    }

    /**
     * Checks run in order and the first match wins, so a model matching more than one check gets
     * the earlier layout; two model kinds share villager.
     */
    private static String layout(class_583<?> model) {
        if (model instanceof class_619) return "villager";
        if (model instanceof class_4840) return "piglin";
        if (model instanceof class_606) return "skeleton";
        if (model instanceof class_622) return "witch";
        if (model instanceof class_575) return "villager";
        if (model instanceof class_611) return "spider";
        if (model instanceof class_572) return "humanoid";
        return null;
    }

    /** Replaces all marks with the server's list; they expire after five seconds. */
    public static void receive(net.minecraft.class_2487 tag) {
        // One expiry time for the whole batch, so all marks lapse together unless a newer message
        // arrives.
        long until = System.currentTimeMillis() + 5000;
        // Cleared first, so an entity missing from the newest message loses its marks at once
        // rather than at expiry; a repeated id keeps its last entry.
        MARKS.clear();
        for (net.minecraft.class_2520 t : tag.method_10554("brutes", 10)) {
            net.minecraft.class_2487 c = (net.minecraft.class_2487) t;
            List<String> scars = new ArrayList<>();
            for (net.minecraft.class_2520 s : c.method_10554("scars", 8)) scars.add(s.method_10714());
            MARKS.put(c.method_10550("id"), new Marks(scars, c.method_10577("flip"), until));
        }
    }

    /**
     * Draws nothing unless the entity has unexpired marks; otherwise draws one textured pass per
     * scar.
     */
    @Override
    public void method_4199(class_4587 pose, class_4597 buffers, int light, T entity,
                            float limbSwing, float limbSwingAmount, float partialTick,
                            float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.method_5767()) return;               // invisible: draw nothing
        Marks marks = MARKS.get(entity.method_5628());
        if (marks == null || marks.until() < System.currentTimeMillis()) return;
        int overlay = class_922.method_23622(entity, 0);
        for (String scar : marks.scars()) {
            // For example layout piglin, scar eye and flip set give piglin_eye_b, loaded from
            // textures/entity/scar/piglin_eye_b.png.
            String name = layout + "_" + scar + (marks.flip() ? "_b" : "_a");
            class_2960 tex = TEXTURES.computeIfAbsent(name,
                    n -> BloodFeud.id("textures/entity/scar/" + n + ".png"));
            // Renders the parent model again once per scar with that texture, so scars stack in
            // list order.
            method_17165().method_60879(pose, buffers.getBuffer(class_1921.method_23578(tex)), light, overlay);
        }
    }
}
