/*
 * Shows a three-page onboarding pager whose pages are GuideFragment instances told apart by a
 * "type" argument of 1, 2 or 3. Each page picks its background and visible sections from that
 * type. Only the third shows the entry image and, if the stored preference allows, a privacy
 * policy dialog whose callback initializes third-party libraries. Tapping the image records that
 * the guide has been seen, saves the first launch time, opens MainActivity and closes this
 * activity.
 */
package com.zhy.qianyan.shorthand.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.zhy.qianyan.shorthand.R
import com.zhy.qianyan.shorthand.fragment.BaseFragmentKt
import com.zhy.qianyan.shorthand.main.activity.MainActivity
import com.zhy.qianyan.shorthand.manager.ThirdLibManager
import com.zhy.qianyan.shorthand.utils.SPUtils
import com.zhy.qianyan.shorthand.utils.UserAccount
import com.zhy.qianyan.shorthand.view.PrivacyPolicyDialog
import androidx.viewpager2.adapter.FragmentStateAdapter

class GuideActivity : BaseActivityKt() {
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideActivity::class.java))
        }
    }

    override fun initView() {
        // The first-login flag is cleared as soon as the guide is built, before any page is
        // viewed.
        UserAccount.instance.setIsFirstLogin(false)
        // Pager positions 0, 1, 2 map to types 1, 2, 3, and the adapter returns these exact
        // instances.
        val list = arrayListOf(
            GuideFragment().apply { arguments = Bundle().apply { putInt("type", 1) } },
            GuideFragment().apply { arguments = Bundle().apply { putInt("type", 2) } },
            GuideFragment().apply { arguments = Bundle().apply { putInt("type", 3) } }
        )
        findViewById<ViewPager2>(R.id.vp).adapter =
            object : FragmentStateAdapter(this@GuideActivity) {
                override fun getItemCount(): Int {
                    return list.size
                }

                override fun createFragment(position: Int): Fragment {
                    return list[position]
                }

            }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

    class GuideFragment : BaseFragmentKt() {

        override fun initView() {
            // With no arguments the page falls back to type 3; arguments without a "type" key read
            // as 0 from Bundle.getInt, which matches no branch and leaves the layout as inflated.
            when (arguments?.getInt("type") ?: 3) {
                1 -> {
                    view!!.findViewById<ConstraintLayout>(R.id.cl)
                        .setBackgroundResource(R.mipmap.bg_guide_one)
                    view!!.findViewById<ConstraintLayout>(R.id.clOne).visibility = View.VISIBLE
                    view!!.findViewById<ConstraintLayout>(R.id.clTwo).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.iv).visibility = View.GONE
                }
                2 -> {
                    view!!.findViewById<ConstraintLayout>(R.id.cl)
                        .setBackgroundResource(R.mipmap.bg_guide_two)
                    view!!.findViewById<ConstraintLayout>(R.id.clOne).visibility = View.GONE
                    view!!.findViewById<ConstraintLayout>(R.id.clTwo).visibility = View.VISIBLE
                    view!!.findViewById<ImageView>(R.id.iv).visibility = View.GONE
                }
                3 -> {
                    view!!.findViewById<ConstraintLayout>(R.id.cl)
                        .setBackgroundResource(R.mipmap.bg_guide_three)
                    view!!.findViewById<ConstraintLayout>(R.id.clOne).visibility = View.GONE
                    view!!.findViewById<ConstraintLayout>(R.id.clTwo).visibility = View.GONE
                    view!!.findViewById<ImageView>(R.id.iv).visibility = View.VISIBLE
                    // Defaults to true, so the dialog appears unless the preference has been
                    // stored as false; this code only reads it.
                    val showPrivacyPolicyDialog = SPUtils.getBoolean(
                        requireContext(),
                        "show_privacy_policy_dialog",
                        true
                    )
                    if (showPrivacyPolicyDialog) {
                        // On this path, third-party initialization happens only from the dialog's
                        // callback.
                        PrivacyPolicyDialog(requireContext()) {
                            ThirdLibManager.init(requireActivity().application)
                        }.show()
                    }
                }
            }

            // The listener is attached on every page, but the image is hidden on types 1 and 2, so
            // it can only be tapped on the third page.
            view!!.findViewById<ImageView>(R.id.iv).setOnClickListener {
                // Writing false here makes SplashActivity skip the guide on later launches.
                SPUtils.put(requireContext(), "show_guide", false)
                SPUtils.put(requireContext(), "first_launch_date", System.currentTimeMillis())
                MainActivity.start(requireActivity())
                requireActivity().finish()
            }
        }

        override fun getLayoutId(): Int {
            return R.layout.fragment_guide
        }
    }
}
