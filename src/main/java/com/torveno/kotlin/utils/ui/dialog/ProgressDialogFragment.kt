/*
 * Shows a full-screen progress dialog that the user cannot cancel, with a looping animation and an
 * optional title. The title travels through the argument bundle from newInstance to onCreate;
 * onCreateView builds the view and stores it in rootView, which onViewCreated and
 * onActivityCreated later resize to the display size.
 */
package com.torveno.kotlin.utils.ui.dialog

import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ids.Animations
import app.ids.Layouts
import app.ids.ResourceIds
import app.ids.Styles

class ProgressDialogFragment: DialogFragment() {
    private var title: String? = null
    private var rootView: View? = null

    companion object {
        fun getTitleKey() = titleKey
        private var titleKey = "title"
        /**
         * Store the title in arguments so it survives fragment recreation, where onCreate reads it
         * back under the same key.
         */
        fun newInstance(title: String): ProgressDialogFragment {
            val fragment = ProgressDialogFragment()
            val args = Bundle()
            args.putString(getTitleKey(), title)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, Styles.full_screen_dialog)
        arguments?.let {
            title = it.getString(getTitleKey())
        }
        // Blocks dismissal by back press or outside touch, so only code can dismiss the dialog.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(Layouts.progress_page_blue, container)

        rootView!!.findViewById<ImageView>(ResourceIds.progress).startAnimation(
                AnimationUtils.loadAnimation(inflater.context, Animations.progress).apply {
                    // Loop the progress animation forever, restarting from its start each cycle.
                    repeatMode = Animation.RESTART
                    repeatCount = Animation.INFINITE
                }
        )
        rootView!!.findViewById<TextView>(ResourceIds.progress_text).apply {
            // A null title hides the label with GONE so it takes no layout space.
            if (title != null) {
                text = title
            } else {
                visibility = View.GONE
            }
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setOnKeyListener(BackKeyListener)
        val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        // Display size in pixels, e.g. 1080x1920, becomes the dialog window's width and height
        // below.
        windowManager.defaultDisplay.getSize(size)

        val layoutParams = WindowManager.LayoutParams()
        // Copy the current window attributes first so only width and height change.
        layoutParams.copyFrom(dialog?.window!!.attributes)
        layoutParams.width = size.x
        layoutParams.height = size.y
        dialog?.window!!.attributes = layoutParams

        // Params may still be null here; onActivityCreated handles that case.
        rootView!!.layoutParams?.let {
            it.width = size.x
            it.height = size.y
        }

        dialog?.window!!.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Only size the root view to the screen when it has no fixed width
        rootView!!.layoutParams?.let {
            // A fixed width such as 300 px returns from onActivityCreated; MATCH_PARENT or
            // WRAP_CONTENT continue to display sizing.
            if (it.width != ViewGroup.LayoutParams.MATCH_PARENT &&
                    it.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                return
            }
        }
        val windowManager = activity?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        // Reuse existing params when present; otherwise create RelativeLayout params of the
        // display size.
        val layoutParams = rootView!!.layoutParams?.apply {
            width = size.x
            height = size.y
        } ?: RelativeLayout.LayoutParams(size.x, size.y)
        rootView!!.layoutParams = layoutParams
    }
}
