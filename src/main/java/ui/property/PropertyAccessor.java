/*
 * Named strategy for reading and writing a float property on objects of type T.
 */
package ui.property;

/**
 * 属性访问抽象
 */
public abstract class PropertyAccessor<T> {
    final String name;

    public PropertyAccessor(String name){
        this.name = name;
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object,float value);
}
