/*
 * Builds the fixed list of eleven regions, each pairing a drawable, a Chinese display name, an
 * uppercase pinyin code and the matching RegionTypeEnum value. The class is abstract and has only
 * a static method, so it serves as a holder and is never instantiated.
 */
package net.quatenex.szxy.android.resourse;

import java.util.ArrayList;
import java.util.List;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.entity.sx.SxRegionInfo;
import net.quatenex.szxy.android.enums.RegionTypeEnum;

public abstract class RegionResource {

	/**
	 * Each call builds a new ArrayList, so a caller can change the returned list without affecting
	 * the list that other callers get.
	 */
	public static List<SxRegionInfo> getAllSxRegionInfo(){
		List<SxRegionInfo> sxRegionInfoList = new ArrayList<SxRegionInfo>();
		
		// The constructor arguments always come in this order: drawable, display name, code, enum
		// value. A new region needs both a line like this and a matching add below, or it won't
		// appear in the list.
		SxRegionInfo taiYuanInfo = new SxRegionInfo(R.drawable.img_area1_ty, "太原", "TAIYUAN", RegionTypeEnum.TAIYUAN.getValue());
		SxRegionInfo daTongInfo = new SxRegionInfo(R.drawable.img_area2_dt, "大同", "DATONG", RegionTypeEnum.DATONG.getValue());
		SxRegionInfo jinChengInfo = new SxRegionInfo(R.drawable.img_area3_jc, "晋城", "JINCHENG", RegionTypeEnum.JINCHENG.getValue());
		SxRegionInfo shuoZhouInfo = new SxRegionInfo(R.drawable.img_area4_sz, "朔州", "SHUOZHOU", RegionTypeEnum.SHUOZHOU.getValue());
		SxRegionInfo yangQuanInfo = new SxRegionInfo(R.drawable.img_area5_yq, "阳泉", "YANGQUAN", RegionTypeEnum.YANGQUAN.getValue());
		SxRegionInfo changZhiInfo = new SxRegionInfo(R.drawable.img_area6_cz, "长治", "CHANGZHI", RegionTypeEnum.CHANGZHI.getValue());
		SxRegionInfo xinZhouInfo = new SxRegionInfo(R.drawable.img_area7_xz, "忻州", "XINZHOU", RegionTypeEnum.XINZHOU.getValue());
		SxRegionInfo lvLiangInfo = new SxRegionInfo(R.drawable.img_area8_ll, "吕梁", "LVLIANG", RegionTypeEnum.LVLIANG.getValue());
		SxRegionInfo jinZhongInfo = new SxRegionInfo(R.drawable.img_area9_jz, "晋中", "JINZHONG", RegionTypeEnum.JINZHONG.getValue());
		SxRegionInfo linFenInfo = new SxRegionInfo(R.drawable.img_area10_lf, "临汾", "LINFEN", RegionTypeEnum.LINFEN.getValue());
		SxRegionInfo yunChengInfo = new SxRegionInfo(R.drawable.img_area11_yc, "运城", "YUNCHENG", RegionTypeEnum.YUNCHENG.getValue());
		
		// The list order is the order of the add calls, which here follows the drawable numbering:
		// index 0 is Taiyuan with img_area1_ty, and index 10 is Yuncheng with img_area11_yc.
		sxRegionInfoList.add(taiYuanInfo);
		sxRegionInfoList.add(daTongInfo);
		sxRegionInfoList.add(jinChengInfo);
		sxRegionInfoList.add(shuoZhouInfo);
		sxRegionInfoList.add(yangQuanInfo);
		sxRegionInfoList.add(changZhiInfo);
		sxRegionInfoList.add(xinZhouInfo);
		sxRegionInfoList.add(lvLiangInfo);
		sxRegionInfoList.add(jinZhongInfo);
		sxRegionInfoList.add(linFenInfo);
		sxRegionInfoList.add(yunChengInfo);
		
		return sxRegionInfoList;
	}
}
