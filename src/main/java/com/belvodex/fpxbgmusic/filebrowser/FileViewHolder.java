/*
 * Row holder for the file list that keeps the icon and name views, found once by
 * FileListAdapter.buildHolder and reused on every bind.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.widget.ImageView;
import android.widget.TextView;

/**<p> 该类由ViewHolder类继承而来，聚合了ImageView,与TextView</p>
 * <p> 用于包含AdapterView的每一个子项(View)实例的模块，通过item变量直接所属的
 * 类对象，icon与nameText则是关于该对象的图形和名字等相关信息
 * */
public class FileViewHolder extends ViewHolder {
	public ImageView icon;
	public TextView nameText;
	
	public FileViewHolder(ImageView iv, TextView tv){
		this.icon = iv;
		this.nameText = tv;
	}
}
