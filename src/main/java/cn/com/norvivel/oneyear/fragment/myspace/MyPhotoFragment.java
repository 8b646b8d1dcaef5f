/*
 * Shows the signed-in user's photos in a paged grid, with pull-to-refresh, load-more on scroll and
 * delete on long press. A network page is fetched with page and LIMIT, its items are written into
 * PhotosDB by RefreshAndReadDatabaseTask, and the task then reads the list back from the database,
 * so the grid shows database contents. Without network, or when the request returns nothing, only
 * the database is read. The handler applies load-more, refresh and delete results on the main
 * thread, and these share datas, page and photoAllCount. The LoadingFooter state gates the scroll
 * listener, so scrolling starts no new load while one is Loading or after TheEnd.
 */
package cn.com.norvivel.oneyear.fragment.myspace;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.PhotoBaseAdapter;
import cn.com.norvivel.oneyear.db.database.PhotosDB;
import cn.com.norvivel.oneyear.entity.PhotoListItem;
import cn.com.norvivel.oneyear.fragment.BaseFragment;
import cn.com.norvivel.oneyear.https.CookieHttpUtils;
import cn.com.norvivel.oneyear.utils.CommonUtils;
import cn.com.norvivel.oneyear.utils.PreferencesUtils;
import cn.com.norvivel.oneyear.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhotoFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MyPhotoFragment";
    /**
     * Message codes for the handler: load the next page, reload from page 1, and drop a photo
     * after a delete succeeded.
     */
    public static final int MSG_LOAD_MORE = 0;
    public static final int MSG_REFRESH = 1;
    public static final int DELETE_SUCCESS = 2;
    private SwipeRefreshLayout swipeLayout;
    private GridView gridView;
    private PhotoBaseAdapter adapter;
    private List<PhotoListItem> datas;
    /**
     * Current page, starting at 1. It is advanced by load-more, reset by refresh and stepped back
     * when a response fails to parse; RefreshAndReadDatabaseTask also reads it when querying the
     * database.
     */
    private int page = 1;
    /**
     * Page size, sent to the server as limit and used again for the database read.
     */
    private final static int LIMIT = 6;
    private View footView;
    private LoadingFooter mLoadingFooter;
    MyPageFragment myPageFragment;
    private RefreshAndReadDatabaseTask refreshAndReadDatabaseTask;
    /**
     * Total photo count, compared with datas.size() to decide whether another page exists. Online
     * it is the server count plus the database's not-uploaded count; offline it is the database
     * count. A delete lowers it by one.
     */
    public int photoAllCount = 0;
    private LinearLayout ll;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not applied, which is why
        // the lint check is suppressed.
        View view = inflater.inflate(R.layout.my_page_photo_fragment, null);
        // initView must run first, because initDatas uses gridView and mLoadingFooter.
        initView(view);
        initDatas();
        return view;
    }

    /**
     * 初始化数据并设置GridView的监听
     */
    private void initDatas() {
        datas = new ArrayList<PhotoListItem>();
        // Called before the adapter exists; results only come back through AsyncTask
        // onPostExecute, which runs after this method has returned.
        getList(page, LIMIT);
        adapter = new PhotoBaseAdapter(getActivity(), datas);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mActivity.setTabVisiable(false);
                // The big-photo page gets the live datas list and the tapped position, and the tab
                // bar is hidden first.
                PhotoBigFragment photoBigFragment = new PhotoBigFragment(datas, position);
                mActivity.addFragment(photoBigFragment);
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // onScroll fires many times during one fling; returning here stops duplicate
                // MSG_LOAD_MORE messages. TheEnd is only cleared when refreshUI sets Idle.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }

                // 检查是否滚动到底部
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                        && totalItemCount != 1) {
                    // Bottom is reached when the visible range ends at the last item, e.g. first
                    // 0, visible 6, total 6 gives 6 >= 6. Setting Loading before sending closes
                    // the gate checked above.
                    setState(LoadingFooter.State.Loading);
                    handler.sendEmptyMessage(MSG_LOAD_MORE);
                }
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });

    }

    /**
     * 初始化View
     * 
     * @param view
     */
    private void initView(View view) {
        // The MyPageFragment whose pager holds this fragment, also when the system restores it
        // under a photo page in R.id.container. It is used later for the photo count and for the
        // login callback.
        myPageFragment = (MyPageFragment) getParentFragment();
        mLoadingFooter = new LoadingFooter(getActivity());
        ll = (LinearLayout) view.findViewById(R.id.ll_grid);
        footView = mLoadingFooter.getView();
        footView.setVisibility(View.GONE);
        ll.addView(footView, 1);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        swipeLayout.setOnRefreshListener(this);
        gridView = (GridView) view.findViewById(R.id.gv_my_page_photo);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_MORE:
                // With 12 of 20 photos shown, 12 < 20, so page goes from 2 to 3 and that page is
                // requested; with 20 of 20 the footer shows TheEnd instead.
                if (datas.size() < photoAllCount) {
                    getList(++page,LIMIT);
                } else {
                    footView.setVisibility(View.VISIBLE);
                    setState(LoadingFooter.State.TheEnd);
                    // 设置延时,让footer最后能显示出来让用户看见
                    setVisibilityDelay(View.GONE, 1000);
                }
                break;
            case MSG_REFRESH:
                // Runs 3 s after the pull. The spinner is stopped, and the list is cleared and the
                // adapter notified so the grid empties before page 1 is fetched again.
                swipeLayout.setRefreshing(false);
                gridView.smoothScrollToPosition(0);
                page = 1;
                datas.clear();
                adapter.notifyDataSetChanged();
                getList(page, LIMIT);
                break;
            case DELETE_SUCCESS:
                // The deleted photo itself is removed, not the grid index of the dialog: a refresh
                // or load-more since then may have replaced the list, and then its count stands.
                if (datas.remove(msg.obj)) {
                    myPageFragment.setPhotoNum(""+(--photoAllCount));
                }
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }

    };

    @Override
    public void onRefresh() {
        // The reload is only queued here; the refresh spinner stays up for the 3000 ms delay.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000);
    }

    /**
     * Both overloads pass straight through to the footer, the second with a delay.
     */
    public void setState(LoadingFooter.State status) {
        mLoadingFooter.setState(status);
    }

    public void setState(LoadingFooter.State status, long delay) {
        mLoadingFooter.setState(status, delay);
    }

    /**
     * 通过网络请求取得照片列表，无网络时读取本地数据
     * 
     * @param page
     * @param limit
     */
    public void getList(int page, int limit) {
        // Filled in onPostExecute and then handed to the database task.
        final List<PhotoListItem> serverDatas = new ArrayList<PhotoListItem>();
        if (CookieHttpUtils.isNetworkAvailable(getActivity())) {
            new AsyncTask<Integer, Void, String>() {

                @Override
                protected void onPreExecute() {
                    // Runs synchronously inside execute() on the main thread, showing the footer
                    // before the request starts.
                    footView.setVisibility(View.VISIBLE);
                    setState(LoadingFooter.State.Loading);
                }

                @Override
                protected String doInBackground(Integer... params) {
                    String result_json = null;
                    try {
                        CookieHttpUtils httpUtils = new CookieHttpUtils();
                        Map<String, String> map = new HashMap<String, String>();
                        // params[0] is the page and params[1] the limit, both sent as strings.
                        map.put("page", params[0] + "");
                        map.put("limit", params[1] + "");
                        String url = "https://api.photoapp.example/v1/photo/list";
                        result_json = httpUtils.doGet(url, map, "utf-8", mActivity);
                        Log.d(TAG, "API:" + url);
                        Log.d(TAG, "result_json:" + result_json);
                    } catch (Exception e) {
                        Log.e(TAG, "getList() doInBackground error", e);
                    }
                    // Stays null on any exception, and onPostExecute then falls back to the
                    // database as if offline.
                    return result_json;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        if (result != null) {
                            JSONObject json = new JSONObject(result);
                            String code = json.getString("code");
                            if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                JSONObject results = json.getJSONObject("result");
                                JSONArray photos = results.getJSONArray("photos");
                                int photosLength = photos.length();
                                int count = results.getInt("count");
                                // E.g. 2 local photos not yet uploaded plus a server count of 18
                                // gives photoAllCount 20.
                                photoAllCount = PhotosDB.getInstance(getActivity()).getCountNotUpload(PreferencesUtils.getUserID(getActivity()));
                                photoAllCount += count;
                                // An empty photos array sets TheEnd, but the database task still
                                // runs and refreshUI puts the footer back to Idle.
                                if (photosLength > 0) {
                                    for (int i = 0; i < photosLength; i++) {
                                        JSONObject photo = photos.getJSONObject(i);
                                        PhotoListItem photoItem = new PhotoListItem(Integer.parseInt(photo.getString("id")),
                                                photo.getString("title"),
                                                photo.getString("photo"),
                                                photo.getString("photoThumbnail"),
                                                photo.getLong("uploadDate"),
                                                photo.getLong("updateDate"),
                                                "" + photo.getInt("userId"),
                                                photo.getLong("createdAt"),
                                                photo.getLong("updatedAt"));
                                        serverDatas.add(photoItem);
                                    }
                                    setState(LoadingFooter.State.Idle);
                                } else {
                                    setState(LoadingFooter.State.TheEnd);
                                }
                                startRefreshAndReadDataBaseTask(serverDatas);
                            } else {
                                // Any code other than success is answered by sending the user to
                                // login through the parent's listener.
                                myPageFragment.mListener.toLogin();
                            }
                        } else {
                            // No response: the count comes from the database and only local data
                            // is read.
                            photoAllCount = PhotosDB.getInstance(getActivity()).getCount(PreferencesUtils.getUserID(getActivity()));
                            startRefreshAndReadDataBaseTask(null);
                        }
                    } catch (Exception e) {
                         // E.g. a failed page 3 sets page to 2, so the next MSG_LOAD_MORE asks for
                         // page 3 again.
                         Log.e(TAG, "json_error", e);
                         // This page did not arrive: the footer goes back to Idle so a later
                         // scroll asks for the same page again.
                         MyPhotoFragment.this.page = page - 1;
                         setState(LoadingFooter.State.Idle);
                    }
                }
            }.execute(page, limit);
        } else {
            // Offline: same database-only path as a null response, plus a network error toast.
            photoAllCount = PhotosDB.getInstance(getActivity()).getCount(PreferencesUtils.getUserID(getActivity()));
            startRefreshAndReadDataBaseTask(null);
            CommonUtils.showToastMessage(getActivity(),
                    getActivity().getResources().getString(R.string.network_error));
        }
    }

    /**
     * 延时设置footer的可见性
     * @param visible
     * @param delay
     */
    public void setVisibilityDelay(final int visible, long delay) {
        // The runnable is posted to the footer view and runs on the main thread after delay ms;
        // the 1000 ms from MSG_LOAD_MORE keeps TheEnd visible for a second.
        footView.postDelayed(new Runnable() {
            @Override
            public void run() {
                footView.setVisibility(visible);
            }
        }, delay);

    }

    /**
     * AlertDialog提示删除照片
     * 
     * @param position
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.myspace_del_dialog_content));
        // The negative button only dismisses the dialog.
        builder.setNegativeButton(getString(R.string.setting_loginout_cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setPositiveButton(getString(R.string.setting_loginout_submit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is resolved to an item only when the user confirms, in
                        // delete.
                        delete(position);
                    }
                });
        builder.show();
    }

    /**
     * 删除指定位置的照片
     * @param position
     */
    private void delete(final int position) {
        new AsyncTask<String, Void, String>() {
            // This field initializer runs when delete builds the task, so the item at position at
            // confirm time is used in all three phases and later sent as msg.obj.
            PhotoListItem data = datas.get(position);
            @Override
            protected void onPreExecute() {
                ProgressHelper.getInstance().show(getActivity(), null);
            }

            @Override
            protected String doInBackground(String... params) {
                String return_json = null;
                try {
                    // Items whose isSDCard is "1" skip the server; onPostExecute then removes only
                    // the local record.
                    if(!data.getIsSDCard().equals("1")) {
                        CookieHttpUtils httpUtils = new CookieHttpUtils();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", data.getId() + "");
                        String url = "https://api.photoapp.example/v1/remove/photo";
                        // The server is told which photo to remove by its id alone.
                        return_json = httpUtils.doDelete(url, map, "UTF-8", getActivity());
                        Log.d(TAG, "API:" + url);
                        Log.d(TAG, "return_json:" + return_json);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "delete doInBackground error", e);
                }
                return return_json;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    if(!data.getIsSDCard().equals("1")) {
                        // A null result (request failed) removes nothing; only the progress dialog
                        // is closed.
                        if (result != null) {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.getString("code");
                                if (code.equals(REQUEST_RESULTCODE_SUCCESS)) {
                                    CommonUtils.showToastMessage(getActivity(),
                                            getString(R.string.myspace_del_success));
                                    // The database row is removed by photo path before the handler
                                    // updates the grid.
                                    deleteLocalPhoto(data.getPhoto());
                                    Message msg = new Message();
                                    msg.obj = data;
                                    msg.what = DELETE_SUCCESS;
                                    // The message is queued, so the list and count change in a
                                    // later pass of the main loop.
                                    handler.sendMessage(msg);
                                } else {
                                    CommonUtils.showToastMessage(getActivity(),
                                            getString(R.string.myspace_del_error));
                                }
                            } catch (JSONException e) {
                                Log.e(TAG, "del_json_error", e);
                            }
                        }
                    }else {
                        deleteLocalPhoto(data.getPhoto());
                        CommonUtils.showToastMessage(getActivity(),
                                getString(R.string.myspace_del_success));
                        Message msg = new Message();
                        msg.obj = data;
                        msg.what = DELETE_SUCCESS;
                        handler.sendMessage(msg);
                    }
                    // Reached on each path unless an exception is thrown earlier in this block.
                    ProgressHelper.getInstance().cancel(getActivity());
                } catch (Exception e) {
                    Log.e(TAG, "delete onPostExecute error", e);
                }
            }
        }.execute();
    }
    
    /**
     * 从本地数据库移除指定路径的照片信息
     * 
     * @param path
     *            要删除的照片路径
     */
    public void deleteLocalPhoto(String path) {
        // Removes the current user's record for that path.
        PhotosDB.getInstance(getActivity()).deletePhotoInfo(PreferencesUtils.getUserID(mActivity), path);
    }

    /**
     * 启动刷新数据库数据任务
     * 
     * @param list
     *            刷新数据库用数据集合
     */
    private void startRefreshAndReadDataBaseTask(List<PhotoListItem> list) {
        // The earlier task is cancelled with interrupt; a cancelled AsyncTask skips onPostExecute,
        // so its result cannot overwrite this newer one.
        if (refreshAndReadDatabaseTask != null) {
            refreshAndReadDatabaseTask.cancel(true);
            refreshAndReadDatabaseTask = null;
        }
        refreshAndReadDatabaseTask = new RefreshAndReadDatabaseTask();
        // A null or empty list starts the task with no params, so doInBackground skips the
        // database update and only reads.
        if (list != null && list.size() != 0) {
            refreshAndReadDatabaseTask.execute(list.toArray(new PhotoListItem[]{}));
        } else {
            refreshAndReadDatabaseTask.execute();
        }
    }

    /**
     * 刷新界面显示
     */
    private void refreshUI() {
        // Pushes the count to the parent page and the list to the adapter. Idle also clears a
        // TheEnd set in getList, reopening load-more.
        myPageFragment.setPhotoNum(""+photoAllCount);
        adapter.setData(datas);
        adapter.notifyDataSetChanged();
        setState(LoadingFooter.State.Idle);
    }

    /**
     * 更新数据库并读取照片列表的任务
     */
    private class RefreshAndReadDatabaseTask extends AsyncTask<PhotoListItem, Void, List<PhotoListItem>> {

        @Override
        protected void onPreExecute() {
            // Shown on the main thread before the database work; closed in onPostExecute, or in
            // onPause if cancelled.
            ProgressHelper.getInstance().show(getActivity(), null);
        }

        @Override
        protected List<PhotoListItem> doInBackground(PhotoListItem... params) {
            try {
                // Server items are written first, so the read below includes them.
                if(null != params && params.length != 0){
                    PhotosDB.getInstance(getActivity()).updatePhotoListDatabase(params);
                }
                // Online, all photos for the current page field are read; offline, only photos not
                // yet uploaded. The page is read when the task runs, not when it was started.
                return CookieHttpUtils.isNetworkAvailable(getActivity()) ? PhotosDB
                        .getInstance(getActivity()).getAllPhotoInfo(PreferencesUtils.getUserID(getActivity()), page, LIMIT)
                        : PhotosDB.getInstance(getActivity()).getNotUploadedPhotoInfo(PreferencesUtils
                                .getUserID(getActivity()), page, LIMIT);
            } catch (Exception e) {
                 Log.e(TAG, "RefreshAndReadDatabaseTask", e);
            }
            // Null after any failure, which onPostExecute treats as no new data.
            return null;
        }

        @Override
        protected void onPostExecute(List<PhotoListItem> result) {
            try {
                ProgressHelper.getInstance().cancel(getActivity());
                // A null or empty result keeps the old datas, but refreshUI still runs so the
                // count and footer are updated.
                if (result != null && result.size() != 0) {
                    datas.clear();
                    datas.addAll(result);
                }
                refreshUI();
            } catch (Exception e) {
                 Log.e(TAG, "RefreshAndReadDatabaseTask", e);
            }
        }

    }

    @Override
    public void onPause() {
        if (refreshAndReadDatabaseTask != null) {
            refreshAndReadDatabaseTask.cancel(true);
            refreshAndReadDatabaseTask = null;
            // A cancelled task skips onPostExecute, so its progress dialog is closed here.
            ProgressHelper.getInstance().cancel(getActivity());
        }

        super.onPause();
    }

}
