/*
 * Subclasses the Glide type h so that chained calls keep returning AppRequestBuilder instead of
 * the base type. It also adds diskCacheStrategy, which stores its result in field P as an
 * AppRequestOptions.
 */
package app.glide;

import com.bumptech.glide.h;
import com.bumptech.glide.i;
import com.bumptech.glide.load.engine.g;

@SuppressWarnings("unused")
public class AppRequestBuilder<TranscodeType> extends h<TranscodeType> {
    AppRequestBuilder(com.bumptech.glide.e glide, i requestManager, Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public AppRequestBuilder<TranscodeType> a(com.bumptech.glide.request.d requestOptions) {
        super.a(requestOptions);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> i(Object model) {
        super.i(model);
        return this;
    }

    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    /**
     * If e() is already an AppRequestOptions, f is applied to it directly. Otherwise P is first
     * merged into a fresh AppRequestOptions through a(P), so the stored value always has this
     * type.
     */
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(g strategy) {
        if (e() instanceof AppRequestOptions) {
            P = ((AppRequestOptions) e()).f(strategy);
        } else {
            P = new AppRequestOptions().a(P).f(strategy);
        }
        return this;
    }
}
