package net.quatenex.szxy.android.entity;

/**
 * 键值对
 */
public class KeyValuePair<T> {

    private String     label;

    private T          value;

    public KeyValuePair() {
        super();
    }

    /**
     * There is no label setter, so the label is fixed at construction.
     */
    public KeyValuePair(String label, T value) {
        this.label = label;
        this.value = value;
    }

    /**
     * The label stays null for the life of this object.
     */
    public KeyValuePair(T value) {
        this.value = value;
    }

    /**
     * getter method
     * 
     * @see KeyValuePair#label
     * @return the label
     */

    public String getLabel() {
        return label;
    }

    /**
     * getter method
     * 
     * @see KeyValuePair#value
     * @return the value
     */

    public T getValue() {
        return value;
    }

    /**
     * setter method
     * 
     * @see KeyValuePair#value
     * @param value
     *            the value to set
     */

    public void setValue(T value) {
        this.value = value;
    }

}
