// Stand-in for the Fabric loader's KnotServer (net.fabricmc:fabric-loader, not served here): the launch main of a dedicated server.
package net.fabricmc.loader.impl.launch.knot;

import net.fabricmc.loader.impl.FabricLoaderImpl;

/** Loads the mods, then hands over to the game's own main. */
public final class KnotServer {
	private KnotServer() {}

	public static void main(String[] args) throws Exception {
		FabricLoaderImpl.INSTANCE.load();
		net.minecraft.server.Main.main(args);
	}
}
