// Stand-in for the Fabric loader's Knot class loading (net.fabricmc:fabric-loader, not served here): the mods' mixins, applied as the game's classes load.
package net.fabricmc.loader.impl.launch.knot;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Collections;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * The Java agent of the stubs jar (its Premain-Class). Before the game's main it starts the Mixin
 * library, adds the mixin configs that every fabric.mod.json on the class path lists under
 * {@code mixins}, and hands each class of the class path to the mixin transformer as it loads. A
 * mixin that can't be applied stops the game, as it does on a real install.
 */
public final class KnotAgent {
	private KnotAgent() {}

	public static void premain(String args, Instrumentation inst) throws Exception {
		MixinBootstrap.init();
		// The side as the loader takes it: a client with fabric.side=client, else a dedicated server.
		boolean client = "client".equals(System.getProperty("fabric.side"));
		MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
		for (URL url : Collections.list(KnotAgent.class.getClassLoader().getResources("fabric.mod.json"))) {
			try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
				JsonArray mixins = JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("mixins");
				if (mixins != null) for (JsonElement config : mixins) Mixins.addConfiguration(config.getAsString());
			}
		}
		Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
		gotoPhase.setAccessible(true);
		gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
		gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
		IMixinTransformer transformer = ((MixinServiceKnot) MixinService.getService()).transformer();
		inst.addTransformer(new ClassFileTransformer() {
			@Override
			public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
				// The JDK's own classes and the Mixin library's are left alone.
				if (loader == null || name == null || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/")) return null;
				try {
					String className = name.replace('/', '.');
					byte[] out = transformer.transformClassBytes(className, className, bytes);
					return out == bytes ? null : out;
				} catch (Throwable e) {
					e.printStackTrace();
					System.exit(1);
					return null;
				}
			}
		});
	}
}
