/*
 * Wraps a String-to-ConnectInfo map as BindData. The constructor keeps the given reference, so
 * callers share the same map.
 */
package app.memory;

import androidx.collection.SimpleArrayMap;

import app.main.common.bind.BindData;
import app.connect.model.ConnectInfo;

public class ResourceCache implements BindData {
    public SimpleArrayMap<String, ConnectInfo> cache;

    public ResourceCache(SimpleArrayMap<String, ConnectInfo> cache) {
        this.cache = cache;
    }
}
