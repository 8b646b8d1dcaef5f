/*
 * Shows a list of PhotoListItem photos full-size in a ViewPager, with a horizontal thumbnail strip
 * below kept in step with it, and opens a share screen for the current photo. The list and start
 * position come from the constructor or, when the system recreates the fragment, from the
 * arguments Bundle. onCreateView configures the shared ImageLoader, builds the views with initView
 * and wires the adapters with initDatas, and onViewCreated then jumps to the start page. Pages
 * load their image in instantiateItem and again in onPageScrolled, where the field page remembers
 * the last position loaded so each page reloads once per scroll. Every page's listener shares one
 * loading view and one animation.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.GalleryAdapter;
import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.photos.activity.PhotosShareActivity;
import cn.com.norvivel.oneyear.widgets.MyRecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class PhotoBigFragment extends BaseFragment {

    private static final String TAG = "PhotoBigFragment";

    /** 顶部标题栏 */
    private TextView title;
    private RelativeLayout titleRightLayout;

    private ViewPager centerViewPager; // 中间图片详情
    private MyRecyclerView bottomRecyclerView; // 图片画廊
    private GalleryAdapter recyclerAdapter;    // 画廊适配器

    private LinearLayout pageLayout; // 中间layout

    private ImageLoader imageLoader;     // 图片加载器
    private DisplayImageOptions options; // 图片显示配置
    private ImageLoaderConfiguration configuration; // 配置图片加载及显示
    private ImageView imageView; // 图片展示
    private int mPosition = 0;   // 当前位置
    private List<PhotoListItem> datas; // 所有图片数据
    private View loading;
    private ImageLoadingListener imageLoadingListener;
    private boolean one = true;
    /**
     * Created once by the first onLoadingStarted and reused after that; it stays null until then,
     * and the stop checks in onPageScrolled and onLoadingComplete test for that.
     */
    AnimationDrawable animationDrawable = null;
    private ImageView titleBarShare;
    /**
     * Position whose image onPageScrolled last requested; -1 means none yet, so the first scroll
     * callback always loads its page.
     */
    private int page = -1;
    
    /** 系统重建碎片时用，数据从参数里取回 */
    public PhotoBigFragment() {
    }

    /**
     * Keeps the list for direct use and also stores a copy in the arguments, because the
     * no-argument constructor leaves datas null and onCreateView then restores both values from
     * this Bundle.
     */
    public PhotoBigFragment(List<PhotoListItem> datas, int position) {
        this.datas = datas;
        this.mPosition = position;
        Bundle args = new Bundle();
        args.putSerializable("datas", new ArrayList<PhotoListItem>(datas));
        args.putInt("position", position);
        setArguments(args);
    }

    @SuppressLint("InflateParams")
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.my_page_photo_big_fragment, null);
        // Null only after recreation through the empty constructor; the cast matches the ArrayList
        // that the other constructor stored.
        if (datas == null) {
            datas = (List<PhotoListItem>) getArguments().getSerializable("datas");
            mPosition = getArguments().getInt("position");
        }
        // 获取图片加载实例
        imageLoader = ImageLoader.getInstance();
        // 创建配置过的DisplayImageOption对象
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(0)
                .showImageOnFail(android.R.color.white)
                .resetViewBeforeLoading(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)
                .build();
        // The loader gets three threads and the options above as its defaults, so a display call
        // without options still gets white-on-failure, EXACTLY scaling and RGB_565 bitmaps.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getActivity());
        config.denyCacheImageMultipleSizesInMemory();
        config.defaultDisplayImageOptions(options).threadPoolSize(3).threadPriority(3);
        configuration = config.build();
        imageLoader.init(configuration);
        // initView must run first, because initDatas uses the ViewPager and RecyclerView that it
        // looks up.
        initView(view);
        initDatas();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 设置标题头
        title.setText(getString(R.string.myspace_photo_detail_title));
        // Runs after initDatas has attached the adapter, so mPosition indexes an existing page.
        centerViewPager.setCurrentItem(mPosition);

    }

    /** 初始化所有的数据 */
    private void initDatas() {
        // A limit equal to the list size keeps every page attached, which lets onPageScrolled find
        // any page by its tag.
        centerViewPager.setOffscreenPageLimit(datas.size());
        MypagerAdapter pagerAdapter = new MypagerAdapter();
        centerViewPager.setAdapter(pagerAdapter);
        centerViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

        recyclerAdapter = new GalleryAdapter(mActivity, datas);
        bottomRecyclerView.setAdapter(recyclerAdapter);

        // Tapping a thumbnail moves the pager and also marks that thumbnail directly, without
        // waiting for onPageSelected.
        recyclerAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                centerViewPager.setCurrentItem(position);
                recyclerAdapter.setSelected(position);
            }
        });
    }

    /** ViewPager切换监听方法 */
    class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int position, float arg1, int arg2) {
            // Any running load animation is stopped as soon as a drag reports progress, and the
            // loading view is hidden with it.
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
                loading.setVisibility(View.GONE);
            }
            // Rejects positions outside the list; with an empty list nothing is loaded.
            if (position >= 0 && position < datas.size()) {
                // The page of this position, not the page the adapter created last
                ImageView imageView = (ImageView) centerViewPager.findViewWithTag(position);
                // Items flagged "1" load from FILE_URI_PREFFIX plus the photo path and get no
                // listener, so they never show the loading view; other items pass the photo string
                // as it is, together with the listener.
                if (datas.get(position).getIsSDCard().equals("1")) {
                    // Example: a drag from page 2 to 3 reports position 2 many times and then 3;
                    // with page at 2, only the first report of 3 calls displayImage.
                    if(page != position){
                        imageLoader.displayImage(FILE_URI_PREFFIX + datas.get(position).getPhoto(), imageView, options);
                    page = position;
                        
                    }

                } else {
                    if(page != position){
                        
                        imageLoader.displayImage(datas.get(position).getPhoto(), imageView, options, imageLoadingListener);
                    page = position;
                    }

                }
            }

        }

        @Override
        public void onPageSelected(int position) {
            // Only highlights the thumbnail; loading the image for the new page is left to
            // onPageScrolled and instantiateItem.
            recyclerAdapter.setSelected(position);
        }
    }

    /** ViewPager适配器 */
    public class MypagerAdapter extends PagerAdapter {

        protected Object holder;

        @Override
        public int getCount() {
            // Pages map one to one onto datas, so the pager and the thumbnail strip share indexes.
            return datas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Every page created overwrites the imageView field and the imageLoadingListener
            // field, so both always refer to the newest page.
            imageView = new ImageView(getActivity());
            imageView.setPadding(10, 10, 10, 10);
            // onPageScrolled and onLoadingFailed use this tag to find a page and its item; it is
            // stored as an Integer.
            imageView.setTag(position);
            imageLoadingListener = new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loading.setVisibility(View.VISIBLE);
                    // The drawable is created, set as background and started only once; later
                    // starts just make the loading view visible again.
                    if (animationDrawable == null) {
                        animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
                        loading.setBackgroundDrawable(animationDrawable);
                        animationDrawable.start();
                    }

                }

                @Override
                public void onLoadingFailed(String arg0, View view, FailReason arg2) {
                    // onPageScrolled hands every page the listener created last, so the page and
                    // its position are taken from the view that failed.
                    ImageView imageView = (ImageView) view;
                    int position = (Integer) view.getTag();
                    // The retry passes no listener, so a second failure ends there with the white
                    // failure image from options.
                    if (datas.get(position).getIsSDCard().equals("1")) {
                        imageLoader.displayImage(FILE_URI_PREFFIX + datas.get(position).getPhoto(), imageView, options);
                    } else {
                        imageLoader.displayImage(datas.get(position).getPhoto(), imageView, options);
                    }

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {
                }

                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                    // Every completion hides the loading view, while the animation is stopped only
                    // if it is still running.
                    if (animationDrawable != null && animationDrawable.isRunning()) {
                        animationDrawable.stop();
                    }
                    loading.setVisibility(View.GONE);
                }
            };

            if (datas.get(position).getIsSDCard().equals("1")) {
                imageLoader.displayImage(FILE_URI_PREFFIX + datas.get(position).getPhoto(), imageView, options);
            } else {
                imageLoader.displayImage(datas.get(position).getPhoto(), imageView, options, imageLoadingListener);
            }

            ((ViewPager) container).addView(imageView, 0);
            // The page is inserted at index 0 of the pager, and the same view is returned as the
            // key for isViewFromObject and destroyItem.
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((ImageView) object);
        }

    }

    /**
     * 初始化Views
     */
    private void initView(View view) {
        // A horizontal layout makes the bottom RecyclerView a single-row thumbnail strip.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        centerViewPager = (ViewPager) view.findViewById(R.id.vp_gallery_big);
        pageLayout = (LinearLayout) view.findViewById(R.id.my_page_photo_big);

        loading = view.findViewById(R.id.loading);
        titleRightLayout = (RelativeLayout) view.findViewById(R.id.title_right_layout);
        titleBarShare = (ImageView) view.findViewById(R.id.title_right_share);
        title = (TextView) view.findViewById(R.id.title_text);
        // Long titles stay on one line, capped at ten ems, and end with an ellipsis.
        title.setMaxEms(10);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        titleBarShare.setVisibility(View.VISIBLE);
        titleRightLayout.setVisibility(View.VISIBLE);
        titleBarShare.setImageResource(R.drawable.share_black);
        // Clicks anywhere on the right title area, not only on the share icon, go to this
        // fragment's onClick.
        titleRightLayout.setOnClickListener(this);

        bottomRecyclerView = (MyRecyclerView) view.findViewById(R.id.vp_gallery);
        bottomRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * 点击分享，跳转到分享界面
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.title_right_layout:

            Intent intent = new Intent(getActivity(), PhotosShareActivity.class);
            // Shares the item on the pager's current page; onPageSelected and the gallery click
            // handler keep the thumbnail selection equal to it.
            PhotoListItem data = datas.get(centerViewPager.getCurrentItem());
            Log.d(TAG, data.toString());
            intent.putExtra("mark", "PhotoBigFragment");
            intent.putExtra("path", data.getPhoto());
            intent.putExtra("currentTime", data.getName());
            intent.putExtra("thumbnaiPath", data.getPhotoThumbnail());
            intent.putExtra("isUpload", data.getIsUpload());
            // photoId and title are sent only for items whose isUpload is 1; other items carry the
            // paths, the name and the flag itself.
            if (data.getIsUpload() == 1) {
                intent.putExtra("photoId", data.getId() + "");
                intent.putExtra("title", data.getTitle());
            }
            getActivity().startActivity(intent);

            break;

        default:
            break;
        }
    }
}
