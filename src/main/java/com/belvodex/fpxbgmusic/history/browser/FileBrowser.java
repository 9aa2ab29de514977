/*
 * Lists the folders and .mp3 files of one directory at a time on external storage, feeding a
 * FileListAdapter that shares its items list. loadDirectory replaces the list, updates the path
 * label, up button and bottom bar, and notifies the adapter. That notification makes
 * AdapterChangeObserver refresh the writable flag. The constructor only wires views and listeners,
 * so loadRoot must be called before anything is shown. Selection lives in each FileItem's selected
 * flag and is read back by getSelectedFiles.
 */
package com.belvodex.fpxbgmusic.history.browser;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvodex.fpxbgmusic.MainActivity_scan;
import com.belvodex.fpxbgmusic.MtextView;
import com.belvodex.fpxbgmusic.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileBrowser {

	private Activity activity;
	private File currentDir;
	private FileListAdapter adapter;
	private ArrayList items;
	private Comparator comparator;
	private ImageView upButton;
	private View bottomBar;
	private boolean writable=false;
	ListView listView;
	Integer focusPosition=0;
	
	
	/**
	 * activity must be a MainActivity_scan, and its layout must contain bt1, bottom_bar and
	 * textPath.
	 */
	public FileBrowser(Activity activity){
		this.activity = activity;
		currentDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
		items = new ArrayList();
		comparator = new FileComparator();
		// The adapter holds this same ArrayList, so clearing and filling items here changes what
		// it shows.
		adapter = new FileListAdapter(activity,R.layout.row, items);
		upButton = (ImageView)activity.findViewById(R.id.bt1);
		listView=((MainActivity_scan)activity).listView;
		bottomBar = activity.findViewById(R.id.bottom_bar);
		
		
		upButton.setOnClickListener(new UpButtonListener(this));
		adapter.registerDataSetObserver(new AdapterChangeObserver(this));
	}
	
	private void loadDirectory(File dir){
		if(dir==null || !dir.isDirectory()){
			return;
		}
		File[] children=dir.listFiles();
		// listFiles gives null when the directory can't be read; returning before clear keeps the
		// previous listing and currentDir.
		if(children==null){
			return;
		}
		items.clear();
		File previousDir=currentDir;
		currentDir = dir;
		focusPosition=0;
		
		String path=currentDir.getAbsolutePath();
		// Root "/" stays as it is, while "/sdcard" is shown as "/sdcard/".
		if(path.length()>1){
			path=path+"/";
		}
		MtextView textPath=(MtextView)activity.findViewById(R.id.textPath);
		textPath.setText(path);
		if(dir.getAbsolutePath().equals("/mnt")){
			upButton.setVisibility(View.INVISIBLE);
		}else{
			upButton.setVisibility(View.VISIBLE);
		}

		// Sorting puts folders first, then orders entries by name ignoring case.
		Arrays.sort(children,comparator);
		int i=0;
		for(File child : children){
			String[] tmp;
			int partCount;
			if(child.isDirectory()){
				// hidden folders are skipped
				if(child.getName().startsWith(".")){
					continue;
				}
			}else{
				// only files with an "mp3" extension are listed
				tmp=child.getName().split("\\.");
				partCount=tmp.length;
				if(partCount<2){
					continue;
				}else{
					// The check is case-sensitive and looks only at the last part: "a.b.mp3" is
					// kept, while "song.MP3" and a bare "mp3" with no dot are skipped.
					if(!"mp3".equals(tmp[partCount-1])){
						continue;
					}
				}
			}
			items.add(createItem(child));
			// i counts only kept items, so focusPosition is the list index of the folder just
			// left. Going up from /sdcard/Music to /sdcard points it at Music.
			if(child.getAbsolutePath().equals(previousDir.getAbsolutePath())){
				focusPosition=i;
			}
			i++;
		}
		
		if(items.size()==0){
			bottomBar.setVisibility(View.GONE);
		}else{
			bottomBar.setVisibility(View.VISIBLE);
		}
		
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * If the item is a plain file or has no file, loadDirectory returns and nothing changes.
	 */
	public void openItem(int position){
		FileItem item = (FileItem)adapter.getItem(position);
		loadDirectory(item.file);
	}
	
	public FileListAdapter getAdapter(){
		return adapter;
	}
	
	private FileItem createItem(File file){
		return new FileItem(file, false, null);
	}
	
	public void loadRoot(){
		loadDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()));
	}
	
	public void goUp(){
		// At the file system root getParentFile is null and nothing happens.
		if(currentDir.getParentFile()!=null){
			loadDirectory(currentDir.getParentFile());
		}
	}
	
	final void updateWritable(){
		writable=currentDir.canWrite();
	}
    
    /**
     * Returns the File of every selected item, in list order.
     */
    public ArrayList getSelectedFiles(){
    	ArrayList result=new ArrayList();
    	for(Object element:items){
    		FileItem item=(FileItem)element;
    		if(item.selected){
    			result.add(item.file);
    		}
    	}
    	return result;
    }
    
    public void selectAll(boolean selected){
    	for(Object element:items){
    		FileItem item=(FileItem)element;
    		item.selected=selected;
    	}
    	// Notifying the adapter redraws the rows so the check boxes match the new flags.
    	adapter.notifyDataSetChanged();
    }
}
