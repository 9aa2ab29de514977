/*
 * Orders Files for the browser listing. With NAME, directories come before files, and entries of
 * the same kind compare by lowercased name in the default locale. For example, folder "Music"
 * sorts before file "a.mp3", and files "B.mp3" and "a.mp3" compare as "b.mp3" and "a.mp3", so
 * "a.mp3" comes first.
 */
package com.belvodex.fpxbgmusic.history.browser;

import java.io.File;
import java.util.Comparator;
import java.util.Locale;

public class FileComparator implements Comparator {
		
	@Override
	public int compare(Object object1,Object object2){
		// Both arguments must be Files, or the cast throws.
		return compareFiles((File)object1,(File)object2);
	}
	private SortMode mode;
	public FileComparator(){
		this(SortMode.NAME);
	}
	public FileComparator(SortMode mode){
		this.mode=mode;
	}
	public int compareFiles(File f1,File f2){
		int result=0;
		switch(mode){
			case NAME:
				if(f1.isDirectory() && f2.isDirectory()){
					result=f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
				}
				else if(f1.isDirectory() && !f2.isDirectory()){
					result=-1;
				}
				else if(!f1.isDirectory() && f2.isDirectory()){
					result=1;
				}else{
					result=f1.getName().toLowerCase(Locale.getDefault()).compareTo(f2.getName().toLowerCase(Locale.getDefault()));
				}
			break;
		}
		return result;
	}
}
