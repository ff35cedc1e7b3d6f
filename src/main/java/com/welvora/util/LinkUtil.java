/*
 * Absolute HTTPS endpoints of the app's server API, all on one host. Entries ending in "=" need a
 * value appended. Some ending in "/" are also extended, as PushManager does when it appends a
 * registration id and a query to addPush. Entries with a limit parameter fix the page size at 10
 * for short lists or 1000 for full ones.
 */
package com.welvora.util;

public class LinkUtil {

  public static final String signUp = "https://203.0.113.10/api/v1/user/register/";
  public static final String loginByCode = "https://203.0.113.10/api/v1/user/loginWithCode/";
  public static final String loginByPassword = "https://203.0.113.10/api/v1/user/login/";
  public static final String sendCode = "https://203.0.113.10/api/v1/user/send_code/";
  public static final String recover = "https://203.0.113.10/api/v1/user/password_reset/";
  public static final String information = "https://203.0.113.10//api/v1/users/";

  /**
   * The category-filtered ad endpoints differ only by category, 1, 2 or 3; ad applies no filter.
   */
  public static final String adNews = "https://203.0.113.10/api/v1/news/?is_focus=1&limit=4";
  public static final String adBanner = "https://203.0.113.10/api/v1/ads/?category=2";
  public static final String adEntry = "https://203.0.113.10/api/v1/ads/?category=1";
  public static final String adMagazine = "https://203.0.113.10/api/v1/ads/?category=3";
  public static final String ad = "https://203.0.113.10/api/v1/ads/";

  public static final String newsMention = "https://203.0.113.10/api/v2/latest/";
  public static final String addPush = "https://203.0.113.10/api/v1/device/android/";

  /**
   * The plain and All forms differ only in limit, 10 versus 1000.
   */
  public static final String magazine = "https://203.0.113.10/api/v2/magazine/?limit=10";
  public static final String magazineAll = "https://203.0.113.10/api/v2/magazine/?limit=1000";
  /**
   * This ends in magazine=, so a magazine identifier must be appended. The same holds for every
   * endpoint below that ends in lecture= or news=.
   */
  public static final String article = "https://203.0.113.10/api/v1/article/?limit=1000&magazine=";

  public static final String bbs = "https://203.0.113.10/api/v2/lecture/?limit=10";
  public static final String bbsAll = "https://203.0.113.10/api/v2/lecture/?limit=1000";
  public static final String bbsPptAudio = "https://203.0.113.10/api/v1/pptaudio/?limit=1000&lecture=";
  public static final String bbsCommentAll = "https://203.0.113.10/api/v1/comment/?limit=1000&lecture=";
  public static final String bbsCommentGet = "https://203.0.113.10/api/v1/comment/?limit=10&lecture=";
  public static final String bbsComment = "https://203.0.113.10/api/v1/comment/";
  public static final String bbsCategory = "https://203.0.113.10/api/v1/lecturecat/";

  public static final String cxAdvertise = "https://203.0.113.10/api/v1/cxadvertise/";
  public static final String cxArticle = "https://203.0.113.10/api/v1/cxarticle/";

  public static final String news = "https://203.0.113.10/api/v1/news/";
  public static final String newsCommentAll = "https://203.0.113.10/api/v1/newscomment/?limit=1000&news=";
  public static final String newsCommentGet = "https://203.0.113.10/api/v1/newscomment/?limit=1000&news=";
  public static final String newsComment = "https://203.0.113.10/api/v1/newscomment/";

  /**
   * The search endpoints end in q=, so the search text is appended after it.
   */
  public static final String searchNews = "https://203.0.113.10/api/v1/news/search/?q=";
  public static final String searchBBS = "https://203.0.113.10/api/v1/lecture/search/?q=";
  public static final String searchMagazine = "https://203.0.113.10/api/v1/article/search/?q=";

  public static  final  String feedback = "https://203.0.113.10/api/v1/feedback/";

  /**
   * config and agreement hold the same prefix; the name to look up follows name=.
   */
  public static final String config = "https://203.0.113.10/api/v1/config/?name=";
  public static final String agreement = "https://203.0.113.10/api/v1/config/?name=";
}
