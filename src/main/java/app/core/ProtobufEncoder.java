/*
 * Serialises objects with a fixed set of per-class encoders. The nested builder collects object
 * encoders keyed by class plus a fallback. build copies those maps into a ProtobufEncoder, and
 * each encode call passes them and the fallback to a new b over the target stream.
 */
package app.core;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ProtobufEncoder {
    public final Map objectEncoders;
    public final Map valueEncoders;
    public final ObjectEncoder fallbackEncoder;

    public static final class ProtobufEncoderBuilder implements EncoderRegistry {
        /**
         * Used as the fallback unless it is replaced; when invoked it throws EncodingException
         * naming the object's canonical class.
         */
        public static final ObjectEncoder DEFAULT_FALLBACK_ENCODER = (obj, objectEncoderContext) -> {
            throw new EncodingException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
        };
        public final Map objectEncoders = new HashMap();
        public final Map valueEncoders = new HashMap();
        public ObjectEncoder fallbackEncoder = DEFAULT_FALLBACK_ENCODER;

        public ProtobufEncoder build() {
            // Both maps are copied, so registrations made on the builder after build do not change
            // an encoder already built.
            return new ProtobufEncoder(new HashMap(this.objectEncoders), new HashMap(this.valueEncoders), this.fallbackEncoder);
        }

        @Override
        public ProtobufEncoderBuilder registerEncoder(Class cls, ObjectEncoder objectEncoder) {
            this.objectEncoders.put(cls, objectEncoder);
            // Registering an object encoder drops any value encoder for the same class, so each
            // class keeps one kind of encoder; registering a class twice keeps the later encoder.
            this.valueEncoders.remove(cls);
            return this;
        }

        public ProtobufEncoderBuilder configure(EncoderConfigurator encoderConfigurator) {
            encoderConfigurator.configure(this);
            return this;
        }
    }

    public static ProtobufEncoderBuilder builder() {
        return new ProtobufEncoderBuilder();
    }

    public byte[] encode(Object obj) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // IOException is swallowed, so the bytes written before a failure are still returned.
        try {
            encodeTo(obj, byteArrayOutputStream);
        } catch (IOException ignored) {
        }
        return byteArrayOutputStream.toByteArray();
    }

    public void encodeTo(Object obj, OutputStream outputStream) throws IOException {
        // A new b is built on every call from the stream, both maps and the fallback, and s is
        // called with obj.
        new com.google.firebase.encoders.proto.b(outputStream, this.objectEncoders, this.valueEncoders, this.fallbackEncoder).s(obj);
    }

    public ProtobufEncoder(Map objectEncoders, Map valueEncoders, ObjectEncoder fallbackEncoder) {
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }
}
