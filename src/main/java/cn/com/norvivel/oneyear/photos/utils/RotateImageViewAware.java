/*
 * Adapts an ImageView to Universal Image Loader's ImageAware target so that each loaded bitmap
 * goes, with the image's file path, through BitmapUtil.reviewPicRotate before it is shown. The
 * view is held weakly, so a pending load does not keep it alive. Once it is collected, the setters
 * return false, isCollected returns true and getId falls back to this wrapper's own hash. getWidth
 * and getHeight give the loader a target size by trying, in order, the laid-out size, the layout
 * parameter and the view's max-size field read by reflection.
 */
package cn.com.norvivel.oneyear.photos.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.utils.LogUtil;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class RotateImageViewAware implements ImageAware {

    protected Reference<ImageView> imageViewRef;
    protected boolean              checkActualViewSize;

    private String                 path;

    /**
     * Constructor
     */
    public RotateImageViewAware(ImageView imageView, String path) {
        // Always checks the actual view size; the two-argument constructor leaves path null.
        this(imageView, true);
        this.path = path;
    }

    /**
     * Constructor
     * 
     * @param imageView Image view to work with
     * @param checkActualViewSize Indicates whether
     *            {@link #getWidth()}/{@link #getHeight()} methods will
     *            calculate image dimensions (on actual image view size when
     *            view height or width isn't set to WRAP_CONTENT; on
     *            {@link ViewGroup.LayoutParams ViewGroup.LayoutParams} when
     *            view height or width is set to WRAP_CONTENT) or return values
     *            defined in
     *            {@link ViewGroup.LayoutParams ViewGroup.LayoutParams}
     */
    public RotateImageViewAware(ImageView imageView, boolean checkActualViewSize) {
        this.imageViewRef = new WeakReference<ImageView>(imageView);
        this.checkActualViewSize = checkActualViewSize;
    }

    @Override
    public int getWidth() {
        int width = 0;
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Example: before layout, a MATCH_PARENT view reports width 0, so the next step takes
            // params.width, which is negative and also skipped; that leaves the reflective
            // mMaxWidth lookup, and if that is unset too the result is 0.
            if (checkActualViewSize && (params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                width = imageView.getWidth(); // Get actual image width
            }
            if (width <= 0 && params != null)
                width = params.width; // Get layout width parameter
            if (width <= 0)
                width = getImageViewFieldValue(imageView, "mMaxWidth"); // Check
                                                                        // maxWidth
                                                                        // parameter
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = 0;
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            final ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Same three-step fallback as getWidth, using height and mMaxHeight.
            if (checkActualViewSize && (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT)) {
                height = imageView.getHeight(); // Get actual image height
            }
            if (height <= 0 && params != null)
                height = params.height; // Get layout height parameter
            if (height <= 0)
                height = getImageViewFieldValue(imageView, "mMaxHeight"); // Check
                                                                          // maxHeight
                                                                          // parameter
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return null;
    }

    @Override
    public ImageView getWrappedView() {
        return imageViewRef.get();
    }

    @Override
    public boolean isCollected() {
        return imageViewRef.get() == null;
    }

    @Override
    public int getId() {
        ImageView imageView = imageViewRef.get();
        // Uses the view's hash, so requests aimed at the same ImageView share one id.
        return imageView == null ? super.hashCode() : imageView.hashCode();
    }

    /**
     * Reads a private int field declared on ImageView itself, so object must be an ImageView.
     * Values of 0 or less and Integer.MAX_VALUE count as unset and give 0, and any reflection
     * failure is logged and also gives 0.
     */
    private static int getImageViewFieldValue(Object object, String fieldName) {
        int value = 0;
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = (Integer) field.get(object);
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                value = fieldValue;

            }
        } catch (Exception e) {
            LogUtil.logE("RotateImage", e.toString());
        }
        return value;
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        boolean result = false;
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            imageView.setImageDrawable(drawable);
            result = true;
        }

        return result;
    }

    /**
     * 按图片路径修正旋转后再显示
     */
    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        ImageView imageView = imageViewRef.get();

        if (imageView != null) {
            // The loader's bitmap is replaced by whatever reviewPicRotate returns for it and path;
            // path is null when this object was built with the two-argument constructor.
            imageView.setImageBitmap(BitmapUtil.reviewPicRotate(bitmap, path));
            return true;
        }

        return false;
    }

}
