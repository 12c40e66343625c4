package app.easy.report.info;

import java.io.Serializable;

/**
 * A contact read from the phone. letterIndex is the upper-case pinyin initial of the name, or "#".
 */
public class PhoneContact implements Serializable {
	private String name;
	private String number;
	private String letterIndex;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLetterIndex() {
		return letterIndex;
	}

	public void setLetterIndex(String letterIndex) {
		this.letterIndex = letterIndex;
	}
}
