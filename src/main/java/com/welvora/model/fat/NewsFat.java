/*
 * Wraps one list item that can hold a news entry, a finance entry, a magazine article or a BBS
 * entry, plus an index. Nothing ties the slots together: any number may be set at once, unset
 * slots return null, and index is 0 until setIndex is called. Readers must decide which slot
 * applies.
 */
package com.welvora.model.fat;

import com.welvora.model.BBS.BBSSingle;
import com.welvora.model.finance.FinanceSingle;
import com.welvora.model.magazine.MagazineContent;
import com.welvora.model.news.NewsSingleWithIndex;

public class NewsFat {

	private NewsSingleWithIndex newsSingleWithIndex;
	private FinanceSingle financeSingle;
	private MagazineContent magazineContent;
	private BBSSingle bbsSingle;

	private int index;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public NewsSingleWithIndex getNewsSingleWithIndex() {
		return newsSingleWithIndex;
	}

	public void setNewsSingleWithIndex(NewsSingleWithIndex newsSingleWithIndex) {
		this.newsSingleWithIndex = newsSingleWithIndex;
	}

	public FinanceSingle getFinanceSingle() {
		return financeSingle;
	}

	public void setFinanceSingle(FinanceSingle financeSingle) {
		this.financeSingle = financeSingle;
	}

	public MagazineContent getMagazineContent() {
		return magazineContent;
	}

	public void setMagazineContent(MagazineContent magazineContent) {
		this.magazineContent = magazineContent;
	}

	public BBSSingle getBbsSingle() {
		return bbsSingle;
	}

	public void setBbsSingle(BBSSingle bbsSingle) {
		this.bbsSingle = bbsSingle;
	}
}
