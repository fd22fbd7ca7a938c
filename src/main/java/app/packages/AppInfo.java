package app.packages;

/**
 * 已安装应用的信息
 */
public class AppInfo {
    public String packageName;
    public String label;
    public String versionName;
    public int versionCode;
    public String appPath;      // apk 路径
    public int appLocation;     // 1: 手机内存, 2: SD卡
    public long apkSize;
    public int appType;         // 1: 系统应用, 2: 用户应用
    public long lastModified;
}
