/*
 * Estimates download throughput by fetching a list of URLs one after another on AsyncTasks,
 * summing the bytes read into a shared counter, and turning that counter into speed and progress
 * callbacks. startMeasure resets state, starts the first download, starts a java.util.Timer after
 * a one-second delay and posts a timeout message. The timer task divides bytes by elapsed
 * milliseconds every 10 ms and eases a progress value toward a level derived from the speed. A
 * generation counter silences tasks left over from an older run. finishMeasure reports the final
 * speed and tears everything down, while cancelAll tears down without callbacks.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.lanrolin.model.UrlEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Process-wide singleton. It measures download speed from the bytes its DownloadTask reads
 * and drives a progress value through SpeedCallback.
 */
public class SpeedMeasureUtil {
    
    public static volatile SpeedMeasureUtil instance;
	
	/**
	 * Per-tick callbacks run on the Timer's own thread, not the main thread, and onFinish runs on
	 * whichever thread calls finishMeasure, so UI work inside them must be posted to the main
	 * thread.
	 */
	public SpeedCallback listener;
    
    private ConnectionClassManager networkMonitor;
    private DeviceBandwidthSampler bandwidthSampler;
    private ByteCountListener byteListener;
    
    
    /**
     * Written by the current DownloadTask on its worker thread and read by the timer thread; it is
     * reset at start and again when the delayed timer start fires.
     */
    private long bytesRead;
    private Timer timer;
    private boolean increasing = true;
    private boolean firstTime = true; 
    private float offset;
    private float progress;
    
    private File store_dir;
    private Context appContext;
    private int count;
    
    private final int maxDownloadSize = 30720;
    /**
     * The value 10 is used as the timer period in ms, as the elapsed-time increment per tick, and
     * as a 10-point progress step in updateProgress.
     */
    private final int second = 10;
    private final int startValue = 1;
    private final int speedLimited = 96;
    private final float percentPerCount = 0.5f;
    private final float percentLowSpeed = 0.2f;
    
    /**
     * Five KB/s bands of the form [low, high); speedToProgress gives each band 20 progress points,
     * except the last, which gets 15.
     */
    private final int[][] speed_definition = {
    		{0, 28},
    		{28, 56},
    		{56, 112},
    		{112, 225},
    		{225, 1024 * 5}
    };
    List<UrlEntry> fileList;
    private boolean cancelled = false;
    private boolean completed = false;
    /**
     * Incremented by each startMeasure. A DownloadTask stores the value it saw at creation and
     * stops reading or chaining once the two differ.
     */
    private volatile int generation = 0;
    /**
     * my_time is a compile-time constant, so this forward reference yields 6000 ms.
     */
    private int finish_time = my_time * 1000;
    private static final int my_time = 6;
    
    /**
     * Double-checked locking on the volatile field. Only the first caller's context is used, and
     * only its application context is kept.
     */
    public static SpeedMeasureUtil getInstance(Context context) {
        if (null == instance) {
            synchronized (SpeedMeasureUtil.class) {
                if (null == instance) {
                    instance = new SpeedMeasureUtil(context);
                }
            }
        }
        return instance;
    }
    
	private final static int msg_speed_finish = 1;
	/**
	 * The no-argument constructor binds this Handler to the Looper of the thread that first calls
	 * getInstance. That thread must have a Looper, and the timeout's finishMeasure runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msg_speed_finish:
				Logger.i("SpeedMeasureUtil", "------msg_speed_finish------");
				finishMeasure();
				break;
			default:
				break;
			}
		}
	};
    	
    private SpeedMeasureUtil(Context context){
    	appContext = context.getApplicationContext();
        networkMonitor = ConnectionClassManager.getInstance();
        bandwidthSampler = DeviceBandwidthSampler.getInstance();
        byteListener = new ByteCountListener();
    }
  
    private class ByteCountListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality networkEvent) {
                }

    }
    
    /**
     * file_list must be non-null, because its size is read before downloadNext's null check.
     * Incrementing generation makes tasks from an earlier run stop at their next loop check and
     * skip chaining.
     */
    public void startMeasure(List<UrlEntry> file_list, SpeedCallback listener){
        networkMonitor.register(byteListener);
        this.listener = listener;
        
        generation++;
        completed = false;
        cancelled = false;
        bytesRead = 0;
        elapsedms = fileIndex = 0;
        
        step = 0f;
        offset = 0f;
        progress = 0;
        firstTime = true;

        count = file_list.size();
        bandwidthSampler.startSampling();
        // Any timer from an earlier run is stopped before the new download starts. restartTimer
        // then starts a fresh timer after one second, and scheduleTimeout posts finishMeasure for
        // 10000 ms later (finish_time plus 4000).
        stopTimer();
        prepareDownload(file_list);
        restartTimer();
        scheduleTimeout();
        Logger.i("SpeedMeasureUtil", "  start ");      
    }
    public void prepareDownload(List<UrlEntry> file_list) {
    	// 定义文件下载(保存)的文件夹路径
         store_dir = new File(CommUtil.ROOT_DIR + File.separator + "download");;
        if (!store_dir.exists()) {
            store_dir.mkdirs();
        }
        this.fileList = file_list;
        downloadNext(fileList, fileIndex);
    }

    /**
     * Starts only download i; the next one is chained from that task's completion, so downloads
     * run strictly one after another. A null list or reaching count marks the run completed.
     */
    public void downloadNext(List<UrlEntry> file_list, int i) {
    	if(file_list != null) {
	    	// At most 10 downloads run whatever the list size, one per list entry.
	    	if(i >= count || i >= 10) {
	    		completed = true;
	    		return;
	    	}
    	} else {
    		completed = true;
    		return;
    	}
        String download_url = file_list.get(i).getUrl();
        new DownloadTask().execute(download_url);
        
    }
    
    class SpeedTimerTask extends TimerTask {
        @Override
        public void run() {
        	elapsedms += second;
        	// bytes * 1000 / ms gives bytes per second.
        	int bytesPerSecond = (int)(bytesRead*1000/elapsedms);
        	// Once downloads are done or the run is cancelled, ticks only wait for elapsedms to
        	// reach 6000, so a run that finishes early still lasts that long in timer time.
        	if (completed | cancelled) {
        			Logger.i("SpeedMeasureUtil", " conpleted");
                    if (  elapsedms >= finish_time ){//6000ms
                    	Logger.i("SpeedMeasureUtil", "   all DownFinish  cancel");
                    	finishMeasure();
                    }
                    return;
               }
                // While no bytes have arrived, randomProgress drives progress and speed so the
                // display keeps moving.
                if (bytesRead == 0) {
                    randomProgress(elapsedms);
                } else {
                	if (firstTime) {
                        listener.onStart(elapsedms);
                        firstTime = false;
                    }
                    if (increasing) {
                        listener.onSpeed(bytesPerSecond);
                        updateProgress(speedToProgress(bytesPerSecond/1024),percentPerCount);
                    } else {
                        // While progress is falling, speed and progress update only when elapsedms
                        // is a multiple of 30, which is every third tick.
                        if (elapsedms % (3  * second) == 0) {
                        	listener.onSpeed(bytesPerSecond);
                            updateProgress(speedToProgress(bytesPerSecond/1024),percentPerCount);
                        }
                    }
                }                
                
               

        }
    }

	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		timer.scheduleAtFixedRate(new SpeedTimerTask(), 0, second);
	}

    /**
     * The timer starts 1000 ms later, and bytesRead is cleared both now and when that fires, so
     * bytes from the first second are not counted. The Handler is bound to the calling thread's
     * Looper.
     */
    public void restartTimer() {
    	bytesRead = 0;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bytesRead = 0;
                startTimer();
            }
        }, 1000);
    }

	 public void scheduleTimeout() {
	        handler.sendMessageDelayed(handler.obtainMessage(msg_speed_finish), finish_time + 4000);
	}
	
	public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
	
	/**
	 * The pending timeout is removed first so that it does not call this method again. The
	 * elapsedms check avoids a division by zero when the timer never ticked; in that case only
	 * onFinish is called. Setting cancelled also makes an active DownloadTask leave its read loop.
	 */
	public void finishMeasure(){

        handler.removeMessages(msg_speed_finish);
		stopTimer();
        int finalspeed = 0;
		if (listener != null) {
			if (elapsedms != 0) {
				finalspeed = (int) (bytesRead * 1000 / elapsedms);
				listener.onSpeed(finalspeed);
				if (finalspeed == 0) {
					listener.onPercent(percentLowSpeed);
				}
				Logger.i("SpeedMeasureUtil", "  ----------cancelAll  speed ="
						+ finalspeed);
			}
			listener.onFinish();
		}
    	bandwidthSampler.stopSampling();
		Logger.i("SpeedMeasureUtil", "  ----------cancelAll  ");
    	networkMonitor.remove(byteListener);
        cancelled = true;
	}
	/**
	 * Same teardown as finishMeasure but without any listener callbacks.
	 */
	public void cancelAll() {
        handler.removeMessages(msg_speed_finish);
		stopTimer();
        Logger.i("SpeedMeasureUtil", "  cancelAll");
    	networkMonitor.remove(byteListener);
        cancelled = true;
    	bandwidthSampler.stopSampling();
    }
    
    /**
     * onSpeed receives bytes per second from measured data but a 0-9 KB figure from
     * randomProgress. onPercent receives the progress value, or 0.2 when the run finishes at zero
     * speed.
     */
    public interface SpeedCallback {
    	void onSpeed(int speed);
        void onPercent(float percent);
        void onStart(int step);
        void onFinish();
    }
    
    private float step;
    private int fileIndex = 0;
    private int elapsedms = 0;
    /**
     * Works in two phases. While step is 0, it picks a signed distance toward the target from
     * speedToProgress; otherwise it moves progress by percent in step's direction and shrinks step
     * by the same amount, so a new target is read only after the previous step is used up.
     * Example: progress 0 and target 55 give step 55, and the next 110 calls add 0.5 each until
     * progress reaches 55.
     */
    private void updateProgress(int speedToProgress, float percent) {
        if (step == 0) {
            step = speedToProgress - progress;
            // A rise under 10 is stretched by 10, so progress overshoots: progress 40 with target
            // 45 gives step 15 and ends at 55. Near the 96 ceiling the rise becomes a 10-point
            // fall instead.
            if ((step > 0) && (step < second) ) {
                if ((progress + second) < speedLimited) {
                	step += second;
                	increasing = true;
                }else{
                	increasing = false;
                	step =  - second;
                }
            }else if((step < 0) && (step > -second)){
            	if ((progress - second) + step> 0.0f){
            		step = step - second;
            	}else{
            		step = -progress + 1.0f;
            	}
            	increasing = false;
            }else if ( step == 0) {
        			if((speedLimited - progress) < second){
        				step =(speedLimited - progress);
        				increasing = true;
        			}else{
        					if(progress < second){
        						step = -progress + 1.0f;
        						increasing = false;
        					}else{
        						step = second;
        						increasing = true;
        					}
        			}
            }else if(step > 0f){
            	increasing = true;
            }else{
            	increasing = false;
            }
        } else {
            if (step > 0) {
                progress += percent;
                listener.onPercent(progress);
                step -= percent;
            } else {
            	progress -= percent;
                listener.onPercent(progress);
                step += percent;
            }
        }
    }

    /**
     * Takes a random 0-9 KB/s figure, updates progress every 20 ms and reports speed every 100 ms.
     * speedToProgress maps 0-9 to 0-6; for example, 7 gives 7/28*20 = 5.
     */
    private void randomProgress(int time) {
    	int randomSpeedKb = (int)(10*Math.random());
        if ((time % (2 * second) == 0)) {
            updateProgress(speedToProgress(randomSpeedKb), percentPerCount);
        }
        if ((time % (10 * second) == 0)) {
            listener.onSpeed(randomSpeedKb);
        }
    }

	/**
	 * Input is in KB/s. The loop finds the first band whose upper bound exceeds speed, and speeds
	 * of 5120 or more return 96. Lower bands interpolate over 20 points, while the top band adds
	 * at most 15 over 80. Example: 100 falls in 56-112, so level 2 gives offset 44/56*20 = 15 and
	 * a result of 55; 1000 gives 80 + 775/4895*15 = 82.
	 */
	private int speedToProgress(int speed) {
		final int speed_range = speed_definition.length;
		int level = 0;
		for (int i = 0; i < speed_range; i++) {
			if (speed >= speed_definition[i][1]) {
				if (i == speed_range - 1) {
					level = speed_range;
				} else {
					level = i;
				}
				continue;
			}
			level = i;
			break;
		}

		if (level >= speed_range) {
			return speedLimited;
		}

		int offset = 0;
		if (level == speed_range - 1) {
			if (speed > speed_definition[level][0]) {
				offset = (int) ((1.0 * (speed - speed_definition[level][0]))
						/ (speed_definition[level][1] - speed_definition[level][0]) * (100 / speed_range - 5));
			}
		} else {
			offset = (int) ((1f * (speed - speed_definition[level][0]))
					/ (speed_definition[level][1] - speed_definition[level][0]) * (100 / (float) speed_range));
		}

		return 100 / speed_range * level + offset;
	}
    
	private class DownloadTask extends AsyncTask<String, Void, Void> {
		/**
		 * Captured when downloadNext creates the task, so it identifies the run that started it.
		 */
		private final int taskGeneration = generation;
		@Override
		protected void onPreExecute() {
			Logger.d("SpeedMeasureUtil", "onPreExecute");
			// Called with true before the download and with false in onCompleted, so the binding
			// brackets each download.
			NetworkUtils.bindWifiNetwork(appContext, true);

		}

		@Override
		protected Void doInBackground(String... strings) {
			String download_url = strings[0];
			Logger.d("SpeedMeasureUtil", "doInBackground download_url = " + download_url);
			try {
				URL url = new URL(download_url);

				URLConnection urlConnection = url.openConnection();

				urlConnection.setUseCaches(false);

				urlConnection.connect();
				InputStream inputStream = urlConnection.getInputStream();
				try {
					// Read the file
					byte[] buffer = new byte[1024];
					int read;
					// cancelled and generation are checked before each read, so finishMeasure,
					// cancelAll or a new startMeasure stop the loop after the read in progress.
					while (!cancelled && taskGeneration == generation && (read = inputStream.read(buffer)) != -1) {
						bytesRead += read;
					}
				} finally {

					inputStream.close();
				}

			} catch (IOException e) {
				Logger.e("SpeedMeasureUtil", "IOException e = " + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onCompleted(result);
		}

		/**
		 * Runs on the main thread via onPostExecute. A task from an older generation still
		 * releases the binding but does not advance fileIndex, so it cannot start downloads for
		 * the new run.
		 */
		protected void onCompleted(Void result) {
			Logger.d("SpeedMeasureUtil", "onPostExecute");
			Logger.i("SpeedMeasureUtil", " onCompleted ");
			NetworkUtils.bindWifiNetwork(appContext, false);
			if (taskGeneration != generation) {
				return;
			}
			fileIndex++;
			downloadNext(fileList, fileIndex);
		}

	}
    
}
