/*
 * Shows one voice work for playback: its name, background music, a seek bar with elapsed and total
 * time, and a speaker view. loadData restores a cached copy of the work on a background thread and
 * posts message 1504; the handler then fills the UI, plays the work if it already has text, and
 * asks the server for a fresh copy. The work's type picks the request and result classes (1 or 2),
 * and onResponse takes the server copy only when nothing is showable yet. Playback runs through
 * the shared PlayerService, and the onPlay* callbacks drive the play button and a ProgressTimer
 * that polls the player position into updateProgress. The create button passes the work's
 * synthesis settings to CreateWorkActivity, or for multi-speaker works offers to open a website.
 */
package com.iflytek.uvoice.res;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.common.config.AppConfigManager;
import com.iflytek.utility.system.BrowserUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.utility.text.UrlUtils;
import com.iflytek.network.base.BaseHttpRequest;
import com.iflytek.http.base.HttpResponseListener;
import com.iflytek.http.base.HttpResult;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonbizhelper.download.DownloadBatch;
import com.iflytek.commonbizhelper.download.DownloadExtra;
import com.iflytek.commonbizhelper.download.DownloadListener;
import com.iflytek.commonbizhelper.download.DownloadManager;
import com.iflytek.commonbizhelper.download.task.DownloadItem;
import com.iflytek.controlview.dialog.ConfirmDialog;
import com.iflytek.controlview.dialog.ConfirmDialogWithResult;
import com.iflytek.domain.bean.BaseWorks;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Prog;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.domain.bean.WorksTextPortion;
import com.iflytek.musicplayer.MediaSource;
import com.iflytek.musicplayer.PlayerService;
import com.iflytek.musicplayer.PlaybackStates.PlaybackState;
import com.iflytek.uvoice.create.BgMusicFragment;
import com.iflytek.uvoice.create.CreateWorkActivity;
import com.iflytek.uvoice.helper.MusicServiceHelper;
import com.iflytek.uvoice.helper.SpeakerCache;
import com.iflytek.uvoice.http.works.WorksQryRequest;
import com.iflytek.uvoice.http.request.user.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.WorksQryResult;
import com.iflytek.uvoice.http.result.config.AppBaseConfigResult;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;
import com.iflytek.uvoice.share.WorkShareDialog;
import com.uvoice.ckvideoshow.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class WorksPlayFragment extends BaseSpeakerPage implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, HttpResponseListener {
			
		protected RelativeLayout rootView;
	
		protected TextView nameText,bgMusicText,createButton;	
		protected SeekBar seekBar;
		protected TextView startTimeText,endTimeText;
		protected ImageView playButton;		
		protected ProgressBar loadingBar;
		
		protected BaseWorks works;	
		protected Prog prog;
		
		private BaseHttpRequest request;
		private DownloadItem bgMusicTask;
		
		private ProgressTimer progressTimer;
		private String durationText;	
		private int duration;
		private int seekPosition;
		
		private WorksPlayView playView;
		
		/**
		 * Counts the remaining play time down by period on each tick and pushes a UI update per
		 * tick until remaining reaches stopAt. A new instance is made on each play start and
		 * discarded on stop, complete or error.
		 */
		private class ProgressTimer{
			protected Timer timer;
			protected TimerTask timerTask;
			protected int remaining=0;
			protected int period=1000;
			private int stopAt;
			private boolean running=false;
			
		    /**
		     * Cancels both the task and the timer thread and clears running, so a later start call
		     * on the same instance is accepted again.
		     */
		    public void stop(){
		    	if (timerTask!=null){
			    	timerTask.cancel();
		    		timerTask=null;
		    	}
		    	
		    	if (timer!=null){
		    		timer.cancel();
		    		timer=null;
		    	}
		    	
		    	running=false;
		    }
		    
			/**
			 * Acts only when stopAt is zero or below and no countdown is running, so a second call
			 * while running does nothing. With delay 0 the first tick fires at once. Example:
			 * start(500, 3000, 0) ticks at 2500, 2000, 1500, 1000 and 500 (five updates), and the
			 * sixth tick reaches 0 and cancels the task.
			 */
			public void start(int period,int remaining,int stopAt){
				if (stopAt<=0&&!running){
					this.running=true;
					this.stopAt=stopAt;
					this.period=period;
					this.remaining = remaining ;		
					timer = new Timer();
					timerTask =  new TimerTask() {							
						@Override
						public void run() { 
							// Subtracts before comparing, so the tick that reaches stopAt does no
							// update.
							ProgressTimer.this.remaining=ProgressTimer.this.remaining-ProgressTimer.this.period;
							if (ProgressTimer.this.remaining<=ProgressTimer.this.stopAt){
								this.cancel();		
							}else{
								updateProgress();					
							}
						}
					};	
				    timer.schedule(timerTask, 0,period);															    
				}  			  		    
			}
		}
		
		public WorksPlayFragment(Context context, Application app,AnimationActivity activity,BaseWorks works,Prog prog) {
			super(context, app, activity);
			
			this.works=works;
			this.prog=prog;
		}
		
		/**
		 * The timer thread calls this, and the posted Runnable does all view work on the UI
		 * thread. It reads the position and duration from the player on each call.
		 */
		private void updateProgress(){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {		
					int position=getPlayerService().getCurrentPosition();
					duration=getPlayerService().getDuration();
					// A position of zero or below only resets the elapsed text; the seek bar and
					// the play view are then left unchanged.
					if (position<=0){
						startTimeText.setText("00:00");
					}else{
						// Example: position 75300 ms gives sec 75, so min 1 and sec 15, shown as
						// "01:15". Values of 9 or below get a leading zero.
						int sec=position/1000;
						int min=sec/60;
						sec=sec%60;
						String text=(min>9? String.valueOf(min):("0"+min))+":"+(sec>9?String.valueOf(sec):("0"+sec));
						startTimeText.setText(text);
						
						// The seek bar max is 100, so progress is a percentage. Example: 30000 of
						// 120000 ms gives 25. The check avoids dividing by zero before the
						// duration is known.
						if (duration!=0){					
							int progress=position*100/duration;
							seekBar.setProgress(progress);
						}	
						onTimeUpdate(position,duration);
					}						
				}
			});
		}
			
		private PlayerService getPlayerService(){
			return MusicServiceHelper.getPlayerService();		
		}
		
		/**
		 * Cancels any pending request first, so only one request is ever held in request. Type 1
		 * uses the case query and type 2 the user-works query. For any other type, request stays
		 * null and nothing is sent.
		 */
		private void startLoad(){	
			if (works!=null){
				cancelLoad();
				
				if(works.getType()==1)//案例作品
				{
					request=new WorksQryRequest(this, works.getWorksId());
				}
				else if(works.getType()==2)//普通作品
				{
					request=new UserWorksQrySingleRequest(this, works.getWorksId());					
				}
				
				if (request!=null)
					request.execute(context);
				
				// The loading indicator shows only when there is nothing yet to display; a work
				// restored from cache reloads silently.
				if (!hasContent())
					showLoading(-1,true,0);					
			}			
		}
		
		private void cancelLoad(){
			if (request!=null){
				request.cancel();
				request=null;
			}
		}
		
		/**
		 * Downloads the background music into the cache only when no download is pending, the work
		 * has a music URL, and the cached file is missing or empty.
		 */
		private void startBgMusicDownload(){
			if (bgMusicTask==null&&works!=null&&StringUtils.isNotEmpty(works.getBgMusicAudioUrl())){				
				String fileName=BgMusicFragment.buildCacheFileName(works.getBgMusicName(), works.getBgMusicAudioUrl());
    			String dir=AppConfigManager.getInstance().getCachePath();
    			
    			// The file name is appended directly to the cache path, with no separator added
    			// here.
    			File dstFile=new File(dir+fileName);
    			if (!dstFile.exists()||dstFile.length()<=0){
    				bgMusicTask=new DownloadItem(works.getBgMusicNo(),works.getBgMusicAudioUrl(),fileName,dir);
        			DownloadManager.getInstance().startDownload(activity, bgMusicTask, new DownloadListener() {							
    					@Override
    					public void onStart(DownloadBatch batch, DownloadExtra extra) {
    						
    					}
    					
    					@Override
    					public void onProgress(DownloadBatch batch, long start,
    							long total, DownloadExtra extra) {
    						
    					}
    					
    					@Override
    					public void onFinish(DownloadBatch batch, DownloadExtra extra) {
    						// Clearing the task on finish or failure lets a later refreshInfo
    						// start another download if the file is still missing.
    						bgMusicTask=null;	
    					}
    					
    					@Override
    					public void onFailed(DownloadBatch batch, int code,
    							DownloadExtra extra) {
    						bgMusicTask=null;	
    					}
    				},null);	
    			}
			}
		}
		
		/**
		 * Cancels through the download manager and drops the reference, so a repeated call does
		 * nothing.
		 */
		private void cancelBgMusicDownload(){
			if (bgMusicTask!=null){
				DownloadManager.getInstance().cancelDownload(bgMusicTask);
				bgMusicTask=null;
			}
		}
		
		/**
		 * Returns -1 when nothing happened (no works, no player service, or a paused item was
		 * resumed), 0 when an opening or preparing item was stopped, 2 when it was paused, and 1
		 * when playback was started. Only the works parameter's null check is used; the audio path
		 * always comes from the works field.
		 */
		private int playWorks(BaseWorks works,int createMode,int useokeymode){
			int ret=-1;
			 if (works!=null){    				
				 PlayerService playerService=getPlayerService();
	    		 if (playerService!=null){	    	
	    			 final PlaybackState playbackState=playerService.getPlaybackState();
	          		 // Playback counts as the same only when the player's current item is this
	          		 // page's playItem and both mode values match. Then a press acts as a toggle
	          		 // on the current state; otherwise a fresh play begins.
	          		 if (playerService.getCurrentItem()==playItem&&useokeymode==currentPlayMode&&createMode==currentCreateMode){
	          			if (playbackState==PlaybackState.OPENING||playbackState==PlaybackState.PREPARE){				
	      					ret=0;
	      					
	      					playerService.stop();
	      				}else if (playbackState==PlaybackState.PLAYING){
	      					ret=2;
	      					
	      					playerService.pause();
	      				}else if (playbackState==PlaybackState.PAUSED){
	      					playerService.resume();
	      				}else{ 	
	      					ret=1;
	      					
	      					String audiopath=buildAudioPath(this.works.getWorksName(),this.works.getAudioUrl());
	      					File file=new File(audiopath);
	      					// Plays the saved local file when it exists and is non-empty, and
	      					// streams from the audio URL otherwise.
	      					if (file.exists()&&file.length()>0){
	      						playItem=new MediaSource(audiopath);
	      					}else{
	      						playItem=new MediaSource(this.works.getAudioUrl());
	      					}
				          	playerService.play(playItem);
	      				}
	          		 }else{
	          			 ret=1;
	          			
	          			String audiopath=buildAudioPath(this.works.getWorksName(),this.works.getAudioUrl());
	      				File file=new File(audiopath);
	      				if (file.exists()&&file.length()>0){
	      					playItem=new MediaSource(audiopath);
	      				}else{
	      					playItem=new MediaSource(this.works.getAudioUrl());
	      				}
			          	playerService.play(playItem);		
			          	// The modes are recorded only on a fresh play, so the next call can tell
			          	// it is the same playback.
			          	currentCreateMode=createMode;
			          	currentPlayMode=useokeymode;
	          		 }
	    		 } 
			 }
			 
			 return ret;
		}
		
		/**
		 * Builds the local file name from the works audio directory, the work name, and the suffix
		 * taken from the audio URL.
		 */
		private String buildAudioPath(String name,String url){
			return AppConfigManager.getInstance().getWorksAudioDir()+name+UrlUtils.getFileSuffix(url);			
		}
		
		private void addPlayView(View view){
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			// Places the speaker view between the title bar and the play-button bar, filling the
			// space between them.
			params.addRule(RelativeLayout.ABOVE,R.id.play_btn_layout);	
			params.addRule(RelativeLayout.BELOW,R.id.title_layout);	
			rootView.addView(view,params);
		}
		
		/**
		 * Also starts the background music download, so each refresh, including one after a server
		 * response, retries a missing music file.
		 */
		private void refreshInfo(){
			if (works!=null){
				nameText.setText(works.getWorksName());
				if (StringUtils.isNotEmpty(works.getBgMusicName())){ 
					bgMusicText.setVisibility(View.VISIBLE);   
					bgMusicText.setText(works.getBgMusicName());
				}else{
					bgMusicText.setVisibility(View.GONE);    
				}
				startBgMusicDownload();
			}
		}
		
		/**
		 * Runs only once the work has its details (mHasInfo). The view type is chosen on first
		 * creation by single or multi speaker; later calls only hand it the new works.
		 */
		private void initPlayView(){
			if (works!=null&&works.mHasInfo){
				if (playView==null){
					if (works.hasMultiSpeaker()){
						playView=new MultiSpeakerPlayView(context);
					}else{
						playView = new SingleSpeakerPlayView(context);
					}
					
					addPlayView(playView.getView()); 
				}
				
				playView.setWorks(works);
			}			
		}
			
		/**
		 * Without content, a press only starts loading. Playback then begins through message 1505
		 * once the response arrives.
		 */
		private void togglePlay(){	
			if(hasContent()){
				playWorks(works,0,0);
			}else{
				startLoad();
			}
		}
				
		/**
		 * A single-speaker work needs non-empty text, and a multi-speaker work needs at least one
		 * text portion. A null works has no content.
		 */
		private boolean hasContent(){
			return works!=null&&((!works.hasMultiSpeaker()&&StringUtils.isNotEmpty(works.getWorksText()))||(works.hasMultiSpeaker()&&works.textPortionSize()>0));
			
		}
		
		private void openCreateWork(){
			if (works!=null){
				// Multi-speaker works cannot go to the create screen. The dialog offers to open
				// the website instead.
				if (works.hasMultiSpeaker()){
					ConfirmDialog dialog=new ConfirmDialog(context,context.getString(R.string.unsupport_multianchor_tips),null,context.getString(R.string.enter_web_tips),null,false);
	    				
					dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {						
						@Override
						public void onCancel() {
						
						}
						
						@Override
						public void onConfirm() {							
							//打开网页
							AppBaseConfigResult result=SpeakerCache.getAppBaseConfig();
							// Uses the website from the cached app config when it is set, and
							// otherwise the website string resource.
							String url=null;
							if (result!=null&&StringUtils.isNotEmpty(result.website)){
								url=result.website;
							}
							if (StringUtils.isEmpty(url)){
								url=context.getString(R.string.website);
							}
							
							// Playback is stopped before leaving for the browser.
							stopPlay();								
			            	BrowserUtils.openUrl(context, url); 
						}
					});
					
					dialog.prepare();
					dialog.show();
				}else{
					// A single-speaker work with empty text opens nothing.
					if (works!=null&&StringUtils.isNotEmpty(works.getWorksText())){
						SynthInfo synth = new SynthInfo(); 
				        synth.speaker_no = works.getSpeakerNo();  
				        synth.bgmusic_no =works.getBgMusicNo();
				        synth.speaking_rate = String.valueOf(works.getSpeakerRate());  
				        // The text is passed through filterText with the [sd followed by digits]
				        // pattern and then through replaceDDToSec before being used as the
				        // synthesis text.
				        synth.speaking_text = WorksTextPortion.replaceDDToSec(WorksTextPortion.filterText(works.getWorksText(),"\\[sd([0-9]+)\\]"));
				        
				        Speaker speaker=new Speaker();	    		 
				        speaker.speaker_no = works.getSpeakerNo();
				        speaker.speaker_name = works.getSpeakerName();
				        speaker.img_url = works.getSpeakerImgUrl();
				        
				        // Background music is passed only when the work has a music number;
				        // otherwise null is passed.
				        BgMusic bgMusic=null;
				        if(StringUtils.isNotEmpty(works.getBgMusicNo()))
				        {
				        	bgMusic=new BgMusic();
				        	bgMusic.music_id=works.getBgMusicNo();
				        	bgMusic.music_name=works.getBgMusicName();
				        	bgMusic.audio_url=works.getBgMusicAudioUrl();
				        }
						Intent intent=CreateWorkActivity.newIntent(context,synth, speaker,bgMusic,works.getSpeakerRate(),works.getWorksId(), prog);
						
						// fromtype is 2 for type 1 works and 3 for type 2 works; other types get
						// no extra.
						if(works.getType()==1)
							intent.putExtra("fromtype", 2);
						else if(works.getType()==2)
							intent.putExtra("fromtype", 3);						
				        // Request code 10 is the one onActivityResult checks for.
				        activity.startActivityForResultWithAnim(intent,10,R.anim.push_left_in,R.anim.push_right_out);
				        
						stopPlay();
						cancelBgMusicDownload();
					}
				}
			}
		
		}
					
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// When the create screen returns OK with gohomepage set, the same result is forwarded
			// and the host activity closes, so the user returns past this page.
			if (requestCode==10&&resultCode==Activity.RESULT_OK&&data!=null){
				boolean gohomepage=data.getBooleanExtra("gohomepage",false);
				if (gohomepage){
					activity.setResult(Activity.RESULT_OK,data);
					activity.finish();
				}
			}
		}

		@Override
		protected void handleMessage(Message msg) {
			if (msg!=null){
				switch(msg.what){
					// Message 1504 is posted by loadData after the cache lookup. The server is
					// always queried afterwards, even when cached content is already playing.
					case 1504:{
						refreshInfo();
						initPlayView();
						
						if (hasContent()){
							playWorks(works,0,0);
						}
						
						startLoad();
						break;
					}					
					// Message 1505 is sent 100 ms after a server response fills in the work, and
					// plays it.
					case 1505:{							
						if (works!=null)
							playWorks(works,0,0);						
						break;
					}
				}
			}
		};
		
		@Override
		public void onResponse(HttpResult result, int errorCode) {
			// Responses from a request that has since been cancelled or replaced do not match
			// request and are ignored.
			if (result.getHttpRequest()==request){			
				dismissLoading();
	        	// Error code 1 and 2 toasts appear only when nothing is showable; with cached
	        	// content the failure is silent.
	        	if (errorCode==1){
	        		if (!hasContent())
	        			showToast(R.string.network_exception_retry_later);
	        	}else if (errorCode==2){
	        		if (!hasContent())
	        			showToast(R.string.network_timeout);
	        	}else{	        		
	        		// The result is cast by the work's type, matching the request class startLoad
	        		// chose for that type.
	        		if(works.getType()==1)
	        		{
	        			WorksQryResult respResult=(WorksQryResult)result;
		    			if (respResult.requestSuccess()&&respResult.works!=null){
	        				// The server copy replaces works only when there is no content, so a
	        				// work already shown from cache is not swapped mid-play. The response
	        				// is cached either way.
	        				if (!hasContent()){
	        					works=respResult.works;
	        					refreshInfo();
	        					initPlayView();	
		        					
		        				handler.sendEmptyMessageDelayed(1505,100);
		        			}	
	        				
		    				SpeakerCache.saveWorksResult(respResult,works.getWorksId());
		    			}else{
		    				if (!hasContent()){
		    					showToast(respResult.getMessage());
		    				}
		    			} 			
	        		}	
	        		else if(works.getType()==2)
	        		{	        	
		    			User_works_qry_singleResult respResult=(User_works_qry_singleResult)result;
		    			if (respResult.requestSuccess()&&respResult.user_works!=null){
	        				if (!hasContent()){
	        					works=respResult.user_works;
	        					refreshInfo();
	        					initPlayView();
	        					
	        					handler.sendEmptyMessageDelayed(1505,100);
	        				}
	        				
	        				// When a user work has no audio URL, synth status 2 or -1 gives an
	        				// in-progress message and 0 gives a failure message. Other statuses
	        				// show nothing.
	        				if (StringUtils.isEmpty(respResult.user_works.getAudioUrl())){
				    			if (respResult.user_works.synth_stauts==2||respResult.user_works.synth_stauts==-1){
			    					showToast("作品正在合成中，请稍等...");
			    				}else if (respResult.user_works.synth_stauts==0){
			    					showToast("很抱歉，作品合成失败");
			    				}
	        				}
	        				
		    				// The result is stored under the works id, which is the key loadData
		    				// reads from.
		    				SpeakerCache.saveUserWorksResult(respResult,works.getWorksId());
		    			}else{
		    				if (!hasContent()){
		    					showToast(respResult.getMessage());
		    				}
		    			} 
	        		}
	        	}	
			}
		}
		
		@Override
		public void onDialogResult(ConfirmDialogWithResult dialog, int stats) {
		
		}				
		
		/**
		 * Called with each position tick from updateProgress, on the UI thread, so the speaker
		 * view can follow playback.
		 */
		public void onTimeUpdate(int newTime,int duration){			
			if (playView!=null)
				playView.updateProgress(newTime,duration);
		}
		
		@Override
		protected void loadData() {
			// The cache read runs off the UI thread. Message 1504 is sent whether or not a cached
			// copy was found, so the UI step and network load always follow.
			SpeakerCache.runInBackground(new Runnable() {
				@Override
				public void run() {
					if(works!=null)
					{
						if(works.getType()==1)//案例作品
						{
							WorksQryResult result = SpeakerCache.loadWorksResult(works.getWorksId());
				    		// A cached copy replaces works only when it holds a work; otherwise
				    		// the one passed to the constructor stays.
				    		if (result!=null&&result.works!=null){
				    			works = result.works;
				        	}
						}	
						else if(works.getType()==2)//普通作品
						{
							User_works_qry_singleResult result = SpeakerCache.loadUserWorksResult(works.getWorksId());
				    		if (result!=null&&result.user_works!=null){
				    			works = result.user_works;
				        	}							
						}
					}
					
					handler.sendEmptyMessage(1504);
				}
			});			
		}
		
		@Override		
		public void onDestroy() {
			super.onDestroy();
			// Only the background music download is cancelled here; a pending work request is not.
			cancelBgMusicDownload();
		};
		
		@Override
		protected View createView() {
			View v=LayoutInflater.from(context).inflate(R.layout.works_play_layout, null);
			rootView=(RelativeLayout)v.findViewById(R.id.rootview);
			nameText=(TextView)v.findViewById(R.id.name);
			bgMusicText=(TextView)v.findViewById(R.id.bgmusic);
			createButton=(TextView)v.findViewById(R.id.create_btn);
			playButton=(ImageView)v.findViewById(R.id.play);
			loadingBar=(ProgressBar)v.findViewById(R.id.loadingbar);
			seekBar=(SeekBar)v.findViewById(R.id.seekbar);
			
			startTimeText=(TextView)v.findViewById(R.id.starttime);
			endTimeText=(TextView)v.findViewById(R.id.endtime);		
			
			playButton.setOnClickListener(this);
			createButton.setOnClickListener(this);						
			
			// A max of 100 makes progress a percentage, which updateProgress and onProgressChanged
			// both assume.
			seekBar.setMax(100);
			seekBar.setOnSeekBarChangeListener(this);
			
			// Fills the views at once with whatever works holds at creation; handleMessage repeats
			// this after the cache lookup.
			refreshInfo();
			initPlayView();
					
			return v;
		}
	
		@Override
		public CharSequence getTitle() {
			// Type 1 works get the case-preview title, and every other type or a null works gets
			// the work-details title.
			return works!=null&&works.getType()==1?"案例试听":"作品详情";
		}
	
		@Override
		protected boolean onBackPressed() {
			super.onBackPressed();	
			cancelBgMusicDownload();
			// The base class is called first; the background music download is then cancelled, and
			// false is returned.
			return false;
		}
				
		@Override
		protected void onPlayStart() {
			super.onPlayStart();						
			playButton.setImageResource(R.drawable.list_play_pause);
			loadingBar.setVisibility(View.GONE);	
			
			// Each start makes a new timer and overwrites the field.
			progressTimer=new ProgressTimer();
			duration=getPlayerService().getDuration();
									
			// The total time text is kept after the first computation unless it is empty or
			// "00:00". A duration that was still 0 at first start is therefore recomputed on the
			// next start.
			if (StringUtils.isEmpty(durationText)||(StringUtils.isNotEmpty(durationText)&&"00:00".equals(durationText))){
				int sec=duration/1000;
				int min=sec/60;
				sec=sec%60;
				durationText=(min>9? String.valueOf(min):("0"+min))+":"+(sec>9?String.valueOf(sec):("0"+sec));
				endTimeText.setText(durationText);
			}
					
			// Ticks every 500 ms, counting down from the full duration to 0.
			progressTimer.start(500, duration, 0);
			
			if (playView!=null)
				playView.onPlayStart();
		}
		
		@Override
		protected void onPlayStop() {
			if (progressTimer!=null){
				progressTimer.stop();
				progressTimer=null;
			}				
			
			playButton.setImageResource(R.drawable.list_play_start_sel);
			loadingBar.setVisibility(View.GONE);
			
			// On stop the seek bar and elapsed text reset to the start, while the total time text
			// keeps its value.
			seekBar.setProgress(0);
			startTimeText.setText("00:00");
			
			if (playView!=null)
				playView.onPlayStop();
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			// Cancelling the dialog with id 0 cancels the pending request; other dialog ids are
			// ignored.
			switch (((ConfirmDialogWithResult)dialog).getDialogId()) {								
				case 0:{
					cancelLoad();
					break;
				}				
			}				
		}
		
		@Override
		public void onClick(View v) {
			if (v==playButton){	
				togglePlay();
			}else if (v==createButton){
				openCreateWork();
			}
		}
	
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Stores the target in milliseconds for onStopTrackingTouch, for example 25 of 120000
			// ms gives 30000. Timer updates that set the progress also change this value.
			seekPosition=duration*progress/100;
		}
	
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { 
		}
	
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {			
			PlayerService playerService=MusicServiceHelper.getPlayerService();
    		if (playerService!=null){	    	
    			final PlaybackState playbackState=playerService.getPlaybackState();	          		 
	          	// Seeking applies only while playing or paused; a drag in any other state only
	          	// moves the bar.
	          	if (playbackState==PlaybackState.PLAYING||playbackState==PlaybackState.PAUSED){
	          		seekTo(seekPosition);	          		
	          		// The timer counts down the time left, which the seek changed.
	          		if (progressTimer!=null)
	          			progressTimer.remaining=duration-seekPosition;
	          	}	          	     
    		} 
		}
		
		@Override
		protected void onPlayComplete() {
			// Clears the timer and resets the bar and elapsed text like onPlayStop, but tells the
			// play view about completion instead.
			if (progressTimer!=null){
				progressTimer.stop();
				progressTimer=null;
			}				
			
			playButton.setImageResource(R.drawable.list_play_start_sel);
			loadingBar.setVisibility(View.GONE);		
			seekBar.setProgress(0);
			startTimeText.setText("00:00");
			
			if (playView!=null){
				playView.onPlayComplete();
			}
		}
		
		@Override
		protected void onPlayPrepare() {		
			// During preparation the button already shows pause, and the loading bar shows until
			// onPlayStart hides it.
			playButton.setImageResource(R.drawable.list_play_pause);
			loadingBar.setVisibility(View.VISIBLE);	
		}

		@Override
		protected void onPlayError() {
			// On error the timer stops and the button returns to play, but the seek bar and
			// elapsed text keep their last values.
			if (progressTimer!=null){
				progressTimer.stop();
				progressTimer=null;
			}				
			
			playButton.setImageResource(R.drawable.list_play_start_sel);
			loadingBar.setVisibility(View.GONE);	
		}
		
		/**
		 * Does nothing when works is null; otherwise the share dialog is given the current works.
		 */
		public void share(){
			if (works!=null){
				WorkShareDialog dialog=new WorkShareDialog(context, works);
				dialog.show();
			}
		}
}
