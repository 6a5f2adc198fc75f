package net.minecraft;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Stand-in for Minecraft's NbtIo: gzip'd tags in the stand-in's own typed format. */
public final class class_2507 {

    private class_2507() {
    }

    public static void method_10634(class_2487 tag, OutputStream output) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new GZIPOutputStream(output))) {
            write(data, tag);
        }
    }

    /**
     * The accounter is ignored, so no size or depth limit applies, unlike Minecraft's
     * NbtAccounter, which throws past its limits.
     */
    public static class_2487 method_10629(InputStream input, class_2505 accounter) throws IOException {
        try (DataInputStream data = new DataInputStream(new GZIPInputStream(input))) {
            if (read(data) instanceof class_2487 tag) {
                return tag;
            }
            throw new IOException("Root tag must be a compound tag");
        }
    }

    /**
     * Not Minecraft's layout: a compound is an entry count then name and tag pairs rather than
     * typed entries closed by an end tag, and the root has no name.
     */
    private static void write(DataOutputStream output, class_2520 tag) throws IOException {
        if (tag instanceof class_2487 compound) {
            output.writeByte(10);
            output.writeInt(compound.entries().size());
            for (Map.Entry<String, class_2520> entry : compound.entries().entrySet()) {
                output.writeUTF(entry.getKey());
                write(output, entry.getValue());
            }
        } else if (tag instanceof class_2499 list) {
            output.writeByte(9);
            output.writeInt(list.items().size());
            for (class_2520 item : list.items()) {
                write(output, item);
            }
        } else if (tag instanceof class_2519 string) {
            output.writeByte(8);
            output.writeUTF(string.value());
        } else {
            output.writeByte(3);
            output.writeInt(((class_2497) tag).value());
        }
    }

    private static class_2520 read(DataInputStream input) throws IOException {
        switch (input.readByte()) {
            case 10 -> {
                class_2487 compound = new class_2487();
                for (int remaining = input.readInt(); remaining > 0; remaining--) {
                    compound.put(input.readUTF(), read(input));
                }
                return compound;
            }
            case 9 -> {
                List<class_2520> items = new ArrayList<>();
                for (int remaining = input.readInt(); remaining > 0; remaining--) {
                    items.add(read(input));
                }
                return new class_2499(items);
            }
            case 8 -> {
                return new class_2519(input.readUTF());
            }
            case 3 -> {
                return new class_2497(input.readInt());
            }
            default -> throw new IOException("Unknown tag type");
        }
    }
}
