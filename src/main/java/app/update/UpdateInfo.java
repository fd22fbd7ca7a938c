/*
 * Fields of one parsed update description, with per-language texts keyed by language.
 */
package app.update;

import java.util.Map;

/**
 * 版本更新信息，由XmlUpdateParser从服务器的描述里解析
 */
public class UpdateInfo {
    public String version;
    public String url;
    public String fullUpdate;
    public String installType;
    // 语言 -> 更新说明
    public Map<String, String> changelog;
    // 语言 -> 广告文字
    public Map<String, String> ad;
}
