/*
 * Collects what a news page offers to share and joins it into the one text a share target
 * receives.
 */
package com.lanrolin.model;

import android.text.TextUtils;

/**
 * What a news page offers to share: title, text, link and image.
 */
public class ShareModel {

    private String title;
    private String content;
    private String url;
    private String imgUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * The text sent to the share target: the content (or the title when there is none) and the link.
     */
    public String getShareText() {
        // TextUtils.isEmpty treats null and "" alike, so an empty content falls back to the title.
        String text = TextUtils.isEmpty(content) ? title : content;
        if (TextUtils.isEmpty(text)) {
            // With no content and no title, only the url is returned, and it may itself be null or
            // empty.
            return url;
        }
        // For example, content "", title "News" and url "u" give "News u"; with no url the result
        // is just "News".
        return TextUtils.isEmpty(url) ? text : text + " " + url;
    }
}
