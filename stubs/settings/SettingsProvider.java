// Stand-in (compile only) for Crashlytics' settings provider: nothing in the app runs it.
package settings;

public interface SettingsProvider {
}
