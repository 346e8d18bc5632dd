package com.torrerex.dependencies.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;

/** Java serialization of cached objects, and collection checks. */
public class EntityUtils {
    private EntityUtils() {
    }

    /** The object's serialized bytes, or null when it can't be serialized. */
    public static byte[] serializable(Object obj) {
        // Null gives null. An object that is not serializable throws NotSerializableException, an
        // IOException, so it gives null too.
        if (obj == null) return null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
            out.writeObject(obj);
        } catch (IOException e) {
            return null;
        }
        // The bytes are taken after the stream is closed, so all buffered data has been flushed
        // into them.
        return bos.toByteArray();
    }

    /** The object read back from serialized bytes, or null when they can't be read. */
    public static Object unserializable(byte[] data) {
        // Null or empty data gives null without reading.
        if (data == null || data.length == 0) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A class that is missing or no longer matches the bytes gives null instead of
            // throwing.
            return null;
        }
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
