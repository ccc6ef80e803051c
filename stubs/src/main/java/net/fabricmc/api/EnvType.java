// Stand-in for the Fabric loader's EnvType (net.fabricmc:fabric-loader, not served here): client or dedicated server.
package net.fabricmc.api;

/** Which side of the game this JVM runs. */
public enum EnvType {
	CLIENT,
	SERVER
}
