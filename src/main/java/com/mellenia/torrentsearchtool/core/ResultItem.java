/*
 * Holds one search hit as the provider parsers build it: display and byte sizes, links, peer
 * counts, category, source name and flags. Most fields are set only by the constructor, while the
 * id, both links and the btdigg fields also have setters. A missing upload date is replaced, so
 * getUploadDate does not return null for a constructed item.
 */
package com.mellenia.torrentsearchtool.core;

import com.mellenia.torrentsearchtool.util.DateUtil;

import java.util.Date;

public class ResultItem {

	/**
	 * Stays 0 until setId is called.
	 */
	private long itemId;
	private String title;
	private String fileLink;
	private String magnetLink;
	private String size;
	private long sizeInBytes;
	/**
	 * Raw upload text as the source showed it, kept beside the parsed uploadDate.
	 */
	private String uploaded;
	private Date uploadDate;
	private int seed;
	private int leech;
	private String category;
	private String source;
	private String pageLink;
	private boolean verified;
	private boolean adult;
	private String btdiggUpdated;
	private String btdiggAddTime;

	public ResultItem(String title, String fileLink, String magnetLink,
			String size, long sizeInBytes, String uploaded, Date uploadDate,
			int seed, int leech, String category, String source,
			String pageLink, boolean verified, boolean adult) {
		this.title = title;
		this.fileLink = fileLink;
		this.magnetLink = magnetLink;
		this.size = size;
		this.sizeInBytes = sizeInBytes;
		this.uploaded = uploaded;
		// A null date becomes the current time minus 100 years.
		if (uploadDate == null) {
			this.uploadDate = DateUtil.addYears(new Date(), -100);
		} else {
			this.uploadDate = uploadDate;
		}
		this.seed = seed;
		this.leech = leech;
		this.category = category;
		this.source = source;
		this.pageLink = pageLink;
		this.verified = verified;
		this.adult = adult;
	}

	public String getBtdiggUpdated() {
		return btdiggUpdated;
	}

	public void setBtdiggUpdated(String btdiggUpdated) {
		this.btdiggUpdated = btdiggUpdated;
	}

	public String getBtdiggAddTime() {
		return btdiggAddTime;
	}

	public void setBtdiggAddTime(String btdiggAddTime) {
		this.btdiggAddTime = btdiggAddTime;
	}

	public String getPageLink() {
		return pageLink;
	}

	public String getSource() {
		return source;
	}

	public void setId(long id) {
		itemId = id;
	}

	public long getId() {
		return itemId;
	}

	public String getTitle() {
		return title;
	}

	public String getFileLink() {
		return fileLink;
	}

	public String getMagnetLink() {
		return magnetLink;
	}

	public String getSize() {
		return size;
	}

	public long getSizeInBytes() {
		return sizeInBytes;
	}

	public Date getUploadDate() {
		return uploadDate;
	}

	public int getSeed() {
		return seed;
	}

	public int getLeech() {
		return leech;
	}

	public String getCategory() {
		return category;
	}

	public boolean isAdult() {
		return adult;
	}

	public void setMagnetLink(String magnetLink) {
		this.magnetLink = magnetLink;
	}

	public void setFileLink(String fileLink) {
		this.fileLink = fileLink;
	}

	public boolean isVerified() {
		return verified;
	}

	@Override
	public String toString() {
		return "ResultItem{" +
				"id=" + itemId +
				", title='" + title + '\'' +
				", fileLink='" + fileLink + '\'' +
				", magnetLink='" + magnetLink + '\'' +
				", size='" + size + '\'' +
				", sizeInBytes=" + sizeInBytes +
				", uploaded='" + uploaded + '\'' +
				", uploadDate=" + uploadDate +
				", seed=" + seed +
				", leech=" + leech +
				", category='" + category + '\'' +
				", source='" + source + '\'' +
				", pageLink='" + pageLink + '\'' +
				", verified=" + verified +
				", adult =" + adult +
				'}';
	}
}
