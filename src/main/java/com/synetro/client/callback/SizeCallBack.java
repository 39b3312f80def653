/*
 * Callback contract: a layout notification, plus width, height, position and an int array.
 */
package com.synetro.client.callback;

public interface SizeCallBack {
    public void onGlobalLayout();
    public void getViewSize(int width, int height, int position, int[] size);
}
