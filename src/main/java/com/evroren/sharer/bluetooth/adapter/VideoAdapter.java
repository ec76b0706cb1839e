/*
 * Binds a list of VideoInfo items to ListView rows, each showing a thumbnail, the name, size and
 * format, and a selection mark. Tapping a row flips the item's selected flag, redraws the list and
 * sends the running count to the given Handler. A thumbnail is taken from the ImageManager cache
 * when present; otherwise loadVideo is asked for it and a placeholder is shown. imageLoaded later
 * finds the target view in the ListView by the tag url + "_icon" that getView set on it.
 */
package com.evroren.sharer.bluetooth.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.sharer.bluetooth.domain.VideoInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;
import com.evroren.sharer.bluetooth.service.ImageManager;

import java.util.List;

public class VideoAdapter extends ArrayAdapter implements
		ImageManager.ImageDownloaderCallback {

	private Context context;
	private List<VideoInfo> allInfos;
	private LayoutInflater inflater;
	/**
	 * Selected-item count kept by taps. From 0, tapping three rows gives 3, and untapping one
	 * gives 2.
	 */
	private int selectedCount;
	private Handler handler;
	private ImageManager imageManager;// 图片管理
	/**
	 * Searched by tag in imageLoaded to find where a returned bitmap belongs.
	 */
	private ListView lv;
	private static final String ICON = "_icon";

	public VideoAdapter(Context context, List<VideoInfo> allInfos,
			Handler handler, ListView lv) {
		// Resource id 0 is passed because getView inflates R.layout.item itself.
		super(context, 0, allInfos);
		this.context = context;
		this.allInfos = allInfos;
		this.inflater = LayoutInflater.from(context);
		this.selectedCount = 0;
		this.handler = handler;
		this.lv = lv;

		String cachePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/DCIM/.thumbnails";// 获得缩略图路径
		imageManager = new ImageManager(context, cachePath, 15);
	}

	public int getCount() {
		// A null list yields zero rows.
		return (allInfos != null) ? allInfos.size() : 0;
	}

	/**
	 * Holds the row's views as its tag, so recycled rows skip repeated lookups.
	 */
	class MyHolder {
		LinearLayout layout;
		ImageView imgvIcon, imgvGoto;
		TextView tvName, tvContent;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final VideoInfo info = (allInfos != null) ? allInfos.get(position)
				: null;
		MyHolder holder;
		// Reuse path: the holder was stored as the tag when this view was first inflated.
		if (null != convertView) {
			holder = (MyHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.item, parent, false);
			holder = new MyHolder();

			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_item);
			holder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.imgv_icon_item);
			holder.imgvGoto = (ImageView) convertView
					.findViewById(R.id.imgv_goto_item);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name_item);
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_content_item);

			convertView.setTag(holder);
		}

		if (null != info) {
			// Both branches set background and mark, since a recycled row otherwise keeps its
			// previous item's look.
			if (info.isSelected()) {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.blue));
				holder.imgvGoto.setImageResource(R.drawable.img_s);
			} else {
				holder.layout.setBackgroundColor(context.getResources()
						.getColor(R.color.tran));
				holder.imgvGoto.setImageResource(R.drawable.img_uns);
			}

			holder.tvName.setText("" + info.getName());
			holder.tvContent.setText("大小：" + info.getSizeStr() + "  格式："
					+ info.getFormat());
			// A new listener per bind captures the current info, so the tap toggles the item this
			// row shows now.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					info.setSelected(!info.isSelected());
					getAdapter().notifyDataSetChanged();
					// The count changes only here and through setSelectedCount, so selections made
					// elsewhere must be synced with the setter. REFRESHCOUNT carries the count in
					// arg1.
					if (info.isSelected()) {
						selectedCount++;
					} else {
						selectedCount--;
					}
					// 更新Handler
					Message msg = new Message();
					msg.what = MainActivity.REFRESHCOUNT;
					msg.arg1 = selectedCount;
					handler.sendMessage(msg);
				}
			});

			// An empty image path falls back to the file path. For imgPath "" and filePath
			// "/sdcard/v.mp4", url is "/sdcard/v.mp4" and the tag becomes "/sdcard/v.mp4_icon".
			String url;
			if (info.getImgPath().equals("")) {
				url = info.getFilePath();
			} else {
				url = info.getImgPath();
			}
			// Tagging before the cache check lets imageLoaded locate this view. A recycled view is
			// retagged, so results for its old url miss it.
			holder.imgvIcon.setTag(url + ICON);
			Bitmap cacheBitmap = imageManager.getBitmapFromCache(url);

			if (null != cacheBitmap) {
				holder.imgvIcon.setImageBitmap(cacheBitmap);
			} else {
				// Passes false exactly when url is the file path, matching the choice above.
				if (info.getImgPath().equals("")) {
					imageManager.loadVideo(url, position, false, this);
				} else {
					imageManager.loadVideo(url, position, true, this);
				}
				// The item's placeholder remains until imageLoaded replaces it.
				holder.imgvIcon.setImageResource(info.getImgId());
			}
		}

		return convertView;
	}

	/**
	 * Lets the anonymous listener, where this is the listener, reach the adapter.
	 */
	private VideoAdapter getAdapter() {
		return this;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Overwrites the count without notifying the handler.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	/**
	 * Null bitmaps are ignored. When no view in the list still carries the matching tag, the
	 * bitmap is dropped.
	 */
	public void imageLoaded(Bitmap imageBitmap, String imageUrl, int id) {
		if (null != imageBitmap) {
			ImageView imageView = (ImageView) lv.findViewWithTag(imageUrl
					+ ICON);
			if (null != imageView) {
				imageView.setImageBitmap(imageBitmap);
			}
		}
	}

}
