package com.talbenix.sdk;

import com.talbenix.sdk.internal.entity.TalbenixAdSource;

/**
 * Plain data holder for one native ad handed to the app; every field stays null or zero until its
 * setter is called.
 */
public class AD {

	/**
	 * @see {@link TalbenixAdSource}
	 */
	private TalbenixAdSource adSource = TalbenixAdSource.ADSERVER;

	private int app_info_id;
    private String category;
    private String cover_url;
    private String desc;
    private String favors;
    private String icon_url;
    private String package_name;
    private String rating;
    /**
     * For ads built from Facebook native ads, the FanAdListener lookups match this against
     * NativeAd.getId(), so leaving it empty makes those lookups find nothing.
     */
    private String tid;
    private String title;
	
    /**
     * Public and not set anywhere in this class; callers read and write it directly.
     */
    public boolean hasImpl;

	public TalbenixAdSource getAdSource() {
		return adSource;
	}

	/**
	 * @see {@link TalbenixAdSource}
	 */
	public void setAdSource(TalbenixAdSource adSource) {
		this.adSource = adSource;
	}
	
	public int getApp_info_id() {
		return app_info_id;
	}

	public String getCategory() {
		return category;
	}

	public String getCover_url() {
		return cover_url;
	}

	public String getDesc() {
		return desc;
	}

	public String getFavors() {
		return favors;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getPackage_name() {
		return package_name;
	}

	public String getRating() {
		return rating;
	}

	public String getTid() {
		return tid;
	}

	public String getTitle() {
		return title;
	}

	public void setApp_info_id(int app_info_id) {
		this.app_info_id = app_info_id;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCover_url(String cover_url) {
		this.cover_url = cover_url;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setFavors(String favors) {
		this.favors = favors;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setPackage_name(String package_name) {
		this.package_name = package_name;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
