/*
 * Orders phone contacts by letterIndex, with "#" placed after every letter. Equal indexes compare
 * as 0.
 */
package app.easy.report.utils;

import app.easy.report.info.PhoneContact;

import java.util.Comparator;

/**
 * 按首字母 letterIndex 排序，"#" 排在最后
 */
public class PinyinComparatorPhone implements Comparator<PhoneContact> {

	public int compare(PhoneContact o1, PhoneContact o2) {
		if (o1.getLetterIndex().equals(o2.getLetterIndex())) {
			return 0;
		} else if (o1.getLetterIndex().equals("#")) {
			// Without this case, compareTo would put "#" before "A".
			return 1;
		} else if (o2.getLetterIndex().equals("#")) {
			return -1;
		}
		// String compareTo is case-sensitive, so a lowercase index would sort after every capital
		// letter.
		return o1.getLetterIndex().compareTo(o2.getLetterIndex());
	}
}
