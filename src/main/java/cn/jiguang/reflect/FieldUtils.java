/*
 * Looks up fields by name through reflection and reads or writes them. findField first checks a
 * shared map guarded by its own lock. It then walks the class and its superclasses for a declared
 * field, then searches all implemented interfaces for a public one, and caches what it found.
 * getFieldValue and setFieldValue reject a null field, open it for access and then get or set the
 * value on the target.
 */
package cn.jiguang.reflect;

import android.text.TextUtils;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.Validate;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class FieldUtils {
  private static final String[] strings;
  /**
   * Keyed by the class's toString joined to the field name; null results are stored too, but a
   * null from get reads as a miss, so fields that were not found are searched again on each call.
   */
  private static Map<String, Field> fieldCache;

  public static Object getFieldValue(Field field, Object target)
      throws IllegalAccessException {
    Validate.isTrue(field != null, strings[0]);
    if (field.isAccessible()) {
      AccessUtils.makeAccessible(field);
    } else {
      field.setAccessible(true);
    }
    return field.get(target);
  }

  public static Field getField(Class<?> cls, String fieldName) {
    return findField(cls, fieldName, true);
  }

  /**
   * Example: with B extends A and A declaring x, findField(B.class, "x") fails on B, moves up to
   * A, finds x there and caches it under B's key.
   */
  private static Field findField(Class<?> cls, String fieldName, boolean forceAccess) {
    Validate.isTrue(cls != null, strings[2]);
    Validate.isTrue(!TextUtils.isEmpty(fieldName), strings[3]);
    String key = cls.toString() + "" + fieldName;
    Field match;
    synchronized (fieldCache) {
      match = fieldCache.get(key);
      if (match != null) {
        if (match.isAccessible()) {
          return match;
        }
        match.setAccessible(true);
        return match;
      }
    }
    match = null;
    Class<?> current = cls;
    Field field = null;
    // walk up the class hierarchy looking for a declared field
    while (current != null) {
      try {
        field = current.getDeclaredField(fieldName);
        // Non-public fields are opened here, before caching, so later cache hits come back ready
        // to use.
        if (!Modifier.isPublic(field.getModifiers())) {
          field.setAccessible(true);
        }
        synchronized (fieldCache) {
          fieldCache.put(key, field);
          return field;
        }
      } catch (NoSuchFieldException e) {
        current = current.getSuperclass();
      }
    }
    // fall back to public fields of the implemented interfaces; at most one may match
    for (Class<?> iface : ClassUtils.getAllInterfaces(cls)) {
      try {
        Field found = iface.getField(fieldName);
        // A second interface exposing the same name makes Validate throw IllegalArgumentException
        // instead of picking one.
        Validate.isTrue(match == null, strings[1], fieldName, cls);
        match = found;
      } catch (NoSuchFieldException e) {
      }
    }
    synchronized (fieldCache) {
      fieldCache.put(key, match);
      return match;
    }
  }

  public static void setFieldValue(Field field, Object target, Object value)
      throws IllegalAccessException {
    Validate.isTrue(field != null, strings[0]);
    if (field.isAccessible()) {
      AccessUtils.makeAccessible(field);
    } else {
      field.setAccessible(true);
    }
    field.set(target, value);
  }

  static {
    String[] decoded = new String[4];
    String[] encoded = {"", "", "", ""};
    for (int j = 0; j < encoded.length; j++) {
      char[] chars = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < chars.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = 23;
            break;
          case 1:
            key = 99;
            break;
          case 2:
            key = 10;
            break;
          case 3:
            key = 13;
            break;
          default:
            key = 61;
            break;
        }
        chars[i] = (char) (chars[i] ^ key);
        i++;
      }
      decoded[j] = new String(chars).intern();
    }
    strings = decoded;
    fieldCache = new HashMap();
  }
}
