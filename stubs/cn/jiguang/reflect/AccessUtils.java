// Stand-in for the JPush SDK's cn.jiguang.reflect.AccessUtils (not served): plain java.lang.reflect, with
// commons-lang3's ClassUtils for the wrapper types.
package cn.jiguang.reflect;

import org.apache.commons.lang3.ClassUtils;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

class AccessUtils {

    static void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }

    static boolean isAccessible(Method method) {
        return method != null && Modifier.isPublic(method.getModifiers()) && !method.isSynthetic();
    }

    /** < 0 when left fits the actual argument types more closely than right. */
    static int compareParameterTypes(Class<?>[] left, Class<?>[] right, Class<?>[] actual) {
        return Integer.compare(distance(actual, left), distance(actual, right));
    }

    // 每个参数从实参类型到形参类型要向上走几层
    private static int distance(Class<?>[] actual, Class<?>[] declared) {
        int total = 0;
        for (int i = 0; i < actual.length && i < declared.length; i++) {
            Class<?> c = ClassUtils.primitiveToWrapper(actual[i]);
            Class<?> target = ClassUtils.primitiveToWrapper(declared[i]);
            int steps = 0;
            while (c != null && !c.equals(target)) {
                c = c.getSuperclass();
                steps++;
            }
            total += c == null ? steps + 1 : steps;
        }
        return total;
    }
}
