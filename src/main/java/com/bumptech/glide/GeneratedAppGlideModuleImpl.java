package com.bumptech.glide;

import android.content.Context;
import androidx.annotation.NonNull;
import com.solvomex.bayareamsg.BayAreaGlideModule;
import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor makes for the app's @GlideModule (this build runs no
 * annotation processor): Glide looks it up by this name and so applies BayAreaGlideModule.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final BayAreaGlideModule appGlideModule = new BayAreaGlideModule();

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }
}
