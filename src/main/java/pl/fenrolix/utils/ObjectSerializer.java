/*
 * Turns Serializable objects into Base64 text through Java serialization, and turns such text back
 * into objects. Both directions catch every exception and return an absent Optional instead.
 * getInstance creates one shared instance on first use and returns it after that.
 */
package pl.fenrolix.utils;

import android.support.annotation.NonNull;
import android.util.Base64;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {

    private static ObjectSerializer sSerializer;

    private ObjectSerializer() {}

    @NonNull
    public static ObjectSerializer getInstance() {
        if (sSerializer == null) {
            sSerializer = new ObjectSerializer();
        }
        return sSerializer;
    }

    @NonNull
    public Optional<String> serialize(@NonNull Serializable serializable) {
        Preconditions.checkNotNull(serializable);
        String serialized = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(serializable);
            oos.close();
            serialized = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            // failure yields an absent result
        }
        return Optional.fromNullable(serialized);
    }

    @NonNull
    public Optional<Object> deserialize(@NonNull String serializedObject) {
        Preconditions.checkNotNull(serializedObject);
        Object deserialized = null;
        try {
            byte[] data = Base64.decode(serializedObject, Base64.NO_WRAP);
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
            deserialized = ois.readObject();
            ois.close();
        } catch (Exception e) {
            // failure yields an absent result
        }
        return Optional.fromNullable(deserialized);
    }
}
