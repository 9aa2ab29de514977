/*
 * Builds and refreshes the song database from .mp3 files on storage. A task from createTask first
 * runs removeMissingFiles, then gathers candidate files with collectFiles and passes each one to
 * indexFile. indexFile reads tags and duration with jaudiotagger, then updates or inserts the song
 * in SongStore, and also writes it to the named table when listName is set. addedCount feeds the
 * final count shown by the task.
 */
package com.belvodex.fpxbgmusic.mediascan;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;

import com.belvodex.fpxbgmusic.database.SongStore;
import com.belvodex.fpxbgmusic.util.Logger;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * 这个是文件扫描类
 * 在此工具类的帮助下,实现音频信息的收录数据库，
 * 注意与数据库操作类构建联系,实现持久化数据存储数据库
 * */
public class MediaScanner {//这个类就是扫描功能的核心
	Context context;
	SongStore database;
	Integer batchSize = 1;
	String listName;
	/**
	 * Number of new rows inserted; after any playlist insert it is set equal to listAddedCount.
	 */
	int addedCount = 0;
	int listAddedCount = 0;//写入歌单的项计数
	
	public MediaScanner (Context context,String listName){
		this.context=context;
		this.listName=listName;
		database = new SongStore(this.context);//建立起与数据库的联系，实现数据存在数据库
	}
	
	/**
	 * 遍历数据库中的所有歌曲，
	 * 若对应path的文件已不存在则按id删除该记录
	 */
	public void removeMissingFiles(){
		Cursor c = database.queryAllSongs();
		if(c!=null){
			while(c.moveToNext()){
				final String path  = c.getString(c.getColumnIndex("m_fpath"));
				final int songid = c.getInt(c.getColumnIndex("m_sid"));
				File f = new File(path);
				// Each row whose path no longer exists on disk is deleted by its m_sid.
				if(!f.exists()) database.deleteById(songid);
			}
			c.close();
		}
	}
	
	/**
	 * 该方法用于创建扫描任务，仅在外部存储已挂载时创建
	 *
	 * @param progressUi 显示扫描进度的界面
	 * @param mode 为0时扫描外部存储根目录，否则扫描AllStore中保存的目录
	 * @return 扫描任务（ScanTask），外部存储未挂载时返回null
	 * */
	public ProgressTask createTask(ScanProgressUi progressUi, int mode) {
		ProgressTask retval = null;
		String state = Environment.getExternalStorageState();
		// Returns null when external storage is not mounted, so callers must check the result
		// before starting it.
		if(state.equals(Environment.MEDIA_MOUNTED))
			retval = new ScanTask(this, progressUi, mode, progressUi);
		return retval;
	}  
	
	/**
	 * 读取MP3文件的标签与时长并写入数据库
	 *
	 * @param file 将要建立索引的文件
	 * */
	final void indexFile(File file) {
		try {
			String songName = "unknown";
			String singerName = "unknown";
			String albumName = "unknown";
			String albumType = "unknown";
			Float dur = 0.0f;
			MP3File mp3 = (MP3File)AudioFileIO.read(file);
			boolean hasID3v1Tag=mp3.hasID3v1Tag();
			MP3AudioHeader audioHeader = mp3.getMP3AudioHeader();
			long fileLength = file.length();
			long bitrate=audioHeader.getBitRateAsNumber()*1000;
			// Estimates seconds from the whole file size and the bitrate in kbps: 4,000,000 bytes
			// at 128 kbps gives 32,000,000 bits / 128,000 = 250 s, stored below as 250000 ms. Tag
			// bytes count toward the size.
			dur = (float) (fileLength * 8) / (float)bitrate;//时长（秒）
			
			// An ID3v2 tag wins over ID3v1. The v2 tag is read as v2.4 by frame id (title, artist,
			// album, genre), and every value is trimmed and lowercased.
			if(mp3.hasID3v2Tag())
			{
				ID3v24Tag v24Tag = mp3.getID3v2TagAsv24();
			    songName = v24Tag.getFirst("TIT2").trim().toLowerCase(Locale.getDefault());
			    singerName = v24Tag.getFirst("TPE1").trim().toLowerCase(Locale.getDefault());
			    albumName = v24Tag.getFirst("TALB").trim().toLowerCase(Locale.getDefault());
			    albumType = v24Tag.getFirst("TCON").trim().toLowerCase(Locale.getDefault());
			    
			}else if(hasID3v1Tag){
				ID3v1Tag v1Tag = (ID3v1Tag)mp3.getTag();
				songName = v1Tag.getFirstTitle().trim().toLowerCase(Locale.getDefault());
				singerName = v1Tag.getFirst(FieldKey.ARTIST).trim().toLowerCase(Locale.getDefault());
				albumName = v1Tag.getFirst(FieldKey.ALBUM).trim().toLowerCase(Locale.getDefault());
				albumType = v1Tag.getFirstGenre().trim().toLowerCase(Locale.getDefault());
			} 
			else songName = file.getName();
			// With no tag at all the title is the file name; empty fields fall back in the same
			// way.
			if(songName == null || songName.equals("")) songName = file.getName();
			if(singerName == null || singerName.equals("")) singerName = "unknown";
			if(albumName == null || albumName.equals("")) albumName = "unknown";
			if(albumType == null || albumType.equals("")) albumType = "unknown";
			
            // The row with this path is updated first; only when no row changes is a new song
            // inserted and counted, so rescanning a file does not duplicate it.
            int affectedRows = database.updateTagsWithGenre(songName,singerName,albumName,albumType,null, file.getAbsolutePath());
            Logger.logError("BBB", "result"+affectedRows);
            if (affectedRows <= 0) {
           	 database.insertSongWithGenres(songName, singerName,
 					 albumName, null, file.getAbsolutePath(), null, null,(int) (dur*1000),albumType);
            	this.addedCount++;
            }
			//手动选择文件夹加入歌单时，同时写入该歌单
			if(listName!=null){
				/* 如果文件已经存在则进行相应处理(更新tag)，否则，插入数据&更新 & 计算总数 */
				affectedRows = database.updateTagsInTable(listName,songName, singerName,
						   albumName, albumType, null, file.getAbsolutePath());
				if (affectedRows <= 0) {
					int id = database.getSongIdByPath(file.getAbsolutePath());
					database.insertSongIntoTable(listName, id, songName, singerName,
							 albumName, null, file.getAbsolutePath(), null,
							null, (int) (dur*1000), albumType);
					this.listAddedCount++;
					this.addedCount = this.listAddedCount;
				}
			}
		}catch(Exception e) {
			// Any failure, such as an unreadable file, is printed and that file skipped, so the
			// scan goes on with the next one.
			e.printStackTrace();
		}
	}
	
	/**用于文件收集过程的实现，由该方法的不断迭代调用实现
	 * 
	 * @param f 表示将要进入的欲检索文件目录
	 * @param list 存储收集到的文件，其中每个文件随后由indexFile(File)收入数据库
	 * @param task 当前的扫描任务，取消时停止收集
	 * 该方法遍历文件目录，但并不是所有的文件都收录到list类表，收录的限制条件为：
	 * "文件类型为（.mp3）"与"文件大小大于500kb"
	 * */
	final void collectFiles(File f, List<File> list, ProgressTask task) {
		// Checked on every call, so a cancel stops the walk at the next file or directory.
		if(task.getProgressUi().cancelled)	return;
		if(f.isDirectory()) {
			if(f.listFiles()!=null){
				File[] files = f.listFiles();
				for(File child:files) collectFiles(child, list, task);
			}
		} else {
			// Every file examined, matching or not, is shown as the current path.
			task.postStatus(f.getAbsolutePath());//显示当前ui的文件路径状态
			// Keeps files over 512,000 bytes whose name ends in lowercase ".mp3"; a 300 KB .mp3 or
			// a "song.MP3" is skipped.
			if(f.length() > 500*1024 && f.getName().endsWith(".mp3"))
				list.add(f);
		}
	}
	
}
