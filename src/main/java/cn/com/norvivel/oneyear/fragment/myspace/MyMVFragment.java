/*
 * Lists the user's micro films in pages of six, merging server records with local films not yet
 * uploaded. getList fetches the server count and one page, then hands the parsed films to
 * RefreshAndReadDatabaseTask. That task rewrites the local database and reads the page back into
 * datas; without a network it reads only unuploaded local films. The main-thread handler runs
 * load-more, pull-to-refresh and post-delete updates, and the fields page and mvAllCount drive
 * both the paging check and the count shown by the parent MyPageFragment.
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
import android.widget.ListView;

import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.MyMVAdapter;
import cn.com.norvivel.oneyear.db.database.MicroFilmDatabaseManager;
import cn.com.norvivel.oneyear.entity.MicroFilm;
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
import org.json.JSONObject;

/**
 * 我的微电影：服务器上的微电影与本地未上传的微电影合并显示，分页加载，下拉刷新，长按删除
 */
public class MyMVFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = "MyMVFragment";
    /**
     * These are the message codes handled by handler; after background work, UI changes go through
     * it or through onPostExecute, both on the main thread.
     */
    public static final int MSG_LOAD_MORE = 0;
    public static final int MSG_REFRESH = 1;
    public static final int DELETE_SUCCESS = 2;
    /**
     * Page size for both the server request and the database read.
     */
    private final static int LIMIT = 6;
    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private MyMVAdapter adapter;
    private List<MicroFilm> datas;
    /**
     * The page number starts at 1. The database task reads this field rather than getList's
     * argument, so callers update it before calling getList.
     */
    private int page = 1;
    private LoadingFooter mLoadingFooter;
    MyPageFragment myPageFragment;
    private RefreshAndReadDatabaseTask refreshAndReadDatabaseTask;
    /**
     * Total films the user has; it decides whether another page exists and is shown in the
     * parent's tab badge. Online it is the unuploaded local count plus the server count, e.g. 2 +
     * 10 = 12, so with six per page load-more keeps firing until datas holds 12; offline it is the
     * full database count.
     */
    public int mvAllCount = 0;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_page_mv_fragment, null);
        initView(view);
        initDatas();
        return view;
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        // The MyPageFragment whose pager holds this fragment, also when the system restores it
        // under a photo page in R.id.container.
        myPageFragment = (MyPageFragment) getParentFragment();
        mLoadingFooter = new LoadingFooter(getActivity());
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        swipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        swipeLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.lv_my_page_mv);
        // The footer is added before initDatas calls setAdapter, which ListView requires on
        // platform versions before 4.4; passing false keeps the footer from being selectable.
        listView.addFooterView(mLoadingFooter.getView(), null, false);
    }

    /**
     * 初始化数据并设置ListView的监听
     */
    private void initDatas() {
        datas = new ArrayList<MicroFilm>();
        adapter = new MyMVAdapter(getActivity(), listView, datas);
        listView.setAdapter(adapter);
        // Loads page 1 as soon as the view exists; the scroll listener below handles every later
        // page.
        getList(page, LIMIT);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // onScroll fires on every scroll step, so skipping while Loading stops a second
                // request for the same page; TheEnd stops paging until a later load resets the
                // footer.
                if (mLoadingFooter.getState() == LoadingFooter.State.Loading
                        || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
                    return;
                }
                // 滚动到底部（最后一项是footer）时加载下一页
                if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount > 1) {
                    // The footer is marked Loading before the message is handled, so further
                    // onScroll calls return early. totalItemCount counts the footer: with 6 films
                    // plus the footer (7), firstVisibleItem 2 and 5 visible items give 7 >= 7,
                    // which triggers a load.
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                    handler.sendEmptyMessage(MSG_LOAD_MORE);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows.
                showDeleteDialog(position);
                return true;
            }
        });
    }

    /**
     * The handler is created when the fragment is constructed on the main thread, so its messages
     * run there and may touch views and datas.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_MORE:
                // When everything is already loaded, no request is made and the footer shows
                // TheEnd; otherwise page is advanced first so that the database task reads the new
                // value.
                if (datas.size() < mvAllCount) {
                    getList(++page, LIMIT);
                } else {
                    mLoadingFooter.setState(LoadingFooter.State.TheEnd);
                }
                break;
            case MSG_REFRESH:
                // Refresh stops playback and empties the list before reloading page 1, so rows
                // from older pages do not stay mixed with the fresh data.
                swipeLayout.setRefreshing(false);
                adapter.stopVideoPlay();
                page = 1;
                datas.clear();
                adapter.notifyDataSetChanged();
                getList(page, LIMIT);
                break;
            case DELETE_SUCCESS:
                // Removes the row at the index captured at long-press time and lowers the total by
                // one, keeping the badge and the paging check in step with the list.
                datas.remove(msg.getData().getInt("position"));
                myPageFragment.setMVNum("" + (--mvAllCount));
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The refresh spinner keeps turning for 3000 ms; then MSG_REFRESH hides it and starts over
        // at page 1.
        handler.sendEmptyMessageDelayed(MSG_REFRESH, 3000);
    }

    /**
     * 通过网络请求取得微电影数量和列表，无网络时读取本地数据
     */
    public void getList(int page, int limit) {
        // With no network, the requests are skipped entirely: the fragment reads unuploaded local
        // films and shows a toast.
        if (CookieHttpUtils.isNetworkAvailable(getActivity())) {
            new AsyncTask<Integer, Void, String[]>() {

                @Override
                protected void onPreExecute() {
                    mLoadingFooter.setState(LoadingFooter.State.Loading);
                }

                @Override
                protected String[] doInBackground(Integer... params) {
                    // Slot 0 holds the count reply and slot 1 the page reply; an exception leaves
                    // any unfilled slot null.
                    String[] result_json = new String[2];
                    try {
                        CookieHttpUtils httpUtils = new CookieHttpUtils();
                        result_json[0] = httpUtils.doGet(MOVIE_COUNT, null, "utf-8", mActivity);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("page", params[0] + "");
                        map.put("limit", params[1] + "");
                        result_json[1] = httpUtils.doGet(MOVIE_LIST, map, "utf-8", mActivity);
                        Log.d(TAG, "result_json:" + result_json[0] + " " + result_json[1]);
                    } catch (Exception e) {
                        Log.e(TAG, "getList() doInBackground error", e);
                    }
                    return result_json;
                }

                @Override
                protected void onPostExecute(String[] result) {
                    try {
                        // Both replies are required; if either is missing, the fragment falls back
                        // to the local database as if it were offline.
                        if (result[0] != null && result[1] != null) {
                            JSONObject countJson = new JSONObject(result[0]);
                            JSONObject listJson = new JSONObject(result[1]);
                            // A non-success code on either reply is treated as an expired login,
                            // and the host activity is sent to the login screen through the parent
                            // fragment's listener.
                            if (countJson.getString("code").equals(REQUEST_RESULTCODE_SUCCESS)
                                    && listJson.getString("code").equals(REQUEST_RESULTCODE_SUCCESS)) {
                                String userId = PreferencesUtils.getUserID(getActivity());
                                // 总数 = 本地未上传数 + 服务器上的数量
                                mvAllCount = MicroFilmDatabaseManager.getInstance(getActivity())
                                        .getCountOfMicrofilmsNotUpload(userId)
                                        + countJson.getJSONObject("result").getInt("count");
                                JSONArray movies = listJson.getJSONObject("result").getJSONArray("movies");
                                List<MicroFilm> serverDatas = new ArrayList<MicroFilm>();
                                for (int i = 0; i < movies.length(); i++) {
                                    JSONObject movie = movies.getJSONObject(i);
                                    MicroFilm microFilm = new MicroFilm();
                                    microFilm.setVideoId(movie.getInt("id"));
                                    microFilm.setUserId("" + movie.getInt("userId"));
                                    microFilm.setTitle(movie.getString("title"));
                                    microFilm.setDescription(movie.getString("description"));
                                    microFilm.setCoverUri(movie.getString("coverUri"));
                                    microFilm.setThumbnailUri(movie.getString("thumbnailUri"));
                                    microFilm.setVideoUri(movie.getString("videoUri"));
                                    microFilm.setReviewStatus(movie.getString("reviewStatus"));
                                    microFilm.setUploadTime(movie.getLong("uploadTime"));
                                    microFilm.setCoverUpdateTime(movie.getLong("coverUpdateTime"));
                                    microFilm.setCreateTime(movie.getLong("createTime"));
                                    microFilm.setUpdateTime(movie.getLong("updateTime"));
                                    serverDatas.add(microFilm);
                                }
                                // An empty page from the server marks the end of the list; the
                                // database task sets the footer again when it finishes.
                                mLoadingFooter.setState(movies.length() > 0 ? LoadingFooter.State.Idle
                                        : LoadingFooter.State.TheEnd);
                                // Hands the server page to the database task, which stores it and
                                // reads the displayed page back.
                                startRefreshAndReadDataBaseTask(true, serverDatas);
                            } else {
                                myPageFragment.mListener.toLogin();
                            }
                        } else {
                            // The offline total is the full local count for this user.
                            mvAllCount = MicroFilmDatabaseManager.getInstance(getActivity()).getCount(
                                    PreferencesUtils.getUserID(getActivity()));
                            startRefreshAndReadDataBaseTask(false, null);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "json_error", e);
                    }
                }
            }.execute(page, limit);
        } else {
            mvAllCount = MicroFilmDatabaseManager.getInstance(getActivity()).getCount(
                    PreferencesUtils.getUserID(getActivity()));
            startRefreshAndReadDataBaseTask(false, null);
            CommonUtils.showToastMessage(getActivity(), getString(R.string.network_error));
        }
    }

    /**
     * AlertDialog提示删除微电影
     */
    private void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.myspace_del_dialog_content));
        builder.setNegativeButton(getString(R.string.setting_loginout_cancel), null);
        builder.setPositiveButton(getString(R.string.setting_loginout_submit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(position);
                    }
                });
        builder.show();
    }

    /**
     * 删除指定位置的微电影：已上传的先从服务器删除，再删除本地记录
     */
    private void delete(final int position) {
        adapter.stopVideoPlay();
        new AsyncTask<Void, Void, String>() {
            // This field is read when the task object is created on the main thread, so the film
            // to delete is fixed before any background work starts.
            MicroFilm data = datas.get(position);

            @Override
            protected void onPreExecute() {
                ProgressHelper.getInstance().show(getActivity(), null);
            }

            @Override
            protected String doInBackground(Void... params) {
                String return_json = null;
                try {
                    // Only films with a positive server id are deleted remotely; local-only films
                    // skip the request and leave the reply null.
                    if (data.getVideoId() > 0) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("id", data.getVideoId() + "");
                        return_json = new CookieHttpUtils().doDelete(MOVIE_DEL, map, "UTF-8", getActivity());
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
                    ProgressHelper.getInstance().cancel(getActivity());
                    // For uploaded films, a missing reply ends silently and a non-success code
                    // shows an error toast; in both cases the local record and the list stay
                    // untouched.
                    if (data.getVideoId() > 0) {
                        if (result == null) {
                            return;
                        }
                        if (!new JSONObject(result).getString("code").equals(REQUEST_RESULTCODE_SUCCESS)) {
                            CommonUtils.showToastMessage(getActivity(), getString(R.string.myspace_del_error));
                            return;
                        }
                    }
                    // The database row is removed first, and the list change then goes through
                    // DELETE_SUCCESS like the other UI updates.
                    MicroFilmDatabaseManager.getInstance(getActivity()).deleteMicrofilmInfo(data);
                    CommonUtils.showToastMessage(getActivity(), getString(R.string.myspace_del_success));
                    Message msg = handler.obtainMessage(DELETE_SUCCESS);
                    msg.getData().putInt("position", position);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "delete onPostExecute error", e);
                }
            }
        }.execute();
    }

    /**
     * 启动刷新数据库数据任务
     * 
     * @param online 是否取得了服务器数据
     * @param list 服务器上的微电影
     */
    private void startRefreshAndReadDataBaseTask(boolean online, List<MicroFilm> list) {
        // A running task is cancelled so that its onPostExecute cannot later overwrite datas with
        // an older page; AsyncTask calls onCancelled instead for a cancelled task.
        if (refreshAndReadDatabaseTask != null) {
            refreshAndReadDatabaseTask.cancel(true);
        }
        refreshAndReadDatabaseTask = new RefreshAndReadDatabaseTask(online);
        // An empty array stands for no server data, as in the offline path.
        refreshAndReadDatabaseTask.execute(list == null ? new MicroFilm[0]
                : list.toArray(new MicroFilm[list.size()]));
    }

    /**
     * 更新数据库并读取微电影列表的任务
     */
    private class RefreshAndReadDatabaseTask extends AsyncTask<MicroFilm, Void, List<MicroFilm>> {

        private boolean online;

        RefreshAndReadDatabaseTask(boolean online) {
            this.online = online;
        }

        @Override
        protected void onPreExecute() {
            ProgressHelper.getInstance().show(getActivity(), null);
        }

        @Override
        protected List<MicroFilm> doInBackground(MicroFilm... params) {
            try {
                MicroFilmDatabaseManager manager = MicroFilmDatabaseManager.getInstance(getActivity());
                String userId = PreferencesUtils.getUserID(getActivity());
                // Invalid records are purged on every run, online or offline, before anything is
                // read.
                manager.deleteInvalidMicrofilmInfos();
                if (online) {
                    // 第一页时以服务器数据为准，先清除本地已上传的记录
                    if (page == 1) {
                        manager.deleteMicrofilmInfosUploaded();
                    }
                    // Writes this page's server records, then reads the page through
                    // getMicrofilmInfos; offline runs read only unuploaded records.
                    manager.updateMicrofilmDatabse(params);
                    return manager.getMicrofilmInfos(userId, page, LIMIT);
                }
                return manager.getNotUploadedMicrofilmInfos(userId, page, LIMIT);
            } catch (Exception e) {
                Log.e(TAG, "RefreshAndReadDatabaseTask", e);
            }
            // null means the read failed, and onPostExecute then keeps the current list.
            return null;
        }

        @Override
        protected void onPostExecute(List<MicroFilm> result) {
            try {
                ProgressHelper.getInstance().cancel(getActivity());
                if (result != null) {
                    // The result replaces datas rather than being appended, so the list shows
                    // exactly what the database query returned for this page.
                    datas.clear();
                    datas.addAll(result);
                }
                myPageFragment.setMVNum("" + mvAllCount);
                adapter.notifyDataSetChanged();
                // The footer returns to Idle here, whatever state getList set earlier.
                mLoadingFooter.setState(LoadingFooter.State.Idle);
            } catch (Exception e) {
                Log.e(TAG, "RefreshAndReadDatabaseTask", e);
            }
        }
    }

    @Override
    public void onPause() {
        // Leaving the page stops playback and cancels the database task, so it does not post
        // results to a paused fragment.
        adapter.stopVideoPlay();
        if (refreshAndReadDatabaseTask != null) {
            refreshAndReadDatabaseTask.cancel(true);
            refreshAndReadDatabaseTask = null;
        }
        super.onPause();
    }
}
