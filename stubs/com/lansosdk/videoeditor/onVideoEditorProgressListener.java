/*
 * Stand-in for the LanSo video editor SDK (not served by a registry): progress listener.
 */
package com.lansosdk.videoeditor;

public interface onVideoEditorProgressListener {

    void onProgress(VideoEditor editor, int percent);
}
