/*
 * Mutable float box whose value starts at the constructor argument.
 */
package ui.property;

/**
 * 浮点属性包装器
 */
public final class FloatHolder {
    private float value = 0;

    public FloatHolder(float initValue){
        setValue(initValue);
    }

    public float getValue(){
        return value;
    }

    public void setValue(float value){
        this.value = value;
    }
}
