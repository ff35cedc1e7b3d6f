/*
 * Collects news, magazine and BBS items in three lists that start empty, so the getters never
 * return null and hand back the live lists.
 */
package com.welvora.model.news;

import com.welvora.model.BBS.BBSSingle;
import com.welvora.model.magazine.MagazineContent;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapterModel {

  private List<NewsSingleWithIndex> newsSingleWithIndexes = new ArrayList<>();
  private List<MagazineContent> magazineContents = new ArrayList<>();
  private List<BBSSingle> bbsSingles = new ArrayList<>();

  public List<NewsSingleWithIndex> getNewsSingleWithIndexes() {
    return newsSingleWithIndexes;
  }

  /**
   * This appends rather than replaces: setting 3 items and then 2 leaves 5. A null argument makes
   * addAll throw NullPointerException. The same holds for the two setters below.
   */
  public void setNewsSingleWithIndexes(List<NewsSingleWithIndex> newsSingleWithIndexes) {
    this.newsSingleWithIndexes.addAll(newsSingleWithIndexes);
  }

  public List<MagazineContent> getMagazineContents() {
    return magazineContents;
  }

  public void setMagazineContents(List<MagazineContent> magazineContents) {
    this.magazineContents.addAll(magazineContents);
  }

  public List<BBSSingle> getBbsSingles() {
    return bbsSingles;
  }

  public void setBbsSingles(List<BBSSingle> bbsSingles) {
    this.bbsSingles.addAll(bbsSingles);
  }
}
