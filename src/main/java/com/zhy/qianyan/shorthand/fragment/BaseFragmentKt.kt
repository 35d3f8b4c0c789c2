/*
 * Base fragment: onCreateView inflates the layout from getLayoutId and runs initOperate on
 * rootView before returning it. After the view exists, it subscribes to RxBusEvent and then calls
 * initView, initData, setListener and initObserver in that order, so subclasses can rely on that
 * sequence. The subscription and a lazily built ProgressLoading dialog are the shared state, and
 * onDestroy releases both.
 */
package com.zhy.qianyan.shorthand.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zhy.qianyan.shorthand.utils.rxbus.RxBus
import com.zhy.qianyan.shorthand.utils.rxbus.RxBusEvent
import com.zhy.qianyan.shorthand.view.ProgressLoading
import io.reactivex.disposables.Disposable

/**
 * @describe fragment的基类
 */
abstract class BaseFragmentKt : Fragment() {
    var TAG = "BaseFragment"
    var root: View? = null
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var rootView: View
    private var disposable: Disposable? = null

    private var mProgressLoading: ProgressLoading? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(getLayoutId(), container, false)
        //在返回rootView之前做初始化操作
        initOperate()

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every RxBusEvent posted on the default bus goes to rxCall, from view creation until
        // onDestroy disposes the subscription; a recreated view replaces the earlier one.
        disposable?.dispose()
        disposable = RxBus.getDefault().toObservable(RxBusEvent::class.java)
            .subscribe { event: RxBusEvent -> this.rxCall(event) }
        // The hooks run in this fixed order, so listeners and observers can rely on views and data
        // set up by the earlier hooks.
        initView()
        initData()
        setListener()
        initObserver()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroy() {
        // Disposes the bus subscription so rxCall receives no events after the fragment is
        // destroyed.
        disposable!!.dispose()
        // Dismissing and dropping the dialog keeps it from outliving the fragment.
        mProgressLoading?.dismiss()
        mProgressLoading = null
        super.onDestroy()
    }

    /**
     * 布局id
     * @return
     */
    abstract fun getLayoutId(): Int

    /**
     * 在rootView创建后、返回前，处理一些关于rootView的初始化操作
     */
    open fun initOperate() {


    }

    /**
     * rxBus 事件回调
     * @param event
     */
    open fun rxCall(event: RxBusEvent) {


    }


    fun updateViewData() {}

    /**
     * 初始化所有View
     */
    open fun initView() {}



    /**
     * Fragmnet 之外 activity界面回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * 逻辑代码
     */
    open fun initData() {}

    open fun initObserver() {}

    /**
     * 对控件的一些监听
     */
    open fun setListener() {}


    open fun setComplete() {}


    /**
     * Creates the dialog once and reuses it. It is shown only while the host activity is neither
     * finishing nor destroyed. requireActivity throws IllegalStateException if the fragment is
     * detached.
     */
    protected fun showDialogLoading() {
        if (mProgressLoading == null) {
            mProgressLoading = ProgressLoading(requireActivity())
        }
        if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
            mProgressLoading?.showLoading()
        }
    }

    protected fun hideDialogLoading() {
        // Does nothing if the dialog was never created.
        mProgressLoading?.hideLoading()
    }


}
