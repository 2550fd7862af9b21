package com.huahan.hhbaseutils;

import com.huahan.hhbaseutils.imp.Ignore;
import com.huahan.hhbaseutils.imp.InstanceModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the huahan framework's JSON to model parser. A response envelope
 * {"code", "msg", "result"} is opened at "result"; other JSON is read as it is. Each declared field
 * (of the class and its superclasses) is filled from the key of the same name: Strings (any JSON
 * value as text), numbers and booleans, List/ArrayList fields from arrays (of models or Strings),
 * and fields marked @InstanceModel from nested objects. Fields marked @Ignore, static fields and
 * keys that are missing or null are left as they are. Failures give null.
 */
public class JsonParser {

    private static final String CODE = "code";
    private static final String RESULT = "result";
    private static final int SUCCESS = 100;
    private static final int NO_DATA = 101;

    /** The model in the response's "result" (or the JSON object itself); null on failure. */
    public static <T> T parseModel(Class<T> cls, String json) {
        Object value = read(json);
        if (value instanceof JSONObject && ((JSONObject) value).has(CODE)) {
            value = ((JSONObject) value).opt(RESULT);
        }
        if (!(value instanceof JSONObject)) {
            return null;
        }
        try {
            return toModel(cls, (JSONObject) value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /**
     * The list in the response's "result" (or the JSON array itself). Code 101 (no data) gives an
     * empty list; another code than 100, or JSON that doesn't parse, gives null.
     */
    public static <T> List<T> getModelList(Class<T> cls, String json) {
        return getModelList(CODE, RESULT, cls, json, true);
    }

    /** As above, with the envelope's keys named. The flag is not needed by this parser. */
    public static <T> List<T> getModelList(String codeKey, String resultKey, Class<T> cls, String json, boolean unused) {
        Object value = read(json);
        if (value instanceof JSONObject) {
            JSONObject root = (JSONObject) value;
            int code = root.optInt(codeKey, SUCCESS);
            if (code == NO_DATA) {
                return new ArrayList<T>();
            }
            if (code != SUCCESS) {
                return null;
            }
            value = root.opt(resultKey);
            if (value == null || value == JSONObject.NULL || "".equals(value)) {
                return new ArrayList<T>();
            }
        }
        if (!(value instanceof JSONArray)) {
            return null;
        }
        try {
            return toList(cls, (JSONArray) value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static Object read(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONTokener(json).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> toList(Class<T> cls, JSONArray array) throws ReflectiveOperationException {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (cls == String.class) {
                list.add((T) (item == null || item == JSONObject.NULL ? null : item.toString()));
            } else if (item instanceof JSONObject) {
                list.add(toModel(cls, (JSONObject) item));
            }
        }
        return list;
    }

    private static <T> T toModel(Class<T> cls, JSONObject object) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<T> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        T model = constructor.newInstance();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || field.isSynthetic() || field.isAnnotationPresent(Ignore.class)) {
                    continue;
                }
                Object value = object.opt(field.getName());
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                field.setAccessible(true);
                setField(model, field, value);
            }
        }
        return model;
    }

    private static void setField(Object model, Field field, Object value) throws ReflectiveOperationException {
        Class<?> type = field.getType();
        if (type == String.class) {
            field.set(model, value.toString());
        } else if (List.class.isAssignableFrom(type)) {
            if (value instanceof JSONArray) {
                Type generic = field.getGenericType();
                Class<?> item = String.class;
                if (generic instanceof ParameterizedType) {
                    Type arg = ((ParameterizedType) generic).getActualTypeArguments()[0];
                    if (arg instanceof Class) {
                        item = (Class<?>) arg;
                    }
                }
                field.set(model, toList(item, (JSONArray) value));
            }
        } else if (field.isAnnotationPresent(InstanceModel.class)) {
            if (value instanceof JSONObject) {
                field.set(model, toModel(type, (JSONObject) value));
            }
        } else if (type == int.class || type == Integer.class) {
            field.set(model, (int) number(value));
        } else if (type == long.class || type == Long.class) {
            field.set(model, (long) number(value));
        } else if (type == double.class || type == Double.class) {
            field.set(model, number(value));
        } else if (type == float.class || type == Float.class) {
            field.set(model, (float) number(value));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, value instanceof Boolean ? (Boolean) value
                    : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
        }
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
