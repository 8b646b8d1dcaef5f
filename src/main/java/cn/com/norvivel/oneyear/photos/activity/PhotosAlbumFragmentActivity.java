/*
 * Hosts a two-level photo picker: a folder fragment is added at creation, and picking a folder
 * hides it and adds a grid fragment holding that folder's photos, both on the back stack. Picking
 * a photo from the grid first checks that the file decodes, then opens the editor for a result.
 * backInt tracks the depth (0 folder list, 1 grid, 2 editor launched) and drives the back-key
 * handling, while frameStatus is passed to the editor and refreshed from the editor's returned
 * data.
 */
package cn.com.norvivel.oneyear.photos.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.norvivel.oneyear.AppManager;
import cn.com.norvivel.oneyear.R;
import cn.com.norvivel.oneyear.entity.PhotoInfo;
import cn.com.norvivel.oneyear.entity.PhotoList;
import cn.com.norvivel.oneyear.photos.utils.CheckImageLoaderConfiguration;
import cn.com.norvivel.oneyear.utils.CommonConst;
import cn.com.norvivel.oneyear.utils.CommonUtils;

import com.baidu.mobstat.StatService;

import java.util.List;

public class PhotosAlbumFragmentActivity extends FragmentActivity implements
		CommonConst,PhotosAlbumGridFragment.OnPhotoClickListener,PhotosAlbumFolderFragment.OnPageLodingClickListener{

	private RelativeLayout photoCancel;
	private PhotosAlbumFolderFragment photoFolder;
	private PhotosAlbumGridFragment photoGrid;
	private FragmentManager manager;
	private RelativeLayout rlLayout;
	/**
	 * Frame value forwarded as the "frame" extra; 8 when the launching intent or a returned result
	 * carries none.
	 */
	private int frameStatus = 8;
	/**
	 * Navigation depth read by onKeyDown: 0 folder list shown, 1 grid shown, 2 editor opened from
	 * the grid.
	 */
	private int backInt = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_album_activity);
		AppManager.getAppManager().addActivity(this);

		//取得 本页的 frame
		frameStatus = getIntent().getIntExtra("frame", 8);

		rlLayout = (RelativeLayout) findViewById(R.id.ll_container);
		photoCancel = (RelativeLayout) findViewById(R.id.photo_cancel);

		manager = getSupportFragmentManager();
		photoFolder = new PhotosAlbumFolderFragment();
		FragmentTransaction transaction = manager.beginTransaction();
		// The folder fragment is the first transaction added to the back stack, the entry that
		// backing out of the grid returns to.
		transaction.add(R.id.ll_container, photoFolder);
		transaction.addToBackStack(null);
		transaction.commit();

		photoCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		CheckImageLoaderConfiguration.checkImageLoaderConfiguration(this);
	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		manager.beginTransaction();
		photoGrid = new PhotosAlbumGridFragment();
		Bundle args = new Bundle();
		PhotoList photo = new PhotoList();
		photo.setList(list);
		args.putSerializable("list", photo);
		photoGrid.setArguments(args);

		// Hiding the folder is committed on its own and not added to the back stack, so popping
		// later does not reshow it; onKeyDown shows it explicitly.
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.hide(photoFolder).commit();

		transaction = manager.beginTransaction();
		transaction.add(R.id.ll_container, photoGrid);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		backInt++;
	}

	public void onPhotoClickListener(PhotoInfo photoInfo) {
		Bitmap isImageBitmap = null;
		// 传递路径
		try {
			isImageBitmap = BitmapFactory.decodeFile(photoInfo.getPath_absolute());
		}catch (OutOfMemoryError e){
			Log.e("OutOfMemoryError","PhotosAlbumFragmentActivity:onPhotoClickListener(PhotoInfo photoInfo)");
		}
		if (isImageBitmap == null) {
			CommonUtils.showToastMessage(this, getString(R.string.image_err));
		} else{
			// The bitmap served only as the check, so it is released at once; the editor receives
			// the path, not the pixels.
			isImageBitmap.recycle();

			Intent mIntent = new Intent(this, PhotosEditdActivity.class);
			mIntent.putExtra("path_absolute", photoInfo.getPath_absolute());
			mIntent.putExtra("frame", frameStatus);

			startActivityForResult(mIntent, 0);
			// Set, not counted up: opening the editor again from the grid keeps backInt at 2.
			backInt = 2;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// 进入了 文件夹 选择界面
		if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 0) {
			finish();
		} else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 1) {

			backInt--;
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(photoFolder).commit();
			// With flags 0 this pops the entries above the one whose id equals the decremented
			// backInt and keeps that one, so going from 1 to 0 leaves the folder fragment.
			manager.popBackStack(backInt, 0);
		}else if (keyCode == KeyEvent.KEYCODE_BACK && backInt == 2) {

			// Restores visible system UI on return from the editor before the grid is shown again.
			rlLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			backInt--;
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.show(photoGrid).commit();
			manager.popBackStack(backInt, 0);
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CANCELED:
			// Only a cancelled editor result updates frameStatus, so the frame chosen there is
			// used for the next launch.
			frameStatus = data.getIntExtra("frame", 8);
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		Log.d(BAIDU_STATISTIC_TAG, this.getClass().getSimpleName() + ".onResume()");
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		StatService.onPause(this);
		Log.d(BAIDU_STATISTIC_TAG, this.getClass().getSimpleName() + ".onPause()");
		super.onPause();
	}
	
}
