/*
 * Callback reporting progress as a current index out of a total count.
 */
package com.syronia.Crowdsourcing.view;

/**
 * description：进度回调接口
 */

public interface OnProgressBarListener {
    void onProgressChange(int countIndex, int totalIndex);
}
