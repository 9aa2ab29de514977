/*
 * Shows the current tags of an audio file and pre-fills edit fields with them, for saving through
 * SaveTagsClickListener. Title, artist, album and path come from intent extras, while the genre is
 * read from the file itself. Each value that is present is shown both as the old value and as the
 * initial edit text; a missing one leaves both views as the layout has them. onPause stops the ad
 * refresh and dismisses a showing progress dialog, and onResume restarts the refresh.
 */
package com.belvodex.fpxbgmusic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;

import com.belvodex.fpxbgmusic.util.Logger;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.id3.ID3v1Tag;

public class EditPager extends Activity{
	EditText titleEdit,artistEdit,albumEdit,genreEdit;
	TextView oldFilenameView,oldTitleView,oldAlbumView,oldArtistView,oldGenreView;
	String filePath,title,album,artist,genre,cause;
	Button saveButton;
	Context context;
	public ProgressDialog progressDialog;
	MediaScannerConnection scanner;
	AdRefreshHandler adRefreshHandler;
	AdBanner adBanner;
	WeakReference<WriteTagsTask> writeTagsTaskRef;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit);
		context=this;
		adBanner = new AdBanner(this);
		adRefreshHandler=new AdRefreshHandler(adBanner.getAdView());
		oldFilenameView=(TextView)findViewById(R.id.id3_old_filename);
		oldTitleView=(TextView)findViewById(R.id.id3_old_title);
		oldArtistView=(TextView)findViewById(R.id.id3_old_artist);
		oldAlbumView=(TextView)findViewById(R.id.id3_old_album);	
		oldGenreView=(TextView)findViewById(R.id.id3_old_genre);	
		titleEdit=(EditText)findViewById(R.id.et_title);
		artistEdit=(EditText)findViewById(R.id.et_artist);
		albumEdit=(EditText)findViewById(R.id.et_album);
		genreEdit=(EditText)findViewById(R.id.et_genre);
		
		saveButton=(Button)findViewById(R.id.btn_save);
		saveButton.setOnClickListener(new SaveTagsClickListener(this));
		
		Intent intent=getIntent();
		title=intent.getStringExtra("_titles");
		artist=intent.getStringExtra("_artists");
		album=intent.getStringExtra("_albums");
		Logger.logError("BBB", title+"--"+artist+"--"+album);
		filePath=intent.getStringExtra("f_path");
		cause=intent.getStringExtra("cause");
		// Must run before the genre views are filled below, since it sets the genre field they
		// read. A null path is not checked here; it makes new File throw, and the catch leaves
		// genre null.
		readGenre(filePath);
		
		if(filePath!=null)oldFilenameView.setText(filePath);
		if(title!=null){
			oldTitleView.setText(title);
			titleEdit.setText(title);				
		}
		if(artist!=null){
			oldArtistView.setText(artist);
			artistEdit.setText(artist);
		}
		if(album!=null){
			oldAlbumView.setText(album);
			albumEdit.setText(album);			
		}
		if(genre!=null){
			oldGenreView.setText(genre);
			genreEdit.setText(genre);			
		}	
	}
	@Override
	public void onResume() {
		super.onResume();
		if(adRefreshHandler!=null)adRefreshHandler.startRefresh();
	}
	@Override
	protected void onPause() { 
		super.onPause();
		// The ad refresh stops on every pause, and onResume starts it again.
		if(adRefreshHandler!=null)adRefreshHandler.stopRefresh();
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}	
	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}	

	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}

	/**
	 * Reads the genre from the ID3v2 tag, or the ID3v1 tag if there is no ID3v2 tag.
	 */
	void readGenre(String path){
		try{
			// The cast throws ClassCastException for a file the library does not read as MP3. Like
			// any read failure, it is swallowed by the catch below, leaving genre unchanged.
			MP3File f=(MP3File)AudioFileIO.read(new File(path));
			boolean hasID3v1=f.hasID3v1Tag();
			// An ID3v2 tag wins even when an ID3v1 tag also exists. Its TCON genre frame is read
			// through a v2.4 view, then trimmed and lower-cased with the default locale, so " Rock
			// " becomes "rock".
			if(f.hasID3v2Tag())genre=f.getID3v2TagAsv24().getFirst("TCON").trim().toLowerCase(Locale.getDefault());
			else if(hasID3v1)genre=((ID3v1Tag)f.getTag()).getFirstGenre().trim().toLowerCase(Locale.getDefault());		
		}
		catch(Exception e){
		}
	}
}
