/*
 * Holds the app's own package name, captured once by init, and answers questions about it. It
 * builds the query string for the transfer function and tests whether a given package or module
 * name belongs to this app. init must run before any other call, or the fields stay null.
 */
package app.transfer.config;

import android.content.Context;

public class PackageConfig {

    private String packageName;

    private String normalPackageName;

    private PackageConfig() {

    }

    public void init(Context context) {
        packageName = context.getPackageName();
        // Every ".overseas" substring is removed, so "a.b.overseas" becomes "a.b" and a name
        // without it stays unchanged.
        normalPackageName = packageName.replace(".overseas", "");
    }

    public String getQueryParams() {
        return "module=transferFunction&pkg=" + packageName;
    }

    /**
     * The argument must be non-null, since equals is called on it.
     */
    public boolean isOwnPackage(String packageName) {
        //兼容去掉.overseas后缀的包名
        return (packageName.equals(this.packageName) || packageName.equals(normalPackageName));
    }

    public boolean isTransferFunction(String module) {
        return module.equals("transferFunction");
    }

    public static PackageConfig getInstance() {
        return InstanceHolder.a;
    }

    private static class InstanceHolder {
        public static final PackageConfig a = new PackageConfig();
    }
}
