/*
 * Produces a Wi-Fi signal score from the connection's RSSI and keeps it in AppPreferences together
 * with the SSID, a timestamp and an update count. getSignalScore returns the stored score while
 * the SSID is unchanged and the score is under 15 hours old. Otherwise it draws a new random score
 * from the RSSI band and stores it with the count reset. increaseScore and saveScore then raise
 * the score and persist it, counting updates.
 */
package com.lanrolin.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;

public class WifiSignalScorer {
	private Context context; 
	
	public WifiSignalScorer(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns 0 for an invalid SSID. A random score is drawn on every call, even when the stored
	 * one is returned, and serves as the default if none is stored. 60*60*15*1000 is 54,000,000
	 * ms, which is 15 hours.
	 */
	public int getSignalScore(WifiInfo wifiinfo) {
		int score = 0;
		if (!CommUtil.isValidSsid(wifiinfo)) {
			return score;
		}

		String ssid = wifiinfo.getSSID().replace("\"", ""); 
		String signal_score_ssid = AppPreferences.getSignalScoreTag(context);
		score = randomScoreForLevel(rssiToLevel(wifiinfo.getRssi()));
		if (TextUtils.isEmpty(signal_score_ssid)) {
			Logger.i("SignalEnhanceUtils", "getSignalScore empty score = " + score);
			saveScoreForSsid(score, ssid);
		} else {
			long last_time = AppPreferences.getSignalScoreLastTime(context);
			long during = System.currentTimeMillis() - last_time;
			Logger.i("SignalEnhanceUtils", "signal_score = " + signal_score_ssid +
					" last_time  = " + last_time + " during = " + during + " ssid = " + ssid);
			if (!CommUtil.isSameSsid(signal_score_ssid, ssid) || during > (60 * 60 * 15 * 1000L)) {
				Logger.i("SignalEnhanceUtils", "getSignalScore empty score = " + score);
				saveScoreForSsid(score, ssid);
			} else {
				score = AppPreferences.getSignalScore(context, score);
			}
		}
		return score;
	}
	
	/**
	 * The first raise after a fresh score adds 20% below 80 and 15% from 80 up, so 70 becomes 84
	 * and 85 becomes 97. Later raises add 0-2 points with probability 4/16, since only random
	 * values 12-15 exceed 11. The result is capped at 98.
	 */
	public int increaseScore(int currentScore){
		int increase = 0;
		int signalscoreUpdateNum = AppPreferences.getSignalScoreUpdateNum(context);
		if (signalscoreUpdateNum == 0) {
			if (currentScore < 80) {
				increase = (int) (currentScore * (1.0D * 0.2D));
			} else {
				increase = (int) (currentScore * (1.0D * 0.15D));
			}
		} else {
			if ((int) (16.0D * Math.random()) > 11) {
				increase = (int) (3.0D * Math.random());
			} else {
				increase = 0;
			}
		}
		Logger.i("SignalEnhanceUtils", "increase = " + increase + " current_score = " + currentScore);
		int maxscore = currentScore + increase;
		if (maxscore > 98) {
			maxscore = 98;// max
		}
		return maxscore;
	}
	
    public void saveScore(int score, WifiInfo wifiinfo) {
        if (!CommUtil.isValidSsid(wifiinfo)) {
            return;
        }

		String ssid = wifiinfo.getSSID().replace("\"", "");
		int SignalScoreUpdateNum = AppPreferences.getSignalScoreUpdateNum(context);
		AppPreferences.setSignalScore(context, score);
		AppPreferences.setSignalScoreTag(context, ssid);
		AppPreferences.setSignalScoreLastTime(context, System.currentTimeMillis());
		AppPreferences.setSignalScoreUpdateNum(context, ++SignalScoreUpdateNum);
    }
	
	private void saveScoreForSsid(int score, String ssid){
		AppPreferences.setSignalScore(context, score);
		AppPreferences.setSignalScoreTag(context, ssid);
		AppPreferences.setSignalScoreLastTime(context, System.currentTimeMillis());
		AppPreferences.setSignalScoreUpdateNum(context, 0);
	}
	
    /**
     * RSSI from 0 to -55 gives 5, -56 to -60 gives 4, -61 to -70 gives 3, and -71 to -85 gives 2.
     * Anything weaker, and any positive value, gives 1.
     */
    public static int rssiToLevel(int rssi) {
        if (rssi <= 0 && rssi >= -55) {
            return 5;
        }
        if (rssi < -55 && rssi >= -60) {
            return 4;
        }
        if (rssi < -60 && rssi >= -70) {
            return 3;
        }
        if (rssi < -70 && rssi >= -85) {
            return 2;
        }
        return 1;
    }
    

    /**
     * After truncation, level 1 scores 35, level 2 scores 36-50, level 3 scores 61-74, level 4
     * scores 75-84 and level 5 scores 85; any other level keeps 35.
     */
    private int randomScoreForLevel(int level) {
        double value = 35.0D;
        switch (level) {
        case 1:
            value = 35.0D;
            break;
        case 2:
            value = 36.0D + 15.0D * Math.random();
            break;
        case 3:
            value = 61.0D + 14.0D * Math.random();
            break;
        case 4:
            value = 75.0D + 10.0D * Math.random();
            break;
        case 5:
            value = 85.0D + 0.0D * Math.random();
            break;
        }
        return (int) value;
    }
}
