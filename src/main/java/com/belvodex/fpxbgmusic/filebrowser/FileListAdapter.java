/*
 * Adapter for the file browser rows. It builds one FileViewHolder per inflated row with the
 * checkbox hidden. On each bind it shows the file name and an icon chosen from the file type,
 * looking the icon up once and caching it in the FileItem. Icons come from a map from extension to
 * drawable, built from the audio and image string arrays.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvodex.fpxbgmusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**<p> 该类继承BaseListAdapter并实现了它的抽象方法：
 *    protected void bindViewHolder(ViewHolder holder, int position)与createViewHolder(View view)</p>
 *  并将它用于文件浏览列表的适配器；
 * */
public class FileListAdapter extends BaseListAdapter {
	private HashMap iconByExtension;//扩展名到图标资源的映射
	/**
	 * Set back to -1 by resetSelection, which FileBrowser calls before each refresh.
	 */
	private int selectedPos = -1;
    
	@Override
	protected void bindViewHolder(ViewHolder holder, int position) {
		this.bindItem((FileViewHolder)holder, position);
	}

	@Override
	protected ViewHolder createViewHolder(View view) {
		return this.buildHolder(view);
	}
	
	public FileListAdapter(Context context, int layoutRes, ArrayList items){
		super(context, layoutRes, items);
		loadIcons();
	}
	
    /**
     * 将选中位置重置为-1
     * */
	public void resetSelection() {
		  selectedPos = -1;
	}
	
	private void loadIcons() {
		iconByExtension = new HashMap();
		
		Resources res = this.context.getResources();
		String audioExt[] = res.getStringArray(R.array.audio);
		for (String ext : audioExt)
			iconByExtension.put(ext, R.drawable.iconaudio);
		// Image extensions are added after audio ones, so an extension present in both arrays maps
		// to the image icon.
		String imgExt[] = res.getStringArray(R.array.image);
		for (String ext : imgExt) 
			iconByExtension.put(ext, R.drawable.iconimage);
	}

	protected FileViewHolder buildHolder(View row) {
		ImageView fileIcon = (ImageView) row.findViewById(R.id.imageIcon);
        TextView fileName = (TextView) row.findViewById(R.id.textFileName);
        CheckBox cb = (CheckBox) row.findViewById(R.id.rb);
        cb.setVisibility(View.GONE);//隐藏复选框
        return new FileViewHolder(fileIcon, fileName);
	}
	
	/**根据文件类型设置其对应的图标
	 * 图标按文件扩展名从HashMap中查找，目录使用目录图标
	 * */
	protected void bindItem(FileViewHolder holder, int position) {
		FileItem fi = (FileItem) holder.item;
		File f = fi.file;
		// The icon is computed only on the first bind of an item; later binds reuse the cached id.
		if (fi.iconRes == null) fi.iconRes = iconFor(fi);
		holder.icon.setImageResource(fi.iconRes);
		// A null file is shown as "..".
		if (f == null) holder.nameText.setText("..");
        else if (!f.isDirectory()) {
            holder.nameText.setText(f.getName());
        } else {
            holder.nameText.setText(f.getName());
        }
	}
	
	private int iconFor(FileItem fi) {
		File f = fi.file;
		if (f == null) return -1;//无文件时返回-1
		String[] arr = f.getName().split("\\.");//按"."分割文件名以取得扩展名
		int len = arr.length;
		if (f.isDirectory()) return R.drawable.iconfolder;
		else {
			// A name with no dot, or an extension missing from the map, falls back to the image
			// icon; the lookup uses the exact, case-sensitive extension.
			if (len <=1) return R.drawable.iconimage;
			String sExt = arr[len-1];
			Integer iconRes = (Integer) iconByExtension.get(sExt);
			return iconRes != null ? iconRes : R.drawable.iconimage;
		} 
	}
}
