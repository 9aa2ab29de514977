/*
 * One entry of the browser list: the File, an optional cached icon resource and a selected flag.
 * Equality and hash use file only, so selection and icon don't matter. A null file is shown as
 * ".." with no check box, and a null iconRes is filled in by FileListAdapter on first bind.
 */
package com.belvodex.fpxbgmusic.history.browser;

import java.io.File;

public class FileItem {
	public File file;
	public boolean extra;
	public Integer iconRes;
	public boolean selected=false;
	public FileItem(File file,boolean extra,Integer iconRes){
		this.file=file;
		this.extra=extra;
		this.iconRes=iconRes;
	}

	public int hashCode(){
		int prime=31;
		int result=1;
		result=prime*result+((file==null) ? 0:file.hashCode());
		return result;
	}
	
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
