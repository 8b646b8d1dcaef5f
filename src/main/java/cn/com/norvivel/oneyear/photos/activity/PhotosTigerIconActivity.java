/*
 * Shows a grid of icons built from TIGER and returns the chosen icon to the caller. Tapping a cell
 * sets RESULT_OK with the TIGERSELECT entry at that position as "imageId" and closes the screen;
 * the cancel button closes it without setting a result.
 */
package cn.com.norvivel.oneyear.photos.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.adapter.TigerSelectAdapter;
import cn.com.norvivel.oneyear.utils.APIValue;
import cn.com.norvivel.oneyear.utils.CommonConst;

import com.baidu.mobstat.StatActivity;

/**
 * 标签选择界面
 * 
 *         select_images_activity.xml 布局文件
 */
public class PhotosTigerIconActivity extends StatActivity implements
        APIValue, CommonConst {

    private GridView gv;
    private TigerSelectAdapter tigerListAdapter;
    private Button imagesCancel;
    private RelativeLayout photoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_images_activity);
        // 添加到list
        AppManager.getAppManager().addActivity(this);
        initView();
    }

    private void initView() {
        gv = (GridView) findViewById(R.id.GridView1);
        imagesCancel = (Button) findViewById(R.id.bt_images_cancel);
        photoBack = (RelativeLayout) findViewById(R.id.photo_back);
        // The back area is hidden, so cancel, picking an icon or the system back key close this
        // screen.
        photoBack.setVisibility(View.INVISIBLE);
        tigerListAdapter = new TigerSelectAdapter(PhotosTigerIconActivity.this,
                TIGER);
        gv.setAdapter(tigerListAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent();
                // The grid position indexes TIGERSELECT directly, so TIGERSELECT needs an entry at
                // every position the adapter shows.
                intent.putExtra("imageId", TIGERSELECT[position]);
                PhotosTigerIconActivity.this.setResult(RESULT_OK, intent);
                PhotosTigerIconActivity.this.finish();

            }
        });

        // 取消点击事件
        imagesCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                PhotosTigerIconActivity.this.finish();

            }
        });
    }
}
