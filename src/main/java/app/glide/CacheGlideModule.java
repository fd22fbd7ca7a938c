package app.glide;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

public final class CacheGlideModule extends AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        super.applyOptions(context, builder);
        int cacheSizeBytes = 1024 * 1024 * 20; // 20 MB
        builder.setMemoryCache(new LruResourceCache(cacheSizeBytes));
    }
}
