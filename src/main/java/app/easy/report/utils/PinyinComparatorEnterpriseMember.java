/*
 * Orders members by the string field flag, placing "#" after every other flag.
 */
package app.easy.report.utils;

import app.easy.report.info.EnterpriseMember;

import java.util.Comparator;

/**
 * 按首字母 flag 排序，"#" 排在最后
 */
public class PinyinComparatorEnterpriseMember implements Comparator<EnterpriseMember> {

	public int compare(EnterpriseMember o1, EnterpriseMember o2) {
		if (o1.flag.equals(o2.flag)) {
			return 0;
		} else if (o1.flag.equals("#")) {
			return 1;
		} else if (o2.flag.equals("#")) {
			return -1;
		}
		return o1.flag.compareTo(o2.flag);
	}
}
