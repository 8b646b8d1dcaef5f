/*
 * Binds PhotoListItem records to grid-style rows that show a truncated title, an update date and a
 * photo loaded through the shared ImageLoader. The image size is fixed from the screen width when
 * the adapter is built. A photo path is turned into a file URI when the item is marked as on the
 * SD card. Any error while binding a row is logged, and the row is still returned.
 */
package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.widgets.ImageEffectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PhotoBaseAdapter extends BaseAdapter {
    private List<PhotoListItem> datas;
    private ImageLoader imageLoader;
    private Context context;
    private int imageWidth;
    private DisplayImageOptions options;

    /**
     * The context is cast to FragmentActivity to read the screen size, so it must be one.
     */
    public PhotoBaseAdapter(Context context, List<PhotoListItem> datas) {
        super();
        this.context = context;
        this.datas = datas;
        DisplayMetrics dm = new DisplayMetrics();
        FragmentActivity con = (FragmentActivity)context;
        con.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For a 1080px-wide screen: 1080/2-20 = 520px per image.
        imageWidth = dm.widthPixels/2-20;
        imageLoader = ImageLoader.getInstance();

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(0)
                .showImageOnFail(android.R.color.white)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true).build();
    }

    public void setData(List<PhotoListItem> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.my_page_photo_item, null);
            holder = new ViewHolder();
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_photo_name);
            holder.time = (TextView) convertView
                    .findViewById(R.id.tv_photo_time);
            holder.image = (ImageEffectView) convertView
                    .findViewById(R.id.iv_photo);
            ViewGroup.LayoutParams layoutParams = holder.image
                    .getLayoutParams();
            layoutParams.width = imageWidth;
            // Keeps a 1242:1405 aspect ratio; a 520px width gives 520*1405/1242 = 588px.
            layoutParams.height = imageWidth*1405/1242;
            holder.image.setLayoutParams(layoutParams);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A failure here is only logged, so a recycled row can keep the text or image of the row
        // it showed before.
        try {
            PhotoListItem data = datas.get(position);
            String title = data.getTitle();
            try {
                // The limit is 30 UTF-8 bytes, not 30 characters.
                title = substring(data.getTitle(), 30);
            } catch (UnsupportedEncodingException e) {
                Log.e("PhotoBaseAdapter", "title error", e);

            }
            holder.name.setText(title);
            holder.time.setText(CommonUtils
                    .timeStampToDateStr(Long.valueOf(data.getUpdateDate()),"yyyy-MM-dd"));
            // "1" means the photo is a local path that needs the file-URI prefix; anything else is
            // used as a URI as it is.
            if("1".equals(data.getIsSDCard()))
            {
                imageLoader.displayImage(CommonConst.FILE_URI_PREFFIX+data.getPhoto(), holder.image, options, null);
            } else
            {
                imageLoader.displayImage(data.getPhoto(),  holder.image, options, null);
            }
        } catch (Exception e) {
            Log.e("PhotoBaseAdapter", "data error", e);
        }

        return convertView;
    }

    /**
     * Adds chars while their running UTF-8 byte count stays within length, then appends "..." if
     * any were cut. With length 30, thirty ASCII chars fit, but only ten 3-byte CJK chars do: the
     * eleventh makes 33 and stops the loop. A null content gives null.
     */
    public String substring(String content, int length)
            throws UnsupportedEncodingException {
        String str = null;
        if (content != null) {
            StringBuilder buffer = new StringBuilder();
            int l = 0;
            char[] chars = content.toCharArray();
            for (char c : chars) {
                l += String.valueOf(c).getBytes("UTF-8").length;
                if (l > length) {
                    break;
                }
                buffer.append(c);
            }
            if (l > length) {
                str = buffer.toString() + "...";
            } else {
                str = buffer.toString();
            }
        }
        return str;
    }

    /**
     * Stored in the row's plain tag.
     */
    static class ViewHolder {
        public TextView name;
        public TextView time;
        public ImageEffectView image;
    }

}
