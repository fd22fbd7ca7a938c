/*
 * Configures Glide through the module hook b, passing a fixed byte size to builder.b after the
 * superclass step has run.
 */
package app.glide;

import android.content.Context;

import com.bumptech.glide.f;
import com.bumptech.glide.load.engine.v.g;

public final class CacheGlideModule extends com.bumptech.glide.n.a_2 {
    @Override
    public void b(Context context, f builder) {
        super.b(context, builder);
        // 1024 * 1024 * 20 = 20,971,520, which fits in an int without overflow.
        int cacheSizeBytes = 1024 * 1024 * 20; // 20 MB
        builder.b(new g(cacheSizeBytes));
    }
}
