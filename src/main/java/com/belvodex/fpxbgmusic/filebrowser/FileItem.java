/*
 * One row of the file list: the file, a selection flag and a cached icon resource. Equality and
 * hashing use only the file, so two items for the same path are equal whatever their flag or icon.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import java.io.File;

/**该对象包含文件列表中一项的信息：文件本身、选择标志与图标
 */
public class FileItem {
	public File file;//代表文件本身
	public boolean selected;//是否被先择标志
	/**
	 * Null until FileListAdapter first binds the row and fills it in.
	 */
	public Integer iconRes;//图标资源id
	
	public FileItem(File file, boolean selected, Integer iconRes) {
		this.file = file;
		this.selected = selected;
		this.iconRes = iconRes;
	}
	
	@Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((file == null) ? 0 : file.hashCode());
        return result;
    }
 
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        FileItem other = (FileItem) obj;
        if (file == null) {
            if (other.file != null)
                return false;
        } else if (!file.equals(other.file))
            return false;
        return true;
    }
}
