/*
 * Binds a list of PhotoInfo items to ListView rows, each showing a thumbnail, the name, size and
 * format, and a selection mark. Tapping a row flips that item's selected flag, redraws the list
 * and sends the running count to the given Handler. A thumbnail comes from the ImageManager cache
 * when present. Otherwise a placeholder is shown and loadPhoto is asked for it, with the result
 * arriving in imageLoaded. The tag url + "_icon" on each icon view is what ties a returned bitmap
 * to the row now showing that url.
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

import com.evroren.sharer.bluetooth.domain.PhotoInfo;
import com.evroren.sharer.bluetooth.kuaiyafasong.MainActivity;
import com.evroren.sharer.bluetooth.kuaiyafasong.R;
import com.evroren.sharer.bluetooth.service.ImageManager;

import java.util.List;

public class PhotoAdapter extends ArrayAdapter implements
		ImageManager.ImageDownloaderCallback {

	private Context context;
	private List<PhotoInfo> allInfos;
	private LayoutInflater inflater;
	/**
	 * Running number of selected items. It starts at 0 and moves by one per tap, so with 2
	 * selected, tapping an unselected row makes it 3.
	 */
	private int selectedCount;
	private Handler handler;
	private ImageManager imageManager;// 图片管理
	/**
	 * Searched by tag in imageLoaded to find the icon view that should get a returned bitmap.
	 */
	private ListView lv;
	private static final String ICON = "_icon";

	public PhotoAdapter(Context context, List<PhotoInfo> allInfos,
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
		imageManager = new ImageManager(context, cachePath, 50);
	}

	public int getCount() {
		// A null list yields zero rows.
		return (allInfos != null) ? allInfos.size() : 0;
	}

	/**
	 * Row views are looked up once at inflate time and kept as the row's tag, so a recycled row
	 * skips the findViewById calls.
	 */
	class MyHolder {
		LinearLayout layout;
		ImageView imgvIcon, imgvGoto;
		TextView tvName, tvContent;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final PhotoInfo info = (allInfos != null) ? allInfos.get(position)
				: null;
		MyHolder holder;
		// A recycled row already carries the holder it was given when first inflated below.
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
			// Both branches set the background and the mark, because a recycled row still shows
			// the state of the item it held before.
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
			// The listener is replaced on every bind, so a tap toggles the item now at this
			// position, not the one the recycled row showed earlier.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					info.setSelected(!info.isSelected());
					getAdapter().notifyDataSetChanged();
					// The count changes only here and through setSelectedCount, so selections made
					// elsewhere must be synced with the setter. REFRESHCOUNT carries the new
					// count in arg1.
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

			// An empty image path falls back to the file path. With imgPath "" and filePath
			// "/sdcard/a.jpg", url is "/sdcard/a.jpg" and the icon tag becomes
			// "/sdcard/a.jpg_icon".
			String url;
			if (info.getImgPath().equals("")) {
				url = info.getFilePath();
			} else {
				url = info.getImgPath();
			}
			// 看是从File中读取Bitmap还是根据Path获取
			holder.imgvIcon.setTag(url + ICON);
			Bitmap cacheBitmap = imageManager.getBitmapFromCache(url);

			if (null != cacheBitmap) {
				holder.imgvIcon.setImageBitmap(cacheBitmap);
			} else {
				// The item's placeholder stays until imageLoaded sets the loaded bitmap.
				holder.imgvIcon.setImageResource(info.getImgId());
				if (info.getImgPath().equals("")) {
					// The flag is false exactly when url came from the file path, matching the
					// choice above.
					imageManager.loadPhoto(url, position, false, this);
				} else {
					imageManager.loadPhoto(url, position, true, this);
				}
			}
		}

		return convertView;
	}

	/**
	 * Inside the anonymous listener, this names the listener, so the listener calls this method to
	 * reach the adapter.
	 */
	private PhotoAdapter getAdapter() {
		return this;
	}

	public int getSelectedCount() {
		return selectedCount;
	}

	/**
	 * Only stores the value; no REFRESHCOUNT message is sent.
	 */
	public void setSelectedCount(int selectedCount) {
		this.selectedCount = selectedCount;
	}

	/**
	 * A null bitmap is ignored. If the row has scrolled away and its view now carries another tag,
	 * no view matches and the bitmap is dropped.
	 */
	public void imageLoaded(Bitmap imageBitmap, String imageUrl, int itemid) {
		if (null != imageBitmap) {
			ImageView imageView = (ImageView) lv.findViewWithTag(imageUrl
					+ ICON);
			if (null != imageView) {
				imageView.setImageBitmap(imageBitmap);
			}
		}
	}

}
