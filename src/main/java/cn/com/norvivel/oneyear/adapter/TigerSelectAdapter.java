package cn.com.norvivel.oneyear.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.photos.utils.RotateImageViewAware;
import cn.com.norvivel.oneyear.photos.utils.UniversalImageLoadTool;

public class TigerSelectAdapter extends  BaseAdapter{

    private LayoutInflater mInflater;
    Context context;

    /**
     * Resource IDs, held by reference; getCount and getItem read them directly.
     */
    Integer[] mlists;



    public TigerSelectAdapter(Context context, Integer[] lists){
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mlists = lists;

    }

    public int getCount(){
        return mlists.length;
    }
    @Override
    public Object getItem(int position) {
        return mlists[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.select_images_item, null);
            viewHolder.image = (ImageView)convertView.findViewById(R.id.select_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        String imageUri = "drawable://" + mlists[position];
        UniversalImageLoadTool.disPlay(imageUri,
                new RotateImageViewAware(viewHolder.image, imageUri), R.drawable.loadding_image);

        return convertView;
    }

    public class ViewHolder{
        public ImageView image;
    }
}
