package io.github.gardadex.bloodfeud.client;

import io.github.gardadex.bloodfeud.game.Screens;
import io.github.gardadex.lib.ClientHooks;
import io.github.gardadex.lib.Net;

import net.minecraft.class_2487;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

/** Client entry: the ledger key binding, the scar layer and the ledger screen. */
public final class FeudClient {
    static final class_304 LEDGER = new class_304(
            "key.bloodfeud.ledger", class_3675.class_307.field_1668,
            74, "key.categories.bloodfeud");

    private FeudClient() {}

    public static void init() {
        ClientHooks.key(LEDGER, () -> ask("ledger", ""));
        // Paint scars onto the bodies of scarred brutes.
        ClientHooks.livingLayer(ScarLayer::forRenderer);
    }

    /** Ask the server to open the ledger on a tab / subject. */
    static void ask(String tab, String focus) {
        class_2487 t = new class_2487();
        t.method_10582("open", tab);
        t.method_10582("focus", focus);
        Net.sendToServer(Screens.ASK, t);
    }

    public static void show(class_2487 tag) {
        FeudView view = FeudView.read(tag);
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof LedgerScreen s) s.update(view);
        else mc.method_1507(new LedgerScreen(view));
    }
}
