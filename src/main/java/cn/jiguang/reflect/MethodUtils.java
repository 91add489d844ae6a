/*
 * Finds and calls static methods by name through reflection. invokeStatic turns its arguments into
 * their runtime classes and asks findMethod. findMethod first checks a shared cache, then tries an
 * exact public lookup, then scans the public methods for the best one whose parameters accept
 * those classes with autoboxing. When the chosen method is declared in a non-public class, the
 * same signature from a public interface or the nearest public superclass is used instead.
 * Results, including null for no match, are cached under a key built from class, name and
 * parameter types.
 */
package cn.jiguang.reflect;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public final class MethodUtils {
  /**
   * Guarded by synchronizing on the map itself; a stored null reads as a miss, so failed lookups
   * are redone on each call.
   */
  private static Map<String, Method> methodCache;
  private static final String[] strings;

  public static Object invokeStatic(Class<?> cls, String methodName, Object... args)
      throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Object[] arguments = ArrayUtils.nullToEmpty(args);
    // Parameter types are the arguments' runtime classes, so a primitive parameter never matches
    // exactly: for m(int) called with 3 the exact lookup asks for m(Integer), fails, and the
    // assignable scan then picks m(int) through unboxing.
    Class<?>[] parameterTypes = ArrayUtils.nullToEmpty(ClassUtils.toClass(arguments));
    Object[] invokeArgs = ArrayUtils.nullToEmpty(arguments);
    Method method = findMethod(cls, methodName, parameterTypes);
    if (method == null) {
      throw new NoSuchMethodException(strings[1] + methodName + strings[0] + cls.getName());
    }
    // The receiver is null, so the found method must be static; an instance method would make
    // invoke throw NullPointerException.
    return method.invoke(null, invokeArgs);
  }

  // looks only in the nearest public superclass
  private static Method findPublicSuperMethod(Class<?> cls, String methodName,
      Class<?>... parameterTypes) {
    // Non-public superclasses are skipped; the first public one decides the result, and running
    // past the top of the hierarchy yields null.
    for (; ; ) {
      cls = cls.getSuperclass();
      if (cls == null) {
        return null;
      }
      if (Modifier.isPublic(cls.getModifiers())) {
        try {
          return cls.getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
          return null;
        }
      }
    }
  }

  /**
   * Checks each public interface of cls and of every superclass in order, recursing into an
   * interface's own superinterfaces when it does not declare the method; non-public interfaces and
   * their parents are skipped.
   */
  private static Method findInterfaceMethod(Class<?> cls, String methodName,
      Class<?>... parameterTypes) {
    while (cls != null) {
      Class<?>[] interfaces = cls.getInterfaces();
      for (int i = 0; i < interfaces.length; i++) {
        if (Modifier.isPublic(interfaces[i].getModifiers())) {
          try {
            return interfaces[i].getDeclaredMethod(methodName, parameterTypes);
          } catch (NoSuchMethodException e) {
            Method method = findInterfaceMethod(interfaces[i], methodName, parameterTypes);
            if (method != null) {
              return method;
            }
          }
        }
      }
      cls = cls.getSuperclass();
    }
    return null;
  }

  private static Method findMethod(Class<?> cls, String methodName,
      Class<?>... parameterTypes) {
    StringBuilder keyBuilder = new StringBuilder();
    keyBuilder.append(cls.toString());
    keyBuilder.append("");
    keyBuilder.append(methodName);
    if ((parameterTypes != null) && (parameterTypes.length > 0)) {
      int i = parameterTypes.length;

      for (int k = 0; k < i; k++) {
        keyBuilder.append(parameterTypes[k].toString());
        keyBuilder.append("");
      }
    } else {
      keyBuilder.append(Void.class.toString());
    }
    String key = keyBuilder.toString();
    Method cached = null;
    synchronized (methodCache) {
      cached = methodCache.get(key);
      if (cached != null) {
        if (cached.isAccessible()) {
          return cached;
        }
        cached.setAccessible(true);
        return cached;
      }
    }
    try {
      Method method = cls.getMethod(methodName, parameterTypes);
      AccessUtils.makeAccessible(method);
      synchronized (methodCache) {
        methodCache.put(key, method);
        return method;
      }
    } catch (NoSuchMethodException e) {
      // no exact match: pick the closest accessible method with assignable parameters
      Method[] methods = cls.getMethods();
      Method bestMatch = null;
      for (int j = 0; j < methods.length; j++) {
        Method candidate = methods[j];
        if (candidate.getName().equals(methodName)
            && ClassUtils.isAssignable(parameterTypes, candidate.getParameterTypes(), true)) {
          if (!AccessUtils.isAccessible(candidate)) {
            candidate = null;
          } else {
            Class<?> declaringClass = candidate.getDeclaringClass();
            // Replaced by the same signature from a public interface or public superclass; if
            // neither has it, the candidate is dropped.
            if (!Modifier.isPublic(declaringClass.getModifiers())) {
              String name = candidate.getName();
              Class<?>[] candidateTypes = candidate.getParameterTypes();
              candidate = findInterfaceMethod(declaringClass, name, candidateTypes);
              if (candidate == null) {
                candidate = findPublicSuperMethod(declaringClass, name, candidateTypes);
              }
            }
          }
          // A later candidate replaces bestMatch only when compareParameterTypes returns a
          // negative value against the requested types; on a tie, the earlier method from
          // getMethods stays.
          if (candidate != null && (bestMatch == null
              || AccessUtils.compareParameterTypes(candidate.getParameterTypes(),
                  bestMatch.getParameterTypes(), parameterTypes) < 0)) {
            bestMatch = candidate;
          }
        }
      }
      if (bestMatch != null) {
        AccessUtils.makeAccessible(bestMatch);
      }
      synchronized (methodCache) {
        methodCache.put(key, bestMatch);
        return bestMatch;
      }
    }
  }

  static {
    String[] decoded = new String[2];
    String[] encoded = {"", ""};
    for (int j = 0; j < encoded.length; j++) {
      char[] chars = encoded[j].toCharArray();
      // rotating XOR key; the length is checked before each character
      int i = 0;
      while (i < chars.length) {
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
        chars[i] = (char) (chars[i] ^ key);
        i++;
      }
      decoded[j] = new String(chars).intern();
    }
    strings = decoded;
    methodCache = new HashMap();
  }
}
