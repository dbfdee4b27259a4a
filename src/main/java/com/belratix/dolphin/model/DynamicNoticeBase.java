/*
 * Plain data holder for a dynamic display notice: text fields, image URLs, action strings, integer
 * timing values and open-ended customization and extra-property maps, all public for direct
 * assignment.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

import java.util.Map;

public class DynamicNoticeBase extends DisplayNotice {

	public Map<String, Object> customization;
	public String backgroundImageUrl;
	public String sideImageUrl;
	public String headerText;
	public String subTitle;
	public String bodyText;
	public String iconImage;
	public String mainAction;
	public String secondAction;
	public String dynamicType;
	public int timer;
	public int startTime;
	public int expireTime;
	public Map<String, Object> extraProperties;
	public String mainActionText;
}
