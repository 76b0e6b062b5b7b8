/*
 * Turns a flat contact list into a list split into sections by name initial, with each section led
 * by a ValueDto that holds its letter. groupByInitial buckets contacts by the first character of
 * the pinyin of their display name. sortContacts inserts each bucket into the output in ascending
 * character order as the map yields it. The '#' bucket, for names that do not start with a Latin
 * letter, is added last.
 */
package net.quatenex.szxy.android.config;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.pinyin.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.dto.ActivityLaunchDto;
import net.quatenex.szxy.android.entity.dto.BaseDto;
import net.quatenex.szxy.android.entity.dto.UserFlagDto;
import net.quatenex.szxy.android.entity.dto.ValueDto;
import net.quatenex.szxy.android.entity.message.MessageGroupMember;

public class ContactSorter {
	private final Context context;

	public ContactSorter(Context context) {
		this.context = context;
	}

	public List<BaseDto> sortContacts(List<BaseDto> contacts) {
		List<BaseDto> result = new ArrayList<BaseDto>();

		List<String> initials = new ArrayList<String>();
		String hashKey = "#";

		// Empty or null input returns the immutable Collections.emptyList(); any other input
		// returns a new ArrayList.
		if (Validators.isEmpty(contacts)) {
			return Collections.emptyList();
		}

		Map<String, List<BaseDto>> contactsGroup = groupByInitial(contacts);

		// '#' has a lower char code than any letter, so it is taken out here and appended after
		// the loop to keep it last.
		List<BaseDto> hashList = contactsGroup.get(hashKey);
		if (hashList != null) {
			contactsGroup.remove(hashKey);
		}

		// HashMap order is arbitrary, so each group is inserted at its sorted place; initials
		// mirrors the order of the section headers already in result.
		for (Map.Entry<String, List<BaseDto>> entry : contactsGroup.entrySet()) {
			String initial = entry.getKey();
			List<BaseDto> group = entry.getValue();

			if (Validators.isEmpty(result)) {
				result.add(new ValueDto(initial));
				initials.add(initial);
				for (BaseDto baseDto : group) {
					result.add(baseDto);
				}
			} else {
				int length = initials.size();

				// Example: with initials [B, D] and a new C, B is passed over because C > B and B
				// is not last, then C <= D places C's section right before D's.
				for (int i = 0; i < length; i++) {
					String cur = initials.get(i);
					int index = initials.indexOf(cur);

					// A larger initial moves on to the next entry, and only at the last entry is
					// the section appended to the end.
					if (initial.charAt(0) > cur.charAt(0)) {
						if (i == length - 1) {
							result.add(new ValueDto(initial));
							initials.add(initial);
							for (BaseDto baseDto : group) {
								result.add(baseDto);
							}
							break;
						} else {
							continue;
						}
					} else {
						// Not larger than the first initial: members are pushed to index 0 one by
						// one, then the header, so the header leads the block.
						if (i == 0) {
							for (BaseDto baseDto : group) {
								result.add(0, baseDto);
							}
							result.add(0, new ValueDto(initial));
							initials.add(0, initial);
						} else {
							// Finds the position of cur's header, where the new section goes so
							// that it lands just before cur's section.
							int curIndex = 0;
							for (int k = 0; k < result.size(); k++) {
								if (result.get(k) instanceof ValueDto && ((ValueDto) result.get(k)).getValue().equals(cur)) {
									curIndex = k;
								}
							}

							result.add(curIndex, new ValueDto(initial));
							curIndex++;

							// index equals i here, since initials holds each initial once, so the
							// new initial goes in before cur.
							initials.add(index, initial);
							for (BaseDto baseDto : group) {
								result.add(curIndex, baseDto);
								curIndex++;
							}
						}

						break;
					}
				}
			}
		}

		if (hashList != null) {
			result.add(new ValueDto(hashKey));
			for (BaseDto baseDto : hashList) {
				result.add(baseDto);
			}
		}

		return result;
	}

	private Map<String, List<BaseDto>> groupByInitial(List<BaseDto> contacts) {
		if (Validators.isEmpty(contacts)) {
			return Collections.emptyMap();
		}

		Map<String, List<BaseDto>> result = new HashMap<String, List<BaseDto>>();

		String hashKey = "#";
		for (BaseDto bd : contacts) {
			String showName = null;

			// The display name comes from the user of ActivityLaunchDto and UserFlagDto, or the
			// name of MessageGroupMember; other types leave it null.
			if (bd instanceof ActivityLaunchDto) {
				ActivityLaunchDto vd = (ActivityLaunchDto) bd;
				showName = vd.getUser().getName();
			} else if (bd instanceof UserFlagDto) {
				UserFlagDto vd = (UserFlagDto) bd;
				showName = vd.getUser().getName();
			} else if (bd instanceof MessageGroupMember) {
				MessageGroupMember mgm = (MessageGroupMember) bd;
				showName = mgm.getName();
			}

			String pinyin = PinyinUtil.toPinyinUpperF(context, showName);
			if (pinyin == null) { // 不理会无法处理的名称
				continue;
			}

			// Keys that start with a Latin letter use that initial letter; anything else falls
			// into '#'.
			char initial = pinyin.charAt(0);

			String key = null;
			// Upper- and lower-case letters form separate keys, and sorting compares char codes,
			// so every upper-case section comes before any lower-case one.
			if ((initial >= 'A' && initial <= 'Z') || (initial >= 'a' && initial <= 'z')) {
				key = String.valueOf(initial);
			} else {
				key = hashKey;
			}

			// Creates the list for a key on first use, so contacts keep their input order within
			// each group.
			List<BaseDto> list = result.get(key);
			if (list == null) {
				list = new ArrayList<BaseDto>();
				result.put(key, list);
			}
			list.add(bd);
		}

		return result;
	}
}
