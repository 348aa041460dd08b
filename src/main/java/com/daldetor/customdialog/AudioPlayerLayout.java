/*
 * Plays, one at a time, the audio clips that the database lists for one place and language, and
 * drives the play/pause, forward and rewind buttons, a time label and a seek bar found inside a
 * supplied layout. The constructor fetches the clip list and calls initContainer, which binds the
 * views, prepares the current clip and resumes it if it was playing before. A Handler and the
 * showTime runnable form a once-per-second loop: showTime sends the player position, and the
 * handler shows it and posts showTime again, until the player is no longer playing. The seek bar
 * counts whole seconds, while player positions are milliseconds. closePlayer releases the player
 * and drops every reference, so the object is not meant to be reused after it.
 */
package com.daldetor.customdialog;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldetor.database.aGuideDatabase;
import com.daldetor.model.AudioItem;
import com.daldetor.model.AudioList;
import com.daldetor.utils.AssetsUtils;
import com.fennolin.guide.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class AudioPlayerLayout {

	private Context context;
	private boolean wasPlaying, currentLoadOK;
	private LinearLayout audioContainer;
	/**
	 * MAX_TIME holds the duration in milliseconds of the prepared clip; currentSeconds holds a
	 * position in milliseconds despite its name.
	 */
	private int MAX_TIME, currentAudioIndex, currentSeconds;
	private MediaPlayer mediaPlayer;
	private SeekBar sk;
	private Handler handler;
	
	private AudioItem currentAudio;
	private AudioList aL;
	private aGuideDatabase bd;
	
	private TextView tiempo;
	private ImageButton startPlayerBtn;
	
	
	/**
	 * Starts at the first clip of the list and builds the controls at once, so currentContainer
	 * must already hold the player views.
	 */
	public AudioPlayerLayout(Context context, LinearLayout currentContainer, int idPlaces, String idioma) {
		
		this.context = context;
		this.audioContainer = currentContainer;
		currentSeconds = 0;
		
		bd = aGuideDatabase.getInstance(context);
		aL = bd.getAudiosFromAttraction(idPlaces, idioma);
		currentAudioIndex = 0;
		currentAudio = aL.getAudioItemAtPosition(currentAudioIndex);
		
		initContainer();
		
	}
	
	
	/**
	 * Rebinds to a new context and layout and prepares the current clip again, keeping
	 * currentAudioIndex and currentSeconds so playback can continue where it was.
	 */
	public void updateContext (Context context, LinearLayout currentContainer){
		
		this.context = context;
		this.audioContainer = currentContainer;
		initContainer();
		
	}
	
	private Runnable showTime = new Runnable (){

		@Override
		public void run() {
			
			// The loop only continues while playing; a paused or stopped player sends no message,
			// so no further showTime is posted.
			if(mediaPlayer != null && mediaPlayer.isPlaying()){
				Message progressMsg = new Message();
				progressMsg.arg1 = mediaPlayer.getCurrentPosition();
				// Saving the position here lets play/pause and rebinding resume from the last
				// shown second.
				currentSeconds = progressMsg.arg1;
				handler.sendMessage(progressMsg);
			}
			
		}
		
	};
	
	
	private void setTime (int milliseconds){
		
		if (mediaPlayer != null && currentLoadOK){
			
			// The formatter treats the millisecond count as a time since the epoch in GMT, so
			// 75000 ms shows as 01:15 with no zone offset.
			long seg = milliseconds;
	        long total = mediaPlayer.getDuration();
	         
	        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
	        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	         
	        if (tiempo != null){
	        	tiempo.setText(sdf.format(seg) + "/" + sdf.format(total));
	        }
	         
	        if (sk != null){
	        	// Progress is in seconds to match the max set by reloadSeekBar, e.g. 75000 ms
	        	// gives 75.
	        	sk.setProgress(milliseconds / 1000);
	        }
			
		}
		
	}
	
	
	public void initContainer(){
		
		// A new Handler is made on each call, so the once-per-second loop is tied to the handler
		// of the latest binding.
		handler = new Handler (){
			
			@Override
			public void handleMessage (Message msg) {
				int progress = msg.arg1;
				setTime(progress);
				postDelayed(showTime,1000);
				
			}
			
		};
		
		
		startPlayerBtn = (ImageButton) audioContainer.findViewById(R.id.startPausePlayerBtn);
		ImageButton forwardPlayerBtn = (ImageButton) audioContainer.findViewById(R.id.forwardPlayerBtn);
		ImageButton rewindPlayerBtn = (ImageButton) audioContainer.findViewById(R.id.rewindPlayerBtn);
		tiempo = (TextView) audioContainer.findViewById(R.id.tiempo_audio);
		
		initTimer();
		
		// loadSong releases any earlier player before preparing, so rebinding never leaves two
		// players alive.
		loadSong (currentAudio.getAudioPath());
		MAX_TIME = mediaPlayer.getDuration();
		
		sk = (SeekBar) audioContainer.findViewById(R.id.seek_nearby);
		reloadSeekBar (sk, MAX_TIME);
        setTime(currentSeconds);
        SeekBarListener sklistener = new SeekBarListener();
        sk.setOnSeekBarChangeListener(sklistener);
		

        startPlayerBtn.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				
				try {
						if (currentLoadOK){
							playOrPauseAudio(currentSeconds);
						}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				
			}
        	
        });
        
        
        forwardPlayerBtn.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				
				try {
					
						// goNextAudio has already moved the index and reset currentSeconds to
						// zero, so the next clip starts from its beginning.
						if (goNextAudio()){
							
							stopMediaPlayer();
							currentLoadOK = preparePlayer (currentAudio.getAudioPath());
							
							if (currentLoadOK){
								MAX_TIME = mediaPlayer.getDuration();
								reloadSeekBar (sk, MAX_TIME);
								playOrPauseAudio(currentSeconds);
							}
							
						}
						
				}
				catch (Exception e) {
	        		e.printStackTrace();
				}
	        	
			}
        	
        });
        
        
        rewindPlayerBtn.setOnClickListener(new View.OnClickListener (){

			@Override
			public void onClick(View v) {
				
				try {
					
						if (goBackAudio()){
							
							stopMediaPlayer();
							currentLoadOK = preparePlayer (currentAudio.getAudioPath());
							
							if (currentLoadOK){
								MAX_TIME = mediaPlayer.getDuration();
								reloadSeekBar (sk, MAX_TIME);
								playOrPauseAudio(currentSeconds);
							}
							
						}
						
				}
				catch (Exception e) {
	        		e.printStackTrace();
				}
	        	
			}
        	
        });
        
        try {
        		// wasPlaying is true only after a seek-bar drag paused playback, so only that
        		// state resumes here.
        		if (wasPlaying){
        			playOrPauseAudio(currentSeconds);
        		}
        }
        catch (Exception e){
        	e.printStackTrace();
        }
		       
		
	}
	
	
	private void loadSong(String audioName){
		
		killMediaPlayer();
		currentLoadOK = preparePlayer (audioName);
		
	}
	

	/**
	 * Reuses the existing player when there is one; reset returns it to the idle state so a new
	 * data source can be set after stop.
	 */
	private boolean preparePlayer(String audioName){

		if(mediaPlayer == null){
			mediaPlayer = new MediaPlayer();
		}
		
		boolean loadOK = false;
		
		AssetFileDescriptor afd = null;
		
		try {
			
			// A failure here is not fatal; afd stays null and the SD card path is tried instead.
			afd = context.getAssets().openFd(audioName);
			
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			
			mediaPlayer.reset();
			// Bundled asset first, otherwise the file on the SD card
			if(afd!=null){
				mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			}
			else{
				mediaPlayer.setDataSource(AssetsUtils.getSDAudioPath(context) + audioName);
			}
			
			mediaPlayer.prepare();
			loadOK = true;

			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			loadOK = false;			
		} catch (IllegalStateException e) {
			e.printStackTrace();
			loadOK = false;
		} catch (IOException e) {
			e.printStackTrace();
			loadOK = false;
		}
		
		if (loadOK){
			return true;
		}
		else {
			// On any failure the label shows dashes and a toast is raised; callers keep the result
			// in currentLoadOK to block the controls.
			initTimerError();
			Toast.makeText(context, R.string.error_loading_audio, Toast.LENGTH_LONG).show();
			return false;
		}
		
	}
	
	
	/**
	 * Starting seeks to the saved position and starts the once-per-second update loop; pausing
	 * clears wasPlaying so a later rebind does not resume.
	 */
	private void playOrPauseAudio (int currentSeconds) throws Exception{
		
		if (mediaPlayer != null){
			if (!mediaPlayer.isPlaying()){
					
					mediaPlayer.seekTo(currentSeconds);
					mediaPlayer.start();

					handler.postDelayed(showTime, 1000);
			        
					if (startPlayerBtn != null){
						startPlayerBtn.setImageResource(android.R.drawable.ic_media_pause);
					}
			}
			else {
					mediaPlayer.pause();
					wasPlaying = false;
					
					if (startPlayerBtn != null){
						startPlayerBtn.setImageResource(android.R.drawable.ic_media_play);
					}
		         
			}
		}

		
	}
	
	
	/**
	 * After release the instance is unusable, so the field is nulled and preparePlayer creates a
	 * fresh one.
	 */
	private void killMediaPlayer(){
		if(mediaPlayer!=null){
			try{
				if (mediaPlayer.isPlaying()){
					mediaPlayer.stop();
				}
				mediaPlayer.release();
				mediaPlayer = null;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	private void stopMediaPlayer(){
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
	        wasPlaying = false;
	        // Removing the pending showTime stops the loop before the next clip is prepared.
	        handler.removeCallbacks(showTime);
	        if (startPlayerBtn != null){
	    		startPlayerBtn.setImageResource(android.R.drawable.ic_media_play);
	    	}
	    }
	}
	
	
	private void pauseMediaPlayer(){
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
		        mediaPlayer.pause();
		        // Setting wasPlaying lets onStopTrackingTouch restart playback after the drag
		        // ends.
		        wasPlaying = true;
		        if (startPlayerBtn != null){
		    		startPlayerBtn.setImageResource(android.R.drawable.ic_media_play);
		    	}
			}
		}
	}
	
	
	private void reloadSeekBar(final SeekBar sk, int currentMax){
		
		if (sk != null){
			// Max is in whole seconds, e.g. a 183500 ms clip gives 183, so the last partial second
			// has no step.
			sk.setMax(currentMax/1000);
			sk.setProgress(0);
	    }
		
	}
	
	
	public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    	@Override
    	public void onProgressChanged(SeekBar seekBar, int progress,
    			boolean fromUser) {
    	}

    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar) {
    		if (currentLoadOK){
    			pauseMediaPlayer();
    		}
    	}

    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar) {
    		
    		if (currentLoadOK){
	    			try {
			    		// The seek bar works in seconds, the player position in milliseconds
			    		currentSeconds = seekBar.getProgress() * 1000;
					     if (wasPlaying){
					    	 playOrPauseAudio(currentSeconds);
					     }
	    			}
	    			catch (Exception e){
	    				e.printStackTrace();
	    			}
		    	
    		}
    		
    		
    	}

    }


	public void setSeekBarProgress(int currentMax){
		
		if (sk != null){
			sk.setProgress(currentMax);
	    }
		
	}
	
	
	private boolean goBackAudio(){
		
		boolean canGoBackAudio = false;
		// Index 0 is the first clip, so rewind does nothing there and returns false.
		if (currentAudioIndex > 0){
			currentAudioIndex--;
			currentAudio = aL.getAudioItemAtPosition(currentAudioIndex);
			initTimer();
			currentSeconds = 0;
			canGoBackAudio = true;
		}
		
		return canGoBackAudio;
		
	}
	
	
	private boolean goNextAudio(){
		
		boolean canGoNextAudio = false;
		// With three clips the last index is 2, so forward stops there and returns false.
		if (currentAudioIndex < (aL.getCount() - 1)){
			currentAudioIndex++;
			currentAudio = aL.getAudioItemAtPosition(currentAudioIndex);
			initTimer();
			currentSeconds = 0;
			canGoNextAudio = true;
		}
		
		return canGoNextAudio;
		
	}
	
	
	private void initTimer(){
		if (tiempo != null){
			tiempo.setText("00:00/00:00");
		}
	}
	
	
	private void initTimerError(){
		if (tiempo != null){
			tiempo.setText("--:--/--:--");
		}
	}
	
	
	/**
	 * Unlike a seek-bar pause, this clears wasPlaying, so a later restorePlayer does not resume
	 * playback on its own.
	 */
	public void pausePlayer(){
		
		if (mediaPlayer != null){
			if (mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				wasPlaying = false;
			}
		}
		
	}
	
	
	public void restorePlayer(Context context, LinearLayout currentContainer){
		updateContext (context, currentContainer);
	}
	
	
	public void closePlayer(){
		wasPlaying = false;
		killMediaPlayer();
		cleanAudioPlayerLayout();
	}
	
	
	/**
	 * After this the context, handler and clip references are null, so only a new instance can
	 * play again.
	 */
	private void cleanAudioPlayerLayout(){
		
		//Nullify
		this.context = null;
		this.audioContainer = null;
		
		if (handler != null){
			handler.removeCallbacks(showTime);
			handler = null;
		}
		
		if (showTime != null){
			showTime = null;
		}
		
		bd = null;
		
		if (currentAudio != null){
			currentAudio.cleanItem();
			currentAudio = null;
		}
		
		if (aL != null){
			aL.cleanList();
		}
		
		
	}
	
	
}
