// Stand-in for Minecraft's NbtIo (intermediary class_2507): NBT to and from streams and files.
package net.minecraft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Reads and writes compounds in the game's binary NBT format, gzipped for files. */
public final class class_2507 {
	private class_2507() {}

	/** Writes {@code nbt} as an unnamed root compound. */
	public static void method_10628(class_2487 nbt, DataOutput out) throws IOException {
		out.writeByte(10);
		out.writeUTF("");
		nbt.method_10713(out);
	}

	/** Reads an unnamed root compound. */
	public static class_2487 method_10627(DataInput in) throws IOException {
		if (in.readByte() != 10) throw new IOException("Root tag must be a named compound tag");
		in.readUTF();
		return (class_2487) read(10, in, 0);
	}

	/** Writes {@code nbt} to a gzipped file, creating its folder. */
	public static void method_30614(class_2487 nbt, Path file) throws IOException {
		if (file.getParent() != null) Files.createDirectories(file.getParent());
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(file))))) {
			method_10628(nbt, out);
		}
	}

	/** Reads a gzipped file written by {@link #method_30614}. */
	public static class_2487 method_30613(Path file) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file))))) {
			return method_10627(in);
		}
	}

	private static class_2520 read(int type, DataInput in, int depth) throws IOException {
		if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
		switch (type) {
			// Numbers and arrays come back here as one class_2520.Value holding the type id and
			// the boxed value or array, whereas the game has a separate element class for each
			// type.
			case 1: return new class_2520.Value(1, in.readByte());
			case 2: return new class_2520.Value(2, in.readShort());
			case 3: return new class_2520.Value(3, in.readInt());
			case 4: return new class_2520.Value(4, in.readLong());
			case 5: return new class_2520.Value(5, in.readFloat());
			case 6: return new class_2520.Value(6, in.readDouble());
			case 7: {
				byte[] a = new byte[in.readInt()];
				in.readFully(a);
				return new class_2520.Value(7, a);
			}
			case 8: return class_2519.method_23256(in.readUTF());
			case 9: {
				int held = in.readByte();
				int n = in.readInt();
				class_2499 list = new class_2499();
				for (int i = 0; i < n; i++) list.add(read(held, in, depth + 1));
				return list;
			}
			case 10: {
				class_2487 c = new class_2487();
				for (int t = in.readByte(); t != 0; t = in.readByte()) {
					String key = in.readUTF();
					c.method_10566(key, read(t, in, depth + 1));
				}
				return c;
			}
			case 11: {
				int[] a = new int[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readInt();
				return new class_2520.Value(11, a);
			}
			case 12: {
				long[] a = new long[in.readInt()];
				for (int i = 0; i < a.length; i++) a[i] = in.readLong();
				return new class_2520.Value(12, a);
			}
			default: throw new IOException("Invalid tag id: " + type);
		}
	}
}
