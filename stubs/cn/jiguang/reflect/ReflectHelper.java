// Stand-in for the JPush SDK's cn.jiguang.reflect.ReflectHelper (not served): hands on to commons-lang3.
package cn.jiguang.reflect;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ClassUtils;

import java.util.List;

class ReflectHelper {

    static List<Class<?>> getAllInterfaces(Class<?> cls) {
        return ClassUtils.getAllInterfaces(cls);
    }

    static Object[] nullToEmptyArgs(Object[] args) {
        return ArrayUtils.nullToEmpty(args);
    }

    static Class<?>[] toClasses(Object... args) {
        return ClassUtils.toClass(args);
    }

    static Class<?>[] nullToEmptyTypes(Class<?>[] types) {
        return ArrayUtils.nullToEmpty(types);
    }
}
