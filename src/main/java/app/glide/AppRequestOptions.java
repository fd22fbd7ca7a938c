/*
 * Re-declares the chainable setters of the Glide type d so that each returns AppRequestOptions,
 * which lets callers chain calls without casting. Every override except K delegates to super and
 * casts the result, while K discards that result and returns this. Because the class is final, no
 * subclass can widen these return types again.
 */
package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.g;
import com.bumptech.glide.load.h;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public final class AppRequestOptions extends com.bumptech.glide.request.d {

    /**
     * AppRequestBuilder and AppRequestManager call this on a new instance to turn options of the
     * base type into this type. Here and in the other casting overrides, a superclass result that
     * is not an AppRequestOptions fails with ClassCastException.
     */
    @Override
    public AppRequestOptions a(com.bumptech.glide.request.d other) {
        return (AppRequestOptions) super.a(other);
    }

    @Override
    public AppRequestOptions b() {
        return (AppRequestOptions) super.b();
    }

    @Override
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    public AppRequestOptions d(Class<?> clazz) {
        return (AppRequestOptions) super.d(clazz);
    }

    @Override
    public AppRequestOptions f(g diskCacheStrategy) {
        return (AppRequestOptions) super.f(diskCacheStrategy);
    }

    @Override
    public AppRequestOptions h(DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.h(downsampleStrategy);
    }

    /**
     * Unlike the other overrides, this ignores the value returned by super.K(), so the result is
     * always the receiver itself, whatever the superclass returns.
     */
    @Override
    public AppRequestOptions K() {
        super.K();
        return this;
    }

    @Override
    public AppRequestOptions L() {
        return (AppRequestOptions) super.L();
    }

    @Override
    public AppRequestOptions M() {
        return (AppRequestOptions) super.M();
    }

    @Override
    public AppRequestOptions N() {
        return (AppRequestOptions) super.N();
    }

    @Override
    public AppRequestOptions P(h<Bitmap> transformation) {
        return (AppRequestOptions) super.P(transformation);
    }

    @Override
    public <T> AppRequestOptions R(Class<T> clazz, h<T> transformation) {
        return (AppRequestOptions) super.R(clazz, transformation);
    }

    @Override
    public AppRequestOptions S(int width, int height) {
        return (AppRequestOptions) super.S(width, height);
    }

    @Override
    public AppRequestOptions T(Priority priority) {
        return (AppRequestOptions) super.T(priority);
    }

    @Override
    public <T> AppRequestOptions W(com.bumptech.glide.load.d<T> key, T value) {
        return (AppRequestOptions) super.W(key, value);
    }

    @Override
    public AppRequestOptions X(com.bumptech.glide.load.c_2 key) {
        return (AppRequestOptions) super.X(key);
    }

    @Override
    public AppRequestOptions Z(float sizeMultiplier) {
        return (AppRequestOptions) super.Z(sizeMultiplier);
    }

    @Override
    public AppRequestOptions a0(boolean skipMemoryCache) {
        return (AppRequestOptions) super.a0(skipMemoryCache);
    }

    @Override
    public AppRequestOptions b0(h<Bitmap> transformation) {
        return (AppRequestOptions) super.b0(transformation);
    }
}
