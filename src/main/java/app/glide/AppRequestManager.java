/*
 * Narrows the Glide type i so that the builders it creates are AppRequestBuilder instances and
 * every options object passed to super.t is an AppRequestOptions.
 */
package app.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.i;
import com.bumptech.glide.m.h;
import com.bumptech.glide.m.m;

@SuppressWarnings({"unused", "WeakerAccess"})
public class AppRequestManager extends i {
    public AppRequestManager(
            com.bumptech.glide.e glide,
            h lifecycle,
            m treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    protected void t(com.bumptech.glide.request.d toSet) {
        // Any other options object is wrapped in a new AppRequestOptions through a(toSet), which
        // keeps the stored type fixed for later casts.
        if (toSet instanceof AppRequestOptions) {
            super.t(toSet);
        } else {
            super.t(new AppRequestOptions().a(toSet));
        }
    }

    @Override
    public <ResourceType> AppRequestBuilder<ResourceType> k(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(a, this, resourceClass);
    }

    // This cast and the one in gifRequestBuilder assume the superclass returns an
    // AppRequestBuilder. Otherwise a ClassCastException is thrown at runtime.
    @Override
    public AppRequestBuilder<Bitmap> l() {
        return (AppRequestBuilder<Bitmap>) super.l();
    }

    public AppRequestBuilder<com.bumptech.glide.load.k.f.c_2> gifRequestBuilder() {
        return (AppRequestBuilder<com.bumptech.glide.load.k.f.c_2>) super.m();
    }
}
