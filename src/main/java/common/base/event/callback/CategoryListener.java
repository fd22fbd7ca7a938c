/*
 * A callback with one method that receives a value of type T whenever it changes.
 */
package common.base.event.callback;

public interface CategoryListener<T> {
    void onChanged(T value);
}
