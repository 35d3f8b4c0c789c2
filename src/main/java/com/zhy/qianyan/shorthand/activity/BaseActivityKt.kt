/*
 * Base activity whose onCreate sets the status bar style from the subclass's simple class name,
 * inflates the layout and subscribes to RxBus. It then registers with ActivityManager and runs the
 * subclass hooks in a fixed order. onDestroy reverses the registration and the subscription and
 * dismisses the loading dialog. showDialogLoading creates that dialog on first use, and
 * hideDialogLoading hides it.
 */
package com.zhy.qianyan.shorthand.activity

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.jaeger.library.StatusBarUtil
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.manager.ActivityManager
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.ProgressLoading

import io.reactivex.disposables.Disposable

abstract class BaseActivityKt : AppCompatActivity() {
    /**
     * Overwritten in onCreate with the runtime subclass name, e.g. "SplashActivity", which also
     * picks the status bar branch.
     */
    var TAG = "BaseActivity" //当前Activity的类名
    /**
     * Set only when getLayoutId returns something other than -1; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View //当前显示的根布局
    private var disposable: Disposable? = null //RxBus事件订阅者
    private var mProgressLoading: ProgressLoading? = null//进度框

    //设置布局文件
    abstract fun getLayoutId(): Int

    /**
     * 操作
     */
    open fun initOperate() {

    }

    /**
     * 布局控件初始化
     */
    abstract fun initView()

    /**
     * liveDataBus初始化
     */
    open fun initLiveDataBus() {}

    /**
     * 数据初始化
     */
    open fun initData() {}

    /**
     * 观察者初始化
     */
    open fun initObserver() {}

    /**
     * 监听器设置
     */
    open fun setListener() {}

    /**
     * 收到RxBus时调用
     */
    open fun rxCall(event: RxBusEvent) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        TAG = javaClass.simpleName
        // Styling runs only on API 23 and above. It matches by simple class name, so a renamed
        // subclass falls to the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            when (TAG) {
                "SplashActivity" -> {
                    window.addFlags(
                        WindowManager.LayoutParams.FLAG_BLUR_BEHIND or
                                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    )
                }
                "PhotoDetailActivity" -> {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    setStatusBarColor(ContextCompat.getColor(this, R.color.black))
                }
                "PayUpgradeActivity" -> {
                    setStatusBarColor(Color.parseColor("#FFE7A3"))
                }
                else -> {
                    // Light status bar mode draws dark icons so they stay visible on the white bar
                    // set next.
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    setStatusBarColor(ContextCompat.getColor(this, R.color.white))
                }
            }
        }

        val layoutId = getLayoutId()
        // -1 lets a subclass skip inflation and set its content itself.
        if (layoutId != -1) {
            rootView = LayoutInflater.from(this).inflate(layoutId, null)
            setContentView(rootView)
        }
        // Every RxBusEvent posted while this activity lives is forwarded to rxCall; the
        // subscription is disposed in onDestroy.
        disposable = RxBus.getDefault().toObservable(RxBusEvent::class.java)
            .subscribe({ rxCall(it) })
        ActivityManager.getInstance().pushOneActivity(this)
        // Hooks run only after content, the RxBus subscription and registration are in place, in
        // this order: operate, view, LiveDataBus, data, observer, listener.
        initOperate()
        initView()
        initLiveDataBus()
        initData()
        initObserver()
        setListener()
    }

    private fun setStatusBarColor(color: Int) {
        setStatusBarColor(color, 0)
    }

    private fun setStatusBarColor(color: Int, alpha: Int) {
        StatusBarUtil.setColor(this, color, alpha)
    }

    override fun onDestroy() {
        // Unregistering and disposing happen before super.onDestroy, so no more events reach
        // rxCall during teardown.
        ActivityManager.getInstance().popOneActivity(this)
        disposable?.dispose()
        mProgressLoading?.dismiss()
        // Releases the dialog, which was built with this activity as its context.
        mProgressLoading = null
        super.onDestroy()
    }

    /**
     * 进度框显示
     */
    protected fun showDialogLoading() {
        if (null == mProgressLoading) {
            mProgressLoading = ProgressLoading(this)
        }
        // The dialog is still created when finishing or destroyed, but it is shown only while the
        // activity is neither.
        if (!isFinishing) {
            if (isDestroyed) {
                // 已销毁时不显示
            } else {
                mProgressLoading?.showLoading()
            }
        }
    }

    /**
     * 进度框隐藏
     */
    fun hideDialogLoading() {
        // Does nothing if showDialogLoading was never called or after onDestroy.
        mProgressLoading?.hideLoading()
    }
}
