/*
 * Describes the generic type List<type> for an element type chosen at run time, for use with APIs
 * that take a java.lang.reflect.Type; it reports no owner type.
 */
package me.renrofen.libdata.convert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 表示List<type>的参数化类型
 */
public class ListParameterizedType implements ParameterizedType {

    private Type type;

    public ListParameterizedType(Type type) {
        this.type = type;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{type};
    }

    @Override
    public Type getRawType() {
        return List.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
