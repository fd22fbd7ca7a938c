/*
 * Deletes music collections by display name, either at once or after a confirm dialog, and then
 * reports the categories to a listener on the UI thread.
 */
package com.pelnemex.airmorenew.dialog;

import android.app.Activity;
import android.view.View;

import com.airmore.R;
import com.pelnemex.airmorenew.dialog2.ConfirmDialog;
import com.pelnemex.airmorenew.ui.model.MusicCategoryModel;
import com.pelnemex.airmorenew.update.MusicCollectionManager;

import java.util.ArrayList;
import java.util.List;

public class MusicCategoryDeleteDialog {
    private Activity activity;
    private ConfirmDialog deleteDialog;
    private MusicCategoryDeleteListener listener;
    private List<MusicCategoryModel> categories;

    public MusicCategoryDeleteDialog(Activity activity) {
        this.activity = activity;
        initDialog();
    }

    private void notifyListener(final List<MusicCategoryModel> categories) {
        if (isActivityGone()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCategoriesDeleted(categories);
                }
            }
        });
    }

    /**
     * 删除音乐分类
     */
    public static void deleteCategories(List<MusicCategoryModel> categories) {
        if (null == categories || categories.size() <= 0) return;

        List<String> collectionNames = new ArrayList<String>();
        for (MusicCategoryModel category : categories) {
            collectionNames.add(category.mShowName);
        }

        MusicCollectionManager.getInstance().deleteCollections(collectionNames);
    }

    private void initDialog() {
        deleteDialog = new ConfirmDialog(activity);
        deleteDialog.setTitle(R.string.songMenu_delete_hint);

        deleteDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isActivityGone()) {
                    return;
                }

                // The dialog is dismissed first, then the deletion runs on the click's thread.
                deleteDialog.dismiss();
                deleteCategories(categories);
                notifyListener(categories);
            }
        });
    }

    private boolean isActivityGone() {
        return activity == null || activity.isFinishing();
    }

    /**
     * The list is stored for the confirm click. Only deletion is guarded against null or empty
     * input, so the listener is still called with it.
     */
    public void deleteCategoriesWithConfirm(List<MusicCategoryModel> categories, boolean needConfirm) {
        this.categories = categories;

        if (needConfirm) {
            deleteDialog.show();
        } else {
            deleteCategories(categories);
            notifyListener(categories);
        }
    }

    public void setListener(MusicCategoryDeleteListener listener) {
        this.listener = listener;
    }

    /**
     * 音乐分类删除监听器接口
     */
    public interface MusicCategoryDeleteListener {
        void onCategoriesDeleted(List<MusicCategoryModel> categories);
    }
}
