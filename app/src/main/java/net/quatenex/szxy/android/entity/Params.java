/*
 * A thin subclass that adds no state. Each accessor delegates to KeyValuePair, so a Params works
 * with either naming.
 */
package net.quatenex.szxy.android.entity;

/**
 * 异步任务参数：旧任务按此名取值，内容存于 {@link KeyValuePair}（message 即 label，object 即 value）
 */
public class Params extends KeyValuePair<Object> {

    public Params() {
        super();
    }

    /**
     * The one-argument form sets only the value. What the label becomes is left to KeyValuePair.
     */
    public Params(Object object) {
        super(object);
    }

    public Params(String message, Object object) {
        super(message, object);
    }

    public String getMessage() {
        return getLabel();
    }

    public Object getObject() {
        return getValue();
    }

    public void setObject(Object object) {
        setValue(object);
    }

}
