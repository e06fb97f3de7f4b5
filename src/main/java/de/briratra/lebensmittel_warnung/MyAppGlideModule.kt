package de.briratra.lebensmittel_warnung

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Glide v4 uses generated API's to integrate configuration and extensions. To use the API, create
 * at least one AppGlideModule implementation.
 *
 * Only one AppGlideModule is allowed per application and it must be in an application package.
 *
 * For more information, see:
 * https://bumptech.github.io/glide/doc/generatedapi.html
 */
@GlideModule
class MyAppGlideModule : AppGlideModule()
