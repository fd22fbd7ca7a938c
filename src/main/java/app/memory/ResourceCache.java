package app.memory;

import a.d.g;

import app.main.common.bind.BindData;
import app.connect.model.ConnectInfo;

public class ResourceCache implements BindData {
    public g<String, ConnectInfo> cache;

    public ResourceCache(g<String, ConnectInfo> cache) {
        this.cache = cache;
    }
}
