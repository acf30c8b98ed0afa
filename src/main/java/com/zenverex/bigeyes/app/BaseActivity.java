/*
 * Serves as the base for the app's activities: its final onCreate inflates the subclass's layout,
 * fills @ViewInject fields by view id with optional reflective click handlers, then hands off to
 * the abstract onCreate(Bundle, Intent, View). Static state tracks the list of live activities and
 * the currently resumed one, updated through the lifecycle callbacks. Those callbacks also forward
 * to an optional ContextStatusListener, to MobclickAgent analytics and, for
 * DownloadInject-annotated classes, to NotifyManager download-progress listeners keyed by
 * hashCode. Navigation helpers start activities or CommonActivity-hosted fragments with slide
 * animations and route results to one pending ActivityResultCallback.
 */
package com.zenverex.bigeyes.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;
import com.zenverex.bigeyes.R;
import com.zenverex.bigeyes.app.emulator.IEmulatorLauncher;
import com.zenverex.bigeyes.providers.NotifyManager;
import com.zenverex.bigeyes.ui.dialog.BusyDialog;
import com.zenverex.bigeyes.ui.dialog.GlassWranFragmentDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity基类
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Set in onCreate and onResume and cleared in onPause, so it is null between one activity's
     * pause and the next one's resume.
     */
    private static Activity currentActivity;

    /**
     * Filled by onCreate and registerActivity and emptied by onDestroy and unRegisterActivity; a
     * LinkedList keeps duplicates, so an activity added twice needs two removals.
     */
    private static List<Activity> activitys = new LinkedList<Activity>();

    /**
     * Assigned only by setContentView(int); the View overload leaves it unchanged.
     */
    protected View rootView;

    private BusyDialog busyDialog;

    private TouchEventListener touchEventListener;

    private ActivityResultCallback resultCallback;

    private ContextStatusListener contextStatusListener;

    /**
     * Read once in onCreate so lifecycle callbacks need not reflect on the class again.
     */
    private boolean annotationPresent;

    /**
     * Updated by the orientation listener only while it is enabled, between onResume and onPause.
     */
    private boolean isLandscape=false;

    OrientationEventListener listener;

    private GlassWranFragmentDialog dialog;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Layout inflation and field injection happen before the subclass's onCreate, so injected
        // fields are ready there; a ContextStatusListener set inside it still receives onCreate
        // below.
        super.onCreate(savedInstanceState);
        currentActivity = this;
        annotationPresent = getClass().isAnnotationPresent(DownloadInject.class);

        setContentView(getContentViewResID());
        activitys.add(this);

        // 调用Activity创建方法
        onCreate(savedInstanceState, getIntent(), rootView);
        if (contextStatusListener != null) {
            contextStatusListener.onCreate(this);
        }
        //方向监听
        listener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                // True only for sensor angles 226 to 315, for example 270 maps to
                // SCREEN_ORIENTATION_LANDSCAPE, which is 0, while 90 maps to reverse landscape and
                // gives false.
                isLandscape = isLandscape(convert2Orientation(orientation));
                //当检测到是横屏，而且显示检测proxy安装对话框时，自动跳转
                if(isLandscape&&dialog!=null&&dialog.isShowing()) {
                    // The dialog's action runs and it closes without user input as soon as the
                    // device is seen in landscape.
                    dialog.doAction();
                    dialog.dismiss();

                }
            }
        };
    }

    /**
     * 显示检测proxy对话框
     */
    public void showGlassWranFragmentDialog(IEmulatorLauncher iEmulatorLauncher){
        // One dialog instance is reused; each call replaces its launcher and tags it with the
        // simple class name.
        if(dialog==null)
            dialog = new GlassWranFragmentDialog();
        dialog.setiEmulatorLauncher(iEmulatorLauncher);
        dialog.show(getFragmentManager(),this.getClass().getSimpleName());
    }

    public boolean getIsLandscape(){
        return isLandscape;
    }
    private boolean isLandscape(int orientation){
        switch (orientation){
            case 0:
                return true;
        }
        return false;
    }
    private int convert2Orientation(int orientation){
        // Maps sensor degrees to ActivityInfo constants: 0 to 45 and above 315 to portrait, 46 to
        // 135 to reverse landscape, 136 to 225 to reverse portrait, 226 to 315 to landscape;
        // ORIENTATION_UNKNOWN, which is -1, falls to the final portrait branch.
        if((orientation >= 0 && orientation <= 45)||orientation>315)
            orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ;
        else if(orientation>45&&orientation<=135)
            orientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        else if(orientation>135&&orientation<=225)
            orientation=ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        else if(orientation>225&&orientation<=315)
            orientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ;
        else
            orientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ;
        return orientation;
    }

    public static void registerActivity(Activity activity) {
        // Lets activities outside this base class be included in finishAll.
        activitys.add(activity);
    }

    public static void unRegisterActivity(Activity activity) {
        activitys.remove(activity);
    }

    public static void setCurrentActivity(Activity activity) {
        BaseActivity.currentActivity = activity;
    }

    /**
     * 获得Activity上下文对象
     * 
     * @return
     */
    public BaseActivity get() {
        return this;
    }

    /**
     * 获取资源布局id
     * 
     * @return
     */
    public abstract int getContentViewResID();

    /**
     * 根据Intent初始化Activity，子类在此方法中编写响应Intent的代码
     * 
     * @param savedInstanceState
     */
    public abstract void onCreate(Bundle savedInstanceState, Intent intent, View rootView);

    /**
     * 设置Activity视图
     * 
     * @param layoutResID
     */
    @Override
    public final void setContentView(int layoutResID) {
        // With a null parent the root element's layout_ attributes have no parent to resolve
        // against; the View overload then performs injection.
        rootView = getLayoutInflater().inflate(layoutResID, null);
        setContentView(rootView);
    }

    /**
     * 设置Activity视图
     * 
     * @param view
     */
    @Override
    public final void setContentView(View view) {
        // Subclasses return false from automaticInitField to skip the reflective field scan.
        if (automaticInitField(view)) {
            initIocView(this, view);
        }
        super.setContentView(view);
    }

    /**
     * Scans only fields declared on the runtime class itself, not inherited ones; each field has
     * its own try, so one failure does not stop the rest. When obj is a Class, Field.set succeeds
     * only for static fields, and errors for instance fields are printed.
     */
    public static void initIocView(Object obj, View rootView) {
        Field[] fields;
        if (obj instanceof Class) {
            fields = ((Class) obj).getDeclaredFields();
        } else {
            fields = obj.getClass().getDeclaredFields();
        }

        if (fields == null || fields.length == 0) {
            return;
        }
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                ViewInject ui = field.getAnnotation(ViewInject.class);
                if (ui != null) {
                    View view = rootView.findViewById(ui.id());
                    // A missing id leaves the field at its previous value and attaches no click
                    // handler.
                    if (view != null) {
                        field.set(obj, view);
                        if (TextUtils.isEmpty(ui.click()) == false) {
                            setOnclickListener(field, ui.click(), obj);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public <T> T getValueFromFiledName(Object object, String name)
            throws Exception {
        // Finds only fields declared on the object's own class, and throws NoSuchFieldException
        // otherwise.
        Field filed = object.getClass().getDeclaredField(name);
        filed.setAccessible(true);
        return (T) filed.get(object);
    }

    public <T> T getValueFromFiledName(Object object, Field filed)
            throws Exception {
        filed.setAccessible(true);
        return (T) filed.get(object);
    }

    private static void setOnclickListener(Field field, final String method,
            final Object context) {
        try {
            // Reads back the view that initIocView has just stored in the field.
            Object object = field.get(context);
            if (object instanceof View) {
                final View view = (View) object;
                view.setOnClickListener(v -> {
                    // The view is marked selected before the named handler runs, and stays
                    // selected unless the handler clears it.
                    v.setSelected(true);
                    invokeClickMethod(context, method, v);
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void invokeClickMethod(Object context, String method, View v) {
        if (context == null || TextUtils.isEmpty(method)) {
            return;
        }
        try {
            // Needs a method declared on the runtime class taking exactly one View;
            // getDeclaredMethod throws when none exists, which the catch prints.
            Method m = context.getClass().getDeclaredMethod(method,
                    new Class[] { View.class });
            if (m != null) {
                m.setAccessible(true);
                m.invoke(context, new Object[] { v });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 自动初始化字段
     * 
     * @return
     */
    protected boolean automaticInitField(View view) {
        return true;
    }

    @Override
    protected void onResume() {
        // Marks this as current before super.onResume so the listener and subclasses already see
        // it.
        currentActivity = this;
        if (contextStatusListener != null) {
            contextStatusListener.onResume(this);
        }
        super.onResume();
        listener.enable();
        MobclickAgent.onResume(this);
        if(annotationPresent){
            NotifyManager.getInstance().resumeDownloadProgressListener(this.hashCode());
        }
    }

    @Override
    protected void onPause() {
        if (contextStatusListener != null) {
            contextStatusListener.onPause(this);
        }
        // Cleared before super.onPause, so code running during pause finds no current activity.
        currentActivity = null;
        super.onPause();
        listener.disable();
        MobclickAgent.onPause(this);
        if(annotationPresent){
            NotifyManager.getInstance().pauseDownloadProgressListener(this.hashCode());
        }
    }

    @Override
    protected void onDestroy() {
        if (contextStatusListener != null) {
            contextStatusListener.onDestory(this);
        }
        busyDialog = null;
        // Removal here is what keeps the list from holding destroyed activities.
        activitys.remove(this);
        System.gc();
        super.onDestroy();
        if (annotationPresent) {
            NotifyManager.getInstance().unRegisterDownloadProgressListener(this.hashCode());
        }
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void finishAll() {
        // finish only schedules destruction, so onDestroy removes entries later rather than during
        // this loop.
        for (Activity item : activitys) {
            item.finish();
        }
    }

    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    protected void showBusyStatus() {
        showBusyStatus("");
    }

    protected void showBusyStatus(String message) {
        // Created lazily; the message is replaced whether or not the dialog is already showing.
        if (busyDialog == null) {
            busyDialog = new BusyDialog(this, false);
        }
        if (!busyDialog.isShowing()) {
            busyDialog.setMessage(message);
            busyDialog.show();
        } else {
            busyDialog.setMessage(message);
        }
    }

    protected void cancelBusyStatus() {
        // Does nothing if showBusyStatus was never called.
        if (busyDialog != null) {
            if (busyDialog.isShowing()) {
                busyDialog.dismiss();
            }
        }
    }

    /**
     * 设置Touch监听事件
     * 
     * @param touchEventListener
     */
    public void setTouchEventListener(TouchEventListener touchEventListener) {
        this.touchEventListener = touchEventListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (touchEventListener != null) {
            // The listener sees each touch before normal dispatch but cannot consume it.
            touchEventListener.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back finishes with the slide-right animation, and the event still goes to super.
            finish(true);
            break;
        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public static interface TouchEventListener {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * 隐藏软键盘
     * 
     * @param et
     */
    public void hideSoftInputAt(EditText et) {
        if (et != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        }
    }

    /**
     * 完成，退出
     */
    public void finish(boolean isAnimator) {
        super.finish();
        // Passing false uses the system's default exit transition.
        if (isAnimator) {
            overridePendingTransition(R.anim.common_slide_in_left, R.anim.common_slide_out_right);
        }
    }

    /**
     * 跳转到带返回值的Activity
     * 
     * @param <T>
     * @param t
     */
    public <T extends Class<? extends Activity>> void gotoActivityForResult(
            T t, ActivityResultCallback callback, Bundle bundle) {
        // Only one callback is held, so a second request replaces the first and the earlier result
        // is no longer delivered; the bundle goes under the key "Bundle", not
        // FragmentFactoryUtil.DATA.
        resultCallback = callback;
        Intent intent = new Intent();
        intent.setClass(this, t);
        intent.putExtra("Bundle", bundle);
        startActivityForResult(intent, callback.getRequestCode());
        this.startActivityAnimat(this);
    }

    public <T extends Class<? extends Activity>> void gotoActivityForResult(
            Intent intent, ActivityResultCallback callback) {
        resultCallback = callback;
        // Unlike the Class overload, this plays no slide animation.
        startActivityForResult(intent, callback.getRequestCode());
    }
  
     /**
      * 跳转到带返回值的Fragment（由CommonActivity承载）
      * @param t
      * @param callback
      * @param bundle @param <T>
     */
    public <T extends Class<? extends Fragment>> void gotoFragmentForResult(T t,
    		ActivityResultCallback callback, Bundle bundle){
    	resultCallback = callback;
        Intent intent = new Intent();
        intent.setClass(this, CommonActivity.class);
        String name = t.getName();
        // CommonActivity receives the fragment's class name and arguments under
        // FragmentFactoryUtil's keys.
        intent.putExtra(FragmentFactoryUtil.NAME, name);
        intent.putExtra(FragmentFactoryUtil.DATA, bundle);
        startActivityForResult(intent, callback.getRequestCode());
        this.startActivityAnimat(this);
    	
    }

    /**
     * 接收ActivityResult返回数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Delivers only when the code matches the last registered callback, which is not cleared
        // afterwards, so later results with the same code also reach it.
        if (resultCallback != null && (requestCode == resultCallback.getRequestCode())) {
            resultCallback.onActivityResultCall(resultCode, data);
        }
    }

    public static interface ActivityResultCallback {
        public void onActivityResultCall(int resultCode, Intent data);

        public int getRequestCode();
    }

    public <T extends Class<? extends Fragment>> void gotoCommonActivity(
            T fragment, Bundle bundle) {
        Intent intent = new Intent(this, CommonActivity.class);
        String name = fragment.getName();
        intent.putExtra(FragmentFactoryUtil.NAME, name);
        intent.putExtra(FragmentFactoryUtil.DATA, bundle);
        startActivity(intent);
        this.startActivityAnimat(this);
    }
    
    public <T extends Class<? extends Fragment>> void gotoCommonActivity(
            T fragment, Bundle bundle, int code) {
      Intent intent = new Intent(this, CommonActivity.class);
      String name = fragment.getName();
      intent.putExtra(FragmentFactoryUtil.NAME, name);
      intent.putExtra(FragmentFactoryUtil.DATA, bundle);
      // The result returns through onActivityResult but reaches resultCallback only if the code
      // happens to equal its request code.
      startActivityForResult(intent, code);
      this.startActivityAnimat(this);
  }

    public void gotoActivity(Intent intent) {
        startActivity(intent);
        this.startActivityAnimat(this);
    }

    public <T extends Class<? extends Activity>> void gotoActivity(T t, Bundle bundle) {
        Intent intent = new Intent(this, t);
        intent.putExtra(FragmentFactoryUtil.DATA, bundle);
        gotoActivity(intent);
    }

    /**
     * setAnimat
     * 
     * @param activity
     */
    public void startActivityAnimat(Activity activity) {
        // Enters from the right and leaves to the left; finish(true) plays the opposite pair.
        activity.overridePendingTransition(R.anim.common_slide_in_right, R.anim.common_slide_out_left);
    }

    /**
     * 设置Activity生命周期监听器
     * 
     * @param contextStatusListener
     */
    public void setContextStatusListener(
            ContextStatusListener contextStatusListener) {
        this.contextStatusListener = contextStatusListener;
    }

    
    
    public static interface ContextStatusListener {
        public void onCreate(Context context);

        public void onResume(Context context);

        public void onPause(Context context);

        public void onDestory(Context context);
    }
}
