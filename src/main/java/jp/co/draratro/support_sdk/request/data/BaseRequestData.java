package jp.co.draratro.support_sdk.request.data;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;

import com.google.gson.annotations.SerializedName;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public abstract class BaseRequestData implements RequestData {

    /**
     * Marks fields that are emitted by toKvp() under the given key. The name
     * of the field is ignored, only the key defined in this annotation is used.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.FIELD})
    public @interface RequestField {
        String value();
    }

    /**
     * Extension of HashMap used in conjunction with the JsonMapTypeAdapter.
     */
    public static class JsonMap extends HashMap<String, JsonElement> {
        /**
         * The private constructor means only code inside BaseRequestData can create a JsonMap.
         */
        private JsonMap() {
        }
    }

    /**
     * JSON serializer used by the Injected field of fields within classes
     * extending BaseRequestData. This class should not be used or accessed by
     * user code.
     */
    public static class JsonMapTypeAdapter extends TypeAdapter<JsonMap> {

        private static Gson gson = null;

        private JsonMapTypeAdapter() {
        }

        /**
         * The Gson instance is created lazily on first use.
         */
        private static Gson getGson() {
            if (gson == null) {
                gson = new GsonBuilder().create();
            }
            return gson;
        }

        @Override
        public JsonMap read(final JsonReader reader) {
            // Reading JSON to code is not supported;
            return null;
        }

        @Override
        public void write(final JsonWriter writer, final JsonMap jsonMap) throws IOException {
            writer.beginObject();

            for (Map.Entry<String, JsonElement> e : jsonMap.entrySet()) {
                getGson().toJson(e.getValue(), writer.name(e.getKey()));
            }
            writer.endObject();
        }
    }

    /**
     * JSON serializer for injected JSON elements of classes extending
     * BaseRequestData.
     *
     * This class will not perform any adjustment of the JSON element, rather it
     * will return it back to the serializer without change.
     */
    public static class JsonElementTypeAdapter implements JsonSerializer<JsonElement> {
        private JsonElementTypeAdapter() {
        }

        @Override
        public JsonElement serialize(final JsonElement elementToCopy, final Type type,
                                     final JsonSerializationContext jsonSerializationContext) {
            // The element is returned unchanged, so injected JSON keeps the exact structure it was
            // parsed with.
            return elementToCopy;
        }
    }

    /**
     * Interface used by the Builder design pattern on classes extending
     * BaseRequestData. This interface should not be used or accessed by user
     * code.
     */
    public interface DataBuilder<T extends BaseRequestData> {
        /**
         * Create an instance of the archetype BaseData class.
         */
        T build();
    }

    /**
     * Builder class for archetype classes extending BaseRequestData.
     */
    public static abstract class BaseDataBuilder<T extends BaseRequestData> implements DataBuilder<T> {

        private JsonMap injected = new JsonMap();

        @Override
        public final T build() {
            final T instance = createInstance();
            copyInjectedJson(instance);
            return instance;
        }

        public abstract T createInstance();

        private void copyInjectedJson(final T instance) {
            // The builder keeps its map after building, so every later build() gets the same
            // injected entries again.
            for (final Map.Entry<String, JsonElement> e : this.injected.entrySet()) {
                instance.injectJson(e.getKey(), e.getValue());
            }
        }

        /**
         * Inject an arbitrary json value, parsed from the given string, with the given key.
         *
         * @return The builder
         */
        public DataBuilder<T> injectJson(final String key, final String json) {
            // Reusing a key replaces the earlier value.
            injected.put(key, JsonParser.parseReader(new StringReader(json)));
            return this;
        }

        /**
         * Inject an arbitrary json value, parsed from the given UTF-8 stream, with the given key.
         *
         * @return The builder
         */
        public DataBuilder<T> injectJson(final String key, final InputStream json)
                throws UnsupportedEncodingException {
            // The stream is read as UTF-8. It is not closed here, so the caller still owns it.
            injected.put(key, JsonParser.parseReader(new InputStreamReader(json, "UTF-8")));
            return this;
        }

        /**
         * Inject an arbitrary json value with the given key.
         *
         * @return The builder
         */
        public DataBuilder<T> injectJson(final String key, final JsonElement json) {
            injected.put(key, json);
            return this;
        }
    }

    /**
     * Custom Gson ExclusionStrategy for (de)serializing BaseRequestData
     * subclasses. Serialisation/Deserialisation of members is only permitted
     * where SerializedName annotation references are defined on those members.
     * This design ensures only those members which are explicitly marked for
     * serialisation get emitted when parsing the request data objects to JSON.
     */
    public static class ExcludeFieldsWithoutSerializedName implements ExclusionStrategy {

        private ExcludeFieldsWithoutSerializedName() {
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }

        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            // Fields without @SerializedName are skipped, which is why every serialised field
            // carries that annotation.
            return (f.getAnnotation(SerializedName.class) == null);
        }
    }

    /**
     * Serialised as an "injected" object through JsonMapTypeAdapter.
     */
    @SerializedName("injected")
    private JsonMap injected = new JsonMap();

    private static Gson gson;
    private final String jsonKey;

    private static Gson getGson() {
        if (gson == null) {
            final GsonBuilder gsonBuilder = new GsonBuilder();
            // The exclusion strategy and the JsonMap adapter must both be registered, or injected
            // JSON and unannotated fields would be written differently.
            gsonBuilder.setExclusionStrategies(new ExcludeFieldsWithoutSerializedName());
            gsonBuilder.registerTypeAdapter(JsonMap.class, new JsonMapTypeAdapter());
            gson = gsonBuilder.create();
        }
        return gson;
    }

    public BaseRequestData(String jsonKey) {
        this.jsonKey = jsonKey;
    }

    @Override
    public String getJsonKey() {
        return jsonKey;
    }

    /**
     * Inject an arbitrary json value with the given key into this request data.
     */
    public void injectJson(final String key, final JsonElement json) {
        // A later value under the same key replaces the earlier one. This also applies to entries
        // copied in from the builder.
        injected.put(key, json);
    }

    @Override
    public String toJson() {
        return getGson().toJson(this);
    }

    @Override
    public Map<String, String> toKvp() {
        final Map<String, String> map = new HashMap<>();
        // getDeclaredFields sees only the concrete class's own fields, not inherited ones. Their
        // order is unspecified, so two fields with the same key leave an arbitrary winner.
        for (final Field f : this.getClass().getDeclaredFields()) {
            try {
                RequestField rf = f.getAnnotation(RequestField.class);
                if (rf != null) {
                    f.setAccessible(true);
                    final Object value = f.get(this);
                    // Null fields are left out rather than written as "null".
                    if (value != null) {
                        map.put(rf.value(), value.toString());
                    }
                }
            } catch (IllegalAccessException e) {
                // Inaccessible fields are skipped
            }
        }
        return map;
    }
}
