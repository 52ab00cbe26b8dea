/*
 * Shows the photos and videos found in two directories, whose paths come from the launching
 * intent's "images_path" and "videos_path" extras, as a list of groups keyed by a date-like part
 * of each file name, with one grid per group. loadPhotos and loadVideos scan a directory into a
 * sorted key list, a map from key to items, and a map from key to check flags; the flags are kept
 * parallel to the items by index. ChannelAdapter builds one row per key and gives the row's
 * GridView its position as id, which the grid adapters later read to find their group. Video
 * thumbnails and durations are built on a background thread, and the video cells watch
 * builtVideoCount and thumbnailsDone to decide what to draw. Edit mode lets the user check cells;
 * deletes are confirmed through Custom_OkCancle_Dialog, whose onOk callback removes the files and
 * reloads. The mode field decides which set every adapter, button and handler works on.
 */
package com.tutk.RTSP.P2PCam264.DELUX;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naveco.dvr.R;
import com.tortetec.util.Util;
import com.tutk.IOTC.P2PCam264.DELUX.PhotoViewerActivity;
import com.tutk.RTSP.P2PCam264.settings.OTAUpGradeActivity;
import com.tutk.RTSP.dialog.Custom_OkCancle_Dialog;
import com.tutk.RTSP.dialog.Custom_Ok_Dialog;
import com.tutk.utils.AsyncImageLoader;
import com.tutk.utils.BitmapUtil;
import com.tutk.utils.ShareHelper;

import app.update.ThumbnailItem;

import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LocalGridViewGalleryActivity extends Activity implements
com.tutk.RTSP.dialog.Custom_OkCancle_Dialog.OkCancelListener{
	
	/**
	 * Log tag used for the start and end messages of the thumbnail build.
	 */
	private String logTag = "GridViewGalleryActivity";
	/**
	 * Set by the background thumbnail run when it completes without a cancel or pause. While it is false,
	 * video cells are drawn only up to builtVideoCount.
	 */
	private boolean thumbnailsDone = false;
	/**
	 * True when the pending confirmation came from a long press on one cell. onOk then deletes
	 * only pendingDeleteFile; when it is false, onOk deletes every checked item in the current
	 * mode.
	 */
	private boolean deleteSingle = false;
	/**
	 * switchMode reloads photos only while this is true. loadPhotos clears it only when the
	 * directory could be listed, so an unreadable directory keeps it true and the next switch
	 * tries again.
	 */
	private boolean photosNeedRefresh = true;
	/**
	 * Same rule as photosNeedRefresh, applied to videos and loadVideos.
	 */
	private boolean videosNeedRefresh = true;
	/**
	 * Set by onPause and reset by loadVideos. The thumbnail thread checks it before each item.
	 */
	private boolean mediaStopped = false;
	/**
	 * Volatile because the thumbnail thread reads it while the UI thread writes it. loadVideos and
	 * onOk set it to true, and the thread's run sets it back to false before it starts building.
	 */
	private volatile boolean thumbnailCancelled = false;
	/**
	 * The most recently started thumbnail thread. loadVideos joins it before clearing the lists
	 * that it walks.
	 */
	private Thread thumbnailsRunner;
	/**
	 * The number of videos the thumbnail run has processed, counting failed ones, across all
	 * groups in the map's iteration order. loadVideos resets it to 0.
	 */
	private int builtVideoCount = 0;
	
	//存放缩略图的adapter
	private ChannelAdapter channelAdapter;
	//在一个List中中来放GridView
	private PhotoGridAdapter photoAdapter;
	/**
	 * Holds only the adapter created most recently, because ChannelAdapter replaces it for every
	 * row it builds.
	 */
	private VideoGridAdapter videoAdapter;
	//需要删除的file
	private File pendingDeleteFile;
	//存放视频或图片父级目录地址字串
	private String imagesPath, videosPath;
	/**
	 * Selects which set of lists and flags every adapter, button and dialog uses.
	 */
	private MyMode mode = MyMode.PHOTO;
	/**
	 * Kept in UTC so that a millisecond count formats as elapsed time with no zone offset. For
	 * example, 83000 ms formats as "01:23".
	 */
	private Time durationTime = new Time(Time.TIMEZONE_UTC);
	//存放图片日期列表
	private List<String> photoDates = new ArrayList<String>(1);
	//存放视频日期列表
	private List<String> videoDates = new ArrayList<String>(1);
	private List<Boolean> checkStates = new ArrayList<Boolean>();
	//存放不同日期的图片
	private HashMap<String, List<String>> photoPaths = new HashMap<String, List<String>>();
	//存放不同日期的视频
	private HashMap<String, List<ThumbnailItem>> videoEntries = new HashMap<String, List<ThumbnailItem>>();
	//每个图片的状态是否为被选中
	private HashMap<String, List<Boolean>> photoCheckStates = new HashMap<String, List<Boolean>>();
	//每个视频的状态是否为被选中
	private HashMap<String, List<Boolean>> videoCheckStates = new HashMap<String, List<Boolean>>();
	
	private ListView listView;
	private ImageView emptyImage;
	
	/**
	 * The title bar's right button. It toggles edit mode and shows either the edit text or the
	 * cancel text.
	 */
	private Button editButton;
	private ImageButton backButton;
	private ImageButton shareButton;
	private ImageButton deleteButton;
	
	private RelativeLayout bottomBar;
	private RelativeLayout galleryBar;
	private RelativeLayout emptyLayout;
	
	private TextView emptyText;
	
	private Button videoButton;
	private Button photoButton;
	
	/**
	 * Monitor used only for the timed waits of up to 1000 ms after a delete that leaves the file
	 * in place.
	 */
	private Object fileLock = new Object();
	
	/**
	 * Posts the delayed list refresh that onCreate schedules.
	 */
	private Handler handler = new Handler();
	private boolean editMode = false;
	/**
	 * Loads photo cell bitmaps. A cell takes the bitmap either from the returned value or from the
	 * later callback.
	 */
	private AsyncImageLoader imageLoader = new AsyncImageLoader();
	
	/**
	 * Request codes for the viewer screens. onActivityResult reloads the set that matches the
	 * code.
	 */
	public static final int PHOTO_REQUEST=0;
	public static final int VIDEO_REQUEST=1;
	private static final int CHILD_REQUEST = 1;
	
	private enum MyMode{
		PHOTO,
		VIDEO,
	}
	
	/**
	 *  Edit button click listener 
	 */
	private OnClickListener editClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Entering edit mode shows the bottom bar. Leaving it clears every check flag in the
			// current mode's map, so a selection never carries over into the next edit session.
			if(editMode==false){
				//show the bottom bar
				bottomBar.startAnimation(AnimationUtils.loadAnimation(LocalGridViewGalleryActivity.this, R.anim.bottombar_slide_show));
				bottomBar.setVisibility(View.VISIBLE);
				
				editButton.setText(getString(R.string.cancel));
				editMode = true;

				//隐藏返回按钮
				backButton.setVisibility(View.GONE);
			}else{
				//hide the bottom bar
				bottomBar.startAnimation(AnimationUtils.loadAnimation(LocalGridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
				bottomBar.setVisibility(View.GONE);
				
				editButton.setText(R.string.txt_edit);
				
				HashMap<String, List<Boolean>> map = null;
				if(mode == MyMode.PHOTO){
					map = photoCheckStates;
				}else{
					map = videoCheckStates;
				}
				
				Iterator<List<Boolean>> it = map.values().iterator();
				while(it.hasNext()){
					List<Boolean> list = it.next();
					
					for(int i=0; i<list.size(); i++){
						list.set(i, false);
					}
				}
				
				// Redraws every row so that the check overlays disappear.
				channelAdapter.notifyDataSetChanged();
				
				editMode = false;
				
				//显示返回按钮
				backButton.setVisibility(View.VISIBLE);
			}
			
			// The mode buttons stay disabled while editing, because hasSelection, share and delete
			// all read the map that the current mode selects.
			photoButton.setEnabled(!editMode);
			videoButton.setEnabled(!editMode);
		}
		
	};
	
	private OnClickListener shareClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Sharing needs a network. Otherwise the handler collects every checked item whose
			// file still exists, using the same index into the check list and the item list. It
			// calls shareFiles for two or more paths and shareFile for one, and does nothing when
			// none of the checked files exist.
			if(!OTAUpGradeActivity.isNetworkAvailable(LocalGridViewGalleryActivity.this)){
				Toast.makeText(LocalGridViewGalleryActivity.this, getText(R.string.txt_no_share), Toast.LENGTH_SHORT).show();
			}else{
				List<String> list = new ArrayList<String>();
				list.clear();
				
				if(hasSelection()){
					if(mode == MyMode.PHOTO){
						for(String key: photoCheckStates.keySet()){
							for(int i=0; i<photoCheckStates.get(key).size(); i++){
								if(photoCheckStates.get(key).get(i) && new File((photoPaths.get(key).get(i))).exists()){
									list.add(photoPaths.get(key).get(i));
								}
							}
						}
						//分享文件不存在时，不显示分享界面
						if(list.size() > 1){
							Log.i("SmartDVR", "MyMode.PHOTO "+list.size());
							ShareHelper.shareFiles(LocalGridViewGalleryActivity.this, "image", "share", "photo share", list, "image/*");
						}else if(list.size() == 1){
							ShareHelper.shareFile(LocalGridViewGalleryActivity.this, "image", "share", "photo share", list.get(0), "image/*");
						}
					}else{
						for(String key: videoCheckStates.keySet()){
							for(int i=0; i<videoCheckStates.get(key).size(); i++){
								if(videoCheckStates.get(key).get(i) && new File((videoEntries.get(key).get(i).getPath())).exists()){
									list.add(videoEntries.get(key).get(i).getPath());
								}
							}
						}
						//分享文件不存在时，不显示分享界面
						if(list.size() > 1){
							Log.i("SmartDVR", "MyMode.VIDEO "+list.size());
							ShareHelper.shareFiles(LocalGridViewGalleryActivity.this, "video", "share", "video share", list, "video/*");
						}else if(list.size() == 1){
							ShareHelper.shareFile(LocalGridViewGalleryActivity.this, "video", "share", "video share", list.get(0), "video/*");
						}
					}
				}else{
					// Nothing is checked, so the user is asked to select something first.
					Custom_Ok_Dialog mCustom_Ok_Dialog = new Custom_Ok_Dialog(LocalGridViewGalleryActivity.this, getString(R.string.txt_select_photo_video), getString(R.string.ok));
					mCustom_Ok_Dialog.setCanceledOnTouchOutside(false);
					Window dailogWindow = mCustom_Ok_Dialog.getWindow();
					dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
					mCustom_Ok_Dialog.show();
				}
			}
		}
		
	};
	
	private OnClickListener deleteClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// With a selection, the handler shows a confirmation whose OK reaches onOk through the
			// listener that onResume registers. deleteSingle is set to false so onOk deletes every
			// checked item rather than a single long-pressed file.
			if(hasSelection()){
				if(mode == MyMode.PHOTO){
					Custom_OkCancle_Dialog mDialog = new Custom_OkCancle_Dialog(LocalGridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
					mDialog.setCanceledOnTouchOutside(false);
					Window dailogWindow = mDialog.getWindow();
					dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
					mDialog.show();
					deleteSingle = false;
				}else{
					Custom_OkCancle_Dialog mDialog = new Custom_OkCancle_Dialog(LocalGridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
					mDialog.setCanceledOnTouchOutside(false);
					Window dailogWindow = mDialog.getWindow();
					dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
					mDialog.show();
					deleteSingle = false;
				}
			}else{
				// Nothing is checked, so only a hint dialog appears and no delete is set up.
				String deletText = "";
				if(mode == MyMode.PHOTO){
					deletText = LocalGridViewGalleryActivity.this.getString(R.string.select_detele_Snapshot);
				}else{
					deletText = LocalGridViewGalleryActivity.this.getString(R.string.select_detele_Record);
				}
				Custom_Ok_Dialog mCustom_Ok_Dialog = new Custom_Ok_Dialog(LocalGridViewGalleryActivity.this, deletText, getString(R.string.ok));
				mCustom_Ok_Dialog.setCanceledOnTouchOutside(false);  
				Window dailogWindow = mCustom_Ok_Dialog.getWindow();
				if(null!=dailogWindow){
					dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
				}
				mCustom_Ok_Dialog.show();
				Custom_Ok_Dialog.registDialogListener(null);
			}	
		}
		
	};
	
	/** A file name's "_" parts; the second flavour's names (opened with "snap") lose "IMG_" and get a "_" after the year. */
	private String[] nameParts(String name) {
		// The "^" anchors the rewrite to the start of the name. With the "snap" extra,
		// "IMG_1234567_a.jpg" becomes "1234_567_a.jpg" and splits to ["1234", "567", "a.jpg"].
		// Without the extra, "A_0102b.mp4" splits to ["A", "0102b.mp4"]. A name that does not
		// start with four digits, after an optional "IMG_", is left unchanged.
		return (getIntent().hasExtra("snap") ? name.replaceFirst("^(IMG_)?(\\d{4})", "$2_") : name).split("_");
	}

	/**
	 * Load the image path information from the sdcard image path
	 */
	private final synchronized void loadPhotos() {
		// Files are grouped in the order that listFiles returns them, and oldDate holds the
		// previous file's key. A file with the same key is appended to the current lists. When the
		// key changes, the list being left is reversed in place and the new key's lists are found
		// or created. For keys A, A, B, A: A becomes [a1, a2], B arrives and A is reversed to [a2,
		// a1], then A returns and a3 is appended to give [a2, a1, a3]. The group still open when
		// the loop ends is not reversed.
		Log.d("GalleryLog", "Path 1 =   " + imagesPath);
		//empty the data array
		photoDates.clear();
		photoPaths.clear();
		photoCheckStates.clear();
		
		File imagePath = new File(imagesPath);
		File files[] = null;
		
		File file = null;
		
		String oldDate = null;
		List<String> imagePathList = new ArrayList<String>();
		List<Boolean> checkList = new ArrayList<Boolean>();
		
		// listFiles returns null when the path is not a directory or cannot be read. In that case
		// the lists stay empty and photosNeedRefresh stays true.
		files = imagePath.listFiles();
		
		Log.d("GalleryLog", "Path 2 =   " + (files != null));
		
		if(files != null){
			if(files.length > 0){
				for(int i=0; i<files.length; i++){
					file = files[i];
					// Subdirectories are skipped, so only plain files become cells.
					if(file.isDirectory()){
						continue;
					}
					
					String name = file.getName();
					
					String path = file.getAbsolutePath();
					
					Log.d("GalleryLog","Path = "+path);
					Log.d("GalleryLog","Name = "+name);
					
					String str[] = nameParts(name);
					// Builds the group key from the file name: the part before the first "_", then
					// the first two and the next two characters after it, joined with "/". For
					// "X_0102rest.jpg" the key is "X/01/02". A name with no "_", or with fewer
					// than four characters after it, is skipped.
					if(str.length < 2 || str[1].length() < 4){
						continue;
					}
					String dateTime= str[0]+"/"+str[1].substring(0, 2)+"/"+str[1].substring(2, 4);
					Log.d("GalleryLog", "time  = " + dateTime);
					
					// oldDate is null only for the first accepted file.
					if(oldDate != null){
						if(oldDate.equals(dateTime)){
							imagePathList.add(path);
							checkList.add(false);
						}else{
							Collections.reverse(imagePathList);
							
							// A linear scan of the keys seen so far, because the same key can come
							// back after other keys.
							boolean hasAssignedDate = false;
							for(String date : photoDates){
								if(date.equals(dateTime)){
									hasAssignedDate = true;
								}
							}
							
							if(!hasAssignedDate){
								imagePathList = new ArrayList<String>();
								checkList = new ArrayList<Boolean>();
								
								photoDates.add(dateTime);
							}else{
								// A key seen before reuses its stored lists, so its check list
								// grows alongside its path list and index i in one matches index i
								// in the other.
								imagePathList = photoPaths.get(dateTime);
								checkList = photoCheckStates.get(dateTime);
							}
							
							imagePathList.add(path);
							photoPaths.put(dateTime, imagePathList);
							
							checkList.add(false);
							photoCheckStates.put(dateTime, checkList);
							
							oldDate = dateTime;
						}
					}else{
						// The first file's group takes the lists created at the top of the method.
						checkList.add(false);
						
						imagePathList.add(path);
						photoDates.add(dateTime);
						
						photoPaths.put(dateTime, imagePathList);
						//initialize all of check states to false at beginning
						photoCheckStates.put(dateTime, checkList);
						
						oldDate = dateTime;
					}
				}
			}
			
			// Sorting and then reversing gives descending string order. For example, "X/02/01"
			// comes before "X/01/31", and that order becomes the row order in ChannelAdapter.
			Collections.sort(photoDates);
			//photolist 图片加载按时间降序排列
			Collections.reverse(photoDates);
			photosNeedRefresh = false;
		}
	}

	/**
	 * Load the video path information from the sdcard video path
	 */
	private final synchronized void loadVideos() {
		// Builds the video groups with the same key and grouping rules as loadPhotos, but wraps
		// each file in a ThumbnailItem. The thumbnail thread is created up front and started only
		// when the directory can be listed and thumbnailsDone is false. Each reload creates new
		// items that have no thumbnail, which is why the reloads in onOk and in the VIDEO_REQUEST
		// result clear thumbnailsDone first.
		Log.d("GalleryLog", "Video Path 1 =   " + videosPath);
		// Ends a build still running on the old lists before they are cleared.
		if(thumbnailsRunner != null && thumbnailsRunner.isAlive()){
			// The running thread checks the flag between items, so this join on the calling thread
			// waits for at most one item's work.
			thumbnailCancelled = true;
			try {
				thumbnailsRunner.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		//empty the data array
		videoDates.clear();
		videoEntries.clear();
		videoCheckStates.clear();
		
		File videoPath = new File(videosPath);
		File files[] = null;
		
		File file = null;
		
		String oldDate = null;
		ThumbnailItem videoEntry;
		List<ThumbnailItem> videoEntryList = new ArrayList<ThumbnailItem>();
		List<Boolean> checkList = new ArrayList<Boolean>();
		
		// Resetting the count to 0 makes every video cell draw its placeholder until the new run
		// processes its items.
		mediaStopped = false;
		builtVideoCount = 0;
		// Setting the flag back to false inside run clears any earlier cancel, so the new build is
		// not stopped by it.
		final Thread thumbnailsThread = new Thread(new Runnable() {
			@Override
			public void run() {
				thumbnailCancelled = false;
				buildVideoThumbnails();
			}
		});
		
		files = videoPath.listFiles();
		
		Log.d("GalleryLog", "Video Path 2 =   " + (files != null));
		
		if(files != null){
			if(files.length > 0){
				for(int i=0; i<files.length; i++){
					file = files[i];
					if(file.isDirectory()){
						continue;
					}
					
					String name = file.getName();
					String path = file.getAbsolutePath();
					Log.d("GalleryLog", "Video Path =   " + path);
					Log.d("GalleryLog", "Video Name =   " + name);
					String str[] = nameParts(name);
					
					String dateTime = str[0]+"/"+str[1].substring(0, 2)+"/"+str[1].substring(2, 4);	
					
					videoEntry = new ThumbnailItem();
					videoEntry.setPath(path);
					videoEntry.setName(name);
					
					if(oldDate != null){
						if(oldDate.equals(dateTime)){
							checkList.add(false);
							videoEntryList.add(videoEntry);
						}else{
							
							// The group being left is reversed in place, exactly as in loadPhotos.
							Collections.reverse(videoEntryList);
							
							boolean hasAssignedDate = false;
							for(String date : videoDates){
								if(date.equals(dateTime)){
									hasAssignedDate = true;
								}
							}
							
							if(!hasAssignedDate){
								videoEntryList = new ArrayList<ThumbnailItem>();
								checkList = new ArrayList<Boolean>();
								
								videoDates.add(dateTime);
							}else{
								videoEntryList = videoEntries.get(dateTime);
								checkList = videoCheckStates.get(dateTime);
							}
							videoEntryList.add(videoEntry);
							videoEntries.put(dateTime, videoEntryList);
							
							checkList.add(false);
							videoCheckStates.put(dateTime, checkList);
							
							oldDate = dateTime;
						}
					}else{
						checkList.add(false);
						
						videoEntryList.add(videoEntry);
						videoDates.add(dateTime);
						
						videoEntries.put(dateTime, videoEntryList);
						//initialize all of check states to false at beginning
						videoCheckStates.put(dateTime, checkList);
						
						oldDate = dateTime;
					}
				}
			}
			
			// Videos get the same descending key order as photos.
			Collections.sort(videoDates);
			Collections.reverse(videoDates);
			//videolist 视频加载按时间降序排列
			//begin to loading  thumbnails
			if(!thumbnailsDone){
				thumbnailsRunner = thumbnailsThread;
				thumbnailsThread.start();
			}
			
			videosNeedRefresh = false;
		}
	}
	
	/**
	 * Runs on the thread that loadVideos starts. It visits videoEntries.values() in HashMap order,
	 * which is not the videoDates order. For each item it opens the file read-only and reuses an
	 * 84x84 JPEG named after the file plus "Local.jpg" in Util.local_thumbnail_path if one exists.
	 * Otherwise it takes a frame, scales it and writes that JPEG. It then reads the duration. Any
	 * exception is logged, and the item is still counted in builtVideoCount. While in video mode,
	 * it posts a list refresh to the UI thread after each item and once at the end.
	 */
	@SuppressWarnings("deprecation")
	private void buildVideoThumbnails() {
		Log.i(logTag, "Start to build the thumnail");
		File file = null;	
		
		for(List<ThumbnailItem> itemList : videoEntries.values()){
			//如果需要停止视频列表的创建
			if(thumbnailCancelled){
				break;
			}
			
			for(ThumbnailItem item : itemList){
				if(thumbnailCancelled){
					break;
				}
				Log.i("SmartDVR", "stopMedia "+mediaStopped);	
				// mediaStopped, set in onPause, only ends the inner loop. Each later group is
				// entered and left at once, so the run still reaches the end, but leaves
				// thumbnailsDone false.
				if(mediaStopped){
					break;
				}
				file = new File(item.getPath());
				
				// Kept local so only this thread uses and releases it.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				Bitmap bitmap = null;
				ParcelFileDescriptor pfd = null;
				
				try {
					// The retriever is opened even when a cached thumbnail exists, because the
					// duration below still comes from it.
					pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
					retriever.setDataSource(pfd.getFileDescriptor());
					File filep = null;
					filep = new File(Util.local_thumbnail_path, item.getName()+"Local.jpg");
					
					// A cached file skips frame extraction and is decoded to the 84x84 bounds.
					if(filep.exists()){
						bitmap = BitmapUtil.decodeScaled(filep.getAbsolutePath(), 84.0F, 84.0F);
						item.setThumbnail(bitmap);
					}else{
						Log.i("SmartDVR", "pfd.getFileDescriptor() "+pfd.getFileDescriptor());
						bitmap = BitmapUtil.scaleBitmap(retriever.getFrameAtTime(), 84.0F, 84.0F);
						OutputStream out = new FileOutputStream(filep);
						//创建并保存图片到sdcard
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						out.flush();
						out.close();
						item.setThumbnail(bitmap);
					}
					
					// The duration metadata is a string of milliseconds. If it is missing,
					// parseLong throws, the item keeps its thumbnail and it gets no info. Only
					// minutes and seconds are shown, so 3723000 ms (one hour, two minutes and
					// three seconds) formats as "02:03".
					durationTime.set(Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
					item.setInfo(durationTime.format("%M:%S"));
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("SmartDVR", "Exception"+e.getMessage());
				} finally{
					// Both releases are in finally, so each item's retriever and descriptor are
					// freed even when decoding fails.
					try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
					if (pfd != null) try { pfd.close(); } catch (IOException e) { e.printStackTrace(); }
				}
				// Failed items are counted too, and their cells then fall back to the plain
				// background because getThumbnail stays null.
				builtVideoCount ++;
				
				// The mode is read on this thread, and a refresh is posted only while the video
				// grid is showing.
				if(mode == MyMode.VIDEO){
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							channelAdapter.notifyDataSetChanged();
						}
					});
				}
			}
			Log.i(logTag, "Thumbnaill done");
		}
		
		// A cancelled or paused run leaves thumbnailsDone false, so the next loadVideos starts building
		// again.
		if(!thumbnailCancelled && !mediaStopped){
			thumbnailsDone = true;
		}
		
		// A last refresh lets cells redraw with the final value of thumbnailsDone.
		if(mode == MyMode.VIDEO){
			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					channelAdapter.notifyDataSetChanged();
				}
				
			});
		}
	}

	/**
	 * Called by the two mode buttons and at the end of onCreate. It loads the chosen set only when
	 * it is flagged for a refresh, restyles the two buttons to mark the chosen one, shows either
	 * the list or the empty layout, and refreshes ChannelAdapter so that getCount switches to the
	 * chosen set's key list.
	 */
	private void switchMode(){
		Log.d("GalleryLog", "mode_change");
		if(mode == MyMode.VIDEO){
			if(videosNeedRefresh){
				loadVideos();
			}
			
			videoButton.setBackgroundResource(R.drawable.btn_photo);
			videoButton.setTextColor(this.getResources().getColorStateList(R.color.txt_color_gallery));
			
			photoButton.setBackgroundResource(R.drawable.btn_photo_s);
			photoButton.setTextColor(this.getResources().getColor(R.color.smartdvr_front_color));
			
			
			// The check looks for a group with at least one item rather than a non-empty map,
			// because removeCorruptImages can empty a photo group and leave its key in place.
			boolean hasVideo = false;
			for(List<ThumbnailItem> list : videoEntries.values()){
				if(list.size() != 0){
					hasVideo = true;
					break;
				}
			}
			
			if(hasVideo){
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				editButton.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				
				editButton.setVisibility(View.GONE);
				
				emptyImage.setBackgroundResource(R.drawable.ic_novideo);
				emptyText.setText(getText(R.string.txt_no_videos));
			}
			
			channelAdapter.notifyDataSetChanged();
		}else{
			Log.d("GalleryLog", "imageNeedToFresh"+photosNeedRefresh);
			if(photosNeedRefresh){
				loadPhotos();
			}
			Log.d("GalleryLog", "setImageRootFolder");
			photoButton.setBackgroundResource(R.drawable.btn_video);
			photoButton.setTextColor(this.getResources().getColorStateList(R.color.txt_color_gallery));
			
			videoButton.setBackgroundResource(R.drawable.btn_video_s);
			videoButton.setTextColor(this.getResources().getColor(R.color.smartdvr_front_color));
			
			Log.d("GalleryLog", "removeCorruptImage");
			
			boolean hasPhoto = false;
			for(List<String> list : photoPaths.values()){
				if(list.size() != 0){
					hasPhoto = true;
					break;
				}
			}
			
			if(hasPhoto){
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				editButton.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				
				editButton.setVisibility(View.GONE);
				
				emptyImage.setBackgroundResource(R.drawable.ic_noimage);
				emptyText.setText(getText(R.string.txt_no_photos));
			}
			
			channelAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns true at the first checked flag in the current mode's map. It returns false for an
	 * empty map or when every flag is false.
	 */
	private boolean hasSelection(){
		boolean selected = false;
		
		HashMap<String, List<Boolean>> map = null;
		if(mode == MyMode.PHOTO){
			map = photoCheckStates;
		}else{
			map = videoCheckStates;
		}
		
		Iterator<List<Boolean>> it = map.values().iterator();
		while(it.hasNext()){
			List<Boolean> list = it.next();
			
			for(int i=0; i<list.size(); i++){
				if(list.get(i)){
					selected = true;
					return selected;
				}
			}
		}
		
		return selected;
	}
	
	/**
	 * Runs when the delete confirmation is accepted. It first clears thumbnailsDone and sets the
	 * cancel flag, so the reload that follows stops any running build and starts a new one. The
	 * single-file path deletes pendingDeleteFile and reloads without leaving edit mode. The bulk
	 * path deletes every checked file, reloads, and then leaves edit mode.
	 */
	@Override
	public void onOk() {
		//link to next step: file delete and reload
		thumbnailsDone = false;
		thumbnailCancelled = true;
		
		if(deleteSingle){
			if(mode == MyMode.PHOTO){
				runOnUiThread(new Runnable(){
					@Override
					public void run() {						
						pendingDeleteFile.delete();
						loadPhotos();
						boolean hasPhoto = false;
						for(List<String> list : photoPaths.values()){
							if(list.size() != 0){
								hasPhoto = true;
								break;
							}
						}
						
						if(hasPhoto){
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);

							editButton.setVisibility(View.VISIBLE);
						}else{
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							
							editButton.setVisibility(View.GONE);
							
							emptyImage.setBackgroundResource(R.drawable.ic_noimage);
							emptyText.setText(getText(R.string.txt_no_photos));
						}
						
						channelAdapter.notifyDataSetChanged();
					}
				});
			}else{
				runOnUiThread(new Runnable(){
					@Override
					public void run() {			
						File file = pendingDeleteFile;
						
						file.delete();
						
						// If the file is still present after delete, this thread waits up to 1000
						// ms on fileLock before reloading, so the scan is less likely to list it
						// again.
						if(file.exists()){
							try {
								synchronized(fileLock){ fileLock.wait(1000); }
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						
						loadVideos();
						
						boolean hasVideo = false;
						for(List<ThumbnailItem> list : videoEntries.values()){
							if(list.size() != 0){
								hasVideo = true;
								break;
							}
						}
						
						if(hasVideo){
							listView.setVisibility(View.VISIBLE);
							emptyLayout.setVisibility(View.GONE);
							
							editButton.setVisibility(View.VISIBLE);
						}else{
							listView.setVisibility(View.GONE);
							emptyLayout.setVisibility(View.VISIBLE);
							
							editButton.setVisibility(View.GONE);
							
							emptyImage.setBackgroundResource(R.drawable.ic_novideo);
							emptyText.setText(getText(R.string.txt_no_videos));
						}
						
						channelAdapter.notifyDataSetChanged();
					}
				});
			}
		}else{
			
			// Each checked flag at index i maps to the item at index i of the same key, which
			// relies on the parallel lists that the loaders build.
			if(mode == MyMode.PHOTO){
				for(String key: photoCheckStates.keySet()){
					for(int i=0; i<photoCheckStates.get(key).size(); i++){
						if(photoCheckStates.get(key).get(i)){
							File file = new File(photoPaths.get(key).get(i));
							
							file.delete();
			
							if(file.exists()){
								try {
									synchronized(fileLock){ fileLock.wait(1000); }
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				loadPhotos();
				
				boolean hasPhoto = false;
				for(List<String> list : photoPaths.values()){
					if(list.size() != 0){
						hasPhoto = true;
						break;
					}
				}
				
				if(hasPhoto){
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					
					editButton.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					
					editButton.setVisibility(View.GONE);
					
					emptyImage.setBackgroundResource(R.drawable.ic_noimage);
					emptyText.setText(getText(R.string.txt_no_photos));
				}
			}else{
				for(String key: videoCheckStates.keySet()){
					for(int i=0; i<videoCheckStates.get(key).size(); i++){
						if(videoCheckStates.get(key).get(i)){
							File file = new File((videoEntries.get(key).get(i).getPath()));
							
							file.delete();
							
							if(file.exists()){
								try {
									synchronized(fileLock){ fileLock.wait(1000); }
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				loadVideos();
				
				boolean hasVideo = false;
				for(List<ThumbnailItem> list : videoEntries.values()){
					if(list.size() != 0){
						hasVideo = true;
						break;
					}
				}
				
				if(hasVideo){
					listView.setVisibility(View.VISIBLE);
					emptyLayout.setVisibility(View.GONE);
					
					editButton.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.GONE);
					emptyLayout.setVisibility(View.VISIBLE);
					
					editButton.setVisibility(View.GONE);
					
					emptyImage.setBackgroundResource(R.drawable.ic_novideo);
					emptyText.setText(getText(R.string.txt_no_videos));
				}
			}
			
			// This is the same exit from edit mode as the edit button performs, except that the
			// flags do not need clearing because the reload rebuilt them all as false.
			channelAdapter.notifyDataSetChanged();
			
			bottomBar.startAnimation(AnimationUtils.loadAnimation(LocalGridViewGalleryActivity.this, R.anim.bottombar_slide_hide));
			bottomBar.setVisibility(View.GONE);
			
			editButton.setText(R.string.txt_edit);
			
			editMode = false;
			
			videoButton.setEnabled(true);
			photoButton.setEnabled(true);
			backButton.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onCancel() {
		return;
	}
	
	/**
	 * 移除无法解码的图片
	 */
	public final void removeCorruptImages(){
		
		// Fully decodes each photo with BitmapFactory and removes any path it cannot decode, using
		// the iterator so the removal is safe during the loop. Only onCreate calls it here, right
		// after the first loadPhotos.
		for(List<String> images : photoPaths.values()){
			for(Iterator<String> itr = images.iterator(); itr.hasNext(); ){
				if(BitmapFactory.decodeFile(itr.next()) == null){
					itr.remove();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reloads the set that matches the request code, whatever the resultCode is. The video
		// case clears thumbnailsDone so that loadVideos starts a new build for its fresh items.
		// CHILD_REQUEST has the same value as VIDEO_REQUEST, so that code is handled the same way.
		super.onActivityResult(requestCode, resultCode, intent);
		
		// 返回后重新读取列表
		switch(requestCode){
		case PHOTO_REQUEST:{
			loadPhotos();
			boolean hasPhoto = false;
			for(List<String> list : photoPaths.values()){
				if(list.size() != 0){
					hasPhoto = true;
					break;
				}
			}
			
			if(hasPhoto){
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				editButton.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				
				editButton.setVisibility(View.GONE);
				
				emptyImage.setBackgroundResource(R.drawable.ic_noimage);
				emptyText.setText(getText(R.string.txt_no_photos));
			}
			channelAdapter.notifyDataSetChanged();
			break;
		}
		case VIDEO_REQUEST:{
			thumbnailsDone = false;
			
			loadVideos();
			
			boolean hasVideo = false;
			for(List<ThumbnailItem> list : videoEntries.values()){
				if(list.size() != 0){
					hasVideo = true;
					break;
				}
			}
			
			if(hasVideo){
				listView.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
				
				editButton.setVisibility(View.VISIBLE);
			}else{
				listView.setVisibility(View.GONE);
				emptyLayout.setVisibility(View.VISIBLE);
				
				editButton.setVisibility(View.GONE);
				
				emptyImage.setBackgroundResource(R.drawable.ic_novideo);
				emptyText.setText(getText(R.string.txt_no_videos));
			}
			channelAdapter.notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Supplies one row per key of the current mode. Each row holds a title and a GridView whose
	 * adapter is given that key's list.
	 */
	public class ChannelAdapter  extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		
		public ChannelAdapter(Context context){  
            inflater = LayoutInflater.from(context);
            this.context = context;
        } 

		public final class ChannelViewHolder{  
            public TextView titleText;  
            public GridView channelGrid;  
        }
		
		@Override
		public int getCount() {
			return (mode == MyMode.PHOTO ? photoDates.size() : videoDates.size());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The row is built fresh on every call and convertView is never reused, so each row
			// gets its own new grid adapter.
			convertView = new RelativeLayout(context);
			
			ChannelViewHolder holder = new ChannelViewHolder();
			//设置listview的条目
			View channelItem = inflater.inflate(R.layout.listview_gallery_channel, null);
			channelItem.setPadding(8,8,8,8);
			((ViewGroup)convertView).addView(channelItem);
			//获取标题和GridView
			holder.titleText = (TextView)convertView.findViewById(R.id.txtChannel);
			holder.channelGrid = (GridView)convertView.findViewById(R.id.gridview);
			Log.d("GalleryLog", "imageChannelList");
			if(holder != null){
				if(mode == MyMode.PHOTO){
					holder.titleText.setText(photoDates.get(position));
					photoAdapter = new PhotoGridAdapter(LocalGridViewGalleryActivity.this, photoPaths.get(photoDates.get(position)));
					
					// The grid's id is set to the row position. The grid adapters read it back
					// through parent.getId() to look up the key in photoDates or videoDates, so it
					// must match the key list's order.
					holder.channelGrid.setId(position);
					holder.channelGrid.setAdapter(photoAdapter);
				}else{
					holder.titleText.setText(videoDates.get(position));
					videoAdapter = new VideoGridAdapter(LocalGridViewGalleryActivity.this, videoEntries.get(videoDates.get(position)));
					
					holder.channelGrid.setId(position);
					holder.channelGrid.setAdapter(videoAdapter);
				}
			}
			
			return convertView;
		}
	}
	
	/**
	 * Backs one row's photo grid. photoFiles is the list object taken from photoPaths, so its
	 * indices match the group's check list.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;
		private Context context;
		private List<String> photoFiles = new ArrayList<String>();

		/**
		 * Without a list, the adapter keeps an empty list and shows no cells.
		 */
		public PhotoGridAdapter(Context ctx){  
            inflater = LayoutInflater.from(ctx);
            context = ctx;
        }

		public PhotoGridAdapter(Context ctx, List<String> photoFiles) {
			inflater = LayoutInflater.from(ctx);
			context = ctx;
			this.photoFiles = photoFiles;
		}

		public final class PhotoViewHolder{
			public RelativeLayout checkLayout;  
            public ImageView thumbnail;  
            public TextView timeText;
        }


		@Override
		public int getCount() {
			return photoFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			// A fresh cell is built and filled in on every call; a recycled convertView is not reused.
			{
				// set layout of the GridView'item
				convertView = new RelativeLayout(context);

				PhotoViewHolder holder = new PhotoViewHolder();
				View photoItem = inflater.inflate(R.layout.gridview_photo_item,
						null);
				((ViewGroup) convertView).addView(photoItem);

				holder.checkLayout = (RelativeLayout)convertView.findViewById(R.id.video_image_check);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_image);
				holder.timeText = (TextView)convertView.findViewById(R.id.text_time);
				
				//这个控件是图片缩略图时显示 拍照时间
				holder.timeText.setVisibility(View.GONE);
				if(holder.thumbnail != null){
					//异步登记图片缩略图
					Log.d("GalleryLog","asyncImageLoader");
					
					final PhotoViewHolder captured = holder;
					
					// The returned bitmap is drawn at once when it is non-null, and the callback
					// draws into the same cell's ImageView when the load finishes.
					Bitmap image = imageLoader.loadBitmap(photoFiles.get(position),
							new AsyncImageLoader.ImageLoadCallback(){
								@Override
								public void imageLoaded(Bitmap image) {
									captured.thumbnail.setImageDrawable(new BitmapDrawable(getResources(), image));
								}
					});
					
					if(image != null){
						holder.thumbnail.setImageDrawable(new BitmapDrawable(getResources(), image));
					}
					
					holder.thumbnail.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							if(!editMode){
								// The viewer class depends on the "snap" extra. The viewer
								// receives the group's path list, the tapped path, the list size
								// and the index, and its PHOTO_REQUEST result makes this screen
								// reload the photos.
								Intent intent = new Intent(LocalGridViewGalleryActivity.this, getIntent().hasExtra("snap") ? PhotoViewerActivity.class : LocalPhotoViewerActivity.class);
								String filePath = photoFiles.get(position);
								int size = photoFiles.size();
								Bundle bundle = new Bundle();
								// The cast holds because loadPhotos builds every group as an
								// ArrayList.
								bundle.putStringArrayList("files", (ArrayList<String>) photoFiles);
								bundle.putString("filename", filePath);
								bundle.putInt("size", size);
								bundle.putInt("pos", position);
								intent.putExtras(bundle);
								
								LocalGridViewGalleryActivity.this.startActivityForResult(intent, PHOTO_REQUEST);
								LocalGridViewGalleryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}else{
								//这里设置images的位置改变与数据状态保持一致
								photoCheckStates.get(photoDates.get(parent.getId())).set(position, !photoCheckStates.get(photoDates.get(parent.getId())).get(position));
								channelAdapter.notifyDataSetChanged();
							}
						}
						
					});
					
					holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
														
							// A long press works in either mode. It arms a single-file delete of
							// this cell's path, which onOk performs when the dialog is confirmed.
							Custom_OkCancle_Dialog mDialog = new Custom_OkCancle_Dialog(LocalGridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisSnapshot).toString());
							mDialog.setCanceledOnTouchOutside(false);
							Window dailogWindow = mDialog.getWindow();
							dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
							mDialog.show();
							deleteSingle = true;
							pendingDeleteFile = new File(photoFiles.get(position));
							
							return true;
						}

					});
					
					convertView.setTag(holder);
				}else{
					holder = (PhotoViewHolder) convertView.getTag();
				}
				
				// The check overlay follows the flag at the same key and index.
				if(photoCheckStates.get(photoDates.get(parent.getId())).get(position)){
					holder.checkLayout.setVisibility(View.VISIBLE);
				}else{
					holder.checkLayout.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * Backs one row's video grid. videoItems is the list object stored in videoEntries, so the
	 * thumbnails the background thread sets on its items show up here on the next redraw.
	 */
	public class VideoGridAdapter extends BaseAdapter{
		private List<ThumbnailItem> videoItems = new ArrayList<ThumbnailItem>();
		
		private Time durationTime = new Time();
		
		private LayoutInflater inflater;
		private Context context;
		
		public VideoGridAdapter(Context ctx){  
            inflater = LayoutInflater.from(ctx);
            context = ctx;
        } 

		public VideoGridAdapter(Context ctx, List<ThumbnailItem> videoItems){  
            inflater = LayoutInflater.from(ctx);
            context = ctx;
            this.videoItems = videoItems;
        } 

		public final class VideoViewHolder{  
            public ImageView thumbnail;  
            public TextView durationText;  
            public RelativeLayout checkLayout; 
        } 

		@Override
		public int getCount() {
			return videoItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			//set the layout of the gallery_item
			convertView = new RelativeLayout(context);
			
			VideoViewHolder holder = new VideoViewHolder();
			
			//set the video icon and duration
			View videoItem = inflater.inflate(R.layout.gridview_video_item, null);
			((ViewGroup)convertView).addView(videoItem);
			
			holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.video_image_check);
			holder.thumbnail = (ImageView) convertView.findViewById(R.id.video_image);
			holder.durationText = (TextView)convertView.findViewById(R.id.txt_video_dur);
			
			if(holder != null){
				// A real thumbnail is drawn only when the whole build has finished or the count
				// has passed this index. For example, with builtVideoCount at 3, position 2 is
				// drawn and position 3 shows the placeholder.
				if(thumbnailsDone || (builtVideoCount > 0 && builtVideoCount > position)){
					if(videoItems.get(position).getThumbnail() != null){
						// crop to a centered square
						Bitmap bitmap = videoItems.get(position).getThumbnail();
						int y = bitmap.getHeight();
						// Crops a centred square whose side is the bitmap height. For a 112x84
						// bitmap, x = (112 - 84) / 2 = 14, giving an 84x84 square.
						bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - y) / 2, (0), y, y);
						BitmapDrawable drawable = new BitmapDrawable(LocalGridViewGalleryActivity.this.getResources(), bitmap);
						
						holder.thumbnail.setBackground(drawable);
					}else{
						// Items that failed during the build have no thumbnail and get the plain
						// background.
						holder.thumbnail.setBackgroundResource(R.color.video_bg);
					}
					
					if (videoItems.get(position).getInfo() != null) {
						holder.durationText.setText(videoItems.get(position).getInfo());
					}
				}else{
					holder.thumbnail.setBackgroundResource(R.color.video_bg);
				}
				
				holder.thumbnail.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						if(!editMode){
							// Playback receives every path in this group, the tapped index and the
							// count. Its VIDEO_REQUEST result makes this screen reload the videos.
							List<String> videoList = new ArrayList<String>(1);
							for(int i=0; i<videoItems.size(); i++){
								videoList.add(videoItems.get(i).getPath());
								Log.d("GalleryLog","FILES   "+videoItems.get(i).getPath());
							}
							
							
							Log.d("GalleryLog","size   "+videoItems.size());
							Intent intent = new Intent(LocalGridViewGalleryActivity.this, LocalPlayback2Activity.class);
							
							int size = videoList.size();
							
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("videos", (ArrayList<String>)videoList);
							bundle.putInt("position", position);
							bundle.putInt("size", size);
							intent.putExtras(bundle);
							
							LocalGridViewGalleryActivity.this.startActivityForResult(intent, VIDEO_REQUEST);
							LocalGridViewGalleryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}else{
							//这里设置images的位置改变与数据状态保持一致
							videoCheckStates.get(videoDates.get(parent.getId())).set(position, !(videoCheckStates.get(videoDates.get(parent.getId())).get(position) ? true : false));
							channelAdapter.notifyDataSetChanged();
						}
					} 
				});
				
				holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View content) {
						
						//显示是否删除此录像的对话框
						Custom_OkCancle_Dialog mDialog = new Custom_OkCancle_Dialog(LocalGridViewGalleryActivity.this, getText(R.string.dlgAreYouSureToDeleteThisRecord).toString());
						mDialog.setCanceledOnTouchOutside(false);
						Window dailogWindow = mDialog.getWindow();
						dailogWindow.setWindowAnimations(R.style.setting_dailog_animstyle);
						mDialog.show();
						
						deleteSingle = true;
						// Resolves the file through videoEntries with the grid's id. This reaches
						// the same item as videoItems.get(position).
						pendingDeleteFile = new File((videoEntries.get(videoDates.get(parent.getId()))).get(position).getPath());
						
						return true;
					}

				});
					
				// The check overlay follows the flag at the same key and index.
				if(videoCheckStates.get(videoDates.get(parent.getId())).get(position)){
					holder.checkLayout.setVisibility(View.VISIBLE);
				}else{
					holder.checkLayout.setVisibility(View.GONE);
				}
			}
			
			return convertView;
		}
	}

	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title bar is a custom action bar view, and its buttons are looked up before the
		// content view is set. The intent must carry extras with "images_path" and "videos_path".
		// The photos and videos are loaded, with the video load starting the thumbnail thread,
		// before the adapter exists. That works because the thread only refreshes the adapter in
		// video mode, and mode is PHOTO until a button is pressed.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.tutk_titlebar);
			
		TextView titleText = (TextView)findViewById(R.id.bar_text);
		editButton = (Button) findViewById(R.id.bar_right_btn);
		galleryBar = (RelativeLayout)findViewById(R.id.bar_gallery);
		
		//默认是拍照模式
		mode = MyMode.PHOTO;
		videoButton = (Button) findViewById(R.id.bar_btn_video);
		photoButton = (Button) findViewById(R.id.bar_btn_photo);
		photoButton.setText(getText(R.string.txt_photo));
		videoButton.setText(getText(R.string.txt_video));
		
		backButton = (ImageButton) findViewById(R.id.bar_left_ibtn);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.tutk_btn_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalGridViewGalleryActivity.this.finish();
			}
		});
		
		titleText.setVisibility(View.GONE);
		
		//edit的状态为“编辑”
		editButton.setText(R.string.txt_edit);
		editButton.setTextColor(this.getResources().getColor(R.color.app_title));
		editButton.setOnClickListener(editClickListener);
		
		galleryBar.setVisibility(View.VISIBLE);
		videoButton.setTextColor(this.getResources().getColorStateList(R.color.txt_color_gallery));
		photoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = MyMode.PHOTO;
				switchMode();
			}
		});
		
		videoButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mode = MyMode.VIDEO;
				switchMode();
			}
		});
		
		super.onCreate(savedInstanceState);
		System.gc();
		//get the image and video path from bundle data.
		Bundle bundle = this.getIntent().getExtras();
		imagesPath = bundle.getString("images_path");
		videosPath = bundle.getString("videos_path");
		
		//然初始化list中的GridView
		setContentView(R.layout.gridviewgalleryactivity);
		
		bottomBar = (RelativeLayout)findViewById(R.id.gridview_bottom);
		bottomBar.setVisibility(View.GONE);
		
		emptyLayout = (RelativeLayout) findViewById(R.id.layoutNull);
		emptyImage = (ImageView) findViewById(R.id.imgNull);
		emptyText = (TextView) findViewById(R.id.txtNull);
		
		deleteButton = (ImageButton)findViewById(R.id.gridview_btn_delete);
		shareButton = (ImageButton)findViewById(R.id.gridview_btn_share);
		
		deleteButton.setOnClickListener(deleteClickListener);
		shareButton.setOnClickListener(shareClickListener);
		shareButton.setVisibility(View.GONE);
		
		//load the thumbnails.
		loadPhotos();
		
		//to ensure the image can be decoded before showing.
		removeCorruptImages();
		// Starts the first thumbnail build, since thumbnailsDone is still false.
		loadVideos();
		
		// Created after both loads, so its first getCount already sees the photo keys.
		channelAdapter = new ChannelAdapter(this);
		listView = (ListView) findViewById(R.id.list_ch);
		listView.setAdapter(channelAdapter);
		
		boolean hasPhoto = false;
		for(List<String> list : photoPaths.values()){
			if(list.size() != 0){
				hasPhoto = true;
				break;
			}
		}
		
		if(hasPhoto){
			listView.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
			
			editButton.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			
			editButton.setVisibility(View.GONE);
			
			emptyImage.setBackgroundResource(R.drawable.ic_noimage);
			emptyText.setText(getText(R.string.txt_no_photos));
		}
		
		//延迟刷新ListView
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// A second refresh, posted 200 ms after onCreate, redraws the list once the first
				// layout has run.
				channelAdapter.notifyDataSetChanged();
			}
        }, 200);
		
		//初始化在相册界面
		switchMode();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the slide-right transition. For that key the method
		// returns false, and every other key goes to the default handling.
		boolean result = false;
		
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		
		return result;
	}
	
	  @Override
	  protected void onResume() {
	    // Registers this activity through a static call on every resume, so delete confirmations
	    // reach onOk and onCancel here.
	    super.onResume();
	    
	    Custom_OkCancle_Dialog.SetDialogListener(LocalGridViewGalleryActivity.this);	    
	  }
	  
	  @Override
	  protected void onPause() {
	    // onResume does not restart a paused build. Only a later loadVideos starts a new thread,
	    // and that thread begins again from the first item.
	    super.onPause();
	    // Stops the thumbnail loop at its next item; the loop releases its own retriever.
	    mediaStopped = true;
	  }
}
