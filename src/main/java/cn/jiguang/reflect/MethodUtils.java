package cn.jiguang.reflect;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class MethodUtils {
  private static Map<String, Method> methodCache;
  private static final String[] strings;

  public static Object invokeStatic(Class<?> paramClass, String paramString, Object... paramVarArgs)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Object[] arrayOfObject1 = ArrayUtils.nullToEmpty(paramVarArgs);
    Class<?>[] arrayOfClass = ArrayUtils.nullToEmpty(ClassUtils.toClass(arrayOfObject1));
    Object[] arrayOfObject2 = ArrayUtils.nullToEmpty(arrayOfObject1);
    Method localMethod = findMethod(paramClass, paramString, arrayOfClass);
    if (localMethod == null) {
      throw new NoSuchMethodException(strings[1] + paramString + strings[0] + paramClass.getName());
    }
    return localMethod.invoke(null, arrayOfObject2);
  }

  // looks only in the nearest public superclass
  private static Method findPublicSuperMethod(Class<?> paramClass, String paramString,
      Class<?>... paramVarArgs) {
    for (; ; ) {
      paramClass = paramClass.getSuperclass();
      if (paramClass == null) {
        return null;
      }
      if (Modifier.isPublic(paramClass.getModifiers())) {
        try {
          return paramClass.getMethod(paramString, paramVarArgs);
        } catch (NoSuchMethodException localNoSuchMethodException) {
          return null;
        }
      }
    }
  }

  private static Method findInterfaceMethod(Class<?> paramClass, String paramString,
      Class<?>... paramArrayOfClass) {
    while (paramClass != null) {
      Class<?>[] localObject1 = paramClass.getInterfaces();
      for (int i = 0; i < localObject1.length; i++) {
        if (Modifier.isPublic(localObject1[i].getModifiers())) {
          try {
            Method localMethod = localObject1[i].getDeclaredMethod(paramString, paramArrayOfClass);
            return localMethod;
          } catch (NoSuchMethodException localNoSuchMethodException) {
            Method localMethod2 = findInterfaceMethod(localObject1[i], paramString, paramArrayOfClass);
            if (localMethod2 != null) {
              return localMethod2;
            }
          }
        }
      }
      paramClass = paramClass.getSuperclass();
    }
    return null;
  }

  private static Method findMethod(Class<?> paramClass, String paramString,
      Class<?>... paramVarArgs) {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append(paramClass.toString());
    localStringBuilder.append("");
    localStringBuilder.append(paramString);
    if ((paramVarArgs != null) && (paramVarArgs.length > 0)) {
      int i = paramVarArgs.length;

      for (int k = 0; k < i; k++) {
        localStringBuilder.append(paramVarArgs[k].toString());
        localStringBuilder.append("");
      }
    } else {
      localStringBuilder.append(Void.class.toString());
    }
    String str = localStringBuilder.toString();
    Method localMethod1 = null;
    synchronized (methodCache) {
      localMethod1 = (Method) methodCache.get(str);
      if (localMethod1 != null) {
        if (localMethod1.isAccessible()) {
          return localMethod1;
        }
        localMethod1.setAccessible(true);
        return localMethod1;
      }
    }
    try {
      Method localMethod2 = paramClass.getMethod(paramString, paramVarArgs);
      AccessUtils.makeAccessible(localMethod2);
      synchronized (methodCache) {
        methodCache.put(str, localMethod2);
        return localMethod2;
      }
    } catch (NoSuchMethodException localNoSuchMethodException) {
      // no exact match: pick the closest accessible method with assignable parameters
      Method[] arrayOfMethod = paramClass.getMethods();
      Method localMethod3 = null;
      for (int j = 0; j < arrayOfMethod.length; j++) {
        Method localMethod4 = arrayOfMethod[j];
        if (localMethod4.getName().equals(paramString)
            && ClassUtils.isAssignable(paramVarArgs, localMethod4.getParameterTypes(), true)) {
          if (!AccessUtils.isAccessible(localMethod4)) {
            localMethod4 = null;
          } else {
            Class<?> localClass = localMethod4.getDeclaringClass();
            if (!Modifier.isPublic(localClass.getModifiers())) {
              String name = localMethod4.getName();
              Class<?>[] parameterTypes = localMethod4.getParameterTypes();
              localMethod4 = findInterfaceMethod(localClass, name, parameterTypes);
              if (localMethod4 == null) {
                localMethod4 = findPublicSuperMethod(localClass, name, parameterTypes);
              }
            }
          }
          if (localMethod4 != null && (localMethod3 == null
              || AccessUtils.compareParameterTypes(localMethod4.getParameterTypes(),
                  localMethod3.getParameterTypes(), paramVarArgs) < 0)) {
            localMethod3 = localMethod4;
          }
        }
      }
      if (localMethod3 != null) {
        AccessUtils.makeAccessible(localMethod3);
      }
      synchronized (methodCache) {
        methodCache.put(str, localMethod3);
        return localMethod3;
      }
    }
  }

  static {
    String[] arrayOfString = new String[2];
    String[] encoded = {"", ""};
    for (int j = 0; j < encoded.length; j++) {
      char[] arrayOfChar = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < arrayOfChar.length) {
        int key;
        switch (i % 5) {
          case 0:
            key = 102;
            break;
          case 1:
            key = 88;
            break;
          case 2:
            key = 109;
            break;
          case 3:
            key = 34;
            break;
          default:
            key = 39;
            break;
        }
        arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        i++;
      }
      arrayOfString[j] = new String(arrayOfChar).intern();
    }
    strings = arrayOfString;
    methodCache = new HashMap();
  }
}
