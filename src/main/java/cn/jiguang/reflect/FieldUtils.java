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
  private static Map<String, Field> fieldCache;

  public static Object getFieldValue(Field paramField, Object paramObject)
      throws IllegalAccessException {
    Validate.isTrue(paramField != null, strings[0]);
    if (paramField.isAccessible()) {
      AccessUtils.makeAccessible(paramField);
    } else {
      paramField.setAccessible(true);
    }
    return paramField.get(paramObject);
  }

  public static Field getField(Class<?> paramClass, String paramString) {
    return findField(paramClass, paramString, true);
  }

  private static Field findField(Class<?> paramClass, String paramString, boolean paramBoolean) {
    Validate.isTrue(paramClass != null, strings[2]);
    Validate.isTrue(!TextUtils.isEmpty(paramString), strings[3]);
    String str = paramClass.toString() + "" + paramString;
    Field localField1;
    synchronized (fieldCache) {
      localField1 = (Field) fieldCache.get(str);
      if (localField1 != null) {
        if (localField1.isAccessible()) {
          return localField1;
        }
        localField1.setAccessible(true);
        return localField1;
      }
    }
    localField1 = null;
    Object localObject1 = paramClass;
    Field localObject2 = null;
    // walk up the class hierarchy looking for a declared field
    while (localObject1 != null) {
      try {
        localObject2 = ((Class) localObject1).getDeclaredField(paramString);
        if (!Modifier.isPublic(((Field) localObject2).getModifiers())) {
          ((Field) localObject2).setAccessible(true);
        }
        synchronized (fieldCache) {
          fieldCache.put(str, localObject2);
          return localObject2;
        }
      } catch (NoSuchFieldException localException) {
        localObject1 = ((Class) localObject1).getSuperclass();
      }
    }
    // fall back to public fields of the implemented interfaces; at most one may match
    for (Class localObject3 : ClassUtils.getAllInterfaces(paramClass)) {
      try {
        Field localField2 = localObject3.getField(paramString);
        Validate.isTrue(localField1 == null, strings[1], paramString, paramClass);
        localField1 = localField2;
      } catch (NoSuchFieldException localNoSuchFieldException) {
      }
    }
    synchronized (fieldCache) {
      fieldCache.put(str, localField1);
      return localField1;
    }
  }

  public static void setFieldValue(Field paramField, Object paramObject1, Object paramObject2)
      throws IllegalAccessException {
    Validate.isTrue(paramField != null, strings[0]);
    if (paramField.isAccessible()) {
      AccessUtils.makeAccessible(paramField);
    } else {
      paramField.setAccessible(true);
    }
    paramField.set(paramObject1, paramObject2);
  }

  static {
    String[] arrayOfString = new String[4];
    String[] encoded = {"", "", "", ""};
    for (int j = 0; j < encoded.length; j++) {
      char[] arrayOfChar = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < arrayOfChar.length) {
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
        arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        i++;
      }
      arrayOfString[j] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
    fieldCache = new HashMap();
  }
}
