package tv.mirada.iris.android.androidinterface.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Helpers for the offline cache: write and read pairs over Data streams, and typed accessors for
 * the string-keyed maps that readMap returns.
 *
 * <p>Stream layout: a string is an int byte length (-1 for null) followed by its UTF-8 bytes; a
 * list or map starts with an int count (-1 for null); a nullable Integer or Boolean is a presence
 * flag followed by the value. Map values carry a one-byte type tag, so readMap gives back the same
 * value types that writeMap was given (Integer stays Integer, Long stays Long, Date stays Date);
 * an enum is stored by name and any collection or array comes back as an ArrayList.
 *
 * <p>The accessors take the map as Object, so untyped entries of lists and maps can be passed
 * straight in. A missing key, a null value or a value of another type gives null, except for the
 * require* methods, which throw. The source may also be an org.json JSONObject.
 */
public final class SerializerUtils {

    private static final byte TAG_NULL = 0;
    private static final byte TAG_STRING = 1;
    private static final byte TAG_INT = 2;
    private static final byte TAG_LONG = 3;
    private static final byte TAG_DOUBLE = 4;
    private static final byte TAG_FLOAT = 5;
    private static final byte TAG_BOOLEAN = 6;
    private static final byte TAG_DATE = 7;
    private static final byte TAG_LIST = 8;
    private static final byte TAG_MAP = 9;

    private SerializerUtils() {
    }

    // ---- strings and scalars ----

    public static void writeString(DataOutputStream out, String value) throws IOException {
        if (value == null) {
            out.writeInt(-1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readString(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * A plain int, as DataOutputStream.writeInt; -1 here is how callers mark a null list.
     */
    public static void writeInt(int value, DataOutputStream out) throws IOException {
        out.writeInt(value);
    }

    public static void writeInteger(Integer value, DataOutputStream out) throws IOException {
        writeOptionalInt(value, out);
    }

    public static Integer readInteger(DataInputStream in) throws IOException {
        return readOptionalInt(in);
    }

    public static void writeOptionalInt(Integer value, DataOutputStream out) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeInt(value);
        }
    }

    public static Integer readOptionalInt(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readInt() : null;
    }

    public static void writeBoolean(Boolean value, DataOutputStream out) throws IOException {
        writeOptionalBoolean(value, out);
    }

    public static Boolean readBoolean(DataInputStream in) throws IOException {
        return readOptionalBoolean(in);
    }

    public static void writeOptionalBoolean(Boolean value, DataOutputStream out) throws IOException {
        out.writeBoolean(value != null);
        if (value != null) {
            out.writeBoolean(value);
        }
    }

    public static Boolean readOptionalBoolean(DataInputStream in) throws IOException {
        return in.readBoolean() ? in.readBoolean() : null;
    }

    // ---- lists and maps on the stream ----

    /**
     * Writes the count (-1 for a null list), then each element through writer, nulls included.
     */
    public static <T> void writeList(List<? extends T> list, DataOutputStream out,
            Function2<? super T, ? super DataOutputStream, Unit> writer) throws IOException {
        if (list == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(list.size());
        for (T item : list) {
            writer.invoke(item, out);
        }
    }

    /**
     * Reads what writeList wrote: null for a count of -1, otherwise one reader call per element.
     */
    public static <T> List<T> readList(DataInputStream in, Function1<? super DataInputStream, ? extends T> reader)
            throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(reader.invoke(in));
        }
        return list;
    }

    /**
     * Writes a list of strings; readList(in) and readStringList(in) read it back.
     */
    public static void writeList(List<?> list, DataOutputStream out) throws IOException {
        writeStrings(list, out);
    }

    public static ArrayList<String> readList(DataInputStream in) throws IOException {
        return readStrings(in);
    }

    public static void writeStringList(List<String> list, DataOutputStream out) throws IOException {
        writeStrings(list, out);
    }

    public static ArrayList<String> readStringList(DataInputStream in) throws IOException {
        return readStrings(in);
    }

    /**
     * Writes the OLI channel id list; elements that are not strings are stored by toString().
     */
    public static void writeOliList(List<?> list, DataOutputStream out) throws IOException {
        writeStrings(list, out);
    }

    public static ArrayList<String> readOliList(DataInputStream in) throws IOException {
        return readStrings(in);
    }

    public static void writeStringMap(Map<String, String> map, DataOutputStream out) throws IOException {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            writeString(out, entry.getKey());
            writeString(out, entry.getValue());
        }
    }

    public static HashMap<String, String> readStringMap(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            String key = readString(in);
            map.put(key, readString(in));
        }
        return map;
    }

    /**
     * Writes a map whose values may be null, strings, numbers, booleans, dates, enums, maps,
     * collections or arrays, nested to any depth. Keys are stored as strings. With strict, any
     * other value type fails with IOException; otherwise it is stored as its toString().
     */
    public static void writeMap(Map<?, ?> map, DataOutputStream out, boolean strict) throws IOException {
        if (map == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            writeString(out, entry.getKey() == null ? null : entry.getKey().toString());
            writeValue(entry.getValue(), out, strict);
        }
    }

    /**
     * Reads what writeMap wrote, in the written order; null when a null map was written.
     */
    public static Map<String, Object> readMap(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            String key = readString(in);
            map.put(key, readValue(in));
        }
        return map;
    }

    // ---- accessors ----

    public static Object getAny(String key, Object map) {
        return value(key, map);
    }

    /**
     * The value under key; throws IllegalArgumentException when it is missing or null.
     */
    public static Object requireValue(String key, Object map) {
        Object value = value(key, map);
        if (value == null) {
            throw new IllegalArgumentException("Missing required value: " + key);
        }
        return value;
    }

    /**
     * A string value as is; an enum by name and any other value by toString().
     */
    public static String getString(String key, Object map) {
        Object value = value(key, map);
        if (value == null || value instanceof String) {
            return (String) value;
        }
        return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
    }

    public static String optString(String key, Object map) {
        return getString(key, map);
    }

    public static String getStringOrNull(String key, Object map) {
        return getString(key, map);
    }

    public static String getNullableString(String key, Object map) {
        return getString(key, map);
    }

    public static String getOptionalString(String key, Object map) {
        return getString(key, map);
    }

    /**
     * As getString, but throws IllegalArgumentException when the value is missing or null.
     */
    public static String requireString(String key, Object map) {
        String value = getString(key, map);
        if (value == null) {
            throw new IllegalArgumentException("Missing required string: " + key);
        }
        return value;
    }

    public static String getRequiredString(String key, Object map) {
        return requireString(key, map);
    }

    /**
     * An id stored either as a string or as a number, returned as a string.
     */
    public static String getId(String key, Object map) {
        return getString(key, map);
    }

    /**
     * Any number narrowed to int, or a numeric string parsed; null otherwise.
     */
    public static Integer getInt(String key, Object map) {
        Object value = value(key, map);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Integer getInteger(String key, Object map) {
        return getInt(key, map);
    }

    public static Integer getIntOrNull(String key, Object map) {
        return getInt(key, map);
    }

    public static Integer getOptionalInt(String key, Object map) {
        return getInt(key, map);
    }

    public static Long getLong(String key, Object map) {
        Object value = value(key, map);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof String) {
            try {
                return Long.valueOf(((String) value).trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * A Boolean value, or "true"/"false" text; null otherwise.
     */
    public static Boolean getBoolean(String key, Object map) {
        Object value = value(key, map);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String
                && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
            return Boolean.valueOf((String) value);
        }
        return null;
    }

    public static Boolean getBooleanOrNull(String key, Object map) {
        return getBoolean(key, map);
    }

    /**
     * As getBoolean, with false for a missing or null value.
     */
    public static boolean optBoolean(String key, Object map) {
        return Boolean.TRUE.equals(getBoolean(key, map));
    }

    /**
     * True only when the value is true; missing, null or false give false.
     */
    public static boolean getFlag(String key, Object map) {
        return Boolean.TRUE.equals(getBoolean(key, map));
    }

    /**
     * A Date value, or a number of epoch milliseconds; null otherwise.
     */
    public static Date getDate(String key, Object map) {
        Object value = value(key, map);
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return null;
    }

    public static Date getDateTime(String key, Object map) {
        return getDate(key, map);
    }

    public static Date getOptionalDate(String key, Object map) {
        return getDate(key, map);
    }

    /**
     * The constant named by the stored string (or the stored constant itself); null when the value
     * is missing or null. An unknown name throws IllegalArgumentException.
     */
    public static <E extends Enum<E>> E getEnum(Object map, String key, Class<E> type) {
        Object value = value(key, map);
        if (value == null) {
            return null;
        }
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return Enum.valueOf(type, value.toString());
    }

    /**
     * As getEnum, but an unknown name gives null instead of throwing.
     */
    public static <E extends Enum<E>> E getEnumOrNull(Object map, String key, Class<E> type) {
        try {
            return getEnum(map, key, type);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static <E extends Enum<E>> E optEnum(Object map, String key, Class<E> type) {
        return getEnumOrNull(map, key, type);
    }

    /**
     * The nested map under key, or null.
     */
    public static Map<String, Object> getMap(String key, Map<?, ?> map) {
        return asMap(value(key, map));
    }

    /**
     * Typed form of getMap for callers that name the value type, as in getMap&lt;String&gt;(key,
     * map). The values are not checked.
     */
    @SuppressWarnings("unchecked")
    public static <V> Map<String, V> getMap(String key, Object map) {
        return (Map<String, V>) (Map<String, ?>) asMap(value(key, map));
    }

    public static Map<String, Object> getOptionalMap(String key, Object map) {
        return asMap(value(key, map));
    }

    /**
     * The nested map under key cast to the caller's type T, or null when there is no map.
     */
    @SuppressWarnings("unchecked")
    public static <T> T optMap(String key, Object map) {
        Object value = value(key, map);
        return value instanceof Map ? (T) value : null;
    }

    /**
     * The list under key (any collection or array is copied into a list), or null.
     */
    public static List<Object> getList(String key, Object map) {
        return asList(value(key, map));
    }

    public static List<Object> getOptionalList(String key, Object map) {
        return asList(value(key, map));
    }

    /**
     * The list under key cast to the caller's type T, or null when there is no list.
     */
    @SuppressWarnings("unchecked")
    public static <T> T optList(String key, Object map) {
        return (T) asList(value(key, map));
    }

    /**
     * The list of maps under key, or null. Elements are not checked.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getMapList(String key, Object map) {
        return (List<Map<String, Object>>) (List<?>) asList(value(key, map));
    }

    /**
     * Same as getMapList: the list of maps stored under key, or null.
     */
    public static List<Map<String, Object>> getValue(String key, Object map) {
        return getMapList(key, map);
    }

    // ---- internals ----

    private static Object value(String key, Object source) {
        if (source instanceof Map) {
            return ((Map<?, ?>) source).get(key);
        }
        if (source instanceof JSONObject) {
            Object value = ((JSONObject) source).opt(key);
            return value == JSONObject.NULL ? null : value;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object value) {
        if (value instanceof List) {
            return (List<Object>) value;
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            ArrayList<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                list.add(item == JSONObject.NULL ? null : item);
            }
            return list;
        }
        return null;
    }

    private static void writeStrings(List<?> list, DataOutputStream out) throws IOException {
        if (list == null) {
            out.writeInt(-1);
            return;
        }
        out.writeInt(list.size());
        for (Object item : list) {
            writeString(out, item == null ? null : item.toString());
        }
    }

    private static ArrayList<String> readStrings(DataInputStream in) throws IOException {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(readString(in));
        }
        return list;
    }

    private static void writeValue(Object value, DataOutputStream out, boolean strict) throws IOException {
        if (value == null) {
            out.writeByte(TAG_NULL);
        } else if (value instanceof String || value instanceof Character) {
            out.writeByte(TAG_STRING);
            writeString(out, value.toString());
        } else if (value instanceof Enum) {
            out.writeByte(TAG_STRING);
            writeString(out, ((Enum<?>) value).name());
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            out.writeByte(TAG_INT);
            out.writeInt(((Number) value).intValue());
        } else if (value instanceof Long) {
            out.writeByte(TAG_LONG);
            out.writeLong((Long) value);
        } else if (value instanceof Float) {
            out.writeByte(TAG_FLOAT);
            out.writeFloat((Float) value);
        } else if (value instanceof Number) {
            out.writeByte(TAG_DOUBLE);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            out.writeByte(TAG_BOOLEAN);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Date) {
            out.writeByte(TAG_DATE);
            out.writeLong(((Date) value).getTime());
        } else if (value instanceof Map) {
            out.writeByte(TAG_MAP);
            writeMap((Map<?, ?>) value, out, strict);
        } else if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = asList(value);
            out.writeByte(TAG_LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                writeValue(item, out, strict);
            }
        } else if (strict) {
            throw new IOException("Unsupported value type: " + value.getClass().getName());
        } else {
            out.writeByte(TAG_STRING);
            writeString(out, value.toString());
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        byte tag = in.readByte();
        switch (tag) {
            case TAG_NULL:
                return null;
            case TAG_STRING:
                return readString(in);
            case TAG_INT:
                return in.readInt();
            case TAG_LONG:
                return in.readLong();
            case TAG_DOUBLE:
                return in.readDouble();
            case TAG_FLOAT:
                return in.readFloat();
            case TAG_BOOLEAN:
                return in.readBoolean();
            case TAG_DATE:
                return new Date(in.readLong());
            case TAG_MAP:
                return readMap(in);
            case TAG_LIST:
                int size = in.readInt();
                ArrayList<Object> list = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    list.add(readValue(in));
                }
                return list;
            default:
                throw new IOException("Unknown value tag: " + tag);
        }
    }
}
