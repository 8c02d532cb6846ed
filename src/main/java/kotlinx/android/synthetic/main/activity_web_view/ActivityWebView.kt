package kotlinx.android.synthetic.main.activity_web_view

import android.app.Activity
import android.webkit.WebView
import com.talletia.ai.speak.R

/** The views of layout activity_web_view as the Kotlin Android Extensions (synthetic) named them. */
val Activity.web_view: WebView get() = findViewById(R.id.web_view)
