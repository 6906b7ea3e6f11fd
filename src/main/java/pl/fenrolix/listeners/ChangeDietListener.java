/*
 * Callback carrying a diet code, the kind of int DietTypeItem.getDietCode returns, plus a field
 * name.
 */
package pl.fenrolix.listeners;

public interface ChangeDietListener {
    public void onChanged(int dietCode, String fieldName);
}
