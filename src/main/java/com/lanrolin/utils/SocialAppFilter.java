/*
 * Answers whether a package name is in a fixed list of social and messaging app packages. The list
 * is filled on the first query through isNotSocialApp. isSocialApp is just its negation, so both
 * methods trigger the same lazy load.
 */
package com.lanrolin.utils;

import java.util.ArrayList;
import java.util.List;

public class SocialAppFilter {
    /**
     * The list starts empty, and an empty list signals that loadSocialAppPackages has not run yet.
     * The trailing braces make this an anonymous subclass of ArrayList, which behaves like a plain
     * list here.
     */
    private static List<String> socialAppPackages = new ArrayList<String>() {
    };

    /**
     * Entries are appended, so a second run would store each name twice. isNotSocialApp calls this
     * only while the list is empty.
     */
    private static void loadSocialAppPackages() {
        socialAppPackages.add("com.facebook.katana");
        socialAppPackages.add("com.whatsapp");
        socialAppPackages.add("com.facebook.orca");

        socialAppPackages.add("com.bsb.hike");
        socialAppPackages.add("com.twitter.android");
        socialAppPackages.add("com.tencent.mm");
        socialAppPackages.add("com.google.android.apps.plus");
        socialAppPackages.add("jp.naver.line.android");
        socialAppPackages.add("com.snapchat.android");
        socialAppPackages.add("com.tumblr");
        socialAppPackages.add("com.facebook.lite");
        socialAppPackages.add("com.pinterest");
        socialAppPackages.add("com.phonegap.helloepfo");
        socialAppPackages.add("com.mico");
        socialAppPackages.add("com.zabibtech.aadhaarcard");
        socialAppPackages.add("best.funny.live.shortvideo");
        socialAppPackages.add("in.mohalla.sharechat");
        socialAppPackages.add("com.linkedin.android");
        socialAppPackages.add("com.quora.android");
        socialAppPackages.add("com.roposo.android");
        socialAppPackages.add("com.narvii.amino.x78670965");
        socialAppPackages.add("com.myyearbook.m");
        socialAppPackages.add("com.sgiggle.production");
        socialAppPackages.add("com.hitwe.android");
        socialAppPackages.add("com.shaadi.android");
        socialAppPackages.add("com.jeevansathi.android");
        socialAppPackages.add("com.adpl.saydilse");
        socialAppPackages.add("me.msqrd.android");
        socialAppPackages.add("com.glt.sv");
        socialAppPackages.add("com.ansh.hindicalender");
        socialAppPackages.add("com.unearby.sayhi");
        socialAppPackages.add("com.nhn.android.band");
        socialAppPackages.add("vsoft.aadharlinking");
        socialAppPackages.add("com.badoo.mobile");
        socialAppPackages.add("com.bharatmatrimony");
        socialAppPackages.add("com.worldgirlsdating.indiawomen");
        socialAppPackages.add("me.dingtone.app.im");
        socialAppPackages.add("com.choiceoflove.dating");
        socialAppPackages.add("com.by2.android");
        socialAppPackages.add("com.sigma.shayari");
        socialAppPackages.add("com.Gold_Finger.V.X.your_Facebook");
        socialAppPackages.add("com.ansh.lovewalls");
        socialAppPackages.add("com.jaumo");
        socialAppPackages.add("com.skout.android");
        socialAppPackages.add("com.facebook.Mentions");
        socialAppPackages.add("com.dhj.allstatus");
        socialAppPackages.add("com.altrthink.hitmeup");
        socialAppPackages.add("yw.wemet.ngageapp");
        socialAppPackages.add("com.okcupid.okcupid");
        socialAppPackages.add("com.ipart.android");
        socialAppPackages.add("com.facebook.groups");

        socialAppPackages.add("com.tencent.mobileqq");
        socialAppPackages.add("com.tencent.minihd.qq");
        socialAppPackages.add("com.tencent.qqlite");
        socialAppPackages.add("com.sina.weibo");
        socialAppPackages.add("com.tencent.androidqqmail");
    }

    /**
     * Matching uses List.contains, so it is exact and case-sensitive. A listed name with a suffix
     * added, or with different letter case, does not match. A null name returns true, because no
     * null entry is ever added.
     */
    public static boolean isNotSocialApp(String packageName) {
        if(socialAppPackages.size() == 0 ){
            loadSocialAppPackages();
        }
        return !socialAppPackages.contains(packageName);
    }

    /**
     * The same lazy load applies, and the result is the exact opposite of isNotSocialApp for every
     * input; a null name returns false.
     */
    public static boolean isSocialApp(String packageName) {
        return !isNotSocialApp(packageName);
    }
}
