// Stand-in for Minecraft's Util (intermediary class_156): the background executors.
package net.minecraft;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The game's shared worker pools, on daemon threads so they never hold the JVM open. */
public final class class_156 {
	private static final ExecutorService MAIN = pool("Worker-Main", Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
	private static final ExecutorService IO = Executors.newCachedThreadPool(r -> daemon(r, "IO-Worker"));

	private class_156() {}

	public static ExecutorService method_18349() {
		return MAIN;
	}

	public static ExecutorService method_27958() {
		return IO;
	}

	private static ExecutorService pool(String name, int threads) {
		return Executors.newFixedThreadPool(threads, r -> daemon(r, name));
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}
}
