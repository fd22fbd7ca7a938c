package app.main.common.bind;

/**
 * Marker for data that a DataBinder shows on a view delegate.
 */
public interface BindData {
}
