/*
 * Supplies React Native's built-in Android native modules by name, replacing the lookup inherited
 * from MainReactPackage with an explicit switch. When the bridge asks getModule for a module name,
 * it gets a new instance bound to the given ReactApplicationContext, or null when the name is not
 * listed. The only state is the optional MainPackageConfig, which is read only when building the
 * Fresco module.
 */
package com.zhy.qianyan.shorthand;

import com.facebook.react.animated.NativeAnimatedModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.accessibilityinfo.AccessibilityInfoModule;
import com.facebook.react.modules.appearance.AppearanceModule;
import com.facebook.react.modules.appstate.AppStateModule;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.blob.FileReaderModule;
import com.facebook.react.modules.camera.CameraRollManager;
import com.facebook.react.modules.camera.ImageEditingManager;
import com.facebook.react.modules.camera.ImageStoreManager;
import com.facebook.react.modules.clipboard.ClipboardModule;
import com.facebook.react.modules.datepicker.DatePickerDialogModule;
import com.facebook.react.modules.dialog.DialogModule;
import com.facebook.react.modules.fresco.FrescoModule;
import com.facebook.react.modules.i18nmanager.I18nManagerModule;
import com.facebook.react.modules.image.ImageLoaderModule;
import com.facebook.react.modules.intent.IntentModule;
import com.facebook.react.modules.network.NetworkingModule;
import com.facebook.react.modules.permissions.PermissionsModule;
import com.facebook.react.modules.share.ShareModule;
import com.facebook.react.modules.sound.SoundManagerModule;
import com.facebook.react.modules.statusbar.StatusBarModule;
import com.facebook.react.modules.storage.AsyncStorageModule;
import com.facebook.react.modules.timepicker.TimePickerDialogModule;
import com.facebook.react.modules.toast.ToastModule;
import com.facebook.react.modules.vibration.VibrationModule;
import com.facebook.react.modules.websocket.WebSocketModule;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;

public class ChangeMainReactPackage extends MainReactPackage {

  /**
   * Holds a local copy of the config so getModule can read the Fresco settings. It stays null when
   * the no-argument constructor is used.
   */
  private MainPackageConfig mConfig;

  /**
   * Leaves mConfig null, so the Fresco case below builds its module without a custom
   * configuration.
   */
  ChangeMainReactPackage() {
    super();
  }

  /**
   * Hands the config to the superclass and also keeps it here for the Fresco case in getModule.
   */
  ChangeMainReactPackage(MainPackageConfig config) {
    super(config);
    this.mConfig = config;
  }

  @Override
  public NativeModule getModule(String name, ReactApplicationContext reactContext) {
    // Each matching name builds a new module and nothing is cached, so two calls with the same
    // name return two distinct objects. The keys are the JavaScript-facing module names, which can
    // differ from the class names: "AsyncSQLiteDBStorage" yields AsyncStorageModule and
    // "DialogManagerAndroid" yields DialogModule.
    switch (name) {
      case "AccessibilityInfo":
        return new AccessibilityInfoModule(reactContext);
      case "Appearance":
        return new AppearanceModule(reactContext);
      case "AppState":
        return new AppStateModule(reactContext);
      case "BlobModule":
        return new BlobModule(reactContext);
      case "FileReaderModule":
        return new FileReaderModule(reactContext);
      case "AsyncSQLiteDBStorage":
        return new AsyncStorageModule(reactContext);
      case "CameraRollManager":
        return new CameraRollManager(reactContext);
      case "Clipboard":
        return new ClipboardModule(reactContext);
      case "DatePickerAndroid":
        return new DatePickerDialogModule(reactContext);
      case "DialogManagerAndroid":
        return new DialogModule(reactContext);
      case "FrescoModule":
        // The false flag tells the module not to clear the image caches when it is destroyed. The
        // config comes from mConfig when one was given; after the no-argument constructor it is
        // null.
        return new FrescoModule(reactContext, false, mConfig != null ? mConfig.getFrescoConfig() : null);
      case "I18nManager":
        return new I18nManagerModule(reactContext);
      case "ImageEditingManager":
        return new ImageEditingManager(reactContext);
      case "ImageLoader":
        return new ImageLoaderModule(reactContext);
      case "ImageStoreManager":
        return new ImageStoreManager(reactContext);
      case "IntentAndroid":
        return new IntentModule(reactContext);
      case "NativeAnimatedModule":
        return new NativeAnimatedModule(reactContext);
      case "Networking":
        return new NetworkingModule(reactContext);
      case "PermissionsAndroid":
        return new PermissionsModule(reactContext);
      case "ShareModule":
        return new ShareModule(reactContext);
      case "StatusBarManager":
        return new StatusBarModule(reactContext);
      case "SoundManager":
        return new SoundManagerModule(reactContext);
      case "TimePickerAndroid":
        return new TimePickerDialogModule(reactContext);
      case "ToastAndroid":
        return new ToastModule(reactContext);
      case "Vibration":
        return new VibrationModule(reactContext);
      case "WebSocketModule":
        return new WebSocketModule(reactContext);
      default:
        break;
    }

    // Matching is exact and case-sensitive. Any name not listed, such as "clipboard" in lower
    // case, ends here as null and is not passed on to the superclass lookup.
    return null;
  }
}
