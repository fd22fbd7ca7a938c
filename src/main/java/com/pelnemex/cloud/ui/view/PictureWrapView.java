/*
 * Inherits the cloud screen layout and toolbar setup from CloudPageView without changes.
 */
package com.pelnemex.cloud.ui.view;

public class PictureWrapView extends CloudPageView {
}
