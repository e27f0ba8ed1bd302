package example;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.startup.Initializer;
import androidx.window.extensions.WindowExtensions;
import androidx.window.extensions.WindowExtensionsProvider;
import androidx.window.extensions.core.util.function.Consumer;
import androidx.window.extensions.layout.WindowLayoutComponent;
import androidx.window.extensions.layout.WindowLayoutInfo;

import app.calderia.WindowVendorVersion;
import app.device.SurfaceControlUtils;
import app.insets.WindowInsetsReader;
import app.io.Callback;
import app.io.DeviceCallback;
import app.io.CleanupTask;
import app.io.DirectExecutor;
import app.io.FileSection;
import app.io.FileSectionType;
import app.io.SectionReader;
import app.menu.CascadeItemListener;
import app.popup.DeviceTypeVerifier;
import app.popup.ForwardingListener;
import app.popup.GattConnection;
import app.popup.LEADeviceOrBuilder;
import app.popup.MenuEntry;
import app.popup.Popup;
import app.popup.PopupAttachListener;
import app.popup.PopupLayoutListener;
import app.popup.ProfileResult;
import app.popup.StateUpdateTask;
import app.startup.AppInitializer;
import app.styles.StyleableIds;
import app.util.concurrent.SharedExecutor;
import app.widget.DropDownListView;
import app.widget.MenuListPopup;
import app.widget.OverflowButton;
import app.widget.OverflowPresenter;
import bridge.ListenerRegistry;
import layout.WindowLayoutRegistry;
import window.EmptyWindowLayoutRegistry;
import window.LegacyWindowLayoutManager;
import window.WindowLayoutManager;
import windowinfo.FileSizeStage;
import windowinfo.LayoutInfoConsumer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The callers' part for the support-library pieces bundled with the plugin, which no host call
 * reaches (a stand-in of the host app and the device, which can't be had here): under Robolectric
 * it drives each piece through its own public entry and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SupportExample {
    /** Runs the example through the Robolectric test runner. */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(SupportExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        window(activity);
        startup(activity);
        popup(activity);
        popupListeners(activity);
        insets(activity);
        surface(activity);
        styles(activity);
        executor();
        profile(activity);
    }

    /**
     * The device's window extensions: its vendor API level, and a layout component that reports
     * one fold to each listener as it is added.
     */
    public static final class Device implements WindowExtensions, WindowLayoutComponent {
        final int level;
        final List<Object> listeners = new ArrayList<>();
        final WindowLayoutInfo layout = new WindowLayoutInfo(List.of("fold x=540 half-opened"));

        Device(int level) {
            this.level = level;
        }

        @Override
        public int getVendorApiLevel() {
            return level;
        }

        @Override
        public void addWindowLayoutInfoListener(Activity activity, java.util.function.Consumer<WindowLayoutInfo> consumer) {
            listeners.add(consumer);
            consumer.accept(layout);
        }

        @Override
        public void removeWindowLayoutInfoListener(java.util.function.Consumer<WindowLayoutInfo> consumer) {
            listeners.remove(consumer);
        }

        @Override
        public void addWindowLayoutInfoListener(Context context, Consumer<WindowLayoutInfo> consumer) {
            listeners.add(consumer);
            consumer.accept(layout);
        }

        @Override
        public void removeWindowLayoutInfoListener(Consumer<WindowLayoutInfo> consumer) {
            listeners.remove(consumer);
        }
    }

    /**
     * For a device without window extensions and devices of vendor level 1 and 2: the backend the
     * vendor level picks (as the window library does), a consumer added and removed again.
     */
    static void window(Activity activity) {
        System.out.println("window layout");
        for (int level = 0; level <= 2; level++) {
            Device device = new Device(level);
            WindowExtensionsProvider.extensions = level == 0 ? null : device;
            int vendor = WindowVendorVersion.getVendorApiLevel();
            WindowLayoutRegistry backend = vendor >= 2 ? new LegacyWindowLayoutManager(device)
                    : vendor == 1 ? new WindowLayoutManager(device, new ListenerRegistry(Device.class.getClassLoader()))
                    : new EmptyWindowLayoutRegistry();
            System.out.println("  vendor level " + vendor + ": " + backend.getClass().getSimpleName());
            LayoutInfoConsumer<FileSizeStage> consumer = info -> System.out.println("    consumer gets layout " + info.displayFeatures);
            backend.addListener(activity, new DirectExecutor(), consumer);
            System.out.println("    registered with the device: " + device.listeners.size());
            backend.removeListener(consumer);
            System.out.println("    removed; registered with the device: " + device.listeners.size());
        }
        WindowExtensionsProvider.extensions = null;
    }

    /** Another initializer, which the requested one depends on. */
    public static final class Clock implements Initializer<Long> {
        @Override
        public Long create(Context context) {
            System.out.println("    create Clock");
            return 42L;
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of();
        }
    }

    /** The initializer the app asks for. */
    public static final class Greeting implements Initializer<String> {
        @Override
        public String create(Context context) {
            System.out.println("    create Greeting");
            return "hello " + context.getPackageName();
        }

        @Override
        public List<Class<? extends Initializer<?>>> dependencies() {
            return List.of(Clock.class);
        }
    }

    /**
     * What the startup library's provider does at launch (discover the initializers its manifest
     * meta-data names and run them), then an app asking for one initializer.
     */
    static void startup(Activity activity) {
        System.out.println("startup");
        AppInitializer initializer = AppInitializer.getInstance(activity);
        Bundle metaData = null;
        try {
            metaData = activity.getPackageManager().getProviderInfo(new ComponentName(activity,
                    "androidx.startup.InitializationProvider"), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("  the manifest declares no androidx.startup.InitializationProvider");
        }
        initializer.discoverAndInitialize(metaData);
        System.out.println("  initializers the manifest names: " + initializer.mDiscovered);
        Object value = initializer.doInitialize(Greeting.class, new HashSet());
        System.out.println("  requested Greeting: " + value + "; initialized " + initializer.mInitialized);
    }

    /**
     * An overflow button whose drag opens the overflow menu: down on the button, a move off it,
     * a move onto the menu's second item and up there.
     */
    static void popup(Activity activity) {
        System.out.println("popup");
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        OverflowPresenter presenter = new OverflowPresenter();
        OverflowButton button = new OverflowButton(activity, presenter);
        DropDownListView list = new DropDownListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("Settings", "Help", "About")));
        list.setOnItemClickListener((parent, view, position, id) -> System.out.println("  menu item clicked: " + parent.getItemAtPosition(position)));
        root.addView(button, new LinearLayout.LayoutParams(100, 100));
        root.addView(list, new LinearLayout.LayoutParams(300, 600));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
        LEADeviceOrBuilder menu = new LEADeviceOrBuilder();
        menu.popupWindow.listView = list;
        presenter.overflowPopup = new DeviceTypeVerifier();
        presenter.overflowPopup.popup = menu;
        ForwardingListener listener = new ForwardingListener(button, button);
        button.setOnTouchListener(listener);
        View item = list.getChildAt(1);
        float itemY = list.getTop() + item.getTop() + item.getHeight() / 2f - button.getTop();
        touch(button, MotionEvent.ACTION_DOWN, 50, 50);
        touch(button, MotionEvent.ACTION_MOVE, 50, 150);
        System.out.println("  after the drag off the button: menu showing " + menu.isShowing() + ", forwarding " + listener.forwarding);
        touch(button, MotionEvent.ACTION_MOVE, 50, itemY);
        System.out.println("  over the second item: selected " + list.getSelectedItemPosition());
        touch(button, MotionEvent.ACTION_UP, 50, itemY);
        System.out.println("  after up: menu showing " + menu.isShowing() + ", forwarding " + listener.forwarding);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A menu's popup window that counts how often it is shown. */
    static final class MenuWindow extends MenuListPopup {
        int shows;

        @Override
        public void show() {
            shows++;
            super.show();
        }
    }

    /**
     * The menu popups' layout and attach listeners, registered as a popup's show registers them,
     * for a cascade of two menus (mode 0) and a single menu (mode 1): a layout of the window
     * re-shows the open menus, a layout with the anchor hidden dismisses them, and a detached
     * anchor takes the layout listener off. Then a submenu hover's delayed run (StateUpdateTask
     * kind 0), as the cascade's hover listener posts it.
     */
    static void popupListeners(Activity activity) {
        System.out.println("popup listeners");
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);
        app.popup.DeviceCallback cascade = new app.popup.DeviceCallback();
        for (int mode = 0; mode <= 1; mode++) {
            View anchor = new View(activity);
            root.addView(anchor, new LinearLayout.LayoutParams(100, 100));
            List<MenuWindow> windows = List.of(new MenuWindow(), new MenuWindow());
            Popup popup;
            ViewTreeObserver.OnGlobalLayoutListener layoutListener;
            if (mode == 0) {
                popup = cascade;
                cascade.showingMenus.add(new MenuEntry(windows.get(0), new ProfileResult(), 0));
                cascade.showingMenus.add(new MenuEntry(windows.get(1), new ProfileResult() {
                    @Override
                    public void close(boolean allMenusAreClosing) {
                        System.out.println("    second menu closes, popup's suppressClose " + cascade.suppressClose);
                        super.close(allMenusAreClosing);
                    }
                }, 1));
                cascade.shownAnchorView = anchor;
                cascade.treeObserver = anchor.getViewTreeObserver();
                cascade.globalLayoutListener = layoutListener = new PopupLayoutListener(cascade, mode);
            } else {
                LEADeviceOrBuilder single = new LEADeviceOrBuilder();
                popup = single;
                windows = windows.subList(0, 1);
                single.popupWindow = windows.get(0);
                single.shownAnchorView = anchor;
                single.treeObserver = anchor.getViewTreeObserver();
                single.globalLayoutListener = layoutListener = new PopupLayoutListener(single, mode);
            }
            anchor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            anchor.addOnAttachStateChangeListener(new PopupAttachListener(popup, mode));
            popup.show();
            layout(root);
            StringBuilder shows = new StringBuilder();
            windows.forEach(window -> shows.append(" ").append(window.shows));
            anchor.setVisibility(View.GONE);
            layout(root);
            System.out.println("  " + popup.getClass().getSimpleName() + " (mode " + mode + "): shown, a layout: shows per menu" + shows
                    + "; anchor hidden, a layout: showing " + popup.isShowing());
            anchor.setVisibility(View.VISIBLE);
            popup.show();
            root.removeView(anchor);
            layout(root);
            System.out.println("    shown, anchor detached, a layout: showing " + popup.isShowing());
        }
        CascadeItemListener hoverListener = new CascadeItemListener();
        hoverListener.popup = cascade;
        MenuEntry next = cascade.showingMenus.get(1);
        ProfileResult menu = new ProfileResult() {
            @Override
            public boolean performItemAction(GattConnection item, Object preferredPresenter, int flags) {
                System.out.println("    first menu performs the item's action, flags " + flags);
                return super.performItemAction(item, preferredPresenter, flags);
            }
        };
        GattConnection item = new GattConnection();
        item.subMenu = new ProfileResult();
        new Handler(Looper.getMainLooper()).postAtTime(new StateUpdateTask(hoverListener, next, item, menu, 0), menu, SystemClock.uptimeMillis() + 200);
        System.out.println("  hover on a first-menu item with a submenu, run 200 ms later:");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        System.out.println("    second menu closed " + next.presenter.closed + ", popup's suppressClose " + cascade.suppressClose);
    }

    private static void layout(View root) {
        root.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The insets of the window a view is in. */
    static void insets(Activity activity) {
        System.out.println("insets");
        View view = activity.findViewById(android.R.id.content);
        WindowInsets insets = WindowInsetsReader.instance.getInsets(view.getContext());
        System.out.println("  system bars " + insets.getInsets(WindowInsets.Type.systemBars())
                + ", display cutout " + insets.getDisplayCutout());
    }

    /**
     * A transaction handed to a view's attached surface control: applied with the next draw, or
     * at once where the window has no hardware renderer (as under Robolectric).
     */
    static void surface(Activity activity) {
        System.out.println("surface control");
        View view = activity.findViewById(android.R.id.content);
        SurfaceControl.Transaction transaction = new SurfaceControl.Transaction() {
            @Override
            public void apply() {
                System.out.println("  transaction applied");
                super.apply();
            }
        };
        System.out.println("  to " + view.getRootSurfaceControl().getClass().getSimpleName() + ", its hardware renderer enabled " + ReflectionHelpers.callInstanceMethod(view.getThreadedRenderer(), "isEnabled"));
        SurfaceControlUtils.applyTransaction(view.getRootSurfaceControl(), transaction);
        System.out.println("  applyTransaction returned");
    }

    /**
     * Styled attributes read through the tables: TextAppearance (attrsState) from the platform's
     * Large text appearance, ViewStubCompat (attrsList) from a layout's attributes.
     */
    static void styles(Activity activity) {
        System.out.println("styles");
        TypedArray a = activity.obtainStyledAttributes(android.R.style.TextAppearance_Large, StyleableIds.attrsState);
        System.out.println("  TextAppearance.Large: textSize " + a.getDimensionPixelSize(0, 0) + " px, textStyle " + a.getInt(2, -1));
        a.recycle();
        a = activity.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.inflatedId, "@android:id/text1")
                .addAttribute(android.R.attr.layout, "@android:layout/simple_list_item_1").build(), StyleableIds.attrsList);
        System.out.println("  ViewStubCompat: layout " + activity.getResources().getResourceEntryName(a.getResourceId(1, 0))
                + ", inflatedId " + activity.getResources().getResourceEntryName(a.getResourceId(2, 0)));
        a.recycle();
    }

    /** The task executor (the form that delegates to a disk IO one) and a thread of its factory. */
    static void executor() {
        System.out.println("executor");
        SharedExecutor executor = new SharedExecutor(0);
        System.out.println("  delegates to " + executor.lock.getClass().getSimpleName());
        Thread thread = new app.util.concurrent.ListenerRegistry().newThread(() -> { });
        System.out.println("  factory thread: " + thread.getName());
    }

    /**
     * The profile installer: the profile format its reader picks by SDK level, its asset, a
     * section, and its install run as cleanup task 1 runs it (with a callback that prints) and
     * through cleanup task 0, which moves it onto a thread of its own.
     */
    static void profile(Activity activity) throws Exception {
        System.out.println("profile installer");
        File profile = new File(Files.createTempDirectory("profiles").toFile(), "primary.prof");
        profile.getParentFile().deleteOnExit();
        Callback callback = new Callback() {
            @Override
            public void onResult(int taskId, Serializable result) {
                System.out.println("  result " + taskId + " (" + result + ") on " + Thread.currentThread().getName());
            }

            @Override
            public void onCompressedAssetError() {
                System.out.println("  asset compressed");
            }
        };
        int sdk = Build.VERSION.SDK_INT;
        for (int level : new int[] {30, 33, sdk}) {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", level);
            SectionReader reader = new SectionReader(activity.getAssets(), new DirectExecutor(), callback, "dexopt/baseline.prof", profile);
            System.out.println("  SDK " + level + ": profile format " + (reader.versionBytes == null ? "none" : new String(reader.versionBytes, 0, 3)));
        }
        SectionReader reader = new SectionReader(activity.getAssets(), new DirectExecutor(), callback, "dexopt/baseline.prof", profile);
        System.out.println("  asset " + reader.assetPath + ": " + (reader.openFileInputStream(activity.getAssets(), reader.assetPath) == null ? "none" : "found"));
        FileSection section = new FileSection(FileSectionType.fromValue(3), new byte[] {1, 2, 3}, true);
        System.out.println("  section of type value 3: " + section.type + ", " + section.data.length + " bytes");
        DeviceCallback.install(activity, new DirectExecutor(), callback, false);
        Context watched = new ContextWrapper(activity) {
            @Override
            public String getPackageName() {
                System.out.println("  cleanup task 1 installs on " + Thread.currentThread().getName());
                return super.getPackageName();
            }
        };
        new CleanupTask(watched, 0).run();
        System.out.println("  cleanup task 0 returned on " + Thread.currentThread().getName());
        Thread.sleep(300);
        System.out.println("  profile folder " + profile.getParent() + ": " + List.of(profile.getParentFile().list()));
    }
}
