/*
 * Stand-in of the host platform's part in a run: it loads a data file into the in-memory store,
 * then makes the calls of a calls file in order, in one process, and prints each call with its
 * result (or the message of what it threw) as JSON on stdout.
 *
 * A calls file is a JSON array of {"call": "<fully qualified class>.<method>", "args": [...]}. One
 * instance of each class serves the whole run; static methods are called statically. The method is
 * chosen by name and number of arguments, and each argument is converted to its declared type:
 * numbers to long/int, arrays to List, Set or arrays, objects to Map (whole numbers as Long), date
 * strings to Date, [path, op, value] to a QFilter, and {"$result": N} to the result of call N.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.orm.query.QFilter;

public final class Runner {
    private final Map<Class<?>, Object> instances = new HashMap<>();
    private final List<Object> results = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: Runner <data file> <calls file>");
            System.exit(2);
        }
        EntityStore.loadDataFile(args[0]);
        String calls = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        new Runner().run(JSON.parseArray(calls), System.out);
    }

    @SuppressWarnings("unchecked")
    public void run(List<Object> calls, PrintStream out) {
        for (Object item : calls) {
            Map<String, Object> call = (Map<String, Object>) item;
            Map<String, Object> printed = new LinkedHashMap<>();
            printed.put("n", results.size());
            printed.put("call", call.get("call"));
            printed.put("args", call.getOrDefault("args", Collections.emptyList()));
            Object result = null;
            try {
                result = invoke((String) call.get("call"), (List<Object>) printed.get("args"));
                printed.put("result", plain(result));
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                printed.put("error", cause.getMessage() == null ? cause.toString() : cause.getMessage());
            }
            results.add(result);
            out.println(JSON.toJSONString(printed, SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                    SerializerFeature.WriteDateUseDateFormat, SerializerFeature.DisableCircularReferenceDetect));
        }
    }

    private Object invoke(String target, List<Object> args) throws Exception {
        int dot = target.lastIndexOf('.');
        Class<?> type = Class.forName(target.substring(0, dot));
        for (Method method : type.getMethods()) {
            if (method.getName().equals(target.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Type[] types = method.getGenericParameterTypes();
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                Object instance = null;
                if (!Modifier.isStatic(method.getModifiers())) {
                    instance = instances.get(type);
                    if (instance == null) {
                        instance = type.getConstructor().newInstance();
                        instances.put(type, instance);
                    }
                }
                return method.invoke(instance, values);
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    @SuppressWarnings("unchecked")
    private Object convert(Object json, Type type) {
        if (json instanceof Map && ((Map<String, Object>) json).containsKey("$result")) {
            return results.get(((Number) ((Map<String, Object>) json).get("$result")).intValue());
        }
        Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        if (json == null) {
            return raw == long.class ? Long.valueOf(0) : raw == int.class ? Integer.valueOf(0) : raw == boolean.class ? Boolean.FALSE : null;
        }
        if (raw == long.class || raw == Long.class) {
            return Long.valueOf(json.toString());
        }
        if (raw == int.class || raw == Integer.class) {
            return Integer.valueOf(json.toString());
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return Boolean.valueOf(json.toString());
        }
        if (raw == String.class) {
            return json.toString();
        }
        if (raw == Date.class) {
            return EntityStore.parseDate(json);
        }
        if (raw == QFilter.class) {
            List<Object> parts = (List<Object>) json;
            return new QFilter((String) parts.get(0), (String) parts.get(1), EntityStore.copy(parts.get(2)));
        }
        if (raw.isArray()) {
            List<Object> items = (List<Object>) json;
            Object array = Array.newInstance(raw.getComponentType(), items.size());
            for (int i = 0; i < items.size(); i++) {
                Array.set(array, i, convert(items.get(i), raw.getComponentType()));
            }
            return array;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> items = Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>();
            for (Object item : (List<Object>) json) {
                items.add(convert(item, element));
            }
            return items;
        }
        return EntityStore.copy(json);
    }

    /** The printable form of a result: records as their fields, arrays as lists. */
    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return plain(((DynamicObject) value).getValues());
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), plain(item)));
            return map;
        }
        if (value instanceof Collection || value instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object item : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                list.add(plain(item));
            }
            return list;
        }
        return value instanceof ILocaleString ? value.toString() : value;
    }
}
