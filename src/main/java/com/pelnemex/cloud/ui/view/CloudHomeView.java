/*
 * A cloud screen that uses CloudPageView's layout, views and setup unchanged.
 */
package com.pelnemex.cloud.ui.view;

public class CloudHomeView extends CloudPageView {
}
