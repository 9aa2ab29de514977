/*
 * Directory browser for the scan screen that lists the subdirectories and .mp3 files of one
 * directory at a time. loadDirectory fills the entries list, which FileListAdapter also holds, and
 * updates the path text and the up button. It then notifies the adapter, and FileBrowserObserver
 * answers that notification by refreshing the writable flag. The up button's listener calls
 * goToParent and then scrolls to selectedIndex, which loadDirectory sets to the row of the
 * directory just left. The constructor needs a MainActivity1_scan whose layout already contains
 * the up button.
 */
package com.belvodex.fpxbgmusic.filebrowser;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvodex.fpxbgmusic.MainActivity1_scan;
import com.belvodex.fpxbgmusic.MtextView;
import com.belvodex.fpxbgmusic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 维护应用中的文件浏览功能子系统
 * 	该类中的loadDirectory(File)方法用于加载指定目录下的（非隐藏）目录与
 * 		文件类型为“mp3”的文件于列表
 * <p>并由此，该类不但实现浏览文件还兼顾实现指定文件类型下文件的的收集功能</p>
 * <p>public void loadDirectory(File dir) 用于收集指定目录中所有满足要求的文件（"mp3"）
 * 目录下的所有需要的文件收集好了加载到适配器FileListAdapter，由ListView加载显示到
 * 浏览文件界面
 * */
public class FileBrowser {//文件浏览功能集中地
	private ArrayList entries;//当前目录的文件列表
	private File currentDir;//当前浏览目录
    private ImageView upButton;//“返回按钮”
    private Comparator comparator;//比较器
    private Activity activity;
    private boolean writable = false;
    private FileListAdapter adapter;
    /**
     * Row of the previously shown directory in the current list, or 0 when it is not there; the up
     * button listener scrolls to it.
     */
    Integer selectedIndex=0;//当前选择的文件索引
    ListView listView;//通过此要从upButton回退到上一次在类表中所选择的对象
	
    /**
     * <p>类FileBrowser的构造器</p>
     * <p>通过此构造器对整个系统中的“返回”按钮，路径显示区域等进行了初始化</p>
     * <p>具体地：</p>
     * <ol>
     * <li>保存传入的Activity</li>
     * <li>设置内存卡为当前访问目录，即获取Environment.getExternalStorageDirectory();
     * 保存到currentDir;
     * entries一指向当前浏览目录的文件/或目录列表,comparator对当前浏览目录的文件与目录进行比较（FileComparator）
     * 如：对需要的文件与目录按文件名称（SortMode.NAME）进行排序</li>
     * <li>在“返回”监听器（upButton.setOnClickListener）中设置对应方法。</li>
     * <li>设置当AdapterView的数据发生改变时所要调用的方法(onChanged())</li>
     * </ol>
     * @param activity 
     * */
	public FileBrowser(Activity activity) {
		this.activity = activity;  
        currentDir = Environment.getExternalStorageDirectory();
        entries = new ArrayList();
        comparator = new FileComparator();
        // The adapter shares this entries list, so loadDirectory only has to edit entries and then
        // notify.
        adapter = new FileListAdapter(activity, R.layout.row, entries);
        upButton = (ImageView)activity.findViewById(R.id.bt1);
        listView=((MainActivity1_scan)activity).listView;
        upButton.setOnClickListener(new FileBrowserClickListener(this));
        // Registered so that each notifyDataSetChanged from loadDirectory recomputes writable for
        // the new currentDir.
        adapter.registerDataSetObserver(new FileBrowserObserver(this));
	}
	
	/**
	 * 下面介绍的loadDirectory称为动态加载，着重于从文件列表动态变化中加载合理的文件
	 * :如果需要的文件不是目录就只收集是“mp3”类型的文件，以"."开头的目录不收集，并更新浏览路径
	 * 	在此过程中会不断地将更新的文件加入entries
	 * @param dir 类型的文件或者目录
	 * */
	public void loadDirectory(File dir) {
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            // listFiles returns null when the directory cannot be read; the current listing and
            // all browser state are then left as they were.
            if (children != null) {
                entries.clear();//清空类表
                
                File previousDir = currentDir;
                currentDir = dir;
                selectedIndex=0;
                
                String path = currentDir.getAbsolutePath();//当前路径相同的文件绝对路径
                // Adds a trailing slash except at the root: "/sdcard" becomes "/sdcard/" while "/"
                // stays as is.
                if(path.length()>1) path = path+"/";
                MtextView pathView=(MtextView)activity.findViewById(R.id.textPath);//文件路径显示区域
                pathView.setText(path);
                if (dir.getAbsolutePath().equals("/")) {//当前路径为根路径,则不显示后退按钮
                    upButton.setVisibility(View.INVISIBLE);
                } else {//显示后退按钮
                    upButton.setVisibility(View.VISIBLE);
                } 
                  
                Arrays.sort(children, comparator);
                int i = 0;
                for (File f : children) {
                	boolean validFile=true;
                    if (!f.isDirectory()) {//如果不是目录，只收集是mp3的文件;
                    	// A file is kept only when the text after its last dot is exactly "mp3".
                    	// For example, "a.mp3" splits to [a, mp3] and is kept; "a" has one part
                    	// and "a.MP3" differs in case, so both are dropped.
                    	String[] arr = f.getName().split("\\.");
                    	int len  = arr.length;
                        if (len < 2 || !("mp3".equals(arr[len-1])))
                            validFile=false;
                    } else if (f.getName()!=null 
                                && f.getName().startsWith("."))//跳过隐藏目录
                    	validFile=false;    	
                    if(validFile){
            			entries.add(createItem(f));//将收集到的文件加入类表
            			// i counts only kept entries, so it equals the row index. Coming up from
            			// /sdcard/Music, with Music as the third kept entry, sets selectedIndex to
            			// 2.
            			if(f.getAbsolutePath().equals(previousDir.getAbsolutePath()))
            				selectedIndex=i;
            			i++;
                	}
                }//for循环收集过程结束
                
                adapter.resetSelection();
                // Triggers FileBrowserObserver, which updates writable for the directory just
                // loaded.
                adapter.notifyDataSetChanged();
            }
        }
    }
	
	/**打开列表中指定位置的条目
	 * @param position 当前list条目被选条目的位置（索引）
	 * */
	public void openEntry(int position){
		FileItem fi = (FileItem)adapter.getItem(position);
		loadDirectory(fi.file);
	}
	
	/**
	 * 返回列表类型为FileListAdapter的适配器
	 * @return FileListAdapter类型
	 * */
	public FileListAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * 创建列表中每一项
	 * @param f File类型的文件/目录
	 * @return 返回FileItem类型，包含待列表新建项的文件或目录
	 * */
	private FileItem createItem(File f) {
		return new FileItem(f, false, null);
	}
	
	/**加载外部存储目录
	 * */
	public void openExternalStorage() {   
		File sdcard = Environment.getExternalStorageDirectory();
		loadDirectory(sdcard);
	}
	
	/**加载当前目录父目录
	 * */
	public void goToParent(){
		// At the root getParentFile is null, so nothing reloads and selectedIndex keeps its value.
		if(currentDir.getParentFile()!=null){
			loadDirectory(currentDir.getParentFile());
		}
	}
	
	/**在当前目录新建一个文件夹
	 * @param name String类型的名字
	 * */
	public void createFolder(String name) throws IOException {
		// writable reflects the last directory loaded, as set through the adapter observer.
		if (!writable) throw new IOException("Permission denied!");
		File f = new File(currentDir.getAbsolutePath() + "/" + name);
		f.mkdir();
		loadDirectory(f);
	}
	
	final void updateWritable() {
		writable = currentDir.canWrite();
	}
	
	/**  
     *   重新加载当前浏览列表
     */
	public void reload() {
		loadDirectory(currentDir);
	}
	
	
	
	public String getPathStatus() {
		// Returns the text "deny" instead of a path when the current directory is not writable.
		return (writable) ? currentDir.getAbsolutePath() : "deny";
	}
	
	public void clearEntries() {
		if(entries != null) {
			entries.clear();
		}
	}


}
