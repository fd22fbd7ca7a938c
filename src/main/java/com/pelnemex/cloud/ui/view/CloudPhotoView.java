/*
 * Adds nothing to CloudPageView; its layout, views and setup apply as they are.
 */
package com.pelnemex.cloud.ui.view;

public class CloudPhotoView extends CloudPageView {
}
