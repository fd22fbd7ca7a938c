package com.pelnemex.mvpframe.databind;

import app.main.common.bind.BindData;

/**
 * Shows data of type D on a view delegate of type V.
 */
public interface DataBinder<V, D extends BindData> {
    void bind(V view, D data);
}
