/*
 * Groups menu entries into sections by the first pinyin letter of their name, with a SplitMenuDto
 * header before each section. The entries are activity users, selection users and message groups.
 * sortByFirstLetterMap buckets the entries by letter in a HashMap. Names whose first character is
 * not an ASCII letter go under "#", and entries with no letter are dropped. sortByFirstLetterList
 * then merges the buckets into one list ordered by the first character of each key, and appends
 * the "#" section last.
 */
package net.quatenex.szxy.android.model;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.pinyin.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.ActivityMenuDto;
import net.quatenex.szxy.android.entity.BaseMenuDto;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.SelectionMenuDto;
import net.quatenex.szxy.android.entity.SplitMenuDto;

public class FriendModel {

    /**
     * Passed to PinyinUtil for every name lookup.
     */
    private final Context context;

    public FriendModel(Context mContext) {
        this.context = mContext;
    }

    /**
     * 对ActivityMenuDto、SelectionMenuDto、MsgGroup按名称进行排序，分组显示
     * 
     * @param baseMenuDtoList
     * @return List<BaseMenuDto>
     */
    public List<BaseMenuDto> sortByFirstLetterList(List<BaseMenuDto> baseMenuDtoList) {
        List<BaseMenuDto> ret = new ArrayList<BaseMenuDto>();
        List<String> indexName = new ArrayList<String>();
        // A null or empty input returns Collections.emptyList(), which cannot be modified.
        if (Validators.isEmpty(baseMenuDtoList)) {
            ret = Collections.emptyList();
        } else {
            Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap = sortByFirstLetterMap(baseMenuDtoList);
            // "#" sorts below 'A', so it is taken out here. Otherwise the merge loop would place
            // it first instead of last.
            List<BaseMenuDto> unknowBmdList = firstLetter2BaseMenuDtoListMap.get("#");
            if (unknowBmdList != null) {
                // 需要先将unknowBmd放在ret中的最后
                firstLetter2BaseMenuDtoListMap.remove("#");
            }
            // HashMap iteration order is arbitrary, so each bucket is insertion-sorted into ret.
            // indexName holds the section keys in the same order as the headers in ret. Example
            // with keys in the order M, B, Z, D: M gives [M]. B is lower than M at i=0, so it goes
            // to the front: [B, M]. Z is above every key and is appended: [B, M, Z]. D stops at M
            // and is inserted before it: [B, D, M, Z].
            for (Map.Entry<String, List<BaseMenuDto>> entry : firstLetter2BaseMenuDtoListMap.entrySet()) {
                String key = entry.getKey();
                List<BaseMenuDto> bmdList = entry.getValue();
                //第一次元素为空
                if (Validators.isEmpty(ret)) {
                    ret.add(new SplitMenuDto(key));
                    indexName.add(key);
                    for(BaseMenuDto bmd:bmdList){
                        ret.add(bmd);
                    }
                } else { 
                    //非第一次循环元素不为空
                	for(int i=0;i<indexName.size();i++){
                		// Keys are unique map keys, so indexOf(s) equals i.
                		String s = indexName.get(i);
                		int nameInIndexName = indexName.indexOf(s);
                		//判断首字母大小
                		if(key.charAt(0) > s.charAt(0)){
                			//判断是否为最后一次循环
                			if(i == indexName.size()-1){
                				ret.add(new SplitMenuDto(key));
    	                        indexName.add(key);
    	                        for(BaseMenuDto bmd:bmdList){
    	                            ret.add(bmd);
    	                        }
    	                        break;
                			}
                			// The key is above s but other keys remain, so the scan moves on to
                			// the next key.
                			continue;
                		}else{
                			//首字母与第一次循环的首字母进行对比
                			if(i == 0){
                				// Each add(0, …) pushes the earlier items back, so this bucket
                				// ends up in reverse input order. The header is then put above it.
                				for(BaseMenuDto bmd:bmdList){
                					ret.add(0, bmd);
    	                        }
                				ret.add(0, new SplitMenuDto(key));
    	                        indexName.add(0, key);
    	                        break;
                			}
                			
                			int flagIndex = 0;
                			// The whole list is scanned for the header named s. Since headers are
                			// unique, flagIndex ends at s's header, and the new section is placed
                			// just before it.
                			for(int j=0;j<ret.size();j++){
    	    					if(ret.get(j) instanceof SplitMenuDto){
    	    						String name = ((SplitMenuDto)ret.get(j)).getName();
    	    						if(name.equals(s)){
    	    							flagIndex = j;
    	    						}
    	                		}
    	    				}
                			ret.add(flagIndex, new SplitMenuDto(key));
                			flagIndex += 1;
                			// Insert at s's position to keep indexName sorted in step with the
                			// headers.
                			indexName.add(nameInIndexName,key);
                			for(BaseMenuDto bmd:bmdList){
                				ret.add(flagIndex, bmd);
                				flagIndex += 1;
	                        }
                			break;
                		}
                	}//for
                }//else
            }//for
            
            // The "#" section is always appended after the letter sections, in input order.
            if (unknowBmdList != null) {
                ret.add(new SplitMenuDto("#"));
                for (BaseMenuDto bmd : unknowBmdList) {
                    ret.add(bmd);
                }
            }
        }//else 
        return ret;
    }

    /**
     * 
     * @param baseMenuDtoList
     * @return Map<String, List<BaseMenuDto>> key-->firstLetter, value-->具有firstLetter的BaseMenuDto列表
     */
    private Map<String, List<BaseMenuDto>> sortByFirstLetterMap(List<BaseMenuDto> baseMenuDtoList) {
        Map<String, List<BaseMenuDto>> firstLetter2BaseMenuDtoListMap;
        if (Validators.isEmpty(baseMenuDtoList)) {
            firstLetter2BaseMenuDtoListMap = Collections.emptyMap();
        } else {
            // key-->firstLetter, value-->具有firstLetter的BaseMenuDto列表
            firstLetter2BaseMenuDtoListMap = new HashMap<String, List<BaseMenuDto>>();
            for (BaseMenuDto baseMenuDto : baseMenuDtoList) {
                // Types other than the three handled below leave name null.
                String name = null;
                if (baseMenuDto instanceof ActivityMenuDto) {
                    ActivityMenuDto activityMenuDto = (ActivityMenuDto) baseMenuDto;
                    name = activityMenuDto.getUser().getName();
                } else if (baseMenuDto instanceof SelectionMenuDto) {
                    SelectionMenuDto selectionMenuDto = (SelectionMenuDto) baseMenuDto;
                    name = selectionMenuDto.getUser().getName();
                } else if (baseMenuDto instanceof MsgGroup) {
                    MsgGroup msgGroup = (MsgGroup) baseMenuDto;
                    name = msgGroup.getName();
                }
                // 取不到首字母的直接跳过
                String firstLetter = PinyinUtil.toPinyinUpperF(context, name);
                // When no first letter can be found, the entry is left out of every bucket.
                if (firstLetter != null) {
                    char ch = firstLetter.charAt(0);
                    // ASCII letters of either case are kept as the key. Any other first character
                    // maps to "#".
                    if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z')) {
                    } else {
                        // 首字母为非英文字母的name放在#中
                        firstLetter = "#";
                    }
                    // Get the bucket for this key, creating it on first use. Items keep their
                    // input order within each bucket.
                    List<BaseMenuDto> bmd = firstLetter2BaseMenuDtoListMap.get(firstLetter);
                    if (bmd == null) {
                        bmd = new ArrayList<BaseMenuDto>();
                        firstLetter2BaseMenuDtoListMap.put(firstLetter, bmd);
                    }
                    bmd.add(baseMenuDto);
                }
            }
        }
        return firstLetter2BaseMenuDtoListMap;
    }
}
