package org.bytedeco.javacv;

/**
 * 录制过的一帧. VideoEncoder 只持有它的引用, 停止录制时清空.
 */
public class SavedFrames {
}
