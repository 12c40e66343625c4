/*
 * Converts Chinese text to lowercase pinyin without tones through pinyin4j. All callers share one
 * instance, created eagerly, and that instance holds the output format.
 */
package app.easy.report.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音，用于按首字母排序和索引
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// With WITH_V, the vowel ü is written as the letter v.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	/** Spells every Chinese character of chs in pinyin (first reading, no tone); other characters are kept. */
	public String getSpelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (char ch : chs.toCharArray()) {
			String[] pinyin = null;
			try {
				// pinyin4j gives null for a character it has no reading for, which sends that
				// character to the else branch unchanged.
				pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// Each Chinese character adds its whole syllable with no separator, so 张三 becomes
				// zhangsan.
				buffer.append(pinyin[0]);
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}
