/*
 * Computes a whole-number shrink factor for fitting an image into a target box, and builds a
 * rotated, rescaled copy of a bitmap with one Matrix.
 */
package cn.com.norvivel.oneyear.photos.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageThumbnail {

    /**
     * Width wins: whenever oldWidth > newWidth the factor is floor(oldWidth / newWidth), whatever
     * the height; height is used only when the height alone is too big, and results below 1 become
     * 1. Example: 9000×3000 into 4000×4800 gives 2.25 → 2, while 6000×9000 gives 1 even though
     * 9000 still exceeds 4800.
     */
    public static int reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        int be = 1;
        if (oldHeight > newHeight && oldWidth > newWidth
                || oldHeight <= newHeight && oldWidth > newWidth) {
            be = (int) (oldWidth / (float) newWidth);
            be = be <= 1 ? 1 : be;
        } else if (oldHeight > newHeight && oldWidth <= newWidth) {
            be = (int) (oldHeight / (float) newHeight);
            be = be <= 1 ? 1 : be;
        }
        return be;
    }

    /**
     * 把图片变成指定大小
     */
    public static Bitmap PicZoom(Bitmap bmp, int width, int height, float rotateDegree) {
        int bmpWidth = bmp.getWidth();
        int bmpHeght = bmp.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(rotateDegree); // 旋转angle度
        // Scaling comes after rotation, so it acts on the rotated axes; with equal factors, a
        // 4000×3000 bitmap asked for 2000×1500 at 90° comes out 1500×2000.
        matrix.postScale((float) width / bmpWidth, (float) height / bmpHeght);// 长和宽放大缩小的比例
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeght, matrix, true);
        return bmp;
    }

}
