/*
 * Builds a generic type at runtime from a raw class and type arguments, for example raw ParceRec
 * with args {Owners} to stand for ParceRec<Owners>. getOwnerType returns null, which marks a
 * top-level type.
 */
package com.wp.jiajia.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

// 给 Gson 用的泛型类型
public class ParameterizedTypeImpl implements ParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        this.args = args;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
