/*
 * Carries one follow-up reply through plain getters and setters, plus two derived reads: the
 * images field wrapped as a list and addTime formatted through Util.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.util.Util;

import java.util.Arrays;
import java.util.List;

public class RetinueAnswerContent {
	private String id;   //随访回复编号
	private String content; //内容
	private String actorType; //随访回复者类型
	private String images; //图片地址
	private String recId; //随访记录编号
	private String actorName; //随访回复者名称
	private String addTime;		//增加时间
	private String actorImage; //评论者的头像地址
	
	public void setContent(String content) {
		this.content = content;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setActorType(String actorType) {
		this.actorType = actorType;
	}
	public void setImages(String images) {
		this.images = images;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public void setActorName(String actorName) {
		this.actorName = actorName;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getContent() {
		return content;
	}
	public String getId() {
		return id;
	}
	public String getActorType() {
		return actorType;
	}
	public String getImages() {
		return images;
	}
	/**
	 * Wraps the whole images string as a single element without splitting, so "a.jpg,b.jpg" gives
	 * a one-item list, and a null images gives a list holding one null; the list is fixed-size.
	 */
	public List<String> getImageList() {
		return Arrays.asList(new String[] {images});
	}
	public String getRecId() {
		return recId;
	}
	public String getActorName() {
		return actorName;
	}
	
	public String getAddTime() {
		return addTime;
	}
	
	/**
	 * Parses addTime with Integer.valueOf before formatting, so a null, empty or non-numeric value
	 * such as "abc" throws NumberFormatException instead of returning text.
	 */
	public String getFormatedAddTime() {
		return Util.getCurrentDayTime2(Integer.valueOf(addTime));
	}
	
	public String getActorImage() {
		return actorImage;
	}
	
	public void setActorImage(String actorImage) {
		this.actorImage = actorImage;
	}
	
}
