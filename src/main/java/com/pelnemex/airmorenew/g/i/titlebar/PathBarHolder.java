/*
 * Breadcrumb path bar: showPath rebuilds a row of clickable path items inside a horizontal scroll
 * view from a current path and a base path. It remembers both so getParentPath can compute one
 * level up. Each item's tag holds the full path it stands for, and onClick passes that tag to the
 * PathClickListener. Items are recreated on every showPath call.
 */
package com.pelnemex.airmorenew.g.i.titlebar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.airmore.R;

import java.io.File;

public class PathBarHolder implements View.OnClickListener {

    public interface PathClickListener {
        void onPathClick(String path);
    }

    public RelativeLayout pathBar;
    public HorizontalScrollView scrollView;
    public LinearLayout pathContainer;

    private String rootPath;
    private String basePath = "";
    private String currentPath = "";
    /**
     * Set by showPath and read by getParentPath to decide whether the base level has its own item.
     */
    private boolean hasRootLabel = false;
    private PathClickListener pathClickListener;

    public PathBarHolder(View root) {
        initViews(root);
    }

    /**
     * 创建路径项视图
     * @param context 上下文
     * @param content 路径内容
     * @param tag 路径标签
     * @param isRoot 是否为根目录
     * @param isLast 是否使用竖线分隔符
     */
    private View createPathItem(Context context, String content, String tag, boolean isRoot, boolean isLast) {
        // Root items show no separator. Other items show the vertical line when isLast is set, and
        // the triangle otherwise. Because showPath passes the same isLastItem to every item, all
        // non-root items share one style.
        View itemView = View.inflate(context, R.layout.storage_path_item, null);
        TextView pathText = (TextView) ButterKnife.findById(itemView, R.id.tv_path_item);
        pathText.setText(content);
        pathText.setTag(tag);
        pathText.setOnClickListener(this);

        if (isRoot) {
            ButterKnife.findById(itemView, R.id.tv_line_separator).setVisibility(View.GONE);
            ButterKnife.findById(itemView, R.id.iv_triangle_separator).setVisibility(View.GONE);
        } else if (isLast) {
            ButterKnife.findById(itemView, R.id.tv_line_separator).setVisibility(View.VISIBLE);
            ButterKnife.findById(itemView, R.id.iv_triangle_separator).setVisibility(View.GONE);
        } else {
            ButterKnife.findById(itemView, R.id.tv_line_separator).setVisibility(View.GONE);
            ButterKnife.findById(itemView, R.id.iv_triangle_separator).setVisibility(View.VISIBLE);
        }
        return itemView;
    }

    /**
     * 显示路径
     * @param context 上下文
     * @param path 当前路径
     * @param base 基础路径
     * @param rootLabel 根目录标签
     * @param isLastItem 是否使用竖线分隔符
     */
    public void showPath(Context context, String path, String base, String rootLabel, boolean isLastItem) {
        // Clears old items first, so repeated calls replace the row rather than append to it. The
        // root item always comes first, with the separator as its tag.
        pathContainer.removeAllViews();
        String displayRootPath = TextUtils.isEmpty(rootPath) ? "/" : rootPath;
        String separator = File.separator;
        View rootView = createPathItem(context, displayRootPath, separator, true, isLastItem);
        pathContainer.addView(rootView);
        hasRootLabel = !TextUtils.isEmpty(rootLabel);

        if (base == null) {
            base = "";
        }

        // Empty or separator-only paths, and paths shorter than base, collapse to the root. In
        // that case basePath becomes empty, currentPath becomes the separator, and only the root
        // item is shown.
        if (TextUtils.isEmpty(path) || separator.equals(path) || path.length() < base.length()) {
            basePath = "";
            currentPath = separator;
        } else {
            // Trailing separators are trimmed from both, so the substring and parent logic see
            // consistent ends.
            if (base.endsWith(separator)) {
                base = base.substring(0, base.length() - 1);
            }
            if (path.endsWith(separator)) {
                path = path.substring(0, path.length() - 1);
            }
            basePath = base;
            currentPath = path;

            String currentPathBuilder = base;
            if (hasRootLabel) {
                View labelView = createPathItem(context, rootLabel, base, false, isLastItem);
                pathContainer.addView(labelView);
            }

            // For example, with base /storage/emulated/0, path /storage/emulated/0/Music/Pop and a
            // root label, the row is: / (tag /), the label (tag the base), Music (tag
            // /storage/emulated/0/Music), and Pop (tag /storage/emulated/0/Music/Pop). Each part's
            // tag is built by appending to the base.
            String relativePath = path.substring(base.length());
            if (!TextUtils.isEmpty(relativePath) && !relativePath.equals(separator)) {
                if (relativePath.startsWith(separator)) {
                    relativePath = relativePath.substring(1);
                }
                String[] parts = relativePath.split(separator);
                for (String part : parts) {
                    currentPathBuilder += File.separator + part;
                    View itemView;
                    if (currentPathBuilder.equals(base) && !TextUtils.isEmpty(rootLabel)) {
                        itemView = createPathItem(context, rootLabel, currentPathBuilder, false, isLastItem);
                    } else {
                        itemView = createPathItem(context, part, currentPathBuilder, false, isLastItem);
                    }
                    pathContainer.addView(itemView);
                }
            }
        }
        // Posted so the scroll runs after the new items are laid out, leaving the deepest item in
        // view.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    public void initViews(View root) {
        pathBar = (RelativeLayout) ButterKnife.findById(root, R.id.rl_path_bar);
        scrollView = (HorizontalScrollView) ButterKnife.findById(pathBar, R.id.hsv_path);
        pathContainer = (LinearLayout) ButterKnife.findById(pathBar, R.id.ll_path);
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * For /storage/emulated/0/Music with that base this returns /storage/emulated/0. At the base
     * itself it returns the separator when a root label was shown, and an empty string otherwise;
     * the root or an empty path also gives an empty string.
     */
    public String getParentPath() {
        String path = currentPath;
        String base = basePath;
        if (TextUtils.isEmpty(path) || File.separator.equals(path) || !path.contains(base)) {
            return "";
        }
        if (path.length() == base.length()) {
            return hasRootLabel ? File.separator : "";
        }
        if (path.endsWith(File.separator)) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.contains(File.separator)) {
            return path.substring(0, path.lastIndexOf(File.separator));
        }
        return "";
    }

    public void setPathClickListener(PathClickListener listener) {
        pathClickListener = listener;
    }

    /**
     * The tag is the full path set by createPathItem, so the listener receives, for example,
     * /storage/emulated/0/Music for the Music item.
     */
    public void onClick(View v) {
        if (pathClickListener != null) {
            String path = (String) v.getTag();
            pathClickListener.onPathClick(path);
        }
    }
}
