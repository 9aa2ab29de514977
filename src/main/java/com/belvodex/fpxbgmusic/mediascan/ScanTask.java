/*
 * Scan task that, after cleanup, collects .mp3 files from external storage or from the folders
 * chosen in AllStore. It then indexes them one by one with progress updates, and finally posts the
 * count of added songs.
 */
package com.belvodex.fpxbgmusic.mediascan;

import android.os.Environment;
import android.widget.Toast;

import com.belvodex.fpxbgmusic.AllStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

//ScanTask类继承（ProgressTask类）抽象类实现了其抽象方法
class ScanTask extends ProgressTask {
	final MediaScanner scanner;
	final ScanProgressUi progressView;
	final int mode;
	Integer processed = 0;//已处理文件数
	Integer total = 0;//总文件数
	
	/**
	 * @param mediaScanner 使用该任务的MediaScanner
	 * @param progressUi 传给父类的进度界面
	 * @param mode 为0时扫描外部存储根目录，否则扫描AllStore中保存的目录
	 * @param progressView 用于判断是否已取消的进度界面
	 */
	ScanTask(MediaScanner mediaScanner, ScanProgressUi progressUi, int mode, ScanProgressUi   progressView) {
		super(progressUi);//父类ProgressTask类构造器赋值为progressUi，返回给getProgressUi()
		this.scanner = mediaScanner;
		this.mode = mode;//文件操作类型
		this.progressView = progressView;
	}//构造器构造完成

	@Override
	protected void runScan() {//此方法实现files<File>的赋值
		Iterator<File> iter;//类迭代器
		files = new ArrayList<File>();//每当进行扫描时生成一个<File>类型的files
		// Mode 0 scans the whole external storage; any other value walks each file or folder
		// returned by AllStore.getSelectedFiles.
		if(this.mode == 0)//mode == 0代表默认类型，即SD存储根目录
		{
			File f = Environment.getExternalStorageDirectory();
			scanner.collectFiles(f,files,this);
		}else{
			AllStore store = (AllStore)scanner.context.getApplicationContext();
			iter = store.getSelectedFiles().iterator();
			while(iter.hasNext()) scanner.collectFiles(iter.next(), files, this);
		}
		
		this.hideStatusLine();//隐藏路径状态文本
		// The total is known only after collection, so progress starts once every candidate has
		// been found.
		total = files.size();
		for(File file : (ArrayList<File>) files) {
			if(progressView.cancelled) break;//点击取消按钮会结束整个循环
			// Incremented before posting, so the first update reads 1 of total.
			this.processed++;
			this.postProgress(this.processed, this.total, file.getName());//更新ui界面内容
			scanner.indexFile(file);
		}
		// Posted also after a cancel, since a cancel only breaks the loop.
		this.postCount(scanner.addedCount);
	}

	@Override
	protected void showError(String errorMsg) {
		Toast.makeText(scanner.context, errorMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void cleanup(){//删除数据库中文件已不存在的记录
		scanner.removeMissingFiles();
	}

}
