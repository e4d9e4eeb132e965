// Stand-in for the bank-login wizard library (outside code that can't be had here): its bank
// service can't be reached from here, so this fragment shows the session it was given, drawn with
// the config's theme, and lets the user end it as the service would: the transfer authorised, the
// login aborted, an error, or a lost connection, each reported through the config's callback.
package com.daltelor.xs2awizard.wrappers

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import com.daltelor.xs2awizard.components.XS2AWizardConfig
import com.daltelor.xs2awizard.components.XS2AWizardError
import com.daltelor.xs2awizard.components.XS2AWizardStep
import com.daltelor.xs2awizard.components.theme.styles.ButtonStyle
import com.daltelor.xs2awizard.helper.TrackedReference
import java.util.UUID

class XS2AWizardFragment() : Fragment() {

    /** The config can't be parcelled: the arguments carry it as a [TrackedReference]. */
    constructor(config: XS2AWizardConfig) : this() {
        arguments = Bundle().apply { putParcelable(CONFIG, TrackedReference(config)) }
    }

    private val config: XS2AWizardConfig
        @Suppress("DEPRECATION")
        get() = requireArguments().getParcelable<TrackedReference<XS2AWizardConfig>>(CONFIG)!!.get!!

    private val buttons = mutableListOf<Button>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val config = config
        val theme = config.theme
        val context = requireContext()
        val density = resources.displayMetrics.density
        val typeface = theme?.let { ResourcesCompat.getFont(context, it.font.fontRes) }
        val form = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * density).toInt()
            setPadding(pad, pad, pad, pad)
            theme?.let { setBackgroundColor(it.backgroundColor.color) }
        }
        fun text(words: String) = TextView(context).apply {
            text = words
            typeface?.let { setTypeface(it) }
            theme?.let { setTextColor(it.textColor.color) }
            form.addView(this)
        }
        fun button(words: String, style: ButtonStyle?, action: () -> Unit) = Button(context).apply {
            text = words
            typeface?.let { setTypeface(it) }
            if (style != null && theme != null) {
                setTextColor(style.textColor)
                background = GradientDrawable().apply {
                    setColor(style.backgroundColor)
                    cornerRadius = theme.buttonShape.radius * density
                }
            }
            setOnClickListener { action() }
            buttons += this
            form.addView(this)
        }
        text("Bank login")
        text("Session " + config.sessionKey)
        button("Log in", theme?.submitButtonStyle) {
            end()
            config.onFinish(UUID.randomUUID().toString())
        }
        button("Abort", theme?.abortButtonStyle) {
            end()
            config.onAbort()
        }
        button("Error", theme?.backButtonStyle) { config.onError(XS2AWizardError.TechError(true)) }
        button("No network", theme?.backButtonStyle) { config.onNetworkError() }
        return if (config.scrollable) ScrollView(context).apply { addView(form) } else form
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        config.onStep(XS2AWizardStep.LOGIN)
    }

    /** A finished or aborted session takes no more input. */
    private fun end() = buttons.forEach { it.isEnabled = false }

    private companion object {
        const val CONFIG = "xs2a_config"
    }
}
