package com.belvodex.fpxbgmusic.filebrowser;

/**
 * 该类为简单枚类型。用来在FileCompartor
 * 类中进行比较，其获得方法为：
 *
 * <p>File[] arr;</p>
 *
 * <p>FileComparator comp = new FileComparator(SortMode.NAME);</p>
 *
 * <p>Arrays.sort(arr = dir.listFiles(), comp);</p>
 *
 * @see com.belvodex.fpxbgmusic.filebrowser.FileComparator
 * */
public enum SortMode {
	/**
	 * SortMode.NAME为文件名称比较类型
	 * */
	NAME, 
	/**
	 * SortMode.SIZE为文件大小比较类型（FileComparator对其比较结果恒为0）
	 * */
	SIZE;
}
